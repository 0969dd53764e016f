/*
 * Fetches and lists the lines of one order. onCreate reads the order number and user id from the
 * intent, puts the order number in the title and sends one getOrderDetails request. The reply
 * reaches processAnswer through cAsyncTask and onTaskCompleted. OrderDetailJSONParser turns its
 * body into the list that OrderDetailsAdapter shows. The tasksInQueue counter keeps one request in
 * flight and drives the progress bar, and the error dialog's retry sends lastRequest again.
 */
package com.application.pid102697;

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

import com.application.pid102697.adapters.OrderDetailsAdapter;
import com.application.pid102697.helpers.Functions;
import com.application.pid102697.helpers.OnTaskCompleted;
import com.application.pid102697.helpers.cAsyncTask;
import com.application.pid102697.models.OrderDetail;
import com.application.pid102697.parsers.OrderDetailJSONParser;

import java.util.List;

public class OrderDetailsActivity extends AppCompatActivity implements OnTaskCompleted {

    ActionBarDrawerToggle actionBarDrawerToggle;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    Functions functions;
    Toolbar toolbar;
    ListView listView;

    String lastRequest = "";
    int tasksInQueue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close)
        {
            @Override
            public void onDrawerStateChanged(int newState) {
                // Read when a drawer event fires, by which time functions has been assigned below.
                // Functions then decides which menu items show.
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

        // oid: the order number (a Long put as Serializable), uid: 0 for a guest who searched by tracking number
        long oid = getIntent().getLongExtra("oid", 0);
        // Missing extras fall back to 0 for both ids, and those zeros are sent as they are.
        int uid = getIntent().getIntExtra("uid", 0);
        // Example: oid 1205 gives the order_details string, a space and "1205".
        tv_title_head.setText(getString(R.string.order_details) + " " + oid);

        listView = (ListView) findViewById(R.id.lv_order_details);
        // Both ids are numbers, so they go into the query without encoding.
        requestData("https://shop.example/mobile/m_requests.php?app=yes&t=getOrderDetails&oid=" + oid + "&uid=" + uid + "&sid=" + Functions.sid);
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
        Log.i("ss :", "OrderDetailsActivity - requestData : " + uri);
        // A call made while a request is pending is dropped, and lastRequest keeps the earlier URI
        // for retry.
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
        Log.i("ss :", "OrderDetailsActivity - processAnswer - " + response);
        // answer format: <status>#<action>@<text>, last character dropped
        if (response.indexOf("#") == -1 || response.indexOf("@") < response.indexOf("#")) { showErrorDialog(response); return; }
        String success = response.substring(0, response.indexOf("#"));
        String task = response.substring(response.indexOf("#") + 1, response.indexOf("@"));
        String receivedMessage = response.substring(response.indexOf("@") + 1, response.length() - 1);

        // Any status containing the digit 1 counts as success. Other actions are ignored.
        if (success.contains("1")) {
            switch (task) {
                case "getOrderDetails":
                    List<OrderDetail> orderDetails = OrderDetailJSONParser.parseFeed(receivedMessage);
                    // When the parser returns null, no adapter is set and no dialog appears, so
                    // the list stays empty.
                    if (orderDetails != null) {
                        listView.setAdapter(new OrderDetailsAdapter(this, R.layout.item_order_details, orderDetails));
                    }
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
