/*
 * Keeps a scanner's symbology settings as an 8-byte bit set and maps each Symbology value to a bit
 * or field inside it. The constructors copy the device bytes with each 4-byte half reversed, then
 * pick either the 2D list or the alternate list. That choice sets is2D, which decides whether
 * Enable and IsEnabled use getIndex or getAltIndex. OCR and MRZ entries skip the bit index: they
 * live in byte 7 and take effect only in the matching mrzMode. toSettingsString reverses each half
 * back into hex.
 */
package pelvatia.kdc.sdk;

import java.util.ArrayList;
import java.util.Locale;

import pelvatia.kdc.sdk.KDCConstants.MRZMode;
import pelvatia.kdc.sdk.KDCConstants.Symbology;

/** Symbology settings class.
 *
 */
@SuppressWarnings("unused")
public class KDCSymbology implements Cloneable
{
    private final String tag = "KDCSymbology";
    /**
     * Set only by applyMrzFilter and resetAvailable; it selects which index each symbology maps
     * to.
     */
    private boolean is2D;
    private boolean isNewArchitecture;
    private ArrayList<KDCConstants.Symbology> availableSymbologies;
    /**
     * Each 4-byte half is held in reverse of the device order; bytes 4 to 7 are used by 2D models,
     * and byte 7 also carries the OCR and MRZ fields.
     */
    private byte[] settingBytes = new byte[8];
    private MRZMode mrzMode = MRZMode.MRZ_MODE_NONE;

    @Override
    public KDCSymbology clone() throws CloneNotSupportedException {
        KDCSymbology obj = (KDCSymbology)super.clone();
        // super.clone would share the array, so the copy gets its own 8 bytes and Enable on the
        // copy leaves the original's bits alone.
        obj.settingBytes = new byte[8];
        System.arraycopy(settingBytes, 0, obj.settingBytes, 0, settingBytes.length);
        obj.mrzMode = mrzMode;
        obj.is2D = is2D;
        obj.isNewArchitecture = isNewArchitecture;
        // The list is rebuilt for the copy instead of sharing the original's list, and this must
        // follow the mrzMode copy because applyMrzFilter reads it.
        if (obj.is2D)
            obj.applyMrzFilter();
        else
            obj.resetAvailable();

        return obj;
    }

    /**
     * @param settingBytes bytes
     */
    KDCSymbology(byte[] settingBytes)
    {
        availableSymbologies = new ArrayList<>();
        // Null or fewer than 4 bytes leaves all eight bytes zero with the non-2D list; input
        // {0x11,0x22,0x33,0x44} is stored as {0x44,0x33,0x22,0x11,0,0,0,0}.
        if (settingBytes != null && settingBytes.length >= 4) {
            this.settingBytes[0] = settingBytes[3];
            this.settingBytes[1] = settingBytes[2];
            this.settingBytes[2] = settingBytes[1];
            this.settingBytes[3] = settingBytes[0];

            // In this constructor the input length alone picks the list: 8 or more bytes selects
            // 2D, and 4 to 7 bytes selects the alternate list.
            if (settingBytes.length >= 8) {
                this.settingBytes[4] = settingBytes[7];
                this.settingBytes[5] = settingBytes[6];
                this.settingBytes[6] = settingBytes[5];
                this.settingBytes[7] = settingBytes[4];

                // mrzMode still holds its MRZ_MODE_NONE initializer here, so the filter drops
                // every OCR entry and MRZ.
                this.applyMrzFilter();
            } else {
                this.settingBytes[4] = this.settingBytes[5] = this.settingBytes[6] = this.settingBytes[7] = 0;
                this.resetAvailable();
            }
        } else {
            this.settingBytes[0] = this.settingBytes[1] = this.settingBytes[2] = this.settingBytes[3] = 0;
            this.settingBytes[4] = this.settingBytes[5] = this.settingBytes[6] = this.settingBytes[7] = 0;
            this.resetAvailable();
        }
    }

    /**
     * Unlike the one-argument constructor, the 2D choice comes from deviceInfo and not from the
     * input length, and a null deviceInfo selects the alternate list.
     */
    KDCSymbology(byte[] settingBytes, KDCDeviceInfo deviceInfo, MRZMode mrzMode)
    {
        availableSymbologies = new ArrayList<>();
        if (settingBytes != null && settingBytes.length >= 4) {
            this.settingBytes[0] = settingBytes[3];
            this.settingBytes[1] = settingBytes[2];
            this.settingBytes[2] = settingBytes[1];
            this.settingBytes[3] = settingBytes[0];

            if (settingBytes.length >= 8) {
                this.settingBytes[4] = settingBytes[7];
                this.settingBytes[5] = settingBytes[6];
                this.settingBytes[6] = settingBytes[5];
                this.settingBytes[7] = settingBytes[4];
            } else {
                this.settingBytes[4] = this.settingBytes[5] = this.settingBytes[6] = this.settingBytes[7] = 0;
            }
        } else {
            this.settingBytes[0] = this.settingBytes[1] = this.settingBytes[2] = this.settingBytes[3] = 0;
            this.settingBytes[4] = this.settingBytes[5] = this.settingBytes[6] = this.settingBytes[7] = 0;
        }

        this.mrzMode = mrzMode==null ? MRZMode.MRZ_MODE_NONE : mrzMode;
        isNewArchitecture = (deviceInfo!=null && deviceInfo.IsNewArchitectureModel());
        if (deviceInfo!=null && deviceInfo.IsModel2D())
            this.applyMrzFilter();
        else
            this.resetAvailable();
    }

    /** Switches to the 2D symbology list and drops the OCR and MRZ entries
     * that the current MRZ mode does not allow.
     */
    private void applyMrzFilter()
    {
        availableSymbologies = Symbology.getIndexedSymbologies();
        is2D = true;

        // OCR entries stay only in OCR or OCR_MRZ mode, and MRZ stays only in MRZ or OCR_MRZ mode.
        if (mrzMode != MRZMode.MRZ_MODE_OCR_MRZ && mrzMode != MRZMode.MRZ_MODE_OCR) {
            availableSymbologies.remove(Symbology.OCR_OFF);
            availableSymbologies.remove(Symbology.OCR_A);
            availableSymbologies.remove(Symbology.OCR_B);
            availableSymbologies.remove(Symbology.OCR_US_CURRENCY);
            availableSymbologies.remove(Symbology.OCR_MICR_E13B);
            availableSymbologies.remove(Symbology.OCR_SEMI_FONT);
        }

        if (mrzMode != MRZMode.MRZ_MODE_OCR_MRZ && mrzMode != MRZMode.MRZ_MODE_MRZ)
            availableSymbologies.remove(Symbology.MRZ);
    }

    /** Switches to the non-2D symbology list.
     */
    private void resetAvailable()
    {
        availableSymbologies = Symbology.getAltIndexedSymbologies();
        is2D = false;
    }

    /** Enables the specified symbology, if it is supported.
     * @param symbology Symbology
     * @param enable True to enable
     */
    public void Enable(Symbology symbology, boolean enable)
    {
        switch (symbology) {
            case OCR_OFF:
            case OCR_A:
            case OCR_B:
            case OCR_US_CURRENCY:
            case OCR_MICR_E13B:
            case OCR_SEMI_FONT:
                if (mrzMode == MRZMode.MRZ_MODE_OCR || mrzMode == MRZMode.MRZ_MODE_OCR_MRZ) {
                    if (enable) {
                        // The low three bits of byte 7 hold one OCR font number from 0 to 5, so
                        // they are cleared before the new number is set: enabling OCR_B leaves
                        // those bits as 010, and OCR_OFF leaves 000. A disable request changes
                        // nothing.
                        settingBytes[7] &= (byte)0xf8;
                        if (symbology == Symbology.OCR_A)
                            settingBytes[7] |= 0x01;
                        else if (symbology == Symbology.OCR_B)
                            settingBytes[7] |= 0x02;
                        else if (symbology == Symbology.OCR_US_CURRENCY)
                            settingBytes[7] |= 0x03;
                        else if (symbology == Symbology.OCR_MICR_E13B)
                            settingBytes[7] |= 0x04;
                        else if (symbology == Symbology.OCR_SEMI_FONT)
                            settingBytes[7] |= 0x05;
                    }
                }
                break;
            case MRZ:
                if (mrzMode == MRZMode.MRZ_MODE_MRZ || mrzMode == MRZMode.MRZ_MODE_OCR_MRZ) {
                    // The MRZ flag is bit 0x40 of byte 7 on new-architecture models and 0x01 on
                    // others; IsEnabled reads the same bit.
                    byte bitMask = isNewArchitecture ? (byte)0x40 : (byte)0x01;
                    if (enable)
                        settingBytes[7] |= bitMask;
                    else
                        settingBytes[7] &= ~bitMask;
                }
                break;
            default:
                // An index of -1 means the symbology has no bit in the current list, so the call
                // does nothing; index 13 would select byte 1 and ByteUtils.bitMask(13).
                int bitIndex = is2D ? symbology.getIndex() : symbology.getAltIndex();
                int byteIndex = bitIndex / 8;

                if (bitIndex != -1) {
                    if (enable)
                        settingBytes[byteIndex] = (byte)((settingBytes[byteIndex] | ByteUtils.bitMask(bitIndex)));
                    else
                        settingBytes[byteIndex] = (byte)(settingBytes[byteIndex] & ~ByteUtils.bitMask(bitIndex));
                }
                break;
        }
    }

    /** Returns the supported symbologies.
     * @return Supported symbologies.
     */
    public ArrayList<Symbology> GetAvailableSymbologies() { return availableSymbologies; }

    /** Returns the enabled symbologies.
     * @return Enabled symbologies.
     */
    public ArrayList<Symbology> GetSelectedSymbologies()
    {
        ArrayList<Symbology> rstList = new ArrayList<>();

        // Only entries of the current list are checked, so OCR or MRZ entries removed by the MRZ
        // filter never appear here.
        for (Symbology symbology : availableSymbologies) {
            if (IsEnabled(symbology))
                rstList.add(symbology);
        }

        return rstList;
    }

    /** Returns true if the specified symbology is enabled.
     * @param symbology Symbology
     * @return True if the symbology is enabled, false otherwise.
     */
    public boolean IsEnabled(Symbology symbology)
    {
        switch (symbology) {
            case OCR_OFF:
            case OCR_A:
            case OCR_B:
            case OCR_US_CURRENCY:
            case OCR_MICR_E13B:
            case OCR_SEMI_FONT:
                if (mrzMode == MRZMode.MRZ_MODE_OCR || mrzMode == MRZMode.MRZ_MODE_OCR_MRZ) {
                    // Exactly one OCR entry reads as enabled, the one whose number matches these
                    // three bits; values 6 and 7 match none.
                    int typeCChannel = (settingBytes[7] & 0x07);
                    return typeCChannel == 0 && symbology == Symbology.OCR_OFF ||
                        typeCChannel == 1 && symbology == Symbology.OCR_A ||
                        typeCChannel == 2 && symbology == Symbology.OCR_B ||
                        typeCChannel == 3 && symbology == Symbology.OCR_US_CURRENCY ||
                        typeCChannel == 4 && symbology == Symbology.OCR_MICR_E13B ||
                        typeCChannel == 5 && symbology == Symbology.OCR_SEMI_FONT;
                }
                return false;
            case MRZ:
            {
                byte bitMask = isNewArchitecture ? (byte)0x40 : (byte)0x01;
                int rst = 0;
                // Outside MRZ and OCR_MRZ modes the result is false whatever byte 7 holds.
                if (mrzMode == MRZMode.MRZ_MODE_MRZ || mrzMode == MRZMode.MRZ_MODE_OCR_MRZ)
                    rst = settingBytes[7] & bitMask;
                return rst > 0;
            }
            default:
                int bitIndex = is2D ? symbology.getIndex() : symbology.getAltIndex();
                int rst = bitIndex == -1 ? 0 : (settingBytes[bitIndex/8] & ByteUtils.bitMask(bitIndex));
                // Masking with 0xff makes the value non-negative, so a set top bit (0x80) still
                // counts as enabled.
                return ((byte)rst&0xff) > 0;
        }
    }

    /**
     * @param deviceInfo Device information.
     */
    String toSettingsString(KDCDeviceInfo deviceInfo)
    {
        StringBuilder numString = new StringBuilder();
        // Bytes are written from index 3 down to 0, which restores device order: the stored
        // {0x44,0x33,0x22,0x11} yields the hex of 0x11, 0x22, 0x33, 0x44 in that order.
        numString.append(ByteUtils.byteToHex(settingBytes[3]));
        numString.append(ByteUtils.byteToHex(settingBytes[2]));
        numString.append(ByteUtils.byteToHex(settingBytes[1]));
        numString.append(ByteUtils.byteToHex(settingBytes[0]));
        // The second half is appended after '#' only for 2D models, so a null deviceInfo gives the
        // first four bytes alone.
        if (deviceInfo != null && deviceInfo.IsModel2D()) {
            numString.append("#");
            numString.append(ByteUtils.byteToHex(settingBytes[7]));
            numString.append(ByteUtils.byteToHex(settingBytes[6]));
            numString.append(ByteUtils.byteToHex(settingBytes[5]));
            numString.append(ByteUtils.byteToHex(settingBytes[4]));
        }

        // Locale.US keeps upper-casing independent of the device's default locale.
        return numString.toString().toUpperCase(Locale.US);
    }

    /**
     * @return Setting bytes.
     */
    byte[] getSettingBytes() { return settingBytes; }

    /**
     * @param group Symbology type.
     * @return Symbology list.
     */
    ArrayList<Symbology> getSymbologiesOfType(int group)
    {
        ArrayList<Symbology> rst = new ArrayList<>();

        // Only the current available list is scanned, so the result depends on the 2D choice and
        // on the MRZ filter.
        for (Symbology symbology : this.availableSymbologies) {
            if (symbology.getGroup() == group)
                rst.add(symbology);
        }

        return rst;
    }
}
