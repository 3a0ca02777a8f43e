/*
 * Drives a reader device over a DeviceConnection: it writes command frames and blocks until their
 * replies arrive, and it rebuilds incoming byte chunks into frames that become either command
 * replies or scanned-data records for a DeviceDataListener. Chunks enter through
 * onHandleReceivedData, which sends them to the POS framing in processReceivedBytes or to the
 * marker-based framing in handleResponseBytes; both share rxBuffer and the AgentState. A sender
 * holds cmdLock, enters COMMAND_STATE, writes, and awaits cmdCondition, while the receive path
 * stores the reply in responseData under responseLock, sets commandResult and signals through
 * notifyCommandLock. Data frames are decoded by readRecord and readData, rendered by formatRecord
 * and passed to the listener, and a watcher HandlerThread drops half-received frames after
 * TIMEOUT_MS without new bytes.
 */
package pelvatia.kdc.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * setConnection registers this instance as the connection's data listener. The command methods
 * block on cmdCondition until the receive path signals it, so received data must be delivered on a
 * thread other than the one sending the command.
 */
public class KdcDeviceAgent implements SdkManager, KdcCallbacks.ReceivedDataCallback {
    public static final String LOG_TAG = "KDCDeviceAgent";
    public static final boolean DEBUG_ENABLED = true;
    /**
     * The connection and the listener are held weakly: once the connection is collected, nothing
     * is written and isDeviceConnected reports false, and once the listener is collected, parsed
     * records are dropped.
     */
    public WeakReference<Context> contextRef;
    public WeakReference<DeviceConnection> deviceRef;
    public KDCDeviceInfo deviceInfo;
    public WeakReference<DeviceDataListener> listenerRef;
    /**
     * Delimiter choices and attach flags read by formatRecord; applyDeviceInfo must set it before
     * any data frame is formatted.
     */
    public DelimiterSettings config;
    /**
     * Holds the record parsed when a wedge frame reaches its expected length plus one byte; it is
     * handed to the listener when the next byte arrives.
     */
    public KDCData kdcData;

    public final FrameBuffer rxBuffer = new FrameBuffer(RX_BUFFER_LIMIT);
    /**
     * Reply bytes of the latest command, written by the receive path and taken and set back to
     * null by the command methods; every read and write goes through responseLock.
     */
    public byte[] responseData;
    public final Object responseLock = new Object();
    /**
     * Total frame length for the POS framing, taken from header bytes 2 and 3 and compared with
     * the buffer position; it is reset to zero whenever a frame is finished or dropped.
     */
    public int expectedLength;
    /**
     * Minimum buffer length before a terminator byte counts as the end of a reply in
     * handleResponseBytes; openSession sets it from command.getDelay(), and it is zero otherwise.
     */
    public int pendingLength;
    /**
     * A sender holds cmdLock from before its write until it awaits cmdCondition, and
     * notifyCommandLock takes the same lock to signal, so a fast reply cannot signal before the
     * sender is waiting.
     */
    public final ReentrantLock cmdLock = new ReentrantLock();
    public final Condition cmdCondition = cmdLock.newCondition();

    public static final String WATCHER_THREAD_NAME = "WatcherThread";
    /**
     * Per-try reply wait in wakeupDevice and the idle delay after which TimeoutHandler drops a
     * partial frame.
     */
    public static final int TIMEOUT_MS = 500;

    /**
     * In COMMAND_STATE a reply ending in '@' marks success and one ending in '!' marks failure; in
     * IDLE_STATE a lone '!' means the device had no data to send.
     */
    public static final byte START_MARKER_64 = 0x40; // '@'
    public static final byte START_MARKER_33 = 0x21; // '!'
    /**
     * These three bytes, together with FRAME_START_7, start a data frame: 0xAA an escaped frame,
     * 0x03 a plain frame, 0x07 a list frame (see ResponseState.updateFromMarker).
     */
    public static final byte START_MARKER_3 = 0x03;
    public static final byte START_MARKER_NEG86 = (byte) 0xAA;
    public static final byte FRAME_START_7 = 0x07;

    public static final int FRAME_TYPE_1 = 1;
    public static final int FRAME_TYPE_2 = 2;
    public static final int FRAME_TYPE_3 = 3;
    public static final int FRAME_TYPE_4 = 4;
    public static final int LENGTH_FIELD_SIZE = 1;
    public static final int STATUS_BYTE_INDEX = 1;

    public static final int HEADER_LEN_5 = 5;
    public static final int HEADER_LEN_6 = 6;
    public static final int DATA_HEADER_LEN = 5;

    public static final int RX_BUFFER_LIMIT = 4195328;

    /**
     * Looper thread for TimeoutHandler; it is started in the constructor and quit by closeAll, and
     * this class never starts a new one.
     */
    public HandlerThread watcherThread;
    public Handler watcherHandler;
    /**
     * Decides how each received byte is handled; both receive paths, the command methods and
     * TimeoutHandler change it.
     */
    public AgentState state = AgentState.IDLE_STATE;
    /**
     * setState resets it to NONE each time the state changes into COMMAND_STATE, so a result left
     * over from an earlier command is not read as the answer to a new one.
     */
    public CommandStatus commandResult = CommandStatus.NONE;
    public final ResponseState responseState = new ResponseState();

    /**
     * IDLE_STATE waits for a frame start, WEDGE_STATE collects a data frame, and COMMAND_STATE
     * collects the reply to a command that was just written.
     */
    public enum AgentState {
        IDLE_STATE,
        WEDGE_STATE,
        COMMAND_STATE;

        /**
         * Returns a new array in declaration order on each call, so callers may change it.
         */
        public static AgentState[] all(){
            return new AgentState[]{IDLE_STATE, WEDGE_STATE, COMMAND_STATE};
        }
    }

    public enum CommandStatus {
        NONE,
        SUCCESS,
        FAIL;

        public static CommandStatus[] all(){
            return new CommandStatus[]{NONE, SUCCESS, FAIL};
        }
    }

    /**
     * The watcher thread starts here, so an agent that is never passed to closeAll keeps one live
     * thread.
     */
    public KdcDeviceAgent(Context context) {
        contextRef = new WeakReference<>(context);
        deviceRef = new WeakReference<>(null);
        watcherThread = new HandlerThread(WATCHER_THREAD_NAME);
        watcherThread.start();
        watcherHandler = new TimeoutHandler(watcherThread.getLooper(), this);
    }

    @Override
    public void initialize(Context context) {
        // Only replaces the context; it does not touch the connection or the watcher thread.
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void addDeviceListener(DeviceDataListener listener) {
        // Only one listener is kept; a second call replaces the first.
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void setConnection(DeviceConnection connection) {
        // A null connection clears the reference, and then isDeviceConnected reports false and
        // writes are skipped.
        deviceRef = new WeakReference<>(connection);
        if(connection != null){connection.setDataListener(this);}
    }

    @Override
    public void applyDeviceInfo(KDCDeviceInfo info, DelimiterSettings settings) {
        this.deviceInfo = info;
        this.config = settings;
    }

    @Override
    public void closeAll() {
        // Removing pending drop messages and then clearing the field means that later chunks
        // handled by handleResponseBytes see a null handler and schedule nothing.
        if (watcherHandler != null) {
            watcherHandler.removeCallbacksAndMessages(null);
        }
        watcherHandler = null;
        if (watcherThread != null) {
            watcherThread.interrupt();
            watcherThread.quit();
        }
    }

    public final boolean isDeviceConnected() {
        DeviceConnection device = deviceRef.get();
        return device != null && device.isConnected();
    }

    /**
     * Builds a full record from the frame in rxBuffer: readRecord picks the data type, this method
     * finds the payload length and offset for the frame variant, copies the payload and the 4-byte
     * timestamp after it, runs the type-specific parsers and then formatRecord.
     */
    public final KDCData readData() {
        KDCData kdcData = readRecord();

        try {
            int dataLength;
            int dataIndex;
            // For list frames the payload is expectedLength minus 3 bytes starting at offset 4;
            // with expectedLength 40 it copies 37 bytes from offset 4.
            if (kdcData.GetDataType() == KDCConstants.DataType.UHF_LIST) {
                dataLength = responseState.expectedLength - 3;
                dataIndex = -1;
            } else if (deviceInfo.IsModel2D() || responseState.isEscaped() || deviceInfo.isExtended1()) {
                byte[] lengthBytes = rxBuffer.copyRange(4, 2);
                dataLength = ByteUtils.unsignedBytesToInt(lengthBytes);
                dataIndex = lengthBytes.length;
            } else {
                byte[] lengthBytes = rxBuffer.copyRange(4, 1);
                dataLength = ByteUtils.unsignedBytesToInt(lengthBytes) + 1;
                dataIndex = lengthBytes.length;
            }

            if (kdcData.GetDataType() == KDCConstants.DataType.UHF_LIST) {
                kdcData.dataLength = dataLength;
                kdcData.rawData = rxBuffer.copyRange(4, kdcData.dataLength);

                kdcData.parseUhfData(deviceInfo);
            } else {
                // The payload starts at offset 7 in the 2-byte variant and at 6 in the 1-byte
                // variant. For example, a length byte of 20 gives 21 minus 6, or 15 bytes at
                // offsets 6 to 20, and the timestamp then follows at 21 to 24.
                dataIndex += 5;
                kdcData.dataLength = dataLength - dataIndex;

                // When an application data type is present, the last two bytes before the
                // timestamp are left out of the payload.
                if (kdcData.GetAppDataType() != KDCConstants.AppDataType.UNKNOWN) {
                    kdcData.dataLength -= 2;
                }

                kdcData.rawData = rxBuffer.copyRange(dataIndex, kdcData.dataLength);

                if(kdcData.rawData != null){
                    kdcData.data = new String(kdcData.rawData);
                }

                dataIndex += kdcData.dataLength;

                byte[] timestampBytes = rxBuffer.copyRange(dataIndex, 4);
                kdcData.timestamp = ByteUtils.bytesToPackedDate(timestampBytes);

                DeviceDataListener listener = listenerRef.get();

                // MSR parsing is given the listener's decrypt flag and key; without a listener it
                // is skipped.
                if (listener != null) {
                    kdcData.parseMsr(listener.isDecryptRequired(), listener.requestDecryptKey());
                }

                // NFC fields are parsed only for frames that started with the escaped marker 0xAA.
                if (responseState.isEscaped()) {
                    kdcData.parseNfcData(deviceInfo);
                }

                kdcData.parseGps();
                kdcData.parseKeyEvent();
            }

            // Formatting runs inside the try, so any failure in parsing or formatting marks the
            // record UNKNOWN, but the record is still returned.
            formatRecord(kdcData);
        } catch (Exception e1) {
            e1.printStackTrace();
            kdcData.dataType = KDCConstants.DataType.UNKNOWN;
        }

        return kdcData;
    }

    /**
     * Chooses the record's data type from one type byte. If deviceInfo is null, it returns a new
     * KDCData with none of its fields set here.
     */
    public final KDCData readRecord() {
        KDCData kdcData = new KDCData();

        if (deviceInfo != null) {
            int dataTypeByte;

            // List frames (marker 0x07) have no type byte; they are always RFID-tagged UHF lists.
            if(responseState.isNfcFrame()){
                kdcData.dataType = KDCConstants.DataType.UHF_LIST;
                kdcData.nfcTagType = KDCConstants.NFCTag.RFID;
                return kdcData;
            }else if (deviceInfo.IsModel2D() || responseState.isEscaped()) {
                dataTypeByte = rxBuffer.getByte(6);
            } else {
                dataTypeByte = rxBuffer.getByte(5);
            }

            if (deviceInfo.isExtended1()) {
                dataTypeByte = rxBuffer.getByte(6);
            }

            byte[] lengthBytes;

            // The checks run in order and the first match wins, so a byte that fits more than one
            // range takes the earlier type.
            if (kdcData.isLowRangeByte(deviceInfo.IsModel2D(), dataTypeByte)) {
                kdcData.dataType = KDCConstants.DataType.BARCODE;

                // getByte yields a signed byte, so a value of 0x80 or more becomes a negative
                // index; that index, like any index past the table, is caught and gives UNDEFINED.
                try {
                    if (deviceInfo.IsModel2D()) {
                        kdcData.barcodeSymbology = KDCData.barcodeSymbologyExt[dataTypeByte];
                    } else {
                        kdcData.barcodeSymbology  = KDCData.barcodeSymbologyStd[dataTypeByte];
                    }
                } catch (ArrayIndexOutOfBoundsException e1) {
                    e1.printStackTrace();
                    kdcData.barcodeSymbology = KDCConstants.Symbology.UNDEFINED;
                }
            } else if (kdcData.isRangeCode(dataTypeByte)) {
                kdcData.dataType = KDCConstants.DataType.NFC;
                // The NFC tag table is indexed from 0x70, so a type byte of 0x72 reads entry 2.
                kdcData.nfcTagType = KDCData.nfcTagTable[dataTypeByte - 0x70];
            } else if (kdcData.isEndMarker(dataTypeByte)) {
                kdcData.dataType = KDCConstants.DataType.MSR;
            } else if (kdcData.isMarkerByte(dataTypeByte)) {
                kdcData.dataType = KDCConstants.DataType.MSR;
                kdcData.isEncrypted = true;
            } else if (kdcData.isHighRangeByte(deviceInfo.IsModel2D(), dataTypeByte)) {
                kdcData.dataType = KDCConstants.DataType.GPS;
            } else if (kdcData.isSeparatorByte(dataTypeByte)) {
                kdcData.dataType = KDCConstants.DataType.KEY_EVENT;
            } else {
                kdcData.dataType = KDCConstants.DataType.UNKNOWN;
                // For display devices, bytes 1 to 3 give the total length, and the two bytes just
                // before that length are passed to parseBarcode.
                if (deviceInfo.IsDisp()) {
                    byte[] dataLengthBytes = rxBuffer.copyRange(1, 3);
                    int totalLen = ByteUtils.unsignedBytesToInt(dataLengthBytes);
                    lengthBytes = rxBuffer.copyRange(totalLen - 2, 2);
                    kdcData.parseBarcode(deviceInfo.IsModel2D(), dataTypeByte, lengthBytes, 2);
                }
            }
        }

        return kdcData;
    }

    /**
     * Locking before signalAll is required by Condition, and it makes the signal wait until any
     * sender between its write and its await has released cmdLock by awaiting.
     */
    public final void notifyCommandLock() {
        DebugLog.logDebug(KDCConstants.DebugCategory.KDC_READER_LOCK, LOG_TAG, "cmdLock cnt:" + cmdLock.getHoldCount());
        cmdLock.lock();
        try {
            cmdCondition.signalAll();
        } finally {
            cmdLock.unlock();
        }
    }

    /**
     * Wakes the device by sending "W" up to six times and waiting TIMEOUT_MS for a reply after
     * each one. It returns true as soon as a reply marks success, and it ends in IDLE_STATE in
     * every case except the early return.
     */
    public final boolean wakeupDevice() {
        DeviceConnection device = deviceRef.get();
        if (device == null) return false;

        // Devices that need no wakeup return true at once, with no change to state or buffer.
        if (!device.isWakeupNeeded()) return true;

        boolean ack = false;
        int attempts = 6;
        rxBuffer.clear();
        setState(AgentState.COMMAND_STATE);

        cmdLock.lock();
        try {
            if (isDeviceConnected()) {
                // Five zero bytes are written before the first "W".
                byte[] flush = new byte[5];
                Arrays.fill(flush, (byte) 0x00);
                device.writeCommand(flush, TimeUnit.MILLISECONDS.toMillis(10));
            }

            int writeCount = 0;
            do {
                if (isDeviceConnected()) {
                    DebugLog.logDebug(KDCConstants.DebugCategory.KDC_READER, LOG_TAG, "WakeupKDC");
                    if (device.writeCommand("W".getBytes(), TimeUnit.MILLISECONDS.toMillis(10))) {
                        writeCount += 1;
                    }
                    long start = System.currentTimeMillis();
                    // await releases cmdLock while it waits, which lets the receive path's
                    // notifyCommandLock signal; the result is read from commandResult, not from
                    // the return value.
                    boolean ret = cmdCondition.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
                    DebugLog.logDebug(KDCConstants.DebugCategory.KDC_READER_LOCK, LOG_TAG, "cmdCond ret:" + ret + " " + (System.currentTimeMillis() - start) + "ms");
                }

                // Each "W" that was written may still be answered, so after a success the loop
                // waits once for each extra write. setState re-enters COMMAND_STATE, which resets
                // the result to NONE, and it stops when one wait ends with no reply.
                if (commandResult == CommandStatus.SUCCESS) {
                    ack = true;
                    while (writeCount > 1 && isDeviceConnected()) {
                        writeCount -= 1;
                        setState(AgentState.COMMAND_STATE);
                        long start = System.currentTimeMillis();
                        boolean ret = cmdCondition.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
                        DebugLog.logDebug(KDCConstants.DebugCategory.KDC_READER_LOCK, LOG_TAG, "cmdCond ret:" + ret + " " + (System.currentTimeMillis() - start) + "ms");
                        if (commandResult == CommandStatus.NONE) {
                            break;
                        }
                    }
                } else if (commandResult == CommandStatus.FAIL) {
                    // A reply ending in '!' has already set IDLE_STATE, so this switches back to
                    // COMMAND_STATE and resets the result before the next try.
                    setState(AgentState.COMMAND_STATE);
                }
                attempts -= 1;
            } while (isDeviceConnected() && attempts > 0 && !ack);
        } catch (IOException | RemoteException | NullPointerException e) {
            e.printStackTrace();
            ack = false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            ack = false;
        } finally {
            cmdLock.unlock();
        }

        setState(AgentState.IDLE_STATE);
        return ack;
    }

    /**
     * Writes "W" twice, 10 ms apart, and does not wait for a reply. It returns false only when a
     * write fails or the sleep is interrupted, and true when the device is not connected.
     */
    public final boolean sendWakeupPings() {
        DeviceConnection device = deviceRef.get();
        if (device == null) return false;

        for (int i = 0; i < 2; i++) {
            try {
                if (isDeviceConnected()) {
                    device.writeCommand("W".getBytes(), TimeUnit.MILLISECONDS.toMillis(10));
                    Thread.sleep(10);
                }
            } catch (IOException | RemoteException e) {
                e.printStackTrace();
                return false;
            } catch (InterruptedException e) {
                ThreadUtil.handleInterrupt(e);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onHandleReceivedData(byte[] data, int dataLength) {
        // Before applyDeviceInfo, deviceInfo is null and every chunk goes to the marker-based
        // framing.
        if (deviceInfo != null && deviceInfo.IsPOS()) {
            processReceivedBytes(data, dataLength);
        } else {
            handleResponseBytes(data, dataLength);
        }
    }

    @Override
    public StatusResponse parseResponse(CommandFrame response) {
        return new StatusResponse(response);
    }

    /**
     * Unlike sendCommand, it sends no wakeup pings and leaves the state to writeCommandToDevice.
     * The reply wait is fixed at 10 seconds, and the frame's own timeout is used only for the
     * write.
     */
    @Override
    public ProtocolResponse sendRequest(FrameCommand command) {
        byte[] commandBytes;
        ProtocolResponse res = new ProtocolResponse(command);
        setCommandResult(CommandStatus.NONE);
        try {
            commandBytes = command.getFrameBytes();
            long writeTimeoutMs = command.getTimeout();
            writeCommandToDevice(commandBytes, TimeUnit.SECONDS.toMillis(10), writeTimeoutMs);
        } catch (IOException | RemoteException e) {
            e.printStackTrace();
            // Clearing responseData on failure keeps a late or earlier reply from being returned
            // as this command's answer.
            synchronized (responseLock) {
                responseData = null;
            }
        } catch (InterruptedException e) {
            ThreadUtil.handleInterrupt(e);
            synchronized (responseLock) {
                responseData = null;
            }
        }
        // The reply is taken and cleared in one locked step, so the next command starts with no
        // reply.
        synchronized (responseLock) {
            res.responseBytes = responseData;
            responseData = null;
        }
        res.success = commandResult == CommandStatus.SUCCESS;
        // Still being in COMMAND_STATE means no reply finished, so any partial bytes are dropped
        // and the state goes back to IDLE_STATE.
        if (state == AgentState.COMMAND_STATE) {
            rxBuffer.clear();
            setState(AgentState.IDLE_STATE);
        }
        return res;
    }

    @Override
    public void reset() {
        rxBuffer.clear();
    }

    /**
     * Same flow as sendRequest, but it first sends two wakeup pings, whose result is ignored, and
     * it enters COMMAND_STATE before writing.
     */
    @Override
    public ProtocolResponse sendCommand(FrameCommand frame) {
        byte[] commandBytes;
        ProtocolResponse res = new ProtocolResponse(frame);
        sendWakeupPings();
        setState(AgentState.COMMAND_STATE);
        try {
            commandBytes = frame.getFrameBytes();
            long writeTimeoutMs = frame.getTimeout();
            writeCommandToDevice(commandBytes, TimeUnit.SECONDS.toMillis(10), writeTimeoutMs);
        } catch (IOException | RemoteException e) {
            e.printStackTrace();
            synchronized (responseLock) {
                responseData = null;
            }
        } catch (InterruptedException e) {
            ThreadUtil.handleInterrupt(e);
            synchronized (responseLock) {
                responseData = null;
            }
        }
        synchronized (responseLock) {
            res.responseBytes = responseData;
            responseData = null;
        }
        res.success = commandResult == CommandStatus.SUCCESS;
        if (state == AgentState.COMMAND_STATE) {
            rxBuffer.clear();
            setState(AgentState.IDLE_STATE);
        }
        return res;
    }

    @Override
    public boolean isReady() {
        // Returns true while a data frame or a command reply is being collected, and false in
        // IDLE_STATE.
        return state != AgentState.IDLE_STATE;
    }

    /**
     * The reply wait is command.getFlags() in milliseconds when that value is non-zero; otherwise
     * it is 3000 ms, or 10000 ms for POS devices. For example, on a POS device with flags 0 it
     * waits 10000 ms, and with flags 2500 it waits 2500 ms.
     */
    @Override
    public CommandResult openSession(Command command) {
        long defaultTimeoutMs = 3000;
        long readTimeoutMs;

        if (deviceInfo != null && deviceInfo.IsPOS()){
            defaultTimeoutMs = 10000;
        }

        if(command.getFlags() != 0){
            readTimeoutMs = command.getFlags();
        } else {
            readTimeoutMs = defaultTimeoutMs;
        }

        long commandTimeoutMs = command.getTimeout();
        byte[] commandBytes;

        // The && short-circuits, so wakeupDevice runs only for enabled commands; when the wakeup
        // fails, nothing is written and the result holds no reply.
        boolean awake = !command.isEnabled() || wakeupDevice();
        synchronized (responseLock) {
            responseData = null;
        }
        setState(AgentState.COMMAND_STATE);

        if (awake) {
            // While set, a terminator that arrives before the buffer holds this many bytes does
            // not end the reply; it is cleared after the call so later commands are not affected.
            pendingLength = command.getDelay();
            try {
                commandBytes = command.getFrameBytes();
                writeCommandToDevice(commandBytes, readTimeoutMs, commandTimeoutMs);
            } catch (IOException | RemoteException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                ThreadUtil.handleInterrupt(e);
            }
        } else {
            Log.w(LOG_TAG, "========== Wakeup kdc failed ============");
        }

        CommandResult res = new CommandResult(command);
        res.complete = commandResult == CommandStatus.SUCCESS;

        synchronized (responseLock) {
            res.response = responseData;
            responseData = null;
        }
        pendingLength = 0;
        if (state == AgentState.COMMAND_STATE) {
            rxBuffer.clear();
            setState(AgentState.IDLE_STATE);
        }
        return res;
    }

    @Override
    public void closeSession(Command command) {
        // Writes the frame without entering COMMAND_STATE or waiting, so any reply is handled by
        // the normal receive path. Enabled commands wake the device first and then discard
        // buffered bytes.
        DeviceConnection device = deviceRef.get();
        byte[] commandBytes = command.getFrameBytes();

        if (command.isEnabled()) {
            wakeupDevice();
            rxBuffer.clear();
        }

        if (DebugLog.isLoggable(KDCConstants.DebugCategory.KDC_READER_WRITE)) {
            for (int i = 0; i < commandBytes.length; i++) {
                Log.d(LOG_TAG, String.format(Locale.US, "execCommandNoWait : [%d][%d:%x]", i, commandBytes[i], commandBytes[i]));
            }
        }

        try {
            if (isDeviceConnected()) {
                device.writeCommand(commandBytes, command.getTimeout());
            }
        } catch (IOException | RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            ThreadUtil.handleInterrupt(e);
        }
    }

    @Override
    public CommandResult createSession(Command command) {
        byte[] commandBytes;
        long readTimeoutMs;
        long commandTimeoutMs;

        wakeupDevice();

        synchronized (responseLock) {
            responseData = null;
        }
        rxBuffer.clear();
        setState(AgentState.COMMAND_STATE);
        try {
            commandBytes = command.getCommandBytes();
            if(command.getFlags() != 0){ readTimeoutMs = command.getFlags(); }
            else { readTimeoutMs = 3000; }

            commandTimeoutMs = command.getTimeout();
            writeCommandToDevice(commandBytes, readTimeoutMs, commandTimeoutMs);
        } catch (IOException | RemoteException e) {
            rxBuffer.clear();
        } catch (InterruptedException e) {
            ThreadUtil.handleInterrupt(e);
            rxBuffer.clear();
        }

        CommandResult res = new CommandResult(command);
        res.complete = commandResult == CommandStatus.SUCCESS;
        synchronized (responseLock) {
            res.response = responseData;
            responseData = null;
        }
        if (state == AgentState.COMMAND_STATE) {
            rxBuffer.clear();
            setState(AgentState.IDLE_STATE);
        }
        return res;
    }

    /**
     * Rebuilds POS frames with this layout: 0x02, a type byte (0x53 for a command reply, 0x45 for
     * device data), a length in bytes 2 and 3, then the body up to that total length. Header bytes
     * are taken one at a time and the body in bulk, and a chunk may end or begin several frames.
     */
    public final void processReceivedBytes(byte[] readData, int dataLength) {
        if (DebugLog.isLoggable(KDCConstants.DebugCategory.KDC_READER_READ)) {
            for (int i = 0; i < dataLength; i++) {
                Log.d(LOG_TAG, "Received: " + String.format("[%d][%d:%x]", i, readData[i], readData[i]));
            }
            Log.d(LOG_TAG, String.format("[State: " + state + "][Length: %d]", dataLength));
        }

        int idx = 0;
        while (dataLength > idx) {
            int bufferPos = rxBuffer.getPosition();
            switch (bufferPos) {
                case 0:
                    // A frame must start with 0x02; any other byte is skipped and the buffer stays
                    // empty.
                    if (readData[idx] == 0x02) {
                        rxBuffer.writeByte(readData[idx]);
                    } else {
                        DebugLog.logDebug(KDCConstants.DebugCategory.KDC_READER, LOG_TAG, String.format(Locale.US, "Invalid Data Received(0) [%d:0x%x]", readData[idx], readData[idx]));
                        rxBuffer.clear();
                    }
                    break;
                case 1:
                    if (readData[idx] == 0x53 || readData[idx] == 0x45) {
                        rxBuffer.writeByte(readData[idx]);
                    } else {
                        Log.w(LOG_TAG, String.format(Locale.US, "Invalid Data Received(1) [%d:0x%x]",
                                readData[idx], readData[idx]));
                        rxBuffer.clear();
                    }
                    break;
                case 2:
                    rxBuffer.writeByte(readData[idx]);
                    break;
                case 3:
                    rxBuffer.writeByte(readData[idx]);
                    // expectedLength counts the whole frame, header included, because it is
                    // compared with the buffer position.
                    byte[] lengthBytes = {rxBuffer.getByte(2), rxBuffer.getByte(3)};
                    expectedLength = ByteUtils.unsignedBytesToInt(lengthBytes);
                    break;
                default:
                    // The local copy count is the smaller of the bytes left in the chunk and the
                    // bytes left in the frame. For example, with a 20-byte frame, position 4 and
                    // 50 bytes left in the chunk, it copies 16, and the remaining 34 bytes start
                    // the next frame.
                    int expectedLength = Math.min(dataLength - idx, this.expectedLength - rxBuffer.getPosition());

                    DebugLog.logDebug(KDCConstants.DebugCategory.KDC_READER, LOG_TAG, "Index: " + idx +
                            " lenOfMessage: " + this.expectedLength +
                            " rxBuffer.size(): " + rxBuffer.getPosition() +
                            " num: " + expectedLength);

                    if (expectedLength > 0) {
                        rxBuffer.writeBytes(readData, idx, rxBuffer.getPosition(), expectedLength);
                        idx += expectedLength;
                    } else {
                        // When the count is zero or less, one input byte is skipped so the loop
                        // still moves forward.
                        idx += 1;
                    }

                    if (rxBuffer.getPosition() == this.expectedLength) {
                        // Finished receiving one message
                        if (rxBuffer.verifyPayloadLrc()) {
                            // In COMMAND_STATE a 0x53 frame completes the command: it sets the
                            // result, stores the whole frame as the reply and wakes the waiting
                            // sender.
                            if (state == AgentState.COMMAND_STATE) {
                                if (rxBuffer.getByte(1) == 0x53) {
                                    setState(AgentState.IDLE_STATE);
                                    setCommandResult(CommandStatus.SUCCESS);

                                    synchronized (responseLock) {
                                        responseData = rxBuffer.copyRange(0, this.expectedLength);
                                    }
                                    rxBuffer.clear();
                                    this.expectedLength = 0;
                                    notifyCommandLock();
                                } else {
                                    byte[] data = rxBuffer.copyRange(0, rxBuffer.getPosition());
                                    rxBuffer.clear();
                                    this.expectedLength = 0;

                                    DeviceDataListener listener = listenerRef.get();
                                    if (listener != null) {
                                        KPOSData posData = new KPOSData(data, data.length);
                                        listener.onDeviceDataReceived(posData);
                                    }
                                }
                            } else if (state == AgentState.IDLE_STATE) {
                                // Replies that arrive when no command is waiting are discarded.
                                if (rxBuffer.getByte(1) == 0x53) {
                                    rxBuffer.clear();
                                    this.expectedLength = 0;
                                    Log.w(LOG_TAG, "Response message is not acceptable in the idle state.");
                                } else {
                                    byte[] data = rxBuffer.copyRange(0, rxBuffer.getPosition());
                                    rxBuffer.clear();
                                    this.expectedLength = 0;

                                    DeviceDataListener listener = listenerRef.get();
                                    if (listener != null) {
                                        KPOSData posData = new KPOSData(data, data.length);
                                        listener.onDeviceDataReceived(posData);
                                    }
                                }
                            } else {
                                rxBuffer.clear();
                                this.expectedLength = 0;
                                Log.w(LOG_TAG, "This received data cannot be processed in [" + state + "].");
                            }
                        } else { // LRC failed
                            // A frame that fails the LRC check is dropped, and a pending command
                            // sees no reply.
                            rxBuffer.clear();
                            this.expectedLength = 0;
                        }
                    } else if (rxBuffer.getPosition() > this.expectedLength) {
                        Log.e(LOG_TAG, "The size of rxBuffer can not be larger than length of message. reset.");
                        rxBuffer.clear();
                        this.expectedLength = 0;
                    }
                    // idx has already been advanced past the copied bytes
                    continue;
            }
            idx += 1;
        }
    }

    /**
     * Setting the current state again does nothing, so commandResult is reset only when the state
     * actually changes into COMMAND_STATE.
     */
    public final void setState(AgentState state) {
        if (state != this.state) {
            this.state = state;
            if (this.state == AgentState.COMMAND_STATE) {
                this.commandResult = CommandStatus.NONE;
            }
        }
    }

    public final void setCommandResult(CommandStatus result) {
        this.commandResult = result;
    }

    /**
     * Writes one command and waits for the receive path to signal: a readTimeoutMs of -1 waits
     * with no limit, any other value waits that many milliseconds. A null command or a missing
     * connection returns without changing commandResult.
     */
    public final void writeCommandToDevice(byte[] command, long readTimeoutMs, long writeTimeoutMs) throws IOException, InterruptedException, RemoteException {
        DeviceConnection device = deviceRef.get();

        if (command == null || !isDeviceConnected()) {
            return;
        }

        // For POS devices, buffered bytes and the frame length are kept; for other devices, both
        // are cleared before writing.
        if (deviceInfo == null || !deviceInfo.IsPOS()) {
            rxBuffer.clear();
            expectedLength = 0;
        }

        if (DebugLog.isLoggable(KDCConstants.DebugCategory.KDC_READER_WRITE)) {
            for (int i = 0; i < command.length; i++) {
                Log.d(LOG_TAG, String.format(Locale.US, "WriteCommandToDevice : [%d][%d:%x]", i, command[i], command[i]));
            }
        }

        boolean ret = false;

        // The lock is taken before the state change and the write so that a reply that arrives at
        // once cannot signal before await starts.
        cmdLock.lock();
        try {
            setState(AgentState.COMMAND_STATE);

            // send command
            if (device.writeCommand(command, writeTimeoutMs)) {
                if (readTimeoutMs == -1) { // wait until complete, regardless of timeout
                    cmdCondition.await();
                    ret = true;
                } else { // wait until timeout
                    long start = System.currentTimeMillis();
                    ret = cmdCondition.await(readTimeoutMs, TimeUnit.MILLISECONDS);

                    DebugLog.logDebug(KDCConstants.DebugCategory.KDC_READER_LOCK, LOG_TAG, "cmdCond ret:" + ret + " " + (System.currentTimeMillis() - start) + "ms");
                }
            } else {
                ret = false;
            }
        } finally {
            // A timeout, a failed write or an exception from the write leaves ret false and marks
            // the command FAIL; an exception still reaches the caller.
            if (!ret) {
                commandResult = CommandStatus.FAIL;
            }
            cmdLock.unlock();
        }

        if (commandResult != CommandStatus.SUCCESS) {
            Log.w(LOG_TAG, "========== Command failed ============");
        }
    }

    /**
     * Appends each byte to rxBuffer before handling it, so positions include the current byte.
     * IDLE_STATE waits for a frame marker, WEDGE_STATE collects a length-prefixed data frame, and
     * COMMAND_STATE collects a reply up to its terminator. Afterwards it restarts or cancels the
     * drop timer.
     */
    public final void handleResponseBytes(byte[] data, int length) {
        boolean dataReceived = false;

        for (int idx = 0; length > idx; idx++) {
            byte nextByte = data[idx];
            rxBuffer.writeByte(nextByte);

            KDCConstants.DebugCategory logCategory = KDCConstants.DebugCategory.KDC_READER_READ;
            if(DebugLog.isLoggable(logCategory)) {
                Log.d(LOG_TAG, String.format("Received: [" + state + "][%d][%d:0x%x]", rxBuffer.getPosition(), nextByte, nextByte));
            }

            switch (state) {
                case IDLE_STATE:
                    // A data marker starts a wedge frame and sets the frame flags; the marker
                    // stays in the buffer at position 0.
                    if (nextByte == START_MARKER_NEG86 || nextByte == START_MARKER_3 || nextByte == FRAME_START_7) {
                        setState(AgentState.WEDGE_STATE);
                        responseState.updateFromMarker(nextByte);
                        dataReceived = true;
                    } else {
                        // Any other byte is discarded, and '!' also tells the listener that no
                        // data was read.
                        rxBuffer.clear();
                        if (nextByte == START_MARKER_33) {
                            DeviceDataListener listener = listenerRef.get();
                            if (listener != null) {
                                listener.onNoBarcodeDataReceived();
                            }
                            Log.w(LOG_TAG, "===== Invalid input =====");
                        }
                    }
                    break;
                case COMMAND_STATE:
                    // Only '@' and '!' trigger checks; other bytes just build up in the buffer.
                    if (nextByte == START_MARKER_33 || nextByte == START_MARKER_64) {
                        // A data frame can arrive while a command is waiting. Its 24-bit length in
                        // bytes 1 to 3 marks it complete at length plus 2 bytes; with length 10, a
                        // terminator-valued byte at position 12 delivers it. The frame is then
                        // passed to the listener and cleared instead of being read as the reply.
                        if (rxBuffer.getPosition() > 4) {
                            int firstByte = rxBuffer.getByte(0);
                            if (firstByte == START_MARKER_NEG86 || firstByte == START_MARKER_3 || firstByte == FRAME_START_7) {
                                int len = ((rxBuffer.getByte(1) & 0xFF) << 16)
                                        | ((rxBuffer.getByte(2) & 0xFF) << 8)
                                        | (rxBuffer.getByte(3) & 0xFF);

                                if (len + 2 <= rxBuffer.getPosition()) {
                                    Log.w(LOG_TAG, "data in command state " + rxBuffer.getPosition() + " " + len);
                                    DeviceDataListener listener = listenerRef.get();
                                    if (listener != null) {
                                        responseState.updateFromMarker(rxBuffer.getByte(0));
                                        responseState.setExpectedLength(len);
                                        kdcData = readData();
                                        listener.onDeviceDataReceived(kdcData);
                                    }
                                    rxBuffer.clear();
                                    break;
                                }
                            }
                        }

                        // The terminator ends the reply only when it is the last byte of the chunk
                        // and the buffer holds at least pendingLength bytes. The reply excludes
                        // the terminator, so "OK@" stores "OK", and a lone '@' stores null.
                        if (length == (idx + 1) && pendingLength <= rxBuffer.getPosition()) {
                            setState(AgentState.IDLE_STATE);
                            commandResult = nextByte == START_MARKER_64 ? CommandStatus.SUCCESS : CommandStatus.FAIL;

                            synchronized (responseLock) {
                                byte[] outData = null;
                                if (rxBuffer.getPosition() > 1) {
                                    outData = rxBuffer.copyRange(0, rxBuffer.getPosition() - 1);
                                }
                                responseData = outData;
                            }
                            rxBuffer.clear();
                            notifyCommandLock();
                        }
                    }
                    break;
                case WEDGE_STATE:
                    // started stays false until the first marker, and the bytes that come before
                    // it only build up.
                    if (!responseState.isStarted()) {
                        break;
                    }

                    // The 24-bit frame length is read once, when bytes 1 to 3 are all present.
                    if (rxBuffer.getPosition() == 4) {
                        int len = ((rxBuffer.getByte(1) & 0xFF) << 16)
                                | ((rxBuffer.getByte(2) & 0xFF) << 8)
                                | (rxBuffer.getByte(3) & 0xFF);

                        responseState.setExpectedLength(len);
                    }

                    if (responseState.getExpectedLength() > 0) {
                        // With length 10, the record is parsed when the buffer holds 11 bytes and
                        // delivered on the 12th. Any bytes past that point are dropped, and the
                        // state goes back to IDLE_STATE.
                        if (rxBuffer.getPosition() == (responseState.getExpectedLength() + 1)) {
                            kdcData = readData();
                        } else if (rxBuffer.getPosition() >= (responseState.getExpectedLength() + 2)) {
                            if (DebugLog.isLoggable(logCategory) && rxBuffer.getPosition() > (responseState.getExpectedLength() + 2)) {
                                Log.w(LOG_TAG, "===== drop extra data: " + (rxBuffer.getPosition() - (responseState.getExpectedLength() + 2)));
                            }
                            rxBuffer.clear();
                            DeviceDataListener listener = listenerRef.get();
                            if (listener != null) {
                                listener.onDeviceDataReceived(kdcData);
                            }
                            setState(AgentState.IDLE_STATE);
                            // No drop timer is needed once the frame has been delivered.
                            dataReceived = false;
                            break;
                        }
                    }
                    dataReceived = true;
                    break;
            }
        }

        // The handler is read into a local once because closeAll can set the field to null. Each
        // chunk cancels the pending drop and, while a frame is still partial, schedules a new one
        // TIMEOUT_MS later.
        Handler handler = watcherHandler;
        if (handler != null && watcherThread.isAlive()) {
            if (handler.hasMessages(TimeoutHandler.WHAT_DROP_ALL)) {
                handler.removeMessages(TimeoutHandler.WHAT_DROP_ALL);
            }
            if (dataReceived) {
                Message msg = handler.obtainMessage(TimeoutHandler.WHAT_DROP_ALL);
                handler.sendMessageDelayed(msg, TIMEOUT_MS);
            }
        }
    }

    @Override
    public void notifyWakeup() {
        notifyCommandLock();
    }

    /**
     * Flags for the data frame being received, set from its start marker and read by readRecord
     * and readData; expectedLength is the 24-bit length from bytes 1 to 3.
     */
    public static class ResponseState {
        public boolean started = false;
        public boolean escaped = false;
        public boolean nfcFrame = false;
        public int expectedLength = 0;

        public int getExpectedLength() {
            return expectedLength;
        }

        public boolean isEscaped() {
            return escaped;
        }

        public boolean isStarted() {
            return started;
        }

        public boolean isNfcFrame() {
            return nfcFrame;
        }

        public void setExpectedLength(int expectedLength) {
            this.expectedLength = expectedLength;
        }

        /**
         * 0xAA sets escaped, 0x03 sets plain, and 0x07 sets the list-frame flag. Any other byte
         * leaves the flags as they are but still resets the length to zero.
         */
        public void updateFromMarker(byte marker) {
            switch (marker) {
                case START_MARKER_NEG86:
                    started = true;
                    escaped = true;
                    nfcFrame = false;
                    break;
                case START_MARKER_3:
                    started = true;
                    escaped = false;
                    nfcFrame = false;
                    break;
                case FRAME_START_7:
                    started = true;
                    escaped = false;
                    nfcFrame = true;
                    break;
            }
            expectedLength = 0;
        }
    }

    /**
     * Runs on the watcher looper and holds the agent weakly, so a queued message does not keep the
     * agent alive. When it fires, the partial frame is discarded and the agent returns to
     * IDLE_STATE.
     */
    public static class TimeoutHandler extends Handler {
        public static final int WHAT_DROP_ALL = 0;
        public final WeakReference<KdcDeviceAgent> agentRef;

        public TimeoutHandler(Looper looper, KdcDeviceAgent agent) {
            super(looper);
            agentRef = new WeakReference<>(agent);
        }

        @Override
        public void handleMessage(Message msg) {
            KdcDeviceAgent agent = agentRef.get();
            if (agent != null && msg.what == WHAT_DROP_ALL) {
                if (DebugLog.isLoggable(KDCConstants.DebugCategory.KDC_READER_READ)) {
                    Log.w(LOG_TAG, "===== drop all data =====");
                }
                agent.rxBuffer.clear();
                agent.setState(AgentState.IDLE_STATE);
            }
        }
    }

    /**
     * Builds the record text in this order: optional serial number, optional type (symbology for
     * barcodes, tag type for NFC and UHF lists), the body, optional GPS, timestamp and quantity,
     * and then the record delimiter. The data delimiter goes after each leading field and before
     * each trailing one. A null config throws, which readData turns into an UNKNOWN record.
     */
    public final void formatRecord(KDCData kdcData) {
        StringBuilder formatRecord = new StringBuilder();

        String DataDelimiter = KDCReader.GetDataDelimiter(config.dataDelimiter);

        if (config.attachSerialNumber) {
            formatRecord.append(deviceInfo.GetSerialNumber()).append(DataDelimiter);
        }

        if (config.attachType) {
            switch (kdcData.dataType) {
                case BARCODE:
                    formatRecord.append(kdcData.barcodeSymbology).append(DataDelimiter);
                    break;
                case UHF_LIST:
                case NFC:
                    formatRecord.append(kdcData.nfcTagType).append(DataDelimiter);
                    break;
            }
        }

        switch (kdcData.dataType) {
            case UHF_LIST:
                ArrayList<String> dataList = kdcData.GetUHFList();
                // With RSSI, each entry starts with its RSSI as two upper-case hex digits, so RSSI
                // 60 and EPC "E2001234" give "3CE2001234". Entries are separated by the delimiter,
                // with none after the last entry.
                if (kdcData.GetUHFListDataType() == KDCConstants.UHFDataType.RSSI_EPC || kdcData.GetUHFListDataType() == KDCConstants.UHFDataType.RSSI_PC_EPC) {
                    ArrayList<Integer> rssiList = kdcData.GetUHFRssiList();
                    for (int i = 0; i < dataList.size(); i++) {
                        formatRecord.append(String.format(Locale.ENGLISH, "%02X", rssiList.get(i)));
                        formatRecord.append(dataList.get(i));
                        if (dataList.size() > i + 1) {
                            formatRecord.append(DataDelimiter);
                        }
                    }
                } else {
                    for (int i = 0; i < dataList.size(); i++) {
                        formatRecord.append(dataList.get(i));
                        if (dataList.size() > i + 1) {
                            formatRecord.append(DataDelimiter);
                        }
                    }
                }
                break;
            case NFC:
                // The reversed UID comes first, and the delimiter is added only when NFC data
                // follows it.
                if (kdcData.GetNFCUIDReversed() != null) {
                    formatRecord.append(kdcData.GetNFCUIDReversed());
                    if (kdcData.GetNFCData() != null) {
                        formatRecord.append(DataDelimiter);
                    }
                }
                if (kdcData.GetNFCData() != null) {
                    formatRecord.append(kdcData.nfcData);
                }
                break;
            case MSR:
                formatRecord.append(kdcData.GetMSRData());
                break;
            default:
                formatRecord.append(kdcData.GetData());
                break;
        }

        if (config.attachGps && kdcData.gpsData != null) {
            formatRecord.append(DataDelimiter).append(kdcData.gpsData);
        }

        if (config.attachTimestamp && kdcData.timestamp != null) {
            formatRecord.append(DataDelimiter).append(kdcData.timestamp);
        }

        // The quantity is added only for records with a known application data type and when
        // attachQuantity is set.
        if (kdcData.GetAppDataType() != KDCConstants.AppDataType.UNKNOWN && config.attachQuantity) {
            formatRecord.append(DataDelimiter).append(kdcData.GetAppQuantity());
        }

        formatRecord.append(KDCReader.GetRecordDelimiter(config.recordDelimiter));

        kdcData.formattedRecord = formatRecord.toString();
    }

    /**
     * Same wakeup loop as wakeupDevice, with the zero-byte flush length, the per-try wait and the
     * try count given by the caller. Tries and acknowledgements are counted in the returned
     * WakeResult instead of being reduced to a boolean.
     */
    public WakeResult wakeupWithRetry(int usbFlushDelayMs, int tryDelayMs, int tryCount) {
        DeviceConnection device = deviceRef.get();
        WakeResult res = new WakeResult();
        rxBuffer.clear();
        setState(AgentState.COMMAND_STATE);
        cmdLock.lock();
        res.start();
        try {
            if (isDeviceConnected() && usbFlushDelayMs > 0) {
                // Writes usbFlushDelayMs zero bytes; zero or a negative value skips the flush.
                byte[] flush = new byte[usbFlushDelayMs];
                Arrays.fill(flush, (byte) 0x00);
                device.writeCommand(flush, TimeUnit.MILLISECONDS.toMillis(10));
            }

            boolean ok = false;
            int ongoingWrite = 0;
            do {
                if (isDeviceConnected()) {
                    DebugLog.logDebug(KDCConstants.DebugCategory.KDC_READER, LOG_TAG, "WakeupKDC");
                    if (device.writeCommand("W".getBytes(), TimeUnit.MILLISECONDS.toMillis(10))) {
                        ongoingWrite += 1;
                        res.recordTry();
                    }
                    long start = System.currentTimeMillis();
                    boolean ret = cmdCondition.await(tryDelayMs, TimeUnit.MILLISECONDS);
                    DebugLog.logDebug(KDCConstants.DebugCategory.KDC_READER_LOCK, LOG_TAG, "cmdCond ret:" + ret + " " + (System.currentTimeMillis() - start) + "ms");
                }

                if (commandResult == CommandStatus.SUCCESS) {
                    ok = true;
                    res.recordAck();
                    // Each acknowledgement to an extra "W" is counted, so the ack count can be
                    // larger than one.
                    while (ongoingWrite > 1 && isDeviceConnected()) {
                        ongoingWrite -= 1;
                        setState(AgentState.COMMAND_STATE);
                        long start = System.currentTimeMillis();
                        boolean ret = cmdCondition.await(tryDelayMs, TimeUnit.MILLISECONDS);
                        DebugLog.logDebug(KDCConstants.DebugCategory.KDC_READER_LOCK, LOG_TAG, "cmdCond ret:" + ret + " " + (System.currentTimeMillis() - start) + "ms");

                        if (commandResult == CommandStatus.NONE) {
                            break;
                        }

                        if (commandResult == CommandStatus.SUCCESS) {
                            res.recordAck();
                        }
                    }
                } else if (commandResult == CommandStatus.FAIL) {
                    setState(AgentState.COMMAND_STATE);
                }
                tryCount -= 1;
            } while (isDeviceConnected() && tryCount > 0 && !ok);
        } catch (IOException | RemoteException | NullPointerException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } finally {
            cmdLock.unlock();
        }
        setState(AgentState.IDLE_STATE);
        return res;
    }
}
