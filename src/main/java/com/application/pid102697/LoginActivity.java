/*
 * Signs a user in. doLogin checks the two fields and sends them URL-encoded in a login request. On
 * a successful reply, saveUser writes the returned profile into the "UserInfo" preferences and
 * closes the screen. Requests run on cAsyncTask and return through onTaskCompleted to
 * processAnswer, which splits the reply into status, action and body. tasksInQueue allows one
 * request at a time and drives the progress bar, and lastRequest is what the error dialog's retry
 * sends again.
 */
package com.application.pid102697;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.application.pid102697.helpers.Functions;
import com.application.pid102697.helpers.OnTaskCompleted;
import com.application.pid102697.helpers.cAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginActivity extends AppCompatActivity implements OnTaskCompleted {

    ActionBarDrawerToggle actionBarDrawerToggle;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    Functions functions;
    Toolbar toolbar;

    String lastRequest = "";
    int tasksInQueue = 0;

    // the UserInfo keys Functions.getUserInfo reads
    static final String[] USER_KEYS = {"id", "fullname", "idcode", "email", "email_verified", "mobile",
            "mobile_verified", "city_id", "province_id", "address", "code_posti"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close)
        {
            @Override
            public void onDrawerStateChanged(int newState) {
                // Read at event time, after functions is assigned below. It lets Functions toggle
                // the menu items on each drawer state change.
                functions.showHideMenuItems(navigationView);
            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        functions = new Functions(this);
        TextView tv_title_head = (TextView) findViewById(R.id.tv_title_head);
        ImageButton ibtn_search_head = (ImageButton) findViewById(R.id.ibtn_search_head);
        ImageButton ibtn_cart_head = (ImageButton) findViewById(R.id.ibtn_cart_head);
        ImageButton ibtn_show_drawer = (ImageButton) findViewById(R.id.ibtn_show_drawer);
        TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
        functions.prepareView(toolbar, navigationView, tv_title_head, ibtn_search_head, ibtn_cart_head, ibtn_show_drawer
                , navigationView, drawerLayout, tv_cart_count, actionBarDrawerToggle, getWindow());

        tv_title_head.setText(R.string.login);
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

    @Override
    public void onResume() {
        super.onResume();
        functions.viewCartBadge((TextView) findViewById(R.id.tv_cart_count), this);
    }

    /**
     * Takes a View so it can be bound as a layout click handler. The username is trimmed but the
     * password is sent exactly as typed. If either is empty, a toast appears and no request goes
     * out.
     */
    public void doLogin(View v) {
        String username = ((EditText) findViewById(R.id.et_username)).getText().toString().trim();
        String pass = ((EditText) findViewById(R.id.et_pass)).getText().toString();
        if (username.length() == 0 || pass.length() == 0) {
            Toast.makeText(this, R.string.all_required_fields_must_be_filled, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Both values are encoded as UTF-8, so characters such as '&' or spaces cannot break
            // the query string. If the encoding is reported unsupported, the exception is only
            // printed and no request is made.
            requestData("https://shop.example/mobile/m_requests.php?app=yes&t=login&username=" + URLEncoder.encode(username, "UTF-8")
                    + "&pass=" + URLEncoder.encode(pass, "UTF-8") + "&sid=" + Functions.sid);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens sign-up on top of this screen, which stays in the back stack.
     */
    public void gotoSignUp(View v) {
        startActivity(new Intent(this, SignUpActivity.class));
    }

    public void gotoForgetPass(View v) {
        startActivity(new Intent(this, PassRestActivity.class));
    }

    // body: {"id":"7","fullname":"..",...} with the UserInfo keys, all JSON strings
    private void saveUser(String body) {
        try {
            JSONObject user = new JSONObject(body);
            SharedPreferences.Editor editor = getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
            for (String key : USER_KEYS) {
                // getString throws when a key is missing. One absent key therefore sends the whole
                // body to the error dialog, and none of the keys are committed.
                editor.putString(key, user.getString(key));
            }
            // commit writes synchronously, so the profile is stored before finish closes the
            // screen.
            editor.commit();
            finish();
        } catch (JSONException e) {
            showErrorDialog(body);
        }
    }

    private void requestData(String uri) {
        Log.i("ss :", "LoginActivity - requestData : " + uri);
        // A second tap while a login is pending is ignored, not queued.
        if (tasksInQueue > 0) { return; }
        tasksInQueue(true);
        lastRequest = uri;
        cAsyncTask task = new cAsyncTask(this, getBaseContext());
        task.execute(uri);
    }

    private void showErrorDialog(String errorCode) {
        functions.showErrorDialog(this, errorCode, new Runnable() {
            @Override
            public void run() {
                requestData(lastRequest);
            }
        });
    }

    void processAnswer(String response) {
        Log.i("ss :", "LoginActivity - processAnswer - " + response);
        // answer format: <status>#<action>@<text>, last character dropped
        if (response.indexOf("#") == -1 || response.indexOf("@") < response.indexOf("#")) { showErrorDialog(response); return; }
        String success = response.substring(0, response.indexOf("#"));
        String task = response.substring(response.indexOf("#") + 1, response.indexOf("@"));
        String receivedMessage = response.substring(response.indexOf("@") + 1, response.length() - 1);

        if (success.contains("1")) {
            switch (task) {
                case "login":
                    saveUser(receivedMessage);
                    break;
            }
        }
        else { functions.toastError(receivedMessage); }
    }

    @Override
    public void onTaskCompleted(String response) {
        // Lowered before processing, so a retry from the error dialog is not blocked.
        tasksInQueue(false);
        processAnswer(response);
    }

    private void tasksInQueue(boolean increase) {
        if (increase) { tasksInQueue++; } else { tasksInQueue--; }
        ((ProgressBar) findViewById(R.id.progressBar3)).setVisibility(tasksInQueue >= 1 ? View.VISIBLE : View.GONE);
    }
}
