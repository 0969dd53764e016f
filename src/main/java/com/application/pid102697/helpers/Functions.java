/*
 * Caches shop info, shop settings, user login data and a cart token in SharedPreferences, and
 * builds each screen's toolbar, cart badge and navigation drawers from those cached values. Server
 * JSON comes in through saveSiteInfo, saveShopSettings and processCart. It is flattened into
 * string preferences or the local cart database, then read back through getSiteInfo,
 * getShopSettings, getUserInfo and DBHelper by the view and menu code. A context and the loading
 * dialogs live in static fields that every constructor call replaces, so a Functions must be built
 * before any static helper runs, and the most recent one serves all callers. Feature switches are
 * stored as strings and hide a feature only when they equal "0".
 */
package com.application.pid102697.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.application.pid102697.AboutUsActivity;
import com.application.pid102697.CartActivity;
import com.application.pid102697.CategoriesActivity;
import com.application.pid102697.LoginActivity;
import com.application.pid102697.MainActivity;
import com.application.pid102697.ProductsListActivity;
import com.application.pid102697.R;
import com.application.pid102697.SignUpActivity;
import com.application.pid102697.TrackOrdersActivity;
import com.application.pid102697.UserDetailsActivity;
import com.application.pid102697.WebViewActivity;
import com.application.pid102697.models.Product;

import java.security.SecureRandom;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"All", "WeakerAccess"})
public class Functions {

    // Public statics with no logic in this class; sid, site_id and version are not final, so any
    // code that assigns them changes the value for the whole process.
    public static String sid = "YOUR_SID";
    public static int site_id = 102587;
    public static String version = "2.5.2";
    public static final String BASE_POOPESH_URL = "https://appbuilder.example";

    // Static although it is set from the constructor: every new Functions overwrites it, so all
    // instances and static helpers use the context passed most recently. It must be able to show
    // dialogs and start activities.
    private static Context mcontext;
    static Dialog loadingDialog;
    // The dialog that showLoading and showLoadingTransparent show and dismiss; it stays null until
    // the first constructor call.
    static ProgressDialog loadingDialogTransparent;

    // Must run before any static helper is used, because those helpers read mcontext and the
    // dialogs set here. Both dialogs are non-cancelable, so Back does not close them; the
    // transparent one closes only through showLoading(false) or showLoadingTransparent(false).
    public Functions(Context mcontext) {
        this.mcontext = mcontext;
        loadingDialog = new Dialog(this.mcontext, android.R.style.ThemeOverlay_Material_Dark);
        loadingDialog.setContentView(R.layout.loading);
        loadingDialog.findViewById(R.id.rl_loading_cont).setBackgroundColor(Color.parseColor("#ffffff"));
        loadingDialog.setCancelable(false);
        loadingDialogTransparent = new ProgressDialog(this.mcontext, R.style.MyThemeTransparent);
        loadingDialogTransparent.setCancelable(false);
        loadingDialogTransparent.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
    }
    // Parses the text as a double, rounds to one decimal place and formats it with US grouping.
    // For example, "1234.56" becomes 12345.6, rounds to 12346, divides back to 1234.6 and returns
    // "1,234.6"; "120000" returns "120,000" because a zero fraction is dropped. Non-numeric text
    // throws NumberFormatException.
    public static String number_format(String inVale){
        NumberFormat df = NumberFormat.getNumberInstance(Locale.US);
        return df.format((double) Math.round(Double.valueOf(inVale) * 10) / 10);
    }
    // Reads every ShopInfo key that saveSiteInfo writes and defaults each to "", so callers can
    // call length() or equals() on any value without a null check. Key spellings such as
    // "aboutmessage" and "userPages" must stay identical to those in saveSiteInfo.
    public static HashMap<String, String> getSiteInfo(){
        HashMap<String,String> retSiteInfo = new HashMap<>();
        SharedPreferences siteInfo = mcontext.getSharedPreferences("ShopInfo", Context.MODE_PRIVATE);
        retSiteInfo.put("shopURL",siteInfo.getString("shopURL",""));
        // A stored shopCurrency of "1" picks the first fixed suffix. Any other value, including ""
        // before site info is saved, picks the second. Both suffixes begin with a space.
        if (siteInfo.getString("shopCurrency","").equals("1"))
            retSiteInfo.put("shopCurrency"," \u062a\u0648\u0645\u0627\u0646");
        else
            retSiteInfo.put("shopCurrency"," \u0631\u06cc\u0627\u0644");
        retSiteInfo.put("appLable",siteInfo.getString("appLable",""));
        retSiteInfo.put("logoimg",siteInfo.getString("logoimg",""));
        retSiteInfo.put("email",siteInfo.getString("email",""));
        retSiteInfo.put("phone",siteInfo.getString("phone",""));
        retSiteInfo.put("shopName",siteInfo.getString("shopName",""));
        retSiteInfo.put("aboutmessage",siteInfo.getString("aboutmessage",""));
        retSiteInfo.put("colorTheme",siteInfo.getString("colorTheme",""));
        retSiteInfo.put("pauseTime",siteInfo.getString("pauseTime",""));
        retSiteInfo.put("sliderEffectType",siteInfo.getString("sliderEffectType",""));
        retSiteInfo.put("aboutEnable",siteInfo.getString("aboutEnable",""));
        retSiteInfo.put("featuredEnable",siteInfo.getString("featuredEnable",""));
        retSiteInfo.put("soldEnable",siteInfo.getString("soldEnable",""));
        retSiteInfo.put("popEnable",siteInfo.getString("popEnable",""));
        retSiteInfo.put("newEnable",siteInfo.getString("newEnable",""));
        retSiteInfo.put("userPages",siteInfo.getString("userPages",""));
        retSiteInfo.put("shopDeactiveMessage",siteInfo.getString("shopDeactiveMessage",""));
        return retSiteInfo;
    }

    // Empties the local cart, clears the stored user fields and restarts at MainActivity. The cart
    // is cleared first and the preferences are committed synchronously before the new task starts,
    // so the first screen already sees a logged-out user with no cart.
    public static void logoutUser(){
        DBHelper mydb=new DBHelper(mcontext);
        mydb.deleteAllItems();
        SharedPreferences userLoginInfo = mcontext.getSharedPreferences("UserInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor infoEdit = userLoginInfo.edit();
        // Putting null removes the key. isUserLogin then falls back to "" for id and reports no
        // login, and getUserInfo returns its defaults.
        infoEdit.putString("id", null);
        infoEdit.putString("fullname", null);
        infoEdit.putString("idcode", null);
        infoEdit.putString("email", null);
        infoEdit.putString("email_verified", null);
        infoEdit.putString("mobile", null);
        infoEdit.putString("mobile_verified", null);
        infoEdit.putString("city_id", null);
        infoEdit.putString("province_id", null);
        infoEdit.putString("address", null);
        infoEdit.putString("code_posti", null);
        infoEdit.putString("email", null);
        infoEdit.commit();
        Intent intent=new Intent(mcontext,MainActivity.class);
        // NEW_TASK with CLEAR_TASK discards every activity of the old task, so Back cannot return
        // to screens that showed the previous user's data. NEW_TASK also allows the start from a
        // non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mcontext.startActivity(intent);
    }

    //Email Validation
    static public boolean emailValidation(String email){
        Pattern pattern=Pattern.compile("^([\\w-\\.]+@([\\w-]+\\.)+[\\w-]{2,4})?$",Pattern.CASE_INSENSITIVE);
        Matcher match=pattern.matcher(email);
        return match.matches();
    }

    //Mobile Validation
    static public boolean mobileValidation(String mobile){
        // Requires the exact prefix "09", and the nine digits after it form an optional group. So
        // "09" alone and "09123456789" match, while "0912" fails because two digits cannot fill
        // the group.
        Pattern pattern=Pattern.compile("^09([0-9]{9})?$",Pattern.CASE_INSENSITIVE);
        Matcher match=pattern.matcher(mobile);
        return match.matches();
    }

    // Extracts the three integers from text such as "rgb(12, 34, 56)" and returns {12, 34, 56}.
    // The match covers the whole string, is case-sensitive and allows no space before a comma;
    // anything that does not match, including "", returns {0, 0, 0}, which callers render as
    // black. Components are not clamped, and each call returns a new array.
    static public int [] parseColor(String rgb){
        Pattern pattern=Pattern.compile("rgb *\\( *([0-9]+), *([0-9]+), *([0-9]+) *\\)");
        Matcher match=pattern.matcher(rgb);
        int [] parsedColor={0,0,0};
        if (match.matches()) {
            parsedColor[0]=Integer.valueOf(match.group(1));
            parsedColor[1]=Integer.valueOf(match.group(2));
            parsedColor[2]=Integer.valueOf(match.group(3));
        }
        return parsedColor;
    }

    //Network Connection Check
    static public boolean isOnline() {
        // Returns true at once when an active network is connected or still connecting. A null
        // NetworkInfo means there is no active network and falls through to the offline path.
        ConnectivityManager cm =
                (ConnectivityManager)mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        // Offline path: shows a full-screen dialog that Back cannot close and returns false
        // immediately, without waiting for the user.
        final Dialog noInternetDialog=new Dialog(mcontext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        noInternetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noInternetDialog.setContentView(R.layout.no_internet);
        noInternetDialog.findViewById(R.id.rl_noint_cont).setBackgroundColor(Color.parseColor("#ffffff"));
        noInternetDialog.setCancelable(false);
        noInternetDialog.show();
        // Try again dismisses this dialog and runs the check again. If the device is still
        // offline, that call shows a fresh dialog; its result is discarded, so the original caller
        // never learns that the connection came back.
        noInternetDialog.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noInternetDialog.dismiss();
                isOnline();
            }
        });
        return false;
    }


    // Shows or dismisses the shared transparent progress dialog and throws NullPointerException if
    // no Functions has been constructed yet. showLoadingTransparent drives the same dialog, so a
    // show from either method is ended by a dismiss from either.
    static public void showLoading(boolean show){
        if (show) loadingDialogTransparent.show();
        else loadingDialogTransparent.dismiss();
    }
    static public void showLoadingTransparent(boolean show){
        if (show) loadingDialogTransparent.show();
        else loadingDialogTransparent.dismiss();
    }

    // Translates the code "cannot_find_server" to its string resource and shows any other text
    // unchanged. The text appears either in a full-screen non-cancelable dialog or, when
    // showDialog is false, in a long toast. Always returns false; a null error throws
    // NullPointerException at the switch.
    public boolean WS_Errors(String error , boolean showDialog){
        switch (error){
            case "cannot_find_server":{
                error =mcontext.getString(R.string.cannot_find_server);
                break;
            }
        }
        if (showDialog){
            final Dialog errorDialog=new Dialog(mcontext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            errorDialog.setContentView(R.layout.error);
            errorDialog.findViewById(R.id.rl_error_cont).setBackgroundColor(Color.parseColor("#ffffff"));
            TextView tvError=(TextView)errorDialog.findViewById(R.id.tv_error);
            tvError.setText(error);
            errorDialog.setCancelable(false);
            errorDialog.show();
        }
        else{
            Toast.makeText(mcontext,error, Toast.LENGTH_LONG).show();
        }
        return false;
    }

    // Full-screen error dialog shared by the screens that have no own one: "2"
    // shows the internet message and the network-settings link, anything else the server message.
    // Back closes the screen, and "try again" runs retry.
    public void showErrorDialog(final Activity activity, String errorCode, final Runnable retry) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.error);
        dialog.findViewById(R.id.rl_error_cont).setBackgroundColor(Color.parseColor("#ffffff"));
        ((TextView) dialog.findViewById(R.id.tv_error)).setText(errorCode.equals("2") ? R.string.error_in_internet_connection : R.string.cannot_find_server);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    activity.finish();
                    dialog.dismiss();
                }
                return true;
            }
        });
        dialog.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry.run();
                dialog.dismiss();
            }
        });
        if (errorCode.equals("2")) {
            View settingsLink = dialog.findViewById(R.id.ll_check_net_settings);
            settingsLink.setVisibility(View.VISIBLE);
            settingsLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            });
        }
    }

    // Flattens the site JSON into the ShopInfo preferences that getSiteInfo reads back. The nested
    // default_pages object supplies five integer switches, "pages" is stored under the key
    // userPages, and every other value keeps its own key.
    public void saveSiteInfo(JSONObject siteInfo){
        String
            shopURL="",
            shopCurrency="",
            appLable="",
            colorTheme="",
            logoImg="",
            shopName="",
            email="",
            phone="",
            pauseTime="",
            sliderEffectType="",
            aboutMessage="",
            userPages="",
            shopDeactiveMessage=""
                ;
        // The page switches default to 1, so a switch the server omits stays enabled;
        // showHideMenuItems hides a page only when its stored value is "0".
        int aboutEnable=1,featuredEnable=1,soldEnable=1,popEnable=1,newEnable=1;
        // A single try covers every read, so the first missing or mistyped key skips all the reads
        // after it, while earlier reads keep their values. Because default_pages is read first,
        // its absence leaves every field at its default, and those defaults are still written
        // below.
        try {
            JSONObject defPage=siteInfo.getJSONObject("default_pages");
            aboutEnable=defPage.getInt("aboutEnable");
            featuredEnable=defPage.getInt("featuredEnable");
            soldEnable=defPage.getInt("soldEnable");
            popEnable=defPage.getInt("popEnable");
            newEnable=defPage.getInt("newEnable");
            logoImg = siteInfo.getString("logoimg");
            shopURL = siteInfo.getString("shopURL");
            shopCurrency = siteInfo.getString("shopCurrency");
            appLable = siteInfo.getString("appLable");
            aboutMessage = siteInfo.getString("aboutmessage");
            colorTheme = siteInfo.getString("colorTheme");
            email = siteInfo.getString("email");
            phone = siteInfo.getString("phone");
            pauseTime = siteInfo.getString("pauseTime");
            sliderEffectType = siteInfo.getString("sliderEffectType");
            shopName = siteInfo.getString("shopName");
            userPages= siteInfo.getString("pages");
            shopDeactiveMessage= siteInfo.getString("shopDeactiveMessage");
        }
        catch (JSONException e){
           e.printStackTrace();
        }

        // Runs whether or not parsing failed and overwrites every earlier ShopInfo value. commit
        // writes synchronously, so getSiteInfo sees the new values as soon as this method returns.
        SharedPreferences siteInfoPref = mcontext.getSharedPreferences("ShopInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor siteInfoEd = siteInfoPref.edit();
        siteInfoEd.putString("shopURL",shopURL);
        siteInfoEd.putString("shopCurrency",shopCurrency);
        siteInfoEd.putString("appLable",appLable);
        siteInfoEd.putString("logoimg",logoImg);
        siteInfoEd.putString("email",email);
        siteInfoEd.putString("colorTheme",colorTheme);
        siteInfoEd.putString("phone",phone);
        siteInfoEd.putString("aboutmessage",aboutMessage);
        siteInfoEd.putString("shopName",shopName);
        siteInfoEd.putString("pauseTime",pauseTime);
        siteInfoEd.putString("sliderEffectType",sliderEffectType);
        // Integers are stored as strings because getSiteInfo and showHideMenuItems read and
        // compare strings; for example, 0 is stored as "0".
        siteInfoEd.putString("aboutEnable",String.valueOf(aboutEnable));
        siteInfoEd.putString("featuredEnable",String.valueOf(featuredEnable));
        siteInfoEd.putString("soldEnable",String.valueOf(soldEnable));
        siteInfoEd.putString("popEnable",String.valueOf(popEnable));
        siteInfoEd.putString("newEnable",String.valueOf(newEnable));
        siteInfoEd.putString("userPages",userPages);
        siteInfoEd.putString("shopDeactiveMessage",shopDeactiveMessage);
        siteInfoEd.commit();
    }
    public String getShopURL(){
       return "https://"+getSiteInfo().get("shopURL");
    }
    // Copies each listed shop setting from the JSON into the ShopSettings preferences and stores
    // the caller's fields string with them. Every value defaults to "", and one try covers all the
    // reads, so a missing key leaves that key and every later one empty while earlier ones are
    // kept.
    public void saveShopSettings(JSONObject shopSettingsResult,String fields){
        String
            CTCActive="",
            zarinpalActive="",
            paylineActive="",
            mellatActive="",
            parsianActive="",
            melliActive="",
            mabnaActive="",
            ikcActive="",
            asanActive="",
            sepActive="",
            pykActive="",
            pykDesc="",
            pykCites="",
            expActive="",
            expDesc="",
            emsActive="",
            emsDesc="",
            tpxActive="",
            tpxDesc="",
            vtnActive="",
            vtnDesc="",
            pcodActive="",
            pcodDesc="",
            pcodCites="",
            zcod_sefareshiActive="",
            zcod_pishtazActive="",
            zcod_tipaxActive="",
            zcod_nedexActive="",
            zcod_peikeActive="",
            zcodActive="",
            cartActive="",
            tax="",
            shop_active="",
            slogin_moduleActive="",
            sregister_moduleActive="",
            sregister_type="",
            smember_verify="",
            tax_val="",
            zarinpal_type="",
            cityListId="",
            kart_num="",
            kart_bank_name="",
            kart_name="",
            hesab_num="",
            sheba="",
            track_module="",
            rating_enabled="",
            statistics="",
            cart_just_member="",
            email_must_verify=""
                ;
        try{
            CTCActive=shopSettingsResult.getString("CTCActive");
            zarinpalActive=shopSettingsResult.getString("zarinpalActive");
            paylineActive=shopSettingsResult.getString("paylineActive");
            mellatActive=shopSettingsResult.getString("mellatActive");
            parsianActive=shopSettingsResult.getString("parsianActive");
            melliActive=shopSettingsResult.getString("melliActive");
            mabnaActive=shopSettingsResult.getString("mabnaActive");
            ikcActive=shopSettingsResult.getString("ikcActive");
            asanActive=shopSettingsResult.getString("asanActive");
            sepActive=shopSettingsResult.getString("sepActive");
            pykActive=shopSettingsResult.getString("pykActive");
            pykDesc=shopSettingsResult.getString("pykDesc");
            pykCites=shopSettingsResult.getString("pykCites");
            expActive=shopSettingsResult.getString("expActive");
            expDesc=shopSettingsResult.getString("expDesc");
            emsActive=shopSettingsResult.getString("emsActive");
            emsDesc=shopSettingsResult.getString("emsDesc");
            tpxActive=shopSettingsResult.getString("tpxActive");
            tpxDesc=shopSettingsResult.getString("tpxDesc");
            vtnActive=shopSettingsResult.getString("vtnActive");
            vtnDesc=shopSettingsResult.getString("vtnDesc");
            pcodActive=shopSettingsResult.getString("pcodActive");
            pcodDesc=shopSettingsResult.getString("pcodDesc");
            pcodCites=shopSettingsResult.getString("pcodCites");
            zcod_sefareshiActive=shopSettingsResult.getString("zcod_sefareshiActive");
            zcod_pishtazActive=shopSettingsResult.getString("zcod_pishtazActive");
            zcod_tipaxActive=shopSettingsResult.getString("zcod_tipaxActive");
            zcod_nedexActive=shopSettingsResult.getString("zcod_nedexActive");
            zcod_peikeActive=shopSettingsResult.getString("zcod_peikeActive");
            zcodActive=shopSettingsResult.getString("zcodActive");
            cartActive=shopSettingsResult.getString("cartActive");
            tax=shopSettingsResult.getString("tax");
            shop_active=shopSettingsResult.getString("shop_active");
            slogin_moduleActive=shopSettingsResult.getString("slogin_moduleActive");
            sregister_moduleActive=shopSettingsResult.getString("sregister_moduleActive");
            sregister_type=shopSettingsResult.getString("sregister_type");
            smember_verify=shopSettingsResult.getString("smember_verify");
            tax_val=shopSettingsResult.getString("tax_val");
            zarinpal_type=shopSettingsResult.getString("zarinpal_type");
            cityListId=shopSettingsResult.getString("cityListId");
            kart_num=shopSettingsResult.getString("kart_num");
            kart_bank_name=shopSettingsResult.getString("kart_bank_name");
            kart_name=shopSettingsResult.getString("kart_name");
            hesab_num=shopSettingsResult.getString("hesab_num");
            sheba=shopSettingsResult.getString("sheba");
            track_module=shopSettingsResult.getString("track_module");
            rating_enabled=shopSettingsResult.getString("rating_enabled");
            statistics=shopSettingsResult.getString("statistics");
            cart_just_member=shopSettingsResult.getString("cart_just_member");
            email_must_verify=shopSettingsResult.getString("email_must_verify");
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        // Written even after a parse failure, replacing all earlier settings; commit is
        // synchronous.
        SharedPreferences shopSetting=mcontext.getSharedPreferences("ShopSettings",Context.MODE_PRIVATE);
        SharedPreferences.Editor shopSettingEd=shopSetting.edit();
        shopSettingEd.putString("CTCActive",CTCActive);
        shopSettingEd.putString("zarinpalActive",zarinpalActive);
        shopSettingEd.putString("paylineActive",paylineActive);
        shopSettingEd.putString("mellatActive",mellatActive);
        shopSettingEd.putString("parsianActive",parsianActive);
        shopSettingEd.putString("melliActive",melliActive);
        shopSettingEd.putString("mabnaActive",mabnaActive);
        shopSettingEd.putString("ikcActive",ikcActive);
        shopSettingEd.putString("asanActive",asanActive);
        shopSettingEd.putString("sepActive",sepActive);
        shopSettingEd.putString("pykActive",pykActive);
        shopSettingEd.putString("pykDesc",pykDesc);
        shopSettingEd.putString("pykCites",pykCites);
        shopSettingEd.putString("expActive",expActive);
        shopSettingEd.putString("expDesc",expDesc);
        shopSettingEd.putString("emsActive",emsActive);
        shopSettingEd.putString("emsDesc",emsDesc);
        shopSettingEd.putString("tpxActive",tpxActive);
        shopSettingEd.putString("tpxDesc",tpxDesc);
        shopSettingEd.putString("vtnActive",vtnActive);
        shopSettingEd.putString("vtnDesc",vtnDesc);
        shopSettingEd.putString("pcodActive",pcodActive);
        shopSettingEd.putString("pcodDesc",pcodDesc);
        shopSettingEd.putString("pcodCites",pcodCites);
        shopSettingEd.putString("zcod_sefareshiActive",zcod_sefareshiActive);
        shopSettingEd.putString("zcod_pishtazActive",zcod_pishtazActive);
        shopSettingEd.putString("zcod_tipaxActive",zcod_tipaxActive);
        shopSettingEd.putString("zcod_nedexActive",zcod_nedexActive);
        shopSettingEd.putString("zcod_peikeActive",zcod_peikeActive);
        shopSettingEd.putString("zcodActive",zcodActive);
        shopSettingEd.putString("cartActive",cartActive);
        shopSettingEd.putString("tax",tax);
        shopSettingEd.putString("shop_active",shop_active);
        shopSettingEd.putString("slogin_moduleActive",slogin_moduleActive);
        shopSettingEd.putString("sregister_moduleActive",sregister_moduleActive);
        shopSettingEd.putString("sregister_type",sregister_type);
        shopSettingEd.putString("smember_verify",smember_verify);
        shopSettingEd.putString("tax_val",tax_val);
        shopSettingEd.putString("zarinpal_type",zarinpal_type);
        shopSettingEd.putString("cityListId",cityListId);
        shopSettingEd.putString("kart_num",kart_num);
        shopSettingEd.putString("kart_bank_name",kart_bank_name);
        shopSettingEd.putString("kart_name",kart_name);
        shopSettingEd.putString("hesab_num",hesab_num);
        shopSettingEd.putString("sheba",sheba);
        shopSettingEd.putString("track_module",track_module);
        shopSettingEd.putString("rating_enabled",rating_enabled);
        // fields comes from the parameter, not the JSON, so it is stored even when the JSON reads
        // fail.
        shopSettingEd.putString("fields",fields);
        shopSettingEd.putString("statistics",statistics);
        shopSettingEd.putString("cart_just_member",cart_just_member);
        shopSettingEd.putString("email_must_verify",email_must_verify);

        shopSettingEd.commit();
    }

    // Returns every setting that saveShopSettings writes, each defaulting to "". Callers test
    // switches with equals("0"), so before any settings are saved every module counts as on.
    public HashMap<String,String> getShopSettings(){
        HashMap<String,String> shopSetting=new HashMap();
        SharedPreferences shopSettingPrf=mcontext.getSharedPreferences("ShopSettings",Context.MODE_PRIVATE);
        shopSetting.put("CTCActive",shopSettingPrf.getString("CTCActive",""));
        shopSetting.put("zarinpalActive",shopSettingPrf.getString("zarinpalActive",""));
        shopSetting.put("paylineActive",shopSettingPrf.getString("paylineActive",""));
        shopSetting.put("mellatActive",shopSettingPrf.getString("mellatActive",""));
        shopSetting.put("parsianActive",shopSettingPrf.getString("parsianActive",""));
        shopSetting.put("melliActive",shopSettingPrf.getString("melliActive",""));
        shopSetting.put("mabnaActive",shopSettingPrf.getString("mabnaActive",""));
        shopSetting.put("ikcActive",shopSettingPrf.getString("ikcActive",""));
        shopSetting.put("asanActive",shopSettingPrf.getString("asanActive",""));
        shopSetting.put("sepActive",shopSettingPrf.getString("sepActive",""));
        shopSetting.put("pykActive",shopSettingPrf.getString("pykActive",""));
        shopSetting.put("pykDesc",shopSettingPrf.getString("pykDesc",""));
        shopSetting.put("pykCites",shopSettingPrf.getString("pykCites",""));
        shopSetting.put("expActive",shopSettingPrf.getString("expActive",""));
        shopSetting.put("expDesc",shopSettingPrf.getString("expDesc",""));
        shopSetting.put("emsActive",shopSettingPrf.getString("emsActive",""));
        shopSetting.put("emsDesc",shopSettingPrf.getString("emsDesc",""));
        shopSetting.put("tpxActive",shopSettingPrf.getString("tpxActive",""));
        shopSetting.put("tpxDesc",shopSettingPrf.getString("tpxDesc",""));
        shopSetting.put("vtnActive",shopSettingPrf.getString("vtnActive",""));
        shopSetting.put("vtnDesc",shopSettingPrf.getString("vtnDesc",""));
        shopSetting.put("pcodActive",shopSettingPrf.getString("pcodActive",""));
        shopSetting.put("pcodDesc",shopSettingPrf.getString("pcodDesc",""));
        shopSetting.put("pcodCites",shopSettingPrf.getString("pcodCites",""));
        shopSetting.put("zcod_sefareshiActive",shopSettingPrf.getString("zcod_sefareshiActive",""));
        shopSetting.put("zcod_pishtazActive",shopSettingPrf.getString("zcod_pishtazActive",""));
        shopSetting.put("zcod_tipaxActive",shopSettingPrf.getString("zcod_tipaxActive",""));
        shopSetting.put("zcod_nedexActive",shopSettingPrf.getString("zcod_nedexActive",""));
        shopSetting.put("zcod_peikeActive",shopSettingPrf.getString("zcod_peikeActive",""));
        shopSetting.put("zcodActive",shopSettingPrf.getString("zcodActive",""));
        shopSetting.put("cartActive",shopSettingPrf.getString("cartActive",""));
        shopSetting.put("tax",shopSettingPrf.getString("tax",""));
        shopSetting.put("shop_active",shopSettingPrf.getString("shop_active",""));
        shopSetting.put("slogin_moduleActive",shopSettingPrf.getString("slogin_moduleActive",""));
        shopSetting.put("sregister_moduleActive",shopSettingPrf.getString("sregister_moduleActive",""));
        shopSetting.put("sregister_type",shopSettingPrf.getString("sregister_type",""));
        shopSetting.put("smember_verify",shopSettingPrf.getString("smember_verify",""));
        shopSetting.put("tax_val",shopSettingPrf.getString("tax_val",""));
        shopSetting.put("zarinpal_type",shopSettingPrf.getString("zarinpal_type",""));
        shopSetting.put("cityListId",shopSettingPrf.getString("cityListId",""));
        shopSetting.put("kart_num",shopSettingPrf.getString("kart_num",""));
        shopSetting.put("kart_bank_name",shopSettingPrf.getString("kart_bank_name",""));
        shopSetting.put("kart_name",shopSettingPrf.getString("kart_name",""));
        shopSetting.put("hesab_num",shopSettingPrf.getString("hesab_num",""));
        shopSetting.put("sheba",shopSettingPrf.getString("sheba",""));
        shopSetting.put("track_module",shopSettingPrf.getString("track_module",""));
        shopSetting.put("rating_enabled",shopSettingPrf.getString("rating_enabled",""));
        shopSetting.put("fields",shopSettingPrf.getString("fields",""));
        shopSetting.put("statistics",shopSettingPrf.getString("statistics",""));
        shopSetting.put("cart_just_member",shopSettingPrf.getString("cart_just_member",""));
        shopSetting.put("email_must_verify",shopSettingPrf.getString("email_must_verify",""));
        return shopSetting;
    }

    // Parses the stored cityListId. With no stored key, or a stored "" (saved when the JSON
    // lacked a key), this gives 0.
    public int getcityListId(){
        SharedPreferences shopSettingPrf=mcontext.getSharedPreferences("ShopSettings",Context.MODE_PRIVATE);
        String cityListId=shopSettingPrf.getString("cityListId","0");
        return cityListId.length()>0 ? Integer.parseInt(cityListId) : 0;
    }

    // Maps server error codes to string resources and shows the result as a long toast. Several
    // codes share one message, e.g. "error_pass" and "passIsWrong", and an unknown code is shown
    // as its raw text. A null code throws NullPointerException at the switch.
    public void toastError(String errorCodes){
        switch (errorCodes){
            case "error_sms":{
                errorCodes = mcontext.getString(R.string.account_verify_sms_sent_failed);
                break;
            }
            case "error_mail":
            case "activationEmailFailed":{
                errorCodes = mcontext.getString(R.string.account_verify_email_sent_failed);
                break;
            }
            case "error_pass":
            case "passIsWrong":{
                errorCodes = mcontext.getString(R.string.password_is_wrong);
                break;
            }
            case "error_verify":{
                errorCodes = mcontext.getString(R.string.verifycode_is_not_valid);
                break;
            }
            case "error_active":
            case "isNotActive":{
                errorCodes = mcontext.getString(R.string.your_account_is_not_active_yet);
                break;
            }
            case "error_block":
            case "userIsBlocked":{
                errorCodes = mcontext.getString(R.string.this_useraccount_is_blocked);
                break;
            }
            case "error_member":
            case "accountDoesnExists":{
                errorCodes = mcontext.getString(R.string.this_user_account_doesnt_exits);
                break;
            }
            case "AccountAlreadyExists":{
                errorCodes = mcontext.getString(R.string.this_username_is_registered_before);
                break;
            }
            case "UserAccuntIsNotActive":{
                errorCodes = mcontext.getString(R.string.user_accunt_is_not_active);
                break;
            }
            case "UserAccuntIsBlocked":{
                errorCodes = mcontext.getString(R.string.this_account_is_blocked_by_manager);
                break;
            }
            case "error_edit":
            case "error_change":{
                errorCodes = mcontext.getString(R.string.edit_or_change_not_valid);
                break;
            }
            case "error_repeat":{
                errorCodes = mcontext.getString(R.string.newpass_and_duppass_not_equal);
                break;
            }
            case "error_mysql":
            case "error_unsetted":{
                errorCodes = mcontext.getString(R.string.try_again_momment);
                break;
            }
            case "error_duplicate":{
                errorCodes = mcontext.getString(R.string.this_username_is_registered_before);
                break;
            }
            case "error_dupmobile" :{
                errorCodes = mcontext.getString(R.string.new_mobile_is_duplicate);
                break;
            }
            case "error_dupemail" :{
                errorCodes = mcontext.getString(R.string.new_email_is_duplicate);
                break;
            }
        }
        Toast.makeText(mcontext,errorCodes, Toast.LENGTH_LONG).show();
    }
    // Uses the same mapping as toastError, but for success codes. toastMsg starts as the raw code,
    // so an unknown code is shown as it is.
    public void toastSuccess(String msgCodes){
        String toastMsg=msgCodes;
        switch (msgCodes){
            case "send_mailverify":
            case "addedsuccessfully":{
                toastMsg=mcontext.getString(R.string.account_verify_email_sent_successfully);
                break;
            }
            case "send_smsverify":{
                toastMsg=mcontext.getString(R.string.account_verify_mobile_sent_successfully);
                break;
            }
            case "sregister_done":{
                toastMsg=mcontext.getString(R.string.account_signup_successfully);
                break;
            }
            case "srecover_done":{
                toastMsg=mcontext.getString(R.string.account_passwor_reset_successfully);
                break;
            }
            case "doneSuccessfully":{
                toastMsg=mcontext.getString(R.string.email_reset_link_sent_to_ur_email);
                break;
            }

        }
        Toast.makeText(mcontext,toastMsg, Toast.LENGTH_LONG).show();
    }

    // Counts as logged in only when the stored id is non-empty; logoutUser removes the id, which
    // makes this false.
    public boolean isUserLogin(){
        SharedPreferences spPref = mcontext.getSharedPreferences("UserInfo",Context.MODE_PRIVATE);
        return spPref.getString("id","").length()>0;
    }


    // Snapshot of the stored user fields. id, city_id and province_id default to "0" and the rest
    // to "", so getCustomerCity can test for "0" to detect an unset location.
    public HashMap<String,String> getUserInfo(){
        HashMap<String,String> userInfo=new HashMap<>();
        SharedPreferences spPref = mcontext.getSharedPreferences("UserInfo",Context.MODE_PRIVATE);
        userInfo.put("id",spPref.getString("id","0"));
        userInfo.put("email",spPref.getString("email",""));
        userInfo.put("email_verified",spPref.getString("email_verified",""));
        userInfo.put("mobile",spPref.getString("mobile",""));
        userInfo.put("mobile_verified",spPref.getString("mobile_verified",""));
        userInfo.put("fullname",spPref.getString("fullname",""));
        userInfo.put("idcode",spPref.getString("idcode",""));
        userInfo.put("city_id",spPref.getString("city_id","0"));
        userInfo.put("province_id",spPref.getString("province_id","0"));
        userInfo.put("address",spPref.getString("address",""));
        userInfo.put("code_posti",spPref.getString("code_posti",""));

        return userInfo;
    }
    // Appends all elements of arr1 and then all of arr2, in order, to a new JSONArray; neither
    // input is changed. For example, [1,2] and [3] give [1,2,3], and two empty arrays give [].
    public JSONArray concatArray(JSONArray arr1, JSONArray arr2) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < arr1.length(); i++) {
            result.put(arr1.get(i));
        }
        for (int i = 0; i < arr2.length(); i++) {
            result.put(arr2.get(i));
        }
        return result;
    }
    // Builds a string of the given length from 62 letters and digits, each drawn with
    // SecureRandom, so a 10-character string has 62^10 possible values. Length 0 returns "", and a
    // negative length makes the StringBuilder constructor throw.
    public String generateRandStr(int length){
        SecureRandom random=new SecureRandom();
        String symbols = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder buf = new StringBuilder(length);
        for (int idx = 0; idx < length; ++idx)
            buf.append(symbols.charAt(random.nextInt(symbols.length())));
        return buf.toString();
    }
    // With newOrder true, stores and returns a fresh 10-character token; with false, stores and
    // returns "", clearing the token. The value is committed before the method returns, so
    // getCartRandStr reads it at once.
    public String SetCartRandStr(boolean newOrder){
        String randStr =(newOrder)?generateRandStr(10):"";
        SharedPreferences orderInfo=mcontext.getSharedPreferences("orderInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor orderInfoEd=orderInfo.edit();
        orderInfoEd.putString("CartRandStr",randStr);
        orderInfoEd.commit();
        return randStr;
    }
    // Returns "" when no token has been stored or after SetCartRandStr(false).
    public String getCartRandStr(){
        SharedPreferences orderInfo=mcontext.getSharedPreferences("orderInfo",Context.MODE_PRIVATE);
        return orderInfo.getString("CartRandStr","");
    }
    // Tints only the status bar from the theme color. Stored values shorter than 5 characters,
    // including the "" default, are skipped, so the window keeps its own status bar color.
    public void prepareViewMainActivity(Window window){
        HashMap<String,String> siteInfo=getSiteInfo();
        if (siteInfo.get("colorTheme").length()<5) return;

        int [] parsedColor=parseColor(siteInfo.get("colorTheme"));
        // setStatusBarColor exists only from Lollipop (API 21), so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int [] newColor=prepareStatusBarColor(parsedColor);
            window.setStatusBarColor(Color.rgb(newColor[0],newColor[1],newColor[2]));
        }

    }

    // Wires a screen's toolbar, cart badge, search button and both drawers from the cached site
    // info and shop settings. It adds a header view and menu items on every call, so calling it
    // twice on the same views duplicates them. It has no length guard like
    // prepareViewMainActivity's, so an unparsable theme color paints the toolbar black.
    public void prepareView(Toolbar  my_toolbar,
                            final NavigationView navigationView,
                            TextView shopName,
                            ImageButton searchIb,
                            ImageButton cartIb,
                            ImageButton openDraw,
                            NavigationView navigationViewSec,
                            final DrawerLayout mainDrawerLayout,
                            final TextView toolbarCartBadge,
                            ActionBarDrawerToggle drawerToggle,
                            Window window){
        // Read once for the setup below. The listeners call viewCartBadge and showHideMenuItems,
        // which re-read the preferences on every click, so later changes to login state or
        // settings appear there.
        HashMap<String,String> siteInfo=getSiteInfo();
        HashMap<String,String> modulesSetting=getShopSettings();

        int [] parsedColor=parseColor(siteInfo.get("colorTheme"));
        my_toolbar.setBackgroundColor(Color.rgb(parsedColor[0],parsedColor[1],parsedColor[2]));

        // Drawer header
        View headerV=LayoutInflater.from(mcontext).inflate(R.layout.navigation_drawer_header, null);
        // The freshly inflated header is added to the main drawer and then tinted with the same
        // theme color as the toolbar.
        navigationView.addHeaderView(headerV);
        headerV.findViewById(R.id.rl_na_dw_he).setBackgroundColor(Color.rgb(parsedColor[0],parsedColor[1],parsedColor[2]));

        // Must come after the toolbar and header tints, because prepareStatusBarColor overwrites
        // parsedColor in place with the darker color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int [] newColor=prepareStatusBarColor(parsedColor);
            window.setStatusBarColor(Color.rgb(newColor[0],newColor[1],newColor[2]));
        }
        // The shop name is shown twice, in the drawer header and in the toolbar text view.
        TextView storeName=(TextView)headerV.findViewById(R.id.tv_nw_appname);
        storeName.setText(siteInfo.get("shopName"));
        shopName.setText(siteInfo.get("shopName"));

        // Search opens the product list with category id 0 and the search label as its title, the
        // same intent the drawer's search item builds.
        searchIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mcontext, ProductsListActivity.class);
                intent.putExtra("cid",0);
                intent.putExtra("cname",mcontext.getText(R.string.search));
                mcontext.startActivity(intent);
            }
        });




        // Checks the live item count in the local database on each click; with an empty cart it
        // only shows a toast and stays on this screen.
        cartIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DBHelper mydb = new DBHelper(mcontext);
                int countCartItems=mydb.numberOfCartItems();
                if (countCartItems <1){
                    Toast.makeText(mcontext,R.string.cart_is_empty, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(mcontext, CartActivity.class);
                mcontext.startActivity(intent);
            }
        });
        // The badge is clickable and behaves exactly like the cart button.
        toolbarCartBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DBHelper mydb = new DBHelper(mcontext);
                int countCartItems=mydb.numberOfCartItems();
                if (countCartItems <1){
                    Toast.makeText(mcontext,R.string.cart_is_empty, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(mcontext, CartActivity.class);
                mcontext.startActivity(intent);
            }
        });
        // The secondary drawer's item text uses one fixed grey for every state, independent of the
        // theme color.
        navigationViewSec.setItemTextColor(ColorStateList.valueOf(Color.parseColor("#555555")));

        // Sets the badge's first text and visibility from the current cart count.
        viewCartBadge(toolbarCartBadge,mcontext);

        // Only an explicit "0" hides the cart button and badge; a "" value, before settings are
        // saved, leaves them shown.
        if (modulesSetting.get("shop_active").equals("0")){
            cartIb.setVisibility(View.GONE);
            toolbarCartBadge.setVisibility(View.GONE);
        }

        // Toggles the drawer on the right edge: START when the layout is RTL,
        // otherwise END. Before opening, it refreshes the login and cart items, and after either
        // action it refreshes the badge. The soft keyboard is hidden first.
        openDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager)mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(navigationView.getWindowToken(), 0);
                // The first else pairs with the inner isDrawerVisible check and the second with
                // the API check. Devices before JELLY_BEAN_MR1, which lack getLayoutDirection,
                // therefore always use END.
                if (android.os.Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN_MR1)
                    if(mainDrawerLayout.isDrawerVisible((mainDrawerLayout.getLayoutDirection()==View.LAYOUT_DIRECTION_RTL)?Gravity.START:Gravity.END)){
                        mainDrawerLayout.closeDrawer((mainDrawerLayout.getLayoutDirection()==View.LAYOUT_DIRECTION_RTL)?Gravity.START:Gravity.END);
                        viewCartBadge(toolbarCartBadge,mcontext);
                    }
                    else {
                        showHideMenuItems(navigationView);
                        mainDrawerLayout.openDrawer((mainDrawerLayout.getLayoutDirection()==View.LAYOUT_DIRECTION_RTL) ? Gravity.START : Gravity.END);
                        viewCartBadge(toolbarCartBadge,mcontext);
                    }
                else
                if(mainDrawerLayout.isDrawerVisible(Gravity.END)) {
                    mainDrawerLayout.closeDrawer(Gravity.END);
                    viewCartBadge(toolbarCartBadge,mcontext);
                }
                else {
                    showHideMenuItems(navigationView);
                    mainDrawerLayout.openDrawer(Gravity.END);
                    viewCartBadge(toolbarCartBadge,mcontext);
                }
            }
        });

        /*Start - User Pages Section*/
        Menu mainMenu = navigationView.getMenu();
        // userPages holds the raw "pages" JSON text saved by saveSiteInfo. Each element needs
        // "name" and "address" and becomes an item appended to the main drawer menu.
        if(siteInfo.get("userPages").length()>0) {
            String pagesJson=siteInfo.get("userPages");
            try {
                // A malformed array or entry stops the loop; items added before it stay in the
                // menu.
                JSONArray allPage = new JSONArray(pagesJson);
                for (int p=0;p<allPage.length();p++){
                    // obj is final and declared inside the loop, so each listener keeps its own
                    // page object.
                    final JSONObject obj = allPage.getJSONObject(p);
                    MenuItem pItem=mainMenu.add(obj.getString("name"));
                    pItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                Intent wvIn = new Intent(mcontext, WebViewActivity.class);
                                wvIn.putExtra("page", getShopURL() + "/?frommobile=yes/#!/" + obj.getString("address"));
                                wvIn.putExtra("pageName", obj.getString("name"));
                                mcontext.startActivity(wvIn);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    });
                }
            }
            catch (JSONException e){
                e.printStackTrace();
            }
        }
        /*End - User Pages Section*/
        /* About Us */
        if (siteInfo.get("aboutEnable").equals("1")){
            // Added only when aboutEnable is exactly "1". The tag items hide only on "0", but an
            // empty aboutEnable leaves this item out.
            MenuItem aboutItem=mainMenu.add(mcontext.getString(R.string.about_us_contact_us));
            aboutItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(mcontext, AboutUsActivity.class);
                    mcontext.startActivity(intent);
                    return false;
                }
            });
        }
        // Gives the secondary drawer its click handler and its first item visibility.
        prepareMenu(navigationViewSec,mainDrawerLayout);
        // Turns off the toggle's own drawer icon, and syncState re-applies that state. Toolbar
        // navigation clicks then reach the listener set below.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.syncState();

        // Clicking the drawer header runs the same toggle as the open button, except that it does
        // not hide the keyboard.
        headerV.findViewById(R.id.rl_na_dw_he).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (android.os.Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN_MR1)
                    if(mainDrawerLayout.isDrawerVisible((mainDrawerLayout.getLayoutDirection()==View.LAYOUT_DIRECTION_RTL)?Gravity.START:Gravity.END)){
                        mainDrawerLayout.closeDrawer((mainDrawerLayout.getLayoutDirection()==View.LAYOUT_DIRECTION_RTL)?Gravity.START:Gravity.END);
                        viewCartBadge(toolbarCartBadge,mcontext);
                    }
                    else {
                        showHideMenuItems(navigationView);
                        mainDrawerLayout.openDrawer((mainDrawerLayout.getLayoutDirection()==View.LAYOUT_DIRECTION_RTL) ? Gravity.START : Gravity.END);
                        viewCartBadge(toolbarCartBadge,mcontext);
                    }
                else
                if(mainDrawerLayout.isDrawerVisible(Gravity.END)) {
                    mainDrawerLayout.closeDrawer(Gravity.END);
                    viewCartBadge(toolbarCartBadge,mcontext);
                }
                else {
                    showHideMenuItems(navigationView);
                    mainDrawerLayout.openDrawer(Gravity.END);
                    viewCartBadge(toolbarCartBadge,mcontext);
                }
            }
        });

        // With the drawer indicator disabled, toolbar navigation clicks reach this listener, which
        // repeats the open button's toggle, including hiding the keyboard.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager)mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(navigationView.getWindowToken(), 0);
                if (android.os.Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN_MR1)
                    if(mainDrawerLayout.isDrawerVisible((mainDrawerLayout.getLayoutDirection()==View.LAYOUT_DIRECTION_RTL)?Gravity.START:Gravity.END)){
                        mainDrawerLayout.closeDrawer((mainDrawerLayout.getLayoutDirection()==View.LAYOUT_DIRECTION_RTL)?Gravity.START:Gravity.END);
                        viewCartBadge(toolbarCartBadge,mcontext);
                    }
                    else {
                        showHideMenuItems(navigationView);
                        mainDrawerLayout.openDrawer((mainDrawerLayout.getLayoutDirection()==View.LAYOUT_DIRECTION_RTL) ? Gravity.START : Gravity.END);
                        viewCartBadge(toolbarCartBadge,mcontext);
                    }
                else
                if(mainDrawerLayout.isDrawerVisible(Gravity.END)) {
                    mainDrawerLayout.closeDrawer(Gravity.END);
                    viewCartBadge(toolbarCartBadge,mcontext);
                }
                else {
                    showHideMenuItems(navigationView);
                    mainDrawerLayout.openDrawer(Gravity.END);
                    viewCartBadge(toolbarCartBadge,mcontext);
                }
            }
        });

    }
    // Darkens the theme color (70% brightness) for the status bar
    private int [] prepareStatusBarColor(int [] rgb){
        // Hue and saturation are kept and only the value channel is scaled, so each RGB channel
        // shrinks by about the same factor. Example: rgb(200, 100, 50) has value 200/255; times
        // 0.7 gives a top channel of 140, for a result of about (140, 70, 35).
        float [] hsv={0.0f,0.0f,0.0f};
        Color.RGBToHSV(rgb[0],rgb[1],rgb[2],hsv);
        hsv[2]*=0.7f;
        int newColor=Color.HSVToColor(hsv);
        // Writes the darker channels back into the caller's array and returns that same array, so
        // the caller's original color is overwritten.
        rgb[0]=Color.red(newColor);
        rgb[1]=Color.green(newColor);
        rgb[2]=Color.blue(newColor);
        return rgb;
    }

    // Shows the local cart count on the badge when it is at least 1 and shop_active is not "0",
    // and hides the badge otherwise. It returns the count even when the badge is hidden: 3 items
    // with shop_active "0" leaves the badge gone and returns 3. The context argument is used only
    // to open the database.
    public int viewCartBadge(TextView toolbarCartBadge,Context context){

        HashMap<String,String> modulesSetting=getShopSettings();
        DBHelper mydb=new DBHelper(context);
        int countCartItems=mydb.numberOfCartItems();
        if (countCartItems <1)
            toolbarCartBadge.setVisibility(View.GONE);
        else{
            if (modulesSetting.get("shop_active").equals("0"))
                toolbarCartBadge.setVisibility(View.GONE);
            else {
                toolbarCartBadge.setText(String.valueOf(countCartItems));
                toolbarCartBadge.setVisibility(View.VISIBLE);
            }
        }
        return countCartItems;
    }

    // Attaches the secondary drawer's item handler and then sets the first item visibility. sTag 1
    // to 4 select the featured, most sold, most popular and newest lists, each with its matching
    // title.
    public void prepareMenu(NavigationView navigationViewSec, final DrawerLayout mainDrawerLayout){
        navigationViewSec.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        Intent intent;
                        switch (menuItem.getItemId()) {
                            case R.id.nav_id_home:
                                intent = new Intent(mcontext, MainActivity.class);
                                // CLEAR_TOP closes the screens above an existing MainActivity in
                                // the task, and NEW_TASK allows starting from a non-Activity
                                // context.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mcontext.startActivity(intent);
                                break;
                            case R.id.nav_id_categories:
                                intent = new Intent(mcontext, CategoriesActivity.class);
                                mcontext.startActivity(intent);
                                break;
                            case R.id.nav_id_stag_popular:
                                intent = new Intent(mcontext, ProductsListActivity.class);
                                intent.putExtra("sTag",3);
                                intent.putExtra("cname",mcontext.getString(R.string.most_popular));
                                mcontext.startActivity(intent);
                                break;
                            case R.id.nav_id_stag_new:
                                intent = new Intent(mcontext, ProductsListActivity.class);
                                intent.putExtra("sTag",4);
                                intent.putExtra("cname",mcontext.getString(R.string.newest));
                                mcontext.startActivity(intent);
                                break;
                            case R.id.nav_id_stag_feature:
                                intent = new Intent(mcontext, ProductsListActivity.class);
                                intent.putExtra("sTag",1);
                                intent.putExtra("cname",mcontext.getString(R.string.featured_items));
                                mcontext.startActivity(intent);
                                break;
                            case R.id.nav_id_stag_sold:
                                intent = new Intent(mcontext, ProductsListActivity.class);
                                intent.putExtra("sTag",2);
                                intent.putExtra("cname",mcontext.getString(R.string.most_sold));
                                mcontext.startActivity(intent);
                                break;
                            case R.id.nav_id_search:
                                intent = new Intent(mcontext, ProductsListActivity.class);
                                intent.putExtra("cid",0);
                                intent.putExtra("cname",mcontext.getText(R.string.search));
                                mcontext.startActivity(intent);
                                break;
                            case R.id.nav_id_login:
                                intent = new Intent(mcontext, LoginActivity.class);
                                mcontext.startActivity(intent);
                                break;
                            case R.id.nav_id_logout:
                                logoutUser();
                                break;
                            case R.id.nav_id_edit_user_date: {
                                intent = new Intent(mcontext, UserDetailsActivity.class);
                                mcontext.startActivity(intent);
                                break;
                            }
                            case R.id.nav_id_register:
                                intent = new Intent(mcontext, SignUpActivity.class);
                                mcontext.startActivity(intent);
                                break;
                            case R.id.nav_id_cart:
                                DBHelper mydb = new DBHelper(mcontext);
                                int countCartItems=mydb.numberOfCartItems();
                                // An empty cart only shows a toast; the break still reaches
                                // closeDrawer below.
                                if (countCartItems <1){
                                    Toast.makeText(mcontext, R.string.cart_is_empty, Toast.LENGTH_LONG).show();
                                    break;
                                }
                                intent = new Intent(mcontext, CartActivity.class);
                                mcontext.startActivity(intent);
                                break;
                            case R.id.nav_id_trackorders:
                                intent = new Intent(mcontext, TrackOrdersActivity.class);
                                mcontext.startActivity(intent);
                                break;
                        }
                        // Every selection closes the right-hand drawer, the side the toggle
                        // handlers open. Returning false leaves the tapped item unhighlighted.
                        mainDrawerLayout.closeDrawer(Gravity.RIGHT);
                        return false;
                    }
                });
        // Applies the login, cart and module rules before the drawer is first shown.
        showHideMenuItems(navigationViewSec);
    }

    // Recomputes item visibility and the cart title on every call, which is why the toggle
    // handlers call it before each opening. Login state sets the first four items, then the module
    // switches run afterwards and can only hide them. For example, a logged-in user with
    // slogin_moduleActive "0" sees no login, edit or logout item.
    public void showHideMenuItems(NavigationView navigationViewSec){
        Menu nv_menu=navigationViewSec.getMenu();
        MenuItem login_menu=nv_menu.findItem(R.id.nav_id_login);
        MenuItem logout_menu=nv_menu.findItem(R.id.nav_id_logout);
        MenuItem register_menu=nv_menu.findItem(R.id.nav_id_register);
        MenuItem user_edit_menu=nv_menu.findItem(R.id.nav_id_edit_user_date);
        MenuItem cart_menu=nv_menu.findItem(R.id.nav_id_cart);
        MenuItem track_order_menu=nv_menu.findItem(R.id.nav_id_trackorders);

        if (isUserLogin()){
            register_menu.setVisible(false);
            login_menu.setVisible(false);
            user_edit_menu.setVisible(true);
            logout_menu.setVisible(true);
        }
        else{
            register_menu.setVisible(true);
            login_menu.setVisible(true);
            user_edit_menu.setVisible(false);
            logout_menu.setVisible(false);
        }
        // The cart title carries the live count: two items give the cart label followed by "
        // (2)", and zero items give the bare label.
        DBHelper mydb=new DBHelper(mcontext);
        int countCartItems=mydb.numberOfCartItems();
        if(countCartItems<1)
            cart_menu.setTitle(mcontext.getString(R.string.cart));
        else
            cart_menu.setTitle(mcontext.getString(R.string.cart)+ "   ("+ String.valueOf(countCartItems)+")");


        HashMap<String,String> siteInfo=getSiteInfo();
        HashMap<String,String> modulesSetting=getShopSettings();

        // These switch checks only hide items. Apart from the login, register, edit and logout
        // items reset above, nothing here makes a hidden item visible again for the life of this
        // menu.
        if (modulesSetting.get("track_module").equals("0"))
            track_order_menu.setVisible(false);
        if (modulesSetting.get("sregister_moduleActive").equals("0"))
            register_menu.setVisible(false);

        if (modulesSetting.get("slogin_moduleActive").equals("0")){
            login_menu.setVisible(false);
            user_edit_menu.setVisible(false);
            logout_menu.setVisible(false);
        }



        /* Product Tags*/
        if (siteInfo.get("featuredEnable").equals("0"))
            nv_menu.findItem(R.id.nav_id_stag_feature).setVisible(false);
        if (siteInfo.get("soldEnable").equals("0"))
            nv_menu.findItem(R.id.nav_id_stag_sold).setVisible(false);
        if (siteInfo.get("popEnable").equals("0"))
            nv_menu.findItem(R.id.nav_id_stag_popular).setVisible(false);
        if (siteInfo.get("newEnable").equals("0"))
            nv_menu.findItem(R.id.nav_id_stag_new).setVisible(false);


        // shop_active "0" removes the cart entry, as it hides the cart button and badge.
        if (modulesSetting.get("shop_active").equals("0"))
            cart_menu.setVisible(false);
    }
    // Returns the raw stored theme text, read by parseColor in the "rgb(r, g, b)" form, or ""
    // before site info is saved.
    public String getThemeColor(){
        SharedPreferences siteInfoPref = mcontext.getSharedPreferences("ShopInfo", Context.MODE_PRIVATE);
        return siteInfoPref.getString("colorTheme","");
    }
    public String removeHTMLEntities(String text){
        // Deletes these accented-letter entities outright rather than converting them, so
        // "Caf&eacute;" becomes "Caf". Matching is exact and case-sensitive, so capital forms are
        // listed separately, and other entities such as &amp; stay in the text.
        String unHTMLEntityText= text.replace("&Ccedil;", "")
                                    .replace("&ccedil;", "")
                                    .replace("&Aacute;", "")
                                    .replace("&Acirc;", "")
                                    .replace("&Atilde;", "")
                                    .replace("&Eacute;", "")
                                    .replace("&Ecirc;", "")
                                    .replace("&Iacute;", "")
                                    .replace("&Ocirc;", "")
                                    .replace("&Otilde;", "")
                                    .replace("&Oacute;", "")
                                    .replace("&Uacute;", "")
                                    .replace("&aacute;", "")
                                    .replace("&acirc;", "")
                                    .replace("&atilde;", "")
                                    .replace("&eacute;", "")
                                    .replace("&ecirc;", "")
                                    .replace("&iacute;", "")
                                    .replace("&ocirc;", "")
                                    .replace("&otilde;", "")
                                    .replace("&oacute;", "")
                                    .replace("&uacute;", "");

        return unHTMLEntityText;
    }

    // Fills the two price views from a product's stock code (getMojoodi) and price type. Codes 1,
    // 2, 3 and 6 show a fixed label, and 4 and 5 show prices unless stock is zero and not
    // infinite. Any other code leaves the views unchanged.
    public void setPriceStockType(Product p,TextView productPriceOldPrice,TextView productPrice){
        switch (p.getMojoodi()){
            case 1:{
                productPrice.setText(R.string.doesnt_exist);
                productPrice.setTextColor(Color.parseColor("#ff0000"));
                productPriceOldPrice.setVisibility(View.INVISIBLE);
                break;
            }
            case 2:{
                productPrice.setText(R.string.finished_production);
                productPrice.setTextColor(Color.parseColor("#ff0000"));
                productPriceOldPrice.setVisibility(View.INVISIBLE);
                break;
            }
            case 3:{
                productPrice.setText(R.string.coming_soon);
                productPrice.setTextColor(Color.parseColor("#009933"));
                productPriceOldPrice.setVisibility(View.INVISIBLE);
                break;
            }
            case 4:
            case 5: {
                // Zero stock counts as sold out only when getInfinite is also 0; infinite stock
                // goes on to the price display.
                if (p.getMojoodi_val() == 0 && p.getInfinite() ==0) {
                    productPrice.setText(R.string.finished_stock);
                    productPrice.setTextColor(Color.parseColor("#ff0000"));
                    productPriceOldPrice.setVisibility(View.INVISIBLE);
                    break;
                }
                // Site info is read only when a price may be shown, for the currency suffix.
                HashMap<String, String> siteInfo = getSiteInfo();

                // Price type 1 shows the plain price, 2 a possibly discounted price, and 3 a
                // call-for-price label. Type 4 hides both views with GONE, so they take no space.
                switch (p.getPrice_type()) {
                    case 1:{
                        productPriceOldPrice.setVisibility(View.INVISIBLE);
                        // A price of 120000 shows "120,000", then a space, then the currency
                        // suffix, which itself begins with a space.
                        productPrice.setText(number_format(String.valueOf(p.getPrice())) + " " + siteInfo.get("shopCurrency"));
                        productPrice.setTextColor(Color.parseColor("#009933"));
                        break;
                    }
                    case 2:{
                        int offPer=p.getOff();
                        int off=(1==p.getShow_off())?offPer:0;
                        productPriceOldPrice.setText(number_format(String.valueOf(p.getPrice())) + " " + siteInfo.get("shopCurrency"));
                        // A positive getOff with show_off 1 marks a discount: the old price is
                        // struck through in red, and the main view shows the getOff amount itself.
                        // For example, price 120000 with off 95000 shows a struck "120,000" and
                        // "95,000". Otherwise only the normal price is shown.
                        if (off > 0) {
                            productPriceOldPrice.setPaintFlags(productPriceOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            productPriceOldPrice.setVisibility(View.VISIBLE);
                            productPrice.setVisibility(View.VISIBLE);
                            productPrice.setText(number_format(String.valueOf(p.getOff())) + " " + siteInfo.get("shopCurrency"));
                            productPrice.setTextColor(Color.parseColor("#009933"));
                            productPriceOldPrice.setTextColor(Color.parseColor("#ff0000"));
                        }
                        else{
                            productPriceOldPrice.setVisibility(View.INVISIBLE);
                            productPrice.setText(number_format(String.valueOf(p.getPrice())) + " " + siteInfo.get("shopCurrency"));
                            productPrice.setTextColor(Color.parseColor("#009933"));
                        }
                        break;
                    }
                    case 3:{
                        productPriceOldPrice.setVisibility(View.INVISIBLE);
                        productPrice.setText(R.string.call_for_price);
                        productPrice.setTextColor(Color.parseColor("#009933"));
                        break;
                    }
                    case 4: {
                        productPriceOldPrice.setVisibility(View.GONE);
                        productPrice.setVisibility(View.GONE);
                        break;
                     }
                }
                break;
            }
            case 6:{
                productPrice.setText(R.string.finished_stock);
                productPrice.setTextColor(Color.parseColor("#ff0000"));
                productPriceOldPrice.setVisibility(View.INVISIBLE);
                break;
            }
        }
        // Runs after the switch and overrides it, so even a priced product that is not orderable
        // shows no price.
        if (p.getOrderable()==0){
            productPriceOldPrice.setVisibility(View.INVISIBLE);
            productPrice.setVisibility(View.INVISIBLE);
        }

    }
    // Returns "city,province", e.g. "12,3", or "" when either id is still "0", which is also what
    // getUserInfo gives for a missing key.
    public String getCustomerCity(){
        HashMap<String, String> userInfo = getUserInfo();
        if (userInfo.get("city_id").equals("0") || userInfo.get("province_id").equals("0"))
            return "";
        else
            return userInfo.get("city_id") +","+ userInfo.get("province_id");
    }

    // Replaces the local cart with a server cart. The database is emptied first, so an empty
    // string leaves an empty cart, and a parse error partway keeps only the items added before it.
    // The text is a JSON object whose values are item objects; its keys are used only to reach
    // those objects.
    public void processCart(String cartStr){
        DBHelper mydb = new DBHelper(mcontext);
        mydb.deleteAllItems();

        if (cartStr.length()>0){
            try {
                JSONObject cartJson = new JSONObject(cartStr);
                JSONArray keys = cartJson.names();
                for (int i = 0; i < keys.length(); i++) {
                    JSONObject cartItem=cartJson.getJSONObject(String.valueOf(keys.get(i)));
                    // Numeric fields arrive as strings and go through parseInt. A non-integer
                    // value throws NumberFormatException, caught below like a JSON error.
                    int id=Integer.parseInt(cartItem.getString("product_id"));
                    String cid=cartItem.getString("cid");
                    int forCod=Integer.parseInt(cartItem.getString("forCod"));
                    int codPrice=Integer.parseInt(cartItem.getString("codprice"));
                    int weight=Integer.parseInt(cartItem.getString("weight"));
                    int priceNoTax=Integer.parseInt(cartItem.getString("PriceNotax"));
                    int stockType=Integer.parseInt(cartItem.getString("mojoodi"));
                    int stockValue=Integer.parseInt(cartItem.getString("mojoodi_val"));
                    int infinite=Integer.parseInt(cartItem.getString("infinite"));
                    int siteId=Integer.parseInt(cartItem.getString("site_id"));

                    String price_type=cartItem.getString("price_type");
                    String name= cartItem.getString("name");
                    String product_type=cartItem.getString("product_type");
                    String image = cartItem.getString("image");
                    // details counts as empty when it is missing or JSON null, so the item is
                    // stored without custom or color data.
                    String strDetails=(cartItem.isNull("details"))?"":cartItem.getString("details");
                    String product_color_id="";
                    String colorName="";
                    String customName="";
                    // Defaults for when details lack a custom or color entry: the custom id
                    // becomes "0", while the color id stays "".
                    String product_custom_id="0";
                    String customValue="";
                    String colorCode="";

                    if (strDetails.length()>0) {
                        // details is JSON text for an array of arrays, and only the first object
                        // of each inner array is read. Its type is matched by substring, so any
                        // type containing "custom" or "color" counts, and a later entry of the
                        // same kind overwrites an earlier one.
                        JSONArray arr = new JSONArray(strDetails);
                        for (int j = 0; j < arr.length(); j++) {
                            JSONArray arrIn=arr.getJSONArray(j);
                            JSONObject obj = arrIn.getJSONObject(0);
                            if (obj.getString("type").contains("custom")) {
                                product_custom_id = obj.getString("product_detail_id");
                                customName = obj.getString("custom_name");
                                customValue=obj.getString("value");
                            } else if (obj.getString("type").contains("color")) {
                                product_color_id = obj.getString("product_detail_id");
                                colorName = obj.getString("value");
                                colorCode=obj.getString("value2");
                            }
                        }
                    }
                    mydb.addNewRecordToCart(id, cid, product_color_id, colorName,colorCode, product_custom_id, customValue, customName, name, product_type, priceNoTax, price_type, 0, forCod, codPrice, stockValue, weight, 0,stockType,infinite,siteId, image);
                }
            }
            catch(JSONException | NumberFormatException e){
                e.printStackTrace();
            }

        }


    }
}
