/*
 * A process-wide singleton that collects every AsLicense created and routes licence data returned
 * from AsLicenseBiz2 to them. setContext saves the registered product IDs as a comma-separated
 * preference. After a process restart, when no licence exists yet, receiveData recreates the
 * licences from that list. It offers the data from the newest licence to the oldest and stops at
 * the first one that decrypts it. The manager also holds the shared dialog flag and the single
 * callback the dialog's OK button uses.
 */
package com.garmetra.aslicensesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

public class AsLicenseManager {

    private static String PREFERENCES_NAME = "preference";
    private static String LICENSE_KEY = "liencesKey";

    private static AsLicenseManager instance;
    private Context context;
    /**
     * Set while a licence dialog is open, so that other licences do not open a second one.
     */
    public boolean alertViewIsShow;
    private SharedPreferences sharedPreferences;

    private ArrayList<AsLicense> list;
    public AsLicenseManagerCallback callback;

    public AsLicenseManager()
    {
        alertViewIsShow = false;
        list = new ArrayList<AsLicense>();
    }

    public static AsLicenseManager getInstance()
    {
        if(instance==null)
        {
            instance = new AsLicenseManager();
        }

        return instance;
    }

    public void setContext(Context context)
    {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_PRIVATE);

        if(list.size()>0)
        {
            // Adds each product ID missing from the stored string; a stored "10001" plus a new
            // "20002" becomes "10001,20002".
            for (AsLicense item:list)
            {
                String key = "PRODUCT_ID";
                String ids = sharedPreferences.getString(key,"");

                if(ids != null && ids.length()>0)
                {
                    if(!ids.contains(item.getProductID()))
                    {
                        ids = ids + "," +item.getProductID();
                    }
                }
                else
                {
                    ids = item.getProductID();
                }

                SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                sharedPreferencesEditor.putString(key, ids);
                sharedPreferencesEditor.apply();
            }
        }
    }

    public void setAsLicenseManagerCallback(AsLicenseManagerCallback callback)
    {
        this.callback = callback;
    }
    public void addAsLicense(AsLicense license)
    {
        list.add(license);
    }

    /**
     * Must follow setContext, because recreating licences and their receiveData both use the
     * context and preferences.
     */
    public void receiveData(String str)
    {
        if(list.size() == 0)
        {
            // Restore the licenses from the product IDs stored in the preferences

            String string = "PRODUCT_ID";
            String productIds = sharedPreferences.getString(string,"");

            if(productIds != null && productIds.length()>0)
            {
                String[] tempArry = productIds.split("[,]", 0);
                for (String item:tempArry)
                {
                    // The constructor registers each new licence with this manager, which fills
                    // list for the loop below.
                    AsLicense license = new AsLicense(item);
                    license.setContext(this.context);
                }
            }
        }

        // Newest licence first; the first licence whose receiveData returns true, meaning the data
        // decrypted, ends the search.
        for (int i = list.size() - 1;i>=0;i--) {
            AsLicense asLicense = list.get(i);

            if (TextUtils.isEmpty("")) {
                if (asLicense.receiveData(str)) {
                    break;
                }
            }
        }
    }
}
