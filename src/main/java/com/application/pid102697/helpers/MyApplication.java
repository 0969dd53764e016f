/*
 * Application subclass that keeps itself as a Context once onCreate runs, and reads a saved
 * statistics string from the private "ShopSettings" preferences.
 */
package com.application.pid102697.helpers;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class MyApplication extends Application {

    Context context;

    @Override
    public void onCreate() {
        Log.i("ss :", "onCreate - MyApplication");
        super.onCreate();
        context = this;
    }

    public String getStatistics(){
        Log.i("ss :", "getStatistics - MyApplication");
        // Depends on onCreate having set context; returns an empty string when no "statistics"
        // value is stored.
        SharedPreferences sharedPreferences = context.getSharedPreferences("ShopSettings", Context.MODE_PRIVATE);
        return sharedPreferences.getString("statistics", "");
    }
}
