/*
 * Holds a barcode reader's option flags as an 8-byte bit set and converts between those bytes and
 * named BarcodeOption values. The constructors load raw bytes, reversing each 4-byte word, and
 * pick 1D or 2D indexing; that choice decides whether getIndex or getAltIndex locates an option's
 * bit and which options count as available. Enable and IsEnabled map the MSI names onto their GS1
 * counterparts, and enabling first clears the other members of a mutually exclusive group.
 * toHexString writes the bytes back in their received order, adding a second word after "#" for 2D
 * models.
 */
package pelvatia.kdc.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pelvatia.kdc.sdk.KDCConstants.BarcodeOption;
import pelvatia.kdc.sdk.KDCConstants.MRZMode;

public class KDCBarcodeOption implements Cloneable{

    private final String tag = "KDCBarcodeOption";

    /**
     * Bit position p lives in byte p / 8; each 4-byte word is stored reversed, so input
     * {0x11,0x22,0x33,0x44} becomes {0x44,0x33,0x22,0x11,0,0,0,0}.
     */
    private byte[] bits = new byte[8];
    /**
     * Selects getIndex (true) or getAltIndex (false) as the bit position of every option, and
     * which option list is available.
     */
    private boolean is2D;

    private ArrayList<BarcodeOption> availableOptions = new ArrayList<BarcodeOption>();
    private MRZMode mrzMode = MRZMode.MRZ_MODE_NONE;

    /**
     * Here the 2D case is inferred from the input alone: 8 or more bytes means 2D, while 4 to 7
     * bytes leave the upper word zero and use 1D. Null or shorter input gives all-zero flags with
     * 1D indexing, and mrzMode keeps its default.
     */
    KDCBarcodeOption(byte[] bytes) {
        if( bytes != null && bytes.length >= 4 ) {
            bits[0] = bytes[3];
            bits[1] = bytes[2];
            bits[2] = bytes[1];
            bits[3] = bytes[0];
            if( bytes.length >= 8 ) {
                bits[4] = bytes[7];
                bits[5] = bytes[6];
                bits[6] = bytes[5];
                bits[7] = bytes[4];

                // 8 option bytes mean a 2D device
                use2DOptions();
                return;
            }
            bits[4] = 0;
            bits[5] = 0;
            bits[6] = 0;
            bits[7] = 0;
        } else {
            // use default setting
            bits[0] = 0;
            bits[1] = 0;
            bits[2] = 0;
            bits[3] = 0;
            bits[4] = 0;
            bits[5] = 0;
            bits[6] = 0;
            bits[7] = 0;
        }

        use1DOptions();
    }

    /**
     * Unlike the byte-only constructor, 1D or 2D indexing comes from the device model, not the
     * input length; a null devInfo falls back to 1D and a null mrzMode keeps the default.
     */
    KDCBarcodeOption(byte[] bytes, KDCDeviceInfo devInfo, MRZMode mrzMode) {
        if( bytes != null && bytes.length >= 4 ) {
            bits[0] = bytes[3];
            bits[1] = bytes[2];
            bits[2] = bytes[1];
            bits[3] = bytes[0];
            if( bytes.length >= 8 ) {
                bits[4] = bytes[7];
                bits[5] = bytes[6];
                bits[6] = bytes[5];
                bits[7] = bytes[4];
            } else {
                bits[4] = 0;
                bits[5] = 0;
                bits[6] = 0;
                bits[7] = 0;
            }
        } else {
            // use default setting
            bits[0] = 0;
            bits[1] = 0;
            bits[2] = 0;
            bits[3] = 0;
            bits[4] = 0;
            bits[5] = 0;
            bits[6] = 0;
            bits[7] = 0;
        }
    	
        // set mrz mode
        this.mrzMode = mrzMode != null ? mrzMode : this.mrzMode;

        // set barcode options
        if( devInfo != null && devInfo.IsModel2D() )
            use2DOptions();
        else
            use1DOptions();
    }
    
    private void use2DOptions() {
        is2D = true;
        availableOptions = BarcodeOption.getIndexedOptions();
    }
    private void use1DOptions() {
        is2D = false;
        availableOptions = BarcodeOption.getAltIndexedOptions();
    }

    /**
     * The MSI names share bits with the GS1 options, so they are redirected before any lookup.
     */
    public void Enable(BarcodeOption option, boolean newEnable) {

        switch( option ) {
            case MSI_VERSION_ON:
                option = BarcodeOption.GS1_VERSION_ON;
                break;
            case MSI_128_EMULATION:
                option = BarcodeOption.GS1_128_EMULATION;
                break;
            case MSI_RSS_EMULATION:
                option = BarcodeOption.GS1_RSS_EMULATION;
                break;
        }
        
        if( newEnable ) {
            // options of the same group exclude each other
            List<BarcodeOption> groupedOptions = null;
            switch( option ) {
                case CODABAR_CHECK_DIGIT_VERIFY_NO_TRANSMIT:
                case CODABAR_CHECK_DIGIT_VERIFY_TRANSMIT:
                    groupedOptions = getOptionsByGroup(3);
                    break;
                case CODABAR_CONCATENATION_ON:
                case CODABAR_CONCATENATION_REQUIRE:
                    groupedOptions = getOptionsByGroup(4);
                    break;
                case CODE39_CHECK_DIGIT_VERIFY_NO_TRANSMIT:
                case CODE39_CHECK_DIGIT_VERIFY_TRANSMIT:
                    groupedOptions = getOptionsByGroup(5);
                    break;
                case I2OF5_CHECK_DIGIT_VERIFY_NO_TRANSMIT:
                case I2OF5_CHECK_DIGIT_VERIFY_TRANSMIT:
                    groupedOptions = getOptionsByGroup(6);
                    break;
                case POSI_CODE_AB_LIMITED_A_ON:
                case POSI_CODE_AB_LIMITED_B_ON:
                    groupedOptions = getOptionsByGroup(7);
                    break;
                case GS1_128_EMULATION:
                case GS1_RSS_EMULATION:
                    groupedOptions = getOptionsByGroup(8);
                    break;
            }
            // Every group member, the requested option included, is cleared before the requested
            // bit is set below, so at most one member of the group stays on. Groups are looked up
            // only among the available options.
            if( groupedOptions != null ) for( BarcodeOption groupedOption : groupedOptions ) {
                int mask = is2D ? groupedOption.getIndex() : groupedOption.getAltIndex();
                int n = mask / 8;
                bits[n] &= ~ByteUtils.bitMask(mask);
            }
        }
        
        // For example, position 10 selects bits[1], since 10 / 8 = 1.
        int mask = is2D ? option.getIndex() : option.getAltIndex();
        int n = mask / 8;
        if( newEnable )
            bits[n] |= ByteUtils.bitMask(mask);
        else
            bits[n] &= ~ByteUtils.bitMask(mask);
    }

    public ArrayList<BarcodeOption> GetAvailableBarcodeOptions() {
        return availableOptions;
    }

    /**
     * Results keep the order of the available list, and the MSI names report the state of their
     * GS1 bits.
     */
    public ArrayList<BarcodeOption> GetSelectedBarcodeOptions() {
        ArrayList<BarcodeOption> selectedOptions = new ArrayList<>();
        for(BarcodeOption each : availableOptions) {
            if( IsEnabled(each) )
                selectedOptions.add(each);
        }
        return selectedOptions;
    }

    public boolean IsEnabled(BarcodeOption option) {
        boolean enabled = false;

        switch( option ) {
            case MSI_VERSION_ON:
                option = BarcodeOption.GS1_VERSION_ON;
                break;
            case MSI_128_EMULATION:
                option = BarcodeOption.GS1_128_EMULATION;
                break;
            case MSI_RSS_EMULATION:
                option = BarcodeOption.GS1_RSS_EMULATION;
                break;
        }

        int mask = is2D ? option.getIndex() : option.getAltIndex();
        int n = mask / 8;
        // The cast and & 0xff make the masked value non-negative, so a byte whose top bit is set
        // (negative as a Java byte) still reads as enabled.
        if( ((byte)(bits[n] & ByteUtils.bitMask(mask)) & 0xff) > 0 )
            enabled = true;

        return enabled;
    }

    /**
     * Output order undoes the constructor's reversal, so the hex string matches the bytes as
     * received: the example bits above give "11223344". Whether the second word is written depends
     * on devInfo, not on is2D.
     */
    String toHexString(KDCDeviceInfo devInfo) {

        StringBuilder builder = new StringBuilder();
        builder.append(ByteUtils.byteToHex(bits[3]));
        builder.append(ByteUtils.byteToHex(bits[2]));
        builder.append(ByteUtils.byteToHex(bits[1]));
        builder.append(ByteUtils.byteToHex(bits[0]));

        if( devInfo != null && devInfo.IsModel2D() ) {
            builder.append("#");
            builder.append(ByteUtils.byteToHex(bits[7]));
            builder.append(ByteUtils.byteToHex(bits[6]));
            builder.append(ByteUtils.byteToHex(bits[5]));
            builder.append(ByteUtils.byteToHex(bits[4]));
        }

        // Locale.US keeps the uppercase mapping of the hex digits independent of the default
        // locale.
        return builder.toString().toUpperCase(Locale.US);
    }
    
    @Override
    public KDCBarcodeOption clone() throws CloneNotSupportedException {
    	KDCBarcodeOption barcodeOption = (KDCBarcodeOption)super.clone();
    	// A new array keeps the copy's flags independent of this object; super.clone would
    	// otherwise share the same array.
    	barcodeOption.bits = new byte[8];
    	System.arraycopy(this.bits, 0, barcodeOption.bits, 0, this.bits.length);
    	barcodeOption.mrzMode = this.mrzMode;
    	// Re-running use2DOptions or use1DOptions reassigns the copy's available-option list to
    	// match its indexing scheme.
    	if( (barcodeOption.is2D = this.is2D) == true )
    		barcodeOption.use2DOptions();
    	else
    		barcodeOption.use1DOptions();
    		
    	return barcodeOption;
    }
    
    /**
     * The internal array itself is returned, so writes to it change this object's flags.
     */
    byte[] getBits() {
    	return bits;
    }
    
    /**
     * Filters only the options available to the current indexing scheme; an unknown group yields
     * an empty list.
     */
    ArrayList<BarcodeOption> getOptionsByGroup(int group) {
        ArrayList<BarcodeOption> options = new ArrayList<BarcodeOption>();
        for(BarcodeOption option : availableOptions) {
            if( option.getGroup() == group )
                options.add(option);
        }
        return options;
    }
}
