/*
 * Loads the shop's category list from the server once in onCreate and shows it in a ListView;
 * tapping a row opens ProductsListActivity for that category. Requests run on cAsyncTask, which
 * calls back onTaskCompleted. processAnswer then splits the reply into status, action and body,
 * and showCategories parses the getCategories body into Category objects. The tasksInQueue counter
 * allows one request at a time and drives the progress bar. lastRequest holds the URI that the
 * error dialog's retry sends again.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.application.pid102697.adapters.CategoryAdapter;
import com.application.pid102697.helpers.Functions;
import com.application.pid102697.helpers.OnTaskCompleted;
import com.application.pid102697.helpers.cAsyncTask;
import com.application.pid102697.models.Category;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CategoriesActivity extends AppCompatActivity implements OnTaskCompleted {

    ActionBarDrawerToggle actionBarDrawerToggle;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    Functions functions;
    Toolbar toolbar;
    ListView listView;

    /**
     * Each showCategories call replaces this list rather than clearing it, and the click listener
     * indexes into whichever list is current.
     */
    List<Category> categories = new ArrayList<Category>();
    String lastRequest = "";
    /**
     * Number of requests in flight; requestData refuses new ones while it is above zero.
     */
    int tasksInQueue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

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

        tv_title_head.setText(R.string.categories);

        listView = (ListView) findViewById(R.id.lv_categories);
        // CategoryAdapter only drills into children and back; a tap on a row opens that category's products.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CategoriesActivity.this, ProductsListActivity.class);
                // Passes both id and name, so the product screen can query by id and show the name
                // without a lookup.
                intent.putExtra("cid", categories.get(position).getId());
                intent.putExtra("cname", categories.get(position).getName());
                startActivity(intent);
            }
        });

        // Functions.sid is appended to every request URL in these screens.
        requestData("https://shop.example/mobile/m_requests.php?app=yes&t=getCategories&sid=" + Functions.sid);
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

    // body: flat JSON array of {"id","name","pcid","image","hassub","order"}; pcid 0 = top level
    private void showCategories(String body) {
        // A fresh list is made for each reply. If a JSON error stops the loop, the categories read
        // before it are kept and still shown.
        categories = new ArrayList<Category>();
        try {
            JSONArray ja = new JSONArray(body);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                Category category = new Category();
                category.setId(jo.getInt("id"));
                category.setName(jo.getString("name"));
                category.setPcid(jo.getInt("pcid"));
                // optString yields an empty string when "image" is absent. The other keys use
                // getters that throw instead, which ends the loop.
                category.setPhoto(jo.optString("image"));
                // Only 1 gives true; any other integer gives false.
                category.setHassub(jo.getInt("hassub") == 1);
                category.setOrder(jo.getInt("order"));
                categories.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is set even after a parse error, so a partial or empty list replaces the old
        // one.
        listView.setAdapter(new CategoryAdapter(this, R.layout.item_cats, categories));
    }

    private void requestData(String uri) {
        Log.i("ss :", "CategoriesActivity - requestData : " + uri);
        // A call made while another request is pending is dropped, not queued, and lastRequest
        // keeps the earlier URI.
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
        Log.i("ss :", "CategoriesActivity - processAnswer - " + response);
        // answer format: <status>#<action>@<text>, last character dropped
        if (response.indexOf("#") == -1 || response.indexOf("@") < response.indexOf("#")) { showErrorDialog(response); return; }
        String success = response.substring(0, response.indexOf("#"));
        String task = response.substring(response.indexOf("#") + 1, response.indexOf("@"));
        // Example: for "1#getCategories@[]x" the '#' is at 1 and the '@' at 15, so success is "1",
        // task is "getCategories" and receivedMessage is substring(16, 18), which is "[]".
        String receivedMessage = response.substring(response.indexOf("@") + 1, response.length() - 1);

        // Any status that contains the digit 1 counts as success. A successful reply with an
        // action not listed below does nothing.
        if (success.contains("1")) {
            switch (task) {
                case "getCategories":
                    showCategories(receivedMessage);
                    break;
            }
        }
        else { showErrorDialog(response); }
    }

    @Override
    public void onTaskCompleted(String response) {
        // The counter is lowered before processing, so a retry started from the error dialog is
        // not blocked by this finished request.
        tasksInQueue(false);
        processAnswer(response);
    }

    private void tasksInQueue(boolean increase) {
        if (increase) { tasksInQueue++; } else { tasksInQueue--; }
        ((ProgressBar) findViewById(R.id.progressBar3)).setVisibility(tasksInQueue >= 1 ? View.VISIBLE : View.GONE);
    }
}
