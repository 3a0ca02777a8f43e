/*
 * Defines the SDK's shared constants: plain int constants for connection states, result codes and
 * UHF lock bits, and nested enums for device settings, data formats and symbologies. Most enums
 * pair a stored number or their ordinal with a static lookup that scans values() in declaration
 * order and returns the first match. When nothing matches, the lookup returns null, so callers
 * must check the result. The Bluetooth delay lookups are the exception: they clamp out-of-range
 * input instead. BarcodeOption and Symbology also turn each constant into a single bit of a 32-bit
 * word through getMask, and their list helpers pick which constants belong to each numbering.
 */
package pelvatia.kdc.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Contains a variety of global definition used throughout the SDK.
 */
public class KDCConstants {

    // region public static constants
    public static final int CONNECTION_STATE_NONE = 0;
    /**
     * These are plain ints from 0 to 8, one distinct value per state, so they can be compared with
     * == or used in a switch. Zero is the no-connection state, and nothing in this class checks
     * that a stored state falls inside this range.
     */
    public static final int CONNECTION_STATE_LISTEN = 1;
    public static final int CONNECTION_STATE_CONNECTING = 2;
    public static final int CONNECTION_STATE_CONNECTED = 3;
    public static final int CONNECTION_STATE_LOST = 4;
    public static final int CONNECTION_STATE_FAILED = 5;
    public static final int CONNECTION_STATE_CONNECTED_XP67 = 6;
    public static final int CONNECTION_STATE_INITIALIZING = 7;
    public static final int CONNECTION_STATE_INITIALIZING_FAILED = 8;

    /**
     * Zero means no result code. Every other code in this class lies from 61440 to 62988, grouped
     * by numeric block: general codes at 61440 and 61952 to 61954, GATT codes at 62208 to 62221,
     * USB at 62464 and download codes at 62976 to 62988.
     */
    public static final int RCODE_NONE = 0;

    /**
     * Not every non-zero code here is a failure. RCODE_DOWNLOAD_WAIT_DOWNLOAD_DATA (62986) is
     * documented as progress, so a test that treats any non-zero code as an error also catches it
     * unless that code is handled first.
     */
    public static final int RCODE_UNKNOWN_FAILED = 61440;

    /**
     * Failure, Device is not available.
     */
    public static final int RCODE_UNAVAILABLE = 61952;

    /**
     * Failure, Initialization required.
     */
    public static final int RCODE_INITIALIZATION_FAILED = 61954;

    /**
     * Failure, Operation failed.
     */
    public static final int RCODE_OPERATION_FAILED = 61953;

    /**
     * Failure, USB, Device permission not granted.
     */
    public static final int RCODE_USB_NO_PERMISSION = 62464;

    /**
     * Failure, GATT, Unknown failed.
     */
    public static final int RCODE_GATT_FAILURE = 62208;

    /**
     * Failure, GATT, Phone does not have required security level.
     */
    public static final int RCODE_GATT_INSUFFICIENT_AUTHENTICATION = 62209;

    /**
     * Failure, GATT, The operation requested is not supported.
     */
    public static final int RCODE_GATT_REQUEST_NOT_SUPPORTED = 62210;

    /**
     * Failure, GATT, Phone does not have required encryption.
     */
    public static final int RCODE_GATT_INSUFFICIENT_ENCRYPTION = 62211;

    /**
     * Failure, GATT, An invalid parameter was supplied as part of offset.
     */
    public static final int RCODE_GATT_INVALID_OFFSET = 62212;

    /**
     * Failure, GATT, The length of the value is invalid.
     */
    public static final int RCODE_GATT_INVALID_ATTRIBUTE_LENGTH = 62213;

    /**
     * Failure, GATT, Connection is congested.
     */
    public static final int RCODE_GATT_CONNECTION_CONGESTED = 62214;

    /**
     * Failure, GATT, Service is not found.
     */
    public static final int RCODE_GATT_DISCOVER_SERVICE = 62215;

    /**
     * Failure, GATT, Characteristic is not found.
     */
    public static final int RCODE_GATT_DISCOVER_CHARACTERISTIC = 62216;

    /**
     * Failure, GATT, Failed to read characteristic value.
     */
    public static final int RCODE_GATT_READ_VALUE = 62217;

    /**
     * The GATT codes run consecutively from 62208 to 62221, but the write codes below are declared
     * out of numeric order (62220 before 62219), and so are the download codes further down. Each
     * value is still distinct, so match codes by value rather than by position in the source, and
     * pick a new code by checking the numbers already taken.
     */
    public static final int RCODE_GATT_READ_NOT_PERMITTED = 62218;


    /**
     * Failure, GATT, Phone is not allowed to write characteristic value.
     */
    public static final int RCODE_GATT_WRITE_NOT_PERMITTED = 62220;

    /**
     * Failure, GATT, Failed to write characteristic value.
     */
    public static final int RCODE_GATT_WRITE_VALUE = 62219;

    /**
     * Failure, GATT, Failed to write descriptor CCCD.
     */
    public static final int RCODE_GATT_WRITE_CCCD_FAIL = 62221;

    /**
     * Failure, Download Error.
     */
    public static final int RCODE_DOWNLOAD_ERROR = 62976;

    /**
     * Failure, Download Error, Invalid state for download.
     */
    public static final int RCODE_DOWNLOAD_INVALID_STATE = 62977;

    /**
     * Failure, Download Error, Invalid target for download.
     */
    public static final int RCODE_DOWNLOAD_INVALID_TARGET = 62985;

    /**
     * Failure, Download Error, Invalid parameter for the command.
     */
    public static final int RCODE_DOWNLOAD_INVALID_PARAMETER = 62978;

    /**
     * Failure, Download Error, No response from device.
     */
    public static final int RCODE_DOWNLOAD_NO_RESPONSE = 62979;

    /**
     * Failure, Download Error, Response from device is invalid.
     */
    public static final int RCODE_DOWNLOAD_INVALID_RESPONSE = 62980;

    /**
     * Failure, Download Error, Device requests for resending.
     */
    public static final int RCODE_DOWNLOAD_ERROR_RESEND = 62981;

    /**
     * Failure, Download Error, Packets were received with invalid CRC.
     */
    public static final int RCODE_DOWNLOAD_ERROR_CRC = 62982;

    /**
     * Failure, Download Error, Invalid packet size.
     */
    public static final int RCODE_DOWNLOAD_INVALID_PACKET_SIZE = 62983;

    /**
     * Failure, Download Error, Flash writing failed.
     */
    public static final int RCODE_DOWNLOAD_FLASH_WRITE_FAILED = 62984;

    /**
     * Failure, Download Error, Mode entering failed.
     */
    public static final int RCODE_DOWNLOAD_ERROR_ENTER_MODE = 62988;

    /**
     * Progress, Download, Waiting for download data.
     */
    public static final int RCODE_DOWNLOAD_WAIT_DOWNLOAD_DATA = 62986;

    /**
     * Failure, Download Error, Download not supported.
     */
    public static final int RCODE_DOWNLOAD_NOT_SUPPORTED = 62987;

    /**
     * Each *_LOCK constant is a single bit in bits 0 to 9, and its paired *_MASK is the same bit
     * shifted left by 10: for the access password, 128 << 10 = 131072. The PERM_ variant of each
     * area uses the next lower bit, so the kill password, access password, EPC, TID and user areas
     * each hold two adjacent bits. Because no two constants share a bit, any combination can be
     * OR-ed together without collision.
     */
    public static final int UHF_ACCESS_PWD_LOCK = 128;
    public static final int UHF_ACCESS_PWD_MASK = 131072;
    public static final int UHF_ACCESS_PWD_PERM_LOCK = 64;
    public static final int UHF_ACCESS_PWD_PERM_MASK = 65536;
    /**
     * The cycle, DR, inventory, session, SEL, TREXT and truncate constants are small selector
     * values starting at 0 inside their own family. They are not bit flags, and values from
     * different families coincide, so a number alone doesn't say which setting it belongs to.
     */
    public static final int UHF_CYCLE_M1 = 0;
    public static final int UHF_CYCLE_M2 = 1;
    public static final int UHF_CYCLE_M4 = 2;
    public static final int UHF_CYCLE_M8 = 3;
    public static final int UHF_DR_08 = 0;
    public static final int UHF_DR_64 = 1;
    public static final int UHF_EPC_MEMORY_LOCK = 32;
    public static final int UHF_EPC_MEMORY_MASK = 32768;
    public static final int UHF_EPC_MEMORY_PERM_LOCK = 16;
    public static final int UHF_EPC_MEMORY_PERM_MASK = 16384;
    public static final int UHF_INVENTORY_A = 0;
    public static final int UHF_INVENTORY_B = 1;
    public static final int UHF_KILL_PWD_LOCK = 512;
    public static final int UHF_KILL_PWD_MASK = 524288;
    public static final int UHF_KILL_PWD_PERM_LOCK = 256;
    public static final int UHF_KILL_PWD_PERM_MASK = 262144;
    /**
     * The value 4 is also used by UHF_TID_MEMORY_PERM_LOCK, so this flag and the lock bits must
     * travel in separate fields to stay distinguishable.
     */
    public static final int UHF_SELECTED_FLAG = 4;
    public static final int UHF_SEL_ALL = 0;
    public static final int UHF_SEL_ALL_EX = 1;
    public static final int UHF_SEL_NOT_SL = 2;
    public static final int UHF_SEL_SL = 3;
    public static final int UHF_SESSION_S0 = 0;
    public static final int UHF_SESSION_S1 = 1;
    public static final int UHF_SESSION_S2 = 2;
    public static final int UHF_SESSION_S3 = 3;
    public static final int UHF_TID_MEMORY_LOCK = 8;
    public static final int UHF_TID_MEMORY_MASK = 8192;
    public static final int UHF_TID_MEMORY_PERM_LOCK = 4;
    public static final int UHF_TID_MEMORY_PERM_MASK = 4096;
    public static final int UHF_TREXT_NO_PILOT = 0;
    public static final int UHF_TREXT_USE_PILOT = 1;
    public static final int UHF_TRUNCATE_DISABLE = 0;
    public static final int UHF_TRUNCATE_ENABLE = 1;
    public static final int UHF_USER_MEMORY_LOCK = 2;
    public static final int UHF_USER_MEMORY_MASK = 2048;
    public static final int UHF_USER_MEMORY_PERM_LOCK = 1;
    public static final int UHF_USER_MEMORY_PERM_MASK = 1024;
    // endregion public static constants



    // region constructor(s)
    private KDCConstants() {
    }
    // endregion constructor(s)



    // region public static enumerations
    public enum AppDataType {
        UNKNOWN,
        COMPLIANT,
        NONCOMPLIANT
    }



    /**
     * Each constant stores the key length in bytes, which is the bit length divided by 8:
     * AES_192_BITS holds 24 because 192 / 8 = 24. GetValue returns that byte count, not the bit
     * count.
     */
    public enum AESBitLengths {
        /**
         * AES 128 bits
         */
        AES_128_BITS(16),

        /**
         * AES 192 bits
         */
        AES_192_BITS(24),

        /**
         * AES 256 bits
         */
        AES_256_BITS(32);

        private final int value;

        AESBitLengths(int newValue) {
            value = newValue;
        }

        public int GetValue() {
            return value;
        }

        /**
         * Matches by position, not by the stored byte length. fromOrdinal(1) gives AES_192_BITS,
         * while fromOrdinal(24) and any number outside 0 to 2 give null.
         */
        static AESBitLengths fromOrdinal(int i) {
            for (AESBitLengths e : AESBitLengths.values()) {
                if (e.ordinal() == i) {
                    return e;
                }
            }

            return null;
        }
    }



    public enum AgingTestMode {
        AGING_BARCODE(1),
        AGING_RFID(2);

        private final int value;

        AgingTestMode(int newValue) {
            value = newValue;
        }

        public int GetValue() {
            return value;
        }

        /**
         * Matches the stored value, which starts at 1 rather than 0. So 1 gives AGING_BARCODE, 2
         * gives AGING_RFID, and 0 or any other number gives null.
         */
        static AgingTestMode fromValue(int v) {
            for (AgingTestMode mode : AgingTestMode.values()) {
                if (v == mode.value) {
                    return mode;
                }
            }

            return null;
        }
    }



    /**
     * How to include AIM ID information when reading barcodes.
     */
    public enum AIMIDStatus {
        /**
         * Do not include AIMID information when reading barcodes.
         */
        NONE(0),

        /**
         * Include AIMID information as prefix when reading barcodes.
         */
        PREFIX(1),

        /**
         * Include AIMID information as suffix when reading barcodes.
         */
        SUFFIX(2);

        private final int value;

        AIMIDStatus(int newValue) {
            value = newValue;
        }

        /**
         * Returns 3. Here each stored value equals the constant's ordinal, so fromValue and an
         * ordinal lookup give the same answer for 0 to 2.
         */
        static int count() {
            return AIMIDStatus.values().length;
        }

        public int GetValue() {
            return value;
        }

        /**
         * Linear scan over the three constants. Any value outside 0 to 2 returns null, so callers
         * must handle a missing status.
         */
        static AIMIDStatus fromValue(int v) {
            for (AIMIDStatus status : AIMIDStatus.values()) {
                if (status.GetValue() == v) {
                    return status;
                }
            }

            return null;
        }
    }



    /**
     * Each option carries an index, an altIndex and a group. The index (0 to 62, or -1) places the
     * option in a pair of 32-bit words: 0 to 31 go in the first word and 32 to 62 in the second.
     * The altIndex (0 to 31, or -1) places it in a separate single word. UPCE_AS_UPCA,
     * EAN8_AS_EAN13, UPCE_AS_EAN13 and UPCA_AS_EAN13 have both. MSI_VERSION_ON, MSI_128_EMULATION
     * and MSI_RSS_EMULATION have neither. Apart from -1, no index or altIndex is repeated. The
     * group, from 1 to 8, is only stored and returned here.
     */
    public enum BarcodeOption {
        CODABAR_NO_START_STOP_CHARS(-1, 0, 1),
        REVERSE_DIRECTION(-1, 4, 1),
        UPCE_AS_UPCA(28, 9, 1),
        EAN8_AS_EAN13(26, 10, 1),
        UPCE_AS_EAN13(25, 11, 1),
        RETURN_CHECK_DIGIT(-1, 12, 1),
        VERIFY_CHECK_DIGIT(-1, 13, 1),
        WIDE_SCAN_ANGLE(-1, 14, 1),
        HIGH_FILTER_MODE(-1, 15, 1),
        UPCA_AS_EAN13(27, 19, 1),
        I2OF5_VERIFY_CHECK_DIGIT(-1, 22, 1),
        CODE39_VERIFY_CHECK_DIGIT(-1, 23, 1),
        I2OF5_RETURN_CHECK_DIGIT(-1, 26, 1),
        CODE39_RETURN_CHECK_DIGIT(-1, 27, 1),
        UPCE_RETURN_CHECK_DIGIT(-1, 28, 1),
        UPCA_RETURN_CHECK_DIGIT(-1, 29, 1),
        EAN8_RETURN_CHECK_DIGIT(-1, 30, 1),
        EAN13_RETURN_CHECK_DIGIT(-1, 31, 1),
        CODABAR_TRANSMIT_START_STOP(0, -1, 1),
        CODABAR_CHECK_DIGIT_VERIFY_NO_TRANSMIT(1, -1, 3),
        CODABAR_CHECK_DIGIT_VERIFY_TRANSMIT(2, -1, 3),
        CODABAR_CONCATENATION_ON(3, -1, 4),
        CODABAR_CONCATENATION_REQUIRE(4, -1, 4),
        CODE39_TRANSMIT_START_STOP(8, -1, 1),
        CODE39_CHECK_DIGIT_VERIFY_NO_TRANSMIT(9, -1, 5),
        CODE39_CHECK_DIGIT_VERIFY_TRANSMIT(10, -1, 5),
        CODE39_APPEND_ON(11, -1, 1),
        CODE39_FULL_ASCII_ON(12, -1, 1),
        I2OF5_CHECK_DIGIT_VERIFY_NO_TRANSMIT(16, -1, 6),
        I2OF5_CHECK_DIGIT_VERIFY_TRANSMIT(17, -1, 6),
        CODE11_CHECK_DIGIT(20, -1, 1),
        CODE128_ISBT_CONCATENATION_ON(21, -1, 1),
        TELEPEN_AIM_OUTPUT_AIM(22, -1, 1),
        POSI_CODE_AB_LIMITED_A_ON(30, -1, 7),
        POSI_CODE_AB_LIMITED_B_ON(31, -1, 7),
        UPCA_CHECK_DIGIT_VERIFY(32, -1, 2),
        UPCA_NUMBER_SYSTEM_ON(33, -1, 2),
        UPCA_2DIGIT_ADDENDA_ON(34, -1, 2),
        UPCA_5DIGIT_ADDENDA_ON(35, -1, 2),
        UPCA_ADDENDA_REQUIRED(36, -1, 2),
        UPCA_ADDENDA_SEPARATOR_ON(37, -1, 2),
        UPCA_EXTENDED_COUPON_CODE_ON(38, -1, 2),
        UPCE_EXPAND_ON(39, -1, 2),
        UPCE_ADDENDA_REQUIRED(40, -1, 2),
        UPCE_ADDENDA_SEPARATOR_ON(41, -1, 2),
        UPCE_CHECK_DIGIT_ON(42, -1, 2),
        UPCE_NUMBER_SYSTEM_ON(43, -1, 2),
        UPCE_2DIGIT_ADDENDA_ON(44, -1, 2),
        UPCE_5DIGIT_ADDENDA_ON(45, -1, 2),
        EAN13_CHECK_DIGIT_VERIFY(46, -1, 2),
        EAN13_2DIGIT_ADDENDA_ON(47, -1, 2),
        EAN13_5DIGIT_ADDENDA_ON(48, -1, 2),
        EAN13_ADDENDA_REQUIRED(49, -1, 2),
        EAN13_ADDENDA_SEPARATOR_ON(50, -1, 2),
        EAN13_ISBN_TRANSLATOR_ON(51, -1, 2),
        POSTNET_CHECK_DIGIT_TRANSMIT(52, -1, 2),
        PLANETCODE_CHECK_DIGIT_TRANSMIT(53, -1, 2),
        EAN8_VERIFY_CHECK_DIGIT(54, -1, 2),
        EAN8_2DIGIT_ADDENDA_ON(55, -1, 2),
        EAN8_5DIGIT_ADDENDA_ON(56, -1, 2),
        EAN8_ADDENDA_REQUIRED(57, -1, 2),
        EAN8_ADDENDA_SEPARATOR_ON(58, -1, 2),
        MSI_VERIFY_CHECK_CHARACTER_TRANSMIT(59, -1, 2),
        MSI_VERSION_ON(-1, -1, 2),
        MSI_128_EMULATION(-1, -1, 2),
        MSI_RSS_EMULATION(-1, -1, 2),
        GS1_VERSION_ON(60, -1, 2),
        GS1_128_EMULATION(61, -1, 8),
        GS1_RSS_EMULATION(62, -1, 8);

        private final int index;
        private final int altIndex;
        private final int group;

        BarcodeOption(int newIndex, int newAltIndex, int newGroup) {
            index = newIndex;
            altIndex = newAltIndex;
            group = newGroup;
        }

        /**
         * Any altIndex from 0 to 31 finds at most one option. Passing -1 returns
         * CODABAR_TRANSMIT_START_STOP, the first option declared without an altIndex, rather than
         * null.
         */
        static BarcodeOption fromAltIndex(int i) {
            for (BarcodeOption option : BarcodeOption.values()) {
                if (option.altIndex == i) {
                    return option;
                }
            }

            return null;
        }

        /**
         * Builds a new list on each call, in declaration order and unsorted. It therefore begins
         * with the four conversion options (indexes 28, 26, 25, 27) before index 0.
         */
        static ArrayList<BarcodeOption> getIndexedOptions() {
            ArrayList<BarcodeOption> list = new ArrayList<>();
            for (BarcodeOption option : BarcodeOption.values()) {
                if (option.index != -1) {
                    list.add(option);
                }
            }
            return list;
        }

        /**
         * Builds a new list in declaration order without sorting. It comes out in ascending
         * altIndex order (0, 4, 9, 10 … 31) only because the constants are declared that way;
         * inserting a new constant out of place changes the order.
         */
        static ArrayList<BarcodeOption> getAltIndexedOptions() {
            ArrayList<BarcodeOption> list = new ArrayList<>();
            for (BarcodeOption option : BarcodeOption.values()) {
                if (option.altIndex != -1) {
                    list.add(option);
                }
            }
            return list;
        }

        int getIndex() {
            return index;
        }

        int getAltIndex() {
            return altIndex;
        }

        // Bit mask of the option within its 32-bit word.
        int getMask() {
            // The index takes precedence over the altIndex. For UPCE_AS_UPCA (index 28, altIndex
            // 9) the result is 1 << 28, so code that places this option by its altIndex must
            // compute 1 << getAltIndex() itself.
            int i = index;
            if (i > -1) {
                if (i < 32) {
                    return 1 << i;
                }
                // Subtraction binds tighter than <<, so this is 1 << (i - 32).
                // UPCA_2DIGIT_ADDENDA_ON, with index 34, gives 1 << 2 = 4. The largest index is
                // 62, so the shift stays between 0 and 30.
                return 1 << i - 32;
            }
            // Reached only when the index is -1. CODABAR_NO_START_STOP_CHARS (altIndex 0) gives 1.
            // For the three MSI_ options whose altIndex is also -1, Java uses only the low five
            // bits of the shift distance. So 1 << -1 equals 1 << 31, which is Integer.MIN_VALUE.
            return 1 << altIndex;
        }

        int getGroup() {
            return group;
        }

        /**
         * Indexes other than -1 are unique, so each one finds at most one option. Passing -1
         * returns CODABAR_NO_START_STOP_CHARS, the first option declared without an index.
         */
        static BarcodeOption fromIndex(int i) {
            for (BarcodeOption option : BarcodeOption.values()) {
                if (option.index == i) {
                    return option;
                }
            }

            return null;
        }

        /**
         * Counts every constant, including those with no index or altIndex. This is therefore
         * larger than the size of either list returned above.
         */
        static int count() {
            return BarcodeOption.values().length;
        }
    }



    public enum BarcodeScanMode {
        // Scan while aiming.
        SCAN_WITH_AIM(0),

        // Scan after aiming.
        SCAN_AFTER_AIM(1);

        private final int value;

        BarcodeScanMode(int newValue) {
            value = newValue;
        }

        public int GetValue() {
            return value;
        }

        /**
         * Each stored value equals the ordinal (0 or 1). Any other number returns null.
         */
        static BarcodeScanMode fromValue(int v) {
            for (BarcodeScanMode mode : BarcodeScanMode.values()) {
                if (mode.GetValue() == v) {
                    return mode;
                }
            }

            return null;
        }
    }



    /**
     * Delay, in minutes, before Bluetooth is powered off automatically.
     */
    public enum BluetoothAutoPowerOffDelay {
        /**
         * 1 minute
         */
        MINUTE_1(1),

        /**
         * 2 minutes
         */
        MINUTES_2(2),

        /**
         * 3 minutes
         */
        MINUTES_3(3),

        /**
         * 4 minutes
         */
        MINUTES_4(4),

        /**
         * 5 minutes
         */
        MINUTES_5(5),

        /**
         * 6 minutes
         */
        MINUTES_6(6),

        /**
         * 7 minutes
         */
        MINUTES_7(7),

        /**
         * 8 minutes
         */
        MINUTES_8(8),

        /**
         * 9 minutes
         */
        MINUTES_9(9),

        /**
         * 10 minutes
         */
        MINUTES_10(10),

        /**
         * 11 minutes
         */
        MINUTES_11(11),

        /**
         * 12 minutes
         */
        MINUTES_12(12),

        /**
         * 13 minutes
         */
        MINUTES_13(13),

        /**
         * 14 minutes
         */
        MINUTES_14(14),

        /**
         * 15 minutes
         */
        MINUTES_15(15),

        /**
         * 16 minutes
         */
        MINUTES_16(16),

        /**
         * 17 minutes
         */
        MINUTES_17(17),

        /**
         * 18 minutes
         */
        MINUTES_18(18),

        /**
         * 19 minutes
         */
        MINUTES_19(19),

        /**
         * 20 minutes
         */
        MINUTES_20(20),

        /**
         * 21 minutes
         */
        MINUTES_21(21),

        /**
         * 22 minutes
         */
        MINUTES_22(22),

        /**
         * 23 minutes
         */
        MINUTES_23(23),

        /**
         * 24 minutes
         */
        MINUTES_24(24),

        /**
         * 25 minutes
         */
        MINUTES_25(25),

        /**
         * 26 minutes
         */
        MINUTES_26(26),

        /**
         * 27 minutes
         */
        MINUTES_27(27),

        /**
         * 28 minutes
         */
        MINUTES_28(28),

        /**
         * 29 minutes
         */
        MINUTES_29(29),

        /**
         * 30 minutes
         */
        MINUTES_30(30);

        /**
         * Minutes, from 1 to 30 with no gaps, one constant per minute, so each ordinal is its
         * value minus 1.
         */
        private final int value;

        BluetoothAutoPowerOffDelay(int newValue) {
            value = newValue;
        }

        public int GetValue() {
            return value;
        }

        static BluetoothAutoPowerOffDelay fromValue(int v) {
            // Zero and negative input map to the 5-minute default, not to the nearest end:
            // fromValue(0) gives MINUTES_5, while fromValue(31) gives MINUTES_30.
            if (v < 1) {
                return BluetoothAutoPowerOffDelay.MINUTES_5;
            }

            for (BluetoothAutoPowerOffDelay e : BluetoothAutoPowerOffDelay.values()) {
                if (e.GetValue() == v) {
                    return e;
                }
            }

            // Reached only for values above 30, since every integer from 1 to 30 has a constant.
            // Such values clamp to the maximum, so this lookup never returns null.
            return MINUTES_30;
        }
    }



    /**
     * Delay, in seconds, before Bluetooth is powered on automatically.
     */
    public enum BluetoothAutoPowerOnDelay {
        /**
        Disabled.
         */
        DISABLED,

        /**
        1 second
         */
        SECOND_1,

        /**
        2 seconds
         */
        SECONDS_2,

        /**
        3 seconds
         */
        SECONDS_3,

        /**
        4 seconds
         */
        SECONDS_4,

        /**
        5 seconds
         */
        SECONDS_5,

        /**
        6 seconds
         */
        SECONDS_6,

        /**
        7 seconds
         */
        SECONDS_7,

        /**
        8 seconds
         */
        SECONDS_8,

        /**
        9 seconds
         */
        SECONDS_9,

        /**
        10 seconds
         */
        SECONDS_10;

        /**
         * DISABLED sits at ordinal 0 and each later constant adds one second, so the ordinal
         * equals the delay in seconds: 4 gives SECONDS_4. Negative input yields DISABLED and
         * anything above 10 clamps to SECONDS_10, so this lookup never returns null.
         */
        static BluetoothAutoPowerOnDelay fromOrdinal(int i) {
            if (i < 0) {
                return BluetoothAutoPowerOnDelay.DISABLED;
            }

            for (BluetoothAutoPowerOnDelay e : BluetoothAutoPowerOnDelay.values()) {
                if (i == e.ordinal()) {
                    return e;
                }
            }

            return SECONDS_10;
        }
    }



    public enum BrightnessLevel {
        LEVEL0,
        LEVEL1,
        LEVEL2,
        LEVEL3,
        LEVEL4,
        LEVEL5,
        LEVEL6,
        LEVEL7,
        LEVEL8,
        LEVEL9,
        LEVEL10,
        LEVEL11,
        LEVEL12,
        LEVEL13,
        LEVEL14,
        LEVEL15;

        /**
         * Sixteen levels, whose ordinals 0 to 15 match the number in each name. fromOrdinal(16) or
         * a negative number returns null.
         */
        static BrightnessLevel fromOrdinal(int i) {
            for (BrightnessLevel e : BrightnessLevel.values()) {
                if (i == e.ordinal()) {
                    return e;
                }
            }

            return null;
        }
    }



    public enum ButtonLockType {
        SCAN_BUTTON_ONLY,
        UP_DOWN_SCAN,
        ALL_BUTTONS
    }



    /**
     * Percentages from 40 to 90 in steps of 10.
     */
    public enum ChargingThreshold {

        /**
         * 40%
         */
        THRESHOLD_40(40),

        /**
         * 50%
         */
        THRESHOLD_50(50),

        /**
         * 60%
         */
        THRESHOLD_60(60),

        /**
         * 70%
         */
        THRESHOLD_70(70),

        /**
         * 80%
         */
        THRESHOLD_80(80),

        /**
         * 90%
         */
        THRESHOLD_90(90);

        private final int value;

        ChargingThreshold(int newValue) {
            value = newValue;
        }

        public int GetValue() {
            return value;
        }

        /**
         * Requires an exact stored percentage. fromValue(45) returns null rather than a
         * neighbouring threshold.
         */
        static ChargingThreshold fromValue(int v) {
            for (ChargingThreshold threshold : ChargingThreshold.values()) {
                if (v == threshold.GetValue()) {
                    return threshold;
                }
            }

            return null;
        }
    }



    /**
     * Connection modes available on i Series KDC.
     */
    public enum ConnectionMode {
        /**
        Connection mode is unknown.
         */
        NONE,

        /**
         * Unlike KDCConnectionMode, this enum stores no number and has no lookup. NONE holds
         * ordinal 0, so a zero ordinal means the mode is unknown.
         */
        BLUETOOTH_CLASSIC,

        BLUETOOTH_SMART,

        EZVSP,

        USB_HOST
    }



    public enum DataDelimiter {

        /**
         * No delimiter.
         */
        NONE,

        /**
         * Tab delimiter.
         */
        TAB,

        /**
         * Space character delimiter.
         */
        SPACE,

        /**
         * Comma delimiter.
         */
        COMMA,

        /**
         * Semicolon delimiter.
         */
        SEMICOLON;

        /**
         * Ordinals 0 to 4 follow declaration order, so 3 gives COMMA. The same ordinal means a
         * different character in RecordDelimiter and MSRTrackSeparator.
         */
        static DataDelimiter fromOrdinal(int i) {
            for (DataDelimiter e : DataDelimiter.values()) {
                if (i == e.ordinal()) {
                    return e;
                }
            }

            return null;
        }
    }



    public enum DataFormat {

        /**
         * Combine all data without titles or delimiters.
         */
        BARCODE_ONLY,

        /**
         * Separate each packet.
         */
        PACKET_DATA;

        /**
         * Only 0 and 1 map to a constant; anything else returns null.
         */
        static DataFormat fromOrdinal(int i) {
            for (DataFormat e : DataFormat.values()) {
                if (i == e.ordinal()) {
                    return e;
                }
            }

            return null;
        }
    }



    public enum DataProcess {

        /**
         * Keyboard wedge output only.
         */
        WEDGE_ONLY,

        /**
         * Store and wedge always.
         */
        WEDGE_STORE_ALWAYS,

        /**
         * Store only.
         */
        STORE_ONLY,

        /**
         * Store only if sent.
         */
        STORE_IF_SENT,

        /**
         * Store only if not sent.
         */
        STORE_IF_NOT_SENT;

        /**
         * Public, unlike most lookups in this class, which are package-private. It works by
         * ordinal, so 2 gives STORE_ONLY and any number outside 0 to 4 gives null.
         */
        public static DataProcess GetDataProcess(int i) {
            for (DataProcess e : DataProcess.values()) {
                if (i == e.ordinal()) {
                    return e;
                }
            }

            return null;
        }
    }



    /**
     * Type of termination to use at the end of scanned barcode output.
     */
    public enum DataTerminator {

        /**
         * None
         */
        NONE,

        /**
         * Carriage Return
         */
        CR,

        /**
         * Line Feed
         */
        LF,

        /**
         * Carriage Return + Line Feed
         */
        CRLF,

        /**
         * Tab
         */
        TAB,

        /**
         * Right Arrow
         */
        RIGHT_ARROW,

        /**
         * Left Arrow
         */
        LEFT_ARROW,

        /**
         * Down Arrow
         */
        DOWN_ARROW,

        /**
         * Up Arrow
         */
        UP_ARROW;

        /**
         * Decodes the bytes with the platform default charset, then parses them as decimal text. A
         * null array fails in the String constructor before fromString's try block, so that
         * exception reaches the caller.
         */
        static DataTerminator fromBytes(byte[] bytes) {
            return fromString(new String(bytes));
        }

        // Parses the ordinal as decimal text.
        static DataTerminator fromString(String s) {
            // Integer.parseInt accepts an optional sign but no surrounding spaces. "3" gives CRLF,
            // while " 3" throws inside parseInt and ends in null.
            try {
                return fromOrdinal(Integer.parseInt(s));
            } catch (Exception e) {
                // Any parse failure, including null or non-numeric text such as "CR", is printed
                // and turned into null. Callers therefore can't tell bad text apart from an
                // unknown ordinal.
                e.printStackTrace();
                return null;
            }
        }

        /**
         * A well-formed number outside 0 to 8, such as 9, returns null without throwing.
         */
        static DataTerminator fromOrdinal(int i) {
            for (DataTerminator e : DataTerminator.values()) {
                if (i == e.ordinal()) {
                    return e;
                }
            }

            return null;
        }
    }



    public enum DataType {

        /**
         * Unknown data type.
         */
        UNKNOWN,

        /**
         * Barcode data type.
         */
        BARCODE,

        /**
         * MSR data type.
         */
        MSR,

        /**
         * NFC data type.
         */
        NFC,

        /**
         * GPS data type.
         */
        GPS,

        /**
         * Key event data type.
         */
        KEY_EVENT,

        /**
         * Unlike the entries above, UHF_LIST and the POS_ entries carry no description. Like every
         * other entry, each is identified only by its name and ordinal.
         */
        UHF_LIST,

        POS_MSR,

        POS_PINBLOCK,

        POS_EMV
    }



    public enum DebugCategory {
        // DEBUG Category used in SDK
        ALL_CATEGORY,
        /**
         * Plain labels with no stored value or lookup. ALL_CATEGORY comes first, at ordinal 0.
         */
        KDC_READER,
        KDC_READER_WRITE,
        KDC_READER_READ,
        KDC_READER_LOCK,
        KDC_DEVICE,
        KDC_BT,
        KDC_BT_WRITE,
        KDC_BT_READ,
        KDC_SERVICE,
        KDC_EZVSP,
        KDC_USB,
        KDC_USB_WRITE,
        KDC_USB_READ,
        KDC_USB_CDC,
        KDC_LE_SMART,
    }



    /**
     * Holds String keys rather than enum constants, so values must be compared with equals, not
     * ==, when they come from outside this class.
     */
    public static class DeviceListType {
        /**
         * List of devices attached over USB.
         */
        public static final String ATTACHED_USB_LIST = "AttachedUsbDevice";

        /**
         * List of devices that have been bonded on an Android device.
         */
        public static final String BONDED_BLUETOOTH_LIST = "BondedBluetooth";

        /**
         * List of device found after performing a Bluetooth scan.
         */
        public static final String SCANNED_BLUETOOTH_LIST = "ScannedBluetooth";
    }



    /**
     * Each stored value equals the ordinal, from 0 to 4.
     */
    public enum DeviceProfile {
        SPP(0),
        HID_iOS(1),
        iPHONE(2),
        SPP2_0(3),
        HID_NORMAL(4);

        private final int value;

        DeviceProfile(int newValue) {
            value = newValue;
        }

        public int GetValue() {
            return value;
        }

        /**
         * Any value outside 0 to 4 returns null.
         */
        static DeviceProfile fromValue(int v) {
            for (DeviceProfile profile : DeviceProfile.values()) {
                if (profile.GetValue() == v) {
                    return profile;
                }
            }

            return null;
        }
    }



    /**
     * Values run 0 to 6 and equal the ordinals, so fromValue(6) gives GRAPHIC.
     */
    public enum DisplayFormat {
        TIME_BATTERY(0),
        TYPE_TIME(1),
        TYPE_BATTERY(2),
        MEMORY(3),
        GPS(4),
        BARCODE_ONLY(5),
        GRAPHIC(6);

        private final int value;

        DisplayFormat(int newValue) {
            value = newValue;
        }

        public int GetValue() {
            return value;
        }

        static DisplayFormat fromValue(int v) {
            for (DisplayFormat format : DisplayFormat.values()) {
                if (format.GetValue() == v) {
                    return format;
                }
            }

            return null;
        }
    }



    /**
     * Has no stored value or lookup. Its only identities are the constant name and the ordinal,
     * which changes if entries are reordered.
     */
    public enum DownloadType {
        KDC_FIRMWARE,
        INTERFACE_FIRMWARE,
        POWER_DELIVERY_FIRMWARE,
        KDC_FIRMWARE_V2,
        BLE_FIRMWARE_V2,
        UHF_FIRMWARE_V2,
        BOOTLOADER_FIRMWARE_V2
    }



    /**
     * Each key string matches its own field name exactly.
     */
    public static class ErrorKey {
        public static final String KEY_ERROR_CODE = "KEY_ERROR_CODE";
        public static final String KEY_ERROR_DESCRIPTION = "KEY_ERROR_DESCRIPTION";
        public static final String KEY_ERROR_INTERNAL = "KEY_ERROR_INTERNAL";
    }



    public enum FontSize {
        FONT8X8,
        FONT10X16,
        FONT16X16,
        FONT16X24,
        FONT16X32,
        FONT24X24,
        FONT24X32,
        FONT32X32;

        /**
         * Eight sizes with ordinals 0 to 7; anything else returns null.
         */
        static FontSize fromOrdinal(int i) {
            for (FontSize e : FontSize.values()) {
                if (i == e.ordinal()) {
                    return e;
                }
            }

            return null;
        }
    }



    /**
     * Values run 1 to 10, one above each ordinal, so FUNCTION_NAME_F1 has ordinal 0 but value 1.
     */
    public enum FunctionName {
        /**
        Function key #1.
         */
        FUNCTION_NAME_F1(1),

        /**
        Function key #2.
         */
        FUNCTION_NAME_F2(2),

        /**
        Function key #3.
         */
        FUNCTION_NAME_F3(3),

        /**
        Function key #4.
         */
        FUNCTION_NAME_F4(4),

        /**
        Function key #5.
         */
        FUNCTION_NAME_F5(5),

        /**
        Function key #6.
         */
        FUNCTION_NAME_F6(6),

        /**
        Function key #7.
         */
        FUNCTION_NAME_F7(7),

        /**
        Function key #8.
         */
        FUNCTION_NAME_F8(8),

        /**
        Function key #9.
         */
        FUNCTION_NAME_F9(9),

        /**
        Function key #10.
         */
        FUNCTION_NAME_F10(10);

        private final int value;

        FunctionName(int newValue) {
            value = newValue;
        }

        public int GetValue() {
            return value;
        }

        /**
         * Matches the stored value. fromValue(1) gives FUNCTION_NAME_F1, and fromValue(0) gives
         * null.
         */
        static FunctionName fromValue(int value) {
            for (FunctionName name : FunctionName.values()) {
                if (name.GetValue() == value) {
                    return name;
                }
            }

            return null;
        }
    }



    public enum GPSPowerMode {

        /**
        Normal power mode.
         */
        NORMAL(0),

        /**
        Power saving mode.
         */
        SAVE(1);

        private final int value;

        GPSPowerMode(int newValue) {
            value = newValue;
        }

        public int GetValue() {
            return value;
        }

        /**
         * Only 0 (NORMAL) and 1 (SAVE) match; anything else returns null.
         */
        static GPSPowerMode fromValue(int v) {
            for (GPSPowerMode mode : GPSPowerMode.values()) {
                if (mode.GetValue() == v) {
                    return mode;
                }
            }

            return null;
        }
    }



    /**
     * Minutes before auto lock. Values and ordinals agree up to MINUTES_5 and diverge afterwards:
     * MINUTES_10 has ordinal 6 but value 10.
     */
    public enum HIDAutoLockTime {

        /**
         * Disable Auto lock
         */
        DISABLED(0),

        /**
         * Auto Lock after 1 minute
         */
        MINUTE_1(1),

        /**
         * Auto Lock after 2 minutes
         */
        MINUTES_2(2),

        /**
         * Auto Lock after 3 minutes
         */
        MINUTES_3(3),

        /**
         * Auto Lock after 4 minutes
         */
        MINUTES_4(4),

        /**
         * Auto Lock after 5 minutes
         */
        MINUTES_5(5),

        /**
         * Auto Lock after 10 minutes
         */
        MINUTES_10(10),

        /**
         * Auto Lock after 15 minutes
         */
        MINUTES_15(15);

        private final int value;

        HIDAutoLockTime(int newValue) {
            value = newValue;
        }

        public int GetValue() {
            return value;
        }

        /**
         * Requires an exact stored minute count. fromValue(7) returns null because nothing is
         * defined between 5 and 10.
         */
        static HIDAutoLockTime fromValue(int v) {
            for (HIDAutoLockTime time : HIDAutoLockTime.values()) {
                if (time.GetValue() == v) {
                    return time;
                }
            }

            return null;
        }
    }



    public enum HIDControlCharacter {
        DISABLE,
        ALT_NUMPAD,
        CNTL_CHAR,
        REPLACE_TO_PIPE;

        /**
         * Ordinals 0 to 3; anything else returns null.
         */
        static HIDControlCharacter fromOrdinal(int i) {
            for (HIDControlCharacter e : HIDControlCharacter.values()) {
                if (i == e.ordinal()) {
                    return e;
                }
            }

            return null;
        }
    }



    /**
     * Delay in seconds, with only 0, 1, 2, 3, 5 and 10 defined.
     */
    public enum HIDInitialDelay {

        /**
        Disabled.
         */
        DISABLED(0),

        /**
        Latency time of 1 second.
         */
        SECOND_1(1),

        /**
        Latency time of 2 seconds.
         */
        SECONDS_2(2),

        /**
        Latency time of 3 seconds.
         */
        SECONDS_3(3),

        /**
        Latency time of 5 seconds.
         */
        SECONDS_5(5),

        /**
        Latency time of 10 seconds.
         */
        SECONDS_10(10);

        private final int value;

        HIDInitialDelay(int newValue) {
            value = newValue;
        }

        public int GetValue() {
            return value;
        }

        /**
         * Needs an exact match, so fromValue(4) returns null rather than rounding to a nearby
         * delay.
         */
        static HIDInitialDelay fromValue(int v) {
            for (HIDInitialDelay delay : HIDInitialDelay.values()) {
                if (delay.GetValue() == v) {
                    return delay;
                }
            }

            return null;
        }
    }



    /**
     * Inter-character latency in milliseconds: 0, 10, 20, 30, 50 or 100.
     */
    public enum HIDInterDelay {

        /**
        Disabled.
         */
        DISABLED(0),

        /**
        Inter-character latency of 10msec.
         */
        MSECS_10(10),

        /**
        Inter-character latency of 20msec.
         */
        MSECS_20(20),

        /**
        Inter-character latency of 30msec.
         */
        MSECS_30(30),

        /**
        Inter-character latency of 50msec.
         */
        MSECS_50(50),

        /**
        Inter-character latency of 100msec.
         */
        MSECS_100(100);

        private final int value;

        HIDInterDelay(int newValue) {
            value = newValue;
        }

        public int GetValue() {
            return value;
        }

        /**
         * Matches milliseconds exactly. fromValue(40) returns null.
         */
        static HIDInterDelay fromValue(int v) {
            for (HIDInterDelay delay : HIDInterDelay.values()) {
                if (delay.GetValue() == v) {
                    return delay;
                }
            }

            return null;
        }
    }



    /**
     * Each layout's stored value equals its ordinal, from 0 to 7.
     */
    public enum HIDKeyboard {

        /**
         * US (English).
         */
        ENGLISH(0),

        /**
         * German.
         */
        GERMAN(1),

        /**
         * French.
         */
        FRENCH(2),

        /**
         * Italian.
         */
        ITALIAN(3),

        /**
         * Spanish.
         */
        SPANISH(4),

        /**
         * Japanese.
         */
        JAPANESE(5),

        /**
         * Danish.
         */
        DANISH(6),

        /**
         * Swedish.
         */
        SWEDISH(7);

        private final int value;

        HIDKeyboard(int newValue) {
            value = newValue;
        }

        public int GetValue() {
            return value;
        }

        static HIDKeyboard fromValue(int v) {
            for (HIDKeyboard keyboard : HIDKeyboard.values()) {
                if (keyboard.GetValue() == v) {
                    return keyboard;
                }
            }

            return null;
        }
    }



    /**
     * Values are minutes: 0, 10, 15, 30, 45 and 60.
     */
    public enum HibernationTimeout {

        /**
         * Disabled.
         */
        DISABLED(0),

        /**
         * 10 minutes.
         */
        MINUTES_10(10),

        /**
         * 15 minutes.
         */
        MINUTES_15(15),

        /**
         * 30 minutes.
         */
        MINUTES_30(30),

        /**
         * 45 minutes.
         */
        MINUTES_45(45),

        /**
         * 60 minutes.
         */
        MINUTES_60(60);

        private final int value;

        HibernationTimeout(int newValue) {
            value = newValue;
        }

        public int GetValue() {
            return value;
        }

        /**
         * Any other minute count, such as 20, returns null.
         */
        static HibernationTimeout fromValue(int v) {
            for (HibernationTimeout timeout : HibernationTimeout.values()) {
                if (v == timeout.GetValue()) {
                    return timeout;
                }
            }

            return null;
        }
    }



    /**
     * Each value is a distinct single bit (1 and 2). Unlike most enums here, its getter is a
     * package-private getValue in lower case.
     */
    public enum KDCConnectionMode {
        BLUETOOTH(0x0001),
        OTG(0x0002);

        private final int value;

        KDCConnectionMode(int newValue) {
            value = newValue;
        }

        int getValue() {
            return value;
        }

        /**
         * Only exact matches are found, so a value with both bits set (3) returns null.
         */
        static KDCConnectionMode fromValue(int v) {
            for (KDCConnectionMode mode : KDCConnectionMode.values()) {
                if (v == mode.value) {
                    return mode;
                }
            }

            return null;
        }
    }



    public enum LEDState {
        GREEN_LED_OFF,
        GREEN_LED_ON,
        RED_LED_OFF,
        RED_LED_ON,
        BOTH_LED_OFF,
        BOTH_LED_ON;

        /**
         * Six states with ordinals 0 to 5; anything else returns null.
         */
        static LEDState fromOrdinal(int i) {
            for (LEDState e : LEDState.values()) {
                if (i == e.ordinal()) {
                    return e;
                }
            }

            return null;
        }
    }



    /**
     * No constant uses the value 2. From FRENCH onward, values sit one above the ordinals: FRENCH
     * has ordinal 2 but value 3.
     */
    public enum Language {

        /**
         * Disable.
         */
        DISABLE(0),

        /**
         * English.
         */
        ENGLISH(1),

        /**
         * French.
         */
        FRENCH(3),

        /**
         * Italian.
         */
        ITALIAN(4),

        /**
         * Spanish.
         */
        SPANISH(5),

        /**
         * Korean.
         */
        KOREAN(6),

        /**
         * Japanese.
         */
        JAPANESE(7);

        private final int value;

        Language(int v) {
            value = v;
        }

        /**
         * Public lookup by stored value. GetLanguage(2) returns null, and GetLanguage(3) gives
         * FRENCH.
         */
        public static Language GetLanguage(int val) {
            for (Language e : Language.values()) {
                if (e.GetValue() == val) {
                    return e;
                }
            }

            return null;
        }

        public int GetValue() {
            return value;
        }
    }



    public enum MRZMode {
        MRZ_MODE_NONE,
        MRZ_MODE_OCR,
        MRZ_MODE_MRZ,
        MRZ_MODE_OCR_MRZ
    }



    public enum MSRCardType {
        /**
        ISO card.
         */
        ISO,

        OTHER_1,

        AAMVA;

        /**
         * Ordinals 0 to 2, with AAMVA at 2; anything else returns null.
         */
        static MSRCardType fromOrdinal(int i) {
            for (MSRCardType e : MSRCardType.values()) {
                if (i == e.ordinal()) {
                    return e;
                }
            }

            return null;
        }
    }



    public enum MSRDataEncryption {
        /**
        No encryption of track data.
         */
        NONE,

        AES;

        /**
         * Only 0 (NONE) and 1 (AES) map to a constant.
         */
        static MSRDataEncryption fromOrdinal(int i) {
            for (MSRDataEncryption e : MSRDataEncryption.values()) {
                if (i == e.ordinal()) {
                    return e;
                }
            }

            return null;
        }
    }



    public enum MSRDataType {
        /**
        Return payload of track being sent.
         */
        PAYLOAD,

        /**
        Return the entire packet received from the MSR.
         */
        PACKET;

        /**
         * Only 0 (PAYLOAD) and 1 (PACKET) map to a constant.
         */
        static MSRDataType fromOrdinal(int i) {
            for (MSRDataType e : MSRDataType.values()) {
                if (i == e.ordinal()) {
                    return e;
                }
            }

            return null;
        }
    }



    /**
     * Has no lookup, and TRACK1 holds ordinal 0, so a track number must have 1 subtracted before
     * it is used as an ordinal.
     */
    public enum MSRTrack {
        TRACK1,
        TRACK2,
        TRACK3
    }



    public enum MSRTrackSeparator {
        NONE,
        SPACE,
        COMMA,
        SEMICOLON,
        CR,
        LF,
        CRLF,
        TAB;

        /**
         * Eight separators with ordinals 0 to 7. CR is ordinal 4 here but 2 in RecordDelimiter, so
         * ordinals can't be shared between the two enums.
         */
        static MSRTrackSeparator fromOrdinal(int i) {
            for (MSRTrackSeparator e : MSRTrackSeparator.values()) {
                if (i == e.ordinal()) {
                    return e;
                }

            }

            return null;
        }
    }



    /**
     * The documented application and data sizes always add up to 4M: 0.5 + 3.5, 1 + 3, and so on.
     */
    public enum MemoryConfiguration {
        /**
        0.5M Application and 3.5M Data Files.
         */
        MEMORY_0P5M_3P5M(0),

        /**
        1M Application and 3M Data Files.
         */
        MEMORY_1M_3M(1),

        /**
        2M Application and 2M Data Files.
         */
        MEMORY_2M_2M(2),

        /**
        3M Application and 1M Data Files.
         */
        MEMORY_3M_1M(3),

        /**
        4M Application and 0M Data Files.
         */
        MEMORY_4M_0M(4);

        private final int value;

        MemoryConfiguration(int newValue) {
            value = newValue;
        }

        public int GetValue() {
            return value;
        }

        /**
         * Each stored value equals the ordinal (0 to 4); anything else returns null.
         */
        static MemoryConfiguration fromValue(int v) {
            for (MemoryConfiguration m : MemoryConfiguration.values()) {
                if (m.GetValue() == v) {
                    return m;
                }
            }
            return null;
        }
    }



    public enum MessageTextAttribute {

        /**
        Display normal text.
         */
        NORMAL_TEXT,

        /**
        Display reverse text.
         */
        REVERSE_TEXT;

        /**
         * Only 0 and 1 map to a constant.
         */
        static MessageTextAttribute fromOrdinal(int i) {
            for (MessageTextAttribute e : MessageTextAttribute.values()) {
                if (i == e.ordinal()) {
                    return e;
                }
            }

            return null;
        }
    }



    public enum NFCDataFormat {

        /**
         * Return the entire packet received from the NFC.
         */
        PACKET_FORMAT,

        /**
         * Return only payload of the data received from the NFC.
         */
        DATA_ONLY;

        /**
         * Only 0 (PACKET_FORMAT) and 1 (DATA_ONLY) map to a constant.
         */
        static NFCDataFormat fromOrdinal(int i) {
            for (NFCDataFormat e : NFCDataFormat.values()) {
                if (i == e.ordinal()) {
                    return e;
                }
            }

            return null;
        }
    }



    /**
     * NFC tags type supported
     */
    public enum NFCTag {
        /**
         * Type codes run consecutively from 0x70 to 0x7D, and UNDEFINED holds 0x00. No lookup from
         * a code is provided, so callers must scan values() and compare GetTypeValue themselves.
         */
        NDEF_TYPE1(0x70, "NDEF_TYPE1"),
        NDEF_TYPE2(0x71, "NDEF_TYPE2"),
        RFID(0x72, "RFID"),
        CALYPSO(0x73, "CALYPSO"),
        MIFARE_4K(0x74, "MIFARE_4K"),
        TYPE_A(0x75, "TYPE_A"),
        TYPE_B(0x76, "TYPE_B"),
        FELICA(0x77, "FELICA"),
        JEWEL(0x78, "JEWEL"),
        MIFARE_1K(0x79, "MIFARE_1K"),
        MIFARE_UL_C(0x7A, "MIFARE_UL_C"),
        MIFARE_UL(0x7B, "MIFARE_UL"),
        MIFARE_DESFIRE(0x7C, "MIFARE_DESFIRE"),
        ISO15693(0x7D, "ISO15693"),
        UNDEFINED(0x00, "UNDEFINED");

        private final int value;
        private final String label;

        NFCTag(int newValue, String newLabel) {
            value = newValue;
            label = newLabel;
        }

        public int GetTypeValue() {
            return value;
        }

        /**
         * Every label is spelled exactly like its constant, so this returns the same text as
         * name().
         */
        public String GetName() {
            return label;
        }
    }



    public enum OperationMode {

        /**
        Normal operation mode.
         */
        NORMAL(0),

        /**
        Application mode.
         */
        APPLICATION(1);

        private final int value;

        OperationMode(int newValue) {
            value = newValue;
        }

        /**
         * Returns 2. getValue is package-private, and its value equals the ordinal.
         */
        static int count() {
            return OperationMode.values().length;
        }

        int getValue() {
            return value;
        }

        /**
         * Only 0 and 1 match; anything else returns null.
         */
        static OperationMode fromValue(int v) {
            for (OperationMode mode : OperationMode.values()) {
                if (mode.value == v) {
                    return mode;
                }
            }

            return null;
        }
    }



    public enum PartialDataAction {
        /**
        Clears partial barcode data.
         */
        ERASE,

        /**
        Selects partial barcode data and waits for the complete barcode.
         */
        SELECT;

        /**
         * Only 0 (ERASE) and 1 (SELECT) map to a constant.
         */
        static PartialDataAction fromOrdinal(int i) {
            for (PartialDataAction e : PartialDataAction.values()) {
                if (i == e.ordinal()) {
                    return e;
                }

            }

            return null;
        }
    }



    public enum ReadingBeep {
        /**
        No beep when a valid barcode is read.
         */
        NONE,

        /**
        Beep a tone when a valid barcode is read.
         */
        TONE,

        /**
        Beep a sound when a valid barcode is read.
         */
        SOUND;

        /**
         * Ordinals 0 to 2; anything else returns null.
         */
        static ReadingBeep fromOrdinal(int i) {
            for (ReadingBeep e : ReadingBeep.values()) {
                if (i == e.ordinal()) {
                    return e;
                }

            }

            return null;
        }
    }



    public enum RecordDelimiter {
        /**
        No delimiter.
         */
        NONE,

        /**
        LF delimiter.
         */
        LF,

        /**
        CR delimiter.
         */
        CR,

        /**
        TAB delimiter.
         */
        TAB,

        /**
        CR+LF delimiter.
         */
        CRnLF;

        /**
         * CRnLF is ordinal 4, and LF comes before CR, which is the reverse of MSRTrackSeparator.
         */
        static RecordDelimiter fromOrdinal(int i) {
            for (RecordDelimiter e : RecordDelimiter.values()) {
                if (i == e.ordinal()) {
                    return e;
                }
            }

            return null;
        }
    }



    public enum RereadDelay {

        /**
        Barcode can be scanned continuously.
         */
        CONTINUOUS,

        /**
        Short delay before rereading barcode.
         */
        SHORT,

        /**
        Medium delay before rereading barcode.
         */
        MEDIUM,

        /**
        Long delay before rereading barcode.
         */
        LONG,

        /**
        Extra long delay before rereading barcode.
         */
        EXTRA_LONG;

        /**
         * Ordinals 0 (CONTINUOUS) to 4 (EXTRA_LONG); anything else returns null.
         */
        static RereadDelay fromOrdinal(int i) {
            for (RereadDelay e : RereadDelay.values()) {
                if (e.ordinal() == i) {
                    return e;
                }
            }

            return null;
        }
    }



    /**
     * Values step by 10 from 0 to 100.
     */
    public enum SDFindingRange {
        SD_FINDING_RANGE_DISABLE(0),
        SD_FINDING_RANGE_1M(10),
        SD_FINDING_RANGE_2M(20),
        SD_FINDING_RANGE_3M(30),
        SD_FINDING_RANGE_4M(40),
        SD_FINDING_RANGE_5M(50),
        SD_FINDING_RANGE_6M(60),
        SD_FINDING_RANGE_7M(70),
        SD_FINDING_RANGE_8M(80),
        SD_FINDING_RANGE_9M(90),
        SD_FINDING_RANGE_10M(100);

        private final int value;

        SDFindingRange(int newValue) {
            value = newValue;
        }

        public int GetValue() {
            return value;
        }

        /**
         * Needs an exact multiple of 10 from 0 to 100, so fromValue(25) returns null.
         */
        static SDFindingRange fromValue(int value) {
            for (SDFindingRange range : SDFindingRange.values()) {
                if (value == range.GetValue()) {
                    return range;
                }
            }

            return null;
        }
    }



    public enum SDFindingSecurity {
        /**
        SD Finding feature disabled.
         */
        SD_FINDING_SECURITY_DISABLE(0),

        /**
        Fixed AES key.
         */
        SD_FINDING_SECURITY_FIXED_KEY(1),

        /**
        Customized AES key.
         */
        SD_FINDING_SECURITY_CUSTOM_KEY(2);

        private final int value;

        SDFindingSecurity(int newValue) {
            value = newValue;
        }

        public int GetValue() {
            return value;
        }

        /**
         * Values 0 to 2 equal the ordinals; anything else returns null.
         */
        static SDFindingSecurity fromValue(int value) {
            for (SDFindingSecurity security : SDFindingSecurity.values()) {
                if (value == security.GetValue()) {
                    return security;
                }
            }

            return null;
        }
    }



    public enum ScrollType {
        /**
        Vertical screen-scrolling.
         */
        VERTICAL(0),

        /**
        Horizontal screen-scrolling.
         */
        HORIZONTAL(1),

        /**
        Vertical and horizontal screen-scrolling.
         */
        ALL(2);

        private final int value;

        ScrollType(int newValue) {
            value = newValue;
        }

        public int GetValue() {
            return value;
        }

        /**
         * Values 0 to 2 equal the ordinals; fromValue(3) returns null.
         */
        static ScrollType fromValue(int v) {
            for (ScrollType t : ScrollType.values()) {
                if (t.GetValue() == v) {
                    return t;
                }
            }

            return null;
        }
    }



    /**
     * Values are seconds even for the minute entries: MINUTE_1 holds 60 and MINUTES_10 holds 600.
     */
    public enum SleepTimeout {

        /**
        Sleep Timeout is Disabled.
         */
        DISABLED(0),

        /**
        1 Second
         */
        SECOND_1(1),

        /**
        2 Seconds
         */
        SECONDS_2(2),

        /**
        3 Seconds
         */
        SECONDS_3(3),

        /**
        4 Seconds
         */
        SECONDS_4(4),

        /**
        5 Seconds
         */
        SECONDS_5(5),

        /**
        10 Seconds
         */
        SECONDS_10(10),

        /**
        20 Seconds
         */
        SECONDS_20(20),

        /**
        30 Seconds
         */
        SECONDS_30(30),

        /**
        1 Minute
         */
        MINUTE_1(60),

        /**
        2 Minutes
         */
        MINUTES_2(120),

        /**
        5 Minutes
         */
        MINUTES_5(300),

        /**
        10 Minutes
         */
        MINUTES_10(600);

        private final int value;

        SleepTimeout(int newValue) {
            value = newValue;
        }

        public int GetValue() {
            return value;
        }

        /**
         * Matches seconds exactly. fromValue(60) gives MINUTE_1, while fromValue(6) gives null.
         */
        static SleepTimeout fromValue(int v) {
            for (SleepTimeout timeout : SleepTimeout.values()) {
                if (timeout.GetValue() == v) {
                    return timeout;
                }
            }

            return null;
        }
    }



    public enum Symbology {
        /**
         * Arguments are the index, altIndex, display label and group. Group 1 uses indexes 0 to
         * 24, and groups 2 to 5 and 7 use 32 to 61. The altIndex values 0 to 19 each occur exactly
         * once. Group 6 entries have neither an index nor an altIndex, so they can't be placed by
         * bit. UPCE through ITF14 appear only in the altIndex numbering.
         */
        UPCE(-1, 3, "UPCE", 1),
        CODE35(-1, 11, "Code 35", 1),
        BOOKLANDEAN(-1, 12, "BooklandEAN", 1),
        EAN13WADDON(-1, 13, "EAN13wAddon", 1),
        EAN8WADDON(-1, 14, "EAN8wAddon", 1),
        UPCAWADDON(-1, 15, "UPCAwAddon", 1),
        UPCEWADDON(-1, 16, "UPCEwAddon", 1),
        GS1128(-1, 9, "GS1-128", 1),
        ITF14(-1, 5, "ITF 14", 1),
        CODABAR(0, 8, "Codabar", 1),
        CODE11(1, -1, "Code 11", 1),
        CODE32(2, -1, "Code 32", 1),
        CODE39(3, 4, "Code 39", 1),
        CODE93(4, 10, "Code 93", 1),
        CODE128(5, 6, "Code 128", 1),
        EAN8(6, 1, "EAN-8", 1),
        EAN13(7, 0, "EAN-13", 1),
        GS1_COMPOSIT(8, -1, "GS1 Composite", 1),
        I2OF5(9, 7, "I2of5", 1),
        MATRIX2OF5(10, -1, "Matrix 2of5", 1),
        MSI(11, -1, "MSI", 1),
        PLESSEY_CODE(12, -1, "Plessey", 1),
        POSICODE(13, -1, "PosiCode", 1),
        GS1_OMNI(14, 17, "GS1 Omni", 1),
        GS1_LIMITED(15, 18, "GS1 Limited", 1),
        GS1_EXPANDED(16, 19, "GS1 Expanded", 1),
        S2OF5IND(17, -1, "S2of5 Ind", 1),
        S2OF5IATA(18, -1, "S20f5 IATA", 1),
        TLC39(19, -1, "TLC39", 1),
        TELEPEN(20, -1, "Telepen", 1),
        TRIOPTIC(21, -1, "Trioptic", 1),
        UPCA(22, 2, "UPCA", 1),
        UPCE0(23, -1, "UPCE0", 1),
        UPCE1(24, -1, "UPCE1", 1),
        AZTEC_CODE(32, -1, "Aztec Code", 2),
        AZTEC_RUNES(33, -1, "Aztec Runes", 2),
        CODABLOCK_F(34, -1, "Codablock F", 2),
        CODE16K(35, -1, "Code 16K", 2),
        CODE49(36, -1, "Code 49", 2),
        DATA_MATRIX(37, -1, "Data Matrix", 2),
        MAXICODE(38, -1, "Maxi Code", 2),
        MICROPDF417(39, -1, "MicroPDF417", 2),
        PDF417(40, -1, "PDF417", 2),
        QR_CODE(41, -1, "QR Code", 2),
        HANXIN(42, -1, "HanXin Code", 2),
        POSTNET(44, -1, "Postnet", 3),
        PLANET_CODE(45, -1, "Planet Code", 3),
        BRITISH_POST(46, -1, "UK Post", 3),
        CANADIAN_POST(47, -1, "Canada Post", 3),
        KIX_POST(48, -1, "KIX Post", 3),
        AUSTRALIAN_POST(49, -1, "Aus Post", 3),
        JAPANESE_POST(50, -1, "Japan Post", 3),
        CHINA_POST(51, -1, "China Post", 4),
        KOREA_POST(52, -1, "Korea Post", 4),
        OCR_OFF(56, -1, "OCR Off", 5),
        OCR_A(57, -1, "OCR A", 5),
        OCR_B(58, -1, "OCR B", 5),
        OCR_US_CURRENCY(59, -1, "OCR USC", 5),
        OCR_MICR_E13B(60, -1, "OCR MICR", 5),
        OCR_SEMI_FONT(61, -1, "OCR SEMI", 5),
        UNDEFINED(-1, -1, "UNDEFINED", 6),
        OCR(-1, -1, "OCR", 6),
        VERICODE(-1, -1, "VeriCode", 6),
        GS1_DATABAR(-1, -1, "GS1 Databar", 6),
        NO_READ(-1, -1, "No Read", 6),
        DRIVER_LICENSE(-1, -1, "Driver License", 6),
        GS1_DATA_MATRIX(-1, -1, "GS1 Data Matrix", 6),
        /**
         * Shares index 56 with OCR_OFF. fromIndex(56) returns OCR_OFF because it is declared
         * first, and both constants produce the same mask, 1 << 24.
         */
        MRZ(56, -1, "MRZ", 7),
        SOCIAL(-1, -1, "Social", 6);

        private final int index;
        private final int altIndex;
        private final String label;
        private final int group;

        Symbology(int newIndex, int newAltIndex, String newLabel, int newGroup) {
            index = newIndex;
            altIndex = newAltIndex;
            label = newLabel;
            group = newGroup;
        }

        /**
         * Each altIndex from 0 to 19 finds exactly one symbology. Passing -1 returns CODE11, the
         * first constant declared without one.
         */
        static Symbology fromAltIndex(int i) {
            for (Symbology symbology : Symbology.values()) {
                if (symbology.altIndex == i) {
                    return symbology;
                }
            }

            return null;
        }

        /**
         * Kept in declaration order, which happens to be ascending by index except for MRZ. MRZ
         * comes last and repeats index 56.
         */
        static ArrayList<Symbology> getIndexedSymbologies() {
            ArrayList<Symbology> list = new ArrayList<>();
            for (Symbology symbology : Symbology.values()) {
                if (symbology.index != -1) {
                    list.add(symbology);
                }
            }
            return list;
        }

        // Symbologies with an alternate index, sorted by that index.
        static ArrayList<Symbology> getAltIndexedSymbologies() {
            ArrayList<Symbology> list = new ArrayList<>();
            for (Symbology symbology : Symbology.values()) {
                if (symbology.altIndex != -1) {
                    list.add(symbology);
                }
            }
            // Because 0 to 19 each appear once, sorting makes each list position equal to its
            // altIndex: element 0 is EAN13, element 2 is UPCA and element 19 is GS1_EXPANDED.
            Collections.sort(list, new Comparator<Symbology>() {
                @Override
                public int compare(Symbology first, Symbology second) {
                    return Integer.compare(first.altIndex, second.altIndex);
                }
            });
            return list;
        }

        /**
         * Returns the display label, which can differ from the constant name: GS1128 gives
         * "GS1-128".
         */
        public String GetName() {
            return label;
        }

        int getIndex() {
            return index;
        }

        int getAltIndex() {
            return altIndex;
        }

        // Bit mask of the symbology; indexes outside group 1 are offset by 32.
        int getMask() {
            int i = index;
            if (i > -1) {
                // The group, not the size of the index, picks the word. CODE39 (group 1, index 3)
                // gives 1 << 3 = 8, and QR_CODE (group 2, index 41) gives 1 << 9 = 512.
                if (group == 1) {
                    return 1 << i;
                }
                i -= 32;
                return 1 << i;
            }
            // Only symbologies without an index reach this point. UPCE (altIndex 3) gives 8, the
            // same bit as CODE39's index mask, so a mask alone doesn't show which numbering
            // produced it.
            int alt = altIndex;
            if (alt > -1) {
                return 1 << alt;
            }
            // Group 6 entries such as UNDEFINED and NO_READ have neither number, so their mask is
            // 0 and sets no bit.
            return 0;
        }

        int getGroup() {
            return group;
        }

        /**
         * Passing -1 returns UPCE, the first constant declared without an index, and 56 returns
         * OCR_OFF rather than MRZ.
         */
        static Symbology fromIndex(int i) {
            for (Symbology symbology : Symbology.values()) {
                if (symbology.index == i) {
                    return symbology;
                }
            }

            return null;
        }

        static int count() {
            return Symbology.values().length;
        }

        /**
         * Compares against the label, ignoring case, not against the constant name.
         * fromName("ean-13") gives EAN13, but fromName("EAN13") gives null. A null name never
         * matches, so it returns null.
         */
        static Symbology fromName(String name) {
            for (Symbology symbology : Symbology.values()) {
                if (symbology.GetName().equalsIgnoreCase(name)) {
                    return symbology;
                }
            }

            return null;
        }
    }


    public enum TestDataSize {
        SIZE_10(10),
        SIZE_20(20),
        SIZE_50(50),
        SIZE_100(100),
        SIZE_200(200),
        SIZE_500(500),
        SIZE_1000(1000),
        SIZE_10000(10000);

        private final int value;

        TestDataSize(int newValue) {
            value = newValue;
        }

        public int GetValue() {
            return value;
        }

        /**
         * Looks up by ordinal, not by size. fromOrdinal(2) gives SIZE_50, while fromOrdinal(10)
         * gives null.
         */
        static TestDataSize fromOrdinal(int i) {
            for (TestDataSize e : TestDataSize.values()) {
                if (i == e.ordinal()) {
                    return e;
                }
            }

            return null;
        }
    }



    public enum UHFDataFormat {
        BINARY,
        HEX_DECIMAL;

        /**
         * Only 0 (BINARY) and 1 (HEX_DECIMAL) map to a constant.
         */
        static UHFDataFormat fromOrdinal(int i) {
            for (UHFDataFormat e : UHFDataFormat.values()) {
                if (i == e.ordinal()) {
                    return e;
                }
            }

            return null;
        }
    }



    public enum UHFDataType {
        EPC,
        PC_EPC,
        RSSI_EPC,
        RSSI_PC_EPC,
        TID,
        EPC_TID,
        PC_EPC_TID;

        /**
         * Ordinals 0 to 6, from EPC through PC_EPC_TID; anything else returns null.
         */
        static UHFDataType fromOrdinal(int i) {
            for (UHFDataType e : UHFDataType.values()) {
                if (i == e.ordinal()) {
                    return e;
                }
            }

            return null;
        }
    }



    public enum UHFMemoryBank {
        RFU,
        EPC,
        TID,
        USER;

        /**
         * RFU holds ordinal 0, so the ordinals run 0 to 3 in the order RFU, EPC, TID, USER.
         */
        static UHFMemoryBank fromOrdinal(int i) {
            for (UHFMemoryBank e : UHFMemoryBank.values()) {
                if (i == e.ordinal()) {
                    return e;
                }
            }

            return null;
        }
    }



    public enum UHFModuleType {
        MODULE_DETACHED,
        MODULE_0_5W_TYPE1,
        MODULE_1_0W_TYPE1,
        MODULE_1_0W_TYPE2,
        MODULE_0_5W_TYPE2,
        MODULE_1_0W_TYPE3,
        MODULE_1_0W_TYPE4;

        /**
         * MODULE_DETACHED holds ordinal 0; anything above 6 returns null.
         */
        static UHFModuleType fromOrdinal(int i) {
            for (UHFModuleType e : UHFModuleType.values()) {
                if (i == e.ordinal()) {
                    return e;
                }
            }

            return null;
        }
    }



    /**
     * Each stored value is 18 plus the ordinal, so LEVEL5 holds 23 and LEVEL12 holds 30.
     */
    public enum UHFPowerLevel {
        LEVEL0(18),
        LEVEL1(19),
        LEVEL2(20),
        LEVEL3(21),
        LEVEL4(22),
        LEVEL5(23),
        LEVEL6(24),
        LEVEL7(25),
        LEVEL8(26),
        LEVEL9(27),
        LEVEL10(28),
        LEVEL11(29),
        LEVEL12(30);

        private final int value;

        UHFPowerLevel(int newValue) {
            value = newValue;
        }

        public int GetValue() {
            return value;
        }

        /**
         * Looks up by ordinal, not by stored value. fromOrdinal(5) gives LEVEL5 (value 23), while
         * fromOrdinal(23) gives null.
         */
        static UHFPowerLevel fromOrdinal(int i) {
            for (UHFPowerLevel e : UHFPowerLevel.values()) {
                if (i == e.ordinal()) {
                    return e;
                }
            }

            return null;
        }
    }


    public enum UHFPowerTime {
        DISABLED,
        TIME_500MS,
        TIME_1000MS,
        TIME_1500MS,
        TIME_2000MS,
        TIME_2500MS,
        TIME_3000MS,
        TIME_3500MS,
        TIME_4000MS,
        TIME_4500MS,
        TIME_5000MS;

        /**
         * No time is stored. The names step by 500 ms for each ordinal, with DISABLED at 0;
         * anything above 10 returns null.
         */
        static UHFPowerTime fromOrdinal(int i) {
            for (UHFPowerTime e : UHFPowerTime.values()) {
                if (i == e.ordinal()) {
                    return e;
                }
            }

            return null;
        }
    }


    public enum UHFReadMode {
        NFC_RFID,
        BARCODE;

        /**
         * Only 0 and 1 map to a constant.
         */
        static UHFReadMode fromOrdinal(int i) {
            for (UHFReadMode e : UHFReadMode.values()) {
                if (i == e.ordinal()) {
                    return e;
                }
            }

            return null;
        }
    }


    public enum UHFReadTagMode {
        SINGLE,
        MULTIPLE,
        ACTIVE;

        /**
         * Ordinals 0 to 2, with ACTIVE at 2; anything else returns null.
         */
        static UHFReadTagMode fromOrdinal(int i) {
            for (UHFReadTagMode e : UHFReadTagMode.values()) {
                if (i == e.ordinal()) {
                    return e;
                }
            }

            return null;
        }
    }



    public enum UHFRegion {
        US(1),
        KR(2),
        JP(3),
        EU(4);

        private final int value;

        UHFRegion(int newValue) {
            value = newValue;
        }

        public int GetValue() {
            return value;
        }

        /**
         * Values start at 1, so fromValue(0) returns null and fromValue(4) gives EU.
         */
        static UHFRegion fromValue(int v) {
            for (UHFRegion region : UHFRegion.values()) {
                if (v == region.GetValue()) {
                    return region;
                }
            }

            return null;
        }
    }



    /**
     * Has no lookup; only the name and the ordinal (0 to 3) identify each entry.
     */
    public enum UHFUniqueType {
        DISABLE,
        EPC,
        TID,
        EPC_TID
    }



    public enum USBMode {
        USB_SERIAL(0),
        USB_DISK(1),
        USB_HID(2);

        private final int value;

        USBMode(int newValue) {
            value = newValue;
        }

        public int GetValue() {
            return value;
        }

        /**
         * Values 0 to 2 equal the ordinals; anything else returns null.
         */
        static USBMode fromValue(int v) {
            for (USBMode mode : USBMode.values()) {
                if (v == mode.GetValue()) {
                    return mode;
                }
            }

            return null;
        }
    }



    public enum Volume {
        NONE(0),
        LOW(1),
        HIGH(2);

        private final int value;

        Volume(int newValue) {
            value = newValue;
        }

        /**
         * Returns 3. Each value equals its ordinal, so fromValue(2) gives HIGH.
         */
        static int count() {
            return Volume.values().length;
        }

        public int GetValue() {
            return value;
        }

        static Volume fromValue(int v) {
            for (Volume volume : Volume.values()) {
                if (volume.GetValue() == v) {
                    return volume;
                }
            }

            return null;
        }
    }



    /**
     * Has no stored value or lookup; only the name and the ordinal identify each protocol.
     */
    public enum WiFiProtocol {
        UDP,
        TCP,
        HTTP_GET,
        HTTP_POST
    }
    // endregion public static enumerations
}
