/*
 * Drives a USB CDC serial device on Android through UsbDeviceConnection transfers. open() must run
 * first: it opens the device, claims the first CDC data interface, takes its bulk endpoints, sends
 * a fixed line coding and then asserts DTR and RTS, and it counts as open only if that last
 * control transfer succeeds. write() and read() then move bytes over the bulk OUT and IN endpoints
 * under separate locks, and flush() drains input by reading until nothing arrives. close() drops
 * DTR and clears the connection, interface and endpoint fields, so a later open() starts fresh.
 * The dtr and rts fields remember the last requested line state, so setDtr() and setRts() can
 * change one line without the other.
 */
package pelvatia.kdc.sdk;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import java.io.IOException;

/**
 * Adds the CDC steps to UsbDriver and works directly on the connection, endpoints, buffers, locks
 * and USB manager that it inherits.
 */
public class CdcSerialDriver extends UsbDriver {

    public static final String TAG = "KDCCdcSerial";

    public static final int FLOW_CONTROL_NONE = 1;

    /**
     * USB encodes 0x21 as a class request sent from host to device and addressed to an interface;
     * sendAcmControlMessage() passes the same value as a literal.
     */
    public static final int SET_REQUEST_TYPE_OUT = 0x21;
    /**
     * Request code from the USB CDC class; the payload for this request is the seven-byte
     * structure built in setLineCoding().
     */
    public static final int SET_LINE_CODING = 0x20;

    public static final int SET_REQUEST_TYPE_ALT = 0x21;
    /**
     * CDC request code whose value field carries DTR in bit 0 and RTS in bit 1, as packed by
     * setDtrRts().
     */
    public static final int SET_CONTROL_LINE_STATE = 0x22;
    public static final int SEND_BREAK = 0x23;

    /**
     * flush() waits this long in each read(), so it returns no sooner than about 100 ms after the
     * last data arrives.
     */
    public static final int READ_POLL_TIMEOUT_MS = 100;
    public static final int WRITE_TIMEOUT_MS = 100;
    /**
     * Timeout for every control transfer this class sends: the GET_STATUS request and each ACM
     * control message.
     */
    public static final int CONTROL_TIMEOUT_MS = 200;

    /**
     * open() tries to assert DTR and RTS at most this many times and sleeps SETTLE_DELAY_MS before
     * each try. A device that never accepts therefore costs about 2 × 500 = 1000 ms before open()
     * gives up.
     */
    public static final int RETRY_COUNT = 2;
    public static final int SETTLE_DELAY_MS = 500;

    /**
     * First interface of class CDC data that open() found; it is null before open() and after
     * close().
     */
    public UsbInterface dataInterface;

    public final boolean useBulkWrite = true;

    // Line coding used on open: 115200 / 8N1.
    public final int DEFAULT_BAUD_RATE = 115200;
    public final int DEFAULT_DATA_BITS = 8;
    public final int DEFAULT_STOP_BITS = 1;
    public final int DEFAULT_PARITY    = 0;

    /**
     * Last DTR and RTS states requested through setDtrRts(); they are stored even when the
     * transfer fails.
     */
    public boolean rts = false;
    public boolean dtr = false;

    public CdcSerialDriver(Context context) {
        super(context);
    }

    /**
     * Writes data to the USB serial port using bulkTransfer (bulk OUT endpoint).
     */
    @Override
    public int write(byte[] src, int timeoutMillis) throws IOException {
        // offset counts the bytes the device has accepted, and a short transfer leaves the rest
        // for the next pass. Example: if writeBuffer held 64 bytes, 100 bytes would go as 64 and
        // then 36, and the method would return 100. An empty array skips the loop and returns 0.
        int offset = 0;

        while (offset < src.length) {
            final int writeLength;
            final int amtWritten;

            synchronized (writeLock) {
                final byte[] writeBuffer;

                // Each pass is capped at the size of writeBuffer because every pass after the
                // first copies into it.
                writeLength = Math.min(src.length - offset, this.writeBuffer.length);
                // The first pass sends straight from src, which works because the chunk it needs
                // already starts at index 0.
                if (offset == 0) {
                    writeBuffer = src;
                } else {
                    // bulkTransfer does not support offsets, make a copy.
                    System.arraycopy(src, offset, this.writeBuffer, 0, writeLength);
                    writeBuffer = this.writeBuffer;
                }

                // Without a connection the pass counts as 0 bytes, which the check below turns
                // into an IOException.
                if (connection != null) {
                    amtWritten = connection.bulkTransfer(outEndpoint, writeBuffer, writeLength, timeoutMillis);
                } else {
                    amtWritten = 0;
                }
            }

            // A negative result (timeout or failure) and a zero-byte transfer both end the write
            // with an exception, and the caller does not get the count of bytes sent before it.
            if (amtWritten <= 0) {
                throw new IOException(
                        "Error attempted: " + writeLength + " bytes at offset: " + offset +
                                " length: " + src.length + " Written: " + amtWritten);
            }

            DebugLog.logDebug(KDCConstants.DebugCategory.KDC_USB_CDC, TAG,
                    "Written: " + amtWritten + " attempted: " + writeLength);

            offset += amtWritten;
        }

        return offset;
    }

    @Override
    public boolean isCdSet() throws IOException {
        return false;
    }

    @Override
    public boolean isCtsSet() throws IOException {
        return false;
    }

    @Override
    public boolean isDsrSet() throws IOException {
        return false;
    }

    @Override
    public boolean isRiSet() throws IOException {
        return false;
    }

    @Override
    public boolean isBreakSet() throws IOException {
        return false;
    }

    /**
     * Sends the standard USB GET_STATUS request (request type 0x80, request 0) and reads two
     * status bytes. The bytes are discarded and only a failed transfer is acted on. It needs an
     * open connection.
     */
    public final void requestStatus() throws IOException {
        byte[] status = new byte[2];
        int length = connection.controlTransfer(0x0080, 0, 0, 0, status, 2, CONTROL_TIMEOUT_MS);
        if (length < 0) {
            throw new IOException("USB get_status request failed");
        }
    }

    /**
     * Opens the device connection, claims the CDC data interface, maps bulk
     * endpoints, sets line-coding to 115200/8N1 and asserts DTR/RTS,
     * retrying until the device accepts it.
     */
    @Override
    public boolean open(UsbDevice device) throws IOException {
        // success becomes true only inside the DTR/RTS loop, so every earlier exit falls through
        // to close() below. That covers a missing permission, a missing interface or a missing
        // endpoint.
        boolean success = false;

        if (device != null) {
            if (usbManager.hasPermission(device)) {
                this.device = device;
                connection = usbManager.openDevice(device);

                if (connection != null) {
                    DebugLog.logDebug(KDCConstants.DebugCategory.KDC_USB_CDC, TAG,
                            "claiming interfaces, count=" + device.getInterfaceCount());

                    // Locate the first CDC data interface (class 0x0A).
                    for (int i = 0; i < device.getInterfaceCount(); i++) {
                        UsbInterface iface = device.getInterface(i);
                        // The loop stops at the first match, so any later CDC data interface is
                        // ignored.
                        if (iface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                            dataInterface = iface;
                            break;
                        }
                    }

                    if (dataInterface != null) {
                        DebugLog.logDebug(KDCConstants.DebugCategory.KDC_USB_CDC, TAG,
                                "Claiming data interface. " + dataInterface);

                        // Claim with force=true to detach kernel driver if needed.
                        if (!connection.claimInterface(dataInterface, true)) {
                            close();
                            throw new IOException("Could not claim data interface.");
                        }

                        // Map bulk IN / bulk OUT endpoints.
                        for (int i = 0; i < dataInterface.getEndpointCount(); i++) {
                            UsbEndpoint end = dataInterface.getEndpoint(i);
                            if (end.getDirection() == UsbConstants.USB_DIR_OUT) {
                                outEndpoint = end;
                                DebugLog.logDebug(KDCConstants.DebugCategory.KDC_USB_CDC, TAG,
                                        "Write endpoint direction: " + outEndpoint.getDirection());
                            } else {
                                inEndpoint = end;
                                DebugLog.logDebug(KDCConstants.DebugCategory.KDC_USB_CDC, TAG,
                                        "Read endpoint direction: " + inEndpoint.getDirection());
                            }
                        }

                        if (outEndpoint != null && inEndpoint != null) {
                            // Fixed 115200 / 8N1.
                            DebugLog.logDebug(KDCConstants.DebugCategory.KDC_USB_CDC, TAG,
                                    "Setting line coding to " + DEFAULT_BAUD_RATE + "/" +
                                            DEFAULT_DATA_BITS + "N" + DEFAULT_STOP_BITS);
                            // A failed line-coding transfer is only logged inside setLineCoding(),
                            // so it does not stop opening.
                            setLineCoding(DEFAULT_BAUD_RATE, DEFAULT_DATA_BITS,
                                    DEFAULT_STOP_BITS, DEFAULT_PARITY);

                            // Assert DTR/RTS; opening fails if no attempt succeeds.
                            int retry = RETRY_COUNT;
                            int value;
                            try {
                                // Each attempt sleeps first, giving the device time after line
                                // coding. The loop stops early on a non-negative result or a lost
                                // connection, and with RETRY_COUNT at 2 it makes at most two
                                // attempts.
                                while (true) {
                                    if (retry <= 0) break;
                                    if (connection == null) break;

                                    Thread.sleep(SETTLE_DELAY_MS);
                                    retry--;

                                    value = setDtrRts(true, true);
                                    if (value >= 0) {
                                        success = true;
                                        break;
                                    }
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                Log.e("KDCCdcSerial", "User has not given permission to the usb device");
            }
        }
        if (!success) {
            close();
        }
        return success;
    }

    /**
     * Drains pending inbound data from the device.
     */
    @Override
    public void flush() throws IOException {
        // Reads in requests of up to 2048 bytes until read() returns 0. A timeout, an error and a
        // missing connection all return 0, so any of them ends the loop. A device that keeps
        // sending keeps the loop running.
        byte[] buffer = new byte[2048];
        int length;
        while (true) {
            length = read(buffer, READ_POLL_TIMEOUT_MS);
            if (length <= 0) {
                break;
            } else {
                DebugLog.logDebug(KDCConstants.DebugCategory.KDC_USB_CDC, TAG,
                        "Flushed : " + length);
            }
        }
    }

    @Override
    public void setBaudRate(int baudRate) throws IOException {
        // No-op; the baud rate is sent with setLineCoding().
    }

    /** RTS set by caller, DTR remains current state. */
    @Override
    public void setRts(boolean value) throws IOException {
        setDtrRts(dtr, value);
    }

    /**
     * Sends a class request to interface 0 with the given request code and value. buf, if not
     * null, is sent whole as the data stage. It returns the byte count, or a negative number on
     * failure, and it calls connection directly, so it needs an open connection.
     */
    public final int sendAcmControlMessage(int request, int value, byte[] buf) {
        int len = connection.controlTransfer(
                0x21, request, value, 0, buf, buf != null ? buf.length : 0, CONTROL_TIMEOUT_MS);
        DebugLog.logDebug(KDCConstants.DebugCategory.KDC_USB_CDC, TAG,
                "sendAcmControlMessage Result: " + len);
        return len;
    }

    /**
     * Closes the USB device connection and releases the claimed interface,
     * de-asserting DTR before teardown.
     */
    @Override
    public void close() throws IOException {

        if (connection != null) { // Check connection is nonnull prevent null pointer error
            if (dataInterface != null) { // Check dataInterface is nonnull prevent null pointer error
                connection.releaseInterface(dataInterface);
            }

            // De-assert DTR (RTS stays set) before teardown.
            setDtrRts(false, true);
            connection.close();
        }

        //Setting members to default value if they become stale
        device = null;
        connection = null;
        dataInterface = null;
        outEndpoint = null;
        inEndpoint = null;
    }

    /**
     * Reads data from the USB device using bulkTransfer (bulk IN endpoint).
     */
    @Override
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        synchronized (readLock) {
            int readAmt;
            // Asks for at most the size of readBuffer; the bytes land in readBuffer first and are
            // then copied to the start of dest.
            readAmt = Math.min(dest.length, readBuffer.length);
            if (connection != null) {
                readAmt = connection.bulkTransfer(inEndpoint, readBuffer, readAmt, timeoutMillis);

                // A negative result (timeout or error) is reported as 0, the same as no data.
                if (readAmt < 0)
                    return 0;

                System.arraycopy(readBuffer, 0, dest, 0, readAmt);
            } else {
                return 0;
            }
            return readAmt;
        }
    }

    @Override
    public void setDtr(boolean value) throws IOException {
        setDtrRts(value, rts);
    }

    /**
     * Stores both states first, then packs them into the CDC control-line value with DTR in bit 0
     * and RTS in bit 1. Example: (true, true) sends 3, as open() does, and (false, true) sends 2,
     * as close() does. It returns the transfer result, which is negative on failure.
     */
    public final int setDtrRts(boolean dtrVal, boolean rtsVal) {
        this.dtr = dtrVal;
        this.rts = rtsVal;

        DebugLog.logDebug(KDCConstants.DebugCategory.KDC_USB_CDC, TAG,
                "setDtrRts DTR:" + dtrVal + " RTS:" + rtsVal);

        int usbRts = rts ? 0x2 : 0;
        int usbDts = dtr ? 0x1 : 0;
        int len = sendAcmControlMessage(SET_CONTROL_LINE_STATE, usbDts | usbRts, null);
        if (len < 0) {
            Log.e("KDCCdcSerial", "Control transfer failed : " + len);
        }
        return len;
    }

    @Override
    public boolean isOpen() throws IOException {
        return false;
    }

    /**
     * Sets the line-coding of the USB device (SET_LINE_CODING control transfer).
     */
    @Override
    public void setLineCoding(int baudRate, int dataBits, int stopBits, int parity) throws IOException {

        // Maps stopBits to the CDC format code: 1 is sent as 0, 2 as 2, and 3 as 1, which the CDC
        // format defines as 1.5 stop bits. Any other count throws before any transfer is made.
        int stopBitsByte;
        switch (stopBits) {
            case 1: stopBitsByte = 0; break;
            case 2: stopBitsByte = 2; break;
            case 3: stopBitsByte = 1; break;
            default: throw new IllegalArgumentException("Bad value for stopBits: " + stopBits);
        }

        int parityBitesByte;
        // Parity values 0 to 4 pass through unchanged as the CDC parity code, and any other value
        // throws. dataBits is not checked and is sent as its low byte.
        switch (parity) {
            case 0: parityBitesByte = 0; break;
            case 1: parityBitesByte = 1; break;
            case 2: parityBitesByte = 2; break;
            case 3: parityBitesByte = 3; break;
            case 4: parityBitesByte = 4; break;
            default: throw new IllegalArgumentException("Bad value for parity: " + parity);
        }

        // Seven-byte line coding: the baud rate little-endian, then stop bits, parity and data
        // bits. Example: 115200 is 0x0001C200, sent as 00 C2 01 00, and open() follows it with 0,
        // 0, 8.
        byte[] msg = {
                (byte) (baudRate & 0xff),
                (byte) (baudRate >> 8 & 0xff),
                (byte) (baudRate >> 16 & 0xff),
                (byte) (baudRate >> 24 & 0xff),
                (byte) stopBitsByte,
                (byte) parityBitesByte,
                (byte) dataBits};
        // A failure is logged rather than thrown, so callers cannot learn from this method whether
        // the device took the coding.
        int len = sendAcmControlMessage(SET_LINE_CODING, 0, msg);
        if (len < 0) {
            Log.e("KDCCdcSerial", "Control transfer failed : " + len);
        }
    }
}
