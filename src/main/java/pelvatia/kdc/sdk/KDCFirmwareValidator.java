package pelvatia.kdc.sdk;

/**
 * Reads and checks a firmware file with a fixed 128-byte header. The layout is: magic text at 0,
 * type at 24 (12 bytes), version at 36 (24 bytes), build at 60 (12 bytes), a little-endian size
 * field at 72, the checksum at 124, and the payload from byte 128 onward.
 */
public class KDCFirmwareValidator {
    private static final String MAGIC_HEADER = "$$KOAM$BIN$$";
    private static final int HEADER_START = 0;
    private static final int TYPE_OFFSET = 24;
    private static final int VERSION_OFFSET = 36;
    private static final int BUILD_OFFSET = 60;
    private static final int SIZE_FIELD_OFFSET = 72;
    private static final int CRC_OFFSET = 124;
    private static final int HEADER_SIZE = 128;
    private static final int KEY_LENGTH = 24;
    private static final int BUILD_LENGTH = 12;
    private static final int VERSION_LENGTH = 24;
    private static final int TYPE_LENGTH = 12;
    private static final int INT_BYTES = 4;
    private static final int CRC_LENGTH = 4;

    /**
     * The least significant byte comes first, so {0x34, 0x12, 0x00, 0x00} gives 0x1234. A top byte
     * of 0x80 or more yields a negative int.
     */
    private static int readIntLittleEndian(byte[] data){
        return (data[0] & 0xFF) +
                ((data[1] & 0xFF) << 8) +
                ((data[2] & 0xFF) << 16) +
                ((data[3] & 0xFF) << 24);
    }

    /**
     * Retrieves the buildVersion field from the header of a binary file
     * @param data Firmware binary
     * @return Firmware build version
     */
    public String GetBuildVersion(byte[] data){
        byte[] bytes = null;
        // Returns null for null input or for a file too short to hold the field.
        if(data != null && BUILD_OFFSET + BUILD_LENGTH <= data.length) {
            bytes = new byte[BUILD_LENGTH];
            System.arraycopy(data, BUILD_OFFSET, bytes, 0, BUILD_LENGTH);
        }

        // Decoded with the platform default charset. trim() strips padding such as NUL bytes and
        // spaces, since it removes every char up to U+0020 at both ends.
        return bytes != null ? new String(bytes).trim() : null;
    }

    /**
     * Retrieves the type field from the header of a binary file
     * @param data Firmware binary
     * @return Firmware build type
     */
    public String GetType(byte[] data){
        byte[] bytes = null;
        if(data != null && TYPE_OFFSET + TYPE_LENGTH <= data.length) {
            bytes = new byte[TYPE_LENGTH];
            System.arraycopy(data, TYPE_OFFSET, bytes, 0, TYPE_LENGTH);
        }

        return bytes != null ? new String(bytes).trim() : null;
    }

    /**
     * Retrieves the version field from the header of a binary file
     * @param data Firmware binary
     * @return Firmware version
     */
    public String GetVersion(byte[] data){
        byte[] bytes = null;
        if(data != null && VERSION_OFFSET + VERSION_LENGTH <= data.length) {
            bytes = new byte[VERSION_LENGTH];
            System.arraycopy(data, VERSION_OFFSET, bytes, 0, VERSION_LENGTH);
        }

        return bytes != null ? new String(bytes).trim() : null;
    }

    /**
     * Callers must pass at least 128 bytes; shorter arrays throw here and in stripHeader,
     * readSizeField and readMagic.
     */
    int readCrc(byte[] data){
        byte[] bytes = new byte[INT_BYTES];
        System.arraycopy(data, CRC_OFFSET, bytes, 0, INT_BYTES);
        return readIntLittleEndian(bytes);
    }

    byte[] stripHeader(byte[] data){

        int firmwareDataLen = data.length - HEADER_SIZE;
        byte[] firmwareData = new byte[firmwareDataLen];
        System.arraycopy(data, HEADER_SIZE, firmwareData, 0, firmwareDataLen);
        return firmwareData;
    }

    int readSizeField(byte[] data){
        byte[] bytes = new byte[INT_BYTES];
        System.arraycopy(data, SIZE_FIELD_OFFSET, bytes, 0, INT_BYTES);
        return readIntLittleEndian(bytes);
    }

    String readMagic(byte[] data){
        byte[] bytes = new byte[KEY_LENGTH];
        System.arraycopy(data, HEADER_START, bytes, 0, KEY_LENGTH);
        return new String(bytes).trim();
    }

    /**
     * Validates the firmware binary file given and returns true if valid.
     *
     * The header must start with the magic string and the checksum stored in the
     * header must match the checksum of the data following the 128 byte header.
     *
     * @param data Firmware binary
     * @return <code>true</code> if valid
     */
    public boolean validate(byte[] data){

        // The length must be strictly more than 128 bytes, so a header with an empty payload is
        // rejected.
        if(data != null && HEADER_SIZE < data.length) {
            byte[] firmwareData = stripHeader(data);
            String magic = readMagic(data);
            // Only the low 16 bits of the stored checksum field take part in the comparison.
            short crc = (short)readCrc(data);

            // startsWith lets the 24-byte magic area carry extra text after the magic string.
            if (magic.startsWith(MAGIC_HEADER) && crc == Checksum.calculate(firmwareData, firmwareData.length)){
                return true;
            }
        }

        return false;
    }
}
