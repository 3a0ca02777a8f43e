package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class is used to handle 'TLV' data for additional parameter management.
 */
public class KPOSEMVTagList implements Parcelable
{
	short tlvsLength;
	byte[] tlvs;
	char cardBrand;
		
	public static final Creator<KPOSEMVTagList> CREATOR = new Creator<KPOSEMVTagList>()
	{
	      public KPOSEMVTagList createFromParcel(Parcel in) { return new KPOSEMVTagList(in); }
	      public KPOSEMVTagList[] newArray(int size) { return new KPOSEMVTagList[size]; }
	};	

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel parcel, int arg1) {
		Bundle bundle = new Bundle();
		bundle.putShort("_tlvsLength", tlvsLength);
        bundle.putByteArray("_tlvs", tlvs);
        bundle.putChar("_cardBrand", cardBrand);
        parcel.writeBundle(bundle);
	}

	public KPOSEMVTagList() {
		tlvsLength = 0;
		tlvs = null;
		// 'M' is the brand reported when no recognized application ID has been seen.
		cardBrand = 'M';
	}
	public KPOSEMVTagList(byte[] tlvs, short length)
	{
		cardBrand = 'M';
		parseTlvs(tlvs, length);
	}
	
	/**
	 * The value needs at least 5 bytes, and shorter values leave cardBrand unchanged. An unmatched
	 * prefix or an index past the array end sets 'M'.
	 */
	private void detectCardBrand(byte[] data, int position, int len) {
		if(len < 5)  // too short to identify the brand
			return;
		
		try {
			int spos = (data[position] & 0xFF);
			
			/* VISA */
			if(spos == 0xA0 && data[position+1] == 0x00 && data[position+2] == 0x00 && 
					data[position+3] == 0x00 && data[position+4] == 0x03)
				cardBrand = 'V';
			else if(spos == 0xD4 && data[position+1] == 0x10 && data[position+2] == 0x00 && 
					data[position+3] == 0x00 && data[position+4] == 0x01 && data[position+5] == 0x10)
				cardBrand = 'V';
			
			else if(spos == 0xA0 && data[position+1] == 0x00 && data[position+2] == 0x00 && 
					data[position+3] == 0x03 && data[position+4] == 0x33)
				cardBrand = 'C';
			else cardBrand = 'M'; // Default
		}
		catch (Exception e) {
			e.printStackTrace();
			cardBrand = 'M'; // Default
		}
	}
	
	/**
	 * Each input record is a two-byte tag, a length byte and that many value bytes, and a leading
	 * 0x00 marks a one-byte tag. The output drops each marker, so its length is len minus the
	 * number of markers. For example, 00 84 02 AA BB (5 bytes) becomes 84 02 AA BB (4 bytes).
	 */
	private void parseTlvs(byte[] data, short len) {		
		if(data == null || len == (short)0)
			return;
		
		try {
			int count = 0;
			int position = 0;
			
			while(position < len) {
				if(data[position] == (byte)0x00) ++count;
				int tlen = data[position+2] & 0xFF;

				// The brand is detected only from the value of the one-byte tag 0x84.
				if(data[position] == (byte)0x00 && (data[position+1] & 0xFF) == 0x84) {
					detectCardBrand(data, position+3, tlen);
				}
				
				position += (3 + tlen);
			}
			
			tlvsLength = (short)(len - count);
			tlvs = new byte[tlvsLength];
			
			int dPos = 0, sPos = 0;
			while(sPos < len) {
				// a leading 0x00 marks a one-byte tag, stored without the marker
				if(data[sPos] == (byte)0x00) {
					tlvs[dPos++] = data[sPos+1];
				}
				else {
					tlvs[dPos++] = data[sPos];
					tlvs[dPos++] = data[sPos+1];
				}
				
				sPos += 2;
				
				int tlen = data[sPos++] & 0xFF;
				tlvs[dPos++] = (byte)tlen;
				System.arraycopy(data, sPos, tlvs, dPos, tlen);
				
				sPos += tlen;
				dPos += tlen;
			}
		}
		catch (Exception e) {
			// Any parse error, such as a declared length running past the array, leaves the list
			// empty (null with length 0). A brand detected before the error is kept.
			e.printStackTrace();
			tlvs = null;
			tlvsLength = 0;
		}
	}
	
	public void SetTLVs(byte[] tlvs, short length) {
		// A zero or negative length leaves the previous data untouched. Otherwise the first length
		// bytes are copied, so tlvs must hold at least that many.
		if(length > 0) {
			this.tlvs = new byte[length];
			System.arraycopy(tlvs, 0, this.tlvs, 0, length);
			tlvsLength = length;
		}
	}
	
	/**
	 * Gets TLV values.
	 * @return The byte array of the TLV data bytes.
	 */
	public byte[] GetTLVs() {
		return tlvs;
	}
	
	/**
	 * Gets length of the TLV data bytes.
	 * @return The length of the TLV data bytes.
	 */
	public short GetLength() {
		return tlvsLength;
	}
	
	/**
	 * Gets the IC Card brand if using IC card for the current transaction.
	 * @return 'V' or 'C' for a recognized application ID, otherwise 'M'.
	 */
	public char GetICCardBrand() {
		return cardBrand;
	}
	
	private void readFromParcel(Parcel in)
	{
		Bundle bundle = in.readBundle(getClass().getClassLoader());
		tlvsLength = bundle.getShort("_tlvsLength");
		tlvs = bundle.getByteArray("_tlvs");
		cardBrand = bundle.getChar("_cardBrand");
	}

	protected KPOSEMVTagList(Parcel in)
	{
		readFromParcel(in);
	}
}
