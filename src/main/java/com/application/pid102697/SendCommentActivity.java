/*
 * Shows a comment form for one product, sends it to the shop server as a GET request and reacts to
 * the server's reply. onCreate builds the shared header and drawer, reads the product id from the
 * "Pid" extra and, for a logged-in user, fills in name, email and mobile. prepareComment encodes
 * and validates the fields, then requestData starts a cAsyncTask whose reply arrives in
 * onTaskCompleted, which parses it in processAnswer and releases the busy counter. The counter
 * tasksInQueue refuses a second request while one is pending, and lastRequest keeps the URL so the
 * error dialog can retry it.
 */
package com.application.pid102697;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.application.pid102697.helpers.Functions;
import com.application.pid102697.helpers.OnTaskCompleted;
import com.application.pid102697.helpers.cAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class SendCommentActivity extends AppCompatActivity implements OnTaskCompleted  {

    ActionBarDrawerToggle actionBarDrawerToggle;
    DrawerLayout drawerLayout    ;
    NavigationView navigationView ;
    Functions functions;
    Toolbar toolbar;

    /**
     * pid comes from the intent extra; uid stays 0 unless the user is logged in, and is sent in
     * the request either way.
     */
    int pid,uid=0;
    /**
     * Last URL sent, reused by the error dialog's retry button.
     */
    String  lastRequest="";
    /**
     * Number of requests in flight; requestData refuses to start another while it is above 0, and
     * the form's busy look follows it.
     */
    int tasksInQueue=0;

    /**
     * On API 17 and later this switches the whole window to right-to-left layout; on older
     * versions it does nothing.
     */
    private void forceRtlIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_comment);



        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The field is overwritten below by a second toggle, so this instance is the registered
        // drawer listener while the second one is passed to prepareView and synced in
        // onPostCreate.
        actionBarDrawerToggle =  new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.drawer_open,R.string.drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        navigationView = (NavigationView)findViewById(R.id.navigation_view);


        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // Refreshes the drawer's menu items whenever the drawer changes state; functions is
        // assigned before any such event can fire.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.drawer_open,R.string.drawer_close)
        {
            @Override
            public void onDrawerStateChanged(int newState) {
                functions.showHideMenuItems(navigationView);
            }
        };


        functions = new Functions(this);
        TextView tv_title_head = (TextView)findViewById(R.id.tv_title_head);
        ImageButton  ibtn_search_head = (ImageButton)findViewById(R.id.ibtn_search_head);
        ImageButton ibtn_cart_head = (ImageButton)findViewById(R.id.ibtn_cart_head);
        ImageButton ibtn_show_drawer = (ImageButton)findViewById(R.id.ibtn_show_drawer);
        TextView tv_cart_count = (TextView)findViewById(R.id.tv_cart_count);

        functions.prepareView(toolbar,navigationView,tv_title_head,ibtn_search_head,  ibtn_cart_head,   ibtn_show_drawer
                ,navigationView,drawerLayout,tv_cart_count,actionBarDrawerToggle,getWindow());

        tv_title_head.setText(R.string.send_comment);
        ibtn_search_head.setVisibility(View.GONE);

         // finish() only schedules closing: onCreate keeps running, so without extras pid stays 0
         // and the form is still set up.
         Bundle extras = getIntent().getExtras();
        if (extras != null) {
           pid  =  extras.getInt("Pid");
        }else{
            finish();
        }

        if(functions.isUserLogin())
        {
            HashMap<String,String>  userInfo = functions.getUserInfo();
            // The stored id must be a numeric string, since parseInt throws on anything else.
            uid = Integer.parseInt(userInfo.get("id"));
            ((EditText)findViewById(R.id.et_fullname)).setText(userInfo.get("fullname"));
            ((EditText)findViewById(R.id.et_email)).setText(userInfo.get("email"));
            ((EditText)findViewById(R.id.et_contact_number)).setText(userInfo.get("mobile"));
        }

        setColors();
    }

    private void setColors()
    {
        int[] appColor = Functions.parseColor(functions.getThemeColor());

        findViewById(R.id.separator1).setBackgroundColor(Color.rgb(appColor[0], appColor[1], appColor[2]));
        findViewById(R.id.separator2).setBackgroundColor(Color.rgb(appColor[0], appColor[1], appColor[2]));
        findViewById(R.id.separator3).setBackgroundColor(Color.rgb(appColor[0], appColor[1], appColor[2]));
        findViewById(R.id.separator4).setBackgroundColor(Color.rgb(appColor[0], appColor[1], appColor[2]));
        findViewById(R.id.separator5).setBackgroundColor(Color.rgb(appColor[0], appColor[1], appColor[2]));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Click handler wired from the layout. Each field is URL-encoded as UTF-8 so spaces,
     * ampersands and non-Latin text survive in the query string; for example "a b&c" becomes
     * "a+b%26c".
     */
    public void prepareComment(View v)
    {
        String fullname =null;
        String message =null;
        String email=null;
        String contact_number= null;
        String website=null;

        EditText et_fullname = (EditText)findViewById(R.id.et_fullname),
                et_message = (EditText)findViewById(R.id.et_message),
                et_email = (EditText)findViewById(R.id.et_email),
                et_website = (EditText)findViewById(R.id.et_website),
                et_contact_number = (EditText)findViewById(R.id.et_contact_number);

        try {
            fullname = URLEncoder.encode(et_fullname.getText().toString(), "UTF-8");
            message = URLEncoder.encode(et_message.getText().toString(), "UTF-8");
            email = URLEncoder.encode(et_email.getText().toString(), "UTF-8");
            contact_number = URLEncoder.encode(et_contact_number.getText().toString(), "UTF-8");
            website = URLEncoder.encode(et_website.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // Validation runs on the encoded text: an empty field stays empty after encoding and
        // fails, while a field of only spaces encodes to plus signs and passes.
        if(validation(fullname,message))
        {
            // All fields, together with the session id, product id and user id, go into one GET
            // query; email, contact number and website are not validated and may be empty.
            String URL = "https://shop.example/mobile/m_requests.php?app=yes&t=sendcomment&sid="+Functions.sid +"&pid="+pid+ "&uid="+uid+"&fullname="+fullname + "&message="+message+"&email="+email +
                    "&contact_number="+contact_number +"&website="+website;

            requestData(URL);
        }
    }

    /**
     * Both checks always run, so every empty required field is marked at once; when both are
     * empty, focus ends on the message field because it is requested last. A field passes as soon
     * as it has one character.
     */
    private boolean validation(String  fullname,String message)
    {
        boolean isValidate = true;
        TextView tv_form_error_lbl = (TextView)findViewById(R.id.tv_form_error_lbl);

        if(fullname.length() < 1)
        {
            EditText ed =    (EditText)findViewById(R.id.et_fullname);
            ed.requestFocus();
            tv_form_error_lbl.setVisibility(View.VISIBLE);
            ed.setHintTextColor(Color.RED);
            findViewById(R.id.separator1).setBackgroundColor(Color.RED);

            isValidate=false;
        }

        if(message.length() < 1)
        {
            EditText ed =    (EditText)findViewById(R.id.et_message);
            ed.requestFocus();
            tv_form_error_lbl.setVisibility(View.VISIBLE);
            ed.setHintTextColor(Color.RED);
            findViewById(R.id.separator5).setBackgroundColor(Color.RED);

            isValidate=false;
        }

        return isValidate;
    }



    @Override
    public void onResume() {
        super.onResume();
        TextView  tv_cart_count = (TextView)findViewById(R.id.tv_cart_count);
       // Refreshes the cart badge each time the screen comes back to the foreground, so the count
       // is current after returning from other screens.
       functions.viewCartBadge(tv_cart_count,this);
    }

    private void requestData(String uri) {
        Log.i("ss :", "SendCommentActivity - requestData : "+uri);
        // Drops the call outright while a request is pending, which guards against double taps;
        // otherwise it marks one task busy and remembers the URL for a retry.
        if(tasksInQueue>0){return;}  tasksInQueue(true);
        lastRequest = uri;


        // The activity is handed to cAsyncTask as its OnTaskCompleted listener; the reply is
        // handled in onTaskCompleted.
        cAsyncTask task = new cAsyncTask(this,getBaseContext());
        task.execute(uri);
    }

    /**
     * errorCode "2" means a connection problem and also reveals a shortcut to the system settings;
     * any other value, including a whole unparseable reply passed on by processAnswer, shows the
     * cannot-find-server text.
     */
    private void showErrorDialog(String errorCode)
    {
        String showMessage="";
        if(errorCode.equals("2")){  showMessage = getString(R.string.error_in_internet_connection);}
        else{showMessage = getString(R.string.cannot_find_server);}

        final Dialog dialog = new Dialog(this , android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.error);
        dialog.findViewById(R.id.rl_error_cont).setBackgroundColor(Color.parseColor("#ffffff"));
        ((TextView)dialog.findViewById(R.id.tv_error)).setText(showMessage);
        // The dialog fills the screen and cannot be cancelled, so the only ways out are the retry
        // button, the settings link, or Back, which closes the activity as well.
        dialog.setCancelable(false);
        dialog.show();

        dialog.setOnKeyListener(
                new Dialog.OnKeyListener()
                {

                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
                    {
                        if (keyCode == KeyEvent.KEYCODE_BACK)
                        {
                            finish();
                            dialog.dismiss();
                        }
                        // Returning true consumes every key, not just Back, so no key reaches the
                        // dialog's default handling.
                        return true;
                    }
                });

        dialog.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // By the time this runs, onTaskCompleted has already decremented the counter after
                // processAnswer returned, so the retry is not blocked by the busy check.
                requestData(lastRequest);
                dialog.dismiss();
            }
        });

        if(errorCode.equals("2"))
        {
            LinearLayout ll_check_net_settings = (LinearLayout)dialog.findViewById(R.id.ll_check_net_settings);
            ll_check_net_settings.setVisibility(View.VISIBLE);
            ll_check_net_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(  new Intent(Settings.ACTION_SETTINGS) );
                }
            });
        }
    }

    void processAnswer(String response)
    {
        Log.i("ss :", "SendCommentActivity - processAnswer - "+response);
        // A valid reply has the form success#task@message with '#' before '@'; a reply with no
        // '#', or with '@' missing (index -1) or placed before '#', goes whole to the error
        // dialog.
        if(response.indexOf("#")==-1 || response.indexOf("@")<response.indexOf("#")){    showErrorDialog(response); return;  }
        String success = response.substring(0, response.indexOf("#"));
        String task = response.substring(response.indexOf("#") + 1, response.indexOf("@"));
        // The message runs from after '@' up to but not including the final character;
        // "0#sendcomment@Bad input;" gives success "0", task "sendcomment" and message "Bad
        // input".
        String receivedMessage = response.substring(response.indexOf("@") + 1, response.length() - 1);

        // contains is used, not equality, and "1" is checked first, so a success part such as "10"
        // counts as success. Only the sendcomment task is acted on; a part containing "0" but no
        // "1" shows the server message as an error toast, and anything else opens the error
        // dialog.
        if (success.contains("1")) {

            switch (task) {
                case "sendcomment":

                    Toast.makeText(getBaseContext(), getString(R.string.your_comment_registered_successfully), Toast.LENGTH_LONG).show();
                    finish();
                    break;
            }
        }
        else if (success.contains("0")) { functions.toastError(receivedMessage); }
        else{  showErrorDialog(response);}
    }

    @Override
    public void onTaskCompleted(String response)
    {
        // The reply is parsed before the counter is released, so while it is being handled a new
        // request is still refused.
        processAnswer(response);
        tasksInQueue(false);
    }

    /**
     * Adjusts the pending count and switches the form between its busy look, one background colour
     * with the progress bar shown, and its idle look, another colour with the bar hidden.
     */
    private void tasksInQueue(boolean increase)
    {
        LinearLayout ll_cont = (LinearLayout)findViewById(R.id.ll_sendCom_cont);
        ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar3);

        if(increase){tasksInQueue++;  }else{tasksInQueue--;}

        if(tasksInQueue>=1)
        {  ll_cont.setBackgroundColor(Color.parseColor("#FF62A176"));    pb.setVisibility(View.VISIBLE); }
        else
        {  ll_cont.setBackgroundColor(Color.parseColor("#0aa73c"));  pb.setVisibility(View.GONE); }
    }
}
