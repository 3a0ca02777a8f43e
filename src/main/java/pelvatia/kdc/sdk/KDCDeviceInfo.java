package pelvatia.kdc.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import internal.device.DeviceModel;

/**
 * Device identity and feature flags. The Parcel constructor must read fields in exactly the order
 * and encoding that writeToParcel writes them, so any field added, removed or moved has to change
 * in both places together.
 */
public class KDCDeviceInfo implements Parcelable {

    private static final String TAG = "KDCDeviceInfo";

    private static final int SHORT_SERIAL_LENGTH = 10;
    private static final int LONG_SERIAL_LENGTH = 11;
    private static final String NEW_ARCHITECTURE_PREFIX = "5";

    //Minimum number of fields in version string to retrieve model info
    private static final int MIN_FIELDS_V1 = 18;
    private static final int MIN_FIELDS_V2 = 20;
    private static final int MIN_FIELDS_V3 = 23;
    private static final int MIN_FIELDS_V4 = 24;
    private static final int MIN_FIELDS_V5 = 25;

    //Serial number thresholds used to adjust 4XX and SKX model names
    private static final int SKX_SERIAL_THRESHOLD = 100000;
    private static final int KDC485_SERIAL_THRESHOLD = 600000;
    private static final String MODEL_KDC480 = "KDC480";
    private static final String MODEL_KDC485 = "KDC485";
    private static final String MODEL_SKX6PRO = "SKX6PRO";

    private static final byte BYTE_FALSE = 0;
    private static final byte BYTE_TRUE = 1;
    private static final String EMPTY_STRING = "";

    private static final String DELIMITER = ",";

    /**
     * Parcel creator
     */
    public static final Creator<KDCDeviceInfo> CREATOR = new Creator<KDCDeviceInfo>() {

        @Override
        public KDCDeviceInfo createFromParcel(Parcel source) {
            return new KDCDeviceInfo(source);
        }

        @Override
        public KDCDeviceInfo[] newArray(int size) {
            return new KDCDeviceInfo[size];
        }
    };

    private String serialNumber;
    private DeviceModel modelType;
    private boolean valid;
    private String modelName;
    private String firmwareVersion;
    private String bluetoothName;
    private String bluetoothAddress;
    private String bluetoothFirmware;
    private boolean has2D;
    private boolean hasMSR;
    private boolean hasGPS;
    private boolean hasNFC;
    private boolean hasUHF;
    private boolean hasCDMA;
    private boolean hasWiFi;
    private boolean hasKeypad;
    private boolean hasVib;
    private boolean hasDisp;
    private boolean hasBarcode;
    private boolean hasPOS;
    private boolean hasPassportReader;
    private boolean hasFingerPrint;
    private boolean hasBluetooth;
    private boolean hasMSRIC;
    private boolean hasExtended1;
    private boolean hasExtended2;
    private boolean hasExtended3;
    private boolean hasSocialDistance;
    private boolean hasOCR;
    private boolean hasMRZ;
    private boolean hasSLED;
    private String scanEngineType;
    private KDCConstants.DataFormat dataFormat;
    private KDCConstants.UHFModuleType uhfModuleType;
    private KDCConstants.UHFDataFormat uhfDataFormat;
    private boolean newArchitecture;
    private boolean ready;


    /**
     * Resetting first means a string whose presence byte is 0 comes back as an empty string, not
     * null, so a null written by writeToParcel does not survive the round trip.
     */
    protected KDCDeviceInfo(Parcel in) {

        resetFields();

        // Each string is preceded by a presence byte: 1 means a string follows, and any other
        // value means none was written.
        if (in.readByte() == BYTE_TRUE) {
            serialNumber = in.readString();
        }

        if (in.readByte() == BYTE_TRUE) {
            firmwareVersion = in.readString();
        }

        if (in.readByte() == BYTE_TRUE) {
            bluetoothName = in.readString();
        }

        if (in.readByte() == BYTE_TRUE) {
            bluetoothAddress = in.readString();
        }

        if (in.readByte() == BYTE_TRUE) {
            bluetoothFirmware = in.readString();
        }

        valid = in.readByte() == BYTE_TRUE;
        ready = in.readByte() == BYTE_TRUE;

        // Enums travel as ordinals. Reordering or inserting constants in DataFormat, DeviceModel,
        // UHFModuleType or UHFDataFormat changes what an older parcel decodes to, and an ordinal
        // past the end throws ArrayIndexOutOfBoundsException.
        dataFormat = KDCConstants.DataFormat.values()[in.readInt()];

        modelType = DeviceModel.values()[in.readInt()];

        if (in.readByte() == BYTE_TRUE) {
            modelName = in.readString();
        }

        // The flag bytes are read in the same fixed order that writeToParcel writes them; a swap
        // here silently moves a capability to the wrong field.
        has2D = in.readByte() == BYTE_TRUE;
        hasMSR = in.readByte() == BYTE_TRUE;
        hasGPS = in.readByte() == BYTE_TRUE;
        hasNFC = in.readByte() == BYTE_TRUE;
        hasUHF = in.readByte() == BYTE_TRUE;
        hasCDMA = in.readByte() == BYTE_TRUE;
        hasWiFi = in.readByte() == BYTE_TRUE;
        hasKeypad = in.readByte() == BYTE_TRUE;
        hasVib = in.readByte() == BYTE_TRUE;
        hasDisp = in.readByte() == BYTE_TRUE;
        hasBarcode = in.readByte() == BYTE_TRUE;
        hasPOS = in.readByte() == BYTE_TRUE;
        hasPassportReader = in.readByte() == BYTE_TRUE;
        hasFingerPrint = in.readByte() == BYTE_TRUE;
        hasBluetooth = in.readByte() == BYTE_TRUE;
        hasMSRIC = in.readByte() == BYTE_TRUE;
        hasExtended1 = in.readByte() == BYTE_TRUE;
        hasExtended2 = in.readByte() == BYTE_TRUE;
        hasExtended3 = in.readByte() == BYTE_TRUE;
        hasSocialDistance = in.readByte() == BYTE_TRUE;
        hasOCR = in.readByte() == BYTE_TRUE;
        hasMRZ = in.readByte() == BYTE_TRUE;
        hasSLED = in.readByte() == BYTE_TRUE;

        if (in.readByte() == BYTE_TRUE) {
            scanEngineType = in.readString();
        }

        uhfModuleType = KDCConstants.UHFModuleType.values()[in.readInt()];
        uhfDataFormat = KDCConstants.UHFDataFormat.values()[in.readInt()];
    }

    /**
     * Builds info from the serial number alone. Only lengths of 10 or 11 characters are accepted.
     * Null or any other length leaves every field at its reset value, with modelType UNKNOWN and
     * an empty serial, and only logs a warning.
     */
    KDCDeviceInfo(String serialNumber){

        resetFields();

        if(serialNumber != null && (serialNumber.length() == SHORT_SERIAL_LENGTH || serialNumber.length() == LONG_SERIAL_LENGTH)){

            this.serialNumber = serialNumber;

            //Short serial numbers carry the model designator at index 2
            if(this.serialNumber.length() == SHORT_SERIAL_LENGTH){
                // This is a single character at index 2. The first DeviceModel whose
                // modelDesignator equals it wins, and no match leaves modelType UNKNOWN.
                String modelChar = this.serialNumber.substring(2, 3);
                for(DeviceModel model : DeviceModel.values()){
                    if(model.modelDesignator.equals(modelChar)){
                        modelType = model;
                        break;
                    }
                }
            }
            else{
                // No model lookup is done for 11-character serials, so modelType stays UNKNOWN and
                // the flags below are copied from UNKNOWN.
                newArchitecture = true; //Long serial numbers belong to new architecture models
            }

            // Only the basic flags come from the model table. The extended flags, social distance,
            // OCR, MRZ, SLED and scan engine type keep their reset values until parseModelInfo
            // fills them.
            modelName = modelType.modelName;
            has2D = modelType.is2D;
            hasMSR = modelType.msr;
            hasGPS = modelType.gps;
            hasNFC = modelType.nfc;
            hasUHF = modelType.uhf;
            hasCDMA = modelType.cdma;
            hasWiFi = modelType.wifi;
            hasKeypad = modelType.keypad;
            hasVib = modelType.vib;
            hasDisp = modelType.disp;
            hasBarcode = modelType.barcode;
            hasPOS = modelType.pos;
            hasPassportReader = modelType.passportReader;
            hasFingerPrint = modelType.fingerPrint;
            hasBluetooth = modelType.bluetooth;
            hasMSRIC = modelType.msric;

            DebugLog.logDebug(KDCConstants.DebugCategory.KDC_DEVICE, TAG, "KDCDeviceInfo:Found model " + modelName);

        }
        else{
            DebugLog.logWarning(KDCConstants.DebugCategory.KDC_DEVICE, TAG, "KDCDeviceInfo:Invalid Serial Number: " + serialNumber);
        }
    }

    //Adjusts 4XX and SKX5 model names according to the serial number
    private String resolveModel(String model, String serial){
        // The serial must be non-null with at least six characters; a shorter string throws
        // StringIndexOutOfBoundsException, which the catch below does not handle.
        int serialValue;
        String newModel = model;

        try {
            // The last six characters are read as a decimal number, so a serial ending in "612345"
            // gives 612345. Non-digits return the model unchanged, and a leading sign such as
            // "-12345" parses to a negative value below every threshold.
            serialValue = Integer.parseInt(serial.substring(serial.length() - 6));
        }
        catch(NumberFormatException e){
            return newModel;
        }

        if(TextUtils.equals(DeviceModel.KDC4XXLD.modelName, model) || TextUtils.equals(DeviceModel.KDC4XXC.modelName, model)) {
            if (SKX_SERIAL_THRESHOLD <= serialValue) {
                // Replaces only the first six characters of the model name and keeps whatever
                // follows them.
                newModel = MODEL_KDC480 + model.substring(6);
            }
            // This check runs after the KDC480 rule so it overrides it: 100000 to 599999 maps to
            // KDC480, and 600000 and above maps to KDC485.
            if (KDC485_SERIAL_THRESHOLD <= serialValue) {
                newModel = MODEL_KDC485 + model.substring(6);
            }
        }
        else if(TextUtils.equals(DeviceModel.SKX5.modelName, model)){
            // Uses the same lower threshold as the 4XX rule: 100000 and above becomes SKX6PRO, and
            // no suffix is kept.
            if(SKX_SERIAL_THRESHOLD <= serialValue){
                newModel = MODEL_SKX6PRO;
            }
        }

        return newModel;
    }

    /**
     * Resets all fields to their default values.
     */
    private void resetFields(){
        // Strings start empty rather than null, so getters return "" until a value is set. The
        // basic flags has2D through hasMSRIC are not touched here; the constructors assign them.
        serialNumber = EMPTY_STRING;
        firmwareVersion = EMPTY_STRING;
        bluetoothName = EMPTY_STRING;
        bluetoothAddress = EMPTY_STRING;
        bluetoothFirmware = EMPTY_STRING;
        dataFormat = KDCConstants.DataFormat.PACKET_DATA;
        modelType = DeviceModel.UNKNOWN;
        valid = false;
        ready = false;
        newArchitecture = false;
        modelName = EMPTY_STRING;
        hasExtended1 = false;
        hasExtended2 = false;
        hasExtended3 = false;
        hasSocialDistance = false;
        hasOCR = false;
        hasMRZ = false;
        hasSLED = false;
        scanEngineType = EMPTY_STRING;
        uhfModuleType = KDCConstants.UHFModuleType.MODULE_DETACHED;
        uhfDataFormat = KDCConstants.UHFDataFormat.BINARY;
    }

    /**
     * Bluetooth address of the device
     * @return Bluetooth address of the device
     */
    public String GetBluetoothAddress() {
        return bluetoothAddress;
    }

    /**
     * Bluetooth firmware versions of the device
     * @return Bluetooth firmware version of the device
     */
    public String GetBluetoothFirmware() {
        return bluetoothFirmware;
    }


    /**
     * Bluetooth friendly name of the device
     * @return Bluetooth friendly name of the device
     */
    public String GetBluetoothName() {
        return bluetoothName;
    }

    /**
     * Data format of the connected device
     * @return DataFormat of the connected device
     */
    public KDCConstants.DataFormat GetDataFormat() { return dataFormat; }

    /**
     * Firmware version of the device
     * @return Firmware version of the device
     */
    public String GetFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * Model name of the device
     * @return Model name of the device
     */
    public String GetModelName() {
        return modelName;
    }

    /**
     * Scan engine type of the device
     * @return Scan engine type of the device
     */
    public String GetScanEngineType() {
        return scanEngineType;
    }

    /**
     * Serial number of the device
     * @return Serial number of the device
     */
    public String GetSerialNumber() {
        return serialNumber;
    }

    /**
     * Checks if scanner is present on the device
     * @return <b>True</b> if scanner is present on the device. <b>False</b> if scanner is not present on the device
     */
    public boolean IsBarcode() {
        return hasBarcode;
    }

    /**
     * Checks if Bluetooth™ is present on the device
     * @return <b>True</b> if Bluetooth™  is present on the device. <b>False</b> if Bluetooth™  is not present on the device
     */
    public boolean IsBluetooth() {
        return hasBluetooth;
    }

    /**
     * Checks if cellular is present on the device
     * @return <b>True</b> if cellular is present on the device. <b>False</b> if cellular is not present on the device
     */
    public boolean IsCDMA() {
        return hasCDMA;
    }

    /**
     * Checks if display is present on the device
     * @return <b>True</b> if display is present on the device. <b>False</b> if display is not present on the device
     */
    public boolean IsDisp() {
        return hasDisp;
    }

    /**
     * Checks if the device reported extended feature information
     * @return <b>True</b> if the device reported extended feature information. <b>False</b> otherwise
     */
    public boolean IsFeatureInformationEx() {
        // True only after parseModelInfo has succeeded, since that is where KDCEX is set; a failed
        // parse sets UNKNOWN again.
        return modelType == DeviceModel.KDCEX;
    }

    /**
     * Checks if fingerprint reader is present on the device
     * @return <b>True</b> if fingerprint reader is present on the device. <b>False</b> if fingerprint reader is not present on the device
     */
    public boolean IsFingerPrint() {
        return hasFingerPrint;
    }

    /**
     * Checks if the firmware version is an S version or later
     * @return <b>True</b> if the firmware version is an S version or later. <b>False</b> otherwise
     */
    public boolean IsFirmwareVersionS() {
        // The character at index 1 selects the rule. With '2', the character at index 9 must sort
        // at or after "S", so "T" or any lowercase letter also passes. With '3', the character at
        // index 3 must be "6" or later. Any other value returns false.
        boolean isFWVerS = false;

        if(firmwareVersion != null) {
            try {
                if(firmwareVersion.charAt(1) == '2' && firmwareVersion.substring(9, 10).compareTo("S") >= 0) {
                    isFWVerS = true;
                }
                else if(firmwareVersion.charAt(1) == '3' && firmwareVersion.substring(3, 4).compareTo("6") >= 0) {
                    isFWVerS = true;
                }
            } catch (IndexOutOfBoundsException e) {
                // A version string too short for the index being checked ends up here, and the
                // method returns false.
                e.printStackTrace();
            }
        }

        return isFWVerS;
    }

    /**
     * Checks if device supports flash memory
     * @return <b>True</b> if device supports flash memory. <b>False</b> if device does not support flash memory
     */
    public boolean IsFlash() {
        // Only the first character is tested, so an empty string returns false.
        return (firmwareVersion != null && (firmwareVersion.startsWith("3")));
    }

    /**
     * Checks if GPS is present on the device
     * @return <b>True</b> if GPS is present on the device. <b>False</b> if GPS is not present on the device
     */
    public boolean IsGPS() {
        return hasGPS;
    }

    /**
     * Checks if keypad is present on the device
     * @return <b>True</b> if keypad is present on the device. <b>False</b> if keypad is not present on the device
     */
    public boolean IsKeypad() {
        return hasKeypad;
    }

    /**
     * Checks if MRZ reader is present on the device
     * @return <b>True</b> if MRZ reader is present on the device. <b>False</b> if MRZ reader is not present on the device
     */
    public boolean IsMRZ() {
        return hasMRZ;
    }

    /**
     * Checks if MSR is present on the device
     * @return <b>True</b> if MSR is present on the device. <b>False</b> if MSR is not present on the device
     */
    public boolean IsMSR() {
        return hasMSR;
    }

    /**
     * Checks if MSRIC is present on the device
     * @return <b>True</b> if MSRIC is present on the device. <b>False</b> if MSRIC is not present on the device
     */
    public boolean IsMSRIC() {
        return hasMSRIC;
    }

    /**
     *
     * @return <b>True</b> if 2D Scanner is present on the device. <b>False</b> if 2D Scanner is not present on the device
     */
    public boolean IsModel2D() {
        return has2D;
    }

    /**
     * Checks if NFC present on the device
     * @return <b>True</b> if NFC present on the device. <b>False</b> if NFC is not present on the device
     */
    public boolean IsNFC() {
        return hasNFC;
    }

    /**
     * Checks if the device uses the new firmware architecture
     * @return <b>True</b> if the device uses the new firmware architecture. <b>False</b> otherwise
     */
    public boolean IsNewArchitectureModel() {
        return newArchitecture;
    }

    /**
     * Checks if OCR is present on the device
     * @return <b>True</b> if OCR is present on the device. <b>False</b> if OCR is not present on the device
     */
    public boolean IsOCR() {
        return hasOCR;
    }

    /**
     * Checks if POS is present on the device
     * @return <b>True</b> if POS is present on the device. <b>False</b> if POS is not present on the device
     */
    public boolean IsPOS() {
        return hasPOS;
    }

    /**
     * Checks if passport reader is present on the device
     * @return <b>True</b> if passport reader is present on the device. <b>False</b> if passport reader is not present on the device
     */
    public boolean IsPassportReader() {
        return hasPassportReader;
    }

    /**
     * Checks if SLED is present on the device
     * @return <b>True</b> if SLED is present on the device. <b>False</b> if SLED is not present on the device
     */
    public boolean IsSLED() {
        return hasSLED;
    }

    /**
     * Checks if proximity is present on the device
     * @return <b>True</b> if proximity is present on the device. <b>False</b> if proximity is not present on the device
     */
    public boolean IsSocialDistance() {
        return hasSocialDistance;
    }


    /**
     * Checks if UHF RFID is present on the device
     * @return <b>True</b> if UHF RFID is present on the device. <b>False</b> if UHF RFID is not present on the device
     */
    public boolean IsUHF() {
        return hasUHF;
    }

    /**
     * Checks if vibrate is present on the device
     * @return <b>True</b> if vibrate is present on the device. <b>False</b> if vibrate is not present on the device
     */
    public boolean IsVib() {
        return hasVib;
    }


    /**
     * Checks if WiFi™ is present on the device
     * @return <b>True</b> if WiFi™ is present on the device. <b>False</b> if WiFi™ is not present on the device
     */
    public boolean IsWiFi() {
        return hasWiFi;
    }

    /**
     * Device model type
     * @return Device model type
     */
    DeviceModel getModelType() {
        return modelType;
    }

    void setBluetoothFirmware(String bluetoothFirmware) {
        this.bluetoothFirmware = bluetoothFirmware;
    }

    void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    boolean isValid() {
        return valid;
    }

    /**
     * Flattens the data to a parcel
     * @param dest The parcel
     * @param flags flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order here is the wire format read by the Parcel constructor, so the two must
        // be kept in step.
        if(serialNumber != null){
            dest.writeByte(BYTE_TRUE);
            dest.writeString(serialNumber);
        }
        else{
            dest.writeByte(BYTE_FALSE);
        }

        if(firmwareVersion != null){
            dest.writeByte(BYTE_TRUE);
            dest.writeString(firmwareVersion);
        }
        else{
            dest.writeByte(BYTE_FALSE);
        }

        if(bluetoothName != null){
            dest.writeByte(BYTE_TRUE);
            dest.writeString(bluetoothName);
        }
        else{
            dest.writeByte(BYTE_FALSE);
        }

        if(bluetoothAddress != null){
            dest.writeByte(BYTE_TRUE);
            dest.writeString(bluetoothAddress);
        }
        else{
            dest.writeByte(BYTE_FALSE);
        }

        if(bluetoothFirmware != null){
            dest.writeByte(BYTE_TRUE);
            dest.writeString(bluetoothFirmware);
        }
        else{
            dest.writeByte(BYTE_FALSE);
        }

        dest.writeByte((byte)(valid ? BYTE_TRUE : BYTE_FALSE));
        dest.writeByte((byte)(ready ? BYTE_TRUE : BYTE_FALSE));

        // dataFormat, modelType, uhfModuleType and uhfDataFormat must all be non-null here, since
        // ordinal() is called on each.
        dest.writeInt(dataFormat.ordinal());

        dest.writeInt(modelType.ordinal());

        if(modelName != null){
            dest.writeByte(BYTE_TRUE);
            dest.writeString(modelName);
        }
        else{
            dest.writeByte(BYTE_FALSE);
        }

        dest.writeByte((byte)(has2D ? BYTE_TRUE : BYTE_FALSE));
        dest.writeByte((byte)(hasMSR ? BYTE_TRUE : BYTE_FALSE));
        dest.writeByte((byte)(hasGPS ? BYTE_TRUE : BYTE_FALSE));
        dest.writeByte((byte)(hasNFC ? BYTE_TRUE : BYTE_FALSE));
        dest.writeByte((byte)(hasUHF ? BYTE_TRUE : BYTE_FALSE));
        dest.writeByte((byte)(hasCDMA ? BYTE_TRUE : BYTE_FALSE));
        dest.writeByte((byte)(hasWiFi ? BYTE_TRUE : BYTE_FALSE));
        dest.writeByte((byte)(hasKeypad ? BYTE_TRUE : BYTE_FALSE));
        dest.writeByte((byte)(hasVib ? BYTE_TRUE : BYTE_FALSE));
        dest.writeByte((byte)(hasDisp ? BYTE_TRUE : BYTE_FALSE));
        dest.writeByte((byte)(hasBarcode ? BYTE_TRUE : BYTE_FALSE));
        dest.writeByte((byte)(hasPOS ? BYTE_TRUE : BYTE_FALSE));
        dest.writeByte((byte)(hasPassportReader ? BYTE_TRUE : BYTE_FALSE));
        dest.writeByte((byte)(hasFingerPrint ? BYTE_TRUE : BYTE_FALSE));
        dest.writeByte((byte)(hasBluetooth ? BYTE_TRUE : BYTE_FALSE));
        dest.writeByte((byte)(hasMSRIC ? BYTE_TRUE : BYTE_FALSE));
        dest.writeByte((byte)(hasExtended1 ? BYTE_TRUE : BYTE_FALSE));
        dest.writeByte((byte)(hasExtended2 ? BYTE_TRUE : BYTE_FALSE));
        dest.writeByte((byte)(hasExtended3 ? BYTE_TRUE : BYTE_FALSE));
        dest.writeByte((byte)(hasSocialDistance ? BYTE_TRUE : BYTE_FALSE));
        dest.writeByte((byte)(hasOCR ? BYTE_TRUE : BYTE_FALSE));
        dest.writeByte((byte)(hasMRZ ? BYTE_TRUE : BYTE_FALSE));
        dest.writeByte((byte)(hasSLED ? BYTE_TRUE : BYTE_FALSE));

        if(scanEngineType != null){
            dest.writeByte(BYTE_TRUE);
            dest.writeString(scanEngineType);
        }
        else{
            dest.writeByte(BYTE_FALSE);
        }

        dest.writeInt(uhfModuleType.ordinal());
        dest.writeInt(uhfDataFormat.ordinal());

    }

    /**
     * {@link Parcelable#describeContents()}
     * @return see docs
     */
    @Override
    public int describeContents() {
        return 0;
    }

    void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    KDCConstants.UHFDataFormat getUhfDataFormat() {
        return uhfDataFormat;
    }

    KDCConstants.UHFModuleType getUhfModuleType() {
        return uhfModuleType;
    }

    boolean isReady() {
        return ready;
    }

    void setValid(boolean valid){
        this.valid = valid;
    }

    /**
     * Parses the comma separated model info reported by the firmware. <br>
     * The first field is the model name, the following fields are feature flags (1 = present),
     * optionally followed by the scan engine type.
     * @param modelInfo Model info from firmware
     * @return Was the model info successfully parsed?
     */
    boolean parseModelInfo(String modelInfo){

        // Returns false and changes nothing when modelInfo is null or has fewer than 18 fields.
        boolean gotModelInfo = false;

        if(modelInfo != null) {
            // String.split drops trailing empty fields, so "…,1,," counts as fewer fields than the
            // commas suggest and may fall below a field-count threshold.
            String[] infoFields = modelInfo.split(DELIMITER);
            if(infoFields.length >= MIN_FIELDS_V1) {
                modelName = infoFields[0];
                try {
                    // Only a field that parses to exactly 1 sets a flag; 0, 2 or any other number
                    // clears it. Integer.parseInt does not trim, so " 1" or an empty field throws.
                    has2D = Integer.parseInt(infoFields[1]) == 1;
                    hasMSR = Integer.parseInt(infoFields[2]) == 1;
                    hasGPS = Integer.parseInt(infoFields[3]) == 1;
                    hasNFC = Integer.parseInt(infoFields[4]) == 1;
                    hasUHF = Integer.parseInt(infoFields[5]) == 1;
                    hasCDMA = Integer.parseInt(infoFields[6]) == 1;
                    hasWiFi = Integer.parseInt(infoFields[7]) == 1;
                    hasKeypad = Integer.parseInt(infoFields[8]) == 1;
                    hasVib = Integer.parseInt(infoFields[9]) == 1;
                    hasDisp = Integer.parseInt(infoFields[10]) == 1;
                    hasBarcode = Integer.parseInt(infoFields[11]) == 1;
                    hasPOS = Integer.parseInt(infoFields[12]) == 1;
                    hasPassportReader = Integer.parseInt(infoFields[13]) == 1;
                    hasFingerPrint = Integer.parseInt(infoFields[14]) == 1;
                    hasBluetooth = Integer.parseInt(infoFields[15]) == 1;
                    hasMSRIC = Integer.parseInt(infoFields[16]) == 1;

                    hasExtended1 = Integer.parseInt(infoFields[17]) == 1;

                    // Optional groups are gated by total field count. 20 fields add indexes 18-19,
                    // 23 add indexes 20-22, 24 add index 23, and 25 add the scan engine type at
                    // index 24. With 21 or 22 fields, parsing stops after index 19 and the extra
                    // fields are ignored.
                    if(MIN_FIELDS_V2 <= infoFields.length) {
                        hasExtended2 = Integer.parseInt(infoFields[18]) == 1;
                        hasExtended3 = Integer.parseInt(infoFields[19]) == 1;
                    }

                    if(MIN_FIELDS_V3 <= infoFields.length) {
                        hasSocialDistance = Integer.parseInt(infoFields[20]) == 1;
                        hasOCR = Integer.parseInt(infoFields[21]) == 1;
                        hasMRZ = Integer.parseInt(infoFields[22]) == 1;
                    }

                    if(MIN_FIELDS_V4 <= infoFields.length){
                        hasSLED = Integer.parseInt(infoFields[23]) == 1;
                    }

                    if(MIN_FIELDS_V5 <= infoFields.length){
                        scanEngineType = infoFields[24];
                    }

                    // KDCEX marks that the features came from the firmware report;
                    // IsFeatureInformationEx depends on this value.
                    modelType = DeviceModel.KDCEX;
                    gotModelInfo = true;
                }
                catch (NumberFormatException nfe){
                    nfe.printStackTrace();
                    // modelName and any flags parsed before the bad field keep their new values.
                    // Only modelType and the return value signal the failure.
                    modelType = DeviceModel.UNKNOWN;
                }

                // Logged on both success and failure, once at least 18 fields were present.
                DebugLog.logDebug(KDCConstants.DebugCategory.KDC_DEVICE, TAG, "KDCDeviceInfo: model updated " + modelType);
            }
        }

        return gotModelInfo;
    }

    void setFirmwareVersion(String firmwareVersion){

        this.firmwareVersion = firmwareVersion;
        // newArchitecture is only ever set to true here and never cleared, so a later version
        // without the prefix leaves it true.
        if(firmwareVersion != null && firmwareVersion.startsWith(NEW_ARCHITECTURE_PREFIX)){
            newArchitecture = true; //Firmware versions with this prefix belong to new architecture models
        }
    }

    void setDataFormat(KDCConstants.DataFormat dataFormat){
        this.dataFormat = dataFormat;
    }

    void setReady(boolean ready){
        this.ready = ready;
    }

    boolean isExtended1(){
        return hasExtended1;
    }

    void setUhfModuleType(KDCConstants.UHFModuleType uhfModuleType){
        // A null argument is ignored, so the field never becomes null and writeToParcel can call
        // ordinal() on it.
        if(uhfModuleType != null){
            this.uhfModuleType = uhfModuleType;
        }
    }

    void setUhfDataFormat(KDCConstants.UHFDataFormat uhfDataFormat){
        if(uhfDataFormat != null){
            this.uhfDataFormat = uhfDataFormat;
        }
    }
}
