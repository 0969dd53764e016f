/*
 * Lets a logged-in user edit their profile (email, mobile, name, ID code, address, postal code,
 * province and city) and send the changes to the shop server. The form is filled from the stored
 * user info, and the province and city spinners are backed by the local database through DBHelper.
 * Each save button sets saveType and goes through doSave, which builds a GET query and runs it
 * through cAsyncTask. The reply comes back in onTaskCompleted and is parsed by processAnswer. That
 * reply either stores the returned profile in the "UserInfo" preferences and restarts
 * MainActivity, or switches the form into a code-verification step. tasksInQueue counts running
 * requests so the save area can show progress.
 */
package com.application.pid102697;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.application.pid102697.helpers.DBHelper;
import com.application.pid102697.helpers.Functions;
import com.application.pid102697.helpers.OnTaskCompleted;
import com.application.pid102697.helpers.cAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailsActivity extends AppCompatActivity implements OnTaskCompleted {
    Toolbar toolbar;
    NavigationView navigationView;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    Functions functions;
    DBHelper appdb;
    ArrayList<String> cities;
    HashMap<String, String> userDetails = new HashMap<>();
    /**
     * True until the province listener has preselected the saved city once; later province changes
     * leave the city list at its first entry.
     */
    boolean forfrist = true;
    /**
     * Token received with an editUserDetailsSendCode reply, which is sent back with the
     * verification code.
     */
    String verifyAnswer = "";
    /**
     * Full URL of the latest request, kept so the error dialog's try-again button can resend it
     * unchanged.
     */
    String lastRequest = "";
    /**
     * One of "email", "mobile" or "other", set by the save buttons; it is sent as record_type and
     * chooses the verification title and icon.
     */
    String saveType = "";
    /**
     * Number of requests started but not yet answered; doSave refuses to start another while it is
     * above zero.
     */
    int tasksInQueue = 0;

    /**
     * Switches the window layout to right-to-left, but only on API 17 and above, where
     * View.setLayoutDirection exists.
     */
    private void forceRtlIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);


        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // Toggle handed to prepareView and synced in onPostCreate. Its callback reads functions,
        // which is assigned a few lines below; that is fine because drawer events can only arrive
        // after onCreate has finished.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState) {
                functions.showHideMenuItems(navigationView);
            }
        };

        functions = new Functions(this);

        TextView tv_title_head = (TextView) findViewById(R.id.tv_title_head);
        ImageButton ibtn_search_head = (ImageButton) findViewById(R.id.ibtn_search_head);
        ImageButton ibtn_cart_head = (ImageButton) findViewById(R.id.ibtn_cart_head);
        ImageButton ibtn_show_drawer = (ImageButton) findViewById(R.id.ibtn_show_drawer);
        TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);

        functions.prepareView(toolbar,
                navigationView,
                tv_title_head,
                ibtn_search_head,
                ibtn_cart_head,
                ibtn_show_drawer,
                navigationView,
                drawerLayout,
                tv_cart_count,
                actionBarDrawerToggle,
                getWindow());

        // Guests are turned away before getUserInfo is read, and the return stops the rest of
        // onCreate from running on a finishing activity.
        if(!functions.isUserLogin()) {
            Toast.makeText(UserDetailsActivity.this, R.string.you_must_register_to_see_this_page, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        userDetails = functions.getUserInfo();


        tv_title_head.setText(getString(R.string.edit_details));
        ((EditText) findViewById(R.id.et_email)).setText(userDetails.get("email"));
        // Expects getUserInfo to contain "email_verified" and "mobile_verified"; a check mark is
        // shown only when the value is exactly "1".
        if(userDetails.get("email_verified").equals("1"))
            ((EditText) findViewById(R.id.et_email)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_mark, 0);

        ((EditText) findViewById(R.id.et_mobile)).setText(userDetails.get("mobile"));
        if(userDetails.get("mobile_verified").equals("1"))
            ((EditText) findViewById(R.id.et_mobile)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_mark, 0);
        ((EditText) findViewById(R.id.et_fullname)).setText(userDetails.get("fullname"));
        ((EditText) findViewById(R.id.et_idcode)).setText(userDetails.get("idcode"));
        ((EditText) findViewById(R.id.et_address)).setText(userDetails.get("address"));

        ((EditText) findViewById(R.id.et_zip)).setText(userDetails.get("code_posti"));

        // Both ids are stored as strings and must parse as integers, otherwise
        // NumberFormatException aborts onCreate.
        final Integer provinceId = Integer.parseInt(userDetails.get("province_id"));
        final Integer cityId = Integer.parseInt(userDetails.get("city_id"));

        Spinner spProvince = (Spinner) findViewById(R.id.sp_province);


        this.appdb          =   new DBHelper(this);
        String[] provinces  =   appdb.allProvinces(this);

        ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, provinces);
        provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);

        spProvince.setAdapter(provinceAdapter);
        // The spinner position is used as the province id, so allProvinces must return its entries
        // indexed by id, with index 0 as the placeholder.
        spProvince.setSelection(provinceId);


        cities    =   new ArrayList<String>();

        // Province 0 means none was chosen, so the city list holds only the "select" text until a
        // province is picked.
        if(provinceId == 0){
            cities.add(this.getBaseContext().getResources().getString(R.string.select));
        }else{
            cities = appdb.getCitiesNameByProvinceId(provinceId);
        }

        Spinner spCity = (Spinner) findViewById(R.id.sp_city);
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.simple_spinner_item, cities);

        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spCity.setAdapter(cityAdapter);

        // Android calls onItemSelected for the initial selection as well, so this listener also
        // runs once at start-up with the saved province. That first run is where the saved city is
        // preselected.
        spProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder province, so the city spinner is reset to the
                // single "select" entry.
                if(position == 0){
                    String[] placeholderCities         =   {getBaseContext().getResources().getString(R.string.select)};
                    Spinner spCity = (Spinner) findViewById(R.id.sp_city);
                    ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.simple_spinner_item, placeholderCities);
                    cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                    spCity.setAdapter(cityAdapter);
                    cityAdapter.notifyDataSetChanged();
                }else{
                    // The position doubles as the province id here too, for example position 3
                    // loads the cities of province 3.
                    ArrayList<String> provinceCities = appdb.getCitiesNameByProvinceId(position);
                    Spinner spCity = (Spinner) findViewById(R.id.sp_city);
                    ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.simple_spinner_item, provinceCities);
                    cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                    spCity.setAdapter(cityAdapter);
                    cityAdapter.notifyDataSetChanged();
                    if(forfrist) {
                        // preselect the user's saved city the first time only
                        String cityName = appdb.getCityNameByCityId(cityId);
                        for(int i = 0 ; i < provinceCities.size() ; i++){
                            if(provinceCities.get(i).equals(cityName)){
                                spCity.setSelection(i);
                            }
                        }
                        forfrist = false;
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        setColors();
    }

    /**
     * Parses the theme color into an {r, g, b} array and paints all eight separators with it. The
     * validation methods later turn single separators red, and this is the method that gives them
     * their normal color.
     */
    private void setColors(){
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

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the drawer toggle icon in line with the restored drawer state once the activity
        // is fully created.
        actionBarDrawerToggle.syncState();
    }

    @Override public void onBackPressed() {
        finish();
    }


    public void doSaveEmail(View v) {
        String et_email = ((EditText) findViewById(R.id.et_email)).getText().toString().trim();

        // An empty email skips validation and is still saved. Only a non-empty, malformed address
        // is rejected, with a toast and a red hint and separator.
        if (et_email.length() > 0) {
            if (Functions.emailValidation(et_email)) {
            } else {
                Toast.makeText(getBaseContext(), R.string.email_is_not_valid, Toast.LENGTH_LONG).show();
                ((EditText) this.findViewById(R.id.et_email)).setHintTextColor(Color.RED);
                findViewById(R.id.separator1).setBackgroundColor(Color.RED);
                return;
            }
        }
        saveType = "email";
        doSave(v);
    }

    public void doSaveMobile(View v) {
        String et_mobile = ((EditText) findViewById(R.id.et_mobile)).getText().toString().trim();

        // Same rule as email: an empty mobile number goes through, while a non-empty one must pass
        // mobileValidation.
        if(et_mobile.length()>0){
            if (Functions.mobileValidation(et_mobile)){
            } else {
                Toast.makeText(getBaseContext(), R.string.mobile_is_not_valid, Toast.LENGTH_LONG).show();
                ((EditText) this.findViewById(R.id.et_mobile)).setHintTextColor(Color.RED);
                findViewById(R.id.separator2).setBackgroundColor(Color.RED);
                return;
            }
        }

        saveType = "mobile";
        doSave(v);
    }

    public void doSaveOther(View v) {
        saveType = "other";
        doSave(v);
    }

    public void doSave(View v) {
        // Extra taps are ignored while any request is in flight, so only one save runs at a time.
        if(tasksInQueue > 0) {
            // a request is already running
        } else {
            // The counter is raised before the request is built, so the busy state appears even if
            // building the URL fails.
            tasksInQueue(true);

            String email = null;
            String mobile = null;
            String fullname = null;
            String idcode = null;
            String address = null;
            String zip = null;
            try {
                // The fields are URL-encoded for the query string. UTF-8 is a charset the platform
                // must support, so the catch is not reached in practice.
                email = URLEncoder.encode(((EditText) findViewById(R.id.et_email)).getText().toString(), "UTF-8");
                mobile = URLEncoder.encode(((EditText) findViewById(R.id.et_mobile)).getText().toString(), "UTF-8");
                fullname = URLEncoder.encode(((EditText) findViewById(R.id.et_fullname)).getText().toString(), "UTF-8");
                idcode = URLEncoder.encode(((EditText) findViewById(R.id.et_idcode)).getText().toString(), "UTF-8");
                address = URLEncoder.encode(((EditText) findViewById(R.id.et_address)).getText().toString(), "UTF-8");
                zip = URLEncoder.encode(((EditText) findViewById(R.id.et_zip)).getText().toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // With province 0 the city is sent as 0. Otherwise the selected city name is turned
            // back into its id with getCityId. For example, province 5 with city "X" selected
            // sends the id that DBHelper holds for ("5", "X").
            Integer provinceId = ((Spinner) findViewById(R.id.sp_province)).getSelectedItemPosition();
            Integer cityId = 0;
            if(provinceId != 0)
                cityId = new DBHelper(this).getCityId(provinceId, ((Spinner) findViewById(R.id.sp_city)).getSelectedItem().toString());

            // The old email and mobile values and their verified flags are sent along with the new
            // ones. The server's reply type then decides whether a verification step follows.
            String url = "https://shop.example/mobile/m_requests.php?app=yes&t=editUserDetails"
                    + "&email=" + email
                    + "&old_email=" + Uri.encode(userDetails.get("email"))
                    + "&old_email_verified=" + userDetails.get("email_verified")
                    + "&mobile=" + mobile
                    + "&old_mobile=" + Uri.encode(userDetails.get("mobile"))
                    + "&old_mobile_verified=" + userDetails.get("mobile_verified")
                    + "&fullname=" + fullname
                    + "&idcode=" + idcode
                    + "&address=" + address
                    + "&code_posti=" + zip
                    + "&province=" + provinceId
                    + "&city=" + cityId
                    + "&record_type=" + saveType
                    + "&uid=" + userDetails.get("id")
                    + "&sid=" + Functions.sid;
            requestData(url);
        }
    }

    public void editUserDetailsVerify(View view) {
        String verifyCode = ((EditText) this.findViewById(R.id.et_verify)).getText().toString().trim();

        // The code must be exactly five characters after trimming; anything else only marks the
        // field and separator9 red and sends nothing.
        if(verifyCode.length() != 5) {
            ((EditText) this.findViewById(R.id.et_verify)).setHintTextColor(Color.RED);
            findViewById(R.id.separator9).setBackgroundColor(Color.RED);
            Toast.makeText(getBaseContext(), R.string.verifycode_is_not_valid, Toast.LENGTH_LONG).show();
        } else {
            // This path does not check tasksInQueue before raising it, unlike doSave.
            tasksInQueue(true);
            requestData("https://shop.example/mobile/m_requests.php?app=yes&t=editUserDetailsVerify" +
                    "&verifycode=" + verifyCode +
                    "&verifyanswer=" + this.verifyAnswer +
                    "&sid=" + Functions.sid);
        }
    }

    /**
     * lAnswer must be a JSON object with every profile key, and the two ids must be integers. If
     * any key is missing, the JSONException shows the error dialog and nothing is written, because
     * commit is never reached.
     */
    private void editUserDetails(String lAnswer) {
        try {
            JSONObject lAnsJO = new JSONObject(lAnswer);
            SharedPreferences.Editor editor = getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
            // The id is not in the reply, so it is copied from the profile loaded in onCreate to
            // keep the preferences complete.
            editor.putString("id", userDetails.get("id"));
            editor.putString("email", lAnsJO.getString("email"));
            editor.putString("email_verified", lAnsJO.getString("email_verified"));
            editor.putString("mobile", lAnsJO.getString("mobile"));
            editor.putString("mobile_verified", lAnsJO.getString("mobile_verified"));
            editor.putString("fullname", lAnsJO.getString("fullname"));
            editor.putString("idcode", lAnsJO.getString("idcode"));
            editor.putString("province_id", String.valueOf(lAnsJO.getInt("province_id")));
            editor.putString("city_id", String.valueOf(lAnsJO.getInt("city_id")));
            editor.putString("address", lAnsJO.getString("address"));
            editor.putString("code_posti", lAnsJO.getString("code_posti"));
            // commit writes synchronously, so MainActivity sees the new values as soon as it
            // starts.
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
            showErrorDialog(lAnswer);
            return;
        }

        Toast.makeText(UserDetailsActivity.this, R.string.info_saved, Toast.LENGTH_LONG).show();
        Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK removes this activity and everything below it, so MainActivity
        // starts fresh with the updated user.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }


    @Override
    public void onResume() {
        super.onResume();

        TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
        // Refreshes the cart badge whenever the screen comes back, because the cart can change in
        // other activities.
        functions.viewCartBadge(tv_cart_count, this);
    }

    private void requestData(String uri) {
        // Stored before the task starts so that a failed reply can be retried from the error
        // dialog.
        this.lastRequest = uri;
        new cAsyncTask(this, getBaseContext()).execute(uri);
    }

    private void showErrorDialog(String lAnswer) {
        // A raw reply of exactly "2" means a connection problem and gets the network message plus
        // a settings link. Any other unparsable reply gets the "cannot find server" text.
        String messageText = (lAnswer.equals("2")) ? getString(R.string.error_in_internet_connection)
                : getString(R.string.cannot_find_server);

        final Dialog dialog = new Dialog(UserDetailsActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.error);
        View mainCont = dialog.findViewById(R.id.rl_error_cont);
        mainCont.setBackgroundColor(Color.parseColor("#ffffff"));
        TextView message = (TextView) dialog.findViewById(R.id.tv_error);
        message.setText(messageText);

        // The dialog cannot be cancelled. The key listener consumes every key, and Back both
        // closes the dialog and finishes the activity, so the user must retry or leave.
        dialog.setCancelable(false);
        dialog.show();
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    UserDetailsActivity.this.finish();
                    dialog.dismiss();
                }
                return true;
            }
        });
        View btnTryAgain = dialog.findViewById(R.id.btn_try_again);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter is raised again for the resend. The failed request was already
                // counted down in onTaskCompleted after processAnswer returned.
                tasksInQueue(true);
                UserDetailsActivity.this.requestData(lastRequest);
                dialog.dismiss();
            }
        });

        if (lAnswer.equals("2")) {
            LinearLayout ll_check_net_settings = (LinearLayout) dialog.findViewById(R.id.ll_check_net_settings);
            ll_check_net_settings.setVisibility(View.VISIBLE);
            ll_check_net_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            });
        }
    }

    /**
     * A reply reads status#type@args followed by one final character that is dropped. For example
     * "1#editUserDetails@{...}X" gives status "1", type "editUserDetails" and args "{...}".
     */
    void processAnswer(String answer) {
        // An '@' that is missing (index -1) or that comes before the first '#' fails this check,
        // so the substrings below always have valid bounds.
        if (answer.indexOf("#") == -1 || answer.indexOf("@") < answer.indexOf("#")) {
            showErrorDialog(answer);
            return;
        }
        String status = answer.substring(0, answer.indexOf("#"));
        String type = answer.substring(answer.indexOf("#") + 1, answer.indexOf("@"));
        String args = answer.substring(answer.indexOf("@") + 1, answer.length() - 1);

        // The check uses contains, so any status with a '1' in it counts as success, even if it
        // also has a '0'. A status with neither shows the error dialog.
        if (status.contains("1")) {
            // Types other than the two handled here are ignored without a message.
            switch (type) {
                case "editUserDetails":
                    editUserDetails(args);
                    break;
                // The server sent a code to the user. The first two form steps are hidden, the
                // verification steps are shown, and both the save button and its container are
                // rewired to editUserDetailsVerify, so the next tap submits the code rather than
                // saving again.
                case "editUserDetailsSendCode":
                    this.verifyAnswer = args;
                    Log.i("ss :", "MainActivity - updateAlert");
                    ((View) this.findViewById(R.id.et_step1)).setVisibility(View.GONE);
                    ((View) this.findViewById(R.id.et_step2)).setVisibility(View.GONE);
                    if(saveType  == "email") {
                        ((TextView) this.findViewById(R.id.et_verify_title)).setText(R.string.title_send_email_verify);
                        ((EditText) this.findViewById(R.id.et_verify)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mail_24_24, 0);
                    } else {
                        ((TextView) this.findViewById(R.id.et_verify_title)).setText(R.string.title_send_mobile_verify);
                        ((EditText) this.findViewById(R.id.et_verify)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.smartphone_24, 0);
                    }
                    ((View) this.findViewById(R.id.et_step3)).setVisibility(View.VISIBLE);
                    ((View) this.findViewById(R.id.et_step4)).setVisibility(View.VISIBLE);
                    ((View) this.findViewById(R.id.ll_save_cont)).setVisibility(View.VISIBLE);
                    ((Button) this.findViewById(R.id.btn_save)).setText(R.string.verify);

                    ((Button) this.findViewById(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            editUserDetailsVerify(view);
                        }
                    });
                    ((View) this.findViewById(R.id.ll_save_cont)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            editUserDetailsVerify(view);
                        }
                    });
                    break;
            }
        } else if (status.contains("0")) {
            // For a failed status, args is shown to the user as the error text.
            functions.toastError(args);
        } else {
            showErrorDialog(answer);
        }
    }

    @Override
    public void onTaskCompleted(String response) {
        // The reply is handled first and the counter lowered afterwards, so the busy state stays
        // visible while the reply is processed.
        processAnswer(response);
        tasksInQueue(false);
    }

    /**
     * Adjusts the request counter by one and sets the save area to its busy look (progress bar
     * visible) while at least one request runs, or to its idle look when none do.
     */
    private void tasksInQueue(boolean increase) {
        LinearLayout ll_save_cont = (LinearLayout) findViewById(R.id.ll_save_cont);
        ProgressBar pb_save = (ProgressBar) findViewById(R.id.progressBar3);

        if(increase)
            tasksInQueue++;
        else
            tasksInQueue--;

        if(tasksInQueue >=1){
            ll_save_cont.setBackgroundColor(Color.parseColor("#FF62A176"));
            pb_save.setVisibility(View.VISIBLE);
        } else {
            ll_save_cont.setBackgroundColor(Color.parseColor("#0aa73c"));
            pb_save.setVisibility(View.GONE);
        }
    }
}
