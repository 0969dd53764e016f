/*
 * Works like MyAsyncTask without the server probe: with an active network it fetches params[0]
 * through HttpManager.getData, otherwise it returns "2". onPostExecute then hands the string to
 * the listener on the main thread.
 */
package com.application.pid102697.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

public class cAsyncTask extends AsyncTask<String, String, String> {
    private OnTaskCompleted listener;
    private static String baseUrl;
    /**
     * Static, so each new instance replaces the context that every instance's doInBackground uses.
     */
    private static Context mcontext = null;

    public cAsyncTask(OnTaskCompleted listener, Context context) {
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
            return HttpManager.getData(params[0]);
        } else {
            return "2";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onTaskCompleted(result);
    }
}
