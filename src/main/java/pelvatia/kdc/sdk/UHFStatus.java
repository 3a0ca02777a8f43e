package pelvatia.kdc.sdk;

import android.util.SparseIntArray;

/**
 * Result of a UHF command or an object that contains UHF inventory results
 *
 * <p> The {@link #GetRawErrorCode()} returns the result code as received from 
 * the KDC device. The {@link #GetErrorCode()} returns the grouped error code 
 * as defined in the UHFStatus class.
 *
 * <p> The {@link #GetUHFDataFormat()} and {@link #SetUHFDataFormat(KDCConstants.UHFDataFormat)} 
 * functions allow you to get or set the respective KDC Mobile SDK data format 
 * to be used with UHF operations.
 */
public class UHFStatus {

    /**
     * Until setRawErrorCode runs, both getters report UHF_COMMON_ERROR.
     */
    private int rawErrorCode = UHF_COMMON_ERROR;
    private KDCConstants.UHFDataFormat dataFormat = KDCConstants.UHFDataFormat.BINARY;

    /**
     * 0x0100 lies outside the low byte, so masking can never produce it. GetErrorCode returns it
     * by an explicit check.
     */
    public static final int UHF_COMMON_ERROR = 0x0100;
    public static final int UHF_NONE_ERROR = 0x00FF;
    public static final int UHF_UART_FAILED = 0x00B0;
    public static final int UHF_SPI_FAILED = 0x00B1;
    public static final int UHF_I2C_FAILED = 0x00B2;
    public static final int UHF_GPIO_FAILED = 0x00B3;

    /** @hide */
    public static final int UHF_REGISTRY_UPDATE_FAILED = 0x00A0;

    /** @hide */
    public static final int UHF_REGISTRY_ERASE_FAILED = 0x00A1;

    /** @hide */
    public static final int UHF_REGISTRY_WRITE_FAILED = 0x00A2;

    /** @hide */
    public static final int UHF_REGISTRY_NOT_EXIST = 0x00A3;

    public static final int UHF_HANDLE_ACQUISITION_FAILED = 0x0081;
    public static final int UHF_ACCESS_PASSWORD_FAILED = 0x0082;
    public static final int UHF_ABNORMAL_ANTENNA = 0x00FC;
    public static final int UHF_NOT_TAG_SELECTED = 0x00FE;

    public static final int UHF_SUCCESS = 0x0000;
    public static final int UHF_NOT_SUPPORTED = 0x0001;
    public static final int UHF_INSUFFICIENT_PRIVILEGES = 0x0002;
    public static final int UHF_MEMORY_OVERRUN = 0x0003;
    public static final int UHF_MEMORY_LOCKED = 0x0004;
    public static final int UHF_CRYPTO_SUITE_ERROR = 0x0005;
    public static final int UHF_COMMAND_NOT_ENCAPSULATED = 0x0006;

    public static final int UHF_RESPONSE_BUFFER_OVERFLOW = 0x0007;
    public static final int UHF_SECURITY_TIMEOUT = 0x0008;

    public static final int UHF_INSUFFICIENT_POWER = 0x000B;
    public static final int UHF_NON_SPECIFIC_ERROR = 0x000F;
    public static final int UHF_SENSOR_SCHEDULING_CONFIG = 0x0011;
    public static final int UHF_TAG_BUSY = 0x0012;
    public static final int UHF_MEASUREMENT_TYPE_NOT_SUPPORTED = 0x0013;

    public static final int UHF_NO_TAG_DETECTED = 0x0080;
    public static final int UHF_CRC_ERROR = 0x0090;
    public static final int UHF_RX_TIMEOUT = 0x0091;

    public static final int UHF_NOT_SUPPORTED_COMMAND = 0x00E0;
    public static final int UHF_UNDEFINED_COMMAND = 0x00E1;
    public static final int UHF_INVALID_PARAMETER = 0x00E2;
    public static final int UHF_TOO_HIGH_PARAMETER = 0x00E3;
    public static final int UHF_TOO_LOW_PARAMETER = 0x00E4;
    public static final int UHF_NOT_AUTO_READ_MODE = 0x00E6;
    public static final int UHF_GET_LAST_RESPONSE_FAILED = 0x00E7;
    public static final int UHF_RESET_READER_FAILED = 0x00E9;
    public static final int UHF_RFID_BLOCK_CONTROL_FAILED = 0x00EA;
    public static final int UHF_AUTO_READ_IN_OPERATION = 0x00EB;
    public static final int UHF_CONTROL_TEST_FAILED = 0x00E8;

    public static final int UHF_AUTO_READ_OPERATION_FAILED = 0x00E5;
    public static final int UHF_UNDEFINED_OTHER_ERROR = 0x00F0;
    public static final int UHF_VERIFY_WRITE_OPERATION_FAILED = 0x00F1;
    
    /**
     * Base value of module specific raw error codes. Raw codes whose high 
     * byte matches this value are translated through the error map.
     */
    private static final int errorBase = 0x5000;
    private static final int errorBaseAlt = 0x5000;

    /** @hide */
    public static final int UHF_NO_TAG_ERROR = 0x5036;

    /** @hide */
    public static final int UHF_EPC_MATCH_LENGTH_TOO_LONG = 0x504C;

    /** @hide */
    public static final int UHF_COMMAND_ERROR = 0x5011;

    /** @hide */
    public static final int UHF_MCU_RESET_ERROR = 0x5020;

    /** @hide */
    public static final int UHF_CW_ON_ERROR = 0x5021;

    /** @hide */
    public static final int UHF_ANTENNA_MISSING = 0x5022;

    /** @hide */
    public static final int UHF_WRITE_FLASH_ERROR = 0x5023;

    /** @hide */
    public static final int UHF_READ_FLASH_ERROR = 0x5024;

    /** @hide */
    public static final int UHF_SET_OUTPUT_POWER_ERROR = 0x5025;

    /** @hide */
    public static final int UHF_TAG_INVENTORY_ERROR = 0x5031;

    /** @hide */
    public static final int UHF_TAG_READ_ERROR = 0x5032;

    /** @hide */
    public static final int UHF_TAG_WRITE_ERROR = 0x5033;

    /** @hide */
    public static final int UHF_TAG_LOCK_ERROR = 0x5034;

    /** @hide */
    public static final int UHF_TAG_KILL_ERROR = 0x5035;

    /** @hide */
    public static final int UHF_INVENTORY_ACCESS_ERROR = 0x5037;

    /** @hide */
    public static final int UHF_BUFFER_IS_EMPTY = 0x5038;

    /** @hide */
    public static final int UHF_ACCESS_PASSWORD_ERROR = 0x5040;

    /** @hide */
    public static final int UHF_PARAMETER_ERROR = 0x5041;

    /** @hide */
    public static final int UHF_WORD_COUNT_TOO_LONG = 0x5042;

    /** @hide */
    public static final int UHF_MEMBANK_OUT_OF_RANGE = 0x5043;

    /** @hide */
    public static final int UHF_LOCK_REGION_OUT_OF_RANGE = 0x5044;

    /** @hide */
    public static final int UHF_LOCK_ACTION_OUT_OF_RANGE = 0x5045;

    /** @hide */
    public static final int UHF_ADDRESS_ERROR = 0x5046;

    /** @hide */
    public static final int UHF_ANTENNA_ID_OUT_OF_RANGE = 0x5047;

    /** @hide */
    public static final int UHF_OUTPUT_POWER_OUT_OF_RANGE = 0x5048;

    /** @hide */
    public static final int UHF_FREQUENCY_REGION_OUT_OF_RANGE = 0x5049;

    /** @hide */
    public static final int UHF_BAUDRATE_OUT_OF_RANGE = 0x504A;

    /** @hide */
    public static final int UHF_BEEPER_MODE_OUT_OF_RANGE = 0x504B;

    /** @hide */
    public static final int UHF_EPC_MATCH_LENGTH_ERROR = 0x504D;

    /** @hide */
    public static final int UHF_EPC_MATCH_MODE_ERROR = 0x504E;

    /** @hide */
    public static final int UHF_FREQUENCY_RANGE_ERROR = 0x504F;

    /** @hide */
    public static final int UHF_GET_RN16_ERROR = 0x5050;

    /** @hide */
    public static final int UHF_DRM_MODE_ERROR = 0x5051;

    /** @hide */
    public static final int UHF_PLL_LOCK_ERROR = 0x5052;

    /** @hide */
    public static final int UHF_RF_CHIP_NO_RESPONSE = 0x5053;

    /** @hide */
    public static final int UHF_ACHIEVE_OUPUT_POWER_ERROR = 0x5054;

    /** @hide */
    public static final int UHF_FIRMWARE_AUTHENTICATION_ERROR = 0x5055;

    /** @hide */
    public static final int UHF_SPECTRUM_REGULATION_ERROR = 0x5056;

    /** @hide */
    public static final int UHF_OUTPUT_POWER_TOO_LOW = 0x5057;

    private static final int zeroCode = 0x0000;
    /**
     * Every mapped value is zero or positive, so -1 cannot be mistaken for a real mapping.
     */
    private static final int notFound = 0xFFFFFFFF;  // For this algorithm, -1 means not found in map
    private static final int highByteMask = 0xFF00;
    private static final int lowByteMask = 0x00FF;

    /**
     * Like errorBase, these two act only as keys in errorMap.
     */
    private static final int errorBaseLimit = 0x5010;
    private static final int errorBaseMax = 0x50FF;

    /**
     * Keyed by raw code. It is filled once in the static block below and only read afterwards.
     */
    private static final SparseIntArray errorMap;
    static{
        errorMap = new SparseIntArray();

        // Both base codes map to UHF_SUCCESS, so raw 0x5000 and 0x5010 report success.
        errorMap.put( errorBase, zeroCode );
        errorMap.put( errorBaseLimit, zeroCode );

        // Many raw codes share one result. GetErrorCode therefore loses detail, and
        // GetRawErrorCode is the way to tell them apart.
        errorMap.put( UHF_COMMAND_ERROR, UHF_NOT_SUPPORTED_COMMAND );
        errorMap.put( UHF_MCU_RESET_ERROR, UHF_RESET_READER_FAILED );
        errorMap.put( UHF_CW_ON_ERROR, UHF_RESET_READER_FAILED );
        errorMap.put( UHF_ANTENNA_MISSING, UHF_ABNORMAL_ANTENNA );
        errorMap.put( UHF_WRITE_FLASH_ERROR, UHF_REGISTRY_UPDATE_FAILED );
        errorMap.put( UHF_READ_FLASH_ERROR, UHF_REGISTRY_UPDATE_FAILED );
        errorMap.put( UHF_SET_OUTPUT_POWER_ERROR, UHF_RESET_READER_FAILED );
        errorMap.put( UHF_TAG_INVENTORY_ERROR, UHF_HANDLE_ACQUISITION_FAILED );
        errorMap.put( UHF_TAG_READ_ERROR, UHF_HANDLE_ACQUISITION_FAILED );
        errorMap.put( UHF_TAG_WRITE_ERROR, UHF_HANDLE_ACQUISITION_FAILED );
        errorMap.put( UHF_TAG_LOCK_ERROR, UHF_MEMORY_LOCKED );
        errorMap.put( UHF_TAG_KILL_ERROR, UHF_HANDLE_ACQUISITION_FAILED );
        errorMap.put( UHF_NO_TAG_ERROR, UHF_NO_TAG_DETECTED );
        errorMap.put( UHF_INVENTORY_ACCESS_ERROR, UHF_HANDLE_ACQUISITION_FAILED );
        errorMap.put( UHF_BUFFER_IS_EMPTY, UHF_HANDLE_ACQUISITION_FAILED );
        errorMap.put( UHF_ACCESS_PASSWORD_ERROR, UHF_ACCESS_PASSWORD_FAILED );
        errorMap.put( UHF_PARAMETER_ERROR, UHF_INVALID_PARAMETER );
        errorMap.put( UHF_WORD_COUNT_TOO_LONG, UHF_INVALID_PARAMETER );
        errorMap.put( UHF_MEMBANK_OUT_OF_RANGE, UHF_INVALID_PARAMETER );
        errorMap.put( UHF_LOCK_REGION_OUT_OF_RANGE, UHF_INVALID_PARAMETER );
        errorMap.put( UHF_LOCK_ACTION_OUT_OF_RANGE, UHF_INVALID_PARAMETER );
        errorMap.put( UHF_ADDRESS_ERROR, UHF_INVALID_PARAMETER );
        errorMap.put( UHF_ANTENNA_ID_OUT_OF_RANGE, UHF_INVALID_PARAMETER );
        errorMap.put( UHF_OUTPUT_POWER_OUT_OF_RANGE, UHF_INVALID_PARAMETER );
        errorMap.put( UHF_FREQUENCY_REGION_OUT_OF_RANGE, UHF_INVALID_PARAMETER );
        errorMap.put( UHF_BAUDRATE_OUT_OF_RANGE, UHF_INVALID_PARAMETER );
        errorMap.put( UHF_BEEPER_MODE_OUT_OF_RANGE, UHF_INVALID_PARAMETER );
        errorMap.put( UHF_EPC_MATCH_LENGTH_TOO_LONG, UHF_INVALID_PARAMETER );
        errorMap.put( UHF_EPC_MATCH_LENGTH_ERROR, UHF_INVALID_PARAMETER );
        errorMap.put( UHF_EPC_MATCH_MODE_ERROR, UHF_INVALID_PARAMETER );
        errorMap.put( UHF_FREQUENCY_RANGE_ERROR, UHF_INVALID_PARAMETER );
        errorMap.put( UHF_GET_RN16_ERROR, UHF_RESET_READER_FAILED );
        errorMap.put( UHF_DRM_MODE_ERROR, UHF_RESET_READER_FAILED );
        errorMap.put( UHF_PLL_LOCK_ERROR, UHF_RESET_READER_FAILED );
        errorMap.put( UHF_RF_CHIP_NO_RESPONSE, UHF_RESET_READER_FAILED );
        errorMap.put( UHF_ACHIEVE_OUPUT_POWER_ERROR, UHF_RESET_READER_FAILED );
        errorMap.put( UHF_FIRMWARE_AUTHENTICATION_ERROR, UHF_RESET_READER_FAILED );
        errorMap.put( UHF_SPECTRUM_REGULATION_ERROR, UHF_RESET_READER_FAILED );
        errorMap.put( UHF_OUTPUT_POWER_TOO_LOW, UHF_INSUFFICIENT_POWER );

        // This gives the same value the low-byte fallback would: 0x50FF & 0xFF = 0x00FF.
        errorMap.put( errorBaseMax, UHF_NONE_ERROR );
    }

    /**
     * Returns the KDC Mobile SDK error code. The KDC Mobile SDK defines 
     * reclassified and generic result codes generated from raw result codes, 
     * in order to facilitate determination of the cause of errors in the UHF 
     * modules. It determines the cause of error based on raw error codes.
     */
    public int GetErrorCode() {
        // This check must come first. Otherwise 0x0100 & 0x00FF = 0 would read as UHF_SUCCESS.
        if (rawErrorCode == UHF_COMMON_ERROR)
            return UHF_COMMON_ERROR;
        else if((rawErrorCode & highByteMask) == errorBase) {
            int mapErr = errorMap.get(rawErrorCode, notFound);
            if(mapErr != notFound)
                return mapErr;

            // A 0x50xx code that is not in the map keeps only its low byte, as do all other codes:
            // 0x5039 becomes 0x39 and 0x0182 becomes 0x82.
            return rawErrorCode & lowByteMask;
        } else
            return rawErrorCode & lowByteMask;
    }

    /**
     * Returns the value of reported raw error code. Parse this error code 
     * for error reasons.
     */
    public int GetRawErrorCode() {
        return rawErrorCode;
    }

    /** Gets the KDC Mobile SDK data format to use for UHF parameters. */
    public KDCConstants.UHFDataFormat GetUHFDataFormat() {
        return dataFormat;
    }

    /** Sets the KDC Mobile SDK data format to use for UHF parameters. */
    public void SetUHFDataFormat( KDCConstants.UHFDataFormat value ) {
        // null is ignored and the previous format is kept. The starting format is BINARY.
        if( value != null ) {
            this.dataFormat = value;
        }
    }

    /** @hide */
    void setRawErrorCode( int errorCode ) {
        this.rawErrorCode = errorCode;
    }
}
