/*
 * Shows the shop's about text and contact details inside the toolbar, drawer and cart badge frame
 * that each of these screens builds. onCreate wires the toolbar, the drawer toggle and the header
 * buttons through Functions.prepareView, then fills four text views from the site info kept by
 * Functions. No request is sent here. onResume only refreshes the cart badge, and onPostCreate
 * syncs the drawer icon once the activity state is restored.
 */
package com.application.pid102697;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import com.application.pid102697.helpers.Functions;

import java.util.HashMap;

public class AboutUsActivity extends AppCompatActivity {

    ActionBarDrawerToggle actionBarDrawerToggle;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    Functions functions;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // The listener reads the functions field when a drawer event fires, not when it is built,
        // so it relies on the assignment a few lines below having run. On each drawer state change
        // it lets Functions decide which menu items are visible.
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
        // The header views are looked up first because prepareView works on those exact instances.
        // navigationView fills two of its parameter slots.
        functions.prepareView(toolbar, navigationView, tv_title_head, ibtn_search_head, ibtn_cart_head, ibtn_show_drawer
                , navigationView, drawerLayout, tv_cart_count, actionBarDrawerToggle, getWindow());

        tv_title_head.setText(R.string.about_us_contact_us);

        // the shop's contact data saved from firstPage (Functions.saveSiteInfo)
        HashMap<String, String> siteInfo = Functions.getSiteInfo();
        ((TextView) findViewById(R.id.tv_shop_name)).setText(siteInfo.get("shopName"));
        ((TextView) findViewById(R.id.tv_about_message)).setText(siteInfo.get("aboutmessage"));
        ((TextView) findViewById(R.id.tv_email)).setText(siteInfo.get("email"));
        ((TextView) findViewById(R.id.tv_phone)).setText(siteInfo.get("phone"));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the toggle's icon to the drawer's real open or closed state, which is only known
        // after the activity state is restored.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to this screen, so the badge shows cart changes made on other
        // screens in the meantime.
        functions.viewCartBadge((TextView) findViewById(R.id.tv_cart_count), this);
    }
}
