package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * This object is used to manage IC Cash account info data.
 **/
public class KPOSICCashAccount implements Parcelable {	
	private byte[] accountInfo;
	private short index;
	
	public static final Creator CREATOR = new Creator()
	{
	      public KPOSICCashAccount createFromParcel(Parcel in) { return new KPOSICCashAccount(in); }
	      public KPOSICCashAccount[] newArray(int size) { return new KPOSICCashAccount[size]; }
	};	

	public int describeContents() {
		return 0;
	}

	/**
	 * The index and the account bytes travel in one Bundle under "_index" and "_info", the keys
	 * readFromParcel expects.
	 */
	public void writeToParcel(Parcel parcel, int arg1) {
		Bundle bundle = new Bundle();
		bundle.putShort("_index", index);
		bundle.putByteArray("_info", accountInfo);
		
		parcel.writeBundle(bundle);
	}
	
	/* package */ KPOSICCashAccount(short index, byte[] accountInfo)
	{
		// The array is kept by reference, so later changes by the caller show through.
		this.index = index;
		this.accountInfo = accountInfo;
	}
	
	/**
	 * Gets index value of the IC Cash account.
	 * @return The index value. 
	 */
	public short GetIndex() {
		return index;
	}
	
	/**
	 * Gets account info.
	 * @return The byte array of the account info.
	 */
	public byte[] GetAccountInfoBytes() {
		// This returns the internal array itself, so a caller's changes alter this object.
		return accountInfo;
	}
	
	private void readFromParcel(Parcel in)
	{
		Bundle bundle = in.readBundle(getClass().getClassLoader());
		index = bundle.getShort("_index");
		accountInfo = bundle.getByteArray("_info");
	}

	/* package */ KPOSICCashAccount(Parcel in)
	{
		readFromParcel(in);
	}
}
