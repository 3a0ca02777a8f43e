/*
 * Base for USB serial drivers. It holds the UsbManager, the open device with its connection and
 * endpoints, and separate read and write buffers, each guarded by its own lock object. Subclasses
 * implement open, close, read and write, line settings, modem-status queries and flush; the
 * constants are argument values for those settings. The constructor uses the Context only to fetch
 * the UsbManager and to allocate 2 KB buffers.
 */
package pelvatia.kdc.sdk;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;

import java.io.IOException;

public abstract class UsbDriver {

	public UsbManager usbManager;
	public UsbDevice device;
	public UsbDeviceConnection connection;
	public UsbEndpoint inEndpoint;
	public UsbEndpoint outEndpoint;
	public final Object readLock = new Object();
	public final Object writeLock = new Object();
	public byte[] readBuffer;
	public byte[] writeBuffer;

	public static final int STOP_BITS_1 = 0;
	public static final int STOP_BITS_2 = 1;

	/**
	 * The PARITY_* values differ from the PARITY_MODE_* values for odd (1 against 3), so the two
	 * sets are not interchangeable.
	 */
	public static final int PARITY_NONE = 4;
	public static final int PARITY_MARK = 3;
	public static final int PARITY_ODD = 1;
	public static final int PARITY_EVEN = 2;

	/**
	 * 0x800 is 2048 bytes, which is also the size of UsbConnection's read buffer.
	 */
	public static final int READ_BUFFER_SIZE = 0x800; // 2KB
	public static final int WRITE_BUFFER_SIZE = 0x800; //2KB

	public static final int BAUD_9600 = 9600;
	public static final int BAUD_14400 = 14400;
	public static final int BAUD_19200 = 19200;
	public static final int BAUD_28800 = 28800;
	public static final int BAUD_38400 = 38400;
	public static final int BAUD_57600 = 57600;
	public static final int BAUD_115200 = 115200;

	public static final int DATA_BITS_5 = 5;
	public static final int DATA_BITS_6 = 6;
	public static final int DATA_BITS_7 = 7;
	public static final int DATA_BITS_8 = 8;

	public static final int FLOW_NONE = 0;
	public static final int FLOW_RTS_CTS = 1;
	public static final int FLOW_DTR_DSR = 2;
	public static final int FLOW_XON_XOFF = 4;

	public static final int PARITY_MODE_EVEN = 2;
	public static final int PARITY_MODE_ODD = 3;

	public abstract boolean open(UsbDevice device) throws IOException;
	public abstract void close() throws IOException;
	public abstract boolean isOpen() throws IOException;
	public abstract int read(byte[] dest, int timeout) throws IOException;
	public abstract int write(byte[] src, int timeout) throws IOException;

	public abstract void setLineCoding(int baudRate, int dataBits, int stopBits, int parity) throws IOException;
	public abstract void setBaudRate(int baudRate) throws IOException;
	public abstract void setDtr(boolean dtr) throws IOException;
	public abstract void setRts(boolean rts) throws IOException;
	public abstract boolean isCtsSet() throws IOException;
	public abstract boolean isDsrSet() throws IOException;
	public abstract boolean isCdSet() throws IOException;
	public abstract boolean isRiSet() throws IOException;
	public abstract boolean isBreakSet() throws IOException;
	public abstract void flush() throws IOException;

	public UsbDriver(Context context) {
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		this.readBuffer = new byte[READ_BUFFER_SIZE];
		this.writeBuffer = new byte[WRITE_BUFFER_SIZE];
	}

	/**
	 * Replaces the buffer with a new zeroed array under readLock, without keeping its contents;
	 * asking for the current size does nothing. Code that already holds the old array keeps using
	 * it.
	 */
	public final void resizeReadBuffer(final int newBufferSize) {
		synchronized (this.readLock) {
			if (newBufferSize == this.readBuffer.length) {
				return;
			}
			this.readBuffer = new byte[newBufferSize];
		}
	}

	/**
	 * Same rule as resizeReadBuffer, applied to the write buffer under writeLock.
	 */
	public final void resizeWriteBuffer(final int newBufferSize) {
		synchronized (this.writeLock) {
			if (newBufferSize == this.writeBuffer.length) {
				return;
			}
			this.writeBuffer = new byte[newBufferSize];
		}
	}

	public final UsbDevice getUsbDevice() {
		return device;
	}

}
