/*
 * Sends a firmware image to a device in blocks through an SdkManager held by a weak reference.
 * downloadFirmware checks readiness and pauses up to one second. It then sends a write header
 * whose reply gives the block size, and sends each full block with a sequence number. Any
 * remainder is zero-padded and sent last, and a final status query decides the outcome. The caller
 * must keep a strong reference to the manager and call setTransport first: the header, block and
 * status sends dereference it without a null check.
 */
package pelvatia.kdc.sdk;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The Block sending method relies on sending blocks of data when the data payload
 * is larger than what a single packet can handle.  A block that fails is sent again
 * until it has failed {@link #MAX_RETRIES} times, then the transfer stops.
 */
public class KDCBlockSender implements Downloader{

    public static final String EMPTY = "";

    public KDCDownloadListener listener;
    public static final int WAIT_MS = 1000;
    public static final int TIMEOUT_MS = 30000;

    public static final int MODE_READ = 0;
    public static final int MODE_ERASE = 1;
    public static final int MODE_WRITE = 2;
    public static final int BLOCK_SIZE = 128;
    public static final int MAX_RETRIES = 3;
    public final int sizeLimit;
    public final ReentrantLock lock = new ReentrantLock();
    public final Condition ready  = lock.newCondition();

    /**
     * Starts empty so execute can return a local result before a transport is set.
     */
    public WeakReference<SdkManager> channelRef = new WeakReference<SdkManager>(null);

    public KDCBlockSender(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    @Override
    public void setTransport(SdkManager transport) {
         channelRef = new WeakReference<SdkManager>(transport);
    }

    /**
     * Check if the device is ready to accept firmware.
     */
    private boolean isDeviceReady() {
        // With no transport, the empty command is wrapped in a new CommandResult rather than sent.
        CommandResult result = execute(new Command(EMPTY));
        return result.isComplete();
    }

    /**
     * Query the device for the result of the transfer.
     */
    public final ResponseStatus queryStatus(){
        ResponseStatus status = new ResponseStatus();

        SdkManager transport = channelRef.get();
        // The query frame uses command code 0x03 with six zero bytes and the 30-second timeout.
        // sendHeader and sendBlock leave the frame timeout as it is.
        byte [] payload = new byte[6];
        Arrays.fill(payload,(byte)0x00);

        CommandFrame frame = new CommandFrame(0x03, payload);
        frame.delay = 0;
        frame.timeout = TIMEOUT_MS;

        StatusResponse response = transport.parseResponse(frame);
        status.status = response.getStatusCode();

        return status;
    }
    @Override
    public void setListener(KDCDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void downloadFirmware(byte[] data) {
        if (listener != null){
            listener.onPrepare();
        }

        if (isDeviceReady()){
            try {
                lock.lock();
                // Pauses WAIT_MS unless ready is signalled or the thread is interrupted.
                ready.await(WAIT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, so the check below skips the whole transfer with no
                // listener callback.
                Thread.currentThread().interrupt();
            }
            finally {
                lock.unlock();
            }
            if (!Thread.currentThread().isInterrupted()){
                // The header reply carries the device's block size in received. It must be
                // positive or the transfer is abandoned.
                ResponseStatus header = sendHeader(MODE_WRITE, data.length);
                int received = header.getReceived();
                int status = header.getStatus();
                if (status == 0x00 && received > 0){
                    int block = 0;
                    int retries = 0;
                    byte [] payload = new byte[received];
                    // Counts full blocks. For example, 1000 bytes with a 128-byte block gives 7
                    // blocks and 104 bytes left over. Data shorter than one block gives 0 and goes
                    // straight to the tail.
                    int count = data.length / received;
                    if (listener != null){
                        listener.onStart();
                    }
                    while (block < count){
                        // Copies the current block into the reusable payload, so sendBlock always
                        // gets exactly received bytes.
                        System.arraycopy(data, (block * received), payload, 0, received);
                        status  = sendBlock(payload, block).getStatus();
                        if (status == 0x00){
                            if (listener != null){
                                listener.onStatus(count, block+1);
                            }
                            // Advances only on success and clears the retry count, so the retry
                            // budget applies per block.
                            block += 1;
                            retries = 0;
                        }
                        else {
                            // the same block is sent again on the next pass
                            retries += 1;
                            // After three failed sends of the same block, reports the last status
                            // and leaves the loop with a non-zero status. That skips the tail and
                            // the final query.
                            if (retries >= MAX_RETRIES){
                                if (listener != null){
                                    listener.onError(status);
                                }
                                break;
                            }
                        }
                    }
                    if (status == 0x00){
                        // Tail bytes are zero-padded to a full block and sent with the next
                        // sequence number. The final status query, not this send, decides success.
                        int boundaries = data.length - (count * received);
                        if (boundaries > 0){
                            byte [] last = new byte[received];
                            Arrays.fill(last,(byte)0x00);
                            System.arraycopy(data, (count * received), last, 0, boundaries);
                            sendBlock(last, block);
                        }

                        ResponseStatus queryStatus = queryStatus();
                        status = queryStatus.getStatus();
                        if (status == 0x00){
                            if (listener != null){
                                listener.onFinish();
                            }
                        }
                        else {
                            if (listener != null){
                                listener.onError(status);
                            }
                        }
                    }
                }
                else {
                    if (listener != null){
                       // A zero status with no usable block size is reported as 62976, so the
                       // listener never gets 0 as an error.
                       status = status == 0x00 ? 62976 : status;
                       listener.onError(status);
                    }
                }
            }
        }
        else {
            if (listener != null){
                // Fixed code reported when the readiness check fails; no header is sent.
                listener.onError(62988);
            }
        }
    }

    @Override
    public void reset() {
       // Only drops the listener; the transport and the lock stay as they are.
       listener = null;
    }

    private CommandResult execute(Command command){
        SdkManager transport = channelRef.get();
        if (transport == null){
            return new CommandResult(command);
        }
        else {
            return transport.openSession(command);
        }
    }

    /**
     * Send firmware header
     * @param mode either read, write or erase
     * @param length the length of the file
     */
    public final ResponseStatus sendHeader(int mode, int length){
        ResponseStatus status = new ResponseStatus();

        SdkManager transport = channelRef.get();
        // Six-byte header: byte 0 is the mode, the length bytes from ByteUtils.intToBytes start at
        // byte 1, and byte 5 is zero. The layout assumes four length bytes.
        byte [] payload = new byte [6];
        Arrays.fill(payload,(byte)0x00);
        payload[0] = (byte) mode;
        byte [] len = ByteUtils.intToBytes(length);
        System.arraycopy(len, 0, payload, 1, len.length);
        payload[5] = (byte)0x00;
        CommandFrame frame = new CommandFrame(0x01, payload);
        frame.delay = 0;

        StatusResponse response = transport.parseResponse(frame);
        byte [] res = response.getPayload();
        // Reply bytes 2 and 3 hold the block size. A null payload leaves received unset, and a
        // reply shorter than four bytes makes the copy throw.
        if (res != null){
            byte [] bytes = new byte[2];
            System.arraycopy(res, 2, bytes, 0, 2);
            status.received = ByteUtils.unsignedBytesToInt(bytes);
        }
        status.status = response.getStatusCode();

        return status;
    }

    /**
     * send individual blocks
     * @param block the data
     * @param sequence the sequence order of the block
     */
    public final ResponseStatus sendBlock(byte [] block, int sequence){
        ResponseStatus status = new ResponseStatus();

        SdkManager transport = channelRef.get();
        // The payload is a two-byte sequence number followed by the block, such as 130 bytes for a
        // 128-byte block. Only the low 16 bits of sequence are sent.
        byte [] payload = new byte [block.length + 2];
        byte [] index = ByteUtils.shortToBytes((short) sequence);
        System.arraycopy(index, 0, payload, 0 , index.length);
        System.arraycopy(block, 0, payload, index.length, block.length);
        CommandFrame frame = new CommandFrame(0x02, payload);
        frame.delay = 0;

        StatusResponse response = transport.parseResponse(frame);
        byte [] res = response.getPayload();
        // Reply bytes 2 and 3 go into total; downloadFirmware reads only the status.
        if (res != null){
            byte [] bytes = new byte[2];
            System.arraycopy(res, 2, bytes, 0, 2);
            status.total = ByteUtils.unsignedBytesToInt(bytes);
        }
        status.status = response.getStatusCode();

        return status;
    }

}
