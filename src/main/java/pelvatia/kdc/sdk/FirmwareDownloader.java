/*
 * Streams a hex-text firmware image to a device in 64-byte blocks, with the same check, parse,
 * ready, count and send sequence as ExtendedFirmwareDownloader. Here parseResponse keeps only the
 * data bytes of type 0x00 records, and the block count comes from the data length. Readiness is
 * checked with "Ia", and pause waits one second before onFinish. The public final helpers share
 * the weak device reference set by setTransport.
 */
package pelvatia.kdc.sdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

/** @hide */
public class FirmwareDownloader implements Downloader {
    public static final String TAG = "b";
    public WeakReference<SdkManager> deviceRef = new WeakReference<>(null);
    public KDCDownloadListener listener;

    //region [ Constants ]

    public final static int delayMs = 1000;
    public static final byte okStatus = 0x00;
    public static final byte finalStatus = 0x01;

    public final static byte terminator = 0x0D;
    public final static int bufferSize = 600;
    public final static int blockSize = 64;

    //endregion

    /** @hide */
    @Override
    public void setTransport(SdkManager device) {
        this.deviceRef = new WeakReference<>(device);
    }

    /** @hide */
    @Override
    public void setListener( KDCDownloadListener listener ) {
        this.listener = listener;
    }

    /** @hide */
    @Override
    public void downloadFirmware(byte[] data) {
        if (deviceRef.get() == null) {
            if (listener != null) listener.onError(62977);
            return;
        }
        if (data == null) {
            if (listener != null) listener.onError(62978);
            return;
        }

        byte[] parsed;
        int blockCount;
        int dataLength;

        try {
            ArrayList<Byte> sBytes = parseResponse(data);
            parsed = sBytes.isEmpty() ? null : new byte[sBytes.size()];

            if (sBytes.size() != 0) {
                int idx = 0;
                for (byte b : sBytes) parsed[idx++] = b;
            }
        } catch (IndexOutOfBoundsException e) {
            // Covers a missing final record and a line over 600 characters, both of which index
            // past an array in parseResponse.
            e.printStackTrace();
            if (listener != null) listener.onError(62978);
            return;
        }

        if(parsed == null) {
            if (listener != null) listener.onError(62978);
            return;
        }

        dataLength = parsed.length;

        if (listener != null) listener.onPrepare();

        if (!checkReady()) {
            if (listener != null) listener.onError(62976);
            return;
        } else {
            // One block more than the whole 64-byte chunks: 130 bytes give 130/64 + 1 = 3 blocks
            // (64, 64, 2). A length that is a multiple of 64 gets a final block of 64 zero bytes.
            blockCount = (dataLength / blockSize) + 1;
            if (sendCode(blockCount)) {
                if (listener != null) listener.onStart();
            } else {
                if (listener != null) listener.onError(62976);
                return;
            }
        }

        byte[] buffer = new byte[blockSize];

        for (int i = 0; i < blockCount; i++) {
            int offset = i * blockSize;
            int blockLength = Math.min((dataLength - offset), blockSize);
            Arrays.fill(buffer, (byte) 0x00);
            System.arraycopy(parsed, offset, buffer, 0, blockLength);
            if (!sendBlock(buffer)) {
                if (listener != null) listener.onError(62976);
                return;
            } else {
                if (listener != null) listener.onStatus(blockCount, i + 1);
            }
        }

        // Waits delayMs (1000 ms) after the last block, before onFinish.
        pause();

        if (listener != null) listener.onFinish();
    }

    /** @hide */
    @Override
    public void reset() {
        listener = null;
    }

    //region [ Helpers ]

    public final boolean sendBlock(byte[] payload) {
        Command request = new Command(payload);
        request.timeout = 0;
        request.validate = false;
        
        CommandResult result = sendRequest(request);
    
        return result.isComplete();
    }

    public final boolean checkReady() {
    
        // Uses the default Command timeout and validation, unlike the raw block and count sends.
        Command request = new Command("Ia");
        
        CommandResult result = sendRequest(request);
    
        return result.isComplete();
    }

    public final int getBlockSize() {
        return blockSize;
    }

    public final boolean sendCode(int count) {
        byte[] bytes = new byte[1];
        // Only the low 8 bits are sent, so a count of 300 goes out as 44.
        bytes[0] = (byte)count;

        Command request = new Command(bytes);
        request.timeout = 0;
        request.validate = false;
    
        CommandResult result = sendRequest(request);
    
        return result.isComplete();
    }

    public final CommandResult sendRequest(Command request) {
        SdkManager device = deviceRef.get();
        return device != null ? device.openSession(request) : new CommandResult(request);
    }

    /**
     * Same digit mapping as in ExtendedFirmwareDownloader: '7' gives 7, and 'F' gives 70 - 48 - 7
     * = 15.
     */
    public final byte hex2Byte( byte h ){
        int value = (byte) (h - 0x30);
        if (value <= 9) {
            return (byte) value;
        }
        value -= 7;
        return (byte) value;
    }

    /**
     * Parses the hex encoded firmware records until the final record. Runs past
     * the end of the array, throwing IndexOutOfBoundsException, if none is found.
     */
    public final ArrayList<Byte> parseResponse( byte[] firmwareArray ){
        final ArrayList<Byte> parsed = new ArrayList<>();
        final byte[] parsing = new byte[bufferSize];
        int parsingIndex = 0, result;
        byte cmdType;
        int a = 0;

        while (true) {
            // No header line is skipped here; the first line is read from index 0.
            parsing[parsingIndex++] = firmwareArray[a++];
            if( firmwareArray[a] == terminator ){
                a += 2; // skip past the line terminator

                // Characters 7-8 hold the record type: 0x01 ends parsing without reading its data,
                // 0x00 adds data, and any other type is passed over.
                cmdType = (byte) (hex2Byte( parsing[7] ) * 16 + hex2Byte( parsing[8] ));

                if (cmdType == finalStatus) {
                    return parsed;
                }

                if( cmdType == okStatus ){
                    // Characters 1-2 give the byte count and data starts at character 9; for
                    // example "03" reads characters 9-14 as three bytes.
                    result = hex2Byte( parsing[1] ) * 16;
                    result += hex2Byte( parsing[2] );
                    for( int d=0; d < (result * 2); d+=2 ){
                        byte data = (byte) (hex2Byte( parsing[d + 9] ) * 16 + hex2Byte( parsing[10 + d] ));
                        parsed.add( data );
                    }
                }

                // Reset only after a full line, so each line's offsets count from its first
                // character.
                parsingIndex = 0;
            }
        }
    }

    public final void pause(){
        try{
            Thread.sleep( delayMs );
        }catch( InterruptedException e ){
            // Restores the interrupt flag for callers further up; onFinish still follows.
            ThreadUtil.handleInterrupt( e );
        }
    }

    //endregion
}
