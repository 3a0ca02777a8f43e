/*
 * Static helpers that convert between raw bytes, hex or decimal text, big-endian integers and
 * dates, plus a parser that pulls data bytes out of CR-terminated hex records. Multi-byte integers
 * are read and written most significant byte first, and byte-encoded dates store the year as an
 * offset from 2000. The methods keep no shared state.
 */
package pelvatia.kdc.sdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ByteUtils {
	/**
	 * Caps how many characters parseRecords buffers for one record; a longer record throws.
	 */
	public static final int MAX_RECORD_LENGTH = 600;

	/**
	 * ASCII carriage return; parseRecords also skips the one byte that follows it.
	 */
	public static final byte RECORD_TERMINATOR = 13;
	public static final byte RECORD_TYPE_DATA = 0;
	public static final byte RECORD_TYPE_END = 1;

	/**
	 * Subtracts '0' (48), then 7 more for letters, so 'A' (65) gives 10; the input must be '0'-'9'
	 * or uppercase 'A'-'F'.
	 */
	public static byte asciiHexDigit(byte digit) {
		byte value = (byte) (digit - 48);
		return (byte) (value <= 9 ? value : value - 7);
	}

	/**
	 * Uses bit % 8, so bit 9 selects the same mask as bit 1, which is 2.
	 */
	public static byte bitMask(int bit) {
		switch (bit % 8) {
			case 0:
				return (byte) 1;
			case 1:
				return (byte) 2;
			case 2:
				return (byte) 4;
			case 3:
				return (byte) 8;
			case 4:
				return (byte) 16;
			case 5:
				return (byte) 32;
			case 6:
				return (byte) 64;
			default:
				return (byte) 128;
		}
	}

	/**
	 * True only when the big-endian value of up to four bytes is exactly 1, so {0,1} is true and
	 * {2} is false.
	 */
	public static boolean bytesToBoolean(byte[] data) {
		return unsignedBytesToInt(data) == 1;
	}

	/**
	 * Masks to 0-255 so a negative byte is not sign-extended; null or empty input gives char 0.
	 */
	public static char lastByteAsChar(byte[] data) {
		return data != null && data.length >= 1 ? (char) (data[-1 + data.length] & 255) : 0;
	}

	/**
	 * Reads six bytes as year-2000, 1-based month, day, hour, minute and second, so
	 * {24,3,15,10,30,0} gives 2024-03-15 10:30:00. Fewer bytes, or a null array whose exception is
	 * caught, fall back to 2000-01-01 00:00:00. Milliseconds keep the current time's value.
	 */
	public static Date bytesToDate(byte[] data) {
		Calendar cal = Calendar.getInstance();

		try {
			if (data.length >= 6) {
				cal.set(1, 2000 + data[0]);
				cal.set(2, -1 + data[1]);
				cal.set(5, data[2]);
				cal.set(11, data[3]);
				cal.set(12, data[4]);
				cal.set(13, data[5]);
				return cal.getTime();
			}
		} catch (Exception e) {
			// fall back to the default date below
		}

		cal.set(1, 2000);
		cal.set(2, 0);
		cal.set(5, 1);
		cal.set(11, 0);
		cal.set(12, 0);
		cal.set(13, 0);
		return cal.getTime();
	}

	/**
	 * Emits two lowercase digits per byte through byteToHex; null gives "".
	 */
	public static String bytesToHex(byte[] data) {
		StringBuffer buffer = new StringBuffer();

		if (data != null) {
			int length = data.length;
			for (int i = 0; i < length; i++) {
				buffer.append(byteToHex(data[i]));
			}
		}

		return buffer.toString();
	}

	/**
	 * Digits are not padded, so {0x0A, 0xFF} gives "a, ff".
	 */
	public static String bytesToHexList(byte[] data) {
		String result = "";

		if (data != null && data.length >= 1) {
			int length = data.length;
			int count = 0;
			for (int i = 0; i < length; i++) {
				result += Integer.toHexString(255 & data[i]);
				count++;
				if (count < data.length) {
					result += ", ";
				}
			}
		}

		return result;
	}

	public static int bytesToInt(byte[] data) {
		return unsignedBytesToInt(data);
	}

	/**
	 * Folds at most the first four bytes, most significant first: {1,2} gives 258, and null or
	 * empty gives 0.
	 */
	public static int unsignedBytesToInt(byte data[]) {
		int i = 0;
		int j = data != null ? Math.min(data.length, 4) : 0;
		for (int k = 0; k < j; k++)
			i = (i << 8) | (0xff & data[k]);

		return i;
	}

	/**
	 * Same folding as unsignedBytesToInt, but null or empty gives -1; a four-byte value with the
	 * top bit set is negative as well.
	 */
	public static int bytesToIntOrNegative(byte[] data) {
		if (data != null && data.length != 0) {
			int value = 0;
			int count = Math.min(data.length, 4);
			for (int i = 0; i < count; i++) {
				value = (value << 8) | (255 & data[i]);
			}
			return value;
		}
		return -1;
	}

	public static String bytesToDecimalList(byte[] data) {
		String result = "";

		if (data != null && data.length >= 1) {
			int length = data.length;
			int count = 0;
			for (int i = 0; i < length; i++) {
				result += ((int) data[i] & 255);
				count++;
				if (count < data.length) {
					result += ", ";
				}
			}
		}

		return result;
	}

	/**
	 * Null or empty gives null instead of false.
	 */
	public static Boolean bytesToBooleanOrNull(byte[] data) {
		if (data != null && data.length > 0) {
			return bytesToBoolean(data);
		}
		return null;
	}

	/**
	 * Needs at least two bytes, with the first one high.
	 */
	public static short bytesToShort(byte[] data) {
		return (short) ((data[0] << 8) | (data[1] & 0xFF));
	}

	/**
	 * Left-pads to eight digits, so 5 gives "00000101".
	 */
	public static String byteToBinary(byte value) {
		String binary = Integer.toBinaryString(255 & value);
		int i = 0;
		String padding = "";
		for (int padCount = 8 - binary.length(); i < padCount; i++) {
			padding += "0";
		}

		return padding += binary;
	}

	public static String byteToHex(byte value) {
		return intToEvenHex(255 & value);
	}

	/**
	 * Two-digit year, e.g. "240315103000"; any exception is printed and yields "".
	 */
	public static String formatDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss",
				Locale.US);

		try {
			String formatted = format.format(date);
			return formatted;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Prefixes a zero on odd length, so 0xABC gives "0abc" and byteToHex always returns two
	 * digits.
	 */
	public static String intToEvenHex(int value) {
		String hex = Integer.toHexString(value);
		if (hex.length() % 2 > 0) {
			hex = "0" + hex;
		}
		return hex;
	}

	/**
	 * Reads characters 0-5 and 8-13 and skips 6-7, so the text must have at least 14 characters or
	 * substring throws uncaught; "24031500103045" gives 2024-03-15 10:30:45. Each field that fails
	 * to parse falls back on its own default.
	 */
	public static Date parseDate(String text) {
		String year = text.substring(0, 2);
		String month = text.substring(2, 4);
		String day = text.substring(4, 6);
		String hour = text.substring(8, 10);
		String minute = text.substring(10, 12);
		String second = text.substring(12, 14);
		Calendar cal = Calendar.getInstance();

		try {
			cal.set(1, 2000 + Integer.parseInt(year));
		} catch (Exception e) {
			cal.set(1, 2000);
		}

		try {
			cal.set(2, -1 + Integer.parseInt(month));
		} catch (Exception e) {
			cal.set(2, 0);
		}

		try {
			cal.set(5, Integer.parseInt(day));
		} catch (Exception e) {
			cal.set(5, 1);
		}

		try {
			cal.set(11, Integer.parseInt(hour));
		} catch (Exception e) {
			cal.set(11, 0);
		}

		try {
			cal.set(12, Integer.parseInt(minute));
		} catch (Exception e) {
			cal.set(12, 0);
		}

		try {
			cal.set(13, Integer.parseInt(second));
		} catch (Exception e) {
			cal.set(13, 0);
		}

		return cal.getTime();
	}

	/**
	 * Decodes the bytes with the platform default charset before parsing.
	 */
	public static byte[] parseHexBytes(byte[] hexAscii) {
		if (hexAscii == null) {
			return null;
		}
		String hex = new String(hexAscii);
		return parseHexBytes(hex);
	}

	/**
	 * Converts each pair of hex digits, so "ff" gives -1 and an odd trailing character is dropped;
	 * a bad digit throws NumberFormatException.
	 */
	public static byte[] parseHexBytes(String hex) {
		if (hex == null) {
			return null;
		}
		byte[] result = new byte[hex.length() / 2];

		for (int i = 0; i < result.length; i++) {
			result[i] = ((byte) ((byte) Integer.parseInt(
					hex.substring(i * 2, 2 + i * 2), 16)));
		}

		return result;
	}

	/**
	 * Unlike parseHexBytes, null gives an empty array and bad digits never throw; "1g" gives 16
	 * because only the high digit matches.
	 */
	public static byte[] hexStringToBytes(String hex) {
		int i = 0;
		if (hex == null) {
			return new byte[0];
		}
		byte[] result = new byte[hex.length() / 2];
		// invalid digits leave the previous value in place
		byte value = 0;
		for (; i < hex.length() / 2; i++) {
			int pos = i * 2;
			int high = (byte) hex.charAt(pos);
			int low = (byte) hex.charAt(pos + 1);
			if (high >= '0' && high <= '9') {
				value = (byte) ((high - '0') * 16);
			} else if (high >= 'a' && high <= 'f') {
				value = (byte) ((high - 'a' + 10) * 16);
			} else if (high >= 'A' && high <= 'F') {
				value = (byte) ((high - 'A' + 10) * 16);
			}
			if (low >= '0' && low <= '9') {
				value = (byte) (low - '0' + value);
			} else if (low >= 'a' && low <= 'f') {
				value = (byte) (low - 'a' + 10 + value);
			} else if (low >= 'A' && low <= 'F') {
				value = (byte) (low - 'A' + 10 + value);
			}
			result[i] = value;
		}
		return result;
	}

	/**
	 * Collects the data bytes of CR-terminated hex records until a record of
	 * type {@link #RECORD_TYPE_END} is read.
	 */
	public static ArrayList<Byte> parseRecords(byte[] data) {
		// A record sits at positions 0..n: position 0 and 3-6 are not read, 1-2 hold the data
		// count, 7-8 the type, and data pairs start at 9.
		ArrayList<Byte> extractedBytes = new ArrayList<>();
		byte[] record = new byte[MAX_RECORD_LENGTH];
		int dataIndex = 0;
		int recordIndex = 0;

		while (true) {
			// Keeps the look-ahead read of data[dataIndex] in bounds, so input that ends before a
			// type 1 record throws.
			if (dataIndex + 1 >= data.length || recordIndex >= MAX_RECORD_LENGTH) {
				throw new IllegalArgumentException("Malformed record data");
			}
			record[recordIndex] = data[dataIndex];
			dataIndex++;

			// Checks the byte after the one just stored; a CR ends the record, and += 2 steps past
			// it and one more byte.
			if (data[dataIndex] == RECORD_TERMINATOR) {
				// The current byte went into record[recordIndex], so the length is one more.
				int recordLength = recordIndex + 1;
				recordIndex = 0;
				dataIndex += 2;

				if (recordLength < 9) {
					throw new IllegalArgumentException("Malformed record data");
				}

				byte recordType = (byte) (asciiHexDigit(record[7]) * 16 + asciiHexDigit(record[8]));

				// Types other than 0 and 1 are skipped.
				if (recordType == RECORD_TYPE_END) {
					break;
				} else if (recordType == RECORD_TYPE_DATA) {
					int dataSize = asciiHexDigit(record[1]) * 16 + asciiHexDigit(record[2]);
					// Characters past the data pairs are tolerated: ":02000000ABCD" has length 13
					// = 9 + 2*2 and yields 0xAB, 0xCD.
					if (9 + dataSize * 2 > recordLength) {
						throw new IllegalArgumentException("Malformed record data");
					}

					for (int i = 0; i < dataSize * 2; i += 2) {
						extractedBytes.add((byte) (asciiHexDigit(record[9 + i]) * 16 + asciiHexDigit(record[10 + i])));
					}
				}
			} else {
				recordIndex++;
			}
		}

		return extractedBytes;
	}

	public static boolean isBitSet(byte[] data, int mask) {
		return (mask & unsignedBytesToInt(data)) != 0;
	}

	/**
	 * Compares the big-endian value with the char code, so {0x41} matches 'A'.
	 */
	public static boolean matchesChar(byte[] data, char value) {
		return unsignedBytesToInt(data) == value;
	}

	public static boolean stringToBoolean(String text) {
		return "true".equalsIgnoreCase(text);
	}

	/**
	 * Reverses in place by swapping from both ends toward the middle.
	 */
	public static void reverseBytes(byte[] data) {
		if (data != null) {
			int end = -1 + data.length;
			for (int start = 0; end > start; start++) {
				byte temp = data[end];
				data[end] = data[start];
				data[start] = temp;
				end--;
			}
		}
	}

	public static byte[] shortToBytes(short value) {
		byte[] result = new byte[2];
		result[0] = ((byte) ((value >> 8) & 255));
		result[1] = ((byte) (value & 255));
		return result;
	}

	/**
	 * Encodes with the platform default charset.
	 */
	public static String stringToHex(String text) {
		return bytesToHex(text.getBytes());
	}

	/**
	 * Keeps only the low eight bits of each char.
	 */
	public static byte[] stringToRawBytes(String text) {
		int length = text.length();
		byte[] result = new byte[length];

		for (int i = 0; i < length; i++) {
			result[i] = ((byte) text.charAt(i));
		}

		return result;
	}

	public static byte[] toHexAscii(byte[] data) {
		if (data == null) {
			return null;
		}
		return toHexAsciiRange(data, 0, data.length);
	}

	/**
	 * Emits two uppercase digits per byte, high nibble first, for val[offset..offset+len-1], so
	 * 0x3C gives "3C".
	 */
	public static byte[] toHexAsciiRange(byte[] val, int offset, int len) {
		char[] hexChars = {
				'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
				'F' };
		if (val != null) {
			int outLength = len * 2;
			byte[] out = new byte[outLength];

			for (int i = 0; i < len; i++) {
				byte value = val[i + offset];
				int low = (byte) hexChars[value & 15];
				// Masking with 255 before the shift stops a negative byte from giving a negative
				// index.
				int high = (byte) hexChars[(value & 255) >> 4];
				int pos = 2 * i;
				out[pos + 1] = ((byte) low);
				out[pos + 0] = ((byte) high);
			}
			return out;
		}
		return null;
	}

	/**
	 * Inverse of bytesToDate; years outside 2000-2127 wrap when cast to byte.
	 */
	public static byte[] dateToBytes(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		byte[] result = new byte[6];
		result[0] = ((byte) (cal.get(1) - 2000));
		result[1] = ((byte) (cal.get(2) + 1));
		result[2] = ((byte) cal.get(5));
		result[3] = ((byte) cal.get(11));
		result[4] = ((byte) cal.get(12));
		result[5] = ((byte) cal.get(13));
		return result;
	}

	public static int unsignedByte(byte value) {
		return 255 & value;
	}

	public static short combineShort(byte high, byte low) {
		return (short) ((255 & low) | (high << 8));
	}

	/**
	 * Inverse of unsignedBytesToInt for four bytes.
	 */
	public static byte[] intToBytes(int value) {
		byte[] result = new byte[4];
		result[0] = ((byte) ((value >> 24) & 255));
		result[1] = ((byte) ((value >> 16) & 255));
		result[2] = ((byte) ((value >> 8) & 255));
		result[3] = ((byte) (value & 255));
		return result;
	}

	/**
	 * Parse a packed datetime value.
	 * 
	 * @param val
	 *            4 byte array representing a packed datetime value...
	 * 
	 * @return Date representing value passed in. Invalid values will yield a date
	 *         based on 1900-01-01 00:00:00.
	 */
	public static Date bytesToPackedDate(byte[] val) {
		try {
			if (val.length == 4) {
				byte byte0 = val[0];
				byte byte1 = val[1];
				byte byte2 = val[2];
				byte byte3 = val[3];
		
				Calendar cal = Calendar.getInstance();
		
				// Bit layout: 6-bit year, 4-bit month across byte0/byte1, 5-bit day, a bit adding
				// 12 hours, a 4-bit hour, a 6-bit minute across byte2/byte3, and 6-bit seconds;
				// {0x60,0xDE,0xA7,0x85} gives 2024-03-15 10:30:05.
				cal.set(Calendar.YEAR, 2000 + ((byte0 >>> 2) & 0x3F));
				// >>> works on the sign-extended int, so the & masks are what keep only the
				// intended bits.
				cal.set(Calendar.MONTH, (((byte0 & 3) * 4) + ((byte1 >>> 6) & 3) - 1));
				cal.set(Calendar.DAY_OF_MONTH, (byte1 & 0x3F) >>> 1);
				cal.set(Calendar.HOUR_OF_DAY, (byte) (12 * (byte1 & 1) + ((byte2 >>> 4) & 0xF)));
				cal.set(Calendar.MINUTE, (((byte2 & 0xF) * 4) + ((byte3 >>> 6) & 3)));
				cal.set(Calendar.SECOND, (byte3 & 0x3F));
		
				return cal.getTime();
			}
		} catch (Exception e) {
			// fall back to the default date below
		}
		// Reached only when the length is not 4 or an exception is caught, for example on null.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, 1900);
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		return cal.getTime();
	}
}
