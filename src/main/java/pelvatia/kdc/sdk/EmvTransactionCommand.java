/*
 * Builds the wire frame for an EMV command: a fixed header, a two-byte command code taken from
 * payload, optional data, and a trailing checksum over every byte before it.
 */
package pelvatia.kdc.sdk;

public class EmvTransactionCommand extends Command {
    public byte[] payload;
    public byte[] optionalData;

    @Override
    public byte[] getFrameBytes() {
        // The frame has ten header and code bytes plus a two-byte checksum, and the stored length
        // counts the whole frame. Example: 3 optional bytes give 15 bytes, with data at 10..12 and
        // the checksum at 13..14.
        short frameLength = 12;

        if(optionalData != null) {
            frameLength += optionalData.length;
        }

        byte[] frame = new byte[frameLength];
        System.arraycopy(CommandCodes.FRAME_Q, 0, frame, 0, 2);
        System.arraycopy(ByteUtils.shortToBytes(frameLength), 0, frame, 2, 2);
        System.arraycopy(CommandCodes.ZERO_WORD, 0, frame, 4, 4);
        // Only the first two bytes of payload are copied.
        System.arraycopy(payload, 0, frame, 8, 2);

        int size = 10;

        if(optionalData != null) {
            System.arraycopy(optionalData, 0, frame, size, optionalData.length);
            size += optionalData.length;
        }

        byte[] checksum = ByteUtils.shortToBytes(Checksum.calculate(frame, size));
        System.arraycopy(checksum, 0, frame, size, checksum.length);

        return frame;
    }

    public EmvTransactionCommand(byte[] cmd, byte[] opt) {
        payload = cmd;
        optionalData = opt;
    }
    public EmvTransactionCommand(byte[] cmd) {
        payload = cmd;
        optionalData = null;
    }
}
