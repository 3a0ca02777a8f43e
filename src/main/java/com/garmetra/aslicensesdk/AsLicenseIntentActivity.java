/*
 * Entry point for the link AsLicenseBiz2 opens to return a licence. It reads the
 * certificattionresult query parameter, closes its task on resume, and passes the value to
 * AsLicenseManager along with the application context.
 */
package com.garmetra.aslicensesdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class AsLicenseIntentActivity extends Activity {

    private String param;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_as_license_intent);

        Intent intent = this.getIntent();
        Uri uri = intent.getData();
        // The starting intent must carry a URI; this parameter is what AsLicense.receiveData
        // decrypts.
        param = uri.getQueryParameter("certificattionresult");
    }

    @Override
    protected void onResume() {

        super.onResume();

        try {
            // Pauses the main thread for 100 ms before closing the task and handing over the data.
            Thread.sleep(100);
            finishAndRemoveTask();

            AsLicenseManager.getInstance().setContext(getApplicationContext());
            AsLicenseManager.getInstance().receiveData(param);
        }
        catch (InterruptedException e)
        {

        }
    }
}
