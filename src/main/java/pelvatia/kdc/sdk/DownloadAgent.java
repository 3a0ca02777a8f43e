/*
 * Drives a request-and-reply exchange with a connected reader. A caller thread writes a command
 * frame through the DeviceConnection and blocks on cmdCondition. Meanwhile the connection's data
 * callback, registered in setConnection, feeds incoming bytes into receiveBuffer. When a chunk
 * ends with a reply mark, the callback records result, copies the reply into responseData and
 * signals the waiter. state and result are shared by both threads, and COMMAND_STATE must be
 * entered before the write so that a reply is recognised; openSession can run a wakeup handshake,
 * then sends and waits, while closeSession sends without waiting.
 */
package pelvatia.kdc.sdk;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadAgent implements SdkManager, KdcCallbacks.ReceivedDataCallback {
    public static final String LOG_TAG = "KDCDownloadAgent";
    /**
     * Capacity of receiveBuffer, which accumulates the bytes of one reply until a closing mark
     * arrives.
     */
    public static final int RECEIVE_BUFFER_SIZE = 10240;

    /**
     * Reply marks: a chunk whose last byte is ACK_SUCCESS or CMD_MARK_X completes a command as
     * SUCCESS, while FAIL_MARK, CMD_MARK_C or CMD_MARK_O complete it as FAIL.
     */
    public static final byte ACK_SUCCESS = 0x40;
    public static final byte FAIL_MARK = 0x21;
    public static final byte CMD_MARK_C = 0x43;
    public static final byte CMD_MARK_O = 0x4F;

    public static final byte CMD_MARK_X = 0x58;

    public KDCDeviceInfo deviceInfo;

    public WeakReference<Context> contextRef;
    public DelimiterSettings deviceHandler;
    public WeakReference<DeviceConnection> connectionRef;

    public final FrameBuffer receiveBuffer = new FrameBuffer(RECEIVE_BUFFER_SIZE);
    /**
     * Guards responseData, which the receiving thread fills and openSession takes and clears.
     */
    public final Object dataLock = new Object();
    public byte[] responseData;
    /**
     * The sender holds cmdLock across the write and the await, so signalCommandWaiters blocks on
     * the lock until await releases it, and a reply signal cannot be lost before the sender is
     * waiting.
     */
    public final ReentrantLock cmdLock = new ReentrantLock();
    public final Condition cmdCondition = cmdLock.newCondition();

    public AgentState state = AgentState.IDLE_STATE;
    public CommandStatus result = CommandStatus.NONE;
    public WeakReference<DeviceDataListener> listenerRef;

    public enum AgentState {
        IDLE_STATE, COMMAND_STATE
    }
    public enum CommandStatus {
        NONE, SUCCESS, FAIL
    }

    /**
     * Entering COMMAND_STATE from IDLE_STATE resets result to NONE, while calling this again while
     * already in COMMAND_STATE keeps the current result.
     */
    public final void setState(AgentState state) {
        if(state != this.state){
            this.state = state;

            if(state == AgentState.COMMAND_STATE) {
                this.result = CommandStatus.NONE;
            }
        }
    }

    public final void setResult(CommandStatus result) {
        this.result = result;
    }

    // Sends wakeup bytes until the device acknowledges or the retries run out.
    private boolean wakeupDevice() {
        DeviceConnection connection = connectionRef.get();
        if(connection == null) return false;

        if(!connection.isWakeupNeeded()) return true;

        boolean success = false;
        int sentCount = 0;
        boolean isSent = false;
        // Allows up to six rounds, each sending one "W" and waiting up to 500 ms for any reply
        // mark.
        int retries = 6;

        receiveBuffer.clear();
        setState(AgentState.COMMAND_STATE);
        cmdLock.lock();
        try {
            do {
                if (isDeviceConnected()) {
                    DebugLog.logDebug(KDCConstants.DebugCategory.KDC_READER, LOG_TAG, "WakeupKDC");
                    isSent = connection.writeCommand("W".getBytes(), 10);
                    // Only successful writes are counted, so the drain loop below knows how many
                    // replies may still be pending.
                    if (isSent) sentCount++;

                    long start = System.currentTimeMillis();

                    boolean cmdCondRet = cmdCondition.await(500, TimeUnit.MILLISECONDS);
                    DebugLog.logDebug(KDCConstants.DebugCategory.KDC_READER_LOCK, LOG_TAG, "cmdCond ret:"+String.valueOf(cmdCondRet) + " " + (System.currentTimeMillis()-start)+"ms");
                }

                // Each extra wakeup that was sent may produce its own reply, and these are drained
                // so they are not taken as the reply to the next command. Example: three
                // successful writes before the first ack leave sentCount at 3, so up to two more
                // 500 ms waits follow, stopping early at one that yields no reply.
                if (result == CommandStatus.SUCCESS) {
                    while(sentCount > 1 && isDeviceConnected() ){
                        sentCount--;
                        // The receiver has already set IDLE_STATE, so this re-arms the state and
                        // resets result to NONE, which lets the check below detect a timeout.
                        setState(AgentState.COMMAND_STATE);

                        long start = System.currentTimeMillis();
                        boolean cmdCondRet = cmdCondition.await(500, TimeUnit.MILLISECONDS);
                        DebugLog.logDebug(KDCConstants.DebugCategory.KDC_READER_LOCK, LOG_TAG, "cmdCond ret:"+String.valueOf(cmdCondRet) + " " + (System.currentTimeMillis()-start)+"ms");
                        if (result == CommandStatus.NONE) {
                            break;
                        }
                    }
                    success = true;
                } else if (result == CommandStatus.FAIL) {
                    // Re-arms after a fail mark so the next round can recognise a reply; after a
                    // plain timeout the state is still COMMAND_STATE and result is still NONE.
                    setState(AgentState.COMMAND_STATE);
                }
                retries--;
            } while (isDeviceConnected() && retries > 0 && !success);
        } catch (IOException | RemoteException | NullPointerException e) {
            e.printStackTrace();
            success = false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            success = false;
        } finally {
            cmdLock.unlock();
        }

        setState(AgentState.IDLE_STATE);

        return success;
    }

    private void writeCommandToDevice(byte[] command, long timeout, long writeTimeout) throws IOException, InterruptedException, RemoteException {
        DeviceConnection connection = connectionRef.get();

        if (command == null || !isDeviceConnected()) {
            return;
        }

        if(deviceInfo == null || !deviceInfo.IsPOS()) {
            receiveBuffer.clear();
        }

        if (DebugLog.isLoggable(KDCConstants.DebugCategory.KDC_READER_WRITE)) {
            for (int i = 0; i < command.length; i++) {
                Log.d(LOG_TAG, String.format(Locale.US, "WriteCommandToDevice : [%d][%d:%x]", i, command[i], command[i]));
            }
        }

        cmdLock.lock();
        boolean apply = false;
        try {
            setState(AgentState.COMMAND_STATE);

            boolean isSuccessWriteCmd = connection.writeCommand(command, writeTimeout);
            if (isSuccessWriteCmd) {
                // A timeout of -1 waits without limit, until a reply or shutdown signals the
                // condition.
                if(timeout == -1) {
                    cmdCondition.await();
                    apply = true;
                } else {
                    long start = System.currentTimeMillis();
                    boolean cmdCondRet = cmdCondition.await(timeout, TimeUnit.MILLISECONDS);
                    apply = cmdCondRet;
                    DebugLog.logDebug(KDCConstants.DebugCategory.KDC_READER_LOCK, LOG_TAG, "cmdCond ret:"+String.valueOf(cmdCondRet) + " " + (System.currentTimeMillis()-start)+"ms");
                }
            }
        } finally {
            // A failed write or an await that timed out forces result to FAIL.
            if(!apply) result = CommandStatus.FAIL;
            cmdLock.unlock();
        }

        if (result != CommandStatus.SUCCESS) {
            Log.w(LOG_TAG, "========== Command failed ============");
        }
    }

    /**
     * The lock is taken because Condition.signalAll requires the signalling thread to hold it.
     */
    private void signalCommandWaiters() {
        DebugLog.logDebug(KDCConstants.DebugCategory.KDC_READER_LOCK, LOG_TAG, "cmdLock cnt:" + cmdLock.getHoldCount());
        cmdLock.lock();
        try {
            cmdCondition.signalAll();
        } finally {
            cmdLock.unlock();
        }
    }

    private void processReceivedBytes(byte[] readData, int length) {
        byte keyin;

        for (int i = 0; i < length; i++) {
            keyin = readData[i];
            receiveBuffer.writeByte(keyin);

            if (DebugLog.isLoggable(KDCConstants.DebugCategory.KDC_READER_READ)) {
                Log.d(LOG_TAG, String.format("Received: ["+state+"][%d][%d:0x%x]", receiveBuffer.getPosition(), keyin, keyin));
            }

            if (AgentState.COMMAND_STATE == state) {
                // A mark byte counts only as the last byte of the received chunk, and the same
                // value in the middle of a chunk is stored as ordinary data. Example: a 5-byte
                // chunk ending in 0x40 completes the command as SUCCESS at i = 4.
                if((keyin == FAIL_MARK || keyin == ACK_SUCCESS || keyin == CMD_MARK_C || keyin == CMD_MARK_O || keyin ==  CMD_MARK_X) && (length == i+1)) {
                    setState(AgentState.IDLE_STATE);
                    setResult((keyin == ACK_SUCCESS || keyin == CMD_MARK_X) ? CommandStatus.SUCCESS : CommandStatus.FAIL);

                    synchronized (dataLock) {
                        // The reply handed to the caller includes the closing mark byte, because
                        // that byte was written to the buffer before this check.
                        responseData = (receiveBuffer.getPosition() > 0) ? receiveBuffer.copyRange(0, receiveBuffer.getPosition()) : null;
                    }

                    receiveBuffer.clear();
                    signalCommandWaiters();
                }
            }
        }
    }

    private void handlePosData(byte[] readData, int length) {

    }

    private boolean isDeviceConnected() {
        DeviceConnection connection = connectionRef.get();
        return (connection != null && connection.isConnected());
    }

    public DownloadAgent(Context context) {
        contextRef = new WeakReference<>(context);
        connectionRef = new WeakReference<>(null);
    }

    @Override
    public void initialize(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void addDeviceListener(DeviceDataListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void setConnection(DeviceConnection connection) {
        this.connectionRef = new WeakReference<>(connection);
        // Registers this agent as the receiver of the connection's data, which routes incoming
        // bytes to onHandleReceivedData.
        if(connection != null)  connection.setDataListener(this);
    }

    @Override
    public void applyDeviceInfo(KDCDeviceInfo deviceInfo, DelimiterSettings deviceHandler) {
        this.deviceInfo = deviceInfo;
        this.deviceHandler = deviceHandler;
    }

    @Override
    public void closeAll() {
    }

    @Override
    public boolean isReady() {
        return state != AgentState.IDLE_STATE;
    }

    @Override
    public CommandResult openSession(Command request) {
        boolean wakeupSuccess = true;

        long flags = 0;
        // The default reply wait is 3000 ms, or 10000 ms for POS devices. A nonzero request flags
        // value replaces it and is passed as the await timeout, so -1 waits without limit.
        long timeout = 3000L;
        if(deviceInfo != null && deviceInfo.IsPOS())  timeout = 10000L;


        if(request.getFlags() != 0) {
            flags = request.getFlags();
        } else {
            flags = timeout;
        }

        if(request.isEnabled()) {
            wakeupSuccess = wakeupDevice();
        }

        // Wakeup replies also pass through processReceivedBytes and set responseData, so any
        // earlier reply is dropped here rather than returned for this request.
        synchronized(dataLock) {
            responseData = null;
        }

        // Entered before the write so that a reply arriving right after it is recognised; since
        // wakeupDevice ends idle, this also resets result to NONE, so a failed wakeup yields an
        // incomplete response.
        setState(AgentState.COMMAND_STATE);

        if (wakeupSuccess) {
            try {
                byte[] request_bytes = request.getFrameBytes();
                writeCommandToDevice(request_bytes, flags, request.getTimeout());
            } catch (IOException | RemoteException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                ThreadUtil.handleInterrupt(e);
            }
        } else {
            Log.w(LOG_TAG, "========== Wakeup kdc failed ============");
        }

        CommandResult response = new CommandResult(request);
        // complete is true only when a SUCCESS mark ended the reply within the wait.
        response.complete =(this.result == CommandStatus.SUCCESS) ? true : false;

        synchronized(dataLock) {
            response.response = responseData;
            responseData = null;
        }

        // Still being in COMMAND_STATE means no reply mark was seen, so any partial bytes are
        // discarded before returning to idle.
        if(state == AgentState.COMMAND_STATE){
            receiveBuffer.clear();
            setState(AgentState.IDLE_STATE);
        }

        return response;
    }

    @Override
    public void closeSession(Command request) {
        DeviceConnection connection = connectionRef.get();

        byte[] frame = request.getFrameBytes();

        // Wakes the device if requested, then sends the frame without waiting for or reading a
        // reply.
        if (request.isEnabled()) {
            wakeupDevice();
            receiveBuffer.clear();
        }

        if (DebugLog.isLoggable(KDCConstants.DebugCategory.KDC_READER_WRITE)) {
            for (int i = 0; i < frame.length; i++) {
                Log.d(LOG_TAG, String.format(Locale.US, "execCommandNoWait : [%d][%d:%x]", i, frame[i], frame[i]));
            }
        }

        try {
            if (isDeviceConnected()) {
                connection.writeCommand(frame, request.getTimeout());
            }
        } catch (IOException | RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            ThreadUtil.handleInterrupt(e);
        }
    }

    @Override
    public void onHandleReceivedData(byte[] data, int length) {
        // Bytes from POS devices go to handlePosData instead of reply-mark detection.
        if(deviceInfo != null && deviceInfo.IsPOS()) {
            handlePosData(data, length);
        } else {
            processReceivedBytes(data, length);
        }
    }

    @Override
    public void shutdown() {
        // Wakes any thread blocked in writeCommandToDevice, including one waiting without limit.
        signalCommandWaiters();
    }

    @Override
    public void reset() {
        receiveBuffer.clear();
    }

    @Override
    public CommandResult createSession(Command request) {
        return new CommandResult(request);
    }

    @Override
    public StatusResponse parseResponse(CommandFrame frame) {
        return new StatusResponse(frame);
    }

    @Override
    public ProtocolResponse sendRequest(EmvTransactionCommand command) {
        return new ProtocolResponse(command);
    }

    @Override
    public ProtocolResponse sendCommand(EmvTransactionCommand command) {
        return new ProtocolResponse(command);
    }
}
