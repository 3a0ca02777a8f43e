/*
 * Turns a raw card read into a fixed 127-byte record and carries it between Android components as
 * a Parcelable. parseRawData takes the first four raw bytes as vanCode and builds cardData from a
 * fixed header plus slices of the remaining bytes. writeToParcel and readFromParcel pack both
 * fields into a Bundle under the same two keys.
 */
package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class CardData implements Parcelable {
	public static final byte[] SIGNATURE_SECU = {0x53, 0x45, 0x43, 0x55};	// "SECU"
	public static final byte[] SIGNATURE_K500 = {0x4B, 0x35, 0x30, 0x30};	// "K500"

	public String vanCode = null;
	public byte[] cardData = null;

	@SuppressWarnings("unused")
	public boolean parseRawData(byte[] rawData){
		if (rawData == null) {
			return false;
		}

		try {
			byte prefixData[] = new byte[4];

			// Resulting layout: 0-3 SECU, 4-7 K500, 8-11 raw 4-7, 12-13 raw 8-9, 14-15 spaces,
			// 16-35 raw 12-31, 36-99 raw 32-95, 100-126 spaces; rawData needs at least 96 bytes,
			// and raw bytes 10-11 are never copied.
			this.cardData = new byte[127];
			byte[] buffer = this.cardData;
			Arrays.fill(buffer, (byte) 0x20);

			// van code, length 4
			System.arraycopy(rawData, 0, prefixData, 0, 4);
			this.vanCode = new String(prefixData);
			int pos = 4;
			// prefix
			System.arraycopy(SIGNATURE_SECU, 0, buffer, 0, 4);
			pos = 4;
			System.arraycopy(SIGNATURE_K500, 0, buffer, pos, 4);
			pos = 8;

			// length 4
			System.arraycopy(rawData, 4, buffer, pos, 4);
			pos += 4;
			// length 2, followed by two padding bytes
			System.arraycopy(rawData, 8, buffer, pos, 2);
			pos += 4;
			// length 20
			System.arraycopy(rawData, 12, buffer, pos, 20);
			pos += 20 ;

			// length 64
			System.arraycopy(rawData, 32, buffer, pos, 64);
		} catch (Exception e) {
			// A rawData shorter than 96 bytes fails in one of the copies, but cardData has already
			// been replaced and vanCode may be set, so a false result can leave partial data in
			// the fields.
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public String getVanCode() {
		return vanCode;
	}

	public byte[] getCardData() {
		return cardData;
	}

	public CardData() {
	}

	/**
	 * Zero-fills rather than refilling with spaces, and keeps the same array.
	 */
	public void clearCardData() {
		if (cardData != null) {
			Arrays.fill(cardData, (byte) 0x0);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle bundle = new Bundle();
		bundle.putString("_vanCode", vanCode);
		bundle.putByteArray("_cardData", cardData);
		dest.writeBundle(bundle);
	}

	public CardData(Parcel in) {
		readFromParcel(in);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public CardData createFromParcel(Parcel in) {
			return new CardData(in);
		}

		@Override
		public CardData[] newArray(int size) {
			return new CardData[size];
		}
	};

	public final void readFromParcel(Parcel in) {
		ClassLoader classLoader = this.getClass().getClassLoader();
		Bundle bundle = in.readBundle(classLoader);
		vanCode = bundle.getString("_vanCode");
		cardData = bundle.getByteArray("_cardData");
	}
}
