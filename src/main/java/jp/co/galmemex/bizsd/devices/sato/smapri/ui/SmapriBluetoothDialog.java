/*
 * Lets the user pick a Bluetooth printer for a preference, inside a preference dialog. When the
 * dialog is built it checks the Bluetooth permission, then fills the list with paired devices
 * whose names pass the name filter, the saved device if it is not among them, and a final scan
 * entry. Tapping the scan entry switches to discovery mode: scan results replace the list, and
 * tapping one asks the Smapri layer to pair with it. A bond-state broadcast receiver then reports
 * success, which saves the device and dismisses the dialog, or failure. `mDeviceList` is the same
 * list object the adapter shows, so every change is followed by `notifyDataSetChanged`, and
 * `mMode` decides both how a tap is handled and how a row is drawn.
 */
package jp.co.galmemex.bizsd.devices.sato.smapri.ui;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceDialogFragmentCompat;

import java.util.ArrayList;
import java.util.List;

import jp.co.galmemex.bizsd.MainActivity;
import jp.co.galmemex.bizsd.devices.sato.smapri.SmapriBluetoothScanInterface;
import jp.co.galmemex.bizsd.devices.sato.smapri.SmapriDevice;
import jp.co.galmemex.bizsd.ui.BIZRootFragment;
import jp.co.galmemex.bizsd.v1.R;

public class SmapriBluetoothDialog extends PreferenceDialogFragmentCompat implements SmapriBluetoothScanInterface {
    
    /**
     * Mode values stored in `mMode`; the dialog only moves from the paired list to discovery,
     * never back.
     */
    final int BONDED_DEVICES_LIST_MODE = 0;
    final int DISCOVER_DEVICES_MODE = 1;
    
    /**
     * Created by `createBluetoothList` and passed to the adapter, so clearing or adding here
     * changes what the ListView shows once it is notified.
     */
    ArrayList<SmapriDevice> mDeviceList;
    
    int mMode = BONDED_DEVICES_LIST_MODE;
    /**
     * Both filter fields are reloaded from shared preferences in `initializeDeviceList`, before
     * the list is built, because `isFiltered` reads them.
     */
    String mFilterName = "";
    boolean mIsUseFilter = false;

    /**
     * Stores the preference key under `ARG_KEY` so that `getPreference()` can find the preference
     * later.
     */
    public static SmapriBluetoothDialog newInstance(
            String key
    ){

        final SmapriBluetoothDialog fragment = new SmapriBluetoothDialog();

        final Bundle bundle = new Bundle(1);
        bundle.putString(ARG_KEY, key);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        
        // `mCurrentDevice` has to exist before the list is built; `createBluetoothList` fills in
        // its address when it is still empty.
        SmapriBluetoothPreference preference = (SmapriBluetoothPreference)getPreference();
        mCurrentDevice = new SmapriDevice("", preference.currentDevice());
        
        mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.smapri_preference_bluetooth, null, false);
        
        TextView btnScan = mRootView.findViewById(R.id.btn_device_scan);
        btnScan.setOnClickListener(v -> startScanBluetooth() );
        
        builder.setView(mRootView);
        
        // The permission request goes through `BIZRootFragment`; if that fragment is not in the
        // container, the dialog closes without building a list.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.root_fragment_container);
        if (fragment instanceof BIZRootFragment) {
            BIZRootFragment rootFragment = (BIZRootFragment) fragment;
            String[] permissions = new String[]{
                    Manifest.permission.BLUETOOTH_CONNECT,
            };
            // `BLUETOOTH_CONNECT` is a runtime permission only from Android 12 (S); on older
            // versions the list is built straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !rootFragment.hasPermissions(permissions)) {
                rootFragment.requestPermissions(permissions, result -> {
                    // The callback checks the permission again, so a denied request shows a
                    // message and closes the dialog without touching Bluetooth.
                    if (!rootFragment.hasPermissions(permissions)) {
                        Toast.makeText(getActivity(), R.string.smapri_bluetooth_need_permission, Toast.LENGTH_LONG).show();
                        dismiss();
                        return;
                    }
                    initializeDeviceList();
                });
            } else {
                initializeDeviceList();
            }
        } else {
            dismiss();
        }
        
        // The receiver is registered here even when the branch above has already called
        // `dismiss()`; `onDismiss` and `onDialogClosed` unregister it.
        registerBodingReceiver();
    }

    void initializeDeviceList() {
        mFilterName = getFilterName();
        mIsUseFilter = filterEnabled();

        ListView deviceList = mRootView.findViewById(R.id.device_list);
        ArrayList<SmapriDevice> devices = createBluetoothList();
        mAdapter = new BluetoothDeviceAdapter(getActivity(), R.layout.smapri_preference_bluetooth_listitem, devices);
        // In paired mode the last row is always the scan entry. For example, two paired devices
        // plus the entry give size 3: positions 0 and 1 select a device, and position 2 starts
        // discovery. In discovery mode every row is a scan result, so a tap requests pairing.
        deviceList.setOnItemClickListener( (parent, view, position, id) -> {
            if (mMode == BONDED_DEVICES_LIST_MODE) {
                if (position < mDeviceList.size() - 1 ) {
                    mCurrentDevice = mDeviceList.get(position);
                    mAdapter.notifyDataSetChanged();
                } else if (position == mDeviceList.size() - 1) {
               
                    mMode = DISCOVER_DEVICES_MODE;
                    mDeviceList.clear();
                    showScanDeviceArea();
                    startScanBluetooth();
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                requestBonding(mDeviceList.get(position));
            }
        });
        deviceList.setAdapter(mAdapter);
    }

    /**
     * Shows the progress view and disables the scan button until `finishScanning` or a failed
     * start calls `hideScanBluetoothProgress`. Results come back through `scannedDevice`.
     */
    private void startScanBluetooth() {
        // When the host is not `MainActivity`, the method returns before changing any views, so
        // the progress view never appears.
        if (!(getActivity() instanceof MainActivity)) return;
        MainActivity activity = (MainActivity)getActivity();

        View progress = mRootView.findViewById(R.id.device_scan_progress);
        if (progress != null) progress.setVisibility(View.VISIBLE);

        View cancel = mRootView.findViewById(R.id.btn_device_scan);
        if (cancel != null) cancel.setEnabled(false);

        boolean scanStarted = activity.getExecContainer().getSmapri().scanBluetoothDevice(this);
        if (!scanStarted) hideScanBluetoothProgress();
    }

    /**
     * Builds the paired-mode list in this order: paired devices that pass the filter, then the
     * saved device if it is not paired, then the scan entry. A saved device that is paired but
     * filtered out gets its name set and is left off the list.
     */
    private ArrayList<SmapriDevice> createBluetoothList() {

        String preferenceKey = getPreference().getKey();
        // 現在選択されている Bluetooth デバイスが未接続の場合
        // SmapriDevice のオブジェクトが空の状態のため、必要に応じてアドレスを追加する
        if (mCurrentDevice.isEmpty()) {
            String currentAddress = getPreference()
                    .getSharedPreferences()
                    .getString(preferenceKey, "");
            mCurrentDevice.setAddress(currentAddress);
        }
        boolean addedCurrentDevice = false;
        // ペアリング済みの Bluetooth デバイスを取得
        SmapriDevice[] bondedDevices = null;
        if ( getActivity() instanceof MainActivity) {
            bondedDevices = ((MainActivity)getActivity()).getExecContainer().getSmapri().getBondedBluetoothDevices();
        }
        mDeviceList = new ArrayList<>();
        if (bondedDevices != null) {
            for (SmapriDevice device: bondedDevices) {
                if (isFiltered(device.name())) {
                    mDeviceList.add(device);
                }
                // The match against the saved device uses `equals` on every paired device, whether
                // or not it passed the filter.
                if (device.equals(mCurrentDevice)) {
                    mCurrentDevice.setName(device.name());
                    addedCurrentDevice = true;
                }
            }
        }
        // 現在選択されている Bluetooth が未接続の場合、リストに追加する
        if (!addedCurrentDevice && !mCurrentDevice.isEmpty()) {
            mCurrentDevice.setName(getString(R.string.smapri_unbonded_bluetooth));
            mDeviceList.add(mCurrentDevice);
        }
        // Bluetooth スキャンメニューを追加
        mDeviceList.add(new SmapriDevice("", getString(R.string.smapri_scan_bluetooth)));
        return mDeviceList;
    }

    /**
     * Matching is a case-sensitive substring test; with the filter off every name passes, and an
     * empty filter string also matches every name.
     */
    private boolean isFiltered(String name) {
        if (!mIsUseFilter) return true;
        return name.contains(mFilterName);
    }

    private boolean filterEnabled() {
        return getPreference().getSharedPreferences()
                .getBoolean("smapri.printer.bluetooth.use.filter", false);
    }

    /**
     * When no filter has been saved the default is "SATO".
     */
    private String getFilterName() {
        return getPreference().getSharedPreferences()
                .getString("smapri.printer.bluetooth.filter", "SATO");
    }

    /**
     * Pairing runs only from discovery mode. Touching outside the dialog is disabled until the
     * receiver reports a result. A PIN is passed only when auto pairing is turned on; otherwise an
     * empty string is sent.
     */
    private void requestBonding(SmapriDevice device) {
        if ( getActivity() instanceof MainActivity) {
            mBondingDevice = device;
            getDialog().setCanceledOnTouchOutside(false);
            MainActivity activity = (MainActivity)getActivity();

            boolean useAutoPairing = getPreference().getSharedPreferences().getBoolean("smapri.printer.bluetooth.auto.pairing", false);
            String pin = useAutoPairing ? getPreference().getSharedPreferences().getString("smapri.printer.bluetooth.pin", "") : "";
            activity.getExecContainer().getSmapri().bondBluetoothDevice(this, mBondingDevice.address(), pin);
        }
    }

    /**
     * Stops any scan first. A positive result saves the device only if the preference's change
     * listener accepts it. `succeededRequestBonding` also calls this with `true` to save the newly
     * paired device.
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {
        cancelScanBluetooth();
        if(positiveResult) {
            SmapriBluetoothPreference preference = (SmapriBluetoothPreference)getPreference();
            if (preference.callChangeListener(mCurrentDevice)) {
                preference.saveValue(mCurrentDevice);
            }
        }
        unregisterBondingReceiver();
    }
    
    /**
     * Stopping the scan and unregistering again here covers closes that skip `onDialogClosed`; a
     * second unregister does nothing because the field is nulled.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        cancelScanBluetooth();
        unregisterBondingReceiver();
    }

    /**
     * Replacing the negative button's listener stops the dialog from closing on its own; Cancel
     * closes it only while no pairing is pending.
     */
    @Override
    public void onStart() {
        super.onStart();

        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            cancel.setOnClickListener( (v)-> {
                if (mBondingDevice == null) {
                    dismiss();
                }
            });
        }
    }

    private void registerBodingReceiver() {
        if ( getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity)getActivity();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            mBondingReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Reacts only to bond changes of the device this dialog asked to pair, and
                    // only when it leaves `BOND_BONDING`. `BOND_BONDED` counts as success; any
                    // other final state, such as `BOND_NONE`, counts as failure.
                    int previousState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
                    int currentState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String address = device.getAddress();
                    // ペアリング要求したデバイスに対して、ペアリングが行われた場合のみ実行する
                    if (mBondingDevice == null || !mBondingDevice.address().equals(address)) return;
                    if (previousState != BluetoothDevice.BOND_BONDING) return;
                    if (currentState == BluetoothDevice.BOND_BONDING) return;
                    if (currentState == BluetoothDevice.BOND_BONDED) {
                        succeededRequestBonding();
                    } else {
                        failedRequestBonding();
                    }
                }
            };
            activity.registerReceiver(mBondingReceiver, filter);
        }
    }

    /**
     * Nulling the field makes the method safe to call again from both `onDialogClosed` and
     * `onDismiss`.
     */
    private void unregisterBondingReceiver() {
        if (mBondingReceiver != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).unregisterReceiver(mBondingReceiver);
        }
        mBondingReceiver = null;
    }

    /**
     * Shows the scan controls and hides OK, because in discovery mode a device is chosen by
     * pairing, not by confirming a selection.
     */
    void showScanDeviceArea() {
        View parent = mRootView.findViewById(R.id.device_scan_area);
        if(parent != null) parent.setVisibility(View.VISIBLE);

        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            ok.setVisibility(View.GONE);
        }
    }

    void hideScanBluetoothProgress() {
        View progress = mRootView.findViewById(R.id.device_scan_progress);
        if (progress != null) progress.setVisibility(View.INVISIBLE);
        View scanBtn = mRootView.findViewById(R.id.btn_device_scan);
        if (scanBtn != null) scanBtn.setEnabled(true);
    }

    /**
     * Asks the Smapri layer to stop scanning, then restores the scan controls; the controls are
     * reset even when the host is not `MainActivity`.
     */
    void cancelScanBluetooth() {
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            String pin = getPreference().getSharedPreferences().getString("smapri.printer.bluetooth.pin", "");
            activity.getExecContainer().getSmapri().cancelScanBluetoothDevice();
        }
        hideScanBluetoothProgress();
    }

    BluetoothDeviceAdapter mAdapter;

    View mRootView;
    /**
     * The device drawn as checked and saved on a positive close; `mBondingDevice` is non-null only
     * while a pairing request is pending.
     */
    SmapriDevice mCurrentDevice;
    SmapriDevice mBondingDevice;
    BroadcastReceiver mBondingReceiver;

    /**
     * Each callback replaces the whole list with the filtered results, and a null array leaves it
     * empty. The scan entry is not added back, which suits discovery mode, where every row can be
     * paired.
     */
    @Override
    public void scannedDevice(SmapriDevice[] devices) {
        mDeviceList.clear();
        if(devices != null) {
            for (SmapriDevice device : devices) {
                if (isFiltered(device.name())) {
                    mDeviceList.add(device);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void finishScanning() {
        hideScanBluetoothProgress();
    }

    /**
     * Makes the newly paired device the selection, clears the pending state so Cancel works again,
     * saves through `onDialogClosed(true)` and closes the dialog.
     */
    public void succeededRequestBonding() {
        getDialog().setCanceledOnTouchOutside(true);
        mCurrentDevice = mBondingDevice;
        mBondingDevice = null;
        onDialogClosed(true);
        dismiss();
    }
    
    @Override
    public void failedRequestBonding() {
        mBondingDevice = null;
        getDialog().setCanceledOnTouchOutside(true);
        Toast.makeText(getActivity(), R.string.smapri_failed_bond_bluetooth, Toast.LENGTH_LONG).show();
    }

    /**
     * Reuses row views through a `ViewHolder` kept in the view tag. In paired mode the radio
     * button is checked for the row equal to `mCurrentDevice`; in discovery mode it is hidden.
     */
    class BluetoothDeviceAdapter extends ArrayAdapter<SmapriDevice> {

        int mResource;
        LayoutInflater mInflater;

        public BluetoothDeviceAdapter(@NonNull Context context, int resource, @NonNull List<SmapriDevice> objects) {
            super(context, resource, objects);
            mResource = resource;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            ViewHolder holder;
            View view;

            if (convertView == null) {
                
                view = mInflater.inflate(mResource, parent, false);
                holder = new ViewHolder();
                holder.mAddress = view.findViewById(R.id.device_address);
                holder.mSelected = view.findViewById(R.id.selected_device);
                view.setTag(holder);

            } else {
                
                view = convertView;
                holder = (ViewHolder)view.getTag();
            }
            
            SmapriDevice device = getItem(position);
            holder.mAddress.setText(device.toLabelString());
            
            // Because `mMode` is read on every bind, the `notifyDataSetChanged` after a mode
            // switch redraws every visible row in the new style.
            if(mMode == BONDED_DEVICES_LIST_MODE) {
                holder.mSelected.setChecked(mCurrentDevice.equals(device));
            } else {
                holder.mSelected.setVisibility(View.GONE);
            }
            return view;
        }
    }
    
    /**
     * Holds a row's label and radio button so `getView` skips `findViewById` when it rebinds a
     * recycled view.
     */
    class ViewHolder {

        public TextView mAddress;
        public RadioButton mSelected;
    }
}
