/*
 * Runs the user registration screen: it checks the entered username and password, sends them as a
 * registration request, and reads the reply to either finish or switch the form into a
 * code-verification step. Requests go out through requestData on a cAsyncTask, and each reply
 * comes back through onTaskCompleted to processAnswer. The tasksInQueue counter blocks a second
 * request while one is in flight and also drives the busy indicator. lastRequest is kept so the
 * error dialog can resend the same URL, and verifyAnswer carries data from the registration reply
 * into the later doVerify request.
 */
package com.application.pid102697;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.application.pid102697.helpers.Functions;
import com.application.pid102697.helpers.OnTaskCompleted;
import com.application.pid102697.helpers.cAsyncTask;

import java.util.HashMap;

public class SignUpActivity extends AppCompatActivity implements OnTaskCompleted {
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    android.support.v7.app.ActionBarDrawerToggle actionBarDrawerToggle;
    NavigationView navigationView;
    Functions functions;

    /**
     * Holds the full URL of the most recent request so the error dialog's retry button can send
     * exactly the same request again.
     */
    String lastRequest = "";
    /**
     * Set only when a signupMustVerify reply arrives; doVerify sends it back with the typed code,
     * so verification depends on that reply having been processed first.
     */
    String verifyAnswer = "";
    /**
     * Number of requests in flight; because requestData returns early while it is above zero, it
     * only ever holds 0 or 1 here.
     */
    int tasksInQueue = 0;

    private void forceRtlIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        actionBarDrawerToggle = new android.support.v7.app.ActionBarDrawerToggle(SignUpActivity.this,drawerLayout,toolbar,R.string.drawer_open,R.string.drawer_close);

        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // The toggle is rebuilt with an override that refreshes the navigation menu items on every
        // drawer state change; this second instance is the one passed to prepareView and synced in
        // onPostCreate.
        actionBarDrawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState) {
                functions.showHideMenuItems(navigationView);
            }

        };

        // Created after the toggle, which is fine because the override only reads functions later,
        // when the drawer state actually changes.
        functions = new Functions(SignUpActivity.this);

        TextView tv_title_head = (TextView)findViewById(R.id.tv_title_head);
        ImageButton ibtn_search_head = (ImageButton)findViewById(R.id.ibtn_search_head);
        ImageButton ibtn_cart_head = (ImageButton)findViewById(R.id.ibtn_cart_head);
        ImageButton ibtn_show_drawer = (ImageButton)findViewById(R.id.ibtn_show_drawer);
        TextView tv_cart_count = (TextView)findViewById(R.id.tv_cart_count);
        functions.prepareView(toolbar, navigationView, tv_title_head, ibtn_search_head, ibtn_cart_head, ibtn_show_drawer
                ,navigationView,drawerLayout, tv_cart_count, actionBarDrawerToggle, getWindow());

        tv_title_head.setText(getString(R.string.register));

        // Clicking the checkbox switches the password field between two input types: the password
        // variation alone when checked, and text class plus password variation when unchecked.
        final CheckBox chbox = (CheckBox)findViewById(R.id.chbox_showpass);
        chbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditText et_pass = (EditText)findViewById(R.id.et_pass);
                if (chbox.isChecked()){
                    et_pass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else {
                    et_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        // The shop setting sregister_type picks the username hint: "0" the email-only hint, "1"
        // the mobile-only hint, "2" the generic one; any other value keeps the hint from the
        // layout.
        HashMap<String,String> shopSettings = functions.getShopSettings();
        if (shopSettings.get("sregister_type").equals("0")){
            ((EditText)findViewById(R.id.et_username)).setHint(R.string.username_just_email);
        }else if (shopSettings.get("sregister_type").equals("1")){
            ((EditText)findViewById(R.id.et_username)).setHint(R.string.username_just_mobile);
        }else if (shopSettings.get("sregister_type").equals("2")){
            ((EditText)findViewById(R.id.et_username)).setHint(R.string.username);
        }

        setColors();
    }

    private void setColors() {
        String theme_color = functions.getThemeColor();
        // Only the first three entries of the parsed array are used, as the red, green and blue
        // components of both separators.
        int []rgb = Functions.parseColor(theme_color);
        findViewById(R.id.separator1).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        findViewById(R.id.separator2).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        actionBarDrawerToggle.syncState();
    }

    public void onBackPressed(){
        finish();
    }

    public void gotoForgetPass(View v){
        Intent si = new Intent(SignUpActivity.this, PassRestActivity.class);
        startActivity(si);
        finish();
    }

    @Override
    public void onResume(){
        super.onResume();
        TextView tv_cart_count = (TextView)findViewById(R.id.tv_cart_count);
        functions.viewCartBadge(tv_cart_count, SignUpActivity.this);
    }

    /**
     * Starts at most one request at a time: while a reply is still pending, a new tap on register
     * or verify does nothing.
     */
    private void requestData(String uri) {
        if(tasksInQueue>0){
            return;
        }
        // The counter is raised before the task is created, so a tap that arrives during the
        // request hits the guard above; the reply comes back through onTaskCompleted because this
        // activity is passed as the callback.
        tasksInQueue(true);
        lastRequest = uri;
        cAsyncTask task = new cAsyncTask(SignUpActivity.this,SignUpActivity.this.getBaseContext());
        task.execute(uri);
    }


    /**
     * Shows a full-screen error: an answer of exactly "2" selects the internet-connection message
     * and a settings link, and any other malformed answer selects the server-not-found message.
     */
    private void showErrorDialog(final String sAnswer){
        String error_message = "";
        if (sAnswer.equals("2")){
            error_message = getString(R.string.error_in_internet_connection);
        }else {
            error_message = getString(R.string.cannot_find_server);
        }

        final Dialog dialog = new Dialog(SignUpActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.error);

        dialog.findViewById(R.id.rl_error_cont).setBackgroundColor(Color.parseColor("#ffffff"));
        TextView tv_error = ((TextView)dialog.findViewById(R.id.tv_error));
        tv_error.setText(error_message);


        // The dialog is not cancelable and its key listener returns true for every key, so it
        // closes only through retry or the back key, and back also finishes the activity.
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
                // Resends the stored URL; by the time the user taps, onTaskCompleted has already
                // lowered the counter, so the guard in requestData lets it through.
                requestData(lastRequest);
                dialog.dismiss();
            }
        });
        if (sAnswer.equals("2")){
            // Only the connection-error case exposes the link that opens the system settings
            // screen.
            LinearLayout ll_link_check_net_settings = (LinearLayout)dialog.findViewById(R.id.ll_check_net_settings);
            ll_link_check_net_settings.setVisibility(View.VISIBLE);
            ll_link_check_net_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            });
        }
    }

    void processAnswer(String sAnswer){
        // answer format: <status>#<action>@<text>, last character dropped
        if (sAnswer.indexOf("#") == -1 || sAnswer.indexOf("@") < sAnswer.indexOf("#")){
            // Reached when "#" is missing, or "@" is missing or comes before "#"; a missing "@"
            // gives -1, which is always below an existing "#" index.
            showErrorDialog(sAnswer);
            return;
        }
        String sStatusCode = sAnswer.substring(0, sAnswer.indexOf("#"));
        String sAction = sAnswer.substring(sAnswer.indexOf("#") + 1, sAnswer.indexOf("@"));
        // Example: "1#signup@Done!" gives status "1", action "signup" and text "Done", because the
        // final character is cut off.
        String sAnswerText = sAnswer.substring(sAnswer.indexOf("@") +1,sAnswer.length()-1);
        // The status only has to contain a "1", so "1" and "10" both count as success; any other
        // status shows the text as an error toast.
        if(sStatusCode.contains("1")){
            switch (sAction) {
                case "signup":{
                    functions.toastSuccess(sAnswerText);
                    finish();
                }break;
                case "signupMustVerify":{
                    // Kept for doVerify, which sends it back together with the code the user
                    // types.
                    verifyAnswer = sAnswerText;

                    // Whether the entered username is a valid email decides the title and icon of
                    // the verify field; anything else gets the mobile wording and icon.
                    if(Functions.emailValidation(((EditText)findViewById(R.id.et_username)).getText().toString().trim())){
                        ((TextView)findViewById(R.id.et_verify_title)).setText(R.string.title_send_email_verify);
                        ((EditText)findViewById(R.id.et_verify)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mail_24_24, 0);
                    }else {
                        ((TextView)findViewById(R.id.et_verify_title)).setText(R.string.title_send_mobile_verify);
                        ((EditText)findViewById(R.id.et_verify)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.smartphone_24, 0);
                    }

                    // Hides the username and password steps and shows the verify steps, turning
                    // the same screen into the verification form.
                    findViewById(R.id.et_step1).setVisibility(View.GONE);
                    findViewById(R.id.et_step2).setVisibility(View.GONE);
                    findViewById(R.id.et_step3).setVisibility(View.VISIBLE);
                    findViewById(R.id.et_step4).setVisibility(View.VISIBLE);

                    ((Button)findViewById(R.id.btn_reg)).setText(R.string.verify);
                    ((Button)findViewById(R.id.btn_reg)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doVerify(v);
                        }
                    });


                    // The surrounding container is rebound too, so a tap anywhere on the button
                    // area now runs doVerify instead of registration.
                    LinearLayout ll_reg_cont = (LinearLayout)findViewById(R.id.ll_reg_cont);
                    ll_reg_cont.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doVerify(v);
                        }
                    });
                }break;
            }
        }else{
            functions.toastError(sAnswerText);
        }
    }

    @Override
    public void onTaskCompleted(String sAnswer) {
        // The reply is processed before the counter is lowered, so the busy indicator stays on
        // until the screen has been updated.
        processAnswer(sAnswer);
        tasksInQueue(false);
    }

    /**
     * Validates the input before any request: the username must be non-empty and pass the email or
     * mobile check, and the password must have at least 6 characters after trimming.
     */
    public void doRegister(View v){

        String username = ((EditText)findViewById(R.id.et_username)).getText().toString().trim();
        String pass = ((EditText)findViewById(R.id.et_pass)).getText().toString().trim();
        if ((username.length() == 0) || !(Functions.emailValidation(username) || Functions.mobileValidation(username)) ){
            Toast.makeText(getBaseContext(), R.string.username_is_not_valid, Toast.LENGTH_LONG).show();
            ((EditText)findViewById(R.id.et_username)).setHintTextColor(Color.RED);
            // Failed validation marks the field's hint and its separator in red; setColors is not
            // called again, so the red stays until the activity is recreated.
            findViewById(R.id.separator1).setBackgroundColor(Color.RED);
            return;
        }
        // For example, "12345" is rejected and "123456" is accepted; surrounding spaces do not
        // count because of the trim.
        if (pass.length() < 6){
            ((EditText)findViewById(R.id.et_pass)).setHintTextColor(Color.RED);
            findViewById(R.id.separator2).setBackgroundColor(Color.RED);
            Toast.makeText(getBaseContext(), R.string.password_must_be_longer_than_six, Toast.LENGTH_LONG).show();
            return;
        }
        String sFeedURL = "https://shop.example/mobile/m_requests.php?app=yes&t=registerNewUser";

        // Username and password are URI-encoded so that characters such as "@" or "&" in them
        // cannot break the query string.
        sFeedURL += "&username="+Uri.encode(username);
        sFeedURL += "&pass="+Uri.encode(pass);
        sFeedURL += "&sid="+Functions.sid;
        requestData(sFeedURL);
    }

    /**
     * Sends the verification code, which must be exactly 5 characters after trimming, for example
     * "12345"; shorter or longer input only marks the field in red.
     */
    public void doVerify(View v){

        String verify = ((EditText)findViewById(R.id.et_verify)).getText().toString().trim();
        if (verify.length() != 5){
            ((EditText)findViewById(R.id.et_verify)).setHintTextColor(Color.RED);
            findViewById(R.id.separator3).setBackgroundColor(Color.RED);
            Toast.makeText(getBaseContext(), R.string.verifycode_is_not_valid, Toast.LENGTH_LONG).show();
            return;
        }
        String sFeedURL = "https://shop.example/mobile/m_requests.php?app=yes&t=registerNewUserVerify";

        sFeedURL += "&verifycode="+verify;
        sFeedURL += "&verifyanswer="+verifyAnswer;
        sFeedURL += "&sid="+Functions.sid;
        requestData(sFeedURL);
    }

    /**
     * Raises or lowers the in-flight count; at one or more the register container turns a darker
     * green and the progress bar shows, and at zero the normal color returns and the bar is
     * hidden.
     */
    private void tasksInQueue(boolean increase){
        LinearLayout ll_reg_cont = (LinearLayout)findViewById(R.id.ll_reg_cont);
        ProgressBar progressBar3 = (ProgressBar)findViewById(R.id.progressBar3);

        if (increase){
            tasksInQueue++;
        }else {
            tasksInQueue--;
        }

        if (tasksInQueue >= 1){
            ll_reg_cont.setBackgroundColor(Color.parseColor("#FF62A176"));
            progressBar3.setVisibility(View.VISIBLE);
        }else {
            ll_reg_cont.setBackgroundColor(Color.parseColor("#0aa73c"));
            progressBar3.setVisibility(View.GONE);
        }
    }
}
