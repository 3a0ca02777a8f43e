/*
 * Wraps a native barcode reader as one shared instance that checks the license, opens the reader,
 * passes camera frames to it and turns its decode callbacks into AsCameraXResult objects for the
 * decode-image callback held by AsCameraX. The expected order is setContext, then initBcr, then
 * symbology and scan-mode setup, then startScan followed by decodeImage calls for each frame.
 * Results come back asynchronously through the two onDecodeComplete overloads. These share the
 * scanning flag, a list that collects a group of results, and the last delivered outputs. Single
 * results go through outputCodeWith and grouped results through outputMultipleCodeWith, and each
 * holds back repeats of the same content until a timer of _frequencyLimit seconds allows output
 * again.
 */
package com.garmetra.ascameraxsdk;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both reader callback interfaces so that initBcr and onError can register this same
 * instance as the decode and error callback of every reader they open.
 */
public class AsCameraXDecoder implements BarCodeReader.DecodeCallback, BarCodeReader.ErrorCallback {

    /**
     * startScan reads this value: ScanModeSingle calls startDecode, and any other value calls
     * startHandsFreeDecode.
     */
    public enum  ScanMode {
        /*!
         @brief 単体のバーコード読み込みする時に使う
         */
        ScanModeSingle,
        /*!
         @brief バーコードの連続読み込みする時に使う
         */
        ScanModeContinuous
    }

    /**
     * Null until setScanMode is called, and startScan treats null like ScanModeContinuous because
     * it only tests for ScanModeSingle.
     */
    private ScanMode _scanMode;

    /**
     * Static, so it is shared by the license calls in initBcr and processFinish and by the reader
     * reopen in onError; setContext must run before initBcr.
     */
    private static Context mContext;

    /**
     * Non-null only while a suppression window for single results is running; it is created by
     * startfrequencyLimitTimer and cleared by stopfrequencyLimitTimer.
     */
    private Timer _frequencyLimitTimer;

    /**
     * Same role as _frequencyLimitTimer, but for grouped results.
     */
    private Timer _frequencyLimitMultipleTimer;

    /**
     * Created lazily by get and then returned by every later call.
     */
    private static AsCameraXDecoder asDecoder = null;

    /**
     * Collects the results of the current group in arrival order; it is cleared whenever a
     * callback reports a length of zero or less.
     */
    private List<AsCameraXResult> multipleResult = new ArrayList<>();

    /**
     * Expected group size; -1 means no group has been announced, so multipleResult.size() can
     * never match it. A callback with length -3 sets it from its symbology argument.
     */
    private int decoderCount = -1;

    /**
     * Null until initBcr opens a reader; the scan, parameter and region methods call it directly,
     * so initBcr must have succeeded first.
     */
    private BarCodeReader barcodeReader = null;

    static final String TAG = AsCameraXDecoder.class.getSimpleName();

    static {
        System.loadLibrary("sdcbarcodereaderCam");
        try {
            ClassLoader.getSystemClassLoader().loadClass("com.garmetra.ascameraxsdk.BarCodeReader");
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * Selects which branch processFinish runs; volatile so a write from another thread is seen
     * there.
     */
    private volatile boolean bReturnLicenseRequest = false;

    /**
     * Last single result delivered, compared by type and text against new results to detect
     * repeats; start, stop and init reset it so the next result counts as new.
     */
    private AsCameraXResult _asCameraXResult = null;

    /**
     * True when a repeat of _asCameraXResult may be delivered again; startfrequencyLimitTimer
     * clears it and the timer's expiry sets it.
     */
    private boolean canOutput;

    /**
     * Last group delivered; outputMultipleCodeWith replaces it with the delivered list object
     * itself.
     */
    private List<AsCameraXResult> oldOutputMultipleBarcodeArray = new ArrayList<>();

    /**
     * Grouped-result counterpart of canOutput, toggled by the multiple timer methods.
     */
    private boolean canMultipleOutput;

    /**
     * Fixed set of symbology IDs that setSymbologiesList switches on or off and getSymbologiesList
     * queries; its order sets the order of getSymbologiesList's result.
     */
    private List<Short> allBarcodeTypeList = new ArrayList<>();

    /**
     * Gates both decode callbacks and both timer starts, so callbacks that arrive while it is
     * false are dropped.
     */
    private Boolean scanning = false;

    View.OnClickListener mReturnLicenseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Encoding used when each AsCameraXResult is built from raw bytes, so a change affects only
     * results built afterwards.
     */
    public AsCameraXCharset charset = AsCameraXCharset.AsCameraXCharset_SHIFTJIS;

    /**
     * Length in seconds of the repeat-suppression window; setFrequencyLimit keeps it in 0..10, and
     * 0 turns suppression off and forwards every result.
     */
    private int _frequencyLimit = 1;

    /**
     * Private so instances come only from get; it fills allBarcodeTypeList with 30 IDs and opens
     * no reader.
     */
    private AsCameraXDecoder() {
        super();

        allBarcodeTypeList.add((short) 0);
        allBarcodeTypeList.add((short) 1);
        allBarcodeTypeList.add((short) 2);
        allBarcodeTypeList.add((short) 3);
        allBarcodeTypeList.add((short) 4);
        allBarcodeTypeList.add((short) 6);
        allBarcodeTypeList.add((short) 7);
        allBarcodeTypeList.add((short) 8);
        allBarcodeTypeList.add((short) 14);
        allBarcodeTypeList.add((short) 15);
        allBarcodeTypeList.add((short) 293);
        allBarcodeTypeList.add((short) 338);
        allBarcodeTypeList.add((short) 339);
        allBarcodeTypeList.add((short) 340);
        allBarcodeTypeList.add((short) 341);
        allBarcodeTypeList.add((short) 342);
        allBarcodeTypeList.add((short) 344);
        allBarcodeTypeList.add((short) 371);
        allBarcodeTypeList.add((short) 397);
        allBarcodeTypeList.add((short) 427);
        allBarcodeTypeList.add((short) 573);
        allBarcodeTypeList.add((short) 728);
        allBarcodeTypeList.add((short) 292);
        allBarcodeTypeList.add((short) 294);
        allBarcodeTypeList.add((short) 574);
        allBarcodeTypeList.add((short) 290);
        allBarcodeTypeList.add((short) 89);
        allBarcodeTypeList.add((short) 16);
        allBarcodeTypeList.add((short) 48);
        allBarcodeTypeList.add((short) 34);
    }

    public static AsCameraXDecoder get() {
        if (asDecoder==null) {
            asDecoder = new AsCameraXDecoder();
        }
        return asDecoder;
    }

    /**
     * A symbology counts as enabled when its reader parameter reads nonzero. For example, 728 set
     * to 4 or 34 set to 1 both appear in the result. This needs an open reader.
     */
    public ArrayList<Short> getSymbologiesList() {
        ArrayList<Short> ret = new ArrayList<>();
        for(Short value : allBarcodeTypeList){
            if (getNumParameter(value)!=0) {
                ret.add(value);
            }
        }
        return ret;
    }

    /**
     * Enables each listed ID with its own value, including IDs outside allBarcodeTypeList, then
     * sets every known ID not in the list to 0. For example, the list [6] sets 6 to 1, 22 to 4 and
     * 23 to 55, and sets the other 29 known IDs to 0.
     */
    public void setSymbologiesList(ArrayList<Short> list) {
        List<Short> listBarcodeType = new ArrayList<>();
        listBarcodeType.addAll(allBarcodeTypeList);
        // removeAll uses Short.equals, which compares values, so each listed ID is removed from
        // the complement whatever Short object carries it.
        listBarcodeType.removeAll(list);
        for(Short value : list){
            // Comparing the Short with an int literal unboxes it, so these tests compare numbers,
            // not object identity.
            if (value == 728) {
                setParameter(value, 4);
            } else if (value == 344 || value == 16 || value == 34) {
                setParameter(value, 2);
            } else if (value == 6){
                setParameter(value, 1);
                setParameter(22, 4);
                setParameter(23, 55);
            } else {
                setParameter(value, 1);
            }
        }
        for(Short value : listBarcodeType){
            setParameter(value, 0);
            // Because of this second call, an excluded 34 ends at 1, while an included 34 is set
            // to 2 in the loop above.
            if (value == 34) {
                setParameter(value, 1);
            }
        }
    }

    /**
     * Stored in a static field and used by every later license query and reader open.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * When a reader already exists, it is released and reopened with callbacks and the license
     * steps are skipped. Otherwise the license manager is initialized: a return of 0 or more
     * continues, -3 reports missing permission, and any other value is reported with that value.
     * Every exception leaves as a new plain Exception carrying only the message.
     */
    public void initBcr() throws Exception {
        try {
            if (barcodeReader != null) {
                barcodeReader.release();
                barcodeReader = BarCodeReader.open(mContext);
                barcodeReader.setDecodeCallback(this);
                barcodeReader.setErrorCallback(this);
            } else {
                int ret = BarCodeReader.initializeLicenseManager("AAAA-BBBB-CCCC-DDDD", mContext);
                if ( ret >= 0)
                {
                    // 既存の有効なライセンスがあるかどうかの照会
                    boolean bValidLicenseExists = BarCodeReader.isThereAValidLicense(mContext);

                    // Stays 0 when a valid license exists; otherwise it holds the demo days left,
                    // which decides the throw below.
                    int iStatusCode = 0;

                    // 有効なライセンスがあるかどうかをチェックします。
                    if (bValidLicenseExists == false)
                    {
                        // 有効なライセンスが存在しない場合はデモライセンスの残り日数を取得し、非同期ライセンスリクエストを送ります。
                        iStatusCode = BarCodeReader.getNumberofDaysofDemoLicenseLeft();

                        // The reply is posted to the main looper, so the follow-up license query
                        // and its logging run on the main thread. It only logs, and the decision
                        // below does not wait for it.
                        BarCodeReader.sendLicenseRequestToLicenseManager(mContext, new AsyncTaskResponse() {
                            @Override
                            public void processFinish(int statusCode) {
                                Log.d(TAG, "License task process finished");

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Checking for a Valid License exists or not
                                        boolean bValidLicenseExists = BarCodeReader.isThereAValidLicense(mContext);

                                        if (bValidLicenseExists == true)
                                        {
                                            Log.d(TAG, "Valid License received from the license server");
                                        }
                                        else
                                        {
                                            int iNoofDays = BarCodeReader.getNumberofDaysofDemoLicenseLeft();
                                            Log.d(TAG, iNoofDays + " days of trial period left");
                                        }
                                    }
                                });
                            }
                        });
                    }

                    // 有効なライセンスがない場合で、デモライセンスの日数が0のときは
                    // 有効なライセンス処理続行はできません。
                    if (bValidLicenseExists == false && iStatusCode == 0)
                    {
                        // Uses the demo days read at call time: with no license and 5 days left,
                        // init goes on, but with 0 days it throws even if the pending request
                        // later grants a license.
                        throw new Exception("License Invalid.");
                    }

                    if (barcodeReader != null) {
                        barcodeReader.release();
                        barcodeReader = null;
                    }
                    // The first open uses this two-argument overload, while the reopen paths in
                    // this method and onError use open(context).
                    barcodeReader = BarCodeReader.open(0, mContext);

                    if (barcodeReader == null) {
                        throw new Exception("Failed to Initialize.");
                    } else {
                        if (barcodeReader != null) {
                            barcodeReader.setDecodeCallback(this);
                            barcodeReader.setErrorCallback(this);
                        }
                    }

                    // Clearing the last outputs and the scanning flag means nothing is delivered
                    // until startScan, and the first result after it is treated as new.
                    _asCameraXResult = null;
                    oldOutputMultipleBarcodeArray.clear();
                    scanning = false;
                }
                else if (ret == -3)
                {
                    throw new Exception("Failed to Initialize License Manager : Need to grant permission, Please check logs...");
                }
                else
                {
                    throw new Exception("Failed to Initialize License Manager returnValue=" + ret);
                }
            }
        } catch (Exception e) {
            throw new Exception(e.getLocalizedMessage());
        }
    }

    /**
     * Takes no action on the reader: with bReturnLicenseRequest false it queries license state and
     * demo days, otherwise it only logs whether a valid license remains.
     */
    public void processFinish(int statusCode)
    {
        Log.d(TAG, "License task process finished");

        // Check if the license is returned or requested
        if (bReturnLicenseRequest == false)
        {
            // Checking for a Valid License exists or not
            boolean bValidLicenseExists = BarCodeReader.isThereAValidLicense(mContext);
            if (bValidLicenseExists == false)
            {
                BarCodeReader.getNumberofDaysofDemoLicenseLeft();
            }

        }
        else
        {
            // Checking for a Valid License exists or not
            boolean bValidLicenseExists = BarCodeReader.isThereAValidLicense(mContext);
            if (bValidLicenseExists == false)
            {
                Log.d(TAG, "Valid license not found , list return");
            }
            else
            {
                Log.d(TAG, "Valid license still exists even after license return");
            }
        }
    }

    /**
     * resultCount is kept in 1..10 before it is written to parameter 902 (0 becomes 1, 15 becomes
     * 10). Disabling writes 0, 0 and 1 instead. Parameter 94 is set to 1 in both cases, and
     * nothing happens without a reader.
     */
    public void setMultiBarcodeScanMode(Boolean enabled, Boolean isDisplayResult, int resultCount) {
        if (barcodeReader != null) {
            if (enabled) {
                barcodeReader.setParameter(900, 1);
                if (isDisplayResult) {
                    barcodeReader.setParameter(901, 1);
                } else {
                    barcodeReader.setParameter(901, 0);
                }
                if(resultCount < 1) {
                        resultCount = 1;
                    }
                if(resultCount > 10) {
                    resultCount = 10;
                }
                barcodeReader.setParameter(902, resultCount);
            } else {
                barcodeReader.setParameter(900, 0);
                barcodeReader.setParameter(901, 0);
                barcodeReader.setParameter(902, 1);
            }
            barcodeReader.setParameter(94, 1);
        }
    }

    /**
     * Applies from the next startScan onward; a scan already running is not switched.
     */
    public void setScanMode(ScanMode scanMode){
        _scanMode = scanMode;
    }

    public void startScan() {
        // The flag is set before decoding starts, so callbacks that arrive at once are not dropped
        // by the scanning check.
        scanning = true;
        _asCameraXResult = null;
        oldOutputMultipleBarcodeArray.clear();
        if (_scanMode == ScanMode.ScanModeSingle) {
            barcodeReader.startDecode();
        } else {
            // Continuous mode writes parameter 137 before starting hands-free decoding; single
            // mode changes no parameter.
            barcodeReader.setParameter(137, 0);
            barcodeReader.startHandsFreeDecode(7);
        }
    }

    /**
     * Clearing scanning makes late callbacks return early. Running frequency timers are not
     * cancelled and still restore the output flags when they expire.
     */
    public void stopScan() {
        _asCameraXResult = null;
        oldOutputMultipleBarcodeArray.clear();
        scanning = false;
        barcodeReader.stopDecode();
    }

    /**
     * Clamps to 0..10, for example 15 becomes 10, -3 becomes 0 and 4 stays 4. A window already
     * running keeps its old length.
     */
    public void setFrequencyLimit(int Frequency) {
        _frequencyLimit = Frequency;
        if (Frequency > 10) {
            _frequencyLimit = 10;
        } else if (Frequency < 0) {
            _frequencyLimit = 0;
        }
    }

    public int getFrequencyLimit() {
        return _frequencyLimit;
    }

    /**
     * Writes 1 or 0 to parameter 2261; the value read back afterwards is not used.
     */
    public void setBarcodeRegionDisplay(boolean display) {
        if (display) {
            barcodeReader.setParameter(2261, 1);
        } else {
            barcodeReader.setParameter(2261, 0);
        }
        barcodeReader.getNumParameter(2261);
        Log.d(TAG, "onDecodeComplete: symbology:");
    }

    public boolean getBarcodeRegionDisplay(){
        // Only an exact value of 1 counts as on, so any other nonzero value returns false.
        int buf = barcodeReader.getNumParameter(2261);
        return buf == 1;
    }

    /**
     * A length above zero is a decoded result: it is built into an AsCameraXResult with no corner
     * points, added to the current group and sent to single output. A length of zero or less
     * closes the group. Symbology 105, and a Code 39 result whose text is exactly NR, are reported
     * as null to both client callbacks directly, skipping the frequency limit.
     */
    @Override
    public void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader) {
        try {
            if (!scanning) {
                return;
            }
            Log.d(TAG, "onDecodeComplete: symbology:" + symbology + " length:" + length + " data: " + data);
            boolean NRBarcode = false;
            if ( length > 0 )
            {
                if(symbology == 105 ){
                    if (AsCameraX.getInstance().asCameraXDecodeImageCallback != null) {
                        AsCameraX.getInstance().asCameraXDecodeImageCallback.receivedDecodeImage(null);
                        AsCameraX.getInstance().asCameraXDecodeImageCallback.receivedMultipleDecodeImage(null);
                    }
                    return;
                }
                if ( symbology == 153 ) { // data holds the original symbology in the first byte
                    // and the number of data blocks in the second byte;
                    // the blocks are joined into one buffer.
                    symbology = (int) data[0];
                    int iBarcode = 0x02;
                    int iDataLen = 3;
                    // The count byte is signed, so a value above 127 reads as negative and the
                    // loop copies nothing.
                    int iCount = (int) data[1];
                    int iIndex = 0;

                    byte[] byTLVData = new byte[data.length];

                    // Each block skips two bytes, reads an unsigned length byte and copies that
                    // many bytes. For example, with data [s,2,a,b,3,x,y,z,c,d,1,w], the first pass
                    // reads 3 at index 4 and copies x,y,z, the second reads 1 at index 10 and
                    // copies w, and the joined buffer is x,y,z,w.
                    for (byte byCnt = 0; byCnt < iCount; ++byCnt) {
                        iBarcode += 2;
                        iDataLen = data[iBarcode++] & 0xFF;

                        System.arraycopy(data, iBarcode, byTLVData, iIndex, iDataLen);

                        iBarcode += iDataLen;
                        iIndex += iDataLen;
                    }
                    // Adds a zero byte after the joined data; the buffer has the length of the
                    // original array, so the rest stays zero.
                    byTLVData[iIndex] = 0;
                    data = byTLVData;
                }

                new String(data, 0, length);

                AsCameraXResult result = new AsCameraXResult();
                AsCameraXReadBarcodeType asCameraXReadBarcodeType = new AsCameraXReadBarcodeType();
                String s = asCameraXReadBarcodeType.getBarcodeTypeName(symbology);
                result.AsCameraXResult(s, data, charset, new ArrayList<>());
                if (result.getSymbolText().equals("NR") && s.equals("Code 39")) {
                    NRBarcode = true;
                    if (AsCameraX.getInstance().asCameraXDecodeImageCallback != null) {
                        AsCameraX.getInstance().asCameraXDecodeImageCallback.receivedDecodeImage(null);
                        AsCameraX.getInstance().asCameraXDecodeImageCallback.receivedMultipleDecodeImage(null);
                    }
                    return;
                } else {
                    // Every accepted result joins the group and is also sent to single output
                    // below, so each group member reaches both outputs.
                    multipleResult.add(result);
                    // With decoderCount at -1 this never matches. Each entry is passed through
                    // clone() into a new list, so the delivered list is a separate object from
                    // multipleResult.
                    if (multipleResult.size() == decoderCount) {
                        if (AsCameraX.getInstance().asCameraXDecodeImageCallback != null) {
                            List<AsCameraXResult> mult = new ArrayList<>();
                            for(AsCameraXResult value : multipleResult){
                                mult.add(value.clone());
                            }
                            outputMultipleCodeWith(mult);
                        }
                    }
                }
                if (!NRBarcode) {
                    if (AsCameraX.getInstance().asCameraXDecodeImageCallback != null) {
                        outputCodeWith(result);
                    }
                }
            } else {
                // Any non-positive length starts a fresh group. Only -3 announces a size; any
                // other value reports null to both outputs, which reaches the client only when
                // _frequencyLimit is 0.
                multipleResult.clear();
                decoderCount = -1;
                if(length == -3)
                {
                    // For example, length -3 with symbology 3 sets decoderCount to 3, so the third
                    // following result sends the group of three.
                    decoderCount = symbology;
                }
                else
                {
                    if (AsCameraX.getInstance().asCameraXDecodeImageCallback != null) {
                        outputCodeWith(null);
                        outputMultipleCodeWith(null);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onDecodeComplete:" + e.toString());
        }
    }

    /**
     * Follows the same steps as the overload without corners, and also stores the reader's corner
     * coordinates on each result and logs them.
     */
    @Override
    public void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader.BCRBoundingBoxVertices vertices, BarCodeReader reader) {
        try {
            if (!scanning) {
                return;
            }
            Log.d(TAG, "onDecodeCompleteBCRBoundingBoxVertices: symbology:" + symbology + " length:" + length + " data: " + data);
            boolean NRBarcode = false;
            if ( length > 0 )
            {
                if(symbology == 105 ){
                    if (AsCameraX.getInstance().asCameraXDecodeImageCallback != null) {
                        AsCameraX.getInstance().asCameraXDecodeImageCallback.receivedDecodeImage(null);
                        AsCameraX.getInstance().asCameraXDecodeImageCallback.receivedMultipleDecodeImage(null);
                    }
                    return;
                }
                if ( symbology == 153 ) { // data holds the original symbology in the first byte
                    // and the number of data blocks in the second byte;
                    // the blocks are joined into one buffer.
                    symbology = (int) data[0];
                    int iBarcode = 0x02;
                    int iDataLen = 3;
                    int iCount = (int) data[1];
                    int iIndex = 0;

                    byte[] byTLVData = new byte[data.length];

                    for (byte byCnt = 0; byCnt < iCount; ++byCnt) {
                        iBarcode += 2;
                        iDataLen = data[iBarcode++] & 0xFF;

                        System.arraycopy(data, iBarcode, byTLVData, iIndex, iDataLen);

                        iBarcode += iDataLen;
                        iIndex += iDataLen;
                    }
                    byTLVData[iIndex] = 0;
                    data = byTLVData;
                }

                AsCameraXReadBarcodeType asCameraXReadBarcodeType = new AsCameraXReadBarcodeType();
                String s = asCameraXReadBarcodeType.getBarcodeTypeName(symbology);
                AsCameraXResult result = new AsCameraXResult();
                // Points are stored in the order top-left, top-right, bottom-left, bottom-right,
                // which is not a path around the outline.
                List<Point> points = new ArrayList<>();
                points.add(new Point(vertices.iTopLeftX,
                        vertices.iTopLeftY));
                points.add(new Point(vertices.iTopRightX,
                        vertices.iTopRightY));
                points.add(new Point(vertices.iBottomLeftX,
                        vertices.iBottomLeftY));
                points.add(new Point(vertices.iBottomRightX,
                        vertices.iBottomRightY));
                result.AsCameraXResult(s, data, charset, points);
                if (result.getSymbolText().equals("NR") && s.equals("Code 39")) {
                    NRBarcode = true;
                    if (AsCameraX.getInstance().asCameraXDecodeImageCallback != null) {
                        AsCameraX.getInstance().asCameraXDecodeImageCallback.receivedDecodeImage(null);
                        AsCameraX.getInstance().asCameraXDecodeImageCallback.receivedMultipleDecodeImage(null);
                    }
                    return;
                } else {
                    multipleResult.add(result);
                    if (multipleResult.size() == decoderCount) {
                        if (AsCameraX.getInstance().asCameraXDecodeImageCallback != null) {
                            List<AsCameraXResult> mult = new ArrayList<>();
                            for(AsCameraXResult value : multipleResult){
                                mult.add(value.clone());
                            }
                            outputMultipleCodeWith(mult);
                        }
                    }
                }
                if (!NRBarcode) {
                    if (AsCameraX.getInstance().asCameraXDecodeImageCallback != null) {
                        outputCodeWith(result);
                    }
                }

                // This text is built only for the log line below and is not attached to the
                // result.
                StringBuilder sb = new StringBuilder();
                sb.append("\n");
                sb.append("vertices = [");
                sb.append(vertices.iTopLeftX);
                sb.append(",");
                sb.append(vertices.iTopLeftY);
                sb.append("],[");
                sb.append(vertices.iTopRightX);
                sb.append(",");
                sb.append(vertices.iTopRightY);
                sb.append("][");
                sb.append(vertices.iBottomLeftX);
                sb.append(",");
                sb.append(vertices.iBottomLeftY);
                sb.append("][");
                sb.append(vertices.iBottomRightX);
                sb.append(",");
                sb.append(vertices.iBottomRightY);
                sb.append("]");
                String strLocdata = sb.toString();

                Log.d(TAG, "onDecodeComplete: symbology:" + symbology + " length:" + length + " type: " +s + " data: " + data+ " vertices: " + strLocdata);
            } else {
                multipleResult.clear();
                decoderCount = -1;
                if(length == -3)
                {
                    decoderCount = symbology;
                }
                else
                {
                    if (AsCameraX.getInstance().asCameraXDecodeImageCallback != null) {
                        outputCodeWith(null);
                        outputMultipleCodeWith(null);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onDecodeComplete box:" + e.toString());
        }
    }

    /**
     * Events are only logged, so they change no state.
     */
    @Override
    public void onEvent(int eventType, int eventData, byte[] eventMessage, BarCodeReader reader) {
        Log.e(TAG, "onEvent event:" + eventType + " info:" + eventData);
    }

    /**
     * Only error code 100 triggers a release, reopen and callback re-registration; other codes are
     * only logged, and nothing is reopened if no reader was ever opened.
     */
    @Override
    public void onError(int errCode, BarCodeReader reader) {
        Log.e(TAG, "onError error:" + errCode);
        if (errCode == 100) {
            if (barcodeReader != null) {
                barcodeReader.release();
                barcodeReader = BarCodeReader.open(mContext);
                barcodeReader.setDecodeCallback(this);
                barcodeReader.setErrorCallback(this);
            }
        }
    }

    /**
     * The preview size is set before each frame so that frames of different sizes can be sent in
     * turn; results arrive later through onDecodeComplete. Without a reader, frames are dropped.
     */
    public void decodeImage(byte[] data, int width, int height) {
        if (barcodeReader != null) {
            barcodeReader.setPreviewSize(width, height);
            barcodeReader.sendImageData(data);
        }
    }

    /**
     * Closes the repeat window for _frequencyLimit seconds (3 gives a 3000 ms delay), after which
     * the timer thread calls stopfrequencyLimitTimer. When not scanning it returns without
     * touching canOutput.
     */
    public synchronized void startfrequencyLimitTimer() {
        if (_frequencyLimit > 0) {
            if (!scanning) {
                return;
            }
            canOutput = false;
            _frequencyLimitTimer = new Timer();
            _frequencyLimitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    stopfrequencyLimitTimer();
                }
            }, _frequencyLimit * 1000);
        }
    }

    /**
     * Synchronized with the start method because the timer's own thread calls it when the window
     * expires.
     */
    public synchronized void stopfrequencyLimitTimer() {
        canOutput = true;
        if (_frequencyLimitTimer!=null) {
            _frequencyLimitTimer.cancel();
            _frequencyLimitTimer = null;
        }
    }

    /**
     * With a limit above 0, null is ignored, a result of a new type or text is delivered at once
     * and restarts the window, and a repeat is delivered only once the window has ended. With
     * limit 2, the same code at 0 s, 0.5 s and 2.1 s is delivered at 0 s and 2.1 s. With limit 0,
     * everything, including null, is delivered.
     */
    private void outputCodeWith(AsCameraXResult asCameraXResult) {
        if (_frequencyLimit > 0) {
            if (asCameraXResult != null) {
                if (_asCameraXResult == null
                        || !_asCameraXResult.getSymbolType().equals(asCameraXResult.getSymbolType())
                        || !_asCameraXResult.getSymbolText().equals(asCameraXResult.getSymbolText())){
                    _asCameraXResult = asCameraXResult;
                    stopfrequencyLimitTimer();
                    if (AsCameraX.getInstance().asCameraXDecodeImageCallback != null) {
                        AsCameraX.getInstance().asCameraXDecodeImageCallback.receivedDecodeImage(asCameraXResult);
                    }
                    startfrequencyLimitTimer();
                } else {
                    if (canOutput) {
                        if (AsCameraX.getInstance().asCameraXDecodeImageCallback != null) {
                            AsCameraX.getInstance().asCameraXDecodeImageCallback.receivedDecodeImage(asCameraXResult);
                        }
                        startfrequencyLimitTimer();
                    }
                }
            }
        } else {
            stopfrequencyLimitTimer();
            if (AsCameraX.getInstance().asCameraXDecodeImageCallback != null) {
                AsCameraX.getInstance().asCameraXDecodeImageCallback.receivedDecodeImage(asCameraXResult);
            }
        }
    }

    /**
     * Grouped-result counterpart of startfrequencyLimitTimer, working on canMultipleOutput and its
     * own timer.
     */
    public synchronized void startfrequencyLimitMultipleTimer() {
        if (_frequencyLimit > 0) {
            if (!scanning) {
                return;
            }
            canMultipleOutput = false;
            _frequencyLimitMultipleTimer = new Timer();
            _frequencyLimitMultipleTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    stopfrequencyLimitMultipleTimer();
                }
            }, _frequencyLimit * 1000);
        }
    }

    /**
     * Synchronized with the start method because the timer thread calls it on expiry.
     */
    public synchronized void stopfrequencyLimitMultipleTimer() {
        canMultipleOutput = true;
        if (_frequencyLimitMultipleTimer!=null) {
            _frequencyLimitMultipleTimer.cancel();
            _frequencyLimitMultipleTimer = null;
        }
    }

    /**
     * Two groups match only if they have the same size and the same type and text at each
     * position, so the same codes in a different order count as new. A new group is delivered at
     * once and restarts the window, a matching group only after the window ends, and a null or
     * empty group is ignored unless the limit is 0.
     */
    private void outputMultipleCodeWith(List<AsCameraXResult> asCameraXResultArray) {
        if (_frequencyLimit > 0) {
            if (asCameraXResultArray!=null && asCameraXResultArray.size()>0) {
                if (oldOutputMultipleBarcodeArray!=null && oldOutputMultipleBarcodeArray.size()>0) {
                    boolean isMatch = true;
                    if (oldOutputMultipleBarcodeArray.size() == asCameraXResultArray.size()) {
                        for (int i = 0; i < oldOutputMultipleBarcodeArray.size(); i++) {
                            AsCameraXResult oldAsCameraXResult = oldOutputMultipleBarcodeArray.get(i);
                            String oldresultSymbolType = oldAsCameraXResult.getSymbolType();
                            String oldresultSymbolText = oldAsCameraXResult.getSymbolText();

                            AsCameraXResult asCameraXResult = asCameraXResultArray.get(i);
                            String resultSymbolType = asCameraXResult.getSymbolType();
                            String resultSymbolText = asCameraXResult.getSymbolText();

                            if (!oldresultSymbolType.equals(resultSymbolType)
                                    || !oldresultSymbolText.equals(resultSymbolText)) {
                                isMatch = false;
                                break;
                            }
                        }
                        if (isMatch) {
                            if (canMultipleOutput) {
                                AsCameraX.getInstance().asCameraXDecodeImageCallback.receivedMultipleDecodeImage(asCameraXResultArray);
                                startfrequencyLimitMultipleTimer();
                            }
                        } else {
                            oldOutputMultipleBarcodeArray.clear();
                            // The delivered list object itself becomes the reference for the next
                            // comparison.
                            oldOutputMultipleBarcodeArray = asCameraXResultArray;
                            stopfrequencyLimitMultipleTimer();
                            AsCameraX.getInstance().asCameraXDecodeImageCallback.receivedMultipleDecodeImage(asCameraXResultArray);
                            startfrequencyLimitMultipleTimer();
                        }
                    } else {
                        oldOutputMultipleBarcodeArray.clear();
                        oldOutputMultipleBarcodeArray = asCameraXResultArray;
                        stopfrequencyLimitMultipleTimer();
                        AsCameraX.getInstance().asCameraXDecodeImageCallback.receivedMultipleDecodeImage(asCameraXResultArray);
                        startfrequencyLimitMultipleTimer();
                    }
                } else {
                    oldOutputMultipleBarcodeArray.clear();
                    oldOutputMultipleBarcodeArray = asCameraXResultArray;
                    stopfrequencyLimitMultipleTimer();
                    AsCameraX.getInstance().asCameraXDecodeImageCallback.receivedMultipleDecodeImage(asCameraXResultArray);
                    startfrequencyLimitMultipleTimer();
                }
            }
        } else {
            stopfrequencyLimitMultipleTimer();
            AsCameraX.getInstance().asCameraXDecodeImageCallback.receivedMultipleDecodeImage(asCameraXResultArray);
        }
    }

    /**
     * Applies to results built after the change; results already delivered keep their text.
     */
    public void setCharset(AsCameraXCharset asCameraXCharset){
        charset = asCameraXCharset;
    }

    public AsCameraXCharset getCharset(){
        return charset;
    }

    /**
     * Direct pass-through to the reader; all four parameter accessors require initBcr to have
     * opened one.
     */
    public void setParameter(int parameter, int value){
        barcodeReader.setParameter(parameter, value);
    }

    public int getNumParameter(int parameter) {
        return barcodeReader.getNumParameter(parameter);
    }

    /**
     * Uses the reader's String overload of setParameter, unlike the int version above.
     */
    public void setStrParameter(int parameter, String value){
        barcodeReader.setParameter(parameter, value);
    }

    public String getStrParameter(int parameter) {
        return barcodeReader.getStrParameter(parameter);
    }
}
