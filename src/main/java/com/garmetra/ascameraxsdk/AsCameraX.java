package com.garmetra.ascameraxsdk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garmetra.ascameraxsdk.callback.AsCameraXCertifiedCallback;
import com.garmetra.ascameraxsdk.callback.AsCameraXDecodeImageCallback;

import java.util.ArrayList;

/**
 * A class representing a scanning library.
 * {@code AsCameraX} is singleton.
 * Get on instance of this library by the following way.
 * ({@code AsCameraX.getInstance();})
 */
@SuppressWarnings("WeakerAccess")
public class AsCameraX{

    /**
     * Shared by every instance and set once in the constructor. Every method here is an instance
     * method, so getInstance() has always run first and this field is non-null whenever it is
     * used.
     */
    private static AsCameraXDecoder asDecoder;
    private static AsCameraX instance = null;

    // ライセンス認証チェック結果取得用コールバック
    public AsCameraXCertifiedCallback asCameraXCertifiedCallback;
    /**
     * Set through setAsCameraXDecodeImageCallback and stored as given. Null is allowed.
     */
    public AsCameraXDecodeImageCallback asCameraXDecodeImageCallback;

    /**
     * This method is get instance of this library.
     *
     * @return An instance of {@code AsCameraX} library.
     */
    @NonNull
    public static AsCameraX getInstance() {

        if (instance == null) {
            instance = new AsCameraX();
        }

        return instance;
    }

    /**
     * This constructor is create instance of this library.
     *
     */
    private AsCameraX() {

        // The guard keeps a single decoder for the whole process even if the constructor ran
        // again.
        if(asDecoder == null) {
            asDecoder = AsCameraXDecoder.get();
        }
    }

    /**
     * This method is get the version of this library.
     *
     * @return The SDK version string.
     */
    @NonNull
    public static String getAsCameraXSDKVersion() {
        // This is a fixed string that never touches the decoder or the license, so it can be
        // called before getInstance() or setContext().
        return "1.3.0";
    }

    /**
     * This method is get a certified of this library.
     * Verify {@link #setContext(Context context)} to achieve after execute the method.
     *
     * @return The result of {@link #setContext(Context context)}.
     */
    public boolean getCertifiedLicense() {

        // call AsCameraXCertified certifiedSDK
        return AsCameraXCertified.getInstance().certifiedSDK();
    }

    /**
     * This method is decode barcode data from an image.
     *
     * @param data the result is an array of byte data of barcode.
     */
    public void decodeImage(@NonNull byte[] data, int width, int height) {

        // check certified of SDK
        if(getCertifiedLicense() == false)
            return;

        // call AsCameraXDecoder decodeImage
        asDecoder.decodeImage(data, width, height);
    }

    /**
     * This method is set the certified callback of this library.
     *
     * @param callback AsCameraXCertifiedCallback
     */
    public void setAsCameraXCertifiedCallback(AsCameraXCertifiedCallback callback) {
        // AsCameraXCertified's license listener reads this field each time a result arrives. A
        // later replacement applies to the next result, and null drops results silently.
        asCameraXCertifiedCallback = callback;
    }

    /**
     * This method is set the decodeImage callback of this library.
     *
     * @param callback AsCameraXDecodeImageCallback
     */
    public void setAsCameraXDecodeImageCallback(AsCameraXDecodeImageCallback callback) {
        // The reference is kept as given, and a later call replaces it.
        asCameraXDecodeImageCallback = callback;
    }

    /**
     * This method is certification SDK.
     * @param context application {@code Context} parameter.
     * @throws Exception a list of exception.
     */
    public void setContext(Context context) throws Exception {

        // AsCameraXCertified certification SDK.
        AsCameraXCertified.getInstance().setContext(context);

        // initialise barcode reader
        asDecoder.setContext(context);
        // Initialisation comes last, after the license and the decoder have both received the
        // context. An exception from any earlier step leaves the reader uninitialised.
        asDecoder.initBcr();
    }

    /**
     * This method is get list of symbologies.
     *
     * @return The return result is list of symbologies set.
     */
    @NonNull
    public ArrayList<Short> getSymbologiesList() {

        // Only decodeImage checks certification. This getter and the other settings below reach
        // the decoder whether or not the license is certified.
        return asDecoder.getSymbologiesList();
    }

    /**
     * This method is set list of symbologies.
     *
     * @param list The parameter list is set list of symbologies set.
     */
    public void setSymbologiesList(@NonNull ArrayList<Short> list) {

        // Values are the short codes in AsCameraXSetBarcodeType.
        asDecoder.setSymbologiesList(list);
    }

    /**
     * This method is set multi barcode scan mode.
     *
     * @param flg The parameter list is set True or False.
     * @param flgAll The parameter list is set True or False.
     */
    public void setMultiBarcodeScanMode(Boolean flg, Boolean flgAll, int maxBarcodeQty) {

        asDecoder.setMultiBarcodeScanMode(flg, flgAll, maxBarcodeQty);
    }

    /**
     * This method is set the mode of Peeker to scan a barcode.
     *
     * @param mode            Specifies the mode to scan the barcode. {@link AsCameraXDecoder.ScanMode}
     */
    public void setScanMode(@NonNull AsCameraXDecoder.ScanMode mode) {

        asDecoder.setScanMode(mode);
    }

    /**
     * This method is to starts a stopped scanning.
     */
    public void startScan() {

        // Unlike decodeImage, this does not check the license first.
        asDecoder.startScan();
    }

    /**
     * This method is to stop the barcode scanning from working.
     */
    public void stopScan() {

        asDecoder.stopScan();
    }

    /**
     * This method is set the character encoding of decoded text.
     *
     * @param charset The parameter is encoded format of character.
     */
    public void setCharset(AsCameraXCharset charset) {

        asDecoder.setCharset(charset);

    }

    /**
     * This method is get the character encoding of decoded text.
     *
     * @return charset The return result is encoded format of character.
     */
    public AsCameraXCharset getCharset() {

        return asDecoder.getCharset();
    }

    /**
     * This method is set setting value of parameter.
     *
     * @param parm  The parameter is parameter key.
     * @param value The parameter is parameter value.
     */
    public void setParameter(int parm, int value) {

        // The keys and values pass straight to the decoder without any checking here.
        asDecoder.setParameter(parm, value);
    }

    /**
     * This method is get setting value of parameter.
     *
     * @param parm The parameter is parameter key.
     * @return The return result is parameter value.
     */
    public int getNumParameter(int parm) {

        return asDecoder.getNumParameter(parm);
    }

    /**
     * This method is set setting value of parameter.
     *
     * @param parm  The parameter is parameter key.
     * @param value The parameter is parameter value.
     */
    public void setStrParameter(int parm, String value) {

        asDecoder.setStrParameter(parm, value);
    }

    /**
     * This method is get setting value of parameter.
     *
     * @param parm The parameter is parameter key.
     * @return The return result is parameter value.
     */
    public String getStrParameter(int parm) {

        return asDecoder.getStrParameter(parm);
    }

    /**
     * This method is set the frequency limit.
     *
     * @param limit The parameter is a numeric value.
     */
    public void setFrequencyLimit(int limit) {

        asDecoder.setFrequencyLimit(limit);
    }

    /**
     * This method is get the frequency limit.
     *
     * @return limit The return result is a numeric value.
     */
    public int getFrequencyLimit() {

        return asDecoder.getFrequencyLimit();
    }

    /**
     * This method is Set Show Barcode Region.
     *
     * @param regionDisplay true to display the barcode region, false otherwise.
     */
    public void setBarcodeRegionDisplay(boolean regionDisplay) {

        asDecoder.setBarcodeRegionDisplay(regionDisplay);
    }

    /**
     * This method is gets Show Barcode Region.
     *
     * @return Barcode display condition - true: Display barcode area - false: No display of barcode area
     */
    public boolean getBarcodeRegionDisplay() {

        return asDecoder.getBarcodeRegionDisplay();
    }

}
