/*
 * Drives one Bluetooth LE link to a device with the service named UART_SERVICE_UUID, covering
 * scanning, connecting, enabling notifications, writing chunked commands and delivering received
 * bytes. openDevice starts a GATT connection. The callbacks then take the link from CONNECTED
 * through a delayed service discovery, a TX characteristic lookup and a descriptor write that
 * enables notifications; setState(3) (READY) is called only after that write succeeds. Delayed
 * work and data delivery run on a single handler thread, and each setState call hands the change
 * to the connection listener on its own chained thread. writeCommand blocks its caller on a lock
 * condition that write callbacks and disconnects signal.
 */
package pelvatia.kdc.sdk;

import static pelvatia.kdc.sdk.KDCConstants.DebugCategory.KDC_LE_SMART;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;
import android.util.SparseIntArray;

import pelvatia.kdc.sdk.KdcCallbacks.ConnectionCallback;
import pelvatia.kdc.sdk.KdcCallbacks.ErrorCallback;
import pelvatia.kdc.sdk.KdcCallbacks.ReceivedDataCallback;
import pelvatia.kdc.sdk.KdcCallbacks.ScanCallback2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Connection state is read and written from caller threads, binder callback threads, the notify
 * handler thread and the state threads, which is why connectionState is volatile and setState is
 * synchronized.
 */
public class BleSmartConnection implements DeviceConnection, ResponseHandler {

    /**
     * Longest wait in writeCommand for one chunk's write callback; if no signal arrives in time,
     * the whole command fails.
     */
    public static final int TIMEOUT_MS = 1000;
    /**
     * writeCommand pauses retry * 10 ms between chunks, so retry 5 gives a 50 ms gap.
     */
    public static final int WRITE_WAIT_MULTIPLIER = 10;
    public static final int POLL_INTERVAL_MS = 1000;
    /**
     * Delay before the notify thread checks whether enabling notifications has finished; a
     * successful descriptor write clears the pending check before it runs.
     */
    public static final int CCCD_CHECK_DELAY_MS = 3000;
    public static final int DEFAULT_CHUNK_SIZE = 20;
    /**
     * Shares the numeric value of the chunk size, but here it is a budget: onServicesDiscovered
     * sets writeCredits to it, and each delayed CCCD check uses one.
     */
    public static final int MAX_WRITE_CREDITS = DEFAULT_CHUNK_SIZE;
    public static final UUID UART_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID IMMEDIATE_ALERT_SERVICE_UUID = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID HID_SERVICE_UUID = UUID.fromString("00001812-0000-1000-8000-00805f9b34fb");
    public static final UUID TX_CHARACTERISTIC_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHARACTERISTIC_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Passed as the transport argument of connectGatt on API 26 and later; the value 2 is the
     * platform's LE transport constant.
     */
    public static final int LE_TRANSPORT = 2;

    /**
     * Result codes returned by enableNotifications; onServicesDiscovered treats anything but
     * RESULT_OK as a descriptor write error.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_PENDING = 2;
    public static final String NOTIFY_THREAD_NAME = "LeNotifyThread";
    public static final String STATE_THREAD_NAME = "LeStateThread";
    public static final String LOG_TAG = "KDCLeSmartConn";
    /**
     * Key used to fetch manufacturer-specific advertising data, which becomes the scanned device's
     * tag.
     */
    public static final int KDC_MANUFACTURER_ID = 1912;

    public BluetoothAdapter bluetoothAdapter;
    public BluetoothLeScanner scanner;
    public ScanCallback scanCallback;
    /**
     * Replaced by each openDevice call and set to null by stop, stopInternal and release; posted
     * tasks reread this field instead of holding the callback's argument, so they can see that the
     * link was torn down.
     */
    public BluetoothGatt gatt;
    /**
     * Set in onServicesDiscovered and cleared by stop and stopInternal; writeCommand returns false
     * at once while it is null.
     */
    public BluetoothGattCharacteristic txCharacteristic;
    public KDCDevice<BluetoothDevice> connectedDevice;
    /**
     * Filled once by the constructor and only on API 26 or later; otherwise it stays false and
     * only the 1M PHY mask is requested.
     */
    public boolean phy2MSupported;
    /**
     * When true, a disconnect from CONNECTED or READY is reported as state 0; otherwise it is
     * reported as state 4.
     */
    public boolean disconnectUserRequest;
    /**
     * Last code passed to setState, read through the synchronized getState.
     */
    public int lastState;

    /**
     * Changed by setState and also set directly by openDevice (DISCONNECTING) and
     * onConnectionStateChange (CONNECTED); that direct CONNECTED update reaches no listener.
     */
    public volatile ConnectionState connectionState = ConnectionState.DISCONNECTED;
    /**
     * writeCommand holds this lock while it sends, and waits on stateCondition for each chunk;
     * onCharacteristicWrite and disconnecting setState calls signal it.
     */
    public final ReentrantLock stateLock = new ReentrantLock();
    public final Condition stateCondition = stateLock.newCondition();
    /**
     * Used only for the pause between chunks in writeCommand; disconnecting setState calls signal
     * it so that pause ends early.
     */
    public final ReentrantLock writeLock = new ReentrantLock();
    public final Condition writeCondition = writeLock.newCondition();
    /**
     * Held weakly, so openDevice returns false once the context has been collected.
     */
    public final WeakReference<Context> contextRef;
    public ConnectionCallback connectionListener;
    public ReceivedDataCallback dataListener;
    public ScanCallback2 scanListener;
    public ErrorCallback errorListener;

    /**
     * Counts delayed CCCD checks that accepted RESULT_PENDING; a check allows this only while the
     * count read before incrementing is below 2, and success or a new service discovery resets it.
     */
    public final AtomicInteger bondRetryCount;
    /**
     * Each delayed CCCD check decrements it; when it is zero or less the check reports descriptor
     * write failure instead of retrying.
     */
    public final AtomicInteger writeCredits;

    /**
     * One looper serializes the delayed service discovery, the CCCD checks, the READY transition
     * and every delivery to dataListener, so received data reaches the listener in arrival order.
     */
    public final HandlerThread notifyThread;
    public final Handler notifyHandler;

    /**
     * If the system has no BluetoothManager, bluetoothAdapter stays null, and openDevice and
     * startLeScan then return false. The notify thread starts here and keeps running until release
     * quits it.
     */
    public BleSmartConnection(Context context,
                              ConnectionCallback connectionListener,
                              ReceivedDataCallback dataListener,
                              ScanCallback2 scanListener,
                              ErrorCallback errorListener) {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        contextRef = new WeakReference<>(context);
        if (bluetoothManager != null) {
            this.bluetoothAdapter = bluetoothManager.getAdapter();
        }

        // isLe2MPhySupported exists only from API 26, so older releases keep phy2MSupported false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.bluetoothAdapter != null) {
            this.phy2MSupported = this.bluetoothAdapter.isLe2MPhySupported();
        }
        DebugLog.logDebug(KDC_LE_SMART, LOG_TAG, "Phy2MSupported:" + phy2MSupported);

        this.connectionListener = connectionListener;
        this.dataListener = dataListener;
        this.scanListener = scanListener;
        this.errorListener = errorListener;

        notifyThread = new HandlerThread(NOTIFY_THREAD_NAME);
        notifyThread.start();
        notifyHandler = new Handler(notifyThread.getLooper());

        writeCredits = new AtomicInteger();
        bondRetryCount = new AtomicInteger();
    }


    @Override
    public boolean connect(KDCDevice kdcDevice) {
        return openDevice(kdcDevice, false);
    }

    /**
     * Turns on local notification for the RX characteristic and writes the enable value to its
     * client configuration descriptor, then schedules a check on the notify thread. Returns
     * RESULT_OK when both calls were accepted, RESULT_PENDING when only the local notification was
     * set, and RESULT_FAILED when that first call failed or the service or characteristic is
     * missing. If the device is unknown or still bonding, neither call is made, both flags stay
     * true and RESULT_OK is returned; the delayed check runs this method again later.
     */
    public final int enableNotifications() {
        BluetoothGattService uartService = this.gatt != null ? this.gatt.getService(UART_SERVICE_UUID) : null;

        if (uartService == null) {
            Log.w(LOG_TAG, "uart service is null");
            return RESULT_FAILED;
        }

        BluetoothGattCharacteristic rxCharacteristic = uartService.getCharacteristic(RX_CHARACTERISTIC_UUID);
        if (rxCharacteristic == null) {
            Log.w(LOG_TAG, "rx characteristic is null");
            return RESULT_FAILED;
        }

        BluetoothDevice device = connectedDevice != null ? this.connectedDevice.GetDevice() : null;

        boolean isCharNoti = true;
        boolean isDescWrite = true;
        int bond = device != null ? device.getBondState() : BluetoothDevice.BOND_NONE;
        // Skipped while bonding, so the descriptor write is tried again from the delayed check.
        if (device != null && bond != BluetoothDevice.BOND_BONDING) {
            isCharNoti = gatt == null || gatt.setCharacteristicNotification(rxCharacteristic, true);
            if (isCharNoti) {
                BluetoothGattDescriptor descriptor =
                        rxCharacteristic.getDescriptor(CLIENT_CONFIG_DESCRIPTOR_UUID);
                // The descriptor is fetched and used without a null test, so the RX characteristic
                // must carry CLIENT_CONFIG_DESCRIPTOR_UUID.
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (this.gatt != null) {
                    isDescWrite = this.gatt.writeDescriptor(descriptor);
                } else {
                    isDescWrite = false;
                    isCharNoti = false;
                }
            } else {
                isDescWrite = false;
            }
            DebugLog.logDebug(KDC_LE_SMART, LOG_TAG, "Notification:" + isCharNoti + "Descriptor:" + isDescWrite);
        } else {
            DebugLog.logDebug(KDC_LE_SMART, LOG_TAG, "Waiting more time while bonding.");
        }
        DebugLog.logDebug(KDC_LE_SMART, LOG_TAG, "Bond state is " + bond);

        // The check is not scheduled once the notify thread has stopped, for example after
        // release.
        if (isNotifyThreadAlive()) {
            // If onDescriptorWrite arrives within CCCD_CHECK_DELAY_MS it clears this task.
            // Otherwise the task calls enableNotifications again, which schedules another check,
            // so the retries end when credits run out, the state leaves CONNECTED/READY, or the
            // PENDING limit is reached.
            notifyHandler.postDelayed(() -> {
                int errorCode = 0;
                // Fails when all credits are used or the link has left CONNECTED and READY, for
                // example after a disconnect during setup.
                if (writeCredits.get() <= 0
                        || (connectionState != ConnectionState.READY && connectionState != ConnectionState.CONNECTED)) {
                    errorCode = 62221; // CCCD writing Error
                } else {
                    int result = enableNotifications();
                    if (result == RESULT_OK) {
                        bondRetryCount.set(0);
                    } else if (result == RESULT_PENDING && bondRetryCount.getAndAdd(1) < 2) {
                        // still bonding, check again on the next run
                    } else {
                        errorCode = 62221;
                    }
                }
                // Uses one credit on every run, whatever the outcome, which caps the number of
                // checks.
                writeCredits.getAndDecrement();

                // Reports the error to errorListener and tears the link down through stopInternal,
                // which reports state 4 or 5 depending on the current state.
                if (0 != errorCode) {
                    if (this.errorListener != null) {
                        this.errorListener.onError(connectedDevice, errorCode);
                    }
                    Bundle b = new Bundle();
                    b.putInt("KEY_ERROR_CODE", 62221);
                    b.putString("KEY_ERROR_DESCRIPTION", "BLE Write CCCD Failed");
                    stopInternal(b);
                }
            }, CCCD_CHECK_DELAY_MS);
        }
        // RESULT_OK requires both calls to have been accepted; a failed local notification gives
        // RESULT_FAILED whatever happened to the descriptor.
        return isCharNoti ? (isDescWrite ? RESULT_OK : RESULT_PENDING) : RESULT_FAILED;
    }

    public final synchronized int getState() {
        return lastState;
    }

    @Override
    public KDCDevice getDevice() {
        return this.connectedDevice;
    }

    @Override
    public boolean getDisconnectUserRequest() {
        return this.disconnectUserRequest;
    }

    /**
     * Callers test this before posting delayed work so that nothing is queued once the thread has
     * ended.
     */
    public final boolean isNotifyThreadAlive() {
        return notifyHandler != null
                && this.notifyThread != null
                && this.notifyThread.isAlive();
    }

    @Override
    public boolean isConnected() {
        // READY counts as connected, so writeCommand may run before READY, as soon as the GATT
        // link is up.
        return connectionState == ConnectionState.CONNECTED || connectionState == ConnectionState.READY;
    }

    @Override
    public boolean isConnecting() {
        return connectionState == ConnectionState.CONNECTING;
    }

    @Override
    public void setDisconnectUserRequest(boolean disconnect) {
        this.disconnectUserRequest = disconnect;
    }

    @Override
    public void setAutoConnect(boolean autoConnect) {
        // no-op
    }

    /**
     * Closes the GATT link immediately, without waiting for a disconnect callback, and drops every
     * pending notify task, including queued data deliveries.
     */
    @Override
    public void stop() {
        DebugLog.logDebug(KDC_LE_SMART, LOG_TAG, "stop");
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        if (isNotifyThreadAlive()) {
            notifyHandler.removeCallbacksAndMessages(null);
        }

        // DISCONNECTED and both DISCONNECTING states produce no listener call here.
        switch (connectionState) {
            case CONNECTED:
            case READY:
                // A user-requested stop gives 0 and any other stop gives 4; both set
                // connectionState to DISCONNECTED and wake a blocked writeCommand.
                setState(disconnectUserRequest ? 0 : 4, null);

                break;
            case CONNECTING:
                setState(5, null);
                break;
        }
        txCharacteristic = null;

    }

    @Override
    public void setCachedKDCDeviceInfo(KDCDeviceInfo deviceInfo) {
        //no-op
    }

    @Override
    public KDCDeviceInfo getCachedKDCDeviceInfo() {
        return null;
    }

    @Override
    public boolean writeCommand(byte[] data, long retry) throws InterruptedException {
        byte[] chunk = new byte[DEFAULT_CHUNK_SIZE];
        boolean result = false;
        if (this.txCharacteristic == null) {
            Log.w(LOG_TAG, "TxCharacter is null.");
            return false;
        }

        // Counts bytes not yet sent; data.length - restData is the offset of the next chunk.
        int restData = data.length;
        try {
            // Held for the whole command so that concurrent callers cannot interleave chunks;
            // await releases it while waiting, which lets onCharacteristicWrite take it to signal.
            stateLock.lock();

            while (restData > 0 && isConnected()) {
                // The last partial chunk gets its own array of exactly the remaining size, so no
                // stale bytes from the previous chunk are sent.
                if (restData < chunk.length) {
                    chunk = new byte[restData];
                    System.arraycopy(data, data.length - restData, chunk, 0, chunk.length);
                    restData = 0;
                } else {
                    System.arraycopy(data, data.length - restData, chunk, 0, chunk.length);
                    restData -= chunk.length;
                }

                this.txCharacteristic.setValue(chunk);
                // With gatt null, result is false and the loop stops without waiting.
                result = this.gatt != null
                        && this.gatt.writeCharacteristic(this.txCharacteristic);
                if (result) {
                    DebugLog.logDebug(KDC_LE_SMART, LOG_TAG, "Write data to TX Characteristic is success.");
                    // true means signalled: either the write succeeded in onCharacteristicWrite,
                    // or setState moved to a disconnected code, in which case the loop test ends
                    // the command.
                    result = stateCondition.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
                    if (result) {
                        DebugLog.logDebug(KDC_LE_SMART, LOG_TAG, "Write Signal Received true");
                    } else {
                        DebugLog.logDebug(KDC_LE_SMART, LOG_TAG, "Write Time Limit Reached");
                        return false;
                    }

                    // No pause after the last chunk, and none when retry is zero or negative.
                    if (restData > 0 && retry > 0) {
                        try {
                            writeLock.lock();
                            // The return value is ignored: a timeout and an early wake from a
                            // disconnect both simply continue the loop.
                            writeCondition.await(retry * WRITE_WAIT_MULTIPLIER, TimeUnit.MILLISECONDS);
                        } finally {
                            writeLock.unlock();
                        }
                    }
                } else {
                    DebugLog.logDebug(KDC_LE_SMART, LOG_TAG, "Write data to TX Characteristic is failed.");
                    break;
                }
            }
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stateLock.unlock();
        }
        // A link lost after the last chunk still makes the command fail.
        return result && isConnected();
    }

    @Override
    public boolean isSecureSocket() {
        return false;
    }

    @Override
    public void enableSecureSocket(boolean isEnabled) {
        // no-op
    }

    @Override
    public void setDebugMode(boolean debug) {
        // no-op
    }

    @Override
    public void release() {
        DebugLog.logDebug(KDC_LE_SMART, LOG_TAG, "released.");
        reset();
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        if (notifyHandler != null) {
            notifyHandler.removeCallbacksAndMessages(null);
        }
        if (notifyThread != null) {
            // quit drops messages that have not yet run, so queued data deliveries are lost.
            notifyThread.interrupt();
            notifyThread.quit();
        }
    }

    @Override
    public boolean isWakeupNeeded() {
        return true;
    }

    @Override
    public void start() {
        // no-op
    }

    /**
     * Any status not in ERROR_CODE_MAP gives 61440; callers compare with that value to use their
     * own code, for example status 8 in onCharacteristicWrite becomes 62219, while status 5 maps
     * to 62209.
     */
    public static int mapErrorCode(int subErrorCode) {
        return ERROR_CODE_MAP.get(subErrorCode, 61440);
    }

    // GATT status -> SDK error code
    public static final SparseIntArray ERROR_CODE_MAP = new SparseIntArray();

    static {
        ERROR_CODE_MAP.put(257, 62208);
        ERROR_CODE_MAP.put(2, 62218);
        ERROR_CODE_MAP.put(3, 62220);
        ERROR_CODE_MAP.put(5, 62209);
        ERROR_CODE_MAP.put(6, 62210);
        ERROR_CODE_MAP.put(15, 62211);
        ERROR_CODE_MAP.put(7, 62212);
        ERROR_CODE_MAP.put(13, 62213);
        ERROR_CODE_MAP.put(143, 62214);
    }

    @Override
    public boolean openDevice(KDCDevice kdcDevice, boolean autoConnect) {
        boolean result = false;
        Context context = contextRef.get();
        if (context == null
                || bluetoothAdapter == null
                || !bluetoothAdapter.isEnabled()
                || kdcDevice == null
                || kdcDevice.GetDevice() == null) {
            return false;
        }
        try {
            connectedDevice = kdcDevice;
            // A KDCDevice whose device is not a BluetoothDevice throws ClassCastException here; it
            // is caught and reported as a connect failure.
            BluetoothDevice device = (BluetoothDevice) kdcDevice.GetDevice();
            DebugLog.logDebug(KDC_LE_SMART, LOG_TAG, "KDCDevice SubType: " + kdcDevice.GetSubType() + " Device Type: " + device.getType());
            // LE, dual-mode and unknown types all go through GATT; only DEVICE_TYPE_CLASSIC is
            // refused.
            if (device.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                // An earlier link is closed first. Marking it DISCONNECTING only matters until
                // setState(2) below overwrites the state with CONNECTING.
                if (gatt != null) {
                    if (isConnected()) {
                        connectionState = ConnectionState.DISCONNECTING;
                    }
                    gatt.disconnect();
                    gatt.close();
                }
                setState(2, null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int phyMask;
                    // The same mask is used again in onDescriptorWrite as the preferred PHY once
                    // the link is ready.
                    if (phy2MSupported) {
                        phyMask = BluetoothDevice.PHY_LE_1M_MASK | BluetoothDevice.PHY_LE_2M_MASK;
                    } else {
                        phyMask = BluetoothDevice.PHY_LE_1M_MASK;
                    }
                    this.gatt = device.connectGatt(
                            context, autoConnect, gattCallback,
                            LE_TRANSPORT, phyMask);
                } else {
                    gatt = device.connectGatt(context, autoConnect, gattCallback);
                }
                result = true;
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // With a classic device gatt may still hold the earlier closed link, so result is what
        // makes that case count as a failure.
        if (!result || gatt == null) {
            Bundle b = new Bundle();
            b.putInt("KEY_ERROR_CODE", 61952);
            b.putString("KEY_ERROR_DESCRIPTION", "BLE Connect Failed");
            setState(5, b);
        }

        return result;
    }

    /**
     * No setState code maps to CONNECTED or DISCONNECTING_BY_ERROR; CONNECTED and DISCONNECTING
     * are assigned directly. allStates builds a new array on every call.
     */
    public enum ConnectionState {
        DISCONNECTED, CONNECTING, CONNECTED, READY, DISCONNECTING, DISCONNECTING_BY_ERROR;

        public static ConnectionState[] allStates() {
            return new ConnectionState[]{DISCONNECTED, CONNECTING, CONNECTED, READY, DISCONNECTING, DISCONNECTING_BY_ERROR};
        }
    }

    /**
     * Each state change is delivered on a new thread, so onConnectionChangedEx runs off the
     * caller's thread; each thread waits for the one before it, so changes arrive in order.
     */
    public static class StateThread extends Thread {

        /**
         * Set by setState to the thread started just before this one, and only before start, so
         * run always sees the value.
         */
        private Thread previous;

        public final ConnectionCallback listener;
        public final KDCDevice<BluetoothDevice> device;
        public final int state;
        public final Bundle bundle;

        public StateThread(String name, ConnectionCallback listener, KDCDevice<BluetoothDevice> device, int state, Bundle bundle) {
            super(name);
            this.listener = listener;
            this.device = device;
            this.state = state;
            this.bundle = bundle;
        }

        @Override
        public void run() {
            Thread before = previous;
            // Dropping the reference lets finished threads earlier in the chain be garbage
            // collected instead of forming an ever-growing linked list.
            previous = null;
            if (before != null) {
                try {
                    before.join();
                } catch (InterruptedException e) {
                    // If the wait is interrupted, the listener is still called, with the interrupt
                    // flag restored, so ordering behind the earlier thread is no longer
                    // guaranteed.
                    Thread.currentThread().interrupt();
                }
            }
            if (listener != null) listener.onConnectionChangedEx(device, state, bundle);
        }
    }

    /**
     * Maps a numeric state code to connectionState and always forwards the code and bundle to the
     * listener on a new StateThread. Codes 0, 4 and 5 all mean DISCONNECTED and wake both
     * conditions so a blocked writeCommand returns. Any other code, 1 for example, leaves
     * connectionState unchanged but is still recorded and delivered.
     */
    public final synchronized void setState(int state, Bundle bundle) {
        DebugLog.logDebug(KDC_LE_SMART, LOG_TAG, "setState() " + this.lastState + " -> " + state);
        switch (state) {
            case 2:
                this.connectionState = ConnectionState.CONNECTING;
                break;
            case 3:
                this.connectionState = ConnectionState.READY;
                break;
            case 0:
            case 4:
            case 5:
                this.connectionState = ConnectionState.DISCONNECTED;
                // The signals happen before lastState is set and the listener thread starts, so a
                // woken writer already sees isConnected as false.
                try {
                    this.stateLock.lock();
                    this.stateCondition.signalAll();
                } finally {
                    this.stateLock.unlock();
                }
                try {
                    this.writeLock.lock();
                    this.writeCondition.signalAll();
                } finally {
                    this.writeLock.unlock();
                }
                break;

        }

        lastState = state;
        // Captures connectedDevice and connectionListener now, so a later change to either does
        // not affect this delivery.
        StateThread stateThread = new StateThread(STATE_THREAD_NAME, this.connectionListener, this.connectedDevice, state, bundle);
        // Because setState is synchronized, each thread is linked to the one started before it,
        // and the listener calls run in setState order.
        stateThread.previous = previousStateThread;
        previousStateThread = stateThread;
        stateThread.start();
    }

    private StateThread previousStateThread;

    /**
     * Teardown path for errors: like stop, except that CONNECTED or READY is always reported as 4
     * without looking at disconnectUserRequest, DISCONNECTING is reported as 0, and the error
     * bundle is passed through.
     */
    public void stopInternal(Bundle bundle) {
        DebugLog.logDebug(KDC_LE_SMART, LOG_TAG, "stopInternal");
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        if (isNotifyThreadAlive()) {
            notifyHandler.removeCallbacksAndMessages(null);
        }

        // Leaves DISCONNECTED unreported, so a second stopInternal after a disconnect produces no
        // extra listener call.
        switch (connectionState) {
            case CONNECTED:
            case READY:
                setState(4, bundle);

                break;
            case CONNECTING:
                setState(5, bundle);
                break;
            case DISCONNECTING:
                setState(0, bundle);
                break;
        }
        txCharacteristic = null;
    }

    @Override
    public void setDataListener(ReceivedDataCallback receivedDataCallback) {
        this.dataListener = receivedDataCallback;
    }

    @Override
    public void attachService(String name, IBinder binder) {
        // no-op
    }

    @Override
    public boolean handleResponse(ScanCallback2 connectionCallback, List<String> serviceIdentifiers) {
        this.scanListener = connectionCallback;
        try {
            return startLeScan(serviceIdentifiers);
        } catch (IllegalStateException ie) {
            ie.printStackTrace();
        }
        return false;
    }

    public final ScanSettings createScanSettings() {
        ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
        settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
        return settingsBuilder.build();
    }

    /**
     * One builder is reused: each build captures the UUID set just before it, giving one filter
     * per identifier. A string that is not a valid UUID makes ParcelUuid.fromString throw.
     */
    public final List<ScanFilter> buildScanFilters(List<String> identifiers) {
        List<ScanFilter> scanFilters = new ArrayList<>();
        ScanFilter.Builder builder = new ScanFilter.Builder();
        for (String identifier: identifiers) {
            ParcelUuid parcelUuid = ParcelUuid.fromString(identifier);
            builder.setServiceUuid(parcelUuid);
            scanFilters.add(builder.build());
        }
        return scanFilters;
    }

    /**
     * Returns false when there is no adapter or the scanner is unavailable, for example while
     * Bluetooth is off. A scan already running from this object is stopped first, so only one
     * callback is registered at a time.
     */
    public final boolean startLeScan(List<String> identifiers) {
        if (bluetoothAdapter != null && (this.scanner = this.bluetoothAdapter.getBluetoothLeScanner()) != null) {
            stopBleScan();
            this.scanCallback = new ScanCallback() {
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                    for (ScanResult result : results) {
                        // Reread for each result, so clearing scanListener through reset stops
                        // delivery partway through a batch.
                        ScanCallback2 txListener = scanListener;
                        if (txListener == null) {
                            continue;
                        }
                        // Devices that advertise no name are never reported.
                        if (result.getDevice().getName() == null) continue;
                        String tag = null;
                        if (result.getScanRecord() != null) {
                            byte[] data = result.getScanRecord().getManufacturerSpecificData(KDC_MANUFACTURER_ID);
                            if (data != null) {
                                // Bytes are decoded with the platform default charset; devices
                                // without data for this manufacturer ID are reported with a null
                                // tag.
                                tag = new String(data);
                            }
                        }
                        txListener.onDeviceScanned("BLUETOOTH", "SMART", result.getDevice().getName(), result.getDevice(), tag);
                    }
                }

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    ScanCallback2 txListener = scanListener;
                    if (txListener == null) {
                        return;
                    }
                    if (result.getDevice().getName() == null) return;
                    String tag = null;
                    if (result.getScanRecord() != null) {
                        byte[] data = result.getScanRecord().getManufacturerSpecificData(KDC_MANUFACTURER_ID);
                        if (data != null) {
                            tag = new String(data);
                        }
                    }
                    txListener.onDeviceScanned("BLUETOOTH", "SMART", result.getDevice().getName(), result.getDevice(), tag);

                }

                @Override
                public void onScanFailed(int errorCode) {
                    ScanCallback2 txListener = scanListener;
                    // The listener is read before the superclass call, and scan failures are
                    // forwarded with the platform error code unchanged.
                    super.onScanFailed(errorCode);
                    if (txListener != null) txListener.onScanFailed(errorCode);
                }
            };
            // Balanced scan mode trades latency against power use; the scan runs until
            // stopBleScan.
            this.scanner.startScan(buildScanFilters(identifiers), createScanSettings(), this.scanCallback);
            return true;
        }
        return false;
    }

    @Override
    public void reset() {
        scanListener = null;
        try {
            this.stopBleScan();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
    }

    public final void stopBleScan() {
        if (this.scanner != null && this.scanCallback != null) {
            this.scanner.stopScan(this.scanCallback);
        }
        // Cleared even when no scanner exists, so a later stopBleScan does nothing.
        this.scanCallback = null;
    }

    /**
     * Callback for the older adapter scan API; it parses the raw advertising record itself to find
     * the same manufacturer tag that the newer callbacks read through ScanRecord.
     */
    public BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    ScanCallback2 txListener = scanListener;
                    if (txListener == null) {
                        return;
                    }
                    if (device.getName() == null) return;

                    String tag = null;
                    if (scanRecord != null) {
                        int index = 0;
                        // walk the advertising structures: length, type, payload
                        while (index < scanRecord.length) {
                            int length = scanRecord[index] & 0xff;
                            // A zero length marks padding at the end of the record; the second
                            // test stops when the structure would reach past the last byte.
                            if (length == 0 || index + length >= scanRecord.length) break;

                            int type = scanRecord[index + 1] & 0xff;
                            // Type 0xff is manufacturer-specific data, whose first two payload
                            // bytes are the manufacturer ID.
                            if (type == 0xff && length >= 3) {
                                // The ID is little-endian, low byte first; for example bytes 0x78,
                                // 0x07 give 0x0778, which is 1912.
                                int mid = (scanRecord[index + 2] & 0xff) | (scanRecord[index + 3] << 8);
                                if (mid == KDC_MANUFACTURER_ID && length > 3) {
                                    // length counts the type byte and the two ID bytes, so the tag
                                    // has length - 3 bytes starting at index + 4; length 6 yields
                                    // a 3-byte tag.
                                    byte[] data = new byte[length - 3];
                                    System.arraycopy(scanRecord, index + 4, data, 0, length - 3);
                                    tag = new String(data);
                                    break;
                                }
                            }
                            index += length + 1;
                        }
                    }
                    txListener.onDeviceScanned("BLUETOOTH", "SMART", device.getName(), device, tag);
                }
            };

    /**
     * Runs on binder threads: it records the link state, moves setup work to the notify thread,
     * and turns GATT failures into errorListener calls and stopInternal teardowns.
     */
    public BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            DebugLog.logDebug(KDC_LE_SMART, LOG_TAG, "onConnectionStateChange status:" + status + " newState:" + newState);
            // Any non-success status is handled in the else branch below, whatever newState is.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Keeps the caller's KDCDevice when there is one and only refreshes its
                    // device; an incoming link with no prior openDevice gets a new wrapper.
                    if (connectedDevice != null) connectedDevice.setDevice(gatt.getDevice());
                    else connectedDevice = new KDCDevice<>("BLUETOOTH", "SMART", gatt.getDevice());
                    connectionState = ConnectionState.CONNECTED;
                    if (isNotifyThreadAlive()) {
                        // Service discovery is deferred by one second on the notify thread and
                        // uses the current gatt field, so a link torn down during the delay is
                        // skipped.
                        notifyHandler.postDelayed(() -> {
                            BluetoothGatt currentGatt = BleSmartConnection.this.gatt;
                            if (currentGatt != null) {
                                if (!currentGatt.discoverServices()) {
                                    Log.e(LOG_TAG, "Discover Service returns false.");
                                    if (errorListener != null) errorListener.onError(connectedDevice, 62215);

                                    Bundle b = new Bundle();
                                    b.putInt("KEY_ERROR_CODE", 62215);
                                    b.putString("KEY_ERROR_DESCRIPTION", "BLE Discover service Failed");

                                    stopInternal(b);
                                }
                            } else {
                                Log.e(LOG_TAG, "BluetoothGatt is null.");
                            }
                        }, 1000);
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Closes the connection but leaves the field set; disconnect handling then
                    // follows the state, and from CONNECTING no state is reported.
                    BluetoothGatt currentGatt = BleSmartConnection.this.gatt;
                    if (currentGatt != null) currentGatt.close();
                    if (isNotifyThreadAlive()) {
                        notifyHandler.removeCallbacksAndMessages(null);
                    }
                    switch (connectionState) {
                        case CONNECTED:
                        case READY:
                            setState(disconnectUserRequest ? 0 : 4, null);
                            break;
                        case DISCONNECTING:
                            setState(0, null);
                            break;
                    }
                }
            } else {
                Log.e(LOG_TAG, "status:" + status + " newState:" + newState);
                // A failed status closes the link and reports error 62208 with the raw status in
                // KEY_ERROR_INTERNAL; from CONNECTING this becomes state 5.
                BluetoothGatt currentGatt = BleSmartConnection.this.gatt;
                if (currentGatt != null) currentGatt.close();
                if (isNotifyThreadAlive()) {
                    notifyHandler.removeCallbacksAndMessages(null);
                }
                Bundle b = new Bundle();
                b.putInt("KEY_ERROR_CODE", 62208);
                b.putInt("KEY_ERROR_INTERNAL", status);
                b.putString("KEY_ERROR_DESCRIPTION", "BLE Connection state Error");
                switch (connectionState) {
                    case CONNECTING:
                        setState(5, b);
                        break;
                    case CONNECTED:
                    case READY:
                        setState(disconnectUserRequest ? 0 : 4, b);
                        break;
                    case DISCONNECTING:
                        setState(0, b);
                        break;
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothDevice device = gatt.getDevice();
            int errorCode = 62215;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGatt currentGatt = BleSmartConnection.this.gatt;
                BluetoothGattService service = currentGatt != null ? currentGatt.getService(UART_SERVICE_UUID) : null;

                if (service != null) {
                    // The TX characteristic is taken from the current field rather than the
                    // callback argument, so a link closed in the meantime finds no service.
                    txCharacteristic = service.getCharacteristic(TX_CHARACTERISTIC_UUID);

                    if (txCharacteristic != null) {
                        // Write-without-response, yet writeCommand still waits for
                        // onCharacteristicWrite on each chunk as its signal to send the next one.
                        txCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        errorCode = 0;
                    } else {
                        errorCode = 62216;
                        Log.e(LOG_TAG, "TX Characteristic is null.");
                    }
                    if (errorCode == 0) {
                        // Each new discovery starts a fresh budget of CCCD checks and PENDING
                        // retries.
                        writeCredits.set(MAX_WRITE_CREDITS);
                        bondRetryCount.set(0);

                        // RESULT_PENDING counts as failure here and ends the connection at once,
                        // while a bonding device still gets RESULT_OK and later checks.
                        errorCode = enableNotifications() == RESULT_OK ? 0 : 62221; // CCCD writing Error
                    }
                } else {
                    Log.e(LOG_TAG, "UART Service is null.");
                }
            } else {
                Log.e(LOG_TAG, "onServicesDiscovered get failed. " + status);
                int mapped = mapErrorCode(status);
                // Statuses outside the map keep 62215, not 61440.
                if (mapped != 61440) errorCode = mapped;
            }
            if (0 != errorCode) {
                if (errorListener != null) errorListener.onError(connectedDevice, errorCode);

                Bundle b = new Bundle();
                b.putInt("KEY_ERROR_CODE", errorCode);
                b.putInt("KEY_ERROR_INTERNAL", status);
                b.putString("KEY_ERROR_DESCRIPTION", "BLE Discover service Failed");

                stopInternal(b);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (RX_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    byte[] data = characteristic.getValue();
                    notifyHandler.post(() -> {
                        ReceivedDataCallback listener = dataListener;
                        if (listener != null)
                            listener.onHandleReceivedData(data, data.length);
                    });
                } else {
                    Log.e(LOG_TAG, "onCharacteristicRead get failed. " + status);
                    if (errorListener != null) {
                        // Unmapped statuses become 62217; a failed read is only reported and does
                        // not close the link.
                        int errorCode = mapErrorCode(status);
                        if (61440 == errorCode) {
                            errorCode = 62217;
                        }
                        errorListener.onError(connectedDevice, errorCode);
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            DebugLog.logDebug(KDC_LE_SMART, LOG_TAG, "onCharacteristicWrite. " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    stateLock.lock();
                    stateCondition.signalAll();
                } finally {
                    stateLock.unlock();
                }
            } else {
                Log.e(LOG_TAG, "onCharacteristicWrite get failed. " + status);
                int errorCode = mapErrorCode(status);
                if (errorCode == 61440) errorCode = 62219;
                if (errorListener != null)
                    errorListener.onError(connectedDevice, errorCode);
                switch (status) {
                    case 5: // insufficient authentication
                    case 15: // insufficient encryption
                        Bundle b = new Bundle();
                        b.putInt("KEY_ERROR_CODE", errorCode);
                        b.putInt("KEY_ERROR_INTERNAL", status);
                        b.putString("KEY_ERROR_DESCRIPTION", "BLE Read characteristic Failed");
                        stopInternal(b);
                        break;
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (RX_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                DebugLog.logDebug(KDC_LE_SMART, LOG_TAG, "onCharacteristicChanged.");
                byte[] data = characteristic.getValue();
                notifyHandler.post(() -> {
                    ReceivedDataCallback listener = dataListener;
                    if (listener != null)
                        listener.onHandleReceivedData(data, data.length);
                });
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            DebugLog.logDebug(KDC_LE_SMART, LOG_TAG, "onDescriptorRead. " + status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            DebugLog.logDebug(KDC_LE_SMART, LOG_TAG, "onDescriptorWrite. " + status);
            if (CLIENT_CONFIG_DESCRIPTOR_UUID.equals(descriptor.getUuid())) {
                if (isNotifyThreadAlive()) { // drop the pending CCCD check
                    notifyHandler.removeCallbacksAndMessages(null);
                }

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    notifyHandler.post(() -> {
                        // A stop or stopInternal after this was posted has cleared gatt; the
                        // connection is gone and is not reported READY.
                        BluetoothGatt currentGatt = BleSmartConnection.this.gatt;
                        if (currentGatt == null) return;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            int phyMask;
                            if (phy2MSupported) {
                                phyMask = BluetoothDevice.PHY_LE_1M_MASK | BluetoothDevice.PHY_LE_2M_MASK;
                            } else {
                                phyMask = BluetoothDevice.PHY_LE_1M_MASK;
                            }
                            currentGatt.setPreferredPhy(phyMask, phyMask, BluetoothDevice.PHY_OPTION_NO_PREFERRED);
                        }
                        // State 3 maps to READY and reaches the listener only after the preferred
                        // PHY request has been issued.
                        setState(3, null);
                    });

                } else {
                    // The listener is told the fixed code 62221, and the raw status is added only
                    // to the teardown bundle.
                    if (errorListener != null)
                        errorListener.onError(connectedDevice, 62221);
                    Bundle b = new Bundle();
                    b.putInt("KEY_ERROR_CODE", 62221);
                    b.putInt("KEY_ERROR_INTERNAL", status);
                    b.putString("KEY_ERROR_DESCRIPTION", "BLE Write CCCD Failed");

                    stopInternal(b);
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            DebugLog.logDebug(KDC_LE_SMART, LOG_TAG, "onMtuChanged. " + mtu + " " + status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
            DebugLog.logDebug(KDC_LE_SMART, LOG_TAG, "onPhyUpdate. " + txPhy + " " + rxPhy + " " + status);
        }

        @Override
        public void onServiceChanged(BluetoothGatt gatt) {
            super.onServiceChanged(gatt);
            DebugLog.logDebug(KDC_LE_SMART, LOG_TAG, "onServiceChanged.");
        }
    };

}
