/*
 * Tests connectivity in the background: it checks for an active network, then requests a fixed
 * server address with a 3-second connect timeout. On the main thread it shows a short toast and
 * writes a debug log saying whether the connection works. Only an HTTP 200 reply counts as
 * connected; no network, an exception or any other status gives false. The context sits in a
 * static field, so the most recently constructed instance's context is used.
 */
package com.application.pid102697.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetCheck extends AsyncTask<String, String, Boolean> {

    private ProgressDialog nDialog;
    private static Context mcontext = null;

    public NetCheck(Context context) {
        mcontext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... args) {
        /**
         * Gets current device state and checks for working internet connection by contacting the shop server.
         **/
        ConnectivityManager cm = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // must come before isConnected.
        if (netInfo != null && netInfo.isConnected()) {
            try {
                URL url = new URL("http://shop.example/mobile/m_requests.php");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setConnectTimeout(3000);
                urlc.connect();
                // getResponseCode sends the request and blocks until a status arrives or an
                // IOException is thrown.
                int responseCode = urlc.getResponseCode();
                urlc.disconnect();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    return true;
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached after no network, an exception or a non-200 status.
        return false;
    }
    @Override
    protected void onPostExecute(Boolean connected){
        // connected is never null here, because doInBackground returns only true or false.
        if (connected) {
            Toast.makeText(mcontext, "<span class=\"highlight\">اتصال</span> اینترنت برقرار است", Toast.LENGTH_SHORT).show();
            Log.d("NetCheck", "<span class=\"highlight\">اتصال</span> اینترنت برقرار است");
        } else {
            Toast.makeText(mcontext, "<span class=\"highlight\">اتصال</span> اینترنت برقرار نیست", Toast.LENGTH_SHORT).show();
            Log.d("NetCheck", "<span class=\"highlight\">اتصال</span> اینترنت برقرار نیست");
        }
    }
}
