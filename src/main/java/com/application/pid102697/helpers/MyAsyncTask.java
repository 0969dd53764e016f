/*
 * Checks for an active network, probes a fixed server address with a 3-second connect timeout, and
 * only after a 200 reply fetches params[0] through HttpManager.getData. The result goes to the
 * listener on the main thread. "2" means no network or a failed probe; "1" means a non-200 probe
 * or a failed fetch; anything else is the response body. The context is a static field shared by
 * all instances, so the most recently constructed task's context is the one used.
 */
package com.application.pid102697.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MyAsyncTask extends AsyncTask<String, String, String> {
    private OnTaskCompleted listener;
    private static String baseUrl;
    private static Context mcontext = null;

    public MyAsyncTask(OnTaskCompleted listener, Context context) {
        this.listener = listener;
        mcontext = context;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        ConnectivityManager conMgr = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {
            try {
                URL url = new URL("http://shop.example/mobile/m_requests.php");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(3000);
                connection.connect();
                // getResponseCode sends the probe request; the connection is closed before the
                // real fetch, which opens its own.
                int responseCode = connection.getResponseCode();
                connection.disconnect();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // HURRAY, ALL IS WELL
                }else{
                    return "1";
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "2";
            } catch (IOException e) {
                e.printStackTrace();
                return "2";
            }

            // params[0] must hold the URL to fetch.
            return HttpManager.getData(params[0]);
        } else {
            return "2";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread, so the listener may update views.
        listener.onTaskCompleted(result);
    }
}
