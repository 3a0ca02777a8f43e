/*
 * Wraps a Bluetooth or USB device together with type and subtype strings and display names, and
 * passes through Parcels as a Bundle. The single-argument constructor classifies the device
 * itself. The three-argument constructor takes the type strings as given, and both constructors
 * read the names from the device. Package setters can change each field afterwards.
 */
package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/*
 * Class : KDCDevice
 * Purpose : To Store available Bluetooth/Usb Device's Information for
 * Connection.
 */
public class KDCDevice<T extends Parcelable> implements Parcelable {

	/**
	 * The Constant TAG.
	 */
	private static final String TAG = "KDCDevice";
	/**
	 * The type.
	 */
	private String type = Type.UNKNOWN;
	/**
	 * The subtype.
	 */
	private String subType = Subtype.UNKNOWN;
	/**
	 * The device.
	 */
	private T device;
	/**
	 * Bluetooth name or USB device name; kdcName is filled from the device only for Bluetooth.
	 */
	private String deviceName;
	private String kdcName;

	/**
	 * Leaves type and subtype UNKNOWN, and the device and names null, until the package setters
	 * run.
	 */
	KDCDevice() {
	}

	public T GetDevice() {
		return device;
	}

	public String GetDeviceName() {
		return deviceName;
	}

	public String GetKdcName() {
		return kdcName;
	}

	public String GetSubType() {
		return subType;
	}

	public String GetType() {
		return type;
	}

	void setDeviceName(String name) {
		deviceName = name;
	}

	void setKdcName(String name) {
		kdcName = name;
	}

	/**
	 * Sets the subtype.
	 *
	 * @param stype the new subtype
	 */
	void setSubType(String stype) {
		subType = stype;
	}

	void setType(String type) {
		this.type = type;
	}

	/**
	 * Keys here must match the Parcel constructor; the device is stored as a nested Parcelable.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle b = new Bundle();
		b.putString("type", type);
		b.putString("subType", subType);
		b.putString("deviceName", deviceName);
		b.putString("kdcName", kdcName);
		b.putParcelable("device", device);
		dest.writeBundle(b);
	}

	/**
	 * Refreshes the names from a Bluetooth or USB device but leaves type and subtype unchanged; a
	 * USB device keeps the previous kdcName.
	 */
	void setDevice(T d) {
		device = d;
		if (d instanceof BluetoothDevice) {
			deviceName = ((BluetoothDevice) d).getName();
			kdcName = ((BluetoothDevice) d).getName();
		} else if (d instanceof UsbDevice) {
			deviceName = ((UsbDevice) d).getDeviceName();
		}
	}

	/**
	 * Takes type and subtype as given, without checking them against the device.
	 */
	public KDCDevice(String type, String subType, T device) {
		this.type = type;
		this.subType = subType;
		this.device = device;

		if (device instanceof BluetoothDevice) {
			deviceName = ((BluetoothDevice) device).getName();
			kdcName = ((BluetoothDevice) device).getName();
		} else if (device instanceof UsbDevice) {
			deviceName = ((UsbDevice) device).getDeviceName();
		}
	}

	/**
	 * Instantiates a new KDC device.
	 *
	 * @param device
	 *            the Bluetooth or USB device
	 */
	public KDCDevice(T device) {
		// Every Bluetooth device starts as CLASSIC. It switches to SMART for DUAL or LE, or for an
		// UNKNOWN type that BluetoothUtil.isClassic rejects. USB devices get USB and USBDEVICE.
		// Any other Parcelable leaves type and subtype UNKNOWN and device null.
		if (device instanceof BluetoothDevice) {
			BluetoothDevice bluetoothDevice = (BluetoothDevice) device;
			this.type = Type.BLUETOOTH;
			this.subType = Subtype.BLUETOOTH_CLASSIC;
			this.device = device;

			this.deviceName = bluetoothDevice.getName();
			this.kdcName = bluetoothDevice.getName();

			int deviceType = bluetoothDevice.getType();
			DebugLog.logDebug(KDCConstants.DebugCategory.KDC_DEVICE, TAG, "Bluetooth Type: " + deviceType);
			switch (deviceType) {
			case BluetoothDevice.DEVICE_TYPE_UNKNOWN:
				if (BluetoothUtil.isClassic(bluetoothDevice) == false) {
					this.subType = Subtype.BLUETOOTH_SMART;
				}
				break;
			case BluetoothDevice.DEVICE_TYPE_DUAL:
			case BluetoothDevice.DEVICE_TYPE_LE:
				this.subType = Subtype.BLUETOOTH_SMART;
				break;
			}

		} else if (device instanceof UsbDevice) {
			UsbDevice usbDevice = (UsbDevice) device;
			this.type = Type.USB;
			this.subType = Subtype.USB_DEVICE;
			this.device = device;

			this.deviceName = usbDevice.getDeviceName();
		}
	}

	/**
	 * Instantiates a new KDC device.
	 *
	 * @param in
	 *            the parcel
	 */
	protected KDCDevice(Parcel in) {
		// A null Bundle keeps the UNKNOWN defaults and leaves the names and device null.
		Bundle b = in.readBundle(this.getClass().getClassLoader());
		if (b != null) {
			this.type = b.getString("type");
			this.subType = b.getString("subType");
			this.deviceName = b.getString("deviceName");
			this.kdcName = b.getString("kdcName");
			this.device = b.getParcelable("device");
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * To store Bluetooth/USB Device's Type
	 */
	public static class Type {

		/**
		 * The Constant BLUETOOTH.
		 */
		public static final String BLUETOOTH = "BLUETOOTH";

		/**
		 * The Constant USB.
		 */
		public static final String USB = "USB";

		/**
		 * The Constant UNKNOWN.
		 */
		public static final String UNKNOWN = "UNKNOWN";
	}

	/**
	 * To store Bluetooth/USB Device's Subtype
	 */
	public static class Subtype {

		/**
		 * The Constant BLUETOOTH_CLASSIC.
		 */
		public static final String BLUETOOTH_CLASSIC = "CLASSIC";

		/**
		 * The Constant BLUETOOTH_SMART.
		 */
		public static final String BLUETOOTH_SMART = "SMART";

		/**
		 * The Constant UNKNOWN.
		 */
		public static final String UNKNOWN = "UNKNOWN";

		/**
		 * The Constant USB_DEVICE.
		 */
		public static final String USB_DEVICE = "USBDEVICE";
	}

	/**
	 * Android calls this factory to rebuild a KDCDevice through the protected Parcel constructor.
	 */
	public static final Creator<KDCDevice> CREATOR = new Creator<KDCDevice>() {
		@Override
		public KDCDevice createFromParcel(Parcel in) {
			return new KDCDevice(in);
		}

		@Override
		public KDCDevice[] newArray(int size) {
			return new KDCDevice[size];
		}
	};
}
