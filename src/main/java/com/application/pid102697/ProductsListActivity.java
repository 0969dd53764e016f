/*
 * Shows a paged list of products fetched from a remote service for one category, one tag or a
 * free-text search, with spinners for sort field and sort direction. Every query goes through
 * requestData, which remembers the URL and runs cAsyncTask. The reply returns through
 * onTaskCompleted to processAnswer, which splits out the status, type and payload and hands the
 * payload to catAndItemProcessing to build the list adapter. All query builders share the fields
 * cid, sTag, searchKey, sortby, sortdirection and offset: sorting and searching reset offset to
 * the first page, and reaching the bottom of the list raises it to append the next page. Failures
 * open an error dialog whose retry button replays the last URL.
 */
package com.application.pid102697;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.application.pid102697.adapters.ProductListAdapter;
import com.application.pid102697.helpers.DBHelper;
import com.application.pid102697.helpers.Functions;
import com.application.pid102697.helpers.OnTaskCompleted;
import com.application.pid102697.helpers.cAsyncTask;
import com.application.pid102697.models.Product;
import com.application.pid102697.parsers.ProductJSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * cAsyncTask calls onTaskCompleted with the raw response text for each request that requestData
 * starts. All list state lives in fields, so scrolling, sorting, searching and retry can each
 * rebuild the current query.
 */
public class ProductsListActivity extends ListActivity implements OnTaskCompleted{

    /**
     * Every request is a GET on this address, and the t parameter names the server operation.
     * processAnswer only handles replies whose type part equals one of the two names below.
     */
    private static final String serviceURL = "https://store-backend.example/mobile/m_requests.php";
    private static final String catItemsRequest = "getACatItemsList";
    private static final String tagItemsRequest = "getATagItemsList";

    ActionBarDrawerToggle actionBarDrawerToggle;
    DrawerLayout drawerLayout;
    Functions functions;
    ListView lv;
    Handler handler;
    Runnable runnable;
    /**
     * Holds every product row received since offset last went back to 0. Later pages are appended
     * to it, and the whole array is re-parsed into productList each time.
     */
    JSONArray productsArray;

    Toolbar toolbar;
    NavigationView navigationView;

    String[] sortList;
    String[] sortDir;

    Spinner spSort;
    Spinner spSortDir;

    /**
     * Category id from the intent. A nonzero value means category mode, which onCreate checks
     * before sTag.
     */
    int cid = 0;
    /**
     * Page counter sent to the server, not a row count. At 0 the next reply replaces the list
     * instead of being appended to it.
     */
    int offset = 0;
    /**
     * sortby and sortdirection are positions in the two sort spinners and are sent unchanged as
     * the sort and sortdir parameters.
     */
    int sortby = 0;
    int sortdirection = 0;
    /**
     * Trimmed search text. Once it is non-empty, sorting and paging switch to a search query with
     * cid=0.
     */
    String searchKey = "";
    int sTag = 0;

    List<String> categories = new ArrayList<String>();
    List<Product> productList = new ArrayList<Product>();
    boolean catsLoaded = false;
    int spinnerindex = 0;
    /**
     * URL of the most recent request, replayed unchanged by the error dialog's retry button.
     */
    String lastRequest = "";

    /**
     * Sets the window's layout direction to right-to-left on API 17 and above, where
     * View.setLayoutDirection exists. Older versions keep the default direction.
     */
    private void forceRtlIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_list);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        functions = new Functions( this );
        TextView tvtitle = (TextView) findViewById(R.id.tv_title_head);

        ImageButton ibsearch = (ImageButton) findViewById(R.id.ibtn_search_head);
        ImageButton ibtncart= (ImageButton) findViewById(R.id.ibtn_cart_head);
        ImageButton ibtndrawer= (ImageButton) findViewById(R.id.ibtn_show_drawer);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        // This toggle replaces the one stored in the field above, and it is the one passed to
        // prepareView and synced in onPostCreate. On every drawer state change it asks Functions
        // to refresh which navigation menu items are visible.
        actionBarDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* Host activity */
                drawerLayout,         /* DrawerLayout object */
                toolbar,
                R.string.drawer_open,  /* "open drawer" description */
                R.string.drawer_close  /* "close drawer" description */
        ) {

            @Override
            public void onDrawerStateChanged(int newState) {
                functions.showHideMenuItems(navigationView);
            }


        };

        TextView tvcartcount = (TextView) findViewById(R.id.tv_cart_count);

        Window window = getWindow();
        functions.prepareView(toolbar,navigationView,tvtitle,ibsearch,ibtncart,ibtndrawer, navigationView, drawerLayout, tvcartcount, actionBarDrawerToggle, window);

        // userInfo must be loaded before any URL is built, because every request appends its id
        // and city_id entries.
        userInfo = functions.getUserInfo();
        Bundle extras = getIntent().getExtras();

        // The extras choose the mode: a nonzero cid loads a category, otherwise a positive sTag
        // loads a tag list. The caption is cut to 20 characters plus an ellipsis, so a
        // 25-character name shows as 23 characters.
        if(extras!=null)
        {
            sTag=extras.getInt("sTag");
            cid=extras.getInt("cid");
            String catCaption = extras.getString("cname");
            if (catCaption.length() > 20) catCaption = catCaption.substring(0, 20) + "...";
            tvtitle.setText(catCaption);
        } else finish();

        lv = getListView();
        lv.setOnScrollListener(onScrollListener());

        // listening to single list item on click
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Launching new Activity on selecting single List Item
                Intent i = new Intent(getBaseContext(), SingleItemActivity.class);
                // productList is the list handed to the current adapter, so the clicked position
                // indexes the same product. Its id is passed on as the Pid extra.
                i.putExtra("Pid", productList.get(position).getProduct_id());
                startActivity(i);
            }
        });

        // The loading indicator stays on until processAnswer hides it. Category mode requests the
        // first page while searchKey is still empty. Tag mode sends no sort parameter and hides
        // the sort card. With neither id set, nothing is requested and the search box is shown
        // instead.
        Functions.showLoading(true);
        if(cid!=0) requestData(serviceURL + "?app=yes&t="+ catItemsRequest +"&sid="+ Functions.sid +"&cid="+cid+"&offset="+offset+"&sort="+sortby+"&sortdir="+sortdirection+"&search="+searchKey+"&uid="+userInfo.get("id")+"&city_id="+userInfo.get("city_id"));
        else if(sTag>0) {
            requestData(serviceURL + "?app=yes&t="+ tagItemsRequest +"&sid="+ Functions.sid +"&offset="+offset+"&sortdir="+sortdirection+"&stag="+sTag+"&uid="+userInfo.get("id")+"&city_id="+userInfo.get("city_id"));
            findViewById(R.id.card_view_sort).setVisibility(View.GONE);
        }
        else {
            Functions.showLoading(false);
            findViewById(R.id.ll_search_container).setVisibility(View.VISIBLE);
        }

        // The sort labels come from DBHelper, and their indexes become sortby and sortdirection.
        // Each adapter row carries its index as a tag for doItemSelect.
        DBHelper db = new DBHelper(this);
        sortList = db.shopSortOptions(this);
        spSort = (Spinner) findViewById(R.id.spinner2);
        SortAdapter sortAdapter = new SortAdapter(this, sortList);
        spSort.setAdapter(sortAdapter);


        sortDir = db.shopSortDir(this);
        spSortDir = (Spinner) findViewById(R.id.spinner3);
        SortDirectionAdapter sortDirectionAdapter = new SortDirectionAdapter(this, sortDir);
        spSortDir.setAdapter(sortDirectionAdapter);

        // search runnable; typing restarts its one-second delay
        handler = new Handler();
        runnable= new Runnable() {
            @Override
            public void run() {
                doSearch();
            }
        };
        EditText searchBox = (EditText) findViewById( R.id.searchBox );
        searchBox.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {  }

            @Override
            public void afterTextChanged(Editable s)
            {
                // searchKey is updated on every edit, even below three characters, so sorting and
                // paging already take the search branch with a short key. Only the delayed search
                // needs at least three non-blank characters. Removing the pending run before
                // posting means only the last edit within one second reaches doSearch.
                searchKey = s.toString().trim();

                if(s.toString().trim().length()<3) return;

                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 1000);
            }
        });

        searchBox.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action searches at once, skipping both the delay and the
                // three-character minimum. doSearch still ignores an empty key, and the soft
                // keyboard is hidden afterwards.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    searchKey = searchBox.getText().toString().trim();
                    doSearch();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        setColors();
    }

    private void setColors(){
        // Functions.parseColor splits the theme color into components, and the first three are
        // used as red, green and blue for the top separator.
        int[] rgb = Functions.parseColor(functions.getThemeColor());
        View separatorUp = findViewById(R.id.separator1);
        separatorUp.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Brings the drawer toggle's indicator in line with the drawer's current open or closed
        // state once the activity's views are restored.
        actionBarDrawerToggle.syncState();

    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    /**
     * Records which sort spinner was opened last. doItemSelect and SortDirectionAdapter read it to
     * decide whether a tapped row applies to sortby or to sortdirection.
     */
    boolean sortSpinnerShown = true;

    /**
     * Opens the sort-field spinner and replaces its selection listener on each call. A new
     * selection resets offset to the first page and clears endOfList. It then requests either a
     * search with cid=0 and the encoded key, or the current category when searchKey is empty.
     */
    public void showSortSP(View view)
    {
        spSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                sortby = position;
                offset = 0;
                endOfList = false;
                if(searchKey.length()>0) {
                    requestData(serviceURL + "?app=yes&t="+ catItemsRequest +"&sid="+ Functions.sid +"&cid=0&offset="+offset+"&sort="+sortby+"&sortdir="+sortdirection+"&search="+Uri.encode(searchKey)+"&uid="+userInfo.get("id")+"&city_id="+userInfo.get("city_id"));
                }
                else {
                    requestData(serviceURL + "?app=yes&t="+ catItemsRequest +"&sid="+ Functions.sid +"&cid="+cid+"&offset="+offset+"&sort="+sortby+"&sortdir="+sortdirection+"&search="+searchKey+"&uid="+userInfo.get("id")+"&city_id="+userInfo.get("city_id"));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        sortSpinnerShown = true;
        spSort.performClick();
    }

    /**
     * Same flow as showSortSP, for the direction spinner. The chosen position becomes
     * sortdirection and paging restarts from the first page. sortSpinnerShown is set false so row
     * taps target this spinner.
     */
    public void showSortDrSP(View view)
    {
        spSortDir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                sortdirection = position;
                offset = 0;
                endOfList = false;
                if(searchKey.length()>0) {
                    requestData(serviceURL + "?app=yes&t="+ catItemsRequest +"&sid="+ Functions.sid +"&cid=0&offset="+offset+"&sort="+sortby+"&sortdir="+sortdirection+"&search="+Uri.encode(searchKey)+"&uid="+userInfo.get("id")+"&city_id="+userInfo.get("city_id"));
                }
                else {
                    requestData(serviceURL + "?app=yes&t="+ catItemsRequest +"&sid="+ Functions.sid +"&cid="+cid+"&offset="+offset+"&sort="+sortby+"&sortdir="+sortdirection+"&search="+searchKey+"&uid="+userInfo.get("id")+"&city_id="+userInfo.get("city_id"));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {    }
        });

        sortSpinnerShown = false;
        spSortDir.performClick();
    }

    /**
     * Parses the JSON payload taken from after the '@' of a successful reply. With offset 0 the
     * products array replaces the stored one; otherwise the new page is appended through
     * Functions.concatArray. The whole accumulated array is then re-parsed and shown through a
     * fresh adapter.
     */
    private void catAndItemProcessing(String result)
    {
        try
        {
            JSONObject jObj = new JSONObject(result);

            if(offset==0) productsArray = jObj.getJSONArray("products");
            else {
                JSONArray newProductsArray = jObj.getJSONArray("products");
                productsArray = functions.concatArray( productsArray, newProductsArray );
            }

            productList = ProductJSONParser.parseFeed(productsArray);
            if(productList!=null)
            {
                ProductListAdapter adapter = new ProductListAdapter(this, R.layout.item_product2, productList);
                setListAdapter(adapter);
                // Jumps near the point where old rows end and new ones begin: for offset 2 this
                // selects position 27.
                getListView().setSelection(offset*15 - 3);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            // A payload that is not valid JSON opens the error dialog with the payload text.
            // Unless that text is exactly "2", the dialog shows the cannot-find-server message.
            showErrorDialog(result);
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        catsLoaded = true;

        Functions.showLoading(false);
    }
    /**
     * Starts a new search from page 0 and clears endOfList. URLEncoder turns spaces into '+',
     * whereas the sort and paging requests encode the key with Uri.encode, which gives %20. If
     * encoding throws, the raw key is sent. Nothing is requested when the encoded key is empty.
     */
    private void doSearch(){
        offset = 0;
        endOfList = false;
        String search = searchKey;
        try {
            search = URLEncoder.encode(searchKey, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if(search.length()>0)
            requestData(serviceURL+"?app=yes&t="+ catItemsRequest +"&sid="+ Functions.sid +"&cid=0&offset=0&sort="+sortby+"&sortdir="+sortdirection+"&search="+search+"&uid="+userInfo.get("id")+"&city_id="+userInfo.get("city_id"));
    }

    /**
     * Toggles the search bar. When it opens, the search box takes focus.
     */
    public void showHideSearch(View view){
        LinearLayout llSearchBox = (LinearLayout) findViewById(R.id.ll_search_container);
        if(llSearchBox.getVisibility()==View.VISIBLE) llSearchBox.setVisibility(View.GONE);
        else {
            llSearchBox.setVisibility(View.VISIBLE);
            findViewById(R.id.searchBox).requestFocus();
        }
    }

    /**
     * Click handler for rows of the open sort dropdown. The view's tag holds the row position as a
     * string, set in the adapters' getView. The position is applied to whichever spinner
     * sortSpinnerShown points to, and the label beside it shows the chosen text. Loading is shown
     * first because the selection listener starts a new request.
     */
    public void doItemSelect(View view){
        Functions.showLoading(true);

        int tag = Integer.parseInt(view.getTag().toString());
        if(sortSpinnerShown){
            spSort.setSelection(tag);
            TextView tvSelected = (TextView) findViewById(R.id.tv_sort_items);
            tvSelected.setText(sortList[tag]);
        }else{
            spSortDir.setSelection(tag);
            TextView tvSelected = (TextView) findViewById(R.id.tv_sortdr_items);
            tvSelected.setText(sortDir[tag]);
        }
        // the spinner reports no selection when the option picked is the one already selected
        if (tag == (sortSpinnerShown ? sortby : sortdirection)) Functions.showLoading(false);
    }

    /**
     * Loads the next page when scrolling stops with the last row visible. With 30 rows, count
     * becomes 29, and a last visible position of 29 triggers the load. If an earlier reply
     * reported no more items, a toast is shown instead. The request keeps the current mode,
     * checking tag first, then search, then category.
     */
    private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int count = lv.getCount();
                count--;
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (lv.getLastVisiblePosition() >= count) {

                        if(endOfList) Toast.makeText(getBaseContext(), R.string.end_of_list, Toast.LENGTH_SHORT).show();
                        else{
                            // offset is raised before the request, so a "No Items" reply leaves it
                            // one past the last page. endOfList then blocks further increments
                            // until sorting or a new search resets both.
                            ++offset;
                            if(sTag>0) requestData(serviceURL+"?app=yes&t="+ tagItemsRequest +"&sid="+ Functions.sid +"&offset="+offset+"&sortdir="+sortdirection+"&stag="+sTag+"&uid="+userInfo.get("id")+"&city_id="+userInfo.get("city_id"));
                            else if(searchKey.length()>0) requestData(serviceURL+"?app=yes&t="+ catItemsRequest +"&sid="+Functions.sid+"&cid=0&offset="+offset+"&sort="+sortby+"&sortdir="+sortdirection+"&search="+Uri.encode(searchKey)+"&uid="+userInfo.get("id")+"&city_id="+userInfo.get("city_id"));
                            else requestData(serviceURL+"?app=yes&t="+ catItemsRequest +"&sid="+Functions.sid+"&cid="+cid+"&offset="+offset+"&sort="+sortby+"&sortdir="+sortdirection+"&search="+searchKey+"&uid="+userInfo.get("id")+"&city_id="+userInfo.get("city_id"));
                        }

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) { }

        };
    }

    /**
     * Only the id and city_id entries are read, and every request URL includes both.
     */
    HashMap<String, String> userInfo;
    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes the cart badge each time the activity comes back to the foreground.
        TextView tvcNum = (TextView) findViewById(R.id.tv_cart_count);
        functions.viewCartBadge(tvcNum, this);
    }

    /**
     * Runs the request in the background through cAsyncTask, with this activity as the callback
     * target. The URL is kept in lastRequest before execution so the error dialog can retry
     * exactly the same query, offset included.
     */
    private void requestData(String url){
        Log.i("ss :", "ProductsListActivity - requestData : "+ url);
        findViewById(R.id.ll_progress_bar).setVisibility(View.VISIBLE);
        lastRequest = url;
        cAsyncTask task = new cAsyncTask(this,getBaseContext());
        task.execute(url);
        findViewById(R.id.ll_progress_bar).setVisibility(View.VISIBLE);
    }

    @Override
    public void onTaskCompleted(String result) {
        processAnswer(result);
        // The progress bar is hidden only after processAnswer has handled the reply, including
        // when it has opened the error dialog.
        findViewById(R.id.ll_progress_bar).setVisibility(View.GONE);
    }

    /**
     * Set when a later page returns "No Items". Sorting and searching reset it whenever they put
     * offset back to 0.
     */
    boolean endOfList = false;
    /**
     * Splits a reply of the form status#type@payload, rejecting it unless the first '@' comes
     * after the first '#'. The payload runs from just after '@' to the second-to-last character,
     * dropping the final one. For example, "1#getACatItemsList@{...}X" gives status "1", type
     * "getACatItemsList" and payload "{...}".
     */
    private void processAnswer(String result) {
        Functions.showLoading(false);
        findViewById(R.id.ll_noresult).setVisibility(View.GONE);
        lv.setVisibility(View.VISIBLE);
        String reqStatus, reqType = "", data = "";
        if(result.indexOf("#")!=-1 && result.indexOf("@")>result.indexOf("#")) reqStatus = result.substring(0, result.indexOf("#"));
        else {
            showErrorDialog(result);
            return;
        }
        if(result.indexOf("#")!=-1) reqType = result.substring(result.indexOf("#") + 1, result.indexOf("@"));
        if(result.indexOf("@")!=-1) data = result.substring(result.indexOf("@") + 1, result.length() - 1);

        // Any status containing the character 1 counts as success. Only the two list request types
        // are handled; other types are ignored.
        if(reqStatus.contains("1")){
            switch (reqType){
                case "getACatItemsList":
                case "getATagItemsList":
                    catAndItemProcessing(data);
                    break;
            }
        }else{
            // On later pages, a failed reply mentioning "No Items" marks the end and shows a
            // toast. On the first page it swaps the list for the no-result view. Any other failure
            // opens the error dialog.
            if(result.contains("No Items")) {
                if(offset>0) {
                    endOfList = true;
                    Toast.makeText(getBaseContext(), R.string.end_of_list, Toast.LENGTH_SHORT).show();
                } else {
                    findViewById(R.id.ll_noresult).setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                }
            } else {
                showErrorDialog(result);
            }
        }
    }

    /**
     * Shows a full-screen, non-cancelable error screen for the raw reply text. Exactly "2" selects
     * the connection-error message and adds a link to system settings; anything else shows the
     * cannot-find-server message.
     */
    private void showErrorDialog(final String statusCode) {
        String errorMsg;

        if(statusCode.equals("2")) {
            errorMsg = getString(R.string.error_in_internet_connection);
        } else {
            errorMsg = getString(R.string.cannot_find_server);
        }

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen );
        dialog.setContentView(R.layout.error);

        View rl = dialog.findViewById(R.id.rl_error_cont);
        rl.setBackgroundColor(Color.parseColor("#ffffff"));

        TextView tvError = (TextView )dialog.findViewById(R.id.tv_error);
        tvError.setText(errorMsg);

        dialog.setCancelable(false);
        dialog.show();

        // The key listener consumes every key. Because the dialog is not cancelable, back is
        // handled here and closes the activity along with the dialog.
        dialog.setOnKeyListener(new Dialog.OnKeyListener(){

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,	KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    finish();
                    dialog.dismiss();
                }
                return true;
            }
        });

        View btnTryAgain = dialog.findViewById(R.id.btn_try_again);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry dismisses the dialog and replays lastRequest unchanged.
                dialog.dismiss();
                requestData(lastRequest);
            }
        });

        if(statusCode.equals("2")){
            LinearLayout llOpenNetSettings = (LinearLayout) dialog.findViewById(R.id.ll_check_net_settings);
            llOpenNetSettings.setVisibility(View.VISIBLE);
            llOpenNetSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the device's general settings screen.
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            });
        }
    }

    class CatNameId
    {
        public int id;
        public String cname;
        public int ocid;
        public int cid;
    }
    ArrayList<CatNameId> catNameIdArray = new ArrayList<CatNameId>();

    ///////////////////////////////////////////////////////////////
    //spinner 2
    public class SortAdapter extends BaseAdapter
    {

        /**
         * Dropdown rows for the sort-field spinner. The items are the labels from DBHelper, and
         * each position doubles as a sortby value.
         */
        String[] items;
        LayoutInflater inflator;

        public SortAdapter(Context context, String[] items)
        {
            inflator= LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount()
        {
            return items.length;
        }

        @Override
        public Object getItem(int position)
        {
            // Rows are identified only by the position tag set in getView, so getItem and
            // getItemId return placeholders.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            // Each row is inflated fresh. Its root and radio button are tagged with the position
            // as a string for doItemSelect to parse, and the radio is checked for the current
            // sortby.
            View view= inflator.inflate(R.layout.spinner_with_rb, null );
            TextView name = (TextView)view.findViewById(R.id.tv_item);
            LinearLayout root = (LinearLayout)view.findViewById(R.id.ll_root);
            RadioButton radioButton = (RadioButton)view.findViewById(R.id.radioButton);

            root.setTag(String.valueOf(position));
            radioButton.setTag(String.valueOf(position));
            radioButton.setChecked(false);
            if(sortby==position) radioButton.setChecked(true);

            name.setText(items[position]);
            return view;
        }

    }

    ///////////////////////////////////////////////////////////////
    //spinner 3
    public class SortDirectionAdapter extends BaseAdapter
    {

        /**
         * Dropdown rows for the direction spinner, built the same way as in SortAdapter.
         */
        String[] items;
        LayoutInflater inflator;

        public SortDirectionAdapter(Context context, String[] items)
        {
            inflator= LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount()
        {
            return items.length;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view= inflator.inflate(R.layout.spinner_with_rb, null );
            TextView name = (TextView)view.findViewById(R.id.tv_item);
            LinearLayout root = (LinearLayout)view.findViewById(R.id.ll_root);
            RadioButton radioButton = (RadioButton)view.findViewById(R.id.radioButton);

            root.setTag(String.valueOf(position));
            radioButton.setTag(String.valueOf(position));

            radioButton.setChecked(false);
            // The checked radio follows sortSpinnerShown: it marks sortby when the sort-field
            // dropdown was opened last, otherwise sortdirection.
            if(sortSpinnerShown) {
                if (sortby == position) radioButton.setChecked(true);
            }else{
                if (sortdirection == position) radioButton.setChecked(true);
            }

            name.setText(items[position]);
            return view;
        }

    }
}
