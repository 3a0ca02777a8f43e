/*
 * Holds one decoded event from a card-reader device and carries it between Android components as a
 * Parcelable. The byte constructor takes a framed packet, reads the command and event codes from
 * offsets 8 and 10, remaps some event codes and keeps the payload in _rawData. parseTagData must
 * then run to spread that payload over the typed fields according to the event code, calling
 * parseRecordData for the encrypted card record that several events append. Getters expose the
 * fields, copying length-bounded buffers where a length is stored. writeToParcel and
 * readFromParcel move every field through a single Bundle under matching string keys, and CREATOR
 * rebuilds instances from a Parcel.
 */
package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Every field starts at a default and is filled only by the parseTagData branch that matches the
 * event code, so for other events most getters return zero, null or an untouched buffer.
 */
public class KPOSData implements Parcelable{

	/**
	 * Largest track lengths parseTagData accepts for event 0x0103; each fits the slot between its
	 * offset and the next one, which is 80, 48 and 112 bytes.
	 */
	static final int MAX_LEN_TRACK_1 = 79;
	static final int MAX_LEN_TRACK_2 = 40;
	static final int MAX_LEN_TRACK_3 = 107;
	/**
	 * Size of the plain and masked track buffers; the encrypted buffers are twice this, 512 bytes,
	 * which holds any length read from one unsigned byte (0 to 255).
	 */
	static final int MAX_LEN_BUFFER = 256;
	/**
	 * Size of each digest buffer; a digest length byte above 128 makes the copy in parseRecordData
	 * throw, and that parse then ends with false.
	 */
	static final int MAX_LEN_DIGEST = 128;

	final static int KPOS_DIGEST_NONE = 0x00;
	final static int KPOS_DIGEST_SHA1 = 0x01;

	final static int KPOS_ENCRYPTION_NONE = 0x00;
	final static int KPOS_ENCRYPTION_SPEC_1 = 0x01;

	/**
	 * Default POS entry mode, set both by the field initializer and by initDefaults, until event
	 * 0x0103 or 0x0116 overwrites it.
	 */
	final static int KTC_DEFAULT_ENTRY_MODE = 0x90;

	/**
	 * Length of _spec2_ssgData; parseRecordData copies exactly 32 bytes into it for encryption
	 * spec 2.
	 */
	final static int KTC_SSG_DATA_LENGTH = 32;

	private short _commandCode = 0;
	private short _eventCode = 0;
	/**
	 * Neither the constructor nor parseTagData sets this; it only travels through writeToParcel
	 * and readFromParcel.
	 */
	private byte[] _eventData = null;
	/**
	 * Event payload copied by the byte constructor; null when the frame has 14 bytes or fewer, and
	 * then any parseTagData branch that reads its length throws and returns false.
	 */
	private byte[] _rawData = null;

	private String _nfcUID = null;
	private String _nfcUIDReversed = null;
	private String _nfcData = null;
	private byte[] _nfcRawData = null;
	private byte[] _barcodeData = null;
	private short _nfcType = 0;

	/**
	 * Fresh zeroed buffers, so after a shorter track is copied in, the remaining bytes stay zero
	 * and GetTrack1 to GetTrack3 include them in the string.
	 */
	private byte[] _track1Data = new byte[MAX_LEN_BUFFER];
	private byte[] _track2Data = new byte[MAX_LEN_BUFFER];
	private byte[] _track3Data = new byte[MAX_LEN_BUFFER];

	private byte[] _pinblockData = null;
	private byte[] _ksnPINBlock = null;

	private short _errorCode = 0;

	private byte[] _deviceSerialNumber = null;

	/**
	 * In the byte constructor initDefaults replaces this with KPOS_ENCRYPTION_NONE, and the Parcel
	 * constructor replaces it from the Bundle, so this initializer value survives neither path.
	 */
	private short _encryptionSpec = KPOS_ENCRYPTION_SPEC_1;
	private short _encryptionType = KPOS_ENCRYPTION_NONE;

	private int _encryptedDataSize = 0;

	private byte[] _ksnCardData = null;

	/**
	 * Read from the record header by parseRecordData for encryption spec 1; each is an unsigned
	 * byte value from 0 to 255.
	 */
	private short _unencryptedTrack1Length = 0;
	private short _unencryptedTrack2Length = 0;
	private short _unencryptedTrack3Length = 0;
	private short _unencryptedPANLength = 0;

	private byte[] _maskedTrack1Data = new byte[MAX_LEN_BUFFER];
	private byte[] _maskedTrack2Data = new byte[MAX_LEN_BUFFER];

	private byte[] _maskedTrack3Data = new byte[MAX_LEN_BUFFER];

	private short _encryptedTrack1Length = 0;
	private short _encryptedTrack2Length = 0;
	private short _encryptedTrack3Length = 0;
	private short _encryptedPANLength = 0;

	/**
	 * Filled by parseRecordData for spec 1; the matching getters copy out only the first length
	 * bytes.
	 */
	private byte[] _encryptedTrack1Data = new byte[MAX_LEN_BUFFER*2];
	private byte[] _encryptedTrack2Data = new byte[MAX_LEN_BUFFER*2];
	private byte[] _encryptedTrack3Data = new byte[MAX_LEN_BUFFER*2];
	private byte[] _encryptedPANData = new byte[MAX_LEN_BUFFER*2];

	/**
	 * The initializer says none, but initDefaults sets SHA1 for byte-built objects until a spec 1
	 * record supplies its own digest type.
	 */
	private short _digestType = KPOS_DIGEST_NONE;

	private short _track1DigestLength = 0;
	private short _track2DigestLength = 0;
	private short _track3DigestLength = 0;
	private short _panDigestLength = 0;

	private byte[] _track1DigestBuffer = new byte[MAX_LEN_DIGEST];
	private byte[] _track2DigestBuffer = new byte[MAX_LEN_DIGEST];
	private byte[] _track3DigestBuffer = new byte[MAX_LEN_DIGEST];
	private byte[] _panDigestBuffer = new byte[MAX_LEN_DIGEST];

	private short _posEntryMode = KTC_DEFAULT_ENTRY_MODE;

	private byte[] _valueEntered = null;

	private boolean _isAutoAppSelection = false;
	private short _numberOfAIDs = 0;
	private KPOSEMVApplication[] _emvApps = null;
	private KPOSEMVTagList _tagList = null;

	private short _emvResultCode = 0;
	/**
	 * Stays -1 until event 0x0123 stores the first payload byte; GetKTCEMVFallbackType maps -1,
	 * like any value outside 1 to 5, to 0.
	 */
	private short _emvFallbackType = -1;

	private char _keyPressed = 0;

	private short _paypassUIRequestDataLength = 0;
	/**
	 * Fixed 128-byte buffers; parseTagData rejects a stated length above 128 before copying, and
	 * the getters copy only the stored length.
	 */
	private byte[] _paypassUIRequestData = new byte[128];

	private short _paypassOutcomeDataLength = 0;
	private byte[] _paypassOutcomeData = new byte[128];

	private short _paypassDataRecordLength = 0;
	private KPOSEMVTagList _paypassDataRecord = null;

	private short _paypassDiscretionaryDataLength = 0;
	private KPOSEMVTagList _paypassDiscretionaryData = null;

	private short _paywaveTransactionResult = 0;

	private short _batteryStatus = 0;

	/**
	 * Filled only by parseRecordData for encryption spec 2; otherwise it stays all zero.
	 */
	private byte[] _spec2_ssgData = new byte[KTC_SSG_DATA_LENGTH];
	/**
	 * Built by parseRecordData for spec 2, one entry per record; when a record fails it is cut
	 * down to the records parsed before it.
	 */
	private Spec2Record[] _encSpec2RecordList = null;

	private short _numberOfAccounts = 0;
	private KPOSICCashAccount[] _icCashAccounts = null;
	private KPOSICCashCard _icCashCard = null;

	private short _selectItemIdx = 0;

	/**
	 * Frames shorter than 14 bytes keep only the defaults. The payload runs from offset 12 up to
	 * two bytes before the end, so a 20-byte frame gives a 6-byte payload from data[12] to
	 * data[17]. Nothing is decoded here; parseTagData does that afterwards.
	 */
	KPOSData(byte[] data, int length)
	{
		// Defaults are set first so that the early return for a short frame still leaves digest
		// type, entry mode and fallback type in place.
		initDefaults();
		if(length < 14){
			return;
		}

		byte[] shortData = new byte[2];
		// Two bytes are turned into a short by ByteUtils.bytesToShort; shortData is then reused
		// for the event code.
		System.arraycopy(data, 8, shortData, 0, 2);
		_commandCode = ByteUtils.bytesToShort(shortData);

		System.arraycopy(data, 10, shortData, 0, 2);
		_eventCode = ByteUtils.bytesToShort(shortData);

		// remap the event code depending on the command code
		if( _eventCode == 0x0101 && ( _commandCode == 0x5003 )) {
			// Example: event 0x0101 under command 0x5003 becomes 0x0201 and under 0x5005 becomes
			// 0x0301; parseTagData returns true for both the original and the remapped codes
			// without reading any payload.
			_eventCode = 0x0201;
		}else if( _eventCode == 0x0101 && ( _commandCode == 0x5005 )) {
			_eventCode = 0x0301;
		}else if( _eventCode == 0x0102 && ( _commandCode == 0x5003 )) {
			_eventCode = 0x0202;
		}else if( _eventCode == 0x0102 && ( _commandCode == 0x5005 )) {
			_eventCode = 0x0302;
		}


		// Extract actual data after the 12byte header
		int dataLength = length - 14;
		_rawData = null;
		// Only frames longer than 14 bytes carry a payload; exactly 14 leaves _rawData null.
		if(dataLength > 0){
			_rawData = new byte[dataLength];
			System.arraycopy(data, 12, _rawData, 0, dataLength);
		}


	}
	/**
	 * Only the byte constructor calls this; the Parcel constructor takes every value from the
	 * Bundle instead.
	 */
	private void initDefaults(){
		this._encryptionSpec = KPOS_ENCRYPTION_NONE;
		this._encryptionType = KPOS_ENCRYPTION_NONE;
		this._digestType = KPOS_DIGEST_SHA1;
		this._emvFallbackType = -1;
		this._posEntryMode = KTC_DEFAULT_ENTRY_MODE;
	}
	/**
	 * Gets Barcode Data
	 * @return Barcode Data in Bytes
	 */
	public byte[] GetBarcodeBytes()
	{
		return _barcodeData;
	}
	/**
	 * Gets Battery Status
	 * @return Battery Status
	 */
	public short GetBatteryStatus()
	{
		return _batteryStatus;
	}
	/**
	 * Gets encrypted card data KSN
	 * @return Card Data KSN
	 */
	public String GetCardDataKSN()
	{
		// Null when no KSN is stored or its first byte is zero; otherwise the whole array, 20
		// bytes when set by parseRecordData, becomes a string in the platform default charset,
		// trailing zeros included.
		if(_ksnCardData == null || _ksnCardData[0] == 0){
			return null;
		}

		return new String(_ksnCardData);
	}
	/**
	 * Gets Command Code
	 * @return Command Code
	 */
	public short GetCommandCode()
	{
		return _commandCode;
	}
	/**
	 * Gets Event Data in Bytes
	 * @return Event Data in Bytes
	 */
	public byte[] GetDataBytes()
	{
		return _rawData;
	}

	/**
	 * Gets length of Event Data in Bytes
	 * @return Event Data Length
	 */
	public int GetDataBytesLength()
	{
		if(_rawData != null){
			return _rawData.length;
		}else{
			return 0;
		}
	}
	/**
	 * Gets Device Serial Number
	 * @return Serial Number String
	 */
	public String GetDeviceSerialNumber()
	{
		// The bytes are decoded with the platform default charset; parseTagData stores all 20
		// serial bytes, padding included.
		if(_deviceSerialNumber != null){
			return new String(_deviceSerialNumber);
		}else{
			return null;
		}
	}
	/**
	 * Gets Digest Type
	 * @return Digest Type
	 */
	public short GetDigestType()
	{
		return _digestType;
	}

	/**
	 * Gets EMV Application List
	 * @return EMV Application List
	 */
	public KPOSEMVApplication[] GetEMVApplicationList()
	{
		return _emvApps;
	}
	/**
	 * Gets EMV Fallback Type
	 * @return Fallback Type
	 */
	public short GetEMVFallbackType()
	{
		return _emvFallbackType;
	}
	/**
	 * Gets EMV Result Code
	 * @return EMV Result Code
	 */
	public short GetEMVResultCode()
	{
		return _emvResultCode;
	}

	/**
	 * Gets EMV TagList object
	 * @return KPOSEMVTagList object
	 * @see KPOSEMVTagList
	 */
	public KPOSEMVTagList GetEMVTagList()
	{
		return _tagList;
	}

	/**
	 * Gets size of record data
	 * @return Size of record data
	 */
	public int GetEncryptedDataSize(){
		return _encryptedDataSize;
	}

	/**
	 * Gets <b>ENCRYPTED</b> PAN data in Bytes
	 * @return PAN Data
	 */
	public byte[] GetEncryptedPANBytes()
	{
		if(_encryptedPANLength < 0){
			return null;
		}
		// Copies the first _encryptedPANLength bytes; after parsing the length is 0 to 255, so an
		// absent PAN gives an empty array rather than null.
		byte[] data =new byte[_encryptedPANLength];
		System.arraycopy(_encryptedPANData, 0, data, 0, _encryptedPANLength);

		return data;
	}

	/**
	 * Gets length of <b>ENCRYPTED</b> PAN data
	 * @return PAN Data Length
	 */
	public short GetEncryptedPANLength()
	{
		return _encryptedPANLength;
	}

	/**
	 * Gets <b>ENCRYPTED</b>  Track 1 data in Bytes
	 * @return Track 1 Data
	 */
	public byte[] GetEncryptedTrack1Bytes()
	{
		if(_encryptedTrack1Length < 0){
			return null;
		}
		// Same scheme as the PAN copy: a zero length yields an empty array.
		byte[] data =new byte[_encryptedTrack1Length];
		System.arraycopy(_encryptedTrack1Data, 0, data, 0, _encryptedTrack1Length);

		return data;
	}
	/**
	 * Gets length of <b>ENCRYPTED</b> Track 1 data
	 * @return Track 1 Data Length
	 */
	public short GetEncryptedTrack1Length()
	{
		return _encryptedTrack1Length;
	}

	/**
	 * Gets <b>ENCRYPTED</b>  Track 2 data in Bytes
	 * @return Track 2 Data
	 */
	public byte[] GetEncryptedTrack2Bytes()
	{
		if(_encryptedTrack2Length < 0){
			return null;
		}
		byte[] data =new byte[_encryptedTrack2Length];
		System.arraycopy(_encryptedTrack2Data, 0, data, 0, _encryptedTrack2Length);

		return data;
	}
	/**
	 * Gets length of <b>ENCRYPTED</b>  Track 2 data
	 * @return Track 2 Data Length
	 */
	public short GetEncryptedTrack2Length()
	{
		return _encryptedTrack2Length;
	}

	/**
	 * Gets <b>ENCRYPTED</b>  Track 3 data in Bytes
	 * @return Track 3 Data
	 */
	public byte[] GetEncryptedTrack3Bytes()
	{
		if(_encryptedTrack3Length < 0){
			return null;
		}
		byte[] data =new byte[_encryptedTrack3Length];
		System.arraycopy(_encryptedTrack3Data, 0, data, 0, _encryptedTrack3Length);

		return data;
	}
	/**
	 * Gets length of  <b>ENCRYPTED</b> Track 3 data
	 * @return Track 3 Data Length
	 */
	public short GetEncryptedTrack3Length()
	{
		return _encryptedTrack3Length;
	}
	/**
	 * Gets Encryption Spec
	 * @return Encryption Spec
	 */
	public short GetEncryptionSpec()
	{
		return _encryptionSpec;
	}

	/**
	 * Gets Encryption Type
	 * @return Encryption Type
	 */
	public short GetEncryptionType()
	{
		return _encryptionType;
	}
	/**
	 * Gets Error Code
	 * @return Error Code
	 */
	public short GetErrorCode()
	{
		return _errorCode;
	}


	/**
	 * Gets Event Code
	 * @return Event Code
	 */
	public short GetEventCode()
	{
		return _eventCode;
	}
	/**
	 * Gets IC Cash Card Account List
	 * @return IC Cash Card Account List
	 */
	public KPOSICCashAccount[] GetICCashCardAccountList()
	{
		return _icCashAccounts;
	}

	/**
	 * Gets IC Cash Card information
	 * @return IC Cash Card information
	 */
	public KPOSICCashCard GetICCashCardData()
	{
		return _icCashCard;
	}
	/**
	 * Gets EMV Fallback Type mapped to the KTC fallback values
	 * @return Fallback Type
	 */
	public short GetKTCEMVFallbackType()
	{
		// Maps device fallback codes to KTC values: 1 becomes 5, and 2 to 5 each drop by one, so 2
		// becomes 1 and 5 becomes 4; -1 and every other value give 0.
		short type = 0;
		switch(_emvFallbackType){
		case 1:
			type = 5;
			break;
		case 2:
			type = 1;
			break;
		case 3:
			type = 2;
			break;
		case 4:
			type = 3;
			break;
		case 5:
			type = 4;
			break;
		}

		return type;
	}
	/**
	 * Gets <b>MASKED</b> Track 1 data
	 * @return Track 1 Data
	 */
	public String GetMaskedTrack1()
	{
		if(_unencryptedTrack1Length < 0){
			return null;
		}

		// Converts the whole buffer, not just the first _unencryptedTrack1Length bytes, so its
		// zero padding is part of the returned string.
		return new String(_maskedTrack1Data);
	}
	/**
	 * Gets <b>MASKED</b> Track 2 data
	 * @return Track 2 Data
	 */
	public String GetMaskedTrack2()
	{
		if(_unencryptedTrack2Length < 0){
			return null;
		}

		return new String(_maskedTrack2Data);
	}

	/**
	 * Gets <b>MASKED</b> Track 3 data
	 * @return Track 3 Data
	 */
	public String GetMaskedTrack3()
	{
		if(_unencryptedTrack3Length < 0){
			return null;
		}

		return new String(_maskedTrack3Data);
	}
	/**
	 * Gets NFC Data in String format
	 * @return NFC Data in String format
	 */
	public String GetNFCData()
	{
		return _nfcData;
	}
	/**
	 * Gets NFC Data in Bytes
	 * @return NFC Data in Bytes
	 */
	public byte[] GetNFCDataBytes()
	{
		return _nfcRawData;
	}

	/**
	 * Gets length of NFC Data in Bytes
	 * @return Length of NFC Data
	 */
	public int GetNFCDataBytesLength()
	{
		if(_nfcRawData != null){
			return _nfcRawData.length;
		}else{
			return 0;
		}
	}
	/**
	 * Gets NFC UID in String format
	 * @return NFC UID
	 */
	public String GetNFCUID()
	{
		return _nfcUID;
	}

	/**
	 * Gets NFC UID in reversed String format
	 * @return Reversed NFC UID
	 */
	public String GetNFCUIDReversed()
	{
		return _nfcUIDReversed;
	}

	/**
	 * Gets number of AIDs
	 * @return Number of AIDs
	 */
	public short GetNumberOfAIDs()
	{
		return _numberOfAIDs;
	}
	/**
	 * Gets number of IC Cash accounts
	 * @return Number of IC Cash accounts
	 */
	public short GetNumberOfICCashAccounts()
	{
		return _numberOfAccounts;
	}
	/**
	 * Gets PAN Digest in Bytes
	 * @return PAN Digest
	 */
	public byte[] GetPANDigestBytes()
	{
		if(_panDigestLength < 0){
			return null;
		}
		// Copies the first _panDigestLength bytes of the 128-byte digest buffer; a zero length
		// gives an empty array.
		byte[] data =new byte[_panDigestLength];
		System.arraycopy(_panDigestBuffer, 0, data, 0, _panDigestLength);

		return data;
	}
	/**
	 * Gets PAN Digest Length
	 * @return PAN Digest Length
	 */
	public short GetPANDigestLength()
	{
		return _panDigestLength;
	}
	/**
	 * Gets POS Entry Mode
	 * @return POS Entry Mode
	 */
	public short GetPOSEntryMode()
	{
		return _posEntryMode;
	}
	/**
	 * Gets EMV TagList Object of Data Record for PayPASS
	 * @return TagList Object
	 * @see KPOSEMVTagList
	 */
	public KPOSEMVTagList GetPaypassDataRecordEMVTagList()
	{
		return _paypassDataRecord;
	}
	/**
	 * Gets EMV TagList Object of Discretionary Data for PayPASS
	 * @return TagList Object
	 * @see KPOSEMVTagList
	 */
	public KPOSEMVTagList GetPaypassDiscretionaryDataEMVTagList()
	{
		return _paypassDiscretionaryData;
	}

	/**
	 * Gets Outcome Parameter set for PayPASS
	 * @return Outcome Parameter set
	 */
	public byte[] GetPaypassOutcomeParameterSetBytes()
	{
		if(_paypassOutcomeDataLength < 0){
			return null;
		}
		byte[] data = null;
		// Any failure in the copy, for example a null buffer after a Parcel round trip, is caught
		// and turned into a null result instead of an exception.
		try{
			data =new byte[_paypassOutcomeDataLength];
			System.arraycopy(_paypassOutcomeData, 0, data, 0, _paypassOutcomeDataLength);
		}catch(Exception e){
			data = null;
		}

		return data;
	}

	/**
	 * Gets User Interface Request Data for PayPASS
	 * @return User Interface Request Data
	 */
	public byte[] GetPaypassUIRequestDataBytes()
	{
		if(_paypassUIRequestDataLength < 0){
			return null;
		}
		byte[] data = null;
		try{
			data =new byte[_paypassUIRequestDataLength];
			System.arraycopy(_paypassUIRequestData, 0, data, 0, _paypassUIRequestDataLength);
		}catch(Exception e){
			data = null;
		}

		return data;
	}
	/**
	 * Gets length of User Interface Request Data for PayPASS
	 * @return Length of UI Request Data
	 */
	public short GetPaypassUIRequestDataLength()
	{
		return _paypassUIRequestDataLength;
	}
	/**
	 * Gets Transaction Result of PayWave
	 * @return Transaction Result
	 */
	public short GetPaywaveTransactionResult()
	{
		return _paywaveTransactionResult;
	}
	/**
	 * Gets PIN Block data
	 * @return PIN Block data
	 */
	public byte[] GetPinBlockBytes()
	{
		return _pinblockData;
	}
	/**
	 * Gets PIN Block KSN
	 * @return PIN Block KSN
	 */
	public String GetPinBlockKSN()
	{
		// Null when no PIN block KSN was sent or its first byte is zero; otherwise the bytes
		// become a string in the platform default charset.
		if(_ksnPINBlock == null || _ksnPINBlock[0] == 0){
			return null;
		}

		return new String(_ksnPINBlock);
	}
	/**
	 * Gets last key pressed
	 * @return Last key pressed char
	 */
	public char GetPressedKey()
	{
		return _keyPressed;
	}
	/**
	 * Gets index of the selected item
	 * @return Index of item selected
	 */
	public short GetSelectedItemIndex()
	{
		return _selectItemIdx;
	}
	/**
	 * Gets <b>SSG Encoded</b> PAN Data
	 * @return SSG Encoded PAN Data
	 */
	public byte[] GetSpec2EncodedPANBytes()
	{
		return _spec2_ssgData;
	}

	/**
	 * Gets <b>Encryption Spec 2</b> card data of specified VAN code
	 * @param strVanCode VAN Code
	 * @return Encrypted Card Data
	 */
	public byte[] GetSpec2EncryptedCardDataBytes(String strVanCode)
	{
		byte[] retVal = null;
		if(_encSpec2RecordList == null || strVanCode == null){
			return null;
		}

		// Returns the encrypted card data of the first record whose VAN code matches ignoring
		// case; null when the list is empty or nothing matches.
		for(int i=0; i<_encSpec2RecordList.length; i++){
			if(_encSpec2RecordList[i].getVanCode().equalsIgnoreCase(strVanCode)){
				retVal = _encSpec2RecordList[i].getEncryptedCardData();
				break;
			}
		}

		return retVal;
	}

	/**
	 * Gets VAN code list
	 * @return VAN code list
	 */
	public String[] GetSpec2VANCodeList()
	{
		String[] list = null;
		if(_encSpec2RecordList == null || _encSpec2RecordList.length==0){
			return null;
		}

		// One code per record, in the order the records were parsed.
		list = new String[_encSpec2RecordList.length];
		for(int i=0; i<_encSpec2RecordList.length; i++){
			list[i] = new String(_encSpec2RecordList[i].getVanCode());
		}

		return list;
	}

	/**
	 * Gets <b>UNENCRYPTED</b> Track 1 data
	 * @return Track 1 Data
	 */
	public String GetTrack1()
	{
		// The buffer is null only after readFromParcel found no array under its key; otherwise all
		// 256 bytes are converted, zero padding included.
		if(_track1Data != null){
			return new String(_track1Data);
		}else{
			return null;
		}
	}

	/**
	 * Gets Track 1 Digest Data in Bytes
	 * @return Track 1 Digest Data
	 */
	public byte[] GetTrack1DigestBytes()
	{
		if(_track1DigestLength < 0){
			return null;
		}
		byte[] data =new byte[_track1DigestLength];
		System.arraycopy(_track1DigestBuffer, 0, data, 0, _track1DigestLength);

		return data;
	}
	/**
	 * Gets Track 1 Digest Length
	 * @return Track 1 Digest Length
	 */
	public short GetTrack1DigestLength()
	{
		return _track1DigestLength;
	}

	/**
	 * Gets <b>UNENCRYPTED</b>  Track 2 data
	 * @return Track 2 Data
	 */
	public String GetTrack2()
	{
		if(_track2Data != null){
			return new String(_track2Data);
		}else{
			return null;
		}
	}
	/**
	 * Gets Track 2 Digest Data in Bytes
	 * @return Track 2 Digest Data
	 */
	public byte[] GetTrack2DigestBytes()
	{
		if(_track2DigestLength < 0){
			return null;
		}
		byte[] data =new byte[_track2DigestLength];
		System.arraycopy(_track2DigestBuffer, 0, data, 0, _track2DigestLength);

		return data;
	}
	/**
	 * Gets Track 2 Digest Length
	 * @return Track 2 Digest Length
	 */
	public short GetTrack2DigestLength()
	{
		return _track2DigestLength;
	}

	/**
	 * Gets <b>UNENCRYPTED</b>  Track 3 data
	 * @return Track 3 Data
	 */
	public String GetTrack3()
	{
		if(_track3Data != null){
			return new String(_track3Data);
		}else{
			return null;
		}
	}
	/**
	 * Gets Track 3 Digest Data in Bytes
	 * @return Track 3 Digest Data
	 */
	public byte[] GetTrack3DigestBytes()
	{
		if(_track3DigestLength < 0){
			return null;
		}
		byte[] data =new byte[_track3DigestLength];
		System.arraycopy(_track3DigestBuffer, 0, data, 0, _track3DigestLength);

		return data;
	}
	/**
	 * Gets Track 3 Digest Length
	 * @return Track 3 Digest Length
	 */
	public short GetTrack3DigestLength()
	{
		return _track3DigestLength;
	}

	/**
	 * Gets length of <b>UNENCRYPTED</b> PAN data
	 * @return PAN Data Length
	 */
	public short GetUnencryptedPANLength()
	{
		return _unencryptedPANLength;
	}
	/**
	 * Gets length of <b>UNENCRYPTED</b> Track 1 data
	 * @return Track 1 Data Length
	 */
	public short GetUnencryptedTrack1Length()
	{
		return _unencryptedTrack1Length;
	}
	/**
	 * Gets length of <b>UNENCRYPTED</b> Track 2 data
	 * @return Track 2 Data Length
	 */
	public short GetUnencryptedTrack2Length()
	{
		return _unencryptedTrack2Length;
	}
	/**
	 * Gets length of <b>UNENCRYPTED</b> Track 3 data
	 * @return Track 3 Data Length
	 */
	public short GetUnencryptedTrack3Length()
	{
		return _unencryptedTrack3Length;
	}

	/**
	 * Gets value of type <b>String</b> entered
	 * @return Value entered
	 */
	public String GetValueEntered()
	{
		// Decoded with the platform default charset; parseTagData stores at most 127 bytes here.
		return _valueEntered != null ? new String(_valueEntered) : null;
	}
	/**
	 * Gets whether automatically select app or not
	 * @return AutoAppSelection setting
	 */
	public boolean IsAutoAppSelection()
	{
		return _isAutoAppSelection;
	}
	/**
	 * Decodes _rawData into typed fields by _eventCode, so it must run after the byte constructor
	 * has set both. Returns true on success and for events with nothing to read, and false for
	 * unknown codes, short payloads or any exception, which the outer catch prints. Fields set
	 * before a failure keep their values.
	 */
	boolean parseTagData()
	{
		try	{
			byte[] tmpBuf = null;
			byte[] tmpShortBuf = new byte[2];
			int index = 0;
			short tmpShort = 0;

			// Events 0x0122, 0x0101, 0x0102, their remapped 0x02xx and 0x03xx codes, 0x0108 and
			// 0x011F read nothing and return true, even when _rawData is null.
			if(_eventCode == 0x0122) {

			}else if(_eventCode == 0x0123){
				if(_rawData.length<1) return false;

				// The byte is sign-extended, so 0x80 to 0xFF become negative values, which
				// GetKTCEMVFallbackType maps to 0.
				_emvFallbackType = (short)_rawData[0];
			}
			else if(_eventCode == 0x0201 || _eventCode == 0x0202
					|| _eventCode == 0x0301 || _eventCode == 0x0302
					|| _eventCode == 0x0101 || _eventCode == 0x0102)
			{

			}
			else if(_eventCode == 0x0108 || _eventCode == 0x011F){

			}
			else if(_eventCode == 0x0103 ){

				// Fixed layout: three length bytes, track 1 in an 80-byte slot at offset 3, track
				// 2 in a 48-byte slot at 83, track 3 in a 112-byte slot at 131, and the entry mode
				// at 243.
				if(_rawData.length < 243 ) return false;

				// Read without masking, so a length byte above 0x7F comes out negative, passes the
				// maximum checks and is then skipped by the greater-than-zero tests.
				short track1Length = _rawData[0];
				short track2Length = _rawData[1];
				short track3Length = _rawData[2];

				if( track1Length > (MAX_LEN_TRACK_1) || track2Length > (MAX_LEN_TRACK_2) || track3Length > (MAX_LEN_TRACK_3)  ) return false;

				if(	track1Length > 0 ){
					try	{
						System.arraycopy(_rawData, 3, _track1Data, 0, track1Length);
					}
					catch(Exception e) { return false; }
				}

				if(	track2Length > 0 ){
					try	{
						System.arraycopy(_rawData, 83, _track2Data, 0, track2Length);
					}
					catch(Exception e) { return false; }
				}

				if(	track3Length > 0 ){

					try	{
						System.arraycopy(_rawData, 131, _track3Data, 0, track3Length);
					}
					catch(Exception e) { return false; }
				}

				try	{
					// Needs at least 246 bytes: a length of 245 gives 243, which is not above 243,
					// so the entry mode keeps its default; 246 gives 244 and offset 243 is read.
					if( ( _rawData.length - 2 ) > 243 ){
						_posEntryMode = (short)( _rawData[243] & 0x000000FF );
					}
				}
				catch(Exception e){
					e.printStackTrace();
					return false;
				}

				return true;
			}
			else if(_eventCode == 0x0104 ){

				if( _rawData.length < 2 ) return false;

				// Layout: auto-selection flag, AID count, then for each application its index,
				// priority, AID length and AID bytes. Example: a count of 2 with a 7-byte first
				// AID moves index from 2 to 5 over the three header bytes and to 12 over the AID,
				// where the second application begins.
				_isAutoAppSelection = _rawData[0] == 1;
				_numberOfAIDs = (short)_rawData[1];
				if( _numberOfAIDs > 0 ){
					_emvApps = new KPOSEMVApplication[_numberOfAIDs];
					index = 2;
					for(int i=0; i<_numberOfAIDs; i++){
						_emvApps[i] = new KPOSEMVApplication();
						_emvApps[i].setIndex((short)_rawData[index]); index++;
						_emvApps[i].setPriority((short)_rawData[index]); index++;
						tmpShort = (short)_rawData[index]; index++;
						// An AID length of zero, or above 127 since the byte is sign-extended,
						// leaves that application without an AID.
						if( tmpShort > 0 ){
							tmpBuf = new byte[tmpShort];
							System.arraycopy(_rawData, index, tmpBuf, 0, tmpShort);
							_emvApps[i].setAID(tmpBuf);
							index += tmpShort;
						}
					}
				}
			}
			else if(_eventCode == 0x0107 ){

				// A 16-byte PIN block at offset 0, the KSN length at 16 and the KSN from 17, so at
				// least 17 bytes are required.
				if( _rawData.length < (16+1) ) return false;

				index = 0;
				_pinblockData = new byte[16];
				try	{
					System.arraycopy(_rawData, index, _pinblockData, 0, 16); index += 16;
				} catch(Exception e) { return false; }


				tmpShort = (short)	_rawData[index]; index++;
				// A KSN running past the payload makes arraycopy throw; the outer catch then
				// returns false with _pinblockData already set.
				if( tmpShort > 0){
					_ksnPINBlock = new byte[tmpShort];
					System.arraycopy(_rawData, index, _ksnPINBlock, 0, tmpShort);
				}

			}
			else if(_eventCode == 0x0106 ){
				// A payload under two bytes leaves _errorCode at 0 and still returns true.
				if( _rawData.length >= 2 ){
					try	{
						System.arraycopy(_rawData, 0, tmpShortBuf, 0, 2);
					} catch(Exception e) { return false; }
					_errorCode = ByteUtils.bytesToShort(tmpShortBuf);
				}
			}
			else if(_eventCode == 0x010B ){

				if( _rawData.length < 4 ) return false;

				// Bytes 0 and 1 are not read; the barcode length sits at 2 and 3 and the barcode
				// starts at 4. Example: a 10-byte payload allows at most 6 barcode bytes, and a
				// larger stated length leaves _barcodeData null while still returning true.
				tmpShortBuf[0] = _rawData[2];
				tmpShortBuf[1] = _rawData[3];
				int barcodeLength = ByteUtils.bytesToInt(tmpShortBuf);
				if( barcodeLength > 0 && barcodeLength <= _rawData.length - 4 ){
					_barcodeData = new byte[barcodeLength];
					System.arraycopy(_rawData, 4, _barcodeData, 0, barcodeLength);
				}
			}
			else if(_eventCode == 0x010C ){

				if( _rawData.length < 16 ) return false;

				// Layout: card type at 0, UID length at 1, UID in a 12-byte slot from 2, NFC data
				// length at 14 and 15, NFC data from 16.
				_nfcType = (short)_rawData[0];
				byte uidLength = _rawData[1];
				if( uidLength > 0 && uidLength <= 12 ){
					tmpBuf = new byte[uidLength];
					System.arraycopy(_rawData, 2, tmpBuf, 0, uidLength);
					// The plain UID string is built before tmpBuf is passed to ByteUtils.reverse,
					// and the reversed form is built from the same buffer afterwards, so these
					// three calls must keep this order.
					_nfcUID = ByteUtils.bytesToString(tmpBuf);
					ByteUtils.reverse(tmpBuf);
					_nfcUIDReversed = ByteUtils.bytesToString(tmpBuf);
				}

				tmpShortBuf[0] = _rawData[14];
				tmpShortBuf[1] = _rawData[15];
				int nfcDataLength = ByteUtils.bytesToInt(tmpShortBuf);
				if( nfcDataLength > 0 && nfcDataLength <= _rawData.length - 16 ){
					_nfcRawData = new byte[nfcDataLength];
					System.arraycopy(_rawData, 16, _nfcRawData, 0, nfcDataLength);
					_nfcData = ByteUtils.bytesToString(_nfcRawData);
				}
			}
			else if(_eventCode == 0x010D ){

				if( _rawData.length < 1 ) return false;

				_selectItemIdx = (short)_rawData[0];
			}
			else if(_eventCode == 0x010E ){

				if( _rawData.length < 1 ) return false;

				// Being a signed byte, only lengths 1 to 127 pass the test; the upper bound never
				// rejects anything.
				byte valueLength = _rawData[0];
				if( valueLength > 0 && valueLength <= 255 ){
					_valueEntered = new byte[valueLength];
					System.arraycopy(_rawData, 1, _valueEntered, 0, valueLength);
				}
			}
			else if(_eventCode == 0x0116){

				// Serial number in bytes 0 to 19, entry mode at 76, encryption spec at 77, record
				// size at 78 and 79, record from 80; bytes 20 to 75 are not read.
				if( _rawData.length < (80) ) return false;

				index = 0;
				_deviceSerialNumber = new byte[20];
				System.arraycopy(_rawData, index, _deviceSerialNumber, 0, 20);

				index = 76;
				// Masked to 0 to 255 so values above 0x7F stay positive.
				_posEntryMode = (short) ( _rawData[index] & 0x000000FF ); index++;
				_encryptionSpec = (short) ( _rawData[index] & 0x000000FF ); index++;

				tmpShortBuf[0] = _rawData[index]; index++;
				tmpShortBuf[1] = _rawData[index]; index++;
				_encryptedDataSize = ByteUtils.bytesToInt(tmpShortBuf);

				// This branch returns true whatever parseRecordData returns; only the 0x0119,
				// 0x011A and 0x011E branch passes a record failure on.
				if( _encryptedDataSize > 0 ){
					parseRecordData(_rawData, index, _encryptionSpec);
				}

			}
			else if(_eventCode == 0x0126)
			{

				if( _rawData.length < (1) ) return false;

				_batteryStatus = (short)_rawData[0];
			}
			else if( _eventCode == 0x0125 )
			{

				if( _rawData.length < (1) ) return false;

				_keyPressed = (char)_rawData[0];
			}
			else if( _eventCode == 0x011B )
			{

				if( _rawData.length < (1) ) return false;
				// Read sign-extended, so a length byte above 127 comes out negative and the copy
				// below is skipped.
				_paypassUIRequestDataLength = (short)_rawData[0];

				if( _paypassUIRequestDataLength > 128 ) return false;

				index = 0;
				if( _paypassUIRequestDataLength > 0 ){
					System.arraycopy( _rawData, 1, _paypassUIRequestData, index, _paypassUIRequestDataLength );
				}

			}
			else if( _eventCode == 0x011C )
			{

				// Layout: outcome length, outcome bytes, two-byte data-record length and record,
				// two-byte discretionary length and data, encryption spec, two-byte record size,
				// record. Example: an outcome length of 5 puts the data-record length at 6 and 7
				// and the record at 8.
				if( _rawData.length < 8 ) return false;
				_paypassOutcomeDataLength = (short)_rawData[0];
				if( _paypassOutcomeDataLength > 128 ) return false;
				index = 1;
				if( _paypassOutcomeDataLength > 0 ){
					System.arraycopy( _rawData, index, _paypassOutcomeData, 0, _paypassOutcomeDataLength );
					index += _paypassOutcomeDataLength;
				}

				tmpShortBuf[0] = _rawData[index]; index++;
				tmpShortBuf[1] = _rawData[index]; index++;
				_paypassDataRecordLength = ByteUtils.bytesToShort(tmpShortBuf);
				if( _paypassDataRecordLength > 0 ){
					tmpBuf = new byte[_paypassDataRecordLength];
					System.arraycopy(_rawData, index, tmpBuf, 0, _paypassDataRecordLength);

					// The tag list is built from a copy holding only the record bytes, together
					// with their length.
					_paypassDataRecord = new KPOSEMVTagList( tmpBuf, _paypassDataRecordLength );
					index += _paypassDataRecordLength;
				}

				tmpShortBuf[0] = _rawData[index]; index++;
				tmpShortBuf[1] = _rawData[index]; index++;
				_paypassDiscretionaryDataLength = ByteUtils.bytesToShort(tmpShortBuf);
				if( _paypassDiscretionaryDataLength > 0 ){
					tmpBuf = new byte[_paypassDiscretionaryDataLength];
					System.arraycopy(_rawData, index, tmpBuf, 0, _paypassDiscretionaryDataLength);

					_paypassDiscretionaryData = new KPOSEMVTagList( tmpBuf, _paypassDiscretionaryDataLength );
					index += _paypassDiscretionaryDataLength;
				}

				// If the payload ends before these trailing fields, index runs past it and the
				// resulting exception is caught and turned into false.
				_encryptionSpec = (short) ( _rawData[index] & 0x000000FF ); index++;

				tmpShortBuf[0] = _rawData[index]; index++;
				tmpShortBuf[1] = _rawData[index]; index++;
				_encryptedDataSize = ByteUtils.bytesToInt(tmpShortBuf);

				if( _encryptedDataSize > 0 ){
					parseRecordData(_rawData, index, _encryptionSpec);
				}
			}
			else if( _eventCode == 0x011D )
			{

				if( _rawData.length < 6 ) return false;
				// Layout: result byte at 0, tag-list length at 1 and 2, tags from 3, then
				// encryption spec, two-byte record size and record.
				_paywaveTransactionResult = (short)_rawData[0];
				index = 1;

				tmpShortBuf[0] = _rawData[index]; index++;
				tmpShortBuf[1] = _rawData[index]; index++;
				short tmpRecordDataSize = ByteUtils.bytesToShort(tmpShortBuf);
				if( tmpRecordDataSize > 0 ){
					tmpBuf = new byte[tmpRecordDataSize];
					System.arraycopy(_rawData, index, tmpBuf, 0, tmpRecordDataSize);

					_tagList = new KPOSEMVTagList( tmpBuf, tmpRecordDataSize );
					index += tmpRecordDataSize;
				}

				_encryptionSpec =  (short) (_rawData[index] & 0x000000FF); index++;

				tmpShortBuf[0] = _rawData[index]; index++;
				tmpShortBuf[1] = _rawData[index]; index++;
				_encryptedDataSize = ByteUtils.bytesToInt(tmpShortBuf);

				if( _encryptedDataSize > 0 ){
					parseRecordData(_rawData, index, _encryptionSpec);
				}
			}
			else if( _eventCode == 0x0119
					|| _eventCode == 0x011A
					|| _eventCode == 0x011E )
			{
				if( _rawData.length < 5 ) return false;

				// Layout: tag-list length at 0 and 1, tags from 2, then encryption spec, two-byte
				// record size and record; a record that fails to parse makes this branch return
				// false.
				index = 0;
				tmpShortBuf[0] = _rawData[index]; index++;
				tmpShortBuf[1] = _rawData[index]; index++;
				short tmpRecordDataSize = ByteUtils.bytesToShort(tmpShortBuf);
				if( tmpRecordDataSize > 0 ){
					tmpBuf = new byte[tmpRecordDataSize];
					System.arraycopy(_rawData, index, tmpBuf, 0, tmpRecordDataSize);

					_tagList = new KPOSEMVTagList( tmpBuf, tmpRecordDataSize );
					index += tmpRecordDataSize;
				}

				_encryptionSpec =  (short) (_rawData[index] & 0x000000FF); index++;

				tmpShortBuf[0] = _rawData[index]; index++;
				tmpShortBuf[1] = _rawData[index]; index++;
				_encryptedDataSize = ByteUtils.bytesToInt(tmpShortBuf);

				if( _encryptedDataSize > 0 ){
					if( !parseRecordData(_rawData, index, _encryptionSpec) ){
						return false;
					}
				}
			}
			else if( _eventCode == 0x0115 )
			{
				if( _rawData.length < 2 ) return false;

				index = 0;
				tmpShortBuf[0] = _rawData[index]; index++;
				tmpShortBuf[1] = _rawData[index]; index++;
				_emvResultCode = ByteUtils.bytesToShort(tmpShortBuf);
			}
			else if( _eventCode == 0x0114 )
			{

				if( _rawData.length < 22 ) return false;

				// Same PIN block and KSN layout as event 0x0107, followed by a two-byte tag-list
				// length and the tags.
				index = 0;
				_pinblockData = new byte[16];
				System.arraycopy(_rawData, index, _pinblockData, 0, 16); index += 16;


				tmpShort = (short)	_rawData[index]; index++;
				if( tmpShort > 0){
					_ksnPINBlock = new byte[tmpShort];
					System.arraycopy(_rawData, index, _ksnPINBlock, 0, tmpShort); index += tmpShort;
				}

				tmpShortBuf[0] = _rawData[index]; index++;
				tmpShortBuf[1] = _rawData[index]; index++;
				short tmpRecordDataSize = ByteUtils.bytesToShort(tmpShortBuf);
				if( tmpRecordDataSize > 0 ){
					tmpBuf = new byte[tmpRecordDataSize];
					System.arraycopy(_rawData, index, tmpBuf, 0, tmpRecordDataSize);

					_tagList = new KPOSEMVTagList( tmpBuf, tmpRecordDataSize );
					index += tmpRecordDataSize;
				}

				// the record part is optional
				if( ( _rawData.length - 2 ) > index ){
					_encryptionSpec = (short) _rawData[index]; index++;

					tmpShortBuf[0] = _rawData[index]; index++;
					tmpShortBuf[1] = _rawData[index]; index++;
					_encryptedDataSize = ByteUtils.bytesToInt(tmpShortBuf);

					if( _encryptedDataSize > 0 ){
						parseRecordData(_rawData, index, _encryptionSpec);
					}
				}
			}
			else if( _eventCode == 0x0127 )
			{
				// Fixed 183-byte card layout split into parts of 3, 30, 16, 2 and 132 bytes at
				// offsets 0, 3, 33, 49 and 51; a shorter payload makes a copy throw and the outer
				// catch returns false.
				byte[] tmpBuf1 = new byte[3];
				byte[] tmpBuf2 = new byte[30];
				byte[] tmpBuf3 = new byte[16];
				byte[] tmpBuf4 = new byte[2];
				byte[] tmpBuf5 = new byte[132];

				System.arraycopy( _rawData, 0, tmpBuf1, 0, 3 );
				System.arraycopy( _rawData, 3, tmpBuf2, 0, 30 );
				System.arraycopy( _rawData, 33, tmpBuf3, 0, 16 );
				System.arraycopy( _rawData, 49, tmpBuf4, 0, 2 );
				System.arraycopy( _rawData, 51, tmpBuf5, 0, 132 );
				_icCashCard = new KPOSICCashCard( tmpBuf1, tmpBuf2, tmpBuf3, tmpBuf4, tmpBuf5 );

			}
			else if( _eventCode == 0x0128 )
			{
				if(_rawData.length<3) return false;

				index = 0;
				// Layout: account count, then for each account a label byte, a balance length byte
				// and the balance bytes; a zero or negative length gives that account null balance
				// data.
				_numberOfAccounts = (short)_rawData[index]; index++;
				if( _numberOfAccounts > 0){
					_icCashAccounts = new KPOSICCashAccount[_numberOfAccounts];
					short recordLength;
					for(int i=0; i<_numberOfAccounts; i++)
					{
						byte[] balanceData = null;
						short accountLabel = (short)_rawData[index]; index++;
						recordLength = (short)_rawData[index]; index++;

						if( recordLength > 0 ){
							balanceData = new byte[recordLength];
							System.arraycopy( _rawData, index, balanceData, 0, recordLength );
							index += recordLength;
						}
						_icCashAccounts[i] = new KPOSICCashAccount( accountLabel, balanceData );
					}
				}
			}
			else{

				return false;
			}

		} catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Packs every field into one Bundle under a string key and writes only that Bundle;
		// readFromParcel must use the same keys, since a missing key restores 0, false or null.
		// The digest buffers use keys like "_track1Digest" and the SSG data "_SSG_encodedPanData"
		// rather than their field names.
		Bundle bundle = new Bundle();



		//Putting Data
		bundle.putShort("_commandCode", this._commandCode);
		bundle.putShort("_eventCode", this._eventCode);
		bundle.putByteArray("_eventData", this._eventData);
		bundle.putByteArray("_rawData", this._rawData);

		bundle.putString("_nfcUID", this._nfcUID);
		bundle.putString("_nfcUIDReversed", this._nfcUIDReversed);
		bundle.putString("_nfcData", this._nfcData);
		bundle.putByteArray("_nfcRawData", this._nfcRawData);
		bundle.putByteArray("_barcodeData", this._barcodeData);
		bundle.putShort("_nfcType", this._nfcType);

		bundle.putByteArray("_track1Data", this._track1Data);
		bundle.putByteArray("_track2Data", this._track2Data);
		bundle.putByteArray("_track3Data", this._track3Data);

		bundle.putByteArray("_pinblockData", this._pinblockData);
		bundle.putByteArray("_ksnPINBlock", this._ksnPINBlock);

		bundle.putShort("_errorCode", this._errorCode);

		bundle.putByteArray("_deviceSerialNumber", this._deviceSerialNumber);

		bundle.putShort("_encryptionSpec", this._encryptionSpec);
		bundle.putShort("_encryptionType", this._encryptionType);

		bundle.putInt("_encryptedDataSize", this._encryptedDataSize);

		bundle.putByteArray("_ksnCardData", this._ksnCardData);

		bundle.putShort("_unencryptedTrack1Length", this._unencryptedTrack1Length);
		bundle.putShort("_unencryptedTrack2Length", this._unencryptedTrack2Length);
		bundle.putShort("_unencryptedTrack3Length", this._unencryptedTrack3Length);
		bundle.putShort("_unencryptedPANLength", this._unencryptedPANLength);

		bundle.putByteArray("_maskedTrack1Data", this._maskedTrack1Data);
		bundle.putByteArray("_maskedTrack2Data", this._maskedTrack2Data);
		bundle.putByteArray("_maskedTrack3Data", this._maskedTrack3Data);

		bundle.putShort("_encryptedTrack1Length", this._encryptedTrack1Length);
		bundle.putShort("_encryptedTrack2Length", this._encryptedTrack2Length);
		bundle.putShort("_encryptedTrack3Length", this._encryptedTrack3Length);
		bundle.putShort("_encryptedPANLength", this._encryptedPANLength);

		bundle.putByteArray("_encryptedTrack1Data", this._encryptedTrack1Data);
		bundle.putByteArray("_encryptedTrack2Data", this._encryptedTrack2Data);
		bundle.putByteArray("_encryptedTrack3Data", this._encryptedTrack3Data);
		bundle.putByteArray("_encryptedPANData", this._encryptedPANData);

		bundle.putShort("_digestType", this._digestType);

		bundle.putShort("_track1DigestLength", this._track1DigestLength);
		bundle.putShort("_track2DigestLength", this._track2DigestLength);
		bundle.putShort("_track3DigestLength", this._track3DigestLength);
		bundle.putShort("_panDigestLength", this._panDigestLength);

		bundle.putByteArray("_track1Digest", this._track1DigestBuffer);
		bundle.putByteArray("_track2Digest", this._track2DigestBuffer);
		bundle.putByteArray("_track3Digest", this._track3DigestBuffer);
		bundle.putByteArray("_panDigest", this._panDigestBuffer);

		bundle.putShort("_posEntryMode", this._posEntryMode);

		bundle.putByteArray("_valueEntered", this._valueEntered);

		bundle.putBoolean("_isAutoAppSelection", this._isAutoAppSelection);

		bundle.putShort("_numberOfAIDs", this._numberOfAIDs);

		// Nested Parcelable arrays and objects are written by their own writeToParcel inside the
		// Bundle.
		bundle.putParcelableArray("_emvApps", this._emvApps);

		bundle.putParcelable("_tagList", this._tagList);

		bundle.putShort("_emvResultCode", this._emvResultCode);
		bundle.putShort("_emvFallbackType", this._emvFallbackType);

		bundle.putChar("_keyPressed", this._keyPressed);

		bundle.putShort("_batteryStatus", this._batteryStatus);

		bundle.putShort("_paypassUIRequestDataLength", this._paypassUIRequestDataLength);
		bundle.putByteArray("_paypassUIRequestData", this._paypassUIRequestData);

		bundle.putShort("_paypassOutcomeDataLength", this._paypassOutcomeDataLength);
		bundle.putByteArray("_paypassOutcomeData", this._paypassOutcomeData);

		bundle.putShort("_paypassDataRecordLength", this._paypassDataRecordLength);
		bundle.putParcelable("_paypassDataRecord", this._paypassDataRecord);

		bundle.putShort("_paypassDiscretionaryDataLength", this._paypassDiscretionaryDataLength);
		bundle.putParcelable("_paypassDiscretionaryData", this._paypassDiscretionaryData);

		bundle.putShort("_paywaveTransactionResult", this._paywaveTransactionResult);

		bundle.putByteArray("_SSG_encodedPanData", this._spec2_ssgData);
		bundle.putParcelableArray("_cardDataEncSpec2List", this._encSpec2RecordList);

		bundle.putShort("_numberOfAccounts", this._numberOfAccounts);
		bundle.putParcelableArray("_icCashAccounts", this._icCashAccounts);
		bundle.putParcelable("_icCashCard", this._icCashCard);

		bundle.putShort("_selectItemIdx", this._selectItemIdx);

		// The Bundle is the only thing written, so readFromParcel reads exactly one Bundle back.
		dest.writeBundle(bundle);


	}

	/**
	 * initDefaults is not called here; field initializers run first and then every field is
	 * replaced from the Bundle.
	 */
	KPOSData(Parcel src) {

		readFromParcel(src);
	}

	/**
	 * Reads the card record starting at index in the layout chosen by encType. Spec 1 returns true
	 * once all parts are copied, spec 2 returns false if a record fails to parse, and any other
	 * value changes nothing and returns false, as does any exception, which is printed.
	 */
	private boolean parseRecordData( byte[] rawData, int index, int encType )
	{
		boolean retVal = false;

		try	{
			switch( encType )
			{
				case 1:
					// Fourteen single-byte header fields, each masked to 0 to 255: encryption
					// type, four unencrypted lengths, four encrypted lengths, digest type and four
					// digest lengths.
					_encryptionType = (short) ( rawData[index] & 0x000000FF ); index++;
					_unencryptedTrack1Length = (short)( rawData[index] & 0x000000FF ); index++;
					_unencryptedTrack2Length = (short)( rawData[index] & 0x000000FF ); index++;
					_unencryptedTrack3Length = (short)( rawData[index] & 0x000000FF ); index++;
					_unencryptedPANLength = (short)( rawData[index] & 0x000000FF ); index++;
					_encryptedTrack1Length = (short)( rawData[index] & 0x000000FF ); index++;
					_encryptedTrack2Length = (short)( rawData[index] & 0x000000FF ); index++;
					_encryptedTrack3Length = (short)( rawData[index] & 0x000000FF ); index++;
					_encryptedPANLength = (short)( rawData[index] & 0x000000FF ); index++;
					_digestType = (short)( rawData[index] & 0x000000FF ); index++;
					_track1DigestLength = (short)( rawData[index] & 0x000000FF ); index++;
					_track2DigestLength = (short)( rawData[index] & 0x000000FF ); index++;
					_track3DigestLength = (short)( rawData[index] & 0x000000FF ); index++;
					_panDigestLength = (short)( rawData[index] & 0x000000FF ); index++;

					// The 20-byte KSN sits at index+14; the encrypted parts follow from index+34
					// in the order track 1, track 2, track 3, PAN, then the four digests, each
					// advancing index by its length. Example: a 40-byte encrypted track 1 puts
					// track 2 at index+74.
					_ksnCardData = new byte[20];
					System.arraycopy( rawData, index, _ksnCardData, 0, 20 ); index += 20;

					if( _encryptedTrack1Length > 0 ){
						System.arraycopy( rawData, index, _encryptedTrack1Data, 0, _encryptedTrack1Length ); index += _encryptedTrack1Length;
					}

					if( _encryptedTrack2Length > 0 ){
						System.arraycopy( rawData, index, _encryptedTrack2Data, 0, _encryptedTrack2Length ); index += _encryptedTrack2Length;
					}

					if( _encryptedTrack3Length > 0 ){
						System.arraycopy( rawData, index, _encryptedTrack3Data, 0, _encryptedTrack3Length ); index += _encryptedTrack3Length;
					}

					if( _encryptedPANLength > 0 ){
						System.arraycopy( rawData, index, _encryptedPANData, 0, _encryptedPANLength ); index += _encryptedPANLength;
					}

					if( _track1DigestLength > 0 ){
						System.arraycopy( rawData, index, _track1DigestBuffer, 0, _track1DigestLength ); index += _track1DigestLength;
					}

					if( _track2DigestLength > 0 ){
						System.arraycopy( rawData, index, _track2DigestBuffer, 0, _track2DigestLength ); index += _track2DigestLength;
					}

					if( _track3DigestLength > 0 ){
						System.arraycopy( rawData, index, _track3DigestBuffer, 0, _track3DigestLength ); index += _track3DigestLength;
					}

					// The PAN digest comes last, so index is not advanced after it.
					if( _panDigestLength > 0 ){
						System.arraycopy( rawData, index, _panDigestBuffer, 0, _panDigestLength );
					}

					retVal = true;
					break;

				case 2:
					// Spec 2 layout relative to index: 32-byte SSG data at +41, a two-byte value
					// at +73 and +74 that must be positive, the record count at +75 and the
					// records from +76.
					System.arraycopy(rawData, index + 41, _spec2_ssgData, 0, 32 );
					byte[] tmpBuf2 = new byte[2];
					tmpBuf2[0] = _rawData[index + 73];
					tmpBuf2[1] = _rawData[index + 74];

					short tmpShort = ByteUtils.bytesToShort( tmpBuf2 );
					if( tmpShort > 0 ){
						// Masked to 0 to 255, so up to 255 records can be read.
						short recordCount = (short)( rawData[index + 75] & 0x000000FF );
						if( recordCount > 0 ){
							// Each record spans 100 bytes, a 4-byte header then 96 data bytes, so
							// the data of record i starts at index+80+100*i. recordData is a
							// single buffer refilled before each parse call.
							int startingIdx = index + 76;
							int recordDataSize = 96;
							_encSpec2RecordList = new Spec2Record[recordCount];
							byte[] recordData = new byte[96];
							// each record is a 4-byte header followed by the record data
							for( int i=0; i<recordCount; i++ ){
								System.arraycopy(rawData, startingIdx + 4, recordData, 0, recordDataSize );
								startingIdx += ( recordDataSize + 4 );
								_encSpec2RecordList[i] = new Spec2Record();
								// One record that fails to parse ends the method with false.
								// _encSpec2RecordList is cut to the records parsed before it.
								if( !_encSpec2RecordList[i].parse( recordData ) ){
									_encSpec2RecordList = Arrays.copyOf(_encSpec2RecordList, i);
									return false;
								}
							}
						}
					}

					retVal = true;
					break;
			}
		}catch(Exception e) { e.printStackTrace(); }

		return retVal;
	}

	private void readFromParcel(Parcel src)
	{

		// Passes this class's loader so the nested Parcelable types inside the Bundle can be
		// resolved.
		Bundle bundle = src.readBundle(getClass().getClassLoader());


		this._commandCode = bundle.getShort("_commandCode");
		this._eventCode = bundle.getShort("_eventCode");
		this._eventData = bundle.getByteArray("_eventData");
		this._rawData = bundle.getByteArray("_rawData");

		this._nfcUID = bundle.getString("_nfcUID");
		this._nfcUIDReversed = bundle.getString("_nfcUIDReversed");
		this._nfcData = bundle.getString("_nfcData");
		this._nfcRawData = bundle.getByteArray("_nfcRawData");
		this._barcodeData = bundle.getByteArray("_barcodeData");
		this._nfcType = bundle.getShort("_nfcType");

		this._track1Data = bundle.getByteArray("_track1Data");
		this._track2Data = bundle.getByteArray("_track2Data");
		this._track3Data = bundle.getByteArray("_track3Data");

		this._pinblockData = bundle.getByteArray("_pinblockData");
		this._ksnPINBlock = bundle.getByteArray("_ksnPINBlock");

		this._errorCode = bundle.getShort("_errorCode");

		this._deviceSerialNumber = bundle.getByteArray("_deviceSerialNumber");

		this._encryptionSpec = bundle.getShort("_encryptionSpec");
		this._encryptionType = bundle.getShort("_encryptionType");

		this._encryptedDataSize = bundle.getInt("_encryptedDataSize");

		this._ksnCardData = bundle.getByteArray("_ksnCardData");

		this._unencryptedTrack1Length = bundle.getShort("_unencryptedTrack1Length");
		this._unencryptedTrack2Length = bundle.getShort("_unencryptedTrack2Length");
		this._unencryptedTrack3Length = bundle.getShort("_unencryptedTrack3Length");
		this._unencryptedPANLength = bundle.getShort("_unencryptedPANLength");

		this._maskedTrack1Data = bundle.getByteArray("_maskedTrack1Data");
		this._maskedTrack2Data = bundle.getByteArray("_maskedTrack2Data");
		this._maskedTrack3Data = bundle.getByteArray("_maskedTrack3Data");

		this._encryptedTrack1Length = bundle.getShort("_encryptedTrack1Length");
		this._encryptedTrack2Length = bundle.getShort("_encryptedTrack2Length");
		this._encryptedTrack3Length = bundle.getShort("_encryptedTrack3Length");
		this._encryptedPANLength = bundle.getShort("_encryptedPANLength");

		this._encryptedTrack1Data = bundle.getByteArray("_encryptedTrack1Data");
		this._encryptedTrack2Data = bundle.getByteArray("_encryptedTrack2Data");
		this._encryptedTrack3Data = bundle.getByteArray("_encryptedTrack3Data");
		this._encryptedPANData = bundle.getByteArray("_encryptedPANData");

		this._digestType = bundle.getShort("_digestType");

		this._track1DigestLength = bundle.getShort("_track1DigestLength");
		this._track2DigestLength = bundle.getShort("_track2DigestLength");
		this._track3DigestLength = bundle.getShort("_track3DigestLength");
		this._panDigestLength = bundle.getShort("_panDigestLength");

		this._track1DigestBuffer = bundle.getByteArray("_track1Digest");
		this._track2DigestBuffer = bundle.getByteArray("_track2Digest");
		this._track3DigestBuffer = bundle.getByteArray("_track3Digest");
		this._panDigestBuffer = bundle.getByteArray("_panDigest");

		this._posEntryMode = bundle.getShort("_posEntryMode");

		this._valueEntered = bundle.getByteArray("_valueEntered");

		this._isAutoAppSelection = bundle.getBoolean("_isAutoAppSelection");
		this._numberOfAIDs = bundle.getShort("_numberOfAIDs");
		// getParcelableArray returns a Parcelable[], which cannot be cast straight to the element
		// type; toTypedArray copies it into a correctly typed array.
		this._emvApps = toTypedArray(bundle.getParcelableArray("_emvApps"), KPOSEMVApplication[].class);
		// A plain cast works for a single Parcelable; a missing key gives null.
		this._tagList = (KPOSEMVTagList) bundle.getParcelable("_tagList");
		this._emvResultCode = bundle.getShort("_emvResultCode");
		this._emvFallbackType = bundle.getShort("_emvFallbackType");
		this._keyPressed = bundle.getChar("_keyPressed");

		this._batteryStatus = bundle.getShort("_batteryStatus");

		this._paypassUIRequestDataLength = bundle.getShort("_paypassUIRequestDataLength");
		this._paypassUIRequestData = bundle.getByteArray("_paypassUIRequestData");

		this._paypassOutcomeDataLength = bundle.getShort("_paypassOutcomeDataLength");
		this._paypassOutcomeData = bundle.getByteArray("_paypassOutcomeData");

		this._paypassDataRecordLength = bundle.getShort("_paypassDataRecordLength");
		this._paypassDataRecord = (KPOSEMVTagList) bundle.getParcelable("_paypassDataRecord");

		this._paypassDiscretionaryDataLength = bundle.getShort("_paypassDiscretionaryDataLength");
		this._paypassDiscretionaryData = (KPOSEMVTagList) bundle.getParcelable("_paypassDiscretionaryData");

		this._paywaveTransactionResult = bundle.getShort("_paywaveTransactionResult");

		this._spec2_ssgData = bundle.getByteArray("_SSG_encodedPanData");
		this._encSpec2RecordList = toTypedArray(bundle.getParcelableArray("_cardDataEncSpec2List"), Spec2Record[].class);

		this._numberOfAccounts = bundle.getShort("_numberOfAccounts");
		this._icCashAccounts = toTypedArray(bundle.getParcelableArray("_icCashAccounts"), KPOSICCashAccount[].class);
		this._icCashCard = (KPOSICCashCard) bundle.getParcelable("_icCashCard");

		this._selectItemIdx = bundle.getShort("_selectItemIdx");

	}

	/**
	 * Null stays null; otherwise Arrays.copyOf builds an array of the given type and throws
	 * ArrayStoreException if an element is not of that type.
	 */
	private static <T> T[] toTypedArray(Parcelable[] src, Class<T[]> type) {
		return src == null ? null : Arrays.copyOf(src, src.length, type);
	}

	@Override
	public int describeContents() {
		// Zero declares that the flattened contents hold no file descriptors.
		return 0;
	}



	/**
	 * Android's Parcelable contract needs this static CREATOR; createFromParcel goes through the
	 * Parcel constructor and readFromParcel.
	 */
	public static final  KPOSData.Creator<KPOSData> CREATOR = new Creator<KPOSData>() {

		@Override
		public KPOSData createFromParcel(Parcel source) {
			return new KPOSData(source);
		}

		@Override
		public KPOSData[] newArray(int size) {
			// Returns an array of nulls of the requested size for the Parcel framework to fill.
			return new KPOSData[size];
		}

	};
}
