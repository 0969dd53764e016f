/*
 * Shows the order summary before submitting. It lists the cart lines that CartActivity last
 * computed, read-only, and the customer details passed from CustomerDetailsActivity as a labelled
 * text block. submitOrder builds one request from the user profile, a new cart token, the payment
 * type, the items and every customer field, and sends it through requestData and cAsyncTask. On a
 * successful reply, processAnswer opens the returned payment page in WebViewActivity and closes
 * this screen. tasksInQueue keeps one request in flight and drives the progress bar, and
 * lastRequest is sent again by the error dialog's retry.
 */
package com.application.pid102697;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.application.pid102697.adapters.CartAdapter;
import com.application.pid102697.helpers.DBHelper;
import com.application.pid102697.helpers.Functions;
import com.application.pid102697.helpers.OnTaskCompleted;
import com.application.pid102697.helpers.cAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class ProformaActivity extends AppCompatActivity implements OnTaskCompleted {

    ActionBarDrawerToggle actionBarDrawerToggle;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    Functions functions;
    Toolbar toolbar;

    /**
     * Holds a reference to CartActivity's static list, not a copy, so this screen and the cart
     * share the same lines.
     */
    ArrayList<DBHelper.CartItem> items;
    /**
     * Keys used here are fullname, idcode, email, tel, city, province, address and zipcode. Each
     * value must be non-null, because its length is read and it is URL-encoded.
     */
    HashMap<String, String> customerDetails;
    String typePayment;
    String lastRequest = "";
    int tasksInQueue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proforma);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close)
        {
            @Override
            public void onDrawerStateChanged(int newState) {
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

        tv_title_head.setText(R.string.proforma);

        // extras from CustomerDetailsActivity.gotoFactor
        typePayment = getIntent().getStringExtra("typePayment");
        // An unchecked cast; the extra must be a HashMap of strings.
        customerDetails = (HashMap<String, String>) getIntent().getSerializableExtra("CustomerDetails");

        // Used only to turn the city and province ids into names for display.
        DBHelper appdb = new DBHelper(this);
        // the lines as CartActivity.processCart computed them (discount, price and stock from the server)
        items = CartActivity.items;
        // 1: quantities are only displayed
        ((ListView) findViewById(R.id.lv_proforma)).setAdapter(new CartAdapter(this, R.layout.item_cart, items, 1));

        // province and city arrive as DB ids ("" when the field is inactive)
        String address = customerDetails.get("address");
        // City is prepended first and province second, so the text reads province, separator,
        // city, separator, address. parseInt throws on a non-numeric id; only the empty string is
        // skipped.
        if (customerDetails.get("city").length() > 0) {
            address = appdb.getCityNameByCityId(Integer.parseInt(customerDetails.get("city"))) + "\u060c " + address;
        }
        if (customerDetails.get("province").length() > 0) {
            address = appdb.getProvinceNameByProvinceId(Integer.parseInt(customerDetails.get("province"))) + "\u060c " + address;
        }
        // Each non-empty field becomes one "label: value" line and empty fields are left out. trim
        // then drops the final newline.
        String details = detailLine(R.string.fullname, customerDetails.get("fullname"))
                + detailLine(R.string.idcode, customerDetails.get("idcode"))
                + detailLine(R.string.email, customerDetails.get("email"))
                + detailLine(R.string.phone_number, customerDetails.get("tel"))
                + detailLine(R.string.address, address)
                + detailLine(R.string.postal_code, customerDetails.get("zipcode"));
        ((TextView) findViewById(R.id.tv_customer_details)).setText(details.trim());
    }

    /**
     * Example: a value "X" gives the label text, ": X" and a newline, while "" gives "", so the
     * line disappears. value must not be null.
     */
    private String detailLine(int label, String value) {
        return value.length() > 0 ? getString(label) + ": " + value + "\n" : "";
    }

    public void submitOrder(View v) {
        // Checked before SetCartRandStr(true) runs, so a second tap while the order is pending
        // does not create another cart token.
        if (tasksInQueue > 0) { return; }
        HashMap<String, String> userInfo = functions.getUserInfo();
        // the new cart token is kept until MainActivity's getCartAfterOrder clears it
        String url = "https://shop.example/mobile/m_requests.php?app=yes&t=submitOrder&sid=" + Functions.sid
                + "&uid=" + userInfo.get("id") + "&cart=" + functions.SetCartRandStr(true)
                + "&typePayment=" + typePayment + "&city_id=" + userInfo.get("city_id")
                + "&items=" + CartActivity.prepareItemsToSend(items);
        // The customer fields are sent URL-encoded. City and province go as their DB ids, unlike
        // the display text built in onCreate.
        String[] keys = {"fullname", "idcode", "email", "tel", "city", "province", "address", "zipcode"};
        try {
            for (String key : keys) {
                url += "&" + key + "=" + URLEncoder.encode(customerDetails.get(key), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is reported unsupported, the loop stops early and the URL is sent with only
            // the fields appended so far.
            e.printStackTrace();
        }
        requestData(url);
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

    private void requestData(String uri) {
        Log.i("ss :", "ProformaActivity - requestData : " + uri);
        // A call made while a request is pending is dropped, and lastRequest keeps the earlier
        // URI.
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
        Log.i("ss :", "ProformaActivity - processAnswer - " + response);
        // answer format: <status>#<action>@<text>, last character dropped
        if (response.indexOf("#") == -1 || response.indexOf("@") < response.indexOf("#")) { showErrorDialog(response); return; }
        String success = response.substring(0, response.indexOf("#"));
        String task = response.substring(response.indexOf("#") + 1, response.indexOf("@"));
        String receivedMessage = response.substring(response.indexOf("@") + 1, response.length() - 1);

        if (success.contains("1")) {
            switch (task) {
                case "submitOrder":
                    // the order's payment page; WebViewActivity empties the local cart
                    Intent intent = new Intent(this, WebViewActivity.class);
                    // The body is the payment page address, passed on unchanged.
                    intent.putExtra("URL", receivedMessage);
                    startActivity(intent);
                    // Closing this screen means Back from the payment page does not return to the
                    // already submitted proforma.
                    finish();
                    break;
            }
        }
        else { showErrorDialog(response); }
    }

    @Override
    public void onTaskCompleted(String response) {
        // Lowered before processing, so a retry from the error dialog can start.
        tasksInQueue(false);
        processAnswer(response);
    }

    private void tasksInQueue(boolean increase) {
        if (increase) { tasksInQueue++; } else { tasksInQueue--; }
        ((ProgressBar) findViewById(R.id.progressBar3)).setVisibility(tasksInQueue >= 1 ? View.VISIBLE : View.GONE);
    }
}
