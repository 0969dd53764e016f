/*
 * Runs the shop's home screen. It shows a loading dialog that cannot be cancelled and sends a
 * firstPage request through cAsyncTask, plus a cart request when a saved cart string exists. Each
 * reply reaches onTaskCompleted, and processAnswer passes it to a handler chosen by the action
 * name in the reply. processFirstPage reads the JSON settings and stores them through Functions.
 * It may also ask for the city list or show an update prompt, then fills the image slider and up
 * to three horizontal product rows before it dismisses the loading dialog. Failures and shop-side
 * refusals cover the screen with full-screen dialogs whose retry button repeats the firstPage
 * request.
 */
package com.application.pid102697;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.application.pid102697.helpers.DBHelper;
import com.application.pid102697.helpers.Functions;
import com.application.pid102697.helpers.OnTaskCompleted;
import com.application.pid102697.helpers.cAsyncTask;
import com.application.pid102697.models.Product;
import com.application.pid102697.models.Slide;
import com.application.pid102697.parsers.ProductJSONParser;
import com.application.pid102697.parsers.SlideJSONParser;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own slider click and page-change listener, and it is the OnTaskCompleted
 * listener handed to every cAsyncTask it starts, so every server reply comes back into
 * processAnswer.
 */
public class MainActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener, OnTaskCompleted {

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    /**
     * True during the three seconds after a first back press; a second press inside that window
     * ends the process.
     */
    boolean doubleBackToExitPressedOnce;
    ActionBarDrawerToggle actionBarDrawerToggle;
    Functions functions;
    /**
     * Static, so one instance is shared by every MainActivity. It is created and shown in
     * onCreate, then dismissed by updateAlert or 300 ms after processFirstPage finishes building
     * the page.
     */
    static Dialog loadingDialogStart;
    String shopURL = "";
    String shopName = "";
    /**
     * Default theme colour until processFirstPage replaces it with the server's colorTheme, which
     * is then parsed for the category button background.
     */
    String colorTheme = "#39add1";
    String logoimg = "";
    String sliderEffectType = "";
    /**
     * Starts at 6, but processFirstPage overwrites it with the server value times 1000 (5 becomes
     * 5000) before showSlider passes it to setDuration.
     */
    int pauseTime = 6;
    Toolbar toolbar;
    public SliderLayout mDemoSlider;
    Typeface custom_font;
    List<Slide> slideList;
    /**
     * Points at whichever of productList1, productList2 or productList3 updateDisplay is rendering
     * at the moment.
     */
    List<Product> productList;
    List<Product> productList1;
    List<Product> productList2;
    List<Product> productList3;
    /**
     * Index of the slide on screen. onPageSelected updates it, and onSliderClick reads it instead
     * of using the clicked view.
     */
    int thisSlider = 0;
    boolean slidesLoaded = false;
    String serverResult = "";
    /**
     * URL of the latest requestData call, overwritten on every request, including the parallel
     * cart and city requests.
     */
    String lastRequest = "";
    HashMap<String, String> userInfo;

    /**
     * Layout direction exists only from API 17 (JELLY_BEAN_MR1), so older devices keep their
     * default direction.
     */
    private void forceRtlIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("ss :","MainActivity - onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Window window = this.getWindow();
        // The Functions helper is bound to this activity and reused for view preparation, user
        // info, cart state and saved settings throughout the class.
        functions = new Functions(this);
        functions.prepareViewMainActivity(window);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // Any drawer state change (dragging, settling, idle) refreshes which navigation menu items
        // are visible.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState) {
                functions.showHideMenuItems(navigationView);
            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        // Full-screen dark overlay that covers the home screen while the first page loads;
        // setCancelable(false) below keeps back presses from closing it.
        loadingDialogStart = new Dialog(getWindow().getContext(), android.R.style.ThemeOverlay_Material_Dark);
        loadingDialogStart.setContentView(R.layout.loading);
        HashMap<String, String> ShopInfo = Functions.getSiteInfo();
        // An empty saved colorTheme gives a white loading background. Otherwise
        // Functions.parseColor must return at least three ints, used in order as red, green and
        // blue for Color.rgb.
        if (ShopInfo.get("colorTheme").length() == 0) {
            loadingDialogStart.findViewById(R.id.rl_loading_cont).setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            int[] RGBvalues = Functions.parseColor(ShopInfo.get("colorTheme"));
            loadingDialogStart.findViewById(R.id.rl_loading_cont).setBackgroundColor(Color.rgb(RGBvalues[0], RGBvalues[1], RGBvalues[2]));
        }
        loadingDialogStart.setCancelable(false);
        loadingDialogStart.show();
        userInfo = functions.getUserInfo();
        // The user id and city id come from the stored user info, so the server can tailor the
        // first page. The same query is rebuilt by both retry buttons.
        String mainActivityParam = "t=firstPage&sid=" + Functions.sid + "&uid=" + userInfo.get("id") + "&city_id=" + userInfo.get("city_id");

        requestData("https://shop-api.example/mobile/m_requests.php?app=yes&version=" + Functions.version + "&" + mainActivityParam);
        // A non-empty cart string starts a second request alongside firstPage. The two replies can
        // arrive in either order, and processAnswer tells them apart by action name.
        if (functions.getCartRandStr().length() > 0)
            requestData("https://shop-api.example/mobile/m_requests.php?app=yes&t=getCartAfterOrder&sid=" + Functions.sid + "&cart=" + functions.getCartRandStr());

    }

    @Override
    protected void onPostCreate(Bundle savedInstaceState) {
        Log.i("ss :","MainActivity - onPostCreate");
        super.onPostCreate(savedInstaceState);
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        Log.i("ss :","MainActivity - onBackPressed");
        // Runs on every back press, so the first press also closes the right-hand drawer if it is
        // open.
        drawerLayout.closeDrawer(Gravity.RIGHT);
        if (doubleBackToExitPressedOnce) {
            // The process exits with status 1, so the super call and return after it are not
            // reached in practice.
            System.exit(1);
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.please_enter_exit_button_once_again, Toast.LENGTH_SHORT).show();
        // Clears the flag after 3000 ms, so two presses more than three seconds apart each only
        // show the toast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 3000);
    }

    public void gotoCategories(View v){
        Log.i("ss :","MainActivity - gotoCategories");
        startActivity(new Intent(getBaseContext(), CategoriesActivity.class));

    }

    public void openProductPage(View v){
        Log.i("ss :","MainActivity - openProductPage");
        // The tag is the product id set on each carousel card in updateDisplay. Zero or negative
        // ids open nothing.
        int pid = (Integer)v.getTag();
        if(pid>0){
            Intent intent = new Intent(this,SingleItemActivity.class);
            intent.putExtra("Pid",pid);
            startActivity(intent);
        }
    }

    void processAnswer(String answer){

        Log.i("ss :","MainActivity - processAnswer - " + answer);

        // Expected reply shape is situation#action@result plus one trailing character. A reply
        // with no '#', or with '@' before '#' (including no '@' at all, since -1 is smaller), is
        // treated as an error code.
        if (answer.indexOf("#") == -1 || answer.indexOf("@") < answer.indexOf("#")){
            showErrorDialog(answer);
        }else {
            String AnswerSituation = answer.substring(0, answer.indexOf("#"));
            String Action = answer.substring(answer.indexOf("#") + 1, answer.indexOf("@"));
            // The last character is cut off: "1#getCities@DATA;" gives situation "1", action
            // "getCities" and result "DATA".
            String AnswerResult = answer.substring(answer.indexOf("@") + 1, answer.length() - 1);
            // Success is any situation containing "1", so "1" and "10" both pass. Any other
            // situation hands the result to the shop message dialog.
            if (AnswerSituation.contains("1")) {
                // A successful reply whose action matches none of these cases is dropped without
                // any feedback.
                switch (Action) {
                    case "getCartAfterOrder":
                        getCartAfterOrder(AnswerResult);
                        break;
                    case "firstPage":
                        processFirstPage(AnswerResult);
                        break;
                    case "getCities":
                        citiesDataProcess(AnswerResult);
                        break;
                }
            }else {
                showShopMessageDialog(AnswerResult);
            }
        }
    }

    private void getCartAfterOrder(String AnswerResult) {

        Log.i("ss :","MainActivity - getCartAfterOrder");

        // The cart is rebuilt from the reply before the badge is redrawn, so the badge shows the
        // new count. The cart string flag is cleared last, after the cart has been applied.
        functions.processCart(AnswerResult);

        TextView tv_cart_count = (TextView)findViewById(R.id.tv_cart_count);
        functions.viewCartBadge(tv_cart_count, this);

        functions.SetCartRandStr(false);

    }

    private void showErrorDialog(final String network_error) {

        Log.i("ss :","MainActivity - showErrorDialog");

        String err_msg;
        // "2" is the only value read as a lost connection. Anything else, including a whole JSON
        // body passed on after a parse failure, shows the cannot-find-server text.
        if (network_error.equals("2")) {
            err_msg = this.getString(R.string.error_in_internet_connection);
        } else {
            err_msg = this.getString(R.string.cannot_find_server);
        }
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.error);
        dialog.findViewById(R.id.rl_error_cont).setBackgroundColor(Color.parseColor("#ffffff"));

        TextView tv_err = (TextView) dialog.findViewById(R.id.tv_error);
        tv_err.setText(err_msg);
        dialog.setCancelable(false);
        dialog.show();
        // Returning true consumes every key. Back closes both the dialog and the activity, and
        // other keys do nothing.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    dialog.dismiss();
                }
                return true;
            }
        });
        // Resends the same firstPage query that onCreate builds. The loading dialog is not shown
        // again, and the reply goes through processAnswer as before.
        dialog.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData("https://shop-api.example/mobile/m_requests.php?app=yes" + "&version=" + Functions.version + "&" + "t=firstPage&sid=" + Functions.sid + "&uid=" + userInfo.get("id") + "&city_id=" + userInfo.get("city_id"));
                dialog.dismiss();
            }
        });

        // Only the connection error shows the shortcut row that opens the device's Settings
        // screen.
        if (network_error.equals("2")) {
            LinearLayout ll_check_net_settings = (LinearLayout) dialog.findViewById(R.id.ll_check_net_settings);
            ll_check_net_settings.setVisibility(View.VISIBLE);
            ll_check_net_settings.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            });
        }

    }

    private void showShopMessageDialog(String Message) {

        Log.i("ss :","MainActivity - showShopMessageDialog");

        String msg = "";
        // The message is matched by substring: shopDeactiveMessage shows the saved shop text, and
        // ErrorGettingShopSettings shows a string resource. Any other text leaves the dialog with
        // an empty message.
        if (Message.contains("shopDeactiveMessage")) {
            HashMap<String, String> shopInfo = Functions.getSiteInfo();
            msg = shopInfo.get("shopDeactiveMessage");
        } else if (Message.contains("ErrorGettingShopSettings")) {
            msg = this.getString(R.string.error_in_getting_shop_info);
        }
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.error);
        dialog.findViewById(R.id.rl_error_cont).setBackgroundColor(Color.parseColor("#ffffff"));
        TextView tv_err = (TextView) dialog.findViewById(R.id.tv_error);
        tv_err.setText(msg);
        ImageView iv_wifi_logo = (ImageView)dialog.findViewById(R.id.iv_wifi_logo);
        // Reuses the error layout but hides its wifi icon, because this is a shop message and not
        // a network failure.
        iv_wifi_logo.setVisibility(View.GONE);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    dialog.dismiss();
                }
                return true;
            }
        });
        dialog.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData("https://shop-api.example/mobile/m_requests.php?app=yes" + "&version=" + Functions.version + "&t=firstPage&sid=" + Functions.sid + "&uid=" + userInfo.get("id") + "&city_id=" + userInfo.get("city_id"));
                dialog.dismiss();
            }
        });
    }

    /**
     * Parses the firstPage JSON, which must hold the objects settings, positions and shopSettings
     * and the array formFields. A missing key or wrong type throws JSONException, and the catch
     * turns the whole payload into a server error dialog.
     */
    private void processFirstPage(String connection_answer) {

        Log.i("ss :","MainActivity - processFirstPage");

        JSONObject jObjectResult;
        try {
            jObjectResult = new JSONObject(connection_answer);
            JSONObject siteSettings = jObjectResult.getJSONObject("settings");
            JSONObject positions = jObjectResult.getJSONObject("positions");
            JSONObject shopSettingsRaw = jObjectResult.getJSONObject("shopSettings");
            JSONArray formFields = jObjectResult.getJSONArray("formFields");
            // When appDeactive is 1 only a toast is shown. The rest of the set-up, including
            // dismissing the loading dialog, is skipped.
            if (siteSettings.getInt("appDeactive")==1) {
                Toast.makeText(this, siteSettings.getString("shopDeactiveMessage"), Toast.LENGTH_LONG).show();
            }else {
                shopName = siteSettings.getString("shopName");
                shopURL = siteSettings.getString("shopURL");
                colorTheme = siteSettings.getString("colorTheme");
                logoimg = siteSettings.getString("logoimg");
                sliderEffectType = siteSettings.getString("sliderEffectType");
                int shopCityListId = shopSettingsRaw.getInt("cityListId");
                int myCityListId = functions.getcityListId();
                // A stored city list id that differs from the shop's starts a getCities request,
                // whose reply is saved by citiesDataProcess. Matching ids reuse the stored cities.
                if (myCityListId != shopCityListId) {
                    String getCitiesUrl = "https://shop-api.example/mobile/m_requests.php?app=yes" + "&t=getCities&sid=" + Functions.sid;
                    requestData(getCitiesUrl);
                }

                int sliderActive = siteSettings.getInt("sliderActive");
                int ph1Active = siteSettings.getInt("PH1Active");
                int ph2Active = siteSettings.getInt("PH2Active");
                int ph3Active = siteSettings.getInt("PH3Active");

                // The settings are saved before the update check and the slider or row set-up, so
                // later reads through Functions see this reply's values.
                functions.saveSiteInfo(siteSettings);

                int isUpdate = siteSettings.getInt("isUpdate");
                String appVersion = siteSettings.getString("version");
                int appMarket = siteSettings.getInt("market");
                String appLink = siteSettings.getString("appLink");

                // isUpdate equal to 0 means an update prompt is needed. The page still keeps
                // building underneath, but updateAlert dismisses the loading dialog, so the prompt
                // stays on top.
                if (isUpdate == 0) {
                    updateAlert(appMarket, appLink);
                }

                functions.saveShopSettings(shopSettingsRaw, formFields.toString());

                // Seconds from the server become milliseconds for the slider; this must happen
                // before showSlider below uses pauseTime.
                pauseTime = siteSettings.getInt("pauseTime") * 1000;
                String slider = positions.getString("slider");
                // sliderActive 1 parses the slides and builds the slider. Any other value hides
                // the whole slider container.
                if(sliderActive==1){
                    slideList = SlideJSONParser.parseFeed(slider);
                    showSlider();
                }else{
                    RelativeLayout slider_container = (RelativeLayout)findViewById(R.id.sliderContainer);
                    slider_container.setVisibility(View.GONE);
                }

                JSONObject ph1Json;
                String ph1Title;
                JSONArray ph1Array;

                JSONObject ph2Json;
                String ph2Title;
                JSONArray ph2Array;

                JSONObject ph3Json;
                String ph3Title;
                JSONArray ph3Array;

                // Each of the three product rows is filled only when its PHn flag is 1. An
                // inactive row keeps its layout state and its list field stays unset.
                if(ph1Active==1){
                    ph1Json = positions.getJSONObject("PH1");
                    ph1Array = ph1Json.getJSONArray("items");
                    ph1Title = ph1Json.getString("title");
                    productList1 = ProductJSONParser.parseFeed(ph1Array);
                    updateDisplay(1,ph1Title);
                }
                if(ph2Active==1){
                    ph2Json = positions.getJSONObject("PH2");
                    ph2Array = ph2Json.getJSONArray("items");
                    ph2Title = ph2Json.getString("title");
                    productList2 = ProductJSONParser.parseFeed(ph2Array);
                    updateDisplay(2,ph2Title);
                }
                if(ph3Active==1){
                    ph3Json = positions.getJSONObject("PH3");
                    ph3Array = ph3Json.getJSONArray("items");
                    ph3Title = ph3Json.getString("title");
                    productList3 = ProductJSONParser.parseFeed(ph3Array);
                    updateDisplay(3,ph3Title);
                }

                TextView tv_title_head = (TextView)this.findViewById(R.id.tv_title_head);
                ImageButton ibtn_search_head = (ImageButton)this.findViewById(R.id.ibtn_search_head);
                ImageButton ibtn_cart_head = (ImageButton)this.findViewById(R.id.ibtn_cart_head);
                ImageButton ibtn_show_drawer = (ImageButton)this.findViewById(R.id.ibtn_show_drawer);
                TextView tv_cart_count = (TextView)this.findViewById(R.id.tv_cart_count);
                Window window = MainActivity.this.getWindow();
                // Styles the toolbar, header buttons, drawer and cart badge once the new settings
                // have been saved.
                functions.prepareView(toolbar, navigationView, tv_title_head, ibtn_search_head, ibtn_cart_head, ibtn_show_drawer, navigationView, drawerLayout, tv_cart_count, actionBarDrawerToggle, window);

                // The category button takes the server colour; parseColor is expected to yield
                // red, green and blue at indexes 0 to 2.
                int[] RGBvalues = Functions.parseColor(colorTheme);
                this.findViewById(R.id.rl_gotocat).setBackgroundColor(Color.rgb(RGBvalues[0], RGBvalues[1], RGBvalues[2]));

                // The 300 ms delay lets the newly filled views show before the loading overlay is
                // removed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialogStart.dismiss();
                    }

                }, 300);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The raw payload is passed as the error code, so a malformed page always shows the
            // cannot-find-server message.
            showErrorDialog(connection_answer);
        }
    }

    /**
     * Full-screen prompt that can only be left with back, which finishes the activity. The button
     * opens either appLink or the store listing for this package, depending on appMarket.
     */
    private void updateAlert(final int appMarket, final String appLink) {

        Log.i("ss :","MainActivity - updateAlert");

        String err_msg = this.getString(R.string.your_application_needs_update);
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.error);
        dialog.findViewById(R.id.rl_error_cont).setBackgroundColor(Color.parseColor("#ffffff"));
        TextView tv_err = (TextView) dialog.findViewById(R.id.tv_error);
        tv_err.setText(err_msg);
        ImageView iv_wifi_logo = (ImageView)dialog.findViewById(R.id.iv_wifi_logo);
        iv_wifi_logo.setVisibility(View.VISIBLE);
        iv_wifi_logo.setImageResource(R.drawable.warning);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    dialog.dismiss();
                }
                return true;
            }
        });
        ((Button) dialog.findViewById(R.id.btn_try_again)).setText(R.string.get_new_version);
        if (appMarket == 0) {
            dialog.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent internetIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(appLink));
                    startActivity(internetIntent);
                }
            });
        } else {
            dialog.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String app_package_name = getPackageName();
                    try {
                        Intent playStoreintent = new Intent(Intent.ACTION_VIEW);
                        playStoreintent.setData(Uri.parse("market://details?id=" + app_package_name));
                        startActivity(playStoreintent);
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink)));
                    }
                }
            });
        }
        // Closes the loading overlay here, so the update prompt is what the user sees next.
        loadingDialogStart.dismiss();
    }

    private void citiesDataProcess(String citiesDataRaw) {

        Log.i("ss :","MainActivity - citiesDataProcess");

        DBHelper dbhelper = new DBHelper(this);
        // The raw reply text is handed to DBHelper unparsed; its format is whatever addAllCities
        // accepts.
        dbhelper.addAllCities(citiesDataRaw);

    }

    public void showSlider() {

        Log.i("ss :","MainActivity - showSlider");

        mDemoSlider = (SliderLayout)findViewById(R.id.slider);

        // An empty slide list adds no slides and leaves mDemoSlider without auto-cycle set-up, but
        // the container is still sized below.
        if (slideList.size() > 0) {
            slidesLoaded = true;
            for (int i = 0; i < slideList.size(); i++) {
                DefaultSliderView textSliderView = new DefaultSliderView(this);
                textSliderView
                        .image("http://" + shopURL + slideList.get(i).getImg())
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);
                // Each slide gets a bundle with its index. Clicks are still resolved through
                // thisSlider, not through these extras.
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle().putString("extra", "\""+String.valueOf(i)+  "\"");
                textSliderView.getBundle().putInt("slideId", i);
                mDemoSlider.addSlider(textSliderView);
            }
            // Effect codes f1 to f11 map to preset transformers; an unknown or empty code falls
            // back to Accordion, the same as f1.
            switch (sliderEffectType){
                case "f1":
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
                    break;
                case "f2":
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Fade);
                    break;
                case "f3":
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Foreground2Background);
                    break;
                case "f4":
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.CubeIn);
                    break;
                case "f5":
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.DepthPage);
                    break;
                case "f6":
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.FlipHorizontal);
                    break;
                case "f7":
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.FlipPage);
                    break;
                case "f8":
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.RotateDown);
                    break;
                case "f9":
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.RotateUp);
                    break;
                case "f10":
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.ZoomIn);
                    break;
                case "f11":
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.ZoomOut);
                    break;
                default:
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
                    break;
            }
            mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            mDemoSlider.getPagerIndicator().setDefaultIndicatorColor(Color.WHITE, Color.GRAY);
            mDemoSlider.getPagerIndicator().setDefaultUnselectedIndicatorSize(7,7,null);
            mDemoSlider.getPagerIndicator().setDefaultSelectedIndicatorSize(11,11,null);
            mDemoSlider.getPagerIndicator().setPadding(10, 5, 10, 5);
            mDemoSlider.addOnPageChangeListener(this);
            mDemoSlider.setDuration(pauseTime);
            // A single slide would only cycle to itself, so auto-cycling is turned off.
            if(slideList.size()==1){
                mDemoSlider.stopAutoCycle();
            }
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        RelativeLayout slider_container = (RelativeLayout)findViewById(R.id.sliderContainer);
        ViewGroup.LayoutParams params = slider_container.getLayoutParams();
        // Integer division happens first: a 1080 px wide screen gives 1080/16 = 67, and 67 * 9 =
        // 603 px tall, slightly less than the exact 607.5.
        params.height = width/16*9;
        params.width = width;

    }

    @Override
    public void onPageSelected(int position) {
        Log.i("ss :","MainActivity - onPageSelected");
        // Keeps the visible page index so onSliderClick can find the matching Slide.
        thisSlider = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.i("ss :","MainActivity - onPageScrollStateChanged");

    }

    @Override
    public void onPageScrolled(int position,
                               float positionOffset, int positionOffsetPixels) {

        Log.i("ss :","MainActivity - onPageScrolled");

    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

        Log.i("ss :","MainActivity - onSliderClick");

        // The slide type picks the target: "link" opens a web view, "product" a product page and
        // "cat" a product list. Other types do nothing.
        switch (slideList.get(thisSlider).getType()){
            case "link":
                // Links of three characters or fewer are ignored.
                if(slideList.get(thisSlider).getLink().length()>3)
                {
                    Intent intent = new Intent(this,WebViewActivity.class);
                    intent.putExtra("URL", slideList.get(thisSlider).getLink());
                    intent.putExtra("slide", "   ");
                    startActivity(intent);
                }
                break;
            case "product":
                int pId = slideList.get(thisSlider).getProid();
                if (pId>0) {
                    Intent intent = new Intent(getBaseContext(), SingleItemActivity.class);
                    intent.putExtra("Pid", pId);
                    startActivity(intent);
                }
                break;
            case "cat":
                int cId = slideList.get(thisSlider).getCatid();
                // Category slides pass both the id and the slide text, which ProductsListActivity
                // receives as cid and cname.
                if (cId>0) {
                    Intent intent = new Intent(getBaseContext(),ProductsListActivity.class);
                    intent.putExtra("cid",cId);
                    intent.putExtra("cname",slideList.get(thisSlider).getText());
                    startActivity(intent);
                }
                break;
        }

    }

    /**
     * Fills product row 1, 2 or 3 from its list. An empty list hides the row title and scroll view
     * and leaves placeHolder null, which is reached only with zero items, so the loop below never
     * adds to it.
     */
    protected void updateDisplay(int placeHolderIndex, String ph_tv_txt) {

        Log.i("ss :","MainActivity - updateDisplay");

        LayoutInflater itemWrapper = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Stays null for an empty list or an index outside 1 to 3.
        LinearLayout placeHolder = null;
        if(placeHolderIndex==1){
            productList = productList1;
            if(productList.size()>=1){
                placeHolder = (LinearLayout) findViewById(R.id.placeHolder1);
                ((TextView) findViewById(R.id.tv_1)).setText(ph_tv_txt);
            }else{
                ((TextView) findViewById(R.id.tv_1)).setVisibility(View.GONE);
                findViewById(R.id.horizontalScrollView1).setVisibility(View.GONE);
            }
        }else if(placeHolderIndex==2){
            productList = productList2;
            if(productList.size()>=1){
                placeHolder = (LinearLayout) findViewById(R.id.placeHolder2);
                ((TextView) findViewById(R.id.tv_2)).setText(ph_tv_txt);
            }else{
                ((TextView) findViewById(R.id.tv_2)).setVisibility(View.GONE);
                findViewById(R.id.horizontalScrollView2).setVisibility(View.GONE);
            }
        }else if(placeHolderIndex==3){
            productList = productList3;
            if(productList.size()>=1){
                placeHolder = (LinearLayout) findViewById(R.id.placeHolder3);
                ((TextView) findViewById(R.id.tv_3)).setText(ph_tv_txt);
            }else{
                ((TextView) findViewById(R.id.tv_3)).setVisibility(View.GONE);
                findViewById(R.id.horizontalScrollView3).setVisibility(View.GONE);
            }
        }

        // One carousel card is inflated per product, filled with name, price, stock label,
        // thumbnail and free-shipping badge, then inserted into the row.
        for (int i = 0; i < productList.size(); i++) {

            View viewCarousel = itemWrapper.inflate(R.layout.carousel, null);
            final TextView tv_proName = (TextView)viewCarousel.findViewById(R.id.tv_proName);
            tv_proName.setText(productList.get(i).getName());

            final TextView proPrice = (TextView)viewCarousel.findViewById(R.id.proPrice);
            final TextView proOff = (TextView)viewCarousel.findViewById(R.id.proOff);
            // The product id stored here is read back by openProductPage when the card is tapped.
            viewCarousel.setTag(productList.get(i).getProduct_id());

            functions.setPriceStockType(productList.get(i), proPrice, proOff);

            // Spaces in the photo name become %20 so the thumbnail path is a usable URL; other
            // characters are left as they are.
            String display_thumb_product_url = "http://" + shopURL + "/images/products/thumb/" + productList.get(i).getPhoto().replaceAll(" ","%20");
            final ImageView productImg = (ImageView)viewCarousel.findViewById(R.id.productImg);
            if (display_thumb_product_url.length()>4) {
                ProductImageView wrapper = new ProductImageView();
                wrapper.product = productList.get(i);
                wrapper.view = viewCarousel;
                // Picasso shows photoloading until the image arrives and no_image if loading
                // fails.
                Picasso.with(getBaseContext()).load(display_thumb_product_url).placeholder(R.drawable.photoloading).error(R.drawable.no_image).into(productImg);
            }

            // A shipping_free value of 1 reveals the featured label on the card.
            if (productList.get(i).getShipping_free() == 1){
                TextView tv_featured = (TextView)viewCarousel.findViewById(R.id.tv_featured);
                tv_featured.setVisibility(View.VISIBLE);
            }
            // Inserting at index 0 reverses the order: for products A, B, C the row reads C, B, A
            // from left to right, so the first product sits at the right end.
            placeHolder.addView(viewCarousel,0);
        }
        final HorizontalScrollView ScrollView1 = (HorizontalScrollView)findViewById(R.id.horizontalScrollView1);
        final HorizontalScrollView ScrollView2 = (HorizontalScrollView)findViewById(R.id.horizontalScrollView2);
        final HorizontalScrollView ScrollView3 = (HorizontalScrollView)findViewById(R.id.horizontalScrollView3);
        // Posted so it runs after layout, when the row width is known. Scrolling fully right
        // brings the first product into view. Every call posts to all three rows, including ones
        // already filled.
        ScrollView1.post(new Runnable() {

            @Override
            public void run() {
                ScrollView1.fullScroll(View.FOCUS_RIGHT);
            }
        });
        ScrollView2.post(new Runnable() {

            @Override
            public void run() {
                ScrollView2.fullScroll(View.FOCUS_RIGHT);
            }
        });
        ScrollView3.post(new Runnable() {
            @Override
            public void run() {
                ScrollView3.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    @Override
    public void onTaskCompleted(String answer) {

        Log.i("ss :","MainActivity - onTaskCompleted");

        // Every cAsyncTask reply, whatever its request, goes through the same parser.
        processAnswer(answer);

    }

    @Override
    public void onResume(){

        Log.i("ss :","MainActivity - onResume");

        // The cart badge is redrawn on each return to this screen, so changes made in other
        // activities show up here.
        super.onResume();
        TextView tv_cart_count = (TextView)findViewById(R.id.tv_cart_count);
        functions.viewCartBadge(tv_cart_count, this);
        // mDemoSlider is null until showSlider runs. Catching Throwable absorbs the resulting
        // NullPointerException on the first resume and whenever the slider is inactive.
        try{
            mDemoSlider.startAutoCycle();
        }catch (Throwable e){

        }
    }

    private void requestData(String uri) {

        Log.i("ss :","MainActivity - requestData - " + uri);

        // The URL is stored before the task starts; the task gets this activity as its completion
        // listener.
        lastRequest = uri;
        new cAsyncTask(this, getBaseContext()).execute(uri);

    }

    @Override
    protected void onStop() {

        Log.i("ss :","MainActivity - onStop");

        // Same guard as in onResume: with no slider built, stopAutoCycle would throw on a null
        // reference.
        try{
            mDemoSlider.stopAutoCycle();
        }catch (Throwable e){

        }
        super.onStop();
    }

    /**
     * Pairs a product with its inflated carousel view; updateDisplay creates one per thumbnail
     * load.
     */
    class ProductImageView {
        public Product product;
        public View view;
    }

}
