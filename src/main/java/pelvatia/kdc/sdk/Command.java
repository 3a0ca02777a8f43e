/*
 * Describes one command for a reader and turns it into the bytes to transmit. Constructors set a
 * name plus text data, a hex number, a length prefix with binary data, a date, or prebuilt raw
 * bytes, and chained setters add timeout, delay, flags, separator and enabled state. getBytes
 * picks the encoding in priority order: raw bytes, then plain text, then text followed by binary
 * data.
 */
package pelvatia.kdc.sdk;

import java.util.Date;

public class Command {

    public static final int NO_FLAG = 0;
    /**
     * All 32 bits set, as opposed to NO_FLAG with none.
     */
    public static final int ALL_FLAGS = -1;
    public static final String TAG = "KDCCommand";
    public int timeout = 10;
    public int delay = 0;
    public int flags = 0;
    public String name;
    public String data;
    public String separator = "";
    public boolean enabled = true;
    public int dataLength;
    public byte[] binaryData;
    public byte[] rawBytes;

    public Command() {
    }

    public Command setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public Command setDelay(int millis) {
        this.delay = millis;
        return this;
    }

    public Command setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public byte[] getBytesWithoutSeparator() {
        // Ignores binaryData and the separator, so a binary command gives only its text header,
        // e.g. name "W" with data "4#" gives the bytes of "W4#".
        return this.rawBytes != null ? this.rawBytes : (this.name + (this.data != null ? this.data : "")).getBytes();
    }

    public int getTimeout() {
        return this.timeout;
    }

    public String getData() {
        return this.data;
    }

    public int getDelay() {
        return this.delay;
    }

    public int getFlags() {
        return this.flags;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public Command setSeparator(String separator) {
        this.separator = separator;
        return this;
    }

    public byte[] getBytes() {
        if (this.rawBytes != null) {
            return this.rawBytes;
        } else if (this.binaryData == null) {
            // The separator is added only when data is present: name "A", data "5" and separator
            // ";" give "A5;", while null data gives just "A". Text is encoded with the platform
            // default charset.
            return (this.name + (this.data == null ? "" : this.data + this.separator)).getBytes();
        } else {
            String cmdString = this.data != null ? this.name + this.data : this.name;
            byte[] cmdBytes = cmdString.getBytes();
            // Exactly dataLength bytes of binaryData follow the header with no separator, and
            // binaryData must hold at least that many. E.g. name "W" and length 4 give data "4#",
            // so the result is "W4#" plus 4 bytes, 7 in all.
            byte[] data = new byte[this.dataLength + cmdBytes.length];
            System.arraycopy(cmdBytes, 0, data, 0, cmdBytes.length);
            System.arraycopy(this.binaryData, 0, data, cmdBytes.length, this.dataLength);
            return data;
        }
    }

    public String getName() {
        return this.name;
    }

    public Command setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public byte[] getBinaryData() {
        return this.binaryData;
    }

    public Command(String commandName) {
        this.name = commandName;
    }

    public Command(String commandName, String data) {
        this.name = commandName;
        this.data = data;
    }

    public Command(String commandName, int length, String separator) {
        this.name = commandName;
        // The length is written in lowercase hex, so 26 and ";" give "1a#;". getBytes then appends
        // the separator field as well.
        this.data = Integer.toHexString(length) + "#" + separator;
    }

    public Command(String commandName, int length, byte[] data) {
        this.name = commandName;
        this.data = Integer.toHexString(length) + "#";
        this.binaryData = data;
        this.dataLength = length;
    }

    public Command(String commandName, int value) {
        this.name = commandName;
        this.data = Integer.toHexString(value);
    }

    public Command(String commandName, Date date) {
        this.name = commandName;
        // data stays null, so getBytes sends the name immediately followed by the date bytes.
        this.binaryData = ByteUtils.dateToBytes(date);
        this.dataLength = this.binaryData.length;
    }

    public Command(String commandName, boolean value) {
        this.name = commandName;
        this.data = value ? "1" : "0";
    }

    public Command(byte[] rawBytes) {
        this.rawBytes = rawBytes;
    }
}
