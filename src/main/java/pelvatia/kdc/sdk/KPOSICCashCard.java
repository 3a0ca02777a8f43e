package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * This object is used to manage IC Cash card data.
 **/
public class KPOSICCashCard implements Parcelable {
	private byte[] issuerCode;
	private byte[] track3Data;
	private byte[] cardSerialNumber;
	private byte[] bypassPin;
	private byte[] encryptedData;
	
	public static final Creator CREATOR = new Creator()
	{
	      public KPOSICCashCard createFromParcel(Parcel in) { return new KPOSICCashCard(in); }
	      public KPOSICCashCard[] newArray(int size) { return new KPOSICCashCard[size]; }
	};	

	public int describeContents() {
		return 0;
	}

	/**
	 * These keys have no leading underscore and use "bypassPIN", unlike the field name.
	 * readFromParcel must use the exact same spelling.
	 */
	public void writeToParcel(Parcel parcel, int arg1) {
		Bundle bundle = new Bundle();
		bundle.putByteArray("issuerCode", issuerCode);
		bundle.putByteArray("track3Data", track3Data);
		bundle.putByteArray("cardSerialNumber", cardSerialNumber);
		bundle.putByteArray("bypassPIN", bypassPin);
		bundle.putByteArray("encryptedData", encryptedData);
		parcel.writeBundle(bundle);
	}
	
	/* package */ KPOSICCashCard(byte[] issuerCode, byte[] track3Data, byte[] cardSn, byte[] bypassPin, byte[] enc)
	{
		// All five arrays are kept by reference, and none is copied or checked for null.
		this.issuerCode = issuerCode;
		this.track3Data = track3Data;
		this.cardSerialNumber = cardSn;
		this.bypassPin = bypassPin;
		this.encryptedData = enc;
	}

	/**
	 * Gets IC Cash issuer code.
	 * @return The byte array of the Issuer code.
	 */
	public byte[] GetIssuerCodeBytes() {
		return issuerCode;
	}
	
	/**
	 * Gets IC Cash Track3 data.
	 * @return The byte array of the Track3 data.
	 */
	public byte[] GetTrack3DataBytes() {
		return track3Data;
	}
	
	/**
	 * Gets card serial no.
	 * @return The byte array of the Card Serial number.
	 */
	public byte[] GetCardSerialNumerBytes() {
		return cardSerialNumber;
	}
	
	/**
	 * Gets bypass PIN info.
	 * @return The byte array of the Bypass PIN.
	 */
	public byte[] GetBypassPINBytes() {
		return bypassPin;
	}

	/**
	 * Gets encryption data.
	 * @return The byte array of the encrypted data if exists.
	 */
	public byte[] GetEncryptedDataBytes() {
		// This is null when null was passed to the constructor.
		return encryptedData;
	}
	
	private void readFromParcel(Parcel in)
	{
		// A key absent from the Bundle reads back as a null array.
		Bundle bundle = in.readBundle(getClass().getClassLoader());
		issuerCode = bundle.getByteArray("issuerCode");
		track3Data = bundle.getByteArray("track3Data");
		cardSerialNumber = bundle.getByteArray("cardSerialNumber");
		bypassPin = bundle.getByteArray("bypassPIN");
		encryptedData = bundle.getByteArray("encryptedData");
	}

	/* package */ KPOSICCashCard(Parcel in)
	{
		readFromParcel(in);
	}
}
