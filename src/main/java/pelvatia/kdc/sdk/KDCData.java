/*
 * Holds one decoded message from a KDC device and turns its raw bytes into typed fields. Package
 * code sets rawData, data, dataType and isEncrypted. Each parse method then reads those fields and
 * fills derived ones: parseBarcode reads the symbology and app bytes, parseGps strips a trailing
 * GPS block and converts it, parseMsr can decrypt card data, parseNfcData splits UID and tag
 * bytes, parseUhfData walks tag entries, and parseKeyEvent reads key text. The public Get methods
 * mostly return these fields as stored. The object crosses process boundaries as a Parcelable by
 * packing its fields into a Bundle, with enums stored as ordinals.
 */
package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import internal.device.DeviceModel;

/**
 * Data received from a KDC device, such as barcode, GPS, MSR, NFC, UHF and key event data.
 */
public class KDCData implements Parcelable{
	private static final int ZERO = 0;
	private static final int LOW_RANGE_LIMIT_STD = 29;
	private static final int LOW_RANGE_LIMIT_EXT = 61;
	private static final int HIGH_RANGE_STD = 30;
	private static final int HIGH_RANGE_EXT = 62;
	private static final int SEPARATOR_BYTE = 0x3f;
	private static final int RANGE_CODE_MIN = 112;
	private static final int RANGE_CODE_MAX = 125;
	private static final int END_MARKER = 0x7e;
	private static final int FRAME_MARKER = 0xfe;
	private static final int BYTE_MAX = 255; // 0xFF will be cast to -1 
	private static final int MAX_SIGNED_BYTE = 127;
	private static final int BYTE_MASK = 0xff;
	private static final int APP_STEP_MASK = 0xc0;
	private static final int SYMBOLOGY_MASK = 0x3f;
	private static final int HIGH_BIT = 0x80;
	private static final int QUANTITY_MASK = 0x7f;

	/**
	 * parseBarcode looks up this table with the low six bits of the symbology byte when not in
	 * extended mode. It has 21 entries, so codes 21 to 63 overrun it and end up UNDEFINED through
	 * the caught index exception.
	 */
	static final KDCConstants.Symbology barcodeSymbologyStd[] = {
			KDCConstants.Symbology.EAN13,
			KDCConstants.Symbology.EAN8,
			KDCConstants.Symbology.UPCA,
			KDCConstants.Symbology.UPCE,
			KDCConstants.Symbology.CODE39,
			KDCConstants.Symbology.ITF14,
			KDCConstants.Symbology.CODE128,
			KDCConstants.Symbology.I2OF5,
			KDCConstants.Symbology.CODABAR,
			KDCConstants.Symbology.GS1128,
			KDCConstants.Symbology.CODE93,
			KDCConstants.Symbology.CODE35,
			KDCConstants.Symbology.UNDEFINED,
			KDCConstants.Symbology.UNDEFINED,
			KDCConstants.Symbology.BOOKLANDEAN,
			KDCConstants.Symbology.GS1_OMNI,
			KDCConstants.Symbology.GS1_LIMITED,
			KDCConstants.Symbology.GS1_EXPANDED,
			KDCConstants.Symbology.UNDEFINED,
			KDCConstants.Symbology.UNDEFINED,
			KDCConstants.Symbology.SOCIAL,
	};

	/**
	 * Extended-mode table, indexed the same way. Its 48 entries leave codes 48 to 63 UNDEFINED. A
	 * symbology can sit at a different index than in the standard table: CODE128 is 6 there and 27
	 * here.
	 */
	static final KDCConstants.Symbology barcodeSymbologyExt[] = {
			KDCConstants.Symbology.CODE32,
			KDCConstants.Symbology.TRIOPTIC,
			KDCConstants.Symbology.KOREA_POST,
			KDCConstants.Symbology.AUSTRALIAN_POST,
			KDCConstants.Symbology.BRITISH_POST,
			KDCConstants.Symbology.CANADIAN_POST,
			KDCConstants.Symbology.EAN8,
			KDCConstants.Symbology.UPCE,
			KDCConstants.Symbology.GS1128,
			KDCConstants.Symbology.JAPANESE_POST,
			KDCConstants.Symbology.KIX_POST,
			KDCConstants.Symbology.PLANET_CODE,
			KDCConstants.Symbology.OCR,
			KDCConstants.Symbology.POSTNET,
			KDCConstants.Symbology.CHINA_POST,
			KDCConstants.Symbology.MICROPDF417,
			KDCConstants.Symbology.TLC39,
			KDCConstants.Symbology.POSICODE,
			KDCConstants.Symbology.CODABAR,
			KDCConstants.Symbology.CODE39,
			KDCConstants.Symbology.UPCA,
			KDCConstants.Symbology.EAN13,
			KDCConstants.Symbology.I2OF5,
			KDCConstants.Symbology.S2OF5IATA,
			KDCConstants.Symbology.MSI,
			KDCConstants.Symbology.CODE11,
			KDCConstants.Symbology.CODE93,
			KDCConstants.Symbology.CODE128,
			KDCConstants.Symbology.CODE49,
			KDCConstants.Symbology.MATRIX2OF5,
			KDCConstants.Symbology.PLESSEY_CODE,
			KDCConstants.Symbology.CODE16K,
			KDCConstants.Symbology.CODABLOCK_F,
			KDCConstants.Symbology.PDF417,
			KDCConstants.Symbology.QR_CODE,
			KDCConstants.Symbology.TELEPEN,
			KDCConstants.Symbology.VERICODE,
			KDCConstants.Symbology.DATA_MATRIX,
			KDCConstants.Symbology.MAXICODE,
			KDCConstants.Symbology.GS1_OMNI,
			KDCConstants.Symbology.GS1_LIMITED,
			KDCConstants.Symbology.AZTEC_CODE,
			KDCConstants.Symbology.GS1_EXPANDED,
			KDCConstants.Symbology.HANXIN,
			KDCConstants.Symbology.UNDEFINED,
			KDCConstants.Symbology.DRIVER_LICENSE,
			KDCConstants.Symbology.GS1_DATA_MATRIX,
			KDCConstants.Symbology.SOCIAL,
	};
	
	static final KDCConstants.NFCTag nfcTagTable[] = {
			KDCConstants.NFCTag.NDEF_TYPE1,
			KDCConstants.NFCTag.NDEF_TYPE2,
			KDCConstants.NFCTag.RFID,
			KDCConstants.NFCTag.CALYPSO,
			KDCConstants.NFCTag.MIFARE_4K,
			KDCConstants.NFCTag.TYPE_A,
			KDCConstants.NFCTag.TYPE_B,
			KDCConstants.NFCTag.FELICA,
			KDCConstants.NFCTag.JEWEL,
			KDCConstants.NFCTag.MIFARE_1K,
			KDCConstants.NFCTag.MIFARE_UL_C,
			KDCConstants.NFCTag.MIFARE_UL,
			KDCConstants.NFCTag.MIFARE_DESFIRE,
			KDCConstants.NFCTag.ISO15693,
			KDCConstants.NFCTag.UNDEFINED,
	};
	
	/**
	 * parseMsr cuts decrypted MSR text at the first occurrence of this text.
	 */
	private static final String MSR_MARKER = "<M/S|R]";
	/**
	 * parseGps splits everything from this text to the end of data into the GPS block.
	 */
	private static final String GPS_MARKER = "<G|P/S]";

	private static final String EMPTY = "";

	/**
	 * parseMsr decrypts rawData only when this is true and its caller also passes isUse as true.
	 */
	boolean isEncrypted;
	/**
	 * The barcode and MSR length getters both return this value.
	 */
	int dataLength;
	byte[] rawData;
	/**
	 * parseGps removes the GPS block from this string in place, so it must be set before that
	 * call.
	 */
	String data;
	String gpsData;
	String record;
	String nfcUid;
	String nfcUidReversed;
	String nfcData;
	byte[] nfcRawData;
	String msrData;
	byte[] msrRawData;
	Date timestamp;
	KDCConstants.DataType dataType;
	private KDCConstants.AppDataType appDataType;
	KDCConstants.Symbology barcodeSymbology;
	KDCConstants.NFCTag nfcTagType;
	private String keyEvent;
	private int appStep;
	private int appQuantity;
	/**
	 * Stays -1 until parseGps converts a coordinate, then holds signed decimal degrees.
	 */
	private float longitude = -1;
	private float latitude = -1;
	private KDCConstants.UHFDataType uhfDataType;
	/**
	 * The three UHF lists grow in step: each parsed entry adds one value, one RSSI and one
	 * frequency at the same index.
	 */
	private ArrayList<String> uhfList;
	private ArrayList<Integer> uhfRssiList;
	private ArrayList<Double> uhfFrequencyList;

	/**
	 * Starts with UNKNOWN or UNDEFINED enums and empty UHF lists, so the ordinal() calls in
	 * toBundle and the appends in parseUhfData work before any parse has run.
	 */
	KDCData() {
		dataType = KDCConstants.DataType.UNKNOWN;
		appDataType = KDCConstants.AppDataType.UNKNOWN;
		barcodeSymbology = KDCConstants.Symbology.UNDEFINED;
		nfcTagType = KDCConstants.NFCTag.UNDEFINED;
		uhfDataType = KDCConstants.UHFDataType.EPC;
		uhfList = new ArrayList<>();
		uhfRssiList = new ArrayList<>();
		uhfFrequencyList = new ArrayList<>();
	}
	
	public KDCConstants.AppDataType GetAppDataType() {
		return(appDataType);
	}

	public int GetAppQuantity() {
		return(appQuantity);
	}
	public int GetAppStep() {
		return(appStep);
	}
	public String GetBarcodeData() {
		return(data);
	}
	public byte[] GetBarcodeDataBytes() {
		return(rawData);
	}
	public int GetBarcodeDataBytesLength() {
		return(dataLength);
	}
	public KDCConstants.Symbology GetBarcodeSymbology() { return(barcodeSymbology); }
	public String GetData() { return(data); }
	public byte[] GetDataBytes() { return(rawData); }
	public int GetDataBytesLength() { return(dataLength); }
	public KDCConstants.DataType GetDataType() { return(dataType); }
	public String GetGPSData() { return(gpsData); }
	public String GetKeyEvent() { return(keyEvent); }
	public String GetMSRData() { return(msrData); }
	public byte[] GetMSRDataBytes() { return(msrRawData); }
	public int GetMSRDataBytesLength() { return(dataLength); }
	public String GetNFCData() { return(nfcData); }
	/**
	 * Returns null when there are no tag bytes; otherwise encodes them with Base64.DEFAULT, whose
	 * output ends with a line break.
	 */
	public String GetNFCDataBase64() { return(nfcRawData == null ? null : Base64.encodeToString(nfcRawData, Base64.DEFAULT)); }
	public byte[] GetNFCDataBytes() { return(nfcRawData); }
	public int GetNFCDataBytesLength() { return(nfcRawData == null ? 0 : nfcRawData.length); }
	public KDCConstants.NFCTag GetNFCTagType() { return(nfcTagType); }
	public String GetNFCUID() { return(nfcUid); }
	public String GetNFCUIDReversed() { return(nfcUidReversed); }
	public String GetRecord() { return(record); }
	public Date GetTimestamp() { return(timestamp); }

	public ArrayList<String> GetUHFList() {
		return uhfList;
	}

	public KDCConstants.UHFDataType GetUHFListDataType() {
		return uhfDataType;
	}

	public ArrayList<Integer> GetUHFRssiList() {
		return uhfRssiList;
	}

	/**
	 * Swaps bytes from both ends toward the middle, in place; the middle byte of an odd-length
	 * array stays put.
	 */
	private static void reverseBytes(byte[] bytes) {
		for (int left = 0, right = bytes.length - 1; left < right; left++, right--) {
			byte temp = bytes[left];
			bytes[left] = bytes[right];
			bytes[right] = temp;
		}
	}

	/**
	 * These checks mask with 0xFF so that a signed byte such as (byte)0xFE, which is -2, still
	 * matches its unsigned constant.
	 */
	boolean isMarkerByte(int b) { return((b&0xFF) == FRAME_MARKER); }
	boolean isLowRangeByte(boolean ext, int b) { return(ext? (b&0xFF) <= LOW_RANGE_LIMIT_EXT : (b&0xFF) <= LOW_RANGE_LIMIT_STD); }
	boolean isEndMarker(int b) { return((b&0xFF) == END_MARKER); }
	boolean isHighRangeByte(boolean ext, int b) { return(ext? (b&0xFF) == HIGH_RANGE_EXT : (b&0xFF) == HIGH_RANGE_STD); }
	/**
	 * True for unsigned values from 112 to 125, inclusive.
	 */
	boolean isRangeCode(int b) { int i = b&0xFF; return !(i<RANGE_CODE_MIN | i>RANGE_CODE_MAX); }
	boolean isSeparatorByte(int b) { return((b&0xFF) == SEPARATOR_BYTE); }

	/**
	 * Only a KEY_EVENT message with bytes yields text, decoded with the platform default charset;
	 * any other case clears keyEvent.
	 */
	void parseKeyEvent() {
		if(dataType==KDCConstants.DataType.KEY_EVENT && rawData!=null){
			keyEvent=new String(rawData);
		}else {
			keyEvent = null;
		}
	}

	/**
	 * Byte 0 picks the list type by ordinal; when fromOrdinal returns null, the previous type (EPC
	 * from the constructor) is kept. Entries then follow back to back. deviceInfo must be non-null
	 * once an entry is read, because its data format chooses hex or text for each value.
	 */
	void parseUhfData(KDCDeviceInfo deviceInfo) {
		if(rawData==null){
			return;
		}
		if(rawData.length>=1){
			KDCConstants.UHFDataType typeTmp=KDCConstants.UHFDataType.fromOrdinal(rawData[0]&0xff);
			uhfDataType=typeTmp==null?uhfDataType:typeTmp;
		}
		// Each entry: length byte, RSSI byte, two frequency bytes, then the value
		int cur=1;
		// Example: bytes 00 05 C8 03 84 41 42 give type ordinal 0, then length 5 and so valueLen
		// 2. RSSI is (byte)0xC8 = -56, frequency is 0x0384 = 900.0, and the value is "AB" as text
		// or "4142" in BINARY format. cur ends at 7 and the loop stops.
		while(cur<rawData.length){
			// The length byte counts the three header bytes plus the value and is read signed.
			// Values above 127 come out negative and fail the check below, which ends parsing, as
			// does a truncated entry; entries already parsed stay in the lists.
			int valueLen=rawData[cur];
			valueLen-=3;
			cur++;
			if(valueLen<0 || cur+valueLen+3>rawData.length)
				break;
			// RSSI is kept as a signed byte value, except that 0xFF (-1) is stored as 0.
			uhfRssiList.add((int)(rawData[cur] == -1 ? 0 :rawData[cur]));
			cur++;
			// Big-endian 16-bit frequency. Adding 0.0 widens the int sum to double so it boxes to
			// Double for the list.
			uhfFrequencyList.add(((rawData[cur] & BYTE_MASK) << 8) +
				(rawData[cur + 1] & BYTE_MASK) +
				0.0);
			cur+=2;

			String value=deviceInfo.getUhfDataFormat()==KDCConstants.UHFDataFormat.BINARY?toHexString(rawData,cur,valueLen):new String(rawData,cur,valueLen);
			uhfList.add(value==null?EMPTY:value);
			cur+=valueLen;
		}
	}

	/**
	 * Uppercase hex with two digits per byte; for example {0x0A, (byte)0xFF} gives "0AFF".
	 */
	private static String toHex (byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		int limit = bytes.length;
		for (int i = 0; i < limit; i++) {
			sb.append(String.format ("%02X", bytes[i]&0xFF));
		}
		return sb.toString();
	}
	/**
	 * Same format for a slice; a null array or a slice running past the end returns an empty
	 * string instead of throwing.
	 */
	private static String toHexString (byte[] bytes,int start,int len) {
		StringBuilder sb = new StringBuilder();
		if (bytes != null && start + len <= bytes.length) {
			for (int i = 0; i < len; i++) {
				sb.append(String.format ("%02X", bytes[start+i]&0xFF));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Only acts on MSR messages. When isEncrypted and isUse are both true it tries AES decryption
	 * with key, and a null result falls back to the undecrypted rawData and data. The same
	 * fallback applies to unencrypted messages.
	 */
	void parseMsr(boolean isUse, byte key[])  {
		if(dataType == KDCConstants.DataType.MSR) {
			if (isEncrypted && isUse) {
				byte dec[] = decryptAes(key);
				if(dec != null) {
					msrRawData = dec;
					msrData = new String(dec);
					int firstIndex = msrData.indexOf(KDCData.MSR_MARKER);
					// Only a positive index trims, so a marker at index 0 leaves the whole text.
					// For example, "1234<M/S|R]xx" becomes "1234".
					if (firstIndex > 0) {
						msrData = msrData.substring(0, firstIndex);
					}
					
				} else {
					msrRawData = rawData;
					msrData = data;
				}
			} else {
				msrRawData = rawData;
				msrData = data;
			}
		}
	}
	
	/**
	 * Two layouts. If deviceInfo is non-null and is a KDC450UHF model or reports isValid, the
	 * whole payload becomes tag data, shown as hex or text according to the UHF data format, and
	 * no UID is set. Otherwise the UID layout below applies. rawData must be non-null in both
	 * cases.
	 */
	void parseNfcData(KDCDeviceInfo deviceInfo) {
		// Layout: UID length (1 byte), UID, then tag data from offset 16
		
		int uidLen = 0;
		byte uid[] = null;
		
		if (deviceInfo != null && (deviceInfo.getModelType() == DeviceModel.KDC450UHF
				|| deviceInfo.isValid()) ) {
			// Copies into a new array, so later writes to rawData don't reach nfcRawData.
			nfcRawData = new byte[rawData.length];
			System.arraycopy(rawData, 0, nfcRawData, 0, rawData.length);
			
			if(deviceInfo.getUhfDataFormat()== KDCConstants.UHFDataFormat.BINARY) {
				nfcData=toHex(nfcRawData);
			}else {
				nfcData=new String(nfcRawData);
			}
			
		} else {
			if (rawData.length < 1) {
				return;
			}
			uidLen = rawData[0] & BYTE_MASK;
			// A UID length longer than the bytes after it stops parsing with no NFC fields set.
			if (uidLen > rawData.length - 1) {
				return;
			}
			// Example: 20 bytes starting with 07 give a UID from bytes 1 to 7 as 14 hex digits,
			// plus its reversed form, and tag data from bytes 16 to 19; bytes 8 to 15 are skipped.
			uid = new byte[uidLen];
			
			System.arraycopy(rawData, 1, uid, 0, uidLen);
			
			nfcUid = toHex(uid);
			reverseBytes(uid);
			nfcUidReversed = toHex(uid);
			
			if (rawData.length <= 16) { // Only the tag ID, no tag data
				return;
			}
			
			nfcRawData = new byte[rawData.length - 16];
			System.arraycopy(rawData, 16, nfcRawData, 0, rawData.length - 16);
			
			nfcData = toHex(nfcRawData);
		} 
		
		
	}

    /**
     * Decrypts all of rawData with AES in ECB mode without padding, so rawData must be a whole
     * number of 16-byte blocks and the key 16, 24 or 32 bytes long. Each failure is printed and
     * yields null, which parseMsr treats as a signal to use the raw data.
     */
    private byte[] decryptAes(byte key[]) {
    	SecretKeySpec KS = new SecretKeySpec(key, "AES");
    	Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
		} catch (NoSuchAlgorithmException|NoSuchPaddingException e) {
			e.printStackTrace();
		}
        if (cipher != null) {

            try {
				cipher.init(Cipher.DECRYPT_MODE, KS);
			} catch (InvalidKeyException e) {
				e.printStackTrace();
				return(null);
			}
            byte decryptMsg[] = null;
            try {
                decryptMsg = cipher.doFinal(rawData);
            } catch (IllegalBlockSizeException|BadPaddingException e) {
            	e.printStackTrace();
            }
            
            return(decryptMsg);
        }

        return(null);
    }

	/**
	 * The text after the marker's closing bracket is read as latitude,N-or-S;longitude,E-or-W;
	 * with each value in degrees and minutes (ddmm.mmmm). data must be non-null.
	 */
	void parseGps() {
		int gpsIndex = data.indexOf(GPS_MARKER);
		if(gpsIndex > -1) {
			String gpsStr = data.substring(gpsIndex);	// Substring GPS Data
			// data is trimmed before parsing, so it stays trimmed even when the parse below
			// throws; in that case gpsData keeps its old value.
			data = data.substring(0, gpsIndex);	// Remove GPS from data

			try {
			gpsStr = gpsStr.substring(gpsStr.indexOf("]")+1);
			int sIdx = gpsStr.indexOf(",");
			String latitude = gpsStr.substring(0, sIdx);
			gpsStr = gpsStr.substring(sIdx+1);
			sIdx = gpsStr.indexOf(";");
			String northSouth = gpsStr.substring(0, sIdx);
			gpsStr = gpsStr.substring(sIdx+1);
			sIdx = gpsStr.indexOf(",");
			String longitude = gpsStr.substring(0, sIdx);
			gpsStr =  gpsStr.substring(sIdx+1);
			sIdx = gpsStr.indexOf(";");
			String eastWest = gpsStr.substring(0, sIdx);
			// Any hemisphere other than N (case ignored) makes latitude negative, but only W makes
			// longitude negative. Example: "3723.2475,N;12158.3416,W;" yields gpsData
			// "37.387458,-121.972360", give or take float rounding.
			setGpsCoordinates(!"N".equalsIgnoreCase(northSouth), "W".equalsIgnoreCase(eastWest), latitude, longitude);
			gpsData = String.format(Locale.US, "%f,%f", this.latitude, this.longitude);
			} catch (StringIndexOutOfBoundsException|NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Acts only when buffer is non-null, was read in full and starts with 0xFF; buffer then needs
	 * at least two bytes. The symbology byte carries the table index in its low six bits and the
	 * app step in its top two bits.
	 */
	void parseBarcode(boolean ext, int barcodeSymbologyByte, byte[] buffer, int bytesRead) {
		if((buffer != null) && (buffer.length == bytesRead) 
				&& (buffer[0] == (byte) BYTE_MAX)) {
			dataType=KDCConstants.DataType.BARCODE;
			try {
				if (ext) {
					barcodeSymbology = barcodeSymbologyExt[(barcodeSymbologyByte&SYMBOLOGY_MASK)];
				} else {
					barcodeSymbology = barcodeSymbologyStd[(barcodeSymbologyByte&SYMBOLOGY_MASK)];
				}
			}
			catch(ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				barcodeSymbology = KDCConstants.Symbology.UNDEFINED;
			}
			
			// The top two bits give a step from 0 to 3. For example, 0x46 has index 6 (CODE128 in
			// the standard table) and step 1.
			appStep = (barcodeSymbologyByte&APP_STEP_MASK)>>6;
			
			// A clear bit 7 means COMPLIANT, and the low seven bits give a quantity from 0 to 127.
			// For example, 0x85 gives NONCOMPLIANT and quantity 5.
			appDataType = (buffer[1]&HIGH_BIT)==0 ? KDCConstants.AppDataType.COMPLIANT : KDCConstants.AppDataType.NONCOMPLIANT;
			appQuantity = (buffer[1]&QUANTITY_MASK);
		}
	}

	/**
	 * Stores both parsed values before applying signs. If the longitude text fails to parse,
	 * latitude has already been updated.
	 */
	private void setGpsCoordinates(boolean south, boolean west, String latitude, String longitude) {
		this.latitude = parseCoordinate(latitude);
		this.longitude = parseCoordinate(longitude);
		if(south)
			this.latitude = -this.latitude;
		if(west)
			this.longitude = -this.longitude;
	}

	/**
	 * Converts ddmm.mmmm to decimal degrees: the hundreds become degrees and the rest is minutes
	 * divided by 60. For example, 3723.2475 gives 37 + 23.2475/60 = 37.387458. The cast binds
	 * before the division, so degrees come from integer division. A null string gives 0.
	 */
	private float parseCoordinate(String geographicCoordinate) {
		float coordinate = 0;
		if(geographicCoordinate != null)
			coordinate = Float.valueOf(geographicCoordinate.trim());
		int degrees = (int) coordinate / 100;
		coordinate = ((coordinate-(degrees*100))/ 60) +degrees;
		return coordinate;
	}

	/**
	 * Rebuilds an instance from the Bundle that writeToParcel wrote.
	 */
	KDCData(Parcel p) {
		readFromParcel(p);
	}

	/**
	 * Keys must match toBundle exactly. Enums come back by ordinal, so the writer and reader need
	 * the same enum order. A missing frequency array, which is written only when the list has
	 * entries, becomes an empty list.
	 */
	private void readFromParcel(Parcel p) {
		Bundle b = p.readBundle(getClass().getClassLoader());
		isEncrypted = b.getBoolean("_isEncrypted");
		dataLength = b.getInt("_dataLength");
		rawData = b.getByteArray("_rawData");
		data = b.getString("_data");
		gpsData = b.getString("_gpsData");
		record = b.getString("_record");
		nfcUid = b.getString("_nfcUID");
		nfcUidReversed = b.getString("_nfcUIDReversed");
		nfcData = b.getString("_nfcData");
		nfcRawData = b.getByteArray("_nfcRawData");
		msrData = b.getString("_msrData");
		msrRawData = b.getByteArray("_msrRawData");
		timestamp = (Date)b.getSerializable("_timestamp");
		dataType = KDCConstants.DataType.values()[b.getInt("_dataType")];
		barcodeSymbology = KDCConstants.Symbology.values()[b.getInt("_barcodeSymbology")];
		nfcTagType = KDCConstants.NFCTag.values()[b.getInt("_nfcTag")];
		keyEvent = b.getString("_keyEvent");
		appStep = b.getInt("_appStep");
		appDataType = KDCConstants.AppDataType.values()[b.getInt("_appDataType")];
		appQuantity = b.getInt("_appQuantity");

		longitude = b.getFloat("_longitude");
		latitude = b.getFloat("_latitude");
		uhfDataType =KDCConstants.UHFDataType.values()[b.getInt("_uhfDataType")];
		uhfList=b.getStringArrayList("_uhfList");
		uhfRssiList=b.getIntegerArrayList("_uhfRssiList");

		uhfFrequencyList=new ArrayList<>();
		double[] arr=b.getDoubleArray("_uhfFrequencyList");
		if(arr!=null){
			for(double v:arr)
				uhfFrequencyList.add(v);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(toBundle());
	}



	/**
	 * Packs fields under underscore-prefixed keys that readFromParcel reads back. Enums go in as
	 * ordinals, so none of them may be null here. The frequency list goes in as a double array
	 * only when it has entries.
	 */
	Bundle toBundle() {
		Bundle b = new Bundle();
		b.putBoolean("_isEncrypted", isEncrypted);
		b.putInt("_dataLength", dataLength);
		b.putByteArray("_rawData", rawData);
		b.putString("_data", data);
		b.putString("_gpsData", gpsData);
		b.putString("_record", record);
		b.putString("_nfcUID", nfcUid);
		b.putString("_nfcUIDReversed", nfcUidReversed);
		b.putString("_nfcData", nfcData);
		b.putByteArray("_nfcRawData", nfcRawData);
		b.putString("_msrData", msrData);
		b.putByteArray("_msrRawData", msrRawData);
		b.putSerializable("_timestamp", timestamp);
		b.putInt("_dataType", dataType.ordinal());
		b.putInt("_barcodeSymbology", barcodeSymbology.ordinal());
		b.putInt("_nfcTag", nfcTagType.ordinal());
		b.putString("_keyEvent", keyEvent);
		b.putInt("_appStep", appStep);
		b.putInt("_appDataType", appDataType.ordinal());
		b.putInt("_appQuantity", appQuantity);

		b.putFloat("_longitude", -1.0F);
		b.putFloat("_latitude", -1.0F);

		b.putInt("_uhfDataType",uhfDataType.ordinal());
		b.putStringArrayList("_uhfList",uhfList);
		b.putIntegerArrayList("_uhfRssiList",uhfRssiList);
		if(uhfFrequencyList.size()>0){
			double arr[]=new double[uhfFrequencyList.size()];
			for(int i=0;i<uhfFrequencyList.size();i++){
				arr[i]=uhfFrequencyList.get(i);
			}
			b.putDoubleArray("_uhfFrequencyList",arr);
		}
		
		return(b);
	}
	
	/**
	 * Android uses this factory to rebuild KDCData through the Parcel constructor.
	 */
	public static final Creator<KDCData> CREATOR = new Creator<KDCData>() {

		@Override
		public KDCData createFromParcel(Parcel p) {
			return new KDCData(p);
		}

		@Override
		public KDCData[] newArray(int size) {
			return new KDCData[size];
		}
	};
}
