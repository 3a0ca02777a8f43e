/*
 * Keeps the licence state for one product ID. It decrypts a licence string with the product ID as
 * the key, parses it as URL query parameters, and checks the result code and the validity window.
 * getCertifiedLicense reads the stored licence from shared preferences; when the licence is
 * missing or invalid, it opens AsLicenseActDialog to send the user to AsLicenseBiz2. receiveData
 * takes the licence string that app sends back, certifies it, and then stores or clears it
 * depending on how fresh its currentDate is. setContext must run before either method, and each
 * instance registers itself with the AsLicenseManager singleton.
 */
package com.garmetra.aslicensesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tgio.rncryptor.RNCryptorNative;

public class AsLicense {

    /**
     * Intent extra keys; they must match the keys AsLicenseActDialog reads.
     */
    private final String ASLICENSE_DIALOG_TYPE = "AsLicense_dialig_type";
    private final String ASLICENSE_DIALOG_MESSAGE = "AsLicense_dialig_message";
    private final String ASLICENSE_DIALOG_OK = "AsLicense_dialig_ok";
    private final String ASLICENSE_DIALOG_CANCEL = "AsLicense_dialig_cancel";


    /**
     * The licence and the install time are stored under these keys with the product ID appended,
     * e.g. "liencesKey" followed by "10001".
     */
    private static String PREFERENCES_NAME = "preference";
    private static String LICENSE_KEY = "liencesKey";
    private static String FIRSTINSTALLTIME_KEY = "firstInstallTime";

    private AsLicenseCallback callback;

    private String productID;
    private String licenseKey;

    private Context context;
    private SharedPreferences sharedPreferences;
    public AsLicense(String productId) {
        licenseKey = null;
        this.productID = productId;
        // Registering here lets AsLicenseManager.receiveData route returned licence data to this
        // instance.
        AsLicenseManager.getInstance().addAsLicense(this);
    }

    /**
     * Must be called before getCertifiedLicense or receiveData, which use the context and
     * preferences without null checks.
     */
    public void setContext(Context cx)
    {
        context = cx;
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_PRIVATE);
    }
    public String getProductID()
    {
        return this.productID;
    }
    public void setLicenseCheckerCallback(AsLicenseCallback asLicenseCallback)
    {
        this.callback = asLicenseCallback;
    }


    /**
     * Returns true only when the stored licence decrypts to non-empty text and either an earlier
     * certification of this instance succeeded or a fresh certified(false) succeeds. Otherwise it
     * shows the licence dialog and returns false.
     */
    public boolean getCertifiedLicense()
    {
        long installTime = sharedPreferences.getLong(FIRSTINSTALLTIME_KEY + this.productID,0);
        long nowInstallTime = this.getFirstInstallTime();

        // The stored licence is wiped when AsLicenseBiz2 is not installed (time 0), when no
        // install time was recorded, or when that app has been reinstalled since the licence was
        // saved.
        if(nowInstallTime == 0 || installTime == 0 || installTime != nowInstallTime) {

            //清空
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putString(LICENSE_KEY + this.productID, "");
            sharedPreferencesEditor.apply();
            //License key is empty
        }

        licenseKey = sharedPreferences.getString(LICENSE_KEY + this.productID,"");

        if(!TextUtils.isEmpty(licenseKey))
        {
            licenseKey = this.decodeLicense(licenseKey);
        }

        // With certifiedSuccess false, certified(false) parses the licence again and checks its
        // time window; with false it never starts the redirect back to AsLicenseBiz2.
        if(TextUtils.isEmpty(licenseKey)|| (certifiedSuccess ==false &&  this.certified(false) != AsLicenseCertifiedType.AsLicenseCertifiedType_Success) )
        {
            this.ceritiAlertMethod();
            return false;
        }



        return true;
    }

    /**
     * Gives the first install time of the AsLicenseBiz2 package, or 0 if it is absent; a stored
     * licence is tied to this value.
     */
    private long getFirstInstallTime()
    {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("jp.co.asterisk.asreader.aslicensebiz2",0);
            return packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }

    }

    //-------------------------------------------------

    private String starTimeStr;
    /**
     * certified fills these from the licence parameters; timeAction and timeOut read them
     * afterwards.
     */
    private String endTimeStr;
    private String nowTimeStr;
    /**
     * Only certified sets this flag, to true on Success and to false on the three failure results
     * it recognises.
     */
    private boolean certifiedSuccess;
    /**
     * Maps the decrypted licence's result parameter to a certification type. Success also requires
     * the current time to lie within startTime..endTime. A success outside that window, an unknown
     * result, or an empty licence all give ContractInvalid. backSetting decides whether
     * CertifiedNotExistBack sends the user back to AsLicenseBiz2.
     */
    private AsLicenseCertifiedType certified(Boolean backSetting)
    {
        // Cleared first, so that a licence without currentDate makes timeOut report it as not
        // fresh instead of reusing an older value.
        starTimeStr =null;
        endTimeStr =null;
        nowTimeStr =null;


        if(!TextUtils.isEmpty(this.licenseKey))
        {
            Map<String,String> urlQueryParams = this.getUrlQueryParams(this.licenseKey);

            String result = "";
            String licenseProductID = "";

            for( final Map.Entry<String,String> iterator :urlQueryParams.entrySet())
            {
                if("startTime".equals(iterator.getKey()))
                {
                    starTimeStr = iterator.getValue();
                }
                else if("endTime".equals(iterator.getKey()))
                {
                    endTimeStr = iterator.getValue();
                }
                else if("currentDate".equals(iterator.getKey()))
                {
                    nowTimeStr = iterator.getValue();
                }
                else if("productID".equals(iterator.getKey()))
                {
                    licenseProductID = iterator.getValue();
                }
                else if ("result".equals(iterator.getKey()))
                {
                    result = iterator.getValue();
                }
            }

            // A success outside the time window leaves certifiedSuccess unchanged and falls
            // through to ContractInvalid.
            if ("CertifiedSuccess".equals(result))
            {
                if(this.timeAction())
                {
                    certifiedSuccess = true;
                    return AsLicenseCertifiedType.AsLicenseCertifiedType_Success;
                }
            }
            else if ("CertifiedContractNotExist".equals(result))
            {
                certifiedSuccess = false;
                return AsLicenseCertifiedType.AsLicenseCertifiedType_ContractNotExist;
            }
            else if ("CertifiedNotExist".equals(result))
            {
                certifiedSuccess = false;
                return AsLicenseCertifiedType.AsLicenseCertifiedType_CertifiedNotExist;
            }
            else if ("CertifiedNotExistBack".equals(result))
            {
                certifiedSuccess = false;

                final String finalProductID = licenseProductID;
                // After 500 ms, and only when backSetting is true and the scheme resolves, this
                // opens AsLicenseBiz2 with the product ID taken from the licence.
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if(backSetting) {
                            if(isSchemeValid()) {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                String urlString = "aslicensebiz2://?fromAPP=backSetting&product_id="+finalProductID;
                                intent.setData(Uri.parse("" + urlString));
                                context.startActivity(intent);
                            }
                        }
                    }
                };
                // The Timer runs the task on its own thread, so this method returns before the
                // activity is started.
                Timer timer = new Timer();
                timer.schedule(timerTask,500);



                return AsLicenseCertifiedType.AsLicenseCertifiedType_CertifiedUnbind;
            }
        }

        return AsLicenseCertifiedType.AsLicenseCertifiedType_ContractInvalid;
    }



    /**
     * Decrypts with RNCryptor, using the product ID as the password; callers treat an empty result
     * as no licence.
     */
    private String decodeLicense(String str) {
        RNCryptorNative rncryptor = new RNCryptorNative();

        String documentStr = rncryptor.decrypt(str, this.productID);
        return documentStr;
    }

    /**
     * Splits on '&' and then at the first '=', and skips pairs whose key or value is empty;
     * "a=1&b=&=2" yields only a=1. A repeated key overwrites the earlier value but keeps its first
     * position, and a decoding error returns the pairs collected so far.
     */
    private Map<String,String> getUrlQueryParams(String str) {
        Map<String,String> map = new LinkedHashMap<>();

        try {
            if (str != null && str.length() > 0 ) {
                String text[] = str.split("&");

                for (String params :text)  {
                    int intIndex = params.indexOf("=");
                    if (intIndex > 0 && intIndex < params.length() - 1){
                        String key = URLDecoder.decode(params.substring(0,intIndex),"UTF-8");
                        String value = URLDecoder.decode(params.substring(intIndex+1),"UTF-8");
                        map.put(key,value);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Format of startTime and endTime; SimpleDateFormat keeps mutable state, so this instance is
     * not meant for concurrent use.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * True when the current time lies within startTime..endTime, both ends included; text that
     * fails to parse gives false.
     */
    private boolean timeAction()
    {
        try {
            Date nowDate = (new Date());
            // Formatting and re-parsing truncates now to whole seconds, so a time equal to endTime
            // to the second still counts as inside the window.
            nowDate = simpleDateFormat.parse(simpleDateFormat.format(nowDate));
            Date startDate = simpleDateFormat.parse(starTimeStr);
            Date endDate = simpleDateFormat.parse(endTimeStr);

            if((nowDate.after(startDate) || nowDate.equals(startDate))  && (nowDate.before(endDate) || nowDate.equals(endDate)))
            {
                return true;
            }
            else {
                return  false;
            }

        } catch (ParseException e) {

        }
        return  false;
    }

    /**
     * Dialog texts, replaced by localized ones for Japanese or Chinese locales.
     */
    private String titleString;
    private String confirmString;//ok
    private String cancelString;

    /**
     * for alertview
     */
    private void ceritiAlertMethod()
    {
        // Only one licence dialog is shown at a time; the dialog's buttons or receiveData clear
        // this flag.
        if(AsLicenseManager.getInstance().alertViewIsShow)
        {
            return;
        }

        titleString = "Before using APP  you must acquire the authentication from the AsLicenseBiz2.";
        confirmString = "OK";
        cancelString = "Cancel";

        Locale locale = Locale.getDefault();

        // Locale.equals needs an exact match, so zh_TW, or ja with a country other than JP, keeps
        // the English text.
        if(locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE))
        {
            titleString = "AsLicenseBiz2にて当該APPを認証してください。";
            confirmString = "確定";
            cancelString = "キャンセル";
        }
        else if (locale.equals(Locale.CHINESE) || locale.equals(Locale.CHINA))
        {
            titleString = "请使用AsLicenseBiz2对当前APP进行授权。";
            confirmString = "确定";
            cancelString = "取消";
        }

        // The manager holds a single callback, so the dialog's OK button acts for whichever
        // licence showed the dialog last.
        AsLicenseManager.getInstance().setAsLicenseManagerCallback(new AsLicenseManagerCallback() {
            @Override
            public void gotoAslicensebiz2() {

                if(isSchemeValid()) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ApplicationInfo info = context.getApplicationInfo();
                    // fromAPP carries this app's package name with a fixed suffix appended.
                    String packageName = info.packageName + ".aslicensedemobiz";
                    String urlString = "aslicensebiz2://?fromAPP=" + packageName + "&product_id=" + productID;
                    intent.setData(Uri.parse("" + urlString));
                    context.startActivity(intent);
                }
                else {
                    //Aslicesebiz is  not install
                    downloadAlertMethod();
                }
            }
        });

        // The flag is set before the dialog starts, so repeated calls while it launches return
        // early.
        AsLicenseManager.getInstance().alertViewIsShow = true;
        Intent intent = new Intent(context, AsLicenseActDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ASLICENSE_DIALOG_TYPE, "1");
        intent.putExtra(ASLICENSE_DIALOG_MESSAGE, titleString);
        intent.putExtra(ASLICENSE_DIALOG_OK, confirmString);
        intent.putExtra(ASLICENSE_DIALOG_CANCEL, cancelString);
        context.startActivity(intent);
    }

    /**
     * for download aslicenseBiz
     */
    private void downloadAlertMethod()
    {
        titleString = "Please download AsLicenseBiz2 first.";
        confirmString = "OK";

        Locale locale;
        // On API 24 and later this uses the first entry of the locale list, unlike
        // ceritiAlertMethod.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        }
        else{
            locale = Locale.getDefault();
        }

        if(locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE))
        {
            titleString = "ご利用する前にAsLicenseBiz2をダウンロードしてください。";
            confirmString = "確定";
        }
        else if (locale.equals(Locale.CHINESE) || locale.equals(Locale.CHINA))
        {
            titleString = "请先下载AsLicenseBiz2";
            confirmString = "确定";
        }

        // Type "2" makes OK only close the dialog and clear alertViewIsShow; no cancel text is
        // passed, so the cancel button is hidden.
        Intent intent = new Intent(context, AsLicenseActDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ASLICENSE_DIALOG_TYPE, "2");
        intent.putExtra(ASLICENSE_DIALOG_MESSAGE, titleString);
        intent.putExtra(ASLICENSE_DIALOG_OK, confirmString);
        context.startActivity(intent);
    }

    /**
     * Returns false only when the string does not decrypt for this product ID; AsLicenseManager
     * then offers the data to the next licence.
     */
    public boolean receiveData(String str)
    {
        // ExtractData

        AsLicenseManager.getInstance().alertViewIsShow = false;

        this.licenseKey = this.decodeLicense(str);
        if(TextUtils.isEmpty(this.licenseKey))
        {
            return false;
        }

        // Passing true lets a CertifiedNotExistBack result redirect to AsLicenseBiz2.
        AsLicenseCertifiedType type = this.certified(true);

        if(type == AsLicenseCertifiedType.AsLicenseCertifiedType_Success)
        {
            //Record the first installation time
            long installTime = this.getFirstInstallTime();
            // getCertifiedLicense wipes the stored licence once this recorded time no longer
            // matches the installed app.
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putLong(FIRSTINSTALLTIME_KEY + this.productID, installTime);
            sharedPreferencesEditor.apply();
        }

        // The licence is kept only if its currentDate is fresh; it is kept then even when type is
        // not Success. A stale licence is erased and reported as ContractInvalid.
        if(this.timeOut())
        {
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putString(LICENSE_KEY + this.productID, str);
            sharedPreferencesEditor.apply();
            if(callback != null)
            {
                callback.receivedCertifiedType(this,type);
            }
        }
        else
        {
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putString(LICENSE_KEY + this.productID, "");
            sharedPreferencesEditor.apply();
            if(callback != null)
            {
                callback.receivedCertifiedType(this,AsLicenseCertifiedType.AsLicenseCertifiedType_ContractInvalid);
            }

        }

        return true;
    }

    /**
     * Returns true when currentDate, in "yyyy/MM/dd HH:mm:ss" format, is at most 3 seconds before
     * now. A stamp 2 s old gives diff 2 and true, and one 5 s old gives false. A future stamp
     * gives a negative diff and also true, while a missing or unparseable stamp gives false.
     */
    private boolean timeOut()
    {
        if(nowTimeStr == null)
        {
            return  false;
        }

        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date nowDate = null;

        try
        {
            nowDate = dateFormat.parse(dateFormat.format(now) ) ;
            now = dateFormat.parse(nowTimeStr);

            if(now == null)
            {
                return true;
            }

            // Both times are whole seconds, because now is formatted and re-parsed just above.
            long diff = (nowDate.getTime()-now.getTime())/1000;
            if(diff > 3 )
            {
                return  false;
            }
            else
            {
                return  true;
            }
        }
        catch (ParseException ee)
        {
            return  false;
        }
    }

    /**
     * True when some activity accepts ACTION_SEND with the aslicensebiz2 scheme, which tells
     * whether AsLicenseBiz2 can receive the request.
     */
    private boolean isSchemeValid(){
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse( "aslicensebiz2://?product_id=10001"));

        ResolveInfo resolveInfo = packageManager.resolveActivity(intent,PackageManager.MATCH_DEFAULT_ONLY);
        if(resolveInfo != null){
            return  true;
        }

        return  false;
    }

    /**
     * True when the package has a launch intent.
     */
    private boolean isPackageValid(String packageName) {
         PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
            }
        return true;
    }







    public final  static String getSDKVersion()
    {
        return "2.0.0";
    }
}
