/*
 * Sends the contents of a request file in the app's private files directory to a licence server as
 * an HTTP POST, on a background thread. When the server answers 200, the task writes the response
 * body to a second file in the same directory. The server URL comes from a system property, with a
 * built-in default. After the background work, onPostExecute reports to the AsyncTaskResponse
 * given at construction, passing 0 whatever the outcome was.
 */
package com.garmetra.ascameraxsdk;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LicenseServerTask extends AsyncTask<String, Void, String> {
    Context context;
    /**
     * Receives processFinish once the task ends; it must be non-null, because onPostExecute calls
     * it without a check.
     */
    private AsyncTaskResponse licServerResponse;

    public LicenseServerTask(Context context, AsyncTaskResponse resp) {
        this.context = context;
        licServerResponse = resp;
    }

    @Override
    protected void onPreExecute()
    {

    }

    @Override
    protected String doInBackground(String... params)
    {
        Log.v("LicenseServerTask", "Separate thread handling http communication with proxy server or license server");
        // Holds the HTTP reason phrase; it is returned only on a 200 response, and every other
        // path ends in the empty string.
        String responseCode = "";

        try {
            byte[] data = null;

            // the setting ascamerax.license.server points the request at another licence server
            String serverUrl = System.getProperty("ascamerax.license.server", "https://activation.example/flexnet/deviceservices");

            // A malformed URL throws here and is caught below, so the task returns the empty
            // string.
            URL url = new URL(serverUrl);

            Log.d("LicenseServerTask", "HttpURLConnection New Server URL :  " + serverUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // Ten-second limits apply to connecting and to each read; a timeout throws into the
            // catch block, which also yields an empty result.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            String REQFile = "z97shdftf56eg8.asdc";

            String filePath = context.getFilesDir().getAbsolutePath();

            File reqFile = new File(filePath, REQFile);

            Log.d("Flex :", "HttpURLConnection " + REQFile + " : " + reqFile.length());

            // A missing request file is created empty, so the POST goes out with an empty body
            // instead of failing to open the file.
            if(!reqFile.exists()){
                reqFile.createNewFile() ;
            }

            FileInputStream fis = new FileInputStream(reqFile);

            OutputStream os = conn.getOutputStream();

            final int maxBufferSize = 1 * 1024 * 1024;
            // Chunks are sized by available() and capped at 1 MiB; a 2.5 MiB file goes out as 1
            // MiB, 1 MiB and 0.5 MiB, and the loop stops once available() is 0 and read returns 0.
            int bufferSize = Math.min(fis.available(), maxBufferSize);
            byte[] buffer = new byte[bufferSize];
            int bytesRead = fis.read(buffer, 0, bufferSize);
            while (bytesRead > 0)
            {
                os.write(buffer, 0, bufferSize);
                bufferSize = Math.min(fis.available(), maxBufferSize);
                bytesRead = fis.read(buffer, 0, bufferSize);
            }


            // Asking for the response message sends the request and waits for the status line.
            responseCode = conn.getResponseMessage();

            // Only a 200 status writes the response file and returns a non-empty value.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String REPFile = "zdfudshcfyf.asdc";

                InputStream inputStream = conn.getInputStream();

                FileOutputStream fileOutputStream = new FileOutputStream(new File(filePath, REPFile));

                int len1 = 0;
                data = new byte[1024];

                // Copies the body in 1 KiB chunks into the response file, replacing any earlier
                // copy.
                while ((len1 = inputStream.read(data)) > 0) {
                    Log.d("LicenseServerTask : ", "HttpURLConnection write to " + REPFile + " len1 :" + len1);
                    fileOutputStream.write(data, 0, len1);
                }


                fileOutputStream.flush();
                fileOutputStream.close();

                return  (responseCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected void onPostExecute(String responseCode)
    {
        Log.v("LicenseServerTask", "License Thread Exited");

        // The background result is ignored; the listener always receives 0.
        super.onPostExecute(null);

        licServerResponse.processFinish(0);
    }
}
