/*
 * Turns a hex-text firmware image into bytes and streams them to a device in fixed 129-byte
 * blocks. downloadFirmware checks the device and input, then parses with parseResponse. It then
 * calls checkReady, sends the block count with sendCode, and sends each block with sendBlock,
 * reporting progress to the listener after each block. The device is held through a weak reference
 * set by setTransport. Any failure reports an error code and returns at once, so no later steps
 * run.
 */
package pelvatia.kdc.sdk;

import android.util.Pair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

/** @hide */
public class ExtendedFirmwareDownloader implements Downloader {
    public static final String TAG = "c";
    public static final int blockSize = 129;
    public static final int bufferSize = 600;
    public static final byte terminator = 0x0D;
    public static final byte endMarker = (byte) 0xFF;
    public WeakReference<SdkManager> deviceRef = new WeakReference<>(null);
    public KDCDownloadListener listener;

    /** @hide */
    @Override
    public void setTransport(SdkManager device) {
        this.deviceRef = new WeakReference<>(device);
    }

    /** @hide */
    @Override
    public void setListener(KDCDownloadListener downloadListener) {
        this.listener = downloadListener;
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

        // parseResponse indexes past an array when a terminator or the end record is missing, or
        // when a line exceeds 600 characters; either IndexOutOfBoundsException becomes error 62978
        // here.
        try {
            final Pair<ArrayList<Byte>, Integer> res = parseResponse(data);
            if (res.first == null || res.second == null) {
                parsed = null;
                blockCount = 0;
            } else {
                ArrayList<Byte> sBytes = res.first;
                parsed = sBytes.isEmpty() ? null : new byte[sBytes.size()];
                int idx = 0;
                for (byte b : sBytes) {
                    parsed[idx++] = b;
                }
                // blockCount is the number of records parsed, the end record included, not a
                // figure derived from the byte length.
                blockCount = res.second;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();

            if (listener != null) {
                listener.onError(62978);
            }

            return;
        }

        if (parsed == null || blockCount <= 0) {
            if (listener != null) {
                listener.onError(62978);
            }

            return;
        }

        int dataLength = parsed.length;
        if (listener != null) {
            listener.onPrepare();
        }

        if (!checkReady()) {
            if (listener != null) {
                listener.onError(62976);
            }

            return;
        }

        // The count goes out as one byte ahead of the blocks, so only its low 8 bits survive: 300
        // records are sent as 44.
        if (sendCode(blockCount)) {
            if (listener != null) {
                listener.onStart();
            }
        } else {
            if (listener != null) {
                listener.onError(62976);
            }

            return;
        }

        // One buffer is reused for every block; zero-filling it each pass pads a short final block
        // with zeros rather than leftovers from the previous block.
        byte[] buffer = new byte[blockSize];

        for (int i = 0; i < blockCount; i++) {
            // Blocks are cut at 129-byte offsets in the parsed bytes without regard to record
            // boundaries; block 2, for example, starts at offset 258.
            int offset = i * blockSize;
            int blockLength = Math.min((dataLength - offset), blockSize);
            Arrays.fill(buffer, (byte) 0x00);
            System.arraycopy(parsed, offset, buffer, 0, blockLength);

            if (!sendBlock(buffer)) {
                if (listener != null) {
                    listener.onError(62976);
                }

                return;
            } else {
                if (listener != null) {
                    // Called only after a block succeeds, so the last call is (blockCount,
                    // blockCount), just before onFinish.
                    listener.onStatus(blockCount, i + 1);
                }
            }
        }

        pause();

        if (listener != null) {
            listener.onFinish();
        }
    }

    /** @hide */
    @Override
    public void reset() {
        listener = null;
    }

    //region [ Private Methods ]

    private CommandResult sendRequest(Command request) {
        SdkManager device = deviceRef.get();

        return device != null ? device.openSession(request) : new CommandResult(request);
    }

    private boolean sendBlock(byte[] payload) {
        Command request = new Command(payload);
        request.timeout = 0;
        request.validate = false;

        CommandResult result = sendRequest(request);

        return result.isComplete();
    }

    private boolean checkReady() {

        Command request = new Command("Ic");

        CommandResult result = sendRequest(request);

        return result.isComplete();
    }

    private int getBlockSize() {
        return blockSize;
    }

    private boolean sendCode(int count) {
        byte[] bytes = new byte[1];
        bytes[0] = (byte) count;

        Command request = new Command(bytes);
        request.timeout = 0;
        request.validate = false;

        CommandResult result = sendRequest(request);

        return result.isComplete();
    }

    /**
     * Maps one ASCII hex digit to its value: '0'-'9' give 0-9 after subtracting 0x30, and 'A'-'F'
     * subtract a further 7, so 'A' (0x41) gives 17 - 7 = 10.
     */
    private byte hex2Byte(byte h) {
        int value = (byte) (h - 0x30);
        if (value <= 9) {
            return (byte) value;
        }
        value -= 7;
        return (byte) value;
    }

    /**
     * Parses the hex encoded firmware records until a record whose command byte
     * is the end marker. Returns the parsed bytes and the number of records.
     */
    private Pair<ArrayList<Byte>, Integer> parseResponse(byte[] firmwareArray) {
        final ArrayList<Byte> parsed = new ArrayList<>();
        final byte[] parsing = new byte[bufferSize];
        int parsingIndex = 0, blocks = 0;
        int a = 0;
        byte command;
        int commandValue;
        int commandSize;

        // Skips the first line up to its 0x0D; the += 2 also steps over the byte after it, so
        // parsing starts on the second line.
        while (firmwareArray[a] != terminator) {
            a++;
        }

        a += 2; // skip the header line

        while (true) {
            parsing[parsingIndex++] = firmwareArray[a++];

            if (firmwareArray[a] != terminator) {
                continue;
            }

            // The terminator is never copied, and parsingIndex restarts at 0 after each line, so
            // offsets 5, 9 and 11 count from the line's first character.
            a += 2; // skip past the line terminator

            // Characters 5-6 give the command byte and 9-10 the data length; for example "0A" at
            // 9-10 means ten bytes read from characters 11-30.
            commandValue = hex2Byte(parsing[5]) * 16;
            commandValue += hex2Byte(parsing[6]);

            commandSize = hex2Byte(parsing[9]) * 16;
            commandSize += hex2Byte(parsing[10]);

            command = (byte) commandValue;
            parsed.add(command);

            for (int d = 0; d < (commandSize * 2); d += 2) {
                commandValue = hex2Byte(parsing[d + 11]) * 16;
                commandValue += hex2Byte(parsing[d + 12]);
                parsed.add((byte) commandValue);
            }

            ++blocks;
            parsingIndex = 0;
            // Stops after the 0xFF record, which has already been stored and counted.
            if (command == endMarker) {
                break;
            }
        }

        return new Pair<>(parsed, blocks);
    }

    private void pause() {}

    //endregion
}
