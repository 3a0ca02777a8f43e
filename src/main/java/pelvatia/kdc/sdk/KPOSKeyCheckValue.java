package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class is used to handle KCV(Key Check Value), a verification value for the key used for security encryption.
 */
public class KPOSKeyCheckValue implements Parcelable {
	short slotNumber;
	byte[] kcv;
	byte[] vanCode;
	
	public static final Creator<KPOSKeyCheckValue> CREATOR = new Creator<KPOSKeyCheckValue>()
	{
	      public KPOSKeyCheckValue createFromParcel(Parcel in) { return new KPOSKeyCheckValue(in); }
	      public KPOSKeyCheckValue[] newArray(int size) { return new KPOSKeyCheckValue[size]; }
	};	

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int arg1) {
		Bundle bundle = new Bundle();
		
		bundle.putShort("_slotNumber", slotNumber);
        bundle.putByteArray("_kcv", kcv);
        bundle.putByteArray("_vanCode", vanCode);
        parcel.writeBundle(bundle);
	}
	
	/**
	 * The argument order is slot, VAN, KCV, while the fields are declared slot, kcv, vanCode. Both
	 * arrays share a type, so swapping them compiles without complaint.
	 */
	public KPOSKeyCheckValue(short number, byte[] vanInfo, byte[] kcvInfo) 
	{
		slotNumber = number;
		kcv = kcvInfo;
		vanCode = vanInfo;
	}
	
	/**
	 * Gets slot number for which the key is set.
	 * @return The slot number for which the key is set.
	 */
	public short GetSlotNumber() {
		return slotNumber;
	}
	
	/**
	 * Gets VAN information from which the key has been issued.
	 * @return The VAN information as a string.
	 */
	public String GetVanCode() {
		// Null bytes give null rather than an empty string. Non-null bytes are decoded with the
		// platform default charset.
		if(vanCode != null)
			return new String(vanCode);
		
		return null;
	}

	/**
	 * Gets KCV value stored in the key slot.
	 * @return The byte array of the KCV value.
	 */
	public byte[] GetKCV() {
		return kcv;
	}
	
	private void readFromParcel(Parcel in)
	{
		// These keys must match the ones written in writeToParcel.
		Bundle bundle = in.readBundle(getClass().getClassLoader());
		slotNumber = bundle.getShort("_slotNumber");
		kcv = bundle.getByteArray("_kcv");
        vanCode = bundle.getByteArray("_vanCode");
	}

	protected KPOSKeyCheckValue(Parcel in)
	{
		readFromParcel(in);
	}
}
