/*
 * Shows the shopping cart and decides which payment methods the customer may use, from the shop
 * settings, the customer's city and the kinds of items in the cart. onStart reloads the cart from
 * the local database, picks the online and cash-on-delivery options, and asks the server to price
 * the cart through cAsyncTask. The reply comes back through onTaskCompleted, then processAnswer,
 * processCart and calculateTotalFactor, which update stock, prices and totals. The tasksInQueue
 * counter holds back the continue button while a pricing request is pending. goCartActivity then
 * sends the user on to city selection, empties the cart, or opens CustomerDetailsActivity.
 */
package com.application.pid102697;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.application.pid102697.adapters.CartAdapter;
import com.application.pid102697.helpers.DBHelper;
import com.application.pid102697.helpers.Functions;
import com.application.pid102697.helpers.OnTaskCompleted;
import com.application.pid102697.helpers.cAsyncTask;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ListActivity whose cAsyncTask calls onTaskCompleted with the raw server reply string once a
 * request finishes.
 */
public class CartActivity extends ListActivity implements OnTaskCompleted {

	/**
	 * This list is also handed to CartAdapter, so adding or removing entries changes what the list
	 * shows. Each onStart replaces it with the rows from the database, and processCart and
	 * deleteCartItemBtn remove entries from it.
	 */
	public static ArrayList<DBHelper.CartItem> items = new ArrayList<DBHelper.CartItem>();
	DBHelper appdb;
	CartAdapter adapter;
	public static TextView factorTotal;
	private ListView list =null;
	RadioButton rbCOD;
	RadioButton rbPayOnline;
	public static boolean userIsInteracting=false;//برای اینکه آیا کاربر با صفحه تعامل دارد یا نه
	/**
	 * Holds the sum of the quantities, not the number of rows: rows with quantities 2 and 3 give
	 * 5. It is recomputed on each onStart.
	 */
	public static int numCartItems=0;//تعداد آیتم های موجود در سبد
	HashMap<String, String> shopSettings;
	HashMap<String, String> userInfo;
	Functions functions;
	//helpers
	Toolbar toolbar ;
	DrawerLayout drawerLayout;
	NavigationView navigationView;
	ActionBarDrawerToggle actionBarDrawerToggle;
	//checkers
	boolean shipping_else=false; //is else send methods (tipax,tx,sefareshi,...) should be availabe
	/**
	 * Set true in onStart when the customer's city_id appears in the courier city list.
	 */
	boolean shipping_pyk_incity=false;//if client live in pyk shipping city
	/**
	 * Holds "notcod" or "cod" and is sent as the typePayment parameter, so the server prices
	 * shipping for the chosen method.
	 */
	String typePayment = "notcod"; //for get currect price of shippment methods and display it

	//cod send methods checkers
	boolean cod_else=false;
	/**
	 * Sent to the server as pcodShipping. It is true when the in-city cash-on-delivery courier
	 * serves the customer's city.
	 */
	boolean shipping_pcod_incity=false;

	//tasks
	int tasksInQueue=0; //پاسخدهنده به صفحه بعدی زمانی مجوز می دهد که هیچ تسکی در صف وجود نداشته باشد

	//where to go (0=>finish activity the user cant send order 1=>change city 2=>goto customerdetailsactivity)
	int goWhere=0; //0 cant send order , 1  change city , 2 goto customerdetailsactivity

	/**
	 * These totals are overwritten by processCart from each pricing reply and are then shown by
	 * calculateTotalFactor.
	 */
	int totalPrice=0;
	int dicountOnItems=0;
	int dicountOnCart=0;
	int taxValue=0;
	int shipping_discounts=0;
	int postPrice=0;
	int finalPrice=0;
	/**
	 * The retry button in showErrorDialog sends this request again.
	 */
	String lastRequest="";

	private void forceRtlIfSupported()
	   {
	       // Layout direction exists only from API 17 onward, so older devices keep the default
	       // direction.
	       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	           getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
	       }
	   }
    @Override
	protected void onCreate(Bundle savedInstanceState) {
Log.i("ss :" , "CartActivity - onCreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);

		HashMap<String, String> siteInfo = Functions.getSiteInfo();
		((TextView)findViewById(R.id.tv_price_unit)).setText(" "+siteInfo.get("shopCurrency"));

		functions = new Functions(this);


		//ask for city if not set

		if (functions.getCustomerCity().length() < 3) {
			Intent intent = new Intent(this, SelectCityActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
			finish();

		}
		shopSettings = functions.getShopSettings();

		// The settings map must contain shop_active, or this call throws. A value of "0" closes
		// the cart.
		if(shopSettings.get("shop_active").equals("0")){

			finish();
		}

		//create drawer
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		drawerLayout= (DrawerLayout) findViewById(R.id.drawer_layout);
		actionBarDrawerToggle=new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.drawer_open,R.string.drawer_close);
		drawerLayout.addDrawerListener(actionBarDrawerToggle);
		navigationView = (NavigationView) findViewById(R.id.navigation_view);



		// This toggle, not the one registered above, is the one prepareView receives and
		// onPostCreate syncs. It refreshes the drawer menu items whenever the drawer state
		// changes.
		actionBarDrawerToggle=new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.drawer_open,R.string.drawer_close){
			@Override
			public void onDrawerStateChanged(int newState) {
				functions.showHideMenuItems(navigationView);
			}
		};

TextView tv_title_head= (TextView) findViewById(R.id.tv_title_head);
ImageButton ibtn_search_head= (ImageButton) findViewById(R.id.ibtn_search_head);
ImageButton ibtn_cart_head = (ImageButton) findViewById(R.id.ibtn_cart_head);
ImageButton ibtn_show_drawer = (ImageButton) findViewById(R.id.ibtn_show_drawer);
TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
Window window = this.getWindow();
functions.prepareView(toolbar, navigationView, tv_title_head, ibtn_search_head, ibtn_cart_head, ibtn_show_drawer, navigationView, drawerLayout, tv_cart_count, actionBarDrawerToggle, window);

	tv_title_head.setText(R.string.cart);


	}
	@Override
	public void onStart() {
		Log.i("ss :" , "CartActivity - onStart");

		super.onStart();
		// Each onStart sends a new pricing request, so the counter starts again from zero.
		// deleteCartItemBtn also calls onStart directly.
		tasksInQueue=0;
		userIsInteracting=false;
userInfo=functions.getUserInfo();
		// taken cart items from local db

		appdb=new DBHelper(this);
		items = appdb.getAllData();

		//define is there any cod in items
	boolean hasCod=false;
	boolean isPost=false;
		numCartItems=0;
		// A single pass finds the total quantity, whether any item allows cash on delivery (forCod
		// == 1), and whether any item is of type "forPost".
		for(int i=0;i<items.size();i++) {
			numCartItems=numCartItems+items.get(i).getNumber();
			if (items.get(i).forCod==1) {
				hasCod = true;

			}
			if (items.get(i).getType().equals("forPost")) {
				isPost = true;

			}
		}
		Log.i("ss :" , "CartActivity - onStart - hasCOD = "+hasCod);
		Log.i("ss :" , "CartActivity - onStart - isPost = "+isPost);


		// createListView
		list = (ListView) findViewById(android.R.id.list);
		// adding footer explaination to listView
		LayoutInflater inflater = getLayoutInflater();
		View footer = inflater.inflate(R.layout.listview_footer, null);
		// onStart runs on every return to the screen, so the footer is added only when the list
		// has none yet.
		if(list.getFooterViewsCount()<=0)list.addFooterView(footer);

// Becomes true when any of the ten gateway flags is not "0". Every one of these keys must be
// present in shopSettings.
boolean payOnlineEnable=false;
//define payOnline is enabled
		if(!shopSettings.get("CTCActive").equals("0") ||
        !shopSettings.get("zarinpalActive").equals("0") ||
		!shopSettings.get("paylineActive").equals("0") ||
		!shopSettings.get("mellatActive").equals("0") ||
		!shopSettings.get("parsianActive").equals("0") ||
		!shopSettings.get("melliActive").equals("0") ||
		!shopSettings.get("mabnaActive").equals("0") ||
		!shopSettings.get("ikcActive").equals("0") ||
		!shopSettings.get("asanActive").equals("0") ||
		!shopSettings.get("sepActive").equals("0")) payOnlineEnable=true;

		if(!shopSettings.get("expActive").equals("0")||
		!shopSettings.get("emsActive").equals("0")||
		!shopSettings.get("tpxActive").equals("0")||
		!shopSettings.get("vtnActive").equals("0")){
		shipping_else=true;
		}

		//shipping_pyk_incity?
		boolean pkyActive=false;
		// pykCites is a JSON array of objects whose "c" field holds a city id. For example,
		// [{"c":"540"}] with city_id "540" sets shipping_pyk_incity. A JSON parse error is
		// ignored, and the flag keeps its value.
		if(!shopSettings.get("pykActive").equals("0")) {
pkyActive=true;
			try {
				JSONArray ja = new JSONArray(shopSettings.get("pykCites"));
				for(int i=0;i<ja.length();i++){
					JSONObject jo = ja.getJSONObject(i);
					if(userInfo.get("city_id").equals(jo.getString("c"))){
						shipping_pyk_incity=true;
					}
				}
			} catch (JSONException e) {}
		}

boolean pcodActive=false;
//define cod is enabled
		if(hasCod){
			if(!shopSettings.get("zcod_sefareshiActive").equals("0") ||
			!shopSettings.get("zcod_pishtazActive").equals("0") ||
			!shopSettings.get("zcod_tipaxActive").equals("0") ||
			!shopSettings.get("zcod_nedexActive").equals("0") ||
			!shopSettings.get("zcod_peikeActive").equals("0")){
			cod_else=true;
			};
			if (!shopSettings.get("pcodActive").equals("0")) {
				pcodActive=true;
				try {
					JSONArray ja = new JSONArray(shopSettings.get("pcodCites"));
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						if (userInfo.get("city_id").equals(jo.getString("c"))) {
							shipping_pcod_incity = true;
						}
					}
				} catch (JSONException e) {}

			}

		}
		Log.i("ss :" , "CartActivity - onStart - cod_else = "+cod_else);
		Log.i("ss :" , "CartActivity - onStart - shipping_pcod_incity = "+shipping_pcod_incity);

		//process payment types
		findViewById(R.id.sendmetod_container2).setVisibility(View.GONE);
		boolean rb_payOnline=false;
		// Online payment is offered when a gateway is active and the cart can be shipped in some
		// way. That means a non-courier method exists, the courier serves the city, or no item is
		// of type "forPost". A cart of downloads only therefore needs just an active gateway.
		if(payOnlineEnable && (shipping_else|| shipping_pyk_incity|| !isPost)) {
			findViewById(R.id.sendmetod_container2).setVisibility(View.VISIBLE);
			rb_payOnline=true;
		}

		findViewById(R.id.sendmetod_container1).setVisibility(View.GONE);
		boolean rb_cod =false;
		// Cash on delivery is offered only for carts with a cash-on-delivery item that some
		// cash-on-delivery shipping method can deliver.
		if(hasCod){
		if(cod_else ||shipping_pcod_incity) {
			findViewById(R.id.sendmetod_container1).setVisibility(View.VISIBLE);
			rb_cod=true;
		}
		}

		Log.i("ss :" , "CartActivity - onStart - rb_payOnline = "+rb_payOnline);
		Log.i("ss :" , "CartActivity - onStart - rb_cod = "+rb_cod);

		//show send methods if one or more then
		findViewById(R.id.card_view20).setVisibility(View.VISIBLE);
		// The chooser card stays visible only when both options are offered. With just one, that
		// option is checked below without asking.
		if(!rb_cod || !rb_payOnline)findViewById(R.id.card_view20).setVisibility(View.GONE);

		rbPayOnline = (RadioButton) findViewById(R.id.rb_payOnline);
		rbCOD = (RadioButton) findViewById(R.id.rb_cod);
		// When both options are offered, no branch below matches, goWhere stays 2 and neither
		// radio button is checked.
		goWhere=2;
		if(rb_payOnline && !rb_cod){
			rbPayOnline.setChecked(true);
		}
		else if (!rb_payOnline && rb_cod){
			rbCOD.setChecked(true);
		}
		else if ((payOnlineEnable && !shipping_else && pkyActive && !shipping_pyk_incity) &&  !rb_cod || (( hasCod && !cod_else && pcodActive &&!shipping_pcod_incity) && !rb_payOnline)) // user cant send order
		{
			goWhere=1;
			Toast.makeText(this,getString(R.string.order_cannot_be_shipping_this_city),Toast.LENGTH_LONG).show();
			((TextView)findViewById(R.id.btn_goto_fCustomerDetails)).setText(getString(R.string.change_city));
			findViewById(R.id.ll_goto_fCustomerDetails_cont).setBackgroundResource(R.color.cartMarkedItem);
		}
		else if (!rb_payOnline && !rb_cod){ // user cant send order
			// No option is available at all. The continue button then empties the cart.
			goWhere=0;
			Toast.makeText(this,getString(R.string.order_cannot_be_shipping),Toast.LENGTH_LONG).show();
			((TextView)findViewById(R.id.btn_goto_fCustomerDetails)).setText(getString(R.string.order_expire));
			findViewById(R.id.ll_goto_fCustomerDetails_cont).setBackgroundResource(R.color.cartMarkedItem);
		}

		//check payonline if is enable select it else select cod

		findViewById(R.id.sendmetod_container2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				typePayment="notcod";
				rbPayOnline.setChecked(true);
				rbCOD.setChecked(false);
				for (int i = 0; i < items.size(); i++) {
					items.get(i).setMarked(false);
				}
				adapter.notifyDataSetChanged();
				Log.i("ss :" , "CartActivity - sendmetod_container222222222222");
				calculateDiscount();
			}
		});
		findViewById(R.id.sendmetod_container1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				typePayment = "cod";
				rbCOD.setChecked(true);
				rbPayOnline.setChecked(false);
				Log.i("ss :" , "CartActivity - sendmetod_container111111111111");
				calculateDiscount();
			}
		});
		rbPayOnline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				typePayment = "notcod";
				rbCOD.setChecked(false);
				for (int i = 0; i < items.size(); i++) {
					items.get(i).setMarked(false);
				}
				adapter.notifyDataSetChanged();
				calculateDiscount();
			}
		});
		rbCOD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				typePayment = "cod";
				rbPayOnline.setChecked(false);
				calculateDiscount();
			}
		});

//if cod selected
		if(rbCOD.isChecked())typePayment="cod";
// The request is sent before the adapter is created. processCart uses the adapter only when the
// reply arrives.
calculateDiscount();



		adapter = new CartAdapter(this, R.layout.item_cart, items, 0);
		setListAdapter(adapter);
	}

	/**
	 * Raises the task counter, which dims the continue button, and then asks the server to price
	 * the cart. It sends the session id, user id, payment type, courier flag, city and the item
	 * JSON.
	 */
	public void calculateDiscount(){
		Log.i("ss :" , "CartActivity - calculateDiscount");
		tasksInQueue(true); //for disable `ادامه` button
		requestData("https://shop.example/mobile/m_requests.php?app=yes&t=processCart&sid="+Functions.sid+"&uid="+userInfo.get("id")+"&typePayment="+typePayment+"&pcodShipping="+shipping_pcod_incity+"&city_id="+userInfo.get("city_id")+"&coupon=&items="+prepareItemsToSend(items));

	}



	/**
	 * Builds a JSON object keyed by product id. For example, pid 5, cid 10, price 1, quantity 1,
	 * weight 2 gives {"5":{"product_id":"5","cid":"10","price":1,"meghdar":1,"weight":2}}. An
	 * empty list gives "{}".
	 */
	static String prepareItemsToSend(ArrayList<DBHelper.CartItem> items) {
		Log.i("ss :" , "CartActivity - prepareItemsToSend");
		//example items input {"5":{"product_id":"5","cid":"10","price":"1","meghdar":"1","weight":"2"},"8":{"product_id":"8","cid":"9","price":"250","meghdar":"1","weight":"20"}}
		String input = "{";
		for(int i=0;i<items.size();i++){

		// A comma goes before every entry except the first, which keeps the object valid.
		if(i>0)input=input+",";
			int weight=items.get(i).getWeight();
// Download items are sent with weight 0, so they add nothing to the shipping weight.
if(items.get(i).getType().equals("forDownload"))weight=0;
			input=input+"\""+items.get(i).getPid()+"\":{\"product_id\":\""+items.get(i).getPid()+"\",\"cid\":\""+items.get(i).getCid()+"\",\"price\":"+items.get(i).getPrice()+",\"meghdar\":"+items.get(i).getNumber()+",\"weight\":"+weight+"}";
		}
		input=input+"}";
		return input;
	}

	/**
	 * Button handler that simply repeats the pricing request.
	 */
	public void useDiscountCode(View view){
		Log.i("ss :" , "CartActivity - useDiscountCode");
		calculateDiscount();
	}

	private void processCart(String result){
		Log.i("ss :" , "CartActivity - processCart");
		//{"totalPrice":3060,
		// "dicountOnItems":0,
		// "dicountOnCart":0,
		// "taxValue":90,
		// "shipping_discounts":0,
		// "postPrice":56500,
		// "finalPrice":56650,
		// "rows_cart":{}}


		try {
			JSONObject jo = new JSONObject(result);

			// All seven totals are read before rows_cart. A failure later in the parse still
			// leaves them updated.
			totalPrice = jo.getInt("totalPrice");
			dicountOnItems = jo.getInt("dicountOnItems");
			dicountOnCart = jo.getInt("dicountOnCart");
			taxValue=jo.getInt("taxValue");
			shipping_discounts=jo.getInt("shipping_discounts");
			postPrice=jo.getInt("postPrice");
			finalPrice=jo.getInt("finalPrice");

			JSONObject joRowsCart = jo.getJSONObject("rows_cart");

			// update mojoodi items
			for(int i=0;i<items.size();i++){

				// Every cart item needs an entry under its product id. A missing entry throws
				// JSONException, which skips the remaining items.
				JSONObject jo2 = joRowsCart.getJSONObject(String.valueOf(items.get(i).getPid()));


				// These fields arrive as strings and are parsed with Integer.parseInt. A
				// non-numeric value throws NumberFormatException, and the JSONException catch
				// below does not handle it.
				items.get(i).setOff(Integer.parseInt(jo2.getString("discounts")));

					int mojoodiInfinite = Integer.parseInt(jo2.getString("infinite"));
					int mojoodiType = Integer.parseInt(jo2.getString("mojoodi"));
					int mojoodi = Integer.parseInt(jo2.getString("mojoodi_val"));
					int codPrice = Integer.parseInt(jo2.getString("codprice"));
					int unitPrice = jo2.getInt("price");
						// An item stays when its stock is unlimited or at least one unit remains.
						// With infinite 0 and mojoodi_val 0, it is removed from the list and the
						// database, and the badge is refreshed.
						if (mojoodiInfinite == 1 || mojoodi >= 1) {


							items.get(i).setMojoodiInfinite(mojoodiInfinite);
							items.get(i).setMojoodi(mojoodi);
							items.get(i).setMojoodiType(mojoodiType);
							items.get(i).setCodPrice(codPrice);
							items.get(i).setPrice(unitPrice);

						} else {//DELETE items  where mojoodi is less then 1
							int removedPid = items.get(i).getPid();
							items.remove(i);
							adapter.notifyDataSetChanged();
							appdb.deleteItem(removedPid);
							functions.viewCartBadge((TextView) findViewById(R.id.tv_cart_count), this);
							// Removing shifts the next item into slot i, so i steps back to check
							// that slot next.
							i--;
					}

			}

		}catch (JSONException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
		// If every item went out of stock, the cart is closed with a message.
		if(items.size() < 1){
			Toast.makeText(this,R.string.cart_do_empty,Toast.LENGTH_LONG).show();
			finish();
		}
		//update total factor
		calculateTotalFactor();

	}

@Override
protected void onPostCreate(Bundle savedInstanceState){
		Log.i("ss :" , "CartActivity - onPostCreate");

	super.onPostCreate(savedInstanceState);
	// Syncs the drawer icon with the drawer's open or closed state once the activity has finished
	// creating.
	actionBarDrawerToggle.syncState();
}

@Override
	public void onBackPressed() {
	Log.i("ss :" , "CartActivity - onBackPressed");

		// Back only closes this screen.
		finish();
	}
	/**
	 * Fills the summary views from the totals of the last reply, each followed by the shop
	 * currency. The tax row and cart-discount row are hidden when their value is 0 or less.
	 * finalPrice goes to both total views, and the loading message is hidden at the end.
	 */
	public void calculateTotalFactor(){
		Log.i("ss :" , "CartActivity - calculateTotalFactor - Start");

		factorTotal = (TextView)findViewById(R.id.tv_factorTotal);
		HashMap<String, String> siteInfo = Functions.getSiteInfo();
		//header text fields
		((TextView)findViewById(R.id.tv_totalOff)).setText(Functions.number_format(String.valueOf(dicountOnItems))+" "+siteInfo.get("shopCurrency"));
		((TextView)findViewById(R.id.tv_totalPrice)).setText(Functions.number_format(String.valueOf(totalPrice))+" "+siteInfo.get("shopCurrency"));


		if(taxValue > 0){
			findViewById(R.id.ll_tax_cont).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tv_tax)).setText(Functions.number_format(String.valueOf(taxValue))+" "+siteInfo.get("shopCurrency"));
		}else findViewById(R.id.ll_tax_cont).setVisibility(View.GONE);

		if(dicountOnCart > 0){
			findViewById(R.id.ll_totalOff_cart_cont).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tv_totalOff_cart)).setText(Functions.number_format(String.valueOf(dicountOnCart))+" "+siteInfo.get("shopCurrency"));
		}else findViewById(R.id.ll_totalOff_cart_cont).setVisibility(View.GONE);

		((TextView)findViewById(R.id.tv_factorTotal2)).setText(Functions.number_format(String.valueOf(finalPrice))+" "+siteInfo.get("shopCurrency"));



		factorTotal.setText(Functions.number_format(String.valueOf(finalPrice)));

		Log.i("ss :" , "CartActivity - calculateTotalFactor - End");
//hide wait message
		Functions.showLoading(false);

	}
	public void deleteCartItemBtn(View view){
		Log.i("ss :" , "CartActivity - deleteCartItemBtn");

		// The delete button's tag holds "position#productId". For example, "2#8" removes list
		// index 2 and the database row for product 8.
		String nubmberPid = view.getTag().toString();
		String result []=nubmberPid.split("#");
		items.remove(Integer.parseInt(result[0]));
		adapter.notifyDataSetChanged();
		appdb.deleteItem(Integer.parseInt(result[1]));
		if(items.size() < 1){
			Toast.makeText(this,R.string.cart_do_empty,Toast.LENGTH_LONG).show();
			finish();
		}
		functions.viewCartBadge((TextView) findViewById(R.id.tv_cart_count),this);
		// onStart reloads the items from the database and sends a pricing request. The call on the
		// next line sends a second one, so the counter reaches 2 and the continue button stays
		// blocked until both replies arrive.
		onStart();
		calculateDiscount();
	}



	/**
	 * Builds a JSON payload: a header entry "0" holding finalPrice, then one entry per item whose
	 * finalprice is unit price times quantity (54000 × 1 gives 54000). It returns a request URL
	 * carrying that payload.
	 */
	private String parspeykProcess(){
		Log.i("ss :" , "CartActivity - parspeykProcess");
		//{"0":{"order_id":"2","selectcity":540,"discount_code":"","FinalPrice":"161700","user_id":1},"11":{"id":"11","details":"","finalprice":"54000","meghdar":"1"},"8":{"id":"8","details":"","finalprice":"107700","meghdar":"1"}}
		String input = "{\"0\":{\"order_id\":\"0\",\"selectcity\":"+0+",\"discount_code\":\"\",\"FinalPrice\":"+finalPrice+",\"user_id\":0},";
		for(int i=0;i<items.size();i++){

			// The header entry already ends with a comma, so the first item follows it directly.
			if(i!=0)input=input+",";

			input=input+"\""+items.get(i).getPid()+"\":{\"id\":\""+items.get(i).getPid()+"\",\"details\":\"\",\"finalprice\":"+items.get(i).getPrice()*items.get(i).getNumber()+",\"meghdar\":"+items.get(i).getNumber()+"}";
		}
		input=input+"}";
		String URL=input;
		try {
			// Percent-encodes the JSON for the query string. If the URI cannot be built, the
			// unencoded JSON is used.
			URL = String.valueOf(new URI(Uri.encode(input)));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return "https://shop.example/mobile/helpers/parspeyk.php?input="+URL+"&sid="+Functions.sid+"&app=true";
	}

	private  void requestData(String uri){
		Log.i("ss :" , "CartActivity - requestData : "+uri);
		// The request is kept so that the retry button can send it again. A new task is created
		// each time because an AsyncTask runs only once.
		lastRequest=uri;
			cAsyncTask task = new cAsyncTask(this, getBaseContext());
			task.execute(uri);

	}
	private void showErrorDialog(String resultCode){
		Log.i("ss :" , "CartActivity - showErrorDialog");
		String errorText;
		// Only a reply of exactly "2" counts as a connection failure. Any other failed reply is
		// reported as the server not being found.
		if(resultCode.equals("2")){//catchException
			errorText=getString(R.string.error_in_internet_connection);
		}
		else  {
			errorText=getString(R.string.cannot_find_server);
		}
final Dialog dialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.error);
		dialog.findViewById(R.id.rl_error_cont).setBackgroundColor(Color.parseColor("#ffffff"));
		TextView tv = (TextView)dialog.findViewById(R.id.tv_error);
		tv.setText(errorText);
		dialog.setCancelable(false);
		dialog.show();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				// The listener returns true for every key, so the dialog ignores them all. Back
				// closes both the dialog and the cart.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
					dialog.dismiss();
				}
				return true;
			}
		});
		View retBtn = dialog.findViewById(R.id.btn_try_again);
		retBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The failed reply has already lowered the counter in onTaskCompleted, so it is
				// raised again before the request is re-sent.
				tasksInQueue(true);
				requestData(lastRequest);
				dialog.dismiss();
			}
		});
		//show network settings link for connection errors
		if(resultCode.equals("2")){//catchException
			LinearLayout llCheckNetSettings = (LinearLayout)dialog.findViewById(R.id.ll_check_net_settings);

			llCheckNetSettings.setVisibility(View.VISIBLE);
			llCheckNetSettings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				}
			});
		}

	}
	//process answer
	void processAnswer(String input){
		Log.i("ss :" , "CartActivity - processAnswer");
		//0=flag , 1=type of request, 2=response data

		if(input.indexOf("#") == -1 || input.indexOf("@") < input.indexOf("#")){
			showErrorDialog(input);
			return;
		}
		String mainFlag = input.substring(0,input.indexOf("#"));
		// The reply is split as "flag#type@data". The data part drops its last character, so the
		// reply is expected to carry one trailing character after the data. A reply without "@"
		// after its "#" has gone to the error dialog above.
		String requestType = input.substring(input.indexOf("#")+1,input.indexOf("@"));
		String response = input.substring(input.indexOf("@")+1,input.length()-1);
		// A flag counts as success when it contains "1" anywhere, as in "1" or "10". Any other
		// flag shows the error dialog.
		if(mainFlag.contains("1")){
			//flag type=1

		}
		else{
			//flag type=2
			//show error dialog
			showErrorDialog(input);

			return;
		}
		// Only processCart replies are handled. Replies of other types are ignored.
		switch (requestType){

			case "processCart":
				processCart(response);
				break;

			default:
				//can't find this method
				break;
		}

	}


	@Override
	public void onTaskCompleted(String result) {
		Log.i("ss :" , "CartActivity - onTaskCompleted");
		// The counter is lowered before the reply is processed, so a retry from the error dialog
		// starts from the right count.
		tasksInQueue(false);
		processAnswer(result);
	}
	public void goCartActivity(View view){
	Log.i("ss :" , "CartActivity - goCartActivity");

		// Taps are ignored while a pricing request is pending, so the user cannot continue on
		// stale totals.
		if(tasksInQueue!=0)return;

		if(goWhere==1){


			Intent intent = new Intent(this, SelectCityActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
			finish();


		}else if(goWhere==0){
			// This path is taken only when no payment option exists. It deletes every cart row and
			// closes the screen.
			DBHelper db = new DBHelper(this);
			db.deleteAllItems();
			functions.viewCartBadge((TextView)findViewById(R.id.tv_cart_count), this);
			Toast.makeText(this,R.string.cart_do_empty,Toast.LENGTH_LONG).show();
			finish();

		}
		else{
			//check pay method selected if user can choose
			if(!rbPayOnline.isChecked() && !rbCOD.isChecked()) {
				// Neither option is checked yet. The list scrolls to its last row, near the
				// payment chooser, and asks the user to pick one.
				list.setSelection(adapter.getCount() - 1);
				Toast.makeText(this, R.string.please_select_payment_mehod, Toast.LENGTH_LONG).show();
			}
			else {

				if(rbCOD.isChecked()) {

					//check limitations
					boolean flagfor_cod = true;
					for (int i = 0; i < items.size(); i++) {
						// Cash on delivery needs every item to be a postal item with forCod == 1.
						// Each download, or each postal item without cash on delivery, is marked
						// in the list and blocks this path.
						if (items.get(i).getType().equals("forDownload") || (items.get(i).getType().equals("forPost") && items.get(i).getForCod() != 1)) {
							items.get(i).setMarked(true);
							flagfor_cod = false;
							adapter.notifyDataSetChanged();
						}
					}

					if(flagfor_cod) {

						Intent intent = new Intent(this, CustomerDetailsActivity.class);
						//saving items number and update data to local db

						for (int i = 0; i < items.size(); i++) {
							// Quantities edited in the list are saved to the database before the
							// next screen opens.
							appdb.updateNumberOfItemInCart(items.get(i).getPid(), items.get(i).getNumber());

						}
							intent.putExtra("isDownload", false);
							intent.putExtra("isPost", true);
						//set payMethod
						intent.putExtra("typePayment", "cod");
						// The city list is passed only when the in-city cash-on-delivery courier
						// is the only cash-on-delivery shipping method, so the next screen can
						// restrict the cities.
						if (shipping_pcod_incity) {
							if (!cod_else) {
								intent.putExtra("limitCites", shopSettings.get("pcodCites"));
							}

						}
						startActivity(intent);
					}
					else {
						Toast.makeText(this,R.string.selected_items_cannot_be_sent_by_cod, Toast.LENGTH_LONG).show();
					}
				}else if(rbPayOnline.isChecked()){
					//check to view is download enable
					boolean isDownload=false;
					boolean isPost=false;
					for(int i=0;i<items.size();i++){
						if(items.get(i).getType().equals("forDownload"))isDownload=true;
						if(items.get(i).getType().equals("forPost"))isPost=true;
					}
					Intent intent=new Intent(this, CustomerDetailsActivity.class);
					//saving items number and update data to local db

					for(int i=0;i<items.size();i++) {
						appdb.updateNumberOfItemInCart(items.get(i).getPid(),items.get(i).getNumber());

					}
					intent.putExtra("isDownload",isDownload);
					intent.putExtra("isPost",isPost);
					//set payMethod
					intent.putExtra("typePayment","notcod");
					// The courier city list is passed only when the cart has a postal item and the
					// courier is its only shipping method.
					if(shipping_pyk_incity){
						if(!shipping_else && isPost){
							intent.putExtra("limitCites",shopSettings.get("pykCites"));
						}

					}
					startActivity(intent);
				}

			}
		}

		}

	//code lines belowfor detect if user is interacting with screen
	@Override
	public void onUserInteraction() {
		Log.i("ss :" , "CartActivity - onUserInteraction - userIsInteracting:"+userIsInteracting);
		super.onUserInteraction();
		// onStart sets this back to false.
		userIsInteracting=true;
	}

	//for manage tasks queue
	private void tasksInQueue(boolean increase){
		Log.i("ss :" , "CartActivity - tasksInQueue");

		LinearLayout v = (LinearLayout)findViewById(R.id.ll_goto_fCustomerDetails_cont);
		ProgressBar pb = (ProgressBar)findViewById(R.id.progressBar3);
		// The counter decides how the continue button looks. Below 1, the button gets one color
		// and the progress bar is hidden. Otherwise it gets another color and the progress bar is
		// shown.
		if (increase) {
			tasksInQueue = tasksInQueue + 1;
		} else {
			tasksInQueue = tasksInQueue - 1;
		}
		//check for set to disable `ادامه` button

		if (tasksInQueue < 1) {
			v.setBackgroundColor(Color.parseColor("#0aa73c"));
			pb.setVisibility(View.GONE);
		} else{
			v.setBackgroundColor(Color.parseColor("#FF62A176"));
			pb.setVisibility(View.VISIBLE);
		}

	}
}
