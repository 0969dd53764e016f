/*
 * Lists orders and lets the user search them, in one of two modes chosen by uid. A logged-in user
 * (uid not 0) gets the whole order list fetched once, and later typing filters that cached JSON
 * locally in doSearchIn. A guest (uid 0) types a tracking number, and each change of at least 13
 * characters fetches a single order online. Every request goes through requestData and a
 * cAsyncTask, and replies come back through onTaskCompleted to processAnswer and then
 * processOrderData. The tasksInQueue counter hides the list and shows a progress bar while
 * requests are pending.
 */
package com.application.pid102697;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.application.pid102697.adapters.OrderListAdapter;
import com.application.pid102697.helpers.Functions;
import com.application.pid102697.helpers.OnTaskCompleted;
import com.application.pid102697.helpers.cAsyncTask;
import com.application.pid102697.models.OrderList;
import com.application.pid102697.parsers.OrderListJSONParser;

import java.util.HashMap;
import java.util.List;

public class TrackOrdersActivity extends ListActivity implements OnTaskCompleted {

    Toolbar toolbar;
    DrawerLayout drawerLayout;
    android.support.v7.app.ActionBarDrawerToggle actionBarDrawerToggle;
    NavigationView navigationView;
    Functions functions;
    ListView listView;
    EditText et_search;

    /**
     * User data from the login store; only its "id" entry is read, to set uid.
     */
    HashMap<String,String> userInfo;

    /**
     * 0 means guest mode; the text watcher, the IME action and the order-details intent all branch
     * on or pass this value.
     */
    int uid;
    /**
     * Raw JSON of the last successful order reply; doSearchIn parses it again on every search so
     * that each filter starts from the full list.
     */
    String sAnswerOrderList;
    List<OrderList> orderList;

    String lastRequest = "";
    /**
     * Pending-request count; requestData here has no guard, so overlapping guest searches can
     * raise it above 1, and the list stays hidden until all of them return.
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
        Log.i("ss :","TrackOrdersActivity - onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_orders);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        actionBarDrawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.drawer_open,R.string.drawer_close);

        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        functions = new Functions(this);
        TextView tv_title_head = (TextView)findViewById(R.id.tv_title_head);
        ImageButton ibtn_search_head = (ImageButton)findViewById(R.id.ibtn_search_head);
        ImageButton ibtn_cart_head = (ImageButton)findViewById(R.id.ibtn_cart_head);
        ImageButton ibtn_show_drawer = (ImageButton)findViewById(R.id.ibtn_show_drawer);
        TextView tv_cart_count = (TextView)findViewById(R.id.tv_cart_count);
        functions.prepareView(toolbar, navigationView, tv_title_head, ibtn_search_head, ibtn_cart_head, ibtn_show_drawer
                ,navigationView,drawerLayout, tv_cart_count, actionBarDrawerToggle, getWindow());

        listView = getListView();
        et_search = (EditText)findViewById(R.id.et_search);

        tv_title_head.setText(R.string.track_orders);
        // A logged-in user's orders are requested right away; guests get a hint asking for a
        // tracking number and no request is sent.
        if (functions.isUserLogin()) {
            userInfo = functions.getUserInfo();
            // The stored id is parsed as an integer, so uid is nonzero only for a user whose id is
            // not "0".
            uid = Integer.parseInt(userInfo.get("id"));
            String sFeedURL = "https://shop.example/mobile/m_requests.php?app=yes&t=getUserOrders";
            sFeedURL += "&uid="+String.valueOf(uid);
            sFeedURL += "&sid="+Functions.sid;
            requestData(sFeedURL);
        }else {
            uid = 0;
            et_search.setHint(R.string.enter_track_number);
        }
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Logged-in users filter locally on every keystroke, so no network call is made
                // while typing.
                if (uid != 0) {
                    doSearchIn(cs.toString());
                }else {
                    if ((orderList != null)) {
                        // In guest mode each change first empties the shown list, removing from
                        // the end so the remaining indices stay valid.
                        for (int i = orderList.size() - 1; i >= 0; i--) {
                           orderList.remove(i);
                        }
                    }
                    listView.setVisibility(View.GONE);
                    findViewById(R.id.tv_lbl_no_item).setVisibility(View.VISIBLE);

                    // An online lookup starts only once the text has at least 13 characters, so
                    // typing a 15-character number sends three requests, at lengths 13, 14 and 15.
                    if (cs.toString().length() >= 13) {
                        doSearchOnline(cs.toString());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // Pressing the keyboard's send action runs the same search as typing; in guest
                // mode doSearchOnline repeats the length check and shows a toast when the text is
                // shorter than 13 characters.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (uid != 0) {
                        doSearchIn(et_search.getText().toString());
                    }else {
                        doSearchOnline(et_search.getText().toString());
                    }
                    handled = true;
                }
                return handled;
            }
        });


        setColors();
    }

    /**
     * Looks up one order by tracking number; fewer than 13 characters only shows a toast saying
     * how long the number must be.
     */
    private void doSearchOnline(String search_str){
        Log.i("ss :","TrackOrdersActivity - doSearchOnline");

        if (search_str.length() < 13){
            Toast.makeText(TrackOrdersActivity.this, getString(R.string.track_number_is_131415_digits), Toast.LENGTH_SHORT).show();
            return;
        }
        String sFeedURL = "https://shop.example/mobile/m_requests.php?app=yes&t=getSingleOrderByTrack";
        sFeedURL += "&tid="+search_str;
        sFeedURL += "&sid="+Functions.sid;
        requestData(sFeedURL);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        actionBarDrawerToggle.syncState();
    }

    public void onBackPressed(){
        finish();
    }

    private void setColors() {
        String theme_color = functions.getThemeColor();
        int []rgb = Functions.parseColor(theme_color);
        findViewById(R.id.separator1).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
    }

    private void processOrderData(String sAnswer) {
        // The text "NoItemsWereFound" is treated as an empty result, and the previous cache in
        // sAnswerOrderList is kept.
        if (sAnswer.equals("NoItemsWereFound")){
            listView.setVisibility(View.GONE);
            findViewById(R.id.tv_lbl_no_item).setVisibility(View.VISIBLE);
            return;
        }
        // Cached before parsing so that later doSearchIn calls can filter the complete reply.
        sAnswerOrderList = sAnswer;

        orderList = OrderListJSONParser.parseFeed(sAnswer);
        OrderListAdapter adapter = new OrderListAdapter(this, R.layout.item_orderlist, orderList);
        setListAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Opens the details of the tapped order, passing its id and the current uid, which
                // is 0 for a guest lookup.
                Intent i = new Intent(getBaseContext(),
                        OrderDetailsActivity.class);
                i.putExtra("oid", orderList.get(position).getId());
                i.putExtra("uid", uid);

                startActivity(i);
            }
        });
        // A null parse result and an empty list both show the no-items label instead of the list.
        if (orderList == null ){
            listView.setVisibility(View.GONE);
            findViewById(R.id.tv_lbl_no_item).setVisibility(View.VISIBLE);
        }else if (orderList.size() > 0){
            findViewById(R.id.tv_lbl_no_item).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }else {
            listView.setVisibility(View.GONE);
            findViewById(R.id.tv_lbl_no_item).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Filters orders by substring: an order stays if its id, price or status contains the text, so
     * for example "12" keeps order id 1203; an empty text keeps every order that has any of these
     * fields.
     */
    private void doSearchIn(String sText){
        orderList = OrderListJSONParser.parseFeed(sAnswerOrderList);
        if (orderList != null) {
            // The loop runs from the end so that removing an item does not shift the items not yet
            // checked.
            for (int i = orderList.size() - 1; i >= 0; i--) {
                boolean matches = false;
                if ((orderList.get(i).getId() != null) && orderList.get(i).getId().toString().contains(sText)) {
                    matches = true;
                } else if ((orderList.get(i).getPrice() != null) && orderList.get(i).getPrice().contains(sText)) {
                    matches = true;
                } else if ((orderList.get(i).getStatus() != null) && orderList.get(i).getStatus().contains(sText)) {
                    matches = true;
                }
                if (!matches) {
                    orderList.remove(i);
                }
            }

        }
        if (orderList != null ){
            // A new adapter is set on every search because orderList is replaced by a freshly
            // parsed list each time.
            OrderListAdapter adapter = new OrderListAdapter(this, R.layout.item_orderlist, orderList);

            setListAdapter(adapter);
            adapter.notifyDataSetChanged();
            if (orderList.size() > 0){
                findViewById(R.id.tv_lbl_no_item).setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.tv_lbl_no_item).setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }else {
            findViewById(R.id.tv_lbl_no_item).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        TextView tv_cart_count = (TextView)findViewById(R.id.tv_cart_count);
        functions.viewCartBadge(tv_cart_count, TrackOrdersActivity.this);
    }

    private void requestData(String uri) {
        // Unlike registration there is no in-flight check, so each call starts a new task and
        // raises the counter.
        tasksInQueue(true);
        lastRequest = uri;
        cAsyncTask task = new cAsyncTask(TrackOrdersActivity.this,TrackOrdersActivity.this.getBaseContext());
        task.execute(uri);
    }


    /**
     * Same full-screen error dialog as registration: "2" selects the connection message and the
     * settings link, and retry resends lastRequest.
     */
    private void showErrorDialog(final String sAnswer){
        String error_message = "";
        if (sAnswer.equals("2")){
            error_message = getString(R.string.error_in_internet_connection);
        }else {
            error_message = getString(R.string.cannot_find_server);
        }

        final Dialog dialog = new Dialog(TrackOrdersActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.error);

        dialog.findViewById(R.id.rl_error_cont).setBackgroundColor(Color.parseColor("#ffffff"));
        TextView tv_error = ((TextView)dialog.findViewById(R.id.tv_error));
        tv_error.setText(error_message);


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
                requestData(lastRequest);
                dialog.dismiss();
            }
        });
        if (sAnswer.equals("2")){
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
        Log.i("ss :","TrackOrdersActivity - processAnswer - "+sAnswer);
        // answer format: <status>#<action>@<text>, last character dropped
        if (sAnswer.indexOf("#") == -1 || sAnswer.indexOf("@") < sAnswer.indexOf("#")){
            showErrorDialog(sAnswer);
            return;
        }
        String sStatusCode = sAnswer.substring(0, sAnswer.indexOf("#"));
        String sAction = sAnswer.substring(sAnswer.indexOf("#") + 1, sAnswer.indexOf("@"));
        String sAnswerText = sAnswer.substring(sAnswer.indexOf("@") +1,sAnswer.length()-1);

        if(sStatusCode.contains("1")){
            switch (sAction) {
                case "getUserOrders":
                case "getSingleOrderByTrack": {
                    processOrderData(sAnswerText);
                }break;
            }
        }else{
            // A status without "1" also opens the error dialog, passing the whole answer, so the
            // server-not-found message is shown.
            showErrorDialog(sAnswer);
        }
    }

    @Override
    public void onTaskCompleted(String sAnswer) {
        // The counter is lowered before processing because tasksInQueue makes the list visible at
        // zero; processOrderData can then hide it again for an empty result, which would not
        // happen in the reverse order.
        tasksInQueue(false);
        processAnswer(sAnswer);
    }

    /**
     * While one or more requests are pending the list is hidden and the progress bar shows; at
     * zero the bar is hidden and the list is shown again.
     */
    private void tasksInQueue(boolean increase){
        ProgressBar progressBar5 = (ProgressBar)findViewById(R.id.progressBar5);

        if (increase){
            tasksInQueue++;
        }else {
            tasksInQueue--;
        }

        if (tasksInQueue >= 1){
            listView.setVisibility(View.GONE);
            progressBar5.setVisibility(View.VISIBLE);
        }else {
            progressBar5.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
