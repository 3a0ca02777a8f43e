package internal.device;

/**
 * KDC reader models, written from the callers in pelvatia.kdc.sdk (KDCDeviceInfo, KDCData): only the
 * constants and fields they use. The SDK's model table (serial-number designator and feature set of
 * each model) is not in the repository, so no model carries a designator or features here: a serial
 * number matches no model and stays UNKNOWN, and KDCEX takes its features from the firmware report.
 */
public enum DeviceModel {
    UNKNOWN(""),
    KDC4XXLD("KDC4XXLD"),
    KDC4XXC("KDC4XXC"),
    SKX5("SKX5"),
    KDC450UHF("KDC450UHF"),
    KDCEX("KDCEX");

    public final String modelDesignator = "";
    public final String modelName;
    public final boolean is2D = false;
    public final boolean msr = false;
    public final boolean gps = false;
    public final boolean nfc = false;
    public final boolean uhf = false;
    public final boolean cdma = false;
    public final boolean wifi = false;
    public final boolean keypad = false;
    public final boolean vib = false;
    public final boolean disp = false;
    public final boolean barcode = false;
    public final boolean pos = false;
    public final boolean passportReader = false;
    public final boolean fingerPrint = false;
    public final boolean bluetooth = false;
    public final boolean msric = false;

    DeviceModel(String modelName) {
        this.modelName = modelName;
    }
}
