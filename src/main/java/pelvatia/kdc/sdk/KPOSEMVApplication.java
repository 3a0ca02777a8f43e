package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class is used to handle the "EMV Application" data.
 */
public class KPOSEMVApplication implements Parcelable
{
	short index;
	short priority;	
	byte[] name;
	
	public static final Creator CREATOR = new Creator()
	{
	      public KPOSEMVApplication createFromParcel(Parcel in) { return new KPOSEMVApplication(in); }
	      public KPOSEMVApplication[] newArray(int size) { return new KPOSEMVApplication[size]; }
	};	

	public int describeContents()
	{
		return 0;
	}

	/**
	 * All three fields travel in one Bundle under fixed keys, and readFromParcel reads the same
	 * keys back, so a key renamed here must be renamed there too.
	 */
	public void writeToParcel(Parcel parcel, int arg1) {
		Bundle bundle = new Bundle();
		bundle.putShort("_index", index);
		bundle.putShort("_priority", priority);
        bundle.putByteArray("_name", name);
        parcel.writeBundle(bundle);
	}

	public KPOSEMVApplication() {}
	public KPOSEMVApplication(short index, short priority, byte[] name)
	{
		this.index = index;
		this.priority = priority;
		this.name = name;
	}
			
	void setIndex(short index) {
		this.index = index;
	}
	
	void setPriority(short priority) {
		this.priority = priority;
	}
	
	void setName(byte[] name) {
		this.name = name;
	}
	
	/**
	 * Gets assigned 'index' value of the EMV Application.
	 * @return The 'index' value of the EMV Application.
	 */
	public short GetIndex() {
		return index;
	}
	
	/**
	 * Gets assigned priority of the EMV Application.
	 * @return The priority of the EMV Application.
	 */
	public short GetPriority() {
		return priority;
	}
	
	/**
	 * Gets 'name' of the EMV Application.
	 * @return The name of the EMV Application.
	 */
	public String GetName() {
		// The bytes are decoded with the platform default charset.
		return new String(name);
	}
	
	private void readFromParcel(Parcel in)
	{
		// The Bundle is read with this class's class loader. A missing key reads back as 0 or
		// null.
		Bundle bundle = in.readBundle(getClass().getClassLoader());
		this.index = bundle.getShort("_index");
		this.priority = bundle.getShort("_priority");
		this.name = bundle.getByteArray("_name");
	}

	protected KPOSEMVApplication(Parcel in)
	{
		readFromParcel(in);
	}
}
