package jp.co.galmemex.bizsd.devices.sato.smapri;

/**
 * Bluetooth デバイスの名前とアドレス。同じアドレスなら同じデバイス。
 */
public class SmapriDevice {
    private String mName;
    private String mAddress;

    public SmapriDevice(String name, String address) {
        mName = name;
        mAddress = address;
    }

    public String name() {
        return mName;
    }

    public String address() {
        return mAddress;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    /**
     * アドレスが無い場合は空
     */
    public boolean isEmpty() {
        return mAddress == null || mAddress.isEmpty();
    }

    /**
     * "name(address)"; a device without a name shows its address only.
     */
    public String toLabelString() {
        if (mName == null || mName.isEmpty()) return mAddress;
        return mName + "(" + mAddress + ")";
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SmapriDevice)) return false;
        String address = ((SmapriDevice) obj).mAddress;
        return mAddress == null ? address == null : mAddress.equals(address);
    }

    @Override
    public int hashCode() {
        return mAddress == null ? 0 : mAddress.hashCode();
    }
}
