/*
 * Shows a customer details form before the proforma screen, prefilled from stored user info, with
 * province and city spinners loaded from the local database and optionally narrowed by a JSON
 * limit list passed in the intent. prepareForm builds the field list from the shop settings'
 * "fields" JSON, then displayForm shows only the fields whose type matches the download and post
 * flags; if none becomes visible, onCreate clicks button2 at once. On submit, gotoFactor validates
 * the required fields through checkValue and copies the active values into CustomerDetails,
 * storing spinners as database ids. For a user who is not logged in it saves them to the
 * "UserInfo" preferences, then starts ProformaActivity with the map.
 */
package com.application.pid102697;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.application.pid102697.helpers.DBHelper;
import com.application.pid102697.helpers.Functions;
import com.application.pid102697.models.FormFields;
import com.application.pid102697.widgets.ArrayAdapter_BYekan_En;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields shared by onCreate, the province spinner listener and the click
 * handler, so all three see the same flags, active keys and CustomerDetails map.
 */
public class CustomerDetailsActivity extends AppCompatActivity {
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Backing list for the first city adapter only; it starts empty, and the province listener
     * later installs new adapters over other lists, so this list is never refilled.
     */
    ArrayList<String> cities;
    /**
     * This list is static, so it outlives a single activity instance. prepareForm empties it and
     * fills it again on every onCreate.
     */
    static ArrayList<FormFields> formFieldList = new ArrayList<>();
    Functions functions;
    HashMap<String, String> userDetails = new HashMap<>();
    /**
     * Values handed to ProformaActivity. Each submit resets all eight keys to empty strings and
     * then overwrites only the active, non-empty ones, with city and province stored as database
     * ids.
     */
    HashMap<String, String> CustomerDetails;
    /**
     * Keys whose values gotoFactor copies. prepareForm adds to it and nothing clears it, so a key
     * can appear twice, which contains() does not mind.
     */
    ArrayList<String> activedFields = new ArrayList<>();
    DBHelper appdb;
    /**
     * Province of the stored user, parsed in onCreate and used only to preselect the province
     * spinner; the listener and gotoFactor declare their own locals of the same name.
     */
    Integer province_id = 0;
    /**
     * Stored user's city, read by the listener to preselect the city spinner on the first province
     * selection.
     */
    Integer city_id = 1;
    /**
     * forfrist limits restoring the stored city to the first province selection. isDownload and
     * isPost come from the intent and choose which field types are shown and checked.
     * mustFieldInput becomes true once showFields makes any container visible.
     */
    boolean forfrist = true, isDownload = false, isPost = false, mustFieldInput = false;
    /**
     * limitCites is a JSON array of objects whose "p" and "c" strings hold province list positions
     * and city ids; typePayment is only passed on to ProformaActivity.
     */
    String limitCites, typePayment;

    /**
     * Lays the window out right to left on API 17 and later, where View.setLayoutDirection exists;
     * older devices keep the default direction.
     */
    private void forceRtlIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("ss :", "CustomerDetailsActivity - onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,toolbar, R.string.drawer_open,R.string.drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // This toggle replaces the one built above, and it is the instance given to prepareView
        // and synced in onPostCreate. Its callback refreshes the drawer menu items on every drawer
        // state change and reads functions, which is assigned a few lines below.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,toolbar,R.string.drawer_open,R.string.drawer_close){
            @Override
            public void onDrawerStateChanged(int newState) {
                Log.i("ss :", "CustomerDetailsActivity - onDrawerStateChanged");
                functions.showHideMenuItems(navigationView);
            }
        };
        functions = new Functions(this);
        // Set some views for toolbar and sidebar menu
        TextView tv_title_head = (TextView) findViewById(R.id.tv_title_head);
        ImageButton ibtn_search_head = (ImageButton) findViewById(R.id.ibtn_search_head);
        ImageButton ibtn_cart_head = (ImageButton) findViewById(R.id.ibtn_cart_head);
        ImageButton ibtn_show_drawer = (ImageButton) findViewById(R.id.ibtn_show_drawer);
        TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
        Window window = getWindow();
        functions.prepareView(toolbar, navigationView, tv_title_head, ibtn_search_head, ibtn_cart_head, ibtn_show_drawer, navigationView, drawerLayout, tv_cart_count, actionBarDrawerToggle, window);
        String customer_details = getResources().getString(R.string.verify_customer_details);
        tv_title_head.setText(customer_details);
        // The extras carry both mode flags, the payment type and the limit list.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isDownload = bundle.getBoolean("isDownload");
            isPost = bundle.getBoolean("isPost");
            typePayment = bundle.getString("typePayment");
            limitCites = bundle.getString("limitCites");
        } else {
            // finish() does not return from onCreate, so the rest of it still runs with the field
            // defaults: both flags false and limitCites null.
            finish();
        }
        //take user info and show it on edit texts.
        userDetails = functions.getUserInfo();
        EditText et_f1 = (EditText) findViewById(R.id.et_f1);
        et_f1.setText(userDetails.get("fullname"));
        EditText et_f2 = (EditText) findViewById(R.id.et_f2);
        et_f2.setText(userDetails.get("idcode"));
        EditText et_f3 = (EditText) findViewById(R.id.et_f3);
        et_f3.setText(userDetails.get("email"));
        EditText et_f4 = (EditText) findViewById(R.id.et_f4);
        et_f4.setText(userDetails.get("mobile"));
        EditText et_f7 = (EditText) findViewById(R.id.et_f7);
        et_f7.setText(userDetails.get("address"));
        EditText et_f8 = (EditText) findViewById(R.id.et_f8);
        et_f8.setText(userDetails.get("code_posti"));
        // Integer.parseInt throws if the stored value is null or not a number, so getUserInfo must
        // supply numeric province_id and city_id strings.
        province_id = Integer.parseInt(userDetails.get("province_id"));
        city_id = Integer.parseInt(userDetails.get("city_id"));
        Spinner sp_province = (Spinner) findViewById(R.id.sp_province);
        // prepare array of provinces and limit provinces when selling product limit to some provinces.
        appdb = new DBHelper(CustomerDetailsActivity.this);
        // The full province list from the database; when limitCites is set, it is pruned below
        // before it reaches the spinner.
        String[] province_array = appdb.allProvinces(this);
        ArrayList<String> allProvinces = new ArrayList<>(Arrays.asList(province_array));
        // Pruning runs only for a non-null, non-empty limit string; otherwise every province is
        // offered.
        if (limitCites != null && !limitCites.equals("")) {
            try {
                JSONArray jArr = new JSONArray(limitCites);
                // Walks from the end so that remove(i) shifts only entries already visited. A
                // province is kept when any limit entry's "p" equals its list index. Example:
                // ["A","B","C"] with [{"p":"1","c":"7"}] removes index 2, keeps 1, removes 0 and
                // leaves ["B"].
                for (int i = allProvinces.size() -1 ; i >= 0 ; i--) {
                    boolean toRemove = true;
                    for (int j = 0; j < jArr.length(); j++) {
                        if (i == Integer.parseInt(jArr.getJSONObject(j).getString("p")))
                            toRemove = false;
                    }
                    if (toRemove) {
                        allProvinces.remove(i);
                    }
                }
            } catch (JSONException e) {
            }
        }
        ArrayAdapter<String> province_adapter = new ArrayAdapter_BYekan_En(this, R.layout.simple_spinner_item, allProvinces);
        province_adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        sp_province.setAdapter(province_adapter);
        // Selects the entry whose name equals the stored province's name; if no entry matches, the
        // spinner keeps its default first item. The name lookup is repeated on every pass.
        for (int i = 0; i < allProvinces.size(); i++) {
            if (allProvinces.get(i).equals(appdb.getProvinceNameByProvinceId(province_id)))
                sp_province.setSelection(i);
        }
        cities = new ArrayList<String>();
        final Spinner sp_city = (Spinner) findViewById(R.id.sp_city);
        // The city spinner starts empty and is filled by the province listener, which also fires
        // for the initial selection once the spinner is laid out.
        ArrayAdapter<String> city_adapter = new ArrayAdapter_BYekan_En(getBaseContext(), R.layout.simple_spinner_item, cities);
        city_adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        sp_city.setAdapter(city_adapter);
        // Rebuilds the city spinner whenever the province changes, applying the same limit list to
        // cities by id.
        sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.i("ss :", "CustomerDetailsActivity - onItemSelected - position: " + position);
                Spinner spProvince = (Spinner) findViewById(R.id.sp_province);
                // The province is resolved by its displayed name, so spinner positions do not need
                // to match database ids.
                Integer province_id = appdb.getProvinceIdByProvinceName(spProvince.getSelectedItem().toString());
                // An id of 0 leaves the city spinner with a single "select" entry, which
                // checkValue later rejects because no city id can be found for it.
                if (province_id == 0) {
                    Log.i("ss :", "CustomerDetailsActivity - onItemSelected - position: 0");
                    String[] array = {getBaseContext().getResources().getString(R.string.select)};
                    ArrayList<String> cities_arrayList = new ArrayList<String>(Arrays.asList(array));
                    Spinner spCity = (Spinner) findViewById(R.id.sp_city);
                    ArrayAdapter<String> city_adapter = new ArrayAdapter_BYekan_En(getBaseContext(), R.layout.simple_spinner_item, cities_arrayList);
                    city_adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                    spCity.setAdapter(city_adapter);
                    city_adapter.notifyDataSetChanged();
                } else {
                    Log.i("ss :", "CustomerDetailsActivity - onItemSelected - province_id: " + province_id);
                    // This local list shadows the cities field; each selection gets a fresh list
                    // and a fresh adapter.
                    ArrayList<String> cities = appdb.getCitiesNameByProvinceId(province_id);
                    if (limitCites != null && !limitCites.equals("")) {
                        String[] cities1 = new String[cities.size()];
                        cities.toArray(cities1);
                        try {
                            JSONArray jArr = new JSONArray(limitCites);
                            // Again walks backwards so removals do not skip entries. A city is
                            // kept when any entry's "c" equals its database id. Example: ["X","Y"]
                            // with ids 8 and 7 and one entry with "c" of "7" leaves ["Y"].
                            for (int i = cities.size() - 1; i >= 0; i--) {
                                boolean toRemove = true;
                                Integer city_id;
                                for (int j = 0; j < jArr.length(); j++) {
                                    int c_id = Integer.parseInt(jArr.getJSONObject(j).getString("c"));
                                    // The id lookup does not depend on j, so it returns the same
                                    // value on every pass of the inner loop.
                                    city_id = appdb.getCityId(province_id, cities.get(i));
                                    if (city_id == c_id)
                                        toRemove = false;
                                }
                                if (toRemove) {
                                    cities.remove(i);
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                    // A new adapter is set instead of changing the old one's list, so the city
                    // spinner's selection goes back to its first item on every province change.
                    Spinner sp_city = (Spinner) findViewById(R.id.sp_city);
                    ArrayAdapter<String> city_adapter = new ArrayAdapter_BYekan_En(getBaseContext(), R.layout.simple_spinner_item, cities);
                    city_adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                    sp_city.setAdapter(city_adapter);
                    city_adapter.notifyDataSetChanged();
                    // Only the first selection, which comes from the preselected stored province,
                    // restores the stored city. Outside the loop, city_id refers to the field
                    // loaded from user info, not to the loop variable. Later province changes
                    // leave the first city selected.
                    if (forfrist) {
                        String city_name = appdb.getCityNameByCityId(city_id);
                        for (int i = 0; i < cities.size(); i++) {
                            if (cities.get(i).equals(city_name))
                                sp_city.setSelection(i);
                        }
                        forfrist = false;
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                Log.i("ss :", "CustomerDetailsActivity - onNothingSelected");
            }
        });
        // Must run before the mustFieldInput check below, because showFields is what sets that
        // flag.
        prepareForm();
        // All eight keys start as empty strings, so ProformaActivity receives every key even when
        // its field is inactive.
        CustomerDetails = new HashMap<>();
        CustomerDetails.put("fullname", "");
        CustomerDetails.put("idcode", "");
        CustomerDetails.put("email", "");
        CustomerDetails.put("tel", "");
        CustomerDetails.put("city", "");
        CustomerDetails.put("province", "");
        CustomerDetails.put("address", "");
        CustomerDetails.put("zipcode", "");
        setColors();
        // When no field container was made visible, there is nothing for the user to fill in, so
        // button2's click handler runs immediately without input.
        if (!mustFieldInput)
            findViewById(R.id.button2).callOnClick();
    }

    /**
     * Paints all eight field separators in the theme color; checkValue turns them red on errors
     * and restores this color for text fields once they are filled.
     */
    private void setColors() {
        Log.i("ss :", "CustomerDetailsActivity - setColors");
        // parseColor's result is read as red, green and blue at indices 0 to 2.
        int[] rgb = Functions.parseColor(functions.getThemeColor());
        findViewById(R.id.separator1).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        findViewById(R.id.separator2).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        findViewById(R.id.separator3).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        findViewById(R.id.separator4).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        findViewById(R.id.separator5).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        findViewById(R.id.separator6).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        findViewById(R.id.separator7).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        findViewById(R.id.separator8).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));

    }

    /**
     * Parses each entry of the "fields" JSON into a FormFields and records the active keys, then
     * calls displayForm.
     */
    private void prepareForm() {
        Log.i("ss :", "CustomerDetailsActivity - prepareForm");
        HashMap<String, String> shopSettings = functions.getShopSettings();
        String ff_str = shopSettings.get("fields");
        // The list is static, so it is cleared before parsing to avoid carrying fields over from
        // an earlier instance.
        formFieldList.clear();
        try {
            JSONArray fields = new JSONArray(ff_str);
            for (int i = 0; i < fields.length(); i++) {
                JSONObject jroot = fields.getJSONObject(i);
                FormFields formField = new FormFields();
                formField.setKey(jroot.getString("key"));
                formField.setType(jroot.getString("type"));
                // Any nonzero "need" or "enable" counts as true, while only an "enable" of exactly
                // 1 adds the key to activedFields.
                formField.setNeed(jroot.getInt("need") != 0);
                formField.setEnable(jroot.getInt("enable") != 0);
                if (jroot.getInt("enable") == 1) {
                    activedFields.add(jroot.getString("key"));
                    // An enabled key containing "city" also activates "province", because the city
                    // is always collected together with its province.
                    if (jroot.getString("key").contains("city"))
                        activedFields.add("province");
                }
                if (formField.getKey().equals("city")) {
                    // For a post order the city field is forced on and required whatever the
                    // settings say, and province and city are added to the active keys even if
                    // they are already there.
                    if (isPost) {
                        activedFields.add("province");
                        activedFields.add("city");
                        formField.setEnable(true);
                        formField.setNeed(true);
                    }
                }
                formFieldList.add(formField);
            }
            displayForm();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides every listed field, then shows them again by mode: with both flags, all fields; with
     * download only, type "dl"; with post only, type "post"; with neither flag, none. showFields
     * still makes only enabled fields visible.
     */
    private void displayForm() {
        Log.i("ss :", "CustomerDetailsActivity - displayForm");
        for (int i = 0; i < formFieldList.size(); i++) {
            hideFields(i);
        }
        for (int i = 0; i < formFieldList.size(); i++) {
            if (isDownload && isPost) {
                showFields(i);
            } else if (isDownload) {
                if (formFieldList.get(i).getType().equals("dl")) {
                    showFields(i);
                }
            } else if (isPost) {
                if (formFieldList.get(i).getType().equals("post")) {
                    showFields(i);
                }
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Log.i("ss :", "CustomerDetailsActivity - onPostCreate");
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's current open or closed state once the
        // activity's state has been restored.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        Log.i("ss :", "CustomerDetailsActivity - onBackPressed");
        finish();
    }

    /**
     * Clicking again after a failed check starts from empty values, so nothing from an earlier
     * attempt carries over into CustomerDetails.
     */
    public void gotoFactor(View view) {
        Log.i("ss :", "CustomerDetailsActivity - gotoFactor");
        CustomerDetails.put("fullname", "");
        CustomerDetails.put("idcode", "");
        CustomerDetails.put("email", "");
        CustomerDetails.put("tel", "");
        CustomerDetails.put("city", "");
        CustomerDetails.put("province", "");
        CustomerDetails.put("address", "");
        CustomerDetails.put("zipcode", "");
        // Values are copied only after every required field passes; on failure the fields are
        // marked and a toast is shown instead.
        if (validationStep()) {
            // The third argument picks how each value is read: 1 reads an EditText's text, any
            // other value reads a spinner.
            prepareDetailsForSend("fullname", R.id.et_f1, 1);
            prepareDetailsForSend("idcode", R.id.et_f2, 1);
            prepareDetailsForSend("email", R.id.et_f3, 1);
            prepareDetailsForSend("tel", R.id.et_f4, 1);
            prepareDetailsForSend("address", R.id.et_f7, 1);
            prepareDetailsForSend("zipcode", R.id.et_f8, 1);
            prepareDetailsForSend("city", R.id.sp_city, 2);
            prepareDetailsForSend("province", R.id.sp_province, 2);
            // A user who is not logged in gets the entered values written to "UserInfo", so the
            // same details can be prefilled on a later visit.
            if (!functions.isUserLogin()) {
                SharedPreferences userSetting = getSharedPreferences("UserInfo", MODE_PRIVATE);
                SharedPreferences.Editor user_info = userSetting.edit();
                // City and province ids are saved only when both are active keys, which is the
                // case after a post order or an enabled city field.
                if (activedFields.contains("city") && activedFields.contains("province")) {
                    Spinner spProvince = (Spinner) findViewById(R.id.sp_province);
                    Integer province_id = appdb.getProvinceIdByProvinceName(spProvince.getSelectedItem().toString());
                    Spinner sp_city = (Spinner) findViewById(R.id.sp_city);
                    Integer city_id = appdb.getCityId(province_id, sp_city.getSelectedItem().toString());
                    user_info.putString("city_id", String.valueOf(city_id));
                    user_info.putString("province_id", String.valueOf(province_id));
                }
                user_info.putString("fullname", CustomerDetails.get("fullname"));
                user_info.putString("idcode", CustomerDetails.get("idcode"));
                user_info.putString("mobile", CustomerDetails.get("tel"));
                user_info.putString("address", CustomerDetails.get("address"));
                user_info.putString("code_posti", CustomerDetails.get("zipcode"));
                user_info.putString("email", CustomerDetails.get("email"));
                // commit() writes synchronously, so the values are stored before the next screen
                // starts.
                user_info.commit();

            }
            Intent navigate = new Intent(CustomerDetailsActivity.this, ProformaActivity.class);
            navigate.putExtra("isDownload", isDownload);
            navigate.putExtra("isPost", isPost);
            navigate.putExtra("typePayment", typePayment);
            // HashMap is Serializable, so the map travels as an intent extra. This activity is not
            // finished and stays on the back stack.
            navigate.putExtra("CustomerDetails", CustomerDetails);
            startActivity(navigate);
        }
    }


    /**
     * Writes one value into CustomerDetails only when its key is active; text needs at least one
     * character, or the key keeps the empty string set earlier.
     */
    private void prepareDetailsForSend(String key, int viewId, int type) {
        Log.i("ss :", "CustomerDetailsActivity - prepareDetailsForSend");
        if (type == 1) {
            EditText editText = (EditText) findViewById(viewId);
            if (editText.getText().toString().length() > 0 && activedFields.contains(key))
                CustomerDetails.put(key, String.valueOf(editText.getText()));
        } else {
            Spinner spinner = (Spinner) findViewById(viewId);
            if (activedFields.contains(key)) {
                // Province and city are stored as database ids resolved from the displayed names,
                // and a city id needs its province id first. Other spinner keys fall back to the
                // selected position.
                if (key == "province") {
                    Spinner spProvince = (Spinner) findViewById(R.id.sp_province);
                    Integer province_id = appdb.getProvinceIdByProvinceName(spProvince.getSelectedItem().toString());
                    CustomerDetails.put(key, String.valueOf(province_id));
                } else if (key == "city") {
                    Spinner spProvince = (Spinner) findViewById(R.id.sp_province);
                    Integer province_id = appdb.getProvinceIdByProvinceName(spProvince.getSelectedItem().toString());
                    Spinner sp_city = (Spinner) findViewById(R.id.sp_city);
                    Integer city_id = appdb.getCityId(province_id, sp_city.getSelectedItem().toString());
                    CustomerDetails.put(key, String.valueOf(city_id));
                } else {
                    CustomerDetails.put(key, String.valueOf(spinner.getSelectedItemPosition()));
                }
            }
        }
    }

    /**
     * Checks every required, enabled field of the active mode type without stopping at the first
     * failure, so all bad fields are marked at once. With neither flag set it always returns true.
     */
    private boolean validationStep() {
        Log.i("ss :", "CustomerDetailsActivity - validationStep");
        boolean noError = true;
        for (int i = 0; i < formFieldList.size(); i++) {
            if (isDownload && isPost) {
                if (formFieldList.get(i).isNeed() && formFieldList.get(i).isEnable())
                    if (!checkValue(formFieldList.get(i).getKey())) {
                        noError = false;
                    }
            } else if (isDownload) {
                if (formFieldList.get(i).isNeed() && formFieldList.get(i).isEnable() && formFieldList.get(i).getType().equals("dl")) {
                    if (!checkValue(formFieldList.get(i).getKey())) {
                        noError = false;
                    }
                }
            } else if (isPost) {
                if (formFieldList.get(i).isNeed() && formFieldList.get(i).isEnable() && formFieldList.get(i).getType().equals("post")) {
                    if (!checkValue(formFieldList.get(i).getKey())) {
                        noError = false;
                    }
                }
            }
        }
        if (!noError) {
            showErrorMes();
        }
        return noError;
    }
    /**
     * Returns false and marks the field red when its value is empty; a filled text field gets its
     * gray hint and theme-colored separator back. Keys it does not handle return true.
     */
    private boolean checkValue(String key) {
        Log.i("ss :", "CustomerDetailsActivity - checkValue");
        int[] rgb = Functions.parseColor(functions.getThemeColor());
        TextView editText;
        switch (key) {
            case "fullname":
                editText = (TextView) findViewById(R.id.et_f1);
                if (editText.getText().toString().length() < 1) {
                    editText.setHintTextColor(Color.RED);
                    findViewById(R.id.separator1).setBackgroundColor(Color.RED);
                    return false;
                } else {
                    editText.setHintTextColor(Color.GRAY);
                    findViewById(R.id.separator1).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                }
                break;
            case "idcode":
                editText = (TextView) findViewById(R.id.et_f2);
                if (editText.getText().toString().length() < 1) {
                    editText.setHintTextColor(Color.RED);
                    findViewById(R.id.separator2).setBackgroundColor(Color.RED);
                    return false;
                } else {
                    editText.setHintTextColor(Color.GRAY);
                    findViewById(R.id.separator2).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                }
                break;
            case "email":
                editText = (TextView) findViewById(R.id.et_f3);
                if (editText.getText().toString().length() < 1) {
                    editText.setHintTextColor(Color.RED);
                    findViewById(R.id.separator3).setBackgroundColor(Color.RED);
                    return false;
                } else {
                    editText.setHintTextColor(Color.GRAY);
                    findViewById(R.id.separator3).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                }
                break;
            case "tel":
                editText = (TextView) findViewById(R.id.et_f4);
                if (editText.getText().toString().length() < 1) {
                    editText.setHintTextColor(Color.RED);
                    findViewById(R.id.separator4).setBackgroundColor(Color.RED);
                    return false;
                } else {
                    editText.setHintTextColor(Color.GRAY);
                    findViewById(R.id.separator4).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                }
                break;

            case "city":
                Spinner spProvince = (Spinner) findViewById(R.id.sp_province);
                Integer province_id = appdb.getProvinceIdByProvinceName(spProvince.getSelectedItem().toString());

                Spinner sp_city = (Spinner) findViewById(R.id.sp_city);
                Integer city_id = appdb.getCityId(province_id, sp_city.getSelectedItem().toString());

                // An id of 0 from either lookup, for example the single "select" entry, marks both
                // location separators red.
                if (province_id == 0 || city_id == 0) {
                    findViewById(R.id.separator5).setBackgroundColor(Color.RED);
                    findViewById(R.id.separator6).setBackgroundColor(Color.RED);
                    return false;
                }
                break;
            case "address":
                editText = (TextView) findViewById(R.id.et_f7);
                if (editText.getText().toString().length() < 1) {
                    editText.setHintTextColor(Color.RED);
                    findViewById(R.id.separator7).setBackgroundColor(Color.RED);
                    return false;
                } else {
                    editText.setHintTextColor(Color.GRAY);
                    findViewById(R.id.separator7).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                }
                break;
            case "zipcode":
                editText = (TextView) findViewById(R.id.et_f8);
                if (editText.getText().toString().length() < 1) {
                    editText.setHintTextColor(Color.RED);
                    findViewById(R.id.separator8).setBackgroundColor(Color.RED);
                    return false;
                } else {
                    editText.setHintTextColor(Color.GRAY);
                    findViewById(R.id.separator8).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                }
                break;
        }
        return true;
    }

    private void showErrorMes() {
        Log.i("ss :", "CustomerDetailsActivity - showErrorMes");
        Toast.makeText(this, R.string.all_required_fields_must_be_filled, Toast.LENGTH_LONG).show();
    }

    /**
     * Maps each known field key to its container view and hides it.
     */
    private void hideFields(int i) {
        Log.i("ss :", "CustomerDetailsActivity - hideFields");
        LinearLayout current = null;
        switch (formFieldList.get(i).getKey()) {
            case "fullname":
                current = (LinearLayout) findViewById(R.id.f1container);
                break;
            case "idcode":
                current = (LinearLayout) findViewById(R.id.f2container);
                break;
            case "email":
                current = (LinearLayout) findViewById(R.id.f3container);
                break;
            case "tel":
                current = (LinearLayout) findViewById(R.id.f4container);
                break;
            case "city":
                current = (LinearLayout) findViewById(R.id.f6container);
                break;
            case "address":
                current = (LinearLayout) findViewById(R.id.f7container);
                break;
            case "zipcode":
                current = (LinearLayout) findViewById(R.id.f8container);
                break;
        }
        current.setVisibility(View.GONE);
    }

    /**
     * Required fields get their label plus the "is needed" text as a hint, while city keeps its
     * hint. Only enabled fields become visible, and each one sets mustFieldInput so onCreate waits
     * for the user.
     */
    private void showFields(int i) {
        Log.i("ss :", "CustomerDetailsActivity - showFields");
        LinearLayout current = null;
        switch (formFieldList.get(i).getKey()) {
            case "fullname":
                current = (LinearLayout) findViewById(R.id.f1container);
                if (formFieldList.get(i).isNeed())
                    ((EditText) findViewById(R.id.et_f1)).setHint(getString(R.string.fullname) + getString(R.string.is_needed));
                break;
            case "idcode":
                current = (LinearLayout) findViewById(R.id.f2container);
                if (formFieldList.get(i).isNeed())
                    ((EditText) findViewById(R.id.et_f2)).setHint(getString(R.string.idcode) + getString(R.string.is_needed));
                break;
            case "email":
                current = (LinearLayout) findViewById(R.id.f3container);
                if (formFieldList.get(i).isNeed())
                    ((EditText) findViewById(R.id.et_f3)).setHint(getString(R.string.email) + getString(R.string.is_needed));
                break;
            case "tel":
                current = (LinearLayout) findViewById(R.id.f4container);
                if (formFieldList.get(i).isNeed())
                    ((EditText) findViewById(R.id.et_f4)).setHint(getString(R.string.phone_number) + getString(R.string.is_needed));
                break;
            case "city":
                current = (LinearLayout) findViewById(R.id.f6container);
                break;
            case "address":
                current = (LinearLayout) findViewById(R.id.f7container);
                if (formFieldList.get(i).isNeed())
                    ((EditText) findViewById(R.id.et_f7)).setHint(getString(R.string.address) + getString(R.string.is_needed));
                break;
            case "zipcode":
                current = (LinearLayout) findViewById(R.id.f8container);
                if (formFieldList.get(i).isNeed())
                    ((EditText) findViewById(R.id.et_f8)).setHint(getString(R.string.postal_code) + getString(R.string.is_needed));
                break;
        }
        if (formFieldList.get(i).isEnable()) {
            current.setVisibility(View.VISIBLE);
            mustFieldInput = true;
        }
    }
}
