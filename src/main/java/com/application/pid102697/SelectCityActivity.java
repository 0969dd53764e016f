/*
 * Lets the user pick a province and then a city from two spinners filled from the local database,
 * and saves the choice before moving on to the cart screen. onCreate builds the shared toolbar and
 * drawer through Functions, loads the province list, and wires the province spinner so each
 * selection refills the city spinner. doSave reads both spinners, stores the province and city ids
 * in the "UserInfo" preferences and starts CartActivity. The province spinner's position doubles
 * as the province id, with position 0 meaning nothing is chosen yet.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.application.pid102697.helpers.DBHelper;
import com.application.pid102697.helpers.Functions;
import com.application.pid102697.widgets.ArrayAdapter_BYekan_En;

import java.util.ArrayList;
import java.util.Arrays;

public class SelectCityActivity extends AppCompatActivity {
    ActionBarDrawerToggle actionBarDrawerToggle;
    DrawerLayout drawerLayout    ;
    NavigationView navigationView ;
    Functions functions;
    Toolbar toolbar;
    Spinner sp_province, sp_city;
    /**
     * Created in onCreate and reused by the province listener and by doSave, so both depend on
     * onCreate having run first.
     */
    DBHelper appdb;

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
        setContentView(R.layout.activity_select_city);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The field is overwritten a few steps later by a second toggle, so the instance
        // registered here as drawer listener is not the one later passed to prepareView and synced
        // in onPostCreate.
        actionBarDrawerToggle =  new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.drawer_open,R.string.drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        navigationView = (NavigationView)findViewById(R.id.navigation_view);


        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // Refreshes the drawer's menu items whenever the drawer changes state; functions is read
        // when the callback fires, by which time it has been assigned below.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.drawer_open,R.string.drawer_close)
        {
            @Override
            public void onDrawerStateChanged(int newState) {
                functions.showHideMenuItems(navigationView);
            }
        };

        functions = new Functions(this);
        TextView tv_title_head = (TextView)findViewById(R.id.tv_title_head);
        ImageButton   ibtn_search_head = (ImageButton)findViewById(R.id.ibtn_search_head);
        ImageButton ibtn_cart_head = (ImageButton)findViewById(R.id.ibtn_cart_head);
        ImageButton ibtn_show_drawer = (ImageButton)findViewById(R.id.ibtn_show_drawer);
        TextView tv_cart_count = (TextView)findViewById(R.id.tv_cart_count);

        // Hands every header view and the second toggle to Functions to set up the shared header;
        // navigationView fills two of the parameters.
        functions.prepareView(toolbar,navigationView,tv_title_head,ibtn_search_head,  ibtn_cart_head,   ibtn_show_drawer
                ,navigationView,drawerLayout,tv_cart_count,actionBarDrawerToggle,getWindow());

        tv_title_head.setText(getString(R.string.select_city));

        sp_province = (Spinner)findViewById(R.id.sp_province);
        appdb = new DBHelper(SelectCityActivity.this);
        // The database returns a plain array, which is copied into an ArrayList for the custom
        // adapter.
        String[] allProvinceArr = appdb.allProvinces(this);
        ArrayList<String>  allProvince = new ArrayList<String>(Arrays.asList(allProvinceArr));

        ArrayAdapter<String> dataAdapter_province ;
        dataAdapter_province = new ArrayAdapter_BYekan_En (this,R.layout.simple_spinner_item, allProvince);
        dataAdapter_province.setDropDownViewResource(android.R.layout.simple_spinner_item);
        sp_province.setAdapter(dataAdapter_province);

        sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the no-choice entry, so the city spinner gets a single placeholder
                // item with the select_city text instead of a database query.
                if(position==0)
                {
                    String[] allCityArr =  { getBaseContext().getResources().getString(R.string.select_city)};
                    ArrayList<String> allCity = new ArrayList<String>(Arrays.asList(allCityArr));

                    sp_city = (Spinner)findViewById(R.id.sp_city);
                    ArrayAdapter<String> dataAdapter;
                    dataAdapter = new ArrayAdapter_BYekan_En (getBaseContext(),R.layout.simple_spinner_item, allCity);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                    sp_city.setAdapter(dataAdapter);
                    dataAdapter.notifyDataSetChanged();
                }
                else
                {
                    // Any other position is passed straight through as the province id, so the
                    // order of the province list must match the ids; picking the third entry
                    // (position 2) loads the cities of province 2.
                    ArrayList<String> allCities = appdb.getCitiesNameByProvinceId(position);

                    Spinner sp_city = (Spinner)findViewById(R.id.sp_city);
                    ArrayAdapter<String> dataAdapter;
                    dataAdapter =new ArrayAdapter_BYekan_En (getBaseContext(),R.layout.simple_spinner_item,allCities);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                    sp_city.setAdapter(dataAdapter);
                    dataAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        setColors();
    }

    private void setColors()
    {
        // parseColor turns the theme colour into an array whose first three values are used as
        // red, green and blue for both separators.
        int[] appColor = Functions.parseColor(functions.getThemeColor());
        findViewById(R.id.separator1).setBackgroundColor(Color.rgb(appColor[0], appColor[1], appColor[2]));
        findViewById(R.id.separator2).setBackgroundColor(Color.rgb(appColor[0], appColor[1], appColor[2]));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer icon with the drawer's open or closed state once the activity has
        // finished restoring it.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Click handler wired from the layout. It refuses to continue while the province spinner is on
     * its placeholder, marking separator1 red and showing a toast; the city spinner itself is not
     * checked.
     */
    public void doSave(View v) {
        if(sp_province.getSelectedItemPosition()==0)
        { findViewById(R.id.separator1).setBackgroundColor(Color.RED);
            Toast.makeText(this,R.string.please_select_province_city_to_continue,Toast.LENGTH_SHORT).show();

            return;
        }

        SharedPreferences settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The city id is looked up from the province position plus the selected city's display
        // text, so that text must match what getCityId searches for; both ids are stored as
        // strings.
        editor.putString("city_id",String.valueOf(appdb.getCityId(((Spinner) findViewById(R.id.sp_province)).getSelectedItemPosition()  ,   ((Spinner) findViewById(R.id.sp_city)).getSelectedItem().toString())) );
        editor.putString("province_id",String.valueOf(sp_province.getSelectedItemPosition()));
        // commit writes synchronously, so the values are saved before CartActivity is started.
        editor.commit();

        startActivity(new Intent(getBaseContext(), CartActivity.class));
    }
}
