package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Calendar;

/**
 * This class is used to handle the result value returned from a KDC device function.
 */
public class KPOSResult implements Parcelable
{
	/**
	 * The package-private setters below fill these fields. Any field never set keeps its Java
	 * default: null, 0 or false.
	 */
	private String serialNumber;
	private String loaderVersion;
	private String firmwareVersion;
	private String applicationVersion;
	private String stringVersion;
	private String bluetoothVersion;
	private String bluetoothName;
	private short barcodeType;
	private short msrCapability;
	private short cardTarget;
	private short batteryStatus;
	private short keyToneVolume;
	private short beepVolume;
	private short beepSoundFlag;
	private short beepPowerOn;
	private short beepBarcodeScan;
	private short beepConnection;
	private short track1NullAllow;
	private short track2NullAllow;
	private short track3NullAllow;
	private int numOfEMVBatchData;
	private boolean msrEnabled;
	private boolean nfcEnabled;
	private short messageFormat;
	private boolean keypadMenuEntryEnabled;
	private short emvFallbackCondition;
	private Calendar dateTime;
	private byte[] rklSerialNumber;
	private byte[] rklSerialNumberSignature;
	private byte[] kdcPublicKey;
	private byte[] kdcPublicKeySignature;
	private byte[] randomNumber;
	private byte[] ktcHWModelNumber;
	private byte[] kiccSessionKey;
	private byte supportedLocales;
	private KPOSKeyCheckValue[] kcvs;
	
	/**
	 * This stays 0 until setResultCode or setResultCodeFromBytes runs.
	 */
	private int resultCode = 0;
	
	public static final Creator<KPOSResult> CREATOR = new Creator<KPOSResult>()
	{
	      public KPOSResult createFromParcel(Parcel in) { return new KPOSResult(in); }
	      public KPOSResult[] newArray(int size) { return new KPOSResult[size]; }
	};	

	public int describeContents()
	{
		return 0;
	}

	/**
	 * Every field goes into one Bundle, and readFromParcel reads the same keys back. The Calendar
	 * travels as a Serializable and the key check values as a Parcelable array.
	 */
	public void writeToParcel(Parcel parcel, int arg1) {
		Bundle bundle = new Bundle();
		bundle.putInt("_retCode", resultCode);
		bundle.putShort("_cardTarget", cardTarget);
        bundle.putString("_serialNumber", serialNumber);
        bundle.putString("_loaderVersion", loaderVersion);
        bundle.putString("_firmwareVersion", firmwareVersion);
        bundle.putString("_applicationVersion", applicationVersion);
        bundle.putString("_stringVersion", stringVersion);
        bundle.putString("_bluetoothVersion", bluetoothVersion);
        bundle.putShort("_barcodeType", barcodeType);
        bundle.putShort("_msrCapability", msrCapability);
        bundle.putShort("_batteryStatus", batteryStatus);
        bundle.putShort("_keyToneVolume", keyToneVolume);
        bundle.putShort("_beepVolume", beepVolume);
        bundle.putShort("_beepSoundFlag", beepSoundFlag);
        bundle.putShort("_beepPowerOn", beepPowerOn);
        bundle.putShort("_beepBarcodeScan", beepBarcodeScan);
        bundle.putShort("_beepConnection", beepConnection);
        bundle.putShort("_track1NullAllow", track1NullAllow);
        bundle.putShort("_track2NullAllow", track2NullAllow);
        bundle.putShort("_track3NullAllow", track3NullAllow);
        bundle.putInt("_numOfEMVBatchData", numOfEMVBatchData);
        bundle.putString("_btName", bluetoothName);
        bundle.putBoolean("_msrEnabled", msrEnabled);
        bundle.putBoolean("_nfcEnabled", nfcEnabled);
        bundle.putShort("_messageFormat", messageFormat);
        bundle.putBoolean("_keypadMenuEntryEnabled", keypadMenuEntryEnabled);
        bundle.putShort("_emvFallbackCondition", emvFallbackCondition);
        bundle.putSerializable("_date", dateTime);
        
        bundle.putByteArray("_rklSerialNumber", rklSerialNumber);
        bundle.putByteArray("_rklSerialNumber_Signature", rklSerialNumberSignature);
        bundle.putByteArray("_kdcPublicKey", kdcPublicKey);
        bundle.putByteArray("_kdcPublicKey_Signature", kdcPublicKeySignature);
        bundle.putByteArray("_randomNumber", randomNumber);
        bundle.putByteArray("_ktcHWModelNumber", ktcHWModelNumber);
        bundle.putByteArray("_kiccSessionKey", kiccSessionKey);
        bundle.putParcelableArray("_kcvs", kcvs);
        bundle.putByte("_locales", supportedLocales);
        
        parcel.writeBundle(bundle);
	}

	/* package */ KPOSResult() {}
			
	void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	
	void setResultCodeFromBytes(byte[] data, int offset) {
		// The code is built from the two bytes at offset and offset+1, and the conversion is left
		// to ByteUtils.bytesToInt. data must reach offset+1, or an ArrayIndexOutOfBoundsException
		// is thrown.
		this.resultCode = ByteUtils.bytesToInt(new byte[] { data[offset], data[offset+1] });
	}
		
	void setSerialNumber(byte[] sn) {
		// Each string setter decodes with the platform default charset, and a null array throws
		// NullPointerException.
		this.serialNumber = new String(sn);
	}
	
	void setLoaderVersion(byte[] version) {
		this.loaderVersion = new String(version);
	}
	
	void setFirmwareVersion(byte[] version) {
		this.firmwareVersion = new String(version);
	}
	
	void setApplicationVersion(byte[] version) {
		this.applicationVersion = new String(version);
	}
	
	void setStringVersion(byte[] version) {
		this.stringVersion = new String(version);
	}
	
	void setBluetoothVersion(byte[] version) {
		this.bluetoothVersion = new String(version);
	}
	
	void setBluetoothName(byte[] btName) {
		this.bluetoothName = new String(btName);
	}
	
	void setBarcodeType(short barcodeType) {
		this.barcodeType = barcodeType;
	}
	
	void setCardTarget(short cardTarget) {
		this.cardTarget = cardTarget;
	}
	
	void setMsrCapability(short capability) {
		this.msrCapability = capability;
	}
	
	void setBatteryStatus(short status) {
		this.batteryStatus = status;
	}
	
	void setKeyToneVolume(short vol) {
		this.keyToneVolume = vol;
	}
	
	void setBeepVolume(short vol) {
		this.beepVolume = vol;
	}
	
	void setBeepSoundFlag(short sf) {
		this.beepSoundFlag = sf;
	}
	
	void setBeepOnPowerOnEvent(short state) {
		this.beepPowerOn = state;
	}
	
	void setBeepOnBarcodeScanEvent(short state) {
		this.beepBarcodeScan = state;
	}

	void setBeepOnConnectionEvent(short state) {
		this.beepConnection = state;
	}
	
	void setTrack1NullAllow(short allow) {
		this.track1NullAllow = allow;
	}
	
	void setTrack2NullAllow(short allow) {
		this.track2NullAllow = allow;
	}
	
	void setTrack3NullAllow(short allow) {
		this.track3NullAllow = allow;
	}
	
	void setNumOfEMVBatchData(byte[] data, int offset) {
		// The count is read from two bytes exactly like the result code, so data must reach
		// offset+1.
		this.numOfEMVBatchData = ByteUtils.bytesToInt(new byte[] { data[offset], data[offset+1] });
	}
	
	/**
	 * Bit 0 enables MSR and bit 1 enables NFC, and all other bits are ignored. For example, 0x0003
	 * enables both and 0x0002 enables only NFC. Both flags are cleared first, so each call
	 * replaces the earlier state.
	 */
	void setMsrAndNfcEnabled(short flag) {
		this.msrEnabled = false;
		this.nfcEnabled = false;
		if((flag & 0x0001) == 1) this.msrEnabled = true;
		if((flag & 0x0002) == 2) this.nfcEnabled = true;
	}
	
	void setMessageFormat(short flag) {
		this.messageFormat = flag;
	}
	
	void setKeypadMenuEntryEnabled(short flag) {
		// Only the exact value 1 means enabled, and 2 or any other value gives false.
		this.keypadMenuEntryEnabled = (flag == (short)1);
	}
	
	void setEmvFallbackCondition(short flag) {
		this.emvFallbackCondition = flag;
	}
	
	void setDateTime(int year, int month, int date, int hour, int minute, int second) {
		this.dateTime = Calendar.getInstance();
		// The year arrives as an offset from 2000 and the month as 1-based, while Calendar months
		// are 0-based. For example, (24, 3, 15, 10, 30, 0) becomes 2024-03-15 10:30:00 with month
		// field 2. Milliseconds keep the value from getInstance(), and the default time zone
		// applies.
		this.dateTime.set(year + 2000, month - 1, date, hour, minute, second);
	}
	
	void setRKLSerialNumber(byte[] data, int dataLen) {
		// This copies the first dataLen bytes, so data must hold at least that many.
		// setRandomNumber and setKiccSessionKey follow the same rule.
		rklSerialNumber = new byte[dataLen];
		System.arraycopy(data, 0, rklSerialNumber, 0, dataLen);
	}
	void setRKLSerialNumberSignature(byte[] data) {
		// The bytes are passed through ByteUtils.hexBytesToBytes rather than copied as they are.
		// The public key and its signature are handled the same way.
		rklSerialNumberSignature = ByteUtils.parseHexBytes(data);
	}
	
	void setKDCPublicKey(byte[] data, int dataLen) {
		kdcPublicKey = ByteUtils.parseHexBytes(data);
	}
	void setKDCPublicKeySignature(byte[] data) {
		kdcPublicKeySignature = ByteUtils.parseHexBytes(data);
	}
	
	void setRandomNumber(byte[] data, int dataLen) {
		randomNumber = new byte[dataLen];
		System.arraycopy(data, 0, randomNumber, 0, dataLen);
	}
	void setKTCHWModelNumber(byte[] data, int offset) {
		// This always takes exactly 16 bytes starting at offset, so data must hold offset+16
		// bytes.
		ktcHWModelNumber = new byte[16];
		System.arraycopy(data, offset, ktcHWModelNumber, 0, 16);
	}
	void setKiccSessionKey(byte[] data, int dataLen) {
		kiccSessionKey = new byte[dataLen];
		System.arraycopy(data, 0, kiccSessionKey, 0, dataLen);
	}
	
	void setKeyCheckValueList(KPOSKeyCheckValue[] data) {
		kcvs = data;
	}
	
	void setSupportedLocales(byte locales) {
		supportedLocales = locales;
	}
	
	/**
	 * Gets result code of the function.
	 * @return The result code of the function.
	 */
	public int GetResultCode() {
		return resultCode;
	}
	
	/**
	 * Gets the serial number of the KDC device.
	 * @return The serial number of the KDC device.
	 */
	public String GetSerialNumber() {
		return serialNumber;
	}
	
	/**
	 * Gets the loader version of the KDC device.
	 * @return The loader version of the KDC device.
	 */
	public String GetLoaderVersion() {
		return loaderVersion;
	}
	
	/**
	 * Gets the firmware version of the KDC device.
	 * @return The firmware version of the KDC device.
	 */
	public String GetFirmwareVersion() {
		return firmwareVersion;
	}
	
	/**
	 * Gets the application version of the KDC device.
	 * @return The application version of the KDC device.
	 */
	public String GetApplicationVersion() {
		return applicationVersion;
	}
	
	/**
	 * Gets the Bluetooth version of the KDC device.
	 * @return The Bluetooth version of the KDC device.
	 */
	public String GetBluetoothVersion() {
		return bluetoothVersion;
	}
	
	/**
	 * Gets the Bluetooth name of the KDC device.
	 * @return The Bluetooth name of the KDC device.
	 */
	public String GetBluetoothName() {
		return bluetoothName;
	}
	
	/**
	 * Gets the current barcode type of the KDC device.
	 * @return The current barcode type of the KDC device.
	 */
	public short GetBarcodeType() {
		return barcodeType;
	}
	
	/**
	 * Gets the battery status of the KDC device.
	 * @return The battery status value of the KDC device.
	 */
	public short GetBatteryStatus() {
		return batteryStatus;
	}
	
	/**
	 * Gets the current volume of key tone sound of the KDC device.
	 * @return The key tone sound volume of the KDC device.
	 */
	public short GetKeyToneVolume() {
		return keyToneVolume;
	}
	
	/**
	 * Gets the current beep volume of the KDC device.
	 * @return The beep volume of the KDC device.
	 */
	public short GetBeepVolume() {
		return beepVolume;
	}
	
	/**
	 * Checks if the beep sound flag is set.
	 * @return If the beep sound flag is set, return true. Otherwise, return false.
	 */
	public boolean GetBeepSoundFlag() {
		// Only the stored value 1 gives true, and any other value gives false. The three IsBeepOn
		// getters below follow the same rule.
		return (beepSoundFlag == 1);
	}
	
	/**
	 * Checks if the beep is set to be played when turning KDC device on.
	 * @return If set to be played when turning KDC device on, return true. Otherwise, return false.
	 */
	public boolean IsBeepOnPowerOnEvent() {
		return (beepPowerOn == 1);
	}
	
	/**
	 * Checks if the beep is set to be played on an event of barcode scanning.
	 * @return If set to be played on an event of barcode scanning, return true. Otherwise, return false.
	 */
	public boolean IsBeepOnBarcodeScanEvent() {
		return (beepBarcodeScan == 1);
	}

	/**
	 * Checks if the beep is set to be played on an event of connection.
	 * @return If set to be played on an event of connection, return true. Otherwise, return false.
	 */
	public boolean IsBeepOnConnectionEvent() {
		return (beepConnection == 1);
	}
	
	/**
	 * Checks if the MSR is enabled.
	 * @return If the MSR is enabled, return true. Otherwise, return false.
	 */
	public boolean isMSREnabled() {
		return msrEnabled;
	}
	
	/**
	 * Checks if the NFC is enabled.
	 * @return If the NFC is enabled, return true. Otherwise, return false.
	 */
	public boolean isNFCEnabled() {
		return nfcEnabled;
	}
	
	/**
	 * Checks if the keypad menu entry is enabled.
	 * @return If the keypad menu entry is enabled, return true. Otherwise, return false.
	 */
	public boolean isKeypadMenuEntryEnabled() {
		return keypadMenuEntryEnabled;
	}
	
	/**
	 * Gets number of EMV Batch data stored in the KDC device.
	 * @return The number of EMV Batch data stored in the KDC device.
	 */
	public int GetNumOfEMVBatchData() {
		return numOfEMVBatchData;
	}
	
	/**
	 * Gets the KDC date and time.
	 * @return The date and time of the KDC device.
	 */
	public Calendar GetDateTime() {
		// This is null until setDateTime is called. The internal Calendar is returned, so a
		// caller's edits change this object.
		return dateTime;
	}
	
	/**
	 * Gets the serial number of the RKL. 
	 * @return The serial number of the RKL as a string, or null if not set.
	 */
	public String GetRKLSerialNumber() {
		// The bytes are decoded with the platform default charset.
		if(this.rklSerialNumber != null)
			return new String(this.rklSerialNumber);
		else return null;
	}
	
	/**
	 * Gets the signature value of the RKL serial number. 
	 * @return The signature value of the RKL as a byte array.
	 */
	public byte[] GetRKLSerialNumberSignatureBytes() {
		return rklSerialNumberSignature;
	}
	
	/**
	 * Gets the public key provided by the KDC. 
	 * @return The public key value as a byte array.
	 */
	public byte[] GetKDCPublicKeyBytes() {
		return kdcPublicKey;
	}
	
	/**
	 * Gets the signature value of the public key stored in the KDC. 
	 * @return The signature value of the public key as a byte array.
	 */
	public byte[] GetKDCPublicKeySignatureBytes() {
		return kdcPublicKeySignature;
	}
	
	/**
	 * Gets the random number generated. 
	 * @return The random number value as a byte array.
	 */
	public byte[] GetRandomNumberBytes() {
		return randomNumber;
	}
	
	/**
	 * Gets the KDC HW model number. 
	 * @return The KDC HW model number as a string, or null if not set.
	 */
	public String GetKTCHWModelNumber() {
		// All 16 bytes are decoded, including any trailing zero bytes.
		if(this.ktcHWModelNumber != null)
			return new String(this.ktcHWModelNumber);
		else return null;
	}
	
	/**
	 * Gets the session key used to encrypt ICC data. 
	 * @return The session key value as a byte array.
	 */
	public byte[] GetKICCSessionKeyBytes() {
		return kiccSessionKey;
	}
	
	/**
	 * Gets the KCV (Key Check Value) list.
	 * @return A list of KPOSKeyCheckValue objects.
	 */
	public KPOSKeyCheckValue[] GetKeyCheckValueList() {
		return kcvs;
	}
	
	/**
	 * Gets the languages supported by the KDC for GUI menu display.
	 * @return A flag value which indicates supported languages.
	 */
	public byte GetSupportedLocales() {
		// Each bit of this value flags one supported language.
		return supportedLocales;
	}
	
	private void readFromParcel(Parcel in)
	{
		// A key absent from the Bundle reads back as null for objects and as 0 or false for
		// primitives.
		Bundle bundle = in.readBundle(getClass().getClassLoader());
    	resultCode = bundle.getInt("_retCode");
    	cardTarget = bundle.getShort("_cardTarget");
    	serialNumber = bundle.getString("_serialNumber");
    	loaderVersion = bundle.getString("_loaderVersion");
    	firmwareVersion = bundle.getString("_firmwareVersion");
    	applicationVersion = bundle.getString("_applicationVersion");
    	stringVersion = bundle.getString("_stringVersion");
    	bluetoothVersion = bundle.getString("_bluetoothVersion");
    	barcodeType = bundle.getShort("_barcodeType");
    	msrCapability = bundle.getShort("_msrCapability");
    	batteryStatus = bundle.getShort("_batteryStatus");
    	keyToneVolume = bundle.getShort("_keyToneVolume");
    	beepVolume = bundle.getShort("_beepVolume");
    	beepSoundFlag = bundle.getShort("_beepSoundFlag");
    	beepPowerOn = bundle.getShort("_beepPowerOn");
    	beepBarcodeScan = bundle.getShort("_beepBarcodeScan");
    	beepConnection = bundle.getShort("_beepConnection");
    	track1NullAllow = bundle.getShort("_track1NullAllow");
    	track2NullAllow = bundle.getShort("_track2NullAllow");
    	track3NullAllow = bundle.getShort("_track3NullAllow");
    	numOfEMVBatchData = bundle.getInt("_numOfEMVBatchData");
    	bluetoothName = bundle.getString("_btName");
    	msrEnabled = bundle.getBoolean("_msrEnabled");
    	nfcEnabled = bundle.getBoolean("_nfcEnabled");
    	messageFormat = bundle.getShort("_messageFormat");
    	keypadMenuEntryEnabled = bundle.getBoolean("_keypadMenuEntryEnabled");
    	emvFallbackCondition = bundle.getShort("_emvFallbackCondition");
    	// The value is stored through putSerializable, so it is cast back from Serializable.
    	dateTime = (Calendar)bundle.getSerializable("_date");
    	rklSerialNumber = bundle.getByteArray("_rklSerialNumber");
    	rklSerialNumberSignature = bundle.getByteArray("_rklSerialNumber_Signature");
    	kdcPublicKey = bundle.getByteArray("_kdcPublicKey");
    	kdcPublicKeySignature = bundle.getByteArray("_kdcPublicKey_Signature");
    	randomNumber = bundle.getByteArray("_randomNumber");
    	ktcHWModelNumber = bundle.getByteArray("_ktcHWModelNumber");
    	kiccSessionKey = bundle.getByteArray("_kiccSessionKey");
    	Parcelable[] kcvArray = bundle.getParcelableArray("_kcvs");
    	kcvs = (kcvArray == null) ? null : Arrays.copyOf(kcvArray, kcvArray.length, KPOSKeyCheckValue[].class);
    	supportedLocales = bundle.getByte("_locales");
	}

	/* package */ KPOSResult(Parcel in)
	{
		readFromParcel(in);
	}
}
