package pelvatia.kdc.sdk;

/** KPOS constants for field meanings.
 *
 */
@SuppressWarnings("unused")
public class KPOSConstants
{
	/**  returned to the application as the event ID */
	public static final short EVT_TIMEOUT =                         0x0101;

	/**  returned to the application as the event ID */
	public static final short EVT_CANCELLED =                       0x0102;

	/**  returned to the application as the event ID */
	public static final short EVT_CARD_SWIPED =                     0x0103;

	/**  returned to the application as the event ID */
	public static final short EVT_EMV_CARD_INSERTED =               0x0104;

	/**  returned to the application as the event ID */
	public static final short EVT_EMV_CARD_TAPPED =                 0x0105;

	/**  returned to the application as the event ID */
	public static final short EVT_CARD_READ_FAILED =                0x0106;

	/**  returned to the application as the event ID */
	public static final short EVT_PINBLOCK_GENERATED =              0x0107;

	/**  returned to the application as the event ID */
	public static final short EVT_PINBLOCK_GENERATION_FAILED =      0x0108;

	/**  returned to the application as the event ID */
	public static final short EVT_SIGNATURE_CAPTURED =              0x0109;

	/**  returned to the application as the event ID */
	public static final short EVT_SIGNATURE_CAPTURE_FAILED =        0x010A;

	/**  returned to the application as the event ID */
	public static final short EVT_BARCODE_SCANNED =                 0x010B;

	/**  returned to the application as the event ID */
	public static final short EVT_NFC_CARD_TAPPED =                 0x010C;

	/**  returned to the application as the event ID */
	public static final short EVT_ITEM_SELECTED =                   0x010D;

	/**  returned to the application as the event ID */
	public static final short EVT_VALUE_ENTERED =                   0x010E;

	/**  returned to the application as the event ID */
	public static final short EVT_BARCODE_SCAN_FAILED =             0x0113;

	/**  returned to the application as the event ID, after the EMV Transaction (KUSN request) is requested */
	public static final short EVT_EMV_TRANSACTION_REQUESTED =       0x0114;

	/**  returned to the application as the event ID */
	public static final short EVT_EMV_TRANSACTION_FAILED =          0x0115;

	/**  returned to the application as the event ID */
	public static final short EVT_CARD_SWIPED_ENCRYPTED =           0x0116;

	/**  returned to the application as the event ID */
	public static final short EVT_EMV_TRANSACTION_CONFIRMED =       0x011A;

	/**  returned to the application as the event ID */
	public static final short EVT_EMV_TRANSACTION_REVERSED =        0x0119;

	/**  returned to the application as the event ID */
	public static final short EVT_EMV_PAYPASS_MSG_SIGNAL =          0x011B;

	/**  returned to the application as the event ID */
	public static final short EVT_EMV_PAYPASS_OUT_SIGNAL =          0x011C;

	/**  returned to the application as the event ID */
	public static final short EVT_EMV_PAYWAVE_CLEARING_RECORDS =    0x011D;

	/**  returned to the application as the event ID */
	public static final short EVT_EMV_CT_DATA_READ =                0x011E;

	/**  returned to the application as the event ID */
	public static final short EVT_EMV_CARD_REMOVED =                0x011F;

	/**  returned to the application as the event ID */
	public static final short EVT_EMV_FALLBACK_TRIGGERED =          0x0123;

	/**  returned to the application as the event ID */
	public static final short EVT_CARD_SWIPED_PINBLOCK_GENERATED_SSG =  0x0124;

	/**  returned to the application as the event ID */
	public static final short EVT_BATTERY_LOW =                     0x0126;

	/**  returned to the application as the event ID */
	public static final short EVT_KEY_PRESSED =                     0x0125;

	/**  returned to the application as the event ID */
	public static final short EVT_CONFIRMED =                       0x010F;

	/**  returned to the application as the event ID */
	public static final short EVT_TIP_ENTERED =                     0x0110;

	/**  returned to the application as the event ID */
	public static final short EVT_IC_CARD_SWIPED =                  0x0122;

	/**  returned to the application as the event ID */
	public static final short EVT_IC_CASH_READ_COMPLETED =          0x0127;

	/**  returned to the application as the event ID */
	public static final short EVT_IC_CASH_MULTI_ACCOUNT_READ =      0x0128;

	/**
	 * All event IDs share one numbering: 0x01xx for general events, 0x02xx for card-read timeout
	 * and cancel, and 0x03xx for PIN-entry timeout and cancel. Declaration order is not numeric:
	 * 0x011A precedes 0x0119, 0x0126 precedes 0x0125, and 0x010F and 0x0110 come late. The values
	 * 0x0111, 0x0112, 0x0117, 0x0118, 0x0120 and 0x0121 are not assigned here, so check the whole
	 * list for clashes before adding a value.
	 */
	public static final short EVT_SSG_PAY_READ =          						0x0129;

	/**  returned to the application as the event ID */
	public static final short EVT_TIMEOUT_CARD_READ =               0x0201;

	/**  returned to the application as the event ID */
	public static final short EVT_CANCELLED_CARD_READ =             0x0202;


	/**  returned to the application as the event ID */
	public static final short EVT_TIMEOUT_PIN_ENTRY =               0x0301;

	/**  returned to the application as the event ID */
	public static final short EVT_CANCELLED_PIN_ENTRY =             0x0302;


	/**
	 * The class only holds constants, and the private constructor keeps it from being
	 * instantiated.
	 */
	private KPOSConstants()
	{

	}

	// Error Codes

	public static final int RCODE_SUCCESS =                                                  0x0000;
	/**
	 * Result codes are int, unlike the short event IDs, and are grouped by their high byte. The
	 * first group runs from 0x0000 (success) to 0x0005.
	 */
	public static final int RCODE_NO_RESPONSE =                                              0x0001;
	public static final int RCODE_NO_CONNECTED_DEVICE =                                      0x0002;
	public static final int RCODE_DEVICE_BUSY =                                              0x0003;
	public static final int RCODE_INVALID_RESPONSE =                                         0x0004;
	public static final int RCODE_DEACTIVATED =                                              0x0005;

	/**
	 * The 0x01xx group holds general failures, numbered 0x0100 to 0x0104.
	 */
	public static final int RCODE_ERROR =                                                    0x0100;
	public static final int RCODE_CRC_ERROR =                                                0x0101;
	public static final int RCODE_INTERNAL_ERROR =                                           0x0102;
	public static final int RCODE_NOT_SUPPORT =                                              0x0103;
	public static final int RCODE_INSUFFICIENT_MEMORY =                                      0x0104;

	/**
	 * The 0x02xx group holds state, parameter, key and cryptographic failures, numbered 0x0201 to
	 * 0x0213 without gaps.
	 */
	public static final int RCODE_INVALID_STATE =                                            0x0201;
	public static final int RCODE_INVALID_PARAMETER =                                        0x0202;
	public static final int RCODE_DEVICE_ERROR =                                             0x0203;
	public static final int RCODE_KEY_NOT_FOUND =                                            0x0204;
	public static final int RCODE_PINPAD_SKIMMER_DETECTED =                                  0x0205;
	public static final int RCODE_ENCRYPTION_FAILED =                                        0x0206;
	public static final int RCODE_COMPROMISED =                                              0x0207;
	public static final int RCODE_NOT_VERIFIED =                                             0x0208;
	public static final int RCODE_NO_ENCRYPT_SEED =                                          0x0209;
	public static final int RCODE_RSA_INITIALIZE_FAILED =                                    0x020A;
	public static final int RCODE_RSA_LOAD_FAILED =                                          0x020B;
	public static final int RCODE_RSA_ENCRYPTION_FAILED =                                    0x020C;
	public static final int RCODE_AES_INITIALIZE_FAILED =                                    0x020D;
	public static final int RCODE_DUKPT_LOAD_FAILED =                                        0x020E;
	public static final int RCODE_DIGEST_INITIALIZE_FAILED =                                 0x020F;
	public static final int RCODE_DIGEST_PROCESS_FAILED =                                    0x0210;
	public static final int RCODE_DIGEST_VALUE_MISMATCHED =                                  0x0211;
	public static final int RCODE_KEY_ALLOCATION_FAILED =                                    0x0212;
	public static final int RCODE_NOT_SUPPORTED_LOCALE =                                     0x0213;

	/**
	 * The 0x03xx group is for EMV. RCODE_EMV_DECLINED is 0x0300, the base of the group, even
	 * though it is declared third.
	 */
	public static final int RCODE_EMV_READ_CARD_FAILED =                                     0x0301;
	public static final int RCODE_EMV_BUILD_CANDIDATE_FAILED =                               0x0302;
	public static final int RCODE_EMV_DECLINED =                                             0x0300;
	public static final int RCODE_EMV_TRY_NEXT_APPLICATION =                                 0x0303;
	public static final int RCODE_EMV_CARD_ERROR =                                           0x0304;
	public static final int RCODE_EMV_CARD_BLOCKED =                                         0x0305;
	public static final int RCODE_EMV_TRANSACTION_NOT_ACCEPTED =                            0x0306;
	public static final int RCODE_EMV_PAN_MISMATCHED =                                       0x0307;
	public static final int RCODE_EMV_EXPIRY_DATE_MISMATCHED =                               0x0308;

	public static final int RCODE_EMV_TRANSACTION_NOT_VALID =                                0x0309;
	public static final int RCODE_EMV_CHECKSUM_ERROR =                                       0x030A;
	public static final int RCODE_EMV_TRANSACTION_REVERSAL =                                 0x030B;

	public static final int RCODE_EMV_PROTOCOL_ERROR =                                       0x030C;
	public static final int RCODE_EMV_SELECT_APP_FAILED =                                    0x030D;
	public static final int RCODE_EMV_POWER_ON_FAILED =                                      0x030E;

	public static final int RCODE_EMV_ABORT_TRANSACTION =                                    0x030F;
	public static final int RCODE_EMV_PROCESSING_ERROR =                                     0x0310;

	/**
	 * The 0x04xx group holds contactless retry outcomes, numbered 0x0401 to 0x0403.
	 */
	public static final int RCODE_EMV_CL_TRY_AGAIN =                                         0x0401;
	public static final int RCODE_EMV_CL_TRY_ANOTHER_INTERFACE =                             0x0402;
	public static final int RCODE_EMV_CL_TRY_ANOTHER_CARD =                                  0x0403;

	/**
	 * The 0x05xx group is numbered 0x0501 to 0x0506 without gaps.
	 */
	public static final int RCODE_KICC_VAN_CODE_MISMATCHED =                                 0x0501;
	public static final int RCODE_KICC_SEQ_NUM_FAILED =                                      0x0502;
	public static final int RCODE_KICC_DATA_LENGTH_FAILED =                                  0x0503;
	public static final int RCODE_KICC_INVALID_PARAMETER =                                   0x0504;
	public static final int RCODE_KICC_KEY_SLOT_FULL =                                       0x0505;
	public static final int RCODE_KICC_RSA_KEY_NOT_FOUND =                                   0x0506;

	// POS Information

	/** POS title display types.
	 *
	 */
	public static final short TITLE_NONE =                 0x0000;
	/** Show : Employee Card
	 *
	 */
	public static final short TITLE_EMPLYOEE_CARD =         0x0030;

	/** Show : Cash Receipt Card
	 *
	 */
	public static final short TITLE_CASH_RECEIPT_CARD =    0x0031;

	/** Show : Membership Card
	 *
	 */
	public static final short TITLE_MEMBERSHIP_CARD =      0x0032;


	/** Show : Discount Card
	 *
	 */
	public static final short TITLE_DISCOUNT_CARD =      0x0033;

	/** Show : Enter PIN
	 *
	 */
	public static final short TITLE_ENTER_PIN =            0x0034;

	/** Show : Enter Phone #
	 *
	 */
	public static final short TITLE_ENTER_CARD_PHONE =    0x0035;

	/** Show : Enter Reward Phone # (Store Card)
	 *
	 */
	public static final short TITLE_ENTER_PHONE =          0x0036;

	/** Show : Enterd 7-digit ID No (Store Card)
	 *
	 */
	public static final short TITLE_ENTER_7DIGIT_ID =      0x0037;


	/** PIN entry display types.
	 *
	 */
	/** No message
	 *
	 */
	public static final short KT_MSG_NONE =                 0x0000;

	/** Show : Enter
	 *
	 */
	public static final short KT_MSG_ENTER =               0x0001;

	/** Show : Please Enter
	 *
	 */
	public static final short KT_MSG_PLEASE_ENTER =       0x0002;

	/** Show : Coupon No
	 *
	 */
	public static final short KT_MSG_COUPON_NO =          0x0003;

	/** Show : Email
	 *
	 */
	public static final short KT_MSG_EMAIL =               0x0004;

	/** Show : Gift Card No
	 *
	 */
	public static final short KT_MSG_GIFT_CARD_NO =        0x0005;

	/** Show : Membership No
	 *
	 */
	public static final short KT_MSG_MEMBERSHIP_NO =        0x0006;

	/** Show : Prepaid Card No
	 *
	 */
	public static final short KT_MSG_PREPAID_CARD_NO =      0x0007;

	/** Show : Tip Amount
	 *
	 */
	public static final short KT_MSG_TIP_AMOUNT =          0x0008;

	/** Show : Tip Rate
	 *
	 */
	public static final short KT_MSG_TIP_RATE =            0x0009;

	/** Show : Zipcode
	 *
	 */
	public static final short KT_MSG_ZIP =                 0x000A;

	/** Show : Enter Card No
	 *
	 */
	public static final short KT_MSG_ENTER_CARD_NO =       0x000B;

	/** Show : Enter Phone No
	 *
	 */
	public static final short KT_MSG_ENTER_PHONE_NO =      0x000C;

	/** Show : Card No (Printed on Card)
	 *
	 */
	public static final short KT_MSG_CARD_NO =             0x000D;

	/** Show : Phone No (Printed on Card)
	 *
	 */
	public static final short KT_MSG_PHONE_NO =            0x000E;


	/** Pinblock format types.
	 *
	 */
	/** 0 ISO 64-bits numeric pin
	 *
	 */
	public static final short PINBLOCK_FORMAT0 =           0x0000;

	/** 1 ASC 64bits ASC(hex) pin
	 *
	 */
	public static final short PINBLOCK_FORMAT1 =           0x0001;

	/** ANSI 64-bits ANSI pin
	 *
	 */
	public static final short PINBLOCK_FORMAT2 =           0x0002;

	/**
	 * Format 3 has the value 3, between the ANSI format (2) and the KICC format (4).
	 */
	public static final short PINBLOCK_FORMAT3 =           0x0003;

	/** 4 KICC 128-bits KICC pin
	 *
	 */
	public static final short PINBLOCK_FORMAT_KICC =       0x0004;


	/** Keypad keys.
	 *
	 */
	/** [Enter] key.
	 *
	 */
	public static final short KEYPAD_ENTER_KEY =           0x000D;

	/** [Clear] key.
	 *
	 */
	public static final short KEYPAD_CLEAR_KEY =           0x0008;

	/** [Cancel] key.
	 *
	 */
	public static final short KEYPAD_CANCEL_KEY =          0x0018;

	/** Keypad types.
	 *
	 */
	public static final short KEYPAD_TYPE_NUMERIC =        0x0000;

	/**
	 * Keypad type values are 0 and 1; no other value is named here.
	 */
	public static final short KEYPAD_TYPE_ALPHA_NUMERIC =  0x0001;


	/**
	 * These are package-private names for the literal values 1 and 2 and are not part of the
	 * public constant set.
	 */
	static final short VALUE_ONE =                           0x0001;
	static final short VALUE_TWO =                           0x0002;


	/** Locale definition for display messages and keypad mode.
	 *
	 */
	public enum KPOSLocale
	{
		/** 0x01 English
		 *
		 */
		ENGLISH(1, 0x01, "UTF-8"),
		/** 0x02 French
		 *
		 */
	FRENCH(2, 0x02, "ISO-8859-3"),
		/** 0x04 German
		 *
		 */
	GERMAN(3, 0x04, "ISO-8859-3"),
		/** 0x08 Italian
		 *
		 */
	ITALIAN(4, 0x08, "ISO-8859-3"),
		/** 0x10 Spanish
		 *
		 */
	SPANISH(5, 0x10, "ISO-8859-3"),
		/** 0x20 Korean (Extended Unix Code)
		 *
		 */
	KOREAN (6, 0x20, "EUC-KR"),
		/** 0x40 Japanese (Shift_JIS)
		 *
		 */
	JAPANESE (7, 0x40, "Shift_JIS");

		/**
		 * code counts 1 to 7 in declaration order, while bitMask gives each locale its own bit
		 * from 0x01 to 0x40. Several locales therefore fit in one mask, for example ENGLISH |
		 * KOREAN = 0x21.
		 */
		private byte code;
		private short bitMask;
		/**
		 * FRENCH, GERMAN, ITALIAN and SPANISH share the charset name "ISO-8859-3".
		 */
		private String charsetName;
		/**
		 * code is narrowed to byte and bitMask to short. Every declared value fits without a sign
		 * change.
		 */
		KPOSLocale(int code, int bitMask, String charsetName) { this.code = (byte)code; this.bitMask = (short)bitMask; this.charsetName = charsetName; }
		/**
		 * The charset name and code can only be read within pelvatia.kdc.sdk, while getBitMask is
		 * public.
		 */
		String getCharsetName() { return charsetName; }
		byte getCode() { return code; }
		public short getBitMask() { return bitMask; }
	}

	/** Text alignment
	 *
	 */
	public enum KPOSAlign
	{
		/**
		 * The byte value is 0, 1 and 2 in declaration order, and getValue returns it.
		 */
		LEFT(0),
		CENTER(1),
		RIGHT(2);

		private byte value;

		KPOSAlign(int code) { value = (byte)code; }
		byte getValue() { return value; }
	}

	/** Key tone definition for setting feedback on key input events.
	 *
	 */
	/** No key tone will be generated.
	 *
	 */
	public static final short KEYTONE_NONE =               0x0000;

	/** low key tone will be generated.
	 *
	 */
	public static final short KEYTONE_LOW =                0x0001;

	/** middle key tone will be generated.
	 *
	 */
	public static final short KEYTONE_MEDUIM =             0x0002;

	/** high key tone will be generated.
	 *
	 */
	public static final short KEYTONE_HIGH =               0x0003;

	/** Beep (Buzzer) volume definition.
	 *
	 */
	/** Low beep (buzzer), a single tone in low frequency
	 *
	 */
	public static final short BEEP_VOLUME_LOW =            0x0001;

	/** High beep (buzzer), a single tone in high frequency
	 *
	 */
	public static final short BEEP_VOLUME_HIGH =           0x0003;

	/** POS entry mode values.
	 *
	 */
	public static final short POS_ENTRY_MODE_FALLABACK_MS =               0x0080;

	/**
	 * The entry mode values 0x0080 and 0x0090 differ only in bit 0x10.
	 */
	public static final short POS_ENTRY_MODE_MS =                         0x0090;

	/** EMV fallback reasons.
	 *
	 */
	public static final short EMV_FALLBACK_IC_MALFUNCTION =                         0x0001;

	/**
	 * Fallback reasons run from 1 to 5, with no zero value.
	 */
	public static final short EMV_FALLBACK_POWER_ON_FAIL =                          0x0002;

	public static final short EMV_FALLBACK_BUILD_CANDIDATE_FAIL =                   0x0003;

	public static final short EMV_FALLBACK_CHIP_DATA_READ_FAIL =                    0x0004;

	/** Track 2 data missing. */
	public static final short EMV_FALLBACK_TRACK2_DATA_MISSING =                    0x0005;

	/** EMV additional operations.
	 *
	 */
	/** Reserved */
	public static final short EMV_ADDITIONAL_OP_NONE =                              0x0000;

	/** Bypass Online PIN */
	public static final short EMV_ADDITIONAL_OP_BYPASSPIN =                         0x0001;

	/** Forced Online */
	public static final short EMV_ADDITIONAL_OP_FORCED_ONLINE =                     0x0002;

	/** Forced SUCCESS
	 */
	public static final short EMV_ADDITIONAL_OP_FORCED_SUCCESSPIN =                 0x0004;

	/** EMV transaction type: Purchase */
	public static final short EMV_TRANS_PURCHASE =                                  0x0000;

	/** Purchase with Cashback */
	public static final short EMV_TRANS_PURCHASE_WITH_CASHBACK =                    0x0009;

	/** Refund */
	public static final short EMV_TRANS_REFUND =                                    0x0014;

	/** EMV Contactless Online PIN Status Code */
	/**    Online PIN requested on contactless transaction and online PIN NOT Required */
	public static final short EMV_CL_ONLINE_PIN_DISABLED =                          0x0000;

	/**    Online PIN requested on contactless transaction and online PIN Required */
	public static final short EMV_CL_ONLINE_PIN_ENABLED =                           0x0001;

	/**    Online PIN NOT requested on this transaction */
	public static final short EMV_CL_ONLINE_PIN_NOTUSED =                           0x0002;

	/** EMV Contactless Track Data Activity Status Code */
	/**    Track 1 data exchange activity */
	public static final short EMV_CL_TRACK_DATA_ACTIVITY_TRACK1 =                  0x0001;

	/**    Track 2 data exchange activity */
	public static final short EMV_CL_TRACK_DATA_ACTIVITY_TRACK2 =                  0x0002;

	/** Card data encryption values
	 *
	 */
	/** Not specified */
	public static final short CARD_DATA_ENCRYPTION_NONE =                 0x0000;

	/** DES/TDES Encryption */
	public static final short CARD_DATA_ENCRYPTION_TDES =                 0x0001;

	/** AES 128bit Encryption */
	public static final short CARD_DATA_ENCRYPTION_AES128 =               0x0002;

	/** AES 196bit Encryption */
	public static final short CARD_DATA_ENCRYPTION_AES196 =               0x0003;

	/** AES 256bit Encryption */
	public static final short CARD_DATA_ENCRYPTION_AES256 =               0x0004;

	/** Card Type Magnetic Card */
	public static final short CARD_TYPE_MAGNETIC =                        0x0001;

	/** Card Type Contact EMV Card */
	public static final short CARD_TYPE_EMV_CONTACT =                     0x0002;

	/** Card Type Contactless EMV Card */
	public static final short CARD_TYPE_EMV_CONTACTLESS =                 0x0004;

	/** Encryption Algorithm Specification */
	/** Not specified */
	public static final short ENCRYPTION_SPEC_NONE =                      0x0000;

	/**
	 * Spec values are 1 and 2; 0 means not specified.
	 */
	public static final short ENCRYPTION_SPEC_1 =                         0x0001;

	public static final short ENCRYPTION_SPEC_2 =                         0x0002;


	/** RKL Allowed Key Target
	 *
	 */
	public static final short RKL_TARGET_CARD_ENCRYPTION =                0x0001;

	/**
	 * The key targets 1 and 2 are separate bits.
	 */
	public static final short RKL_TARGET_PIN_ENCRYPTION =                 0x0002;

	/** Hash Algorithm Options
	 *
	 */
	/** Hash algorithm of SHA256
	 *
	 */
	public static final short DIGEST_SHA256 =                               0x0001;

	/** Target of Data Reading
	 *
	 */
	/** MSR as an input source.
	 *
	 */
	public static final short READ_DATA_TARGET_MSR =                       0x0001;

	/** Barcode scan as an input source.
	 *
	 */
	public static final short READ_DATA_TARGET_BARCODE =                   0x0002;

	/** Numeric keypad as an input source.
	 *
	 */
	public static final short READ_DATA_TARGET_NUMERIC_KEYPAD =            0x0008;

	/** Alpha numeric keypad as an input source.
	 *
	 */
	public static final short READ_DATA_TARGET_ALPHANUMERIC_KEYPAD =       0x0010;
	/**
	 * NFC takes bit 0x0004, the gap between BARCODE (0x0002) and NUMERIC_KEYPAD (0x0008), though
	 * it is declared last. Each target is its own bit, so MSR | NFC = 0x0005.
	 */
	public static final short READ_DATA_TARGET_NFC =       					0x0004;

}
