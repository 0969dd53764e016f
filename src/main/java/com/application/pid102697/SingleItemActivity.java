/*
 * Shows the detail screen for one product and lets the user rate it or add it to the cart.
 * onCreate sets up the toolbar and drawer, reads the product id from the launching intent and
 * sends a getSingleItem request. Each server answer comes back through onTaskCompleted into
 * processAnswer, which splits the answer into status, task and body. A getSingleItem body goes to
 * productProccessing, which fills the slider, discount timer, details, rating, comments, price and
 * option spinners. showPrice and calculatePrice set the regMember, tamasBegirid and orderable
 * flags that addtocart later reads, so the cart button does nothing useful until the product has
 * loaded.
 */
package com.application.pid102697;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;

import com.application.pid102697.helpers.DBHelper;
import com.application.pid102697.helpers.Functions;
import com.application.pid102697.helpers.OnTaskCompleted;
import com.application.pid102697.helpers.cAsyncTask;
import com.application.pid102697.models.CProduct;
import com.application.pid102697.models.Comment;
import com.application.pid102697.models.DetailColor;
import com.application.pid102697.parsers.CProductJSONParser;
import com.application.pid102697.parsers.CommentJSONParser;
import com.application.pid102697.parsers.DColorJSONParser;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own listener for slider taps and for finished background requests. requestData hands
 * this activity to cAsyncTask, and every answer arrives in onTaskCompleted.
 */
public class SingleItemActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, OnTaskCompleted {
	ActionBarDrawerToggle actionBarDrawerToggle;
	DrawerLayout drawerLayout;
	Toolbar toolbar;
	NavigationView navigationView;
	Functions functions;
	DBHelper appdb;
	CProduct cproduct;
	/**
	 * imgs holds the extra gallery entries, and detailColors and detailCustoms hold the option
	 * lists. Each is null when the product JSON has none. addtocart and ColorSpinnerAdapter index
	 * these lists directly by spinner position.
	 */
	List<DetailColor> imgs, detailColors, detailCustoms;
	List<Comment> commentsList;
	public SliderLayout mDemoSlider;
	/**
	 * pid is the product id taken from the intent extras. It is reused for every request, the
	 * rating store and the child screens.
	 */
	int pid = 0, numberOfslides = 0, numberOfloadedslides = 0;
	/**
	 * ItemProp keeps the product's item-properties string so showdetails can pass it on after
	 * loading.
	 */
	String sid = "", ItemProp = "";
	String[] slidesArray;
	HashMap<String, String> userInfo;
	private RatingBar ratingBar;
	/**
	 * regMember, tamasBegirid and orderable are set only by showPrice and calculatePrice, and they
	 * decide what addtocart does. UserRateThisPro becomes true after the first rating change so
	 * later changes are ignored.
	 */
	boolean UserRateThisPro = false, orderable = false, tamasBegirid = false, regMember = false;
	/**
	 * Holds the URL of the most recent request so the retry button in the error dialog can resend
	 * exactly that request, whether it was the product load or a rating.
	 */
	String lastRequest = "";

	/**
	 * setLayoutDirection exists only from API 17 (JELLY_BEAN_MR1), so older devices keep their
	 * default direction.
	 */
	private void forceRtlIfSupported() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_item);
		// Site info supplies the currency suffix for both price labels. The leading space
		// separates the suffix from the number.
		HashMap<String, String> site_info = Functions.getSiteInfo();
		((TextView) findViewById(R.id.tv_price_lable)).setText(" " + site_info.get("shopCurrency"));
		((TextView) findViewById(R.id.tv_price_lable2)).setText(" " + site_info.get("shopCurrency"));
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
		drawerLayout.addDrawerListener(actionBarDrawerToggle);
		functions = new Functions(this);
		TextView header_title = (TextView) findViewById(R.id.tv_title_head);
		ImageButton search_head = (ImageButton) findViewById(R.id.ibtn_search_head);
		ImageButton cart_head = (ImageButton) findViewById(R.id.ibtn_cart_head);
		ImageButton drawerIbtn = (ImageButton) findViewById(R.id.ibtn_show_drawer);
		navigationView = (NavigationView) findViewById(R.id.navigation_view);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		TextView cartBadge = (TextView) findViewById(R.id.tv_cart_count);

		// Functions.prepareView wires the shared header controls, drawer and cart badge the same
		// way as on other screens. The search button is then hidden for this screen only.
		functions.prepareView(toolbar, navigationView, header_title, search_head, cart_head, drawerIbtn, navigationView, drawerLayout, cartBadge, actionBarDrawerToggle, getWindow());
        search_head.setVisibility(View.GONE);

		// The product id comes from the "Pid" extra. Without any extras the activity is finished.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			pid = bundle.getInt("Pid");
		} else {
			finish();
		}
		sid = Functions.sid;
		// The loading indicator stays visible until productProccessing reaches its end.
		Functions.showLoading(true);
		userInfo = functions.getUserInfo();

		// The request carries session id, product id, user id and city id. Its answer is routed by
		// the "getSingleItem" task name in processAnswer.
		requestData("https://shop.example/mobile/m_requests.php?app=yes&t=getSingleItem&sid=" + sid + "&pid=" + pid + "&uid=" + userInfo.get("id") + "&city_id=" + userInfo.get("city_id"));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer toggle icon with the drawer's restored open or closed state once the
		// view hierarchy is ready.
		actionBarDrawerToggle.syncState();
	}

	@Override
	public void onBackPressed() {
		// Back always closes this screen directly, without the default back handling.
		finish();
	}

	public void showSendComment(View view) {
		Intent intent = new Intent(getBaseContext(), SendCommentActivity.class);
		intent.putExtra("Pid", pid);
		startActivity(intent);
	}

	/**
	 * The card that triggers this is hidden when ItemProp is empty, so the details screen opens
	 * only with a non-empty string.
	 */
	public void showdetails(View view) {
		Intent intent = new Intent(getBaseContext(), ItemDetailsActivity.class);
		intent.putExtra("ItemProp", ItemProp);
		startActivity(intent);
	}

	/**
	 * The checks run in a fixed order. A guest in member-only mode goes to login, or nowhere if
	 * the login module is off. A tamasBegirid product opens the about page if it is enabled. A
	 * non-orderable product does nothing, and an inactive shop shows a toast. Only after all of
	 * these is the item stored.
	 */
	public void addtocart(View view) {
		HashMap<String, String> shop_setings = functions.getShopSettings();
		HashMap<String, String> site_info = Functions.getSiteInfo();
		if (regMember) {
			if (shop_setings.get("slogin_moduleActive").equals("0")) {
				return;
			}
			Intent intent = new Intent(getBaseContext(), LoginActivity.class);
			startActivity(intent);
			return;
		}
		if (tamasBegirid) {
			if (site_info.get("aboutEnable").equals("0")) {
				return;
			}
			Intent intent = new Intent(getBaseContext(), AboutUsActivity.class);
			startActivity(intent);
			return;
		}

		if (!orderable)
			return;

		if (shop_setings.get("shop_active").equals("0")) {
			Toast.makeText(this, R.string.shop_is_deactive, Toast.LENGTH_LONG).show();
			return;
		}

		Spinner spinnerColord = (Spinner) findViewById(R.id.sp_colord);
		Spinner spinnerCustomd = (Spinner) findViewById(R.id.sp_customd);

		String colordIdSelected = "";
		String colordCn = "";
		String colordValueSelected = "";
		if (detailColors != null) {
			// The spinner position indexes detailColors directly. This works because
			// ColorSpinnerAdapter is built from this same list in the same order, including any
			// id-0 "select" entry.
			colordIdSelected = String.valueOf(detailColors.get(spinnerColord.getSelectedItemPosition()).getId());
			colordCn = detailColors.get(spinnerColord.getSelectedItemPosition()).getValue2();
			colordValueSelected = detailColors.get(spinnerColord.getSelectedItemPosition()).getValue();
		}
		// With no custom options the stored custom id defaults to "0", while the color id defaults
		// to an empty string.
		String customdIdSelected = "0";
		String customCn = "";
		String customValueSelected = "";
		if (detailCustoms != null) {
			customdIdSelected = String.valueOf(detailCustoms.get(spinnerCustomd.getSelectedItemPosition()).getId());
			// The custom option's cn comes from the first entry, the same value used for the
			// spinner label, not from the selected one.
			customCn = detailCustoms.get(0).getCn();
			customValueSelected = spinnerCustomd.getSelectedItem().toString();
		}
		// Infinite stock is stored as a quantity limit of 30, otherwise the real stock value is
		// used. For example, infinite 0 and mojoodi_val 4 give 4.
		int stockCount = 1;
		if (cproduct.getInfinite() == 1)
			stockCount = 30;
		else
			stockCount = cproduct.getMojoodi_val();
		appdb = new DBHelper(this);
		// A true result shows the added toast and opens the cart. A false result shows the
		// already-in-cart message and stays on this screen.
		if (appdb.addNewRecordToCart(pid, cproduct.getCid(), colordIdSelected, colordValueSelected, colordCn, customdIdSelected,
				customValueSelected, customCn, cproduct.getName(), cproduct.getType(), cproduct.getPrice(), cproduct.getPrice_type(),
				cproduct.getOff(), cproduct.getForCod(), cproduct.getCodprice(), stockCount, cproduct.getWeight(),
				cproduct.getShipping_free(), cproduct.getMojoodi(), cproduct.getInfinite(), Functions.site_id, cproduct.getImage())) {
			Toast.makeText(getApplicationContext(), R.string.added_to_your_cart, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(getBaseContext(), CartActivity.class);
			startActivity(intent);

		} else {
			Toast.makeText(getApplicationContext(), R.string.this_item_already_exists_in_cart, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the web view with the full HTML details as inline content and an empty URL.
	 */
	public void gotoWV(View view) {
		Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
		intent.putExtra("content", cproduct.getDetails());
		intent.putExtra("URL", "");
		startActivity(intent);
	}

	/**
	 * Parses the product and builds the whole screen from it. A null parse result shows the error
	 * dialog with the raw body and leaves the loading state untouched.
	 */
	private void productProccessing(String data) {
		Log.i("ss :", "SingleItemActivity - productProccessing - 1");
		cproduct = CProductJSONParser.parseFeed(data);
		if (cproduct == null) {
			showErrorDialog(data);
			return;
		}
		imgs = DColorJSONParser.parseFeed(cproduct.getImgs());
		Log.i("ss :", "SingleItemActivity - productProccessing - 2");
		if (imgs != null) {
			// Slide 0 is always the main image, followed by each gallery value. For example, two
			// gallery entries give an array of length 3.
			slidesArray = new String[imgs.size() + 1];
			slidesArray[0] = cproduct.getImage();
			for (int i = 0; i < imgs.size(); i++) {
				Log.i("ss :", "SingleItemActivity - productProccessing - 3");
				slidesArray[i + 1] = imgs.get(i).getValue();
			}
		} else {
			slidesArray = new String[] { cproduct.getImage() };
		}
		Log.i("ss :", "SingleItemActivity - productProccessing - 4");
		showSlider();
		String title = cproduct.getName();
		((TextView) findViewById(R.id.tv_title)).setText(title);
		String subTitle = cproduct.getName();
		// The header shows at most 20 characters. A 25-character name becomes its first 20
		// characters plus "...".
		if (subTitle.length() > 20)
			subTitle = subTitle.substring(0, 20) + "...";
		((TextView) findViewById(R.id.tv_title_head)).setText(subTitle);

		// expire_discounts is treated as seconds and converted to milliseconds. The cast to long
		// before multiplying keeps large values such as 3,000,000 seconds from overflowing int.
		if (cproduct.getExpire_discounts() > 0) {
			Long remainDiscountTime = (long) cproduct.getExpire_discounts() * 1000;

			// More than 86400 seconds, one day, uses the timer with a day field and its label.
			// Values from 2 to 86400 use the timer without days. A value of 1 shows no timer.
			if (cproduct.getExpire_discounts() > 86400) {
				findViewById(R.id.ll_timer).setVisibility(View.VISIBLE);
				findViewById(R.id.tv_timer_index).setVisibility(View.VISIBLE);
				CountdownView mCvCountdownViewTest1 = (CountdownView) findViewById(R.id.cv_countdownViewTest1);
				mCvCountdownViewTest1.start(remainDiscountTime);
				mCvCountdownViewTest1.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
					@Override
					public void onEnd(CountdownView cv) {
						endOfDiscount();
					}
				});
			} else if (cproduct.getExpire_discounts() > 1) {
				findViewById(R.id.ll_timer_no_day).setVisibility(View.VISIBLE);
				CountdownView mCvCountdownViewTest2 = (CountdownView) findViewById(R.id.cv_countdownViewTest2);
				mCvCountdownViewTest2.start(remainDiscountTime); // milliseconds
				mCvCountdownViewTest2.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
					@Override
					public void onEnd(CountdownView cv) {
						endOfDiscount();
					}
				});
			}
		}

		// A non-empty details2 is shown as a short summary with the continue button, which leads
		// to gotoWV for the full text. Otherwise the full details are shown inline.
		if (cproduct.getDetails2().length() > 0) {
			((TextView) findViewById(R.id.tv_details)).setText(cproduct.getDetails2());
			findViewById(R.id.ll_continue_btn).setVisibility(View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.tv_details)).setText(cproduct.getDetails());
		}

		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		// Rating UI is hidden entirely when the shop setting is "0". Even then, ratingBar is still
		// assigned and its listeners attached below.
		if (functions.getShopSettings().get("rating_enabled").equals("0"))
			findViewById(R.id.cv_rate_cont).setVisibility(View.GONE);
		else {
			double rateD = cproduct.getRate();
			// The server rating is halved for the star bar, so 7 shows as 3.5 stars. addRate later
			// doubles the user's stars back.
			ratingBar.setRating((float) (rateD / 2));
			DBHelper db = new DBHelper(getBaseContext());
			// The locally stored rate for this product decides the mode. Above 20 the bar accepts
			// input, otherwise it is indicator-only.
			if (db.getRate(pid) > 20)
				ratingBar.setIsIndicator(false);
			else
				ratingBar.setIsIndicator(true);
		}

		((TextView) findViewById(R.id.tv_total_rate)).setText(String.valueOf(cproduct.getRate()));
		TextView TvCountRate = (TextView) findViewById(R.id.tv_number_of_rates);
		TextView TvLableRate1 = (TextView) findViewById(R.id.tv_lable_rate1);
		TextView TvLableRate2 = (TextView) findViewById(R.id.tv_lablerate2);
		TvCountRate.setText(String.valueOf(cproduct.getCount_rates()));

		// Comments closed hides both comment cards. Otherwise comments are inflated only when the
		// count is positive.
		if (cproduct.getComment_open()==0){
			findViewById(R.id.cv_show_send_comment_cont).setVisibility(View.GONE);
			findViewById(R.id.cv_show_comments_cont).setVisibility(View.GONE);
		}else {
			if (cproduct.getComment_count() > 0)
				getcomments(cproduct.getComments());
		}
		// Must run after cproduct is set, because it reads the price type and sets the flags
		// addtocart depends on.
		showPrice();

		// When no color options exist, the label, spinner and icon are all hidden.
		detailColors = DColorJSONParser.parseFeed(cproduct.getDetail_color());
		if (detailColors != null) {
			Spinner spinnerColord = (Spinner) findViewById(R.id.sp_colord);
			ColorSpinnerAdapter adapter = new ColorSpinnerAdapter(SingleItemActivity.this, R.layout.spinner_textview, detailColors);
			spinnerColord.setAdapter(adapter);
		} else {
			findViewById(R.id.tv_color_detail_lable).setVisibility(View.GONE);
			findViewById(R.id.sp_colord).setVisibility(View.GONE);
			findViewById(R.id.imageView7).setVisibility(View.GONE);
		}

		// The spinner shows each option's value, and the label above it comes from the first
		// entry's cn.
		detailCustoms = DColorJSONParser.parseFeed(cproduct.getDetail_custom());
		if (detailCustoms != null) {
			TextView tvCustomDetails = (TextView) findViewById(R.id.tv_custom_details_lable);
			Spinner spinnerCustomd = (Spinner) findViewById(R.id.sp_customd);
			List<String> spinnerArray = new ArrayList<String>();
			for (int i = 0; i < detailCustoms.size(); i++) {
				spinnerArray.add(detailCustoms.get(i).getValue());
			}

			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_textview, spinnerArray);
			spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_textview);
			spinnerCustomd.setAdapter(spinnerArrayAdapter);
			tvCustomDetails.setText(detailCustoms.get(0).getCn());
		} else {
			findViewById(R.id.tv_custom_details_lable).setVisibility(View.GONE);
			findViewById(R.id.sp_customd).setVisibility(View.GONE);
			findViewById(R.id.imageView8).setVisibility(View.GONE);
		}
		// With neither option list present, the whole option block and its card are removed.
		if (detailColors==null && detailCustoms==null){
			((LinearLayout) findViewById(R.id.ll_colord_ctr)).setVisibility(View.GONE);
			findViewById(R.id.cv_details_cont).setVisibility(View.GONE);
		}

		String g1 = cproduct.getDetails().trim();
		String g2 = g1.replaceAll("\\<.*?>", "");
		String g3 = g2.trim();
		String g4 = g3.replaceAll("\\&.*;", "");
		String g5 = functions.removeHTMLEntities(g4);
		String g6 = cproduct.getDetails2().trim();
		if (g5.equals(g6)) {
		}

		// An empty properties string hides the card that leads to showdetails.
		ItemProp = cproduct.getItem_properties();
		if (ItemProp.length() < 1) {
			((CardView) findViewById(R.id.cv_show_details_cont)).setVisibility(View.GONE);
		}

		// bringToFront lifts the featured tag above its siblings so the slider does not cover it.
		if (cproduct.getFeatured() == 1) {
			TextView tf = (TextView) findViewById(R.id.featured_tag);
			tf.bringToFront();
			tf.setVisibility(View.VISIBLE);
		}

		// Returning false lets the bar still process the touch. The toast only explains why an
		// indicator-only bar does not respond.
		ratingBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (ratingBar.isIndicator())
					Toast.makeText(getApplicationContext(), R.string.you_rated_this_product_before, Toast.LENGTH_LONG).show();
				return false;
			}
		});

		// This listener is attached after setRating above, so the initial server value does not
		// trigger it. Only the first change per activity instance is handled. When allowed, the
		// value is stored locally and sent doubled, so 3.5 stars is sent as 7.0.
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				if (UserRateThisPro)
					return;
				DBHelper db = new DBHelper(getBaseContext());
				if (db.getRate(pid) > 20) {
					db.addRate(pid, rating);
					requestData("https://shop.example/mobile/m_requests.php?app=yes&t=addRate&sid=" + sid + "&pid=" + pid + "&rate=" + rating * 2);
				} else
					Toast.makeText(getApplicationContext(), R.string.you_rated_this_product_before, Toast.LENGTH_LONG).show();
				UserRateThisPro = true;
			}
		});
		// Hides the loading indicator shown in onCreate, once the screen is fully built.
		Functions.showLoading(false);
	}

	/**
	 * Recreating the activity repeats onCreate, which requests the product again so the expired
	 * discount disappears. Before API 11, the same intent is restarted with transitions
	 * suppressed.
	 */
	private void endOfDiscount() {
		Toast.makeText(this, R.string.end_off_discount, Toast.LENGTH_LONG).show();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			recreate();
		} else {
			Intent intent = getIntent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			finish();
			overridePendingTransition(0, 0);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Builds the image slider from slidesArray. Only names longer than 4 characters become slides.
	 * The map is keyed by file name, so duplicate names collapse into one slide, while numSlides
	 * still counts each qualifying entry.
	 */
	public void showSlider() {
		mDemoSlider = (SliderLayout) findViewById(R.id.slider);

		HashMap<String, String> file_maps = new HashMap<String, String>();
		HashMap<String, Integer> file_maps2 = new HashMap<String, Integer>();
		int numSlides = 0;
		for (int i = 0; i < slidesArray.length; i++) {
			if (slidesArray[i].length() > 4) {
				numSlides++;
				file_maps.put(slidesArray[i], functions.getShopURL() + "/images/products/" + slidesArray[i]);
				numberOfslides++;
			}
		}

		HashMap<String, String> site_info = Functions.getSiteInfo();
		String sliderEffectType = site_info.get("sliderEffectType");
		// pauseTime is parsed as whole seconds and later multiplied by 1000 for the slider
		// duration. A non-numeric value throws NumberFormatException.
		int pauseTime = Integer.parseInt(site_info.get("pauseTime"));

		mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
		mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		mDemoSlider.setCustomAnimation(new DescriptionAnimation());

		// HashMap iteration order is unspecified, so slides may not appear in slidesArray order
		// and the main image need not come first. Each slide's bundle keeps its file name under
		// "extra".
		for (String name : file_maps.keySet()) {
			DefaultSliderView textSliderView = new DefaultSliderView(this);
			textSliderView.image(file_maps.get(name)).setScaleType(BaseSliderView.ScaleType.CenterInside).setOnSliderClickListener(this);
			textSliderView.bundle(new Bundle());
			textSliderView.getBundle().putString("extra", name);
			mDemoSlider.addSlider(textSliderView);
		}

		// Codes f1 to f11 select a transformer, and any other code falls back to Accordion. This
		// overrides the preset set before the slides were added.
		switch (sliderEffectType) {
		case "f1":
			mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
			break;
		case "f2":
			mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Fade);
			break;
		case "f3":
			mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Foreground2Background);
			break;
		case "f4":
			mDemoSlider.setPresetTransformer(SliderLayout.Transformer.CubeIn);
			break;
		case "f5":
			mDemoSlider.setPresetTransformer(SliderLayout.Transformer.DepthPage);
			break;
		case "f6":
			mDemoSlider.setPresetTransformer(SliderLayout.Transformer.FlipHorizontal);
			break;
		case "f7":
			mDemoSlider.setPresetTransformer(SliderLayout.Transformer.FlipPage);
			break;
		case "f8":
			mDemoSlider.setPresetTransformer(SliderLayout.Transformer.RotateDown);
			break;
		case "f9":
			mDemoSlider.setPresetTransformer(SliderLayout.Transformer.RotateUp);
			break;
		case "f10":
			mDemoSlider.setPresetTransformer(SliderLayout.Transformer.ZoomIn);
			break;
		case "f11":
			mDemoSlider.setPresetTransformer(SliderLayout.Transformer.ZoomOut);
			break;
		default:
			mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
			break;
		}
		mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);

		mDemoSlider.getPagerIndicator().setDefaultIndicatorColor(Color.WHITE, Color.GRAY);
		mDemoSlider.getPagerIndicator().setDefaultUnselectedIndicatorSize(7, 7, null);
		mDemoSlider.getPagerIndicator().setDefaultSelectedIndicatorSize(11, 11, null);

		mDemoSlider.getPagerIndicator().setPadding(10, 5, 10, 5);
		mDemoSlider.setDuration(pauseTime * 1000);

		// A single slide stops auto-cycling. Any other count, including zero, starts it.
		if (numSlides == 1) {
			Log.i("ss :", "SingleItemActivity - numSlides: " + numSlides);
			mDemoSlider.stopAutoCycle();
		} else
			mDemoSlider.startAutoCycle();

		// Make the slider container square, as wide as the screen
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Height equals width, so a 1080-pixel-wide screen gives a 1080×1080 slider container.
		int width = size.x;
		int height = width;
		ViewGroup.LayoutParams parms;
		RelativeLayout fl = (RelativeLayout) findViewById(R.id.rl_slider_container);
		parms = fl.getLayoutParams();
		parms.height = height;
		parms.width = width;
	}

	@Override
	public void onSliderClick(BaseSliderView slider) {
	}

	@Override
	protected void onStop() {
		// mDemoSlider is assigned only once the product has loaded, so it may still be null if the
		// screen stops earlier.
		if (mDemoSlider != null)
			mDemoSlider.stopAutoCycle();
		super.onStop();
	}

	/**
	 * Inflates one comment_carousel view per parsed comment and appends it to the placeholder. The
	 * reply text and its icon are revealed only for a non-empty reply.
	 */
	private void getcomments(String result) {
		commentsList = CommentJSONParser.parseFeed(result);
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout wrapper = (LinearLayout) findViewById(R.id.rl_comment_placeholder);
		for (int i = 0; i < commentsList.size(); i++) {
			View v = inflater.inflate(R.layout.comment_carousel, null);
			TextView tvComment = (TextView) v.findViewById(R.id.tv_comment);
			tvComment.setText(commentsList.get(i).getCm());
			TextView tvCommentTime = (TextView) v.findViewById(R.id.tv_comment_time);
			tvCommentTime.setText(commentsList.get(i).getCreated_at());
			TextView tvCommentSender = (TextView) v.findViewById(R.id.tv_comment_sender);
			tvCommentSender.setText(commentsList.get(i).getFullname());
			if (commentsList.get(i).getReply().length() > 0) {
				TextView tvCommentReply = (TextView) v.findViewById(R.id.tv_reply);
				tvCommentReply.setVisibility(View.VISIBLE);
				tvCommentReply.setText(commentsList.get(i).getReply());
				v.findViewById(R.id.iv_comrep).setVisibility(View.VISIBLE);
			}
			wrapper.addView(v);
		}
	}

	/**
	 * Re-reads user info so the member check uses the current login. Member-only mode with user id
	 * "0" blocks ordering and shows the member message before the product's own settings are
	 * checked.
	 */
	private void showPrice() {
		HashMap<String, String> shop_setings = functions.getShopSettings();
		userInfo = functions.getUserInfo();
		if (!shop_setings.get("cart_just_member").equals("0") && userInfo.get("id").equals("0")) {
			regMember = true;
			findViewById(R.id.rl_message_priceholder).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_price_lbl2)).setText(R.string.jsut_member);
		} else {
			// A non-orderable product hides the price bar and removes the scroll view's bottom
			// margin reserved for it.
			if (cproduct.getOrderable() == 0) {
				findViewById(R.id.rl_priceBar_holder).setVisibility(View.GONE);
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ((ScrollView) findViewById(R.id.scrollView)).getLayoutParams();
				mlp.bottomMargin = 0;
			} else {
				// Only hasPrice and freePrice reach calculatePrice and can make the product
				// orderable. An unrecognised price type shows no price area.
				switch (cproduct.getPrice_type()) {
				case "noPrice":
					findViewById(R.id.rl_message_priceholder).setVisibility(View.VISIBLE);
					break;
				case "hasPrice":
					findViewById(R.id.rl_green_priceholder2).setVisibility(View.VISIBLE);
					calculatePrice(false);
					break;
				case "tamasBegirid":
					tamasBegirid = true;
					findViewById(R.id.rl_message_priceholder).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.tv_price_lbl2)).setText(R.string.makecall);
					break;
				case "freePrice":
					findViewById(R.id.rl_green_priceholder2).setVisibility(View.VISIBLE);
					calculatePrice(true);
					break;
				}
			}
		}
	}

	/**
	 * mojoodi selects the stock state. Values 4 and 5 allow buying unless mojoodi_val is 0 and
	 * infinite is 0. Value 6 and values 1 to 3 show fixed messages, and any other value shows
	 * nothing. This is the only place orderable becomes true.
	 */
	private void calculatePrice(boolean freePrice) {
		boolean priceActive = false;
		int mojoodi = cproduct.getMojoodi();
		int mojoodi_val = cproduct.getMojoodi_val();
		int infinite = cproduct.getInfinite();
		TextView tv_mojoodi_val = (TextView) findViewById(R.id.tv_mojoodi_val);
		ImageView iv_card = (ImageView) findViewById(R.id.iv_card);
		TextView tv_price_val = (TextView) findViewById(R.id.tv_price_val);
		TextView tv_price_lable = (TextView) findViewById(R.id.tv_price_lable);
		RelativeLayout rl_green_priceholder = (RelativeLayout) findViewById(R.id.rl_green_priceholder);
		TextView tv_price_lbl2 = (TextView) findViewById(R.id.tv_price_lbl2);

		switch (mojoodi) {
		case 4:
		case 5:
			if (mojoodi_val == 0 && infinite == 0) {
				findViewById(R.id.rl_message_priceholder).setVisibility(View.VISIBLE);
				tv_price_lbl2.setText(R.string.finished_stock);
			} else {
				// An inactive shop hides the price bar and returns before orderable is set, so
				// addtocart stays inert.
				if (functions.getShopSettings().get("shop_active").equals("0")) {
					findViewById(R.id.rl_priceBar_holder).setVisibility(View.GONE);
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ((ScrollView) findViewById(R.id.scrollView)).getLayoutParams();
					mlp.bottomMargin = 0;
					return;
				}
				priceActive = true;
				iv_card.setVisibility(View.VISIBLE);
				tv_mojoodi_val.setVisibility(View.GONE);
				rl_green_priceholder.setBackgroundColor(Color.parseColor("#FF49B756"));
			}
			break;
		case 6:
			findViewById(R.id.rl_message_priceholder).setVisibility(View.VISIBLE);
			tv_price_lbl2.setText(R.string.finished_stock);
			break;
		case 1:
			findViewById(R.id.rl_message_priceholder).setVisibility(View.VISIBLE);
			tv_price_lbl2.setText(R.string.doesnt_exist);
			break;
		case 2:
			findViewById(R.id.rl_message_priceholder).setVisibility(View.VISIBLE);
			tv_price_lbl2.setText(R.string.finished_production);
			break;
		case 3:
			findViewById(R.id.rl_message_priceholder).setVisibility(View.VISIBLE);
			tv_price_lbl2.setText(R.string.coming_soon);
			break;
		}
		if (!priceActive)
			return;
		orderable = true;
		// A free price shows 0 in the main value field and hides the original-price field.
		if (freePrice) {
			TextView tvOffVal2 = (TextView) findViewById(R.id.tv_off_val2);
			TextView tvPriceVal2 = (TextView) findViewById(R.id.tv_price_val2);
			tvPriceVal2.setVisibility(View.GONE);
			tvOffVal2.setText("0");
			ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) tvOffVal2.getLayoutParams();
			param.topMargin = 0;
			param.rightMargin = 10;
			return;
		}
		// With a discount, the original price is struck through next to the off price. Locale.US
		// grouping turns 1250000 into "1,250,000".
		if (cproduct.getDiscounts() > 0) {
			int off = cproduct.getOff();
			rl_green_priceholder.setVisibility(View.GONE);
			findViewById(R.id.rl_green_priceholder2).setVisibility(View.VISIBLE);
			TextView tvPriceVal2 = (TextView) findViewById(R.id.tv_price_val2);
			TextView tvOffVal2 = (TextView) findViewById(R.id.tv_off_val2);
			tvPriceVal2.setText(NumberFormat.getNumberInstance(Locale.US).format(cproduct.getPrice()));
			tvOffVal2.setText(NumberFormat.getNumberInstance(Locale.US).format(off));
			tvPriceVal2.setPaintFlags(tvPriceVal2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			TextView tvOffVal2 = (TextView) findViewById(R.id.tv_off_val2);
			TextView tvPriceVal2 = (TextView) findViewById(R.id.tv_price_val2);
			tvPriceVal2.setVisibility(View.GONE);
			tvOffVal2.setText(NumberFormat.getNumberInstance(Locale.US).format(cproduct.getPrice()));
			ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) tvOffVal2.getLayoutParams();
			param.topMargin = 0;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing the badge on every resume keeps the count correct after returning from the
		// cart.
		TextView tvBadge = (TextView) findViewById(R.id.tv_cart_count);
		functions.viewCartBadge(tvBadge, this);
	}

	private void requestData(String uri) {
		Log.i("ss :", "SingleItemActivity - requestData : " + uri);
		// Stored before execution so a retry repeats this exact URL.
		lastRequest = uri;
		cAsyncTask task = new cAsyncTask(SingleItemActivity.this, getBaseContext());
		task.execute(new String[] { uri });
	}

	/**
	 * An answer of exactly "2" means a connection error and adds a link to system settings. Any
	 * other text shows the server-not-found message. The dialog is full-screen and not cancelable.
	 */
	private void showErrorDialog(String lastAnswer) {
		String message = "";
		if (lastAnswer.equals("2"))
			message = getString(R.string.error_in_internet_connection);
		else
			message = getString(R.string.cannot_find_server);
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.error);
		dialog.findViewById(R.id.rl_error_cont).setBackgroundColor(Color.parseColor("#ffffff"));
		TextView tv = (TextView) dialog.findViewById(R.id.tv_error);
		tv.setText(message);
		dialog.setCancelable(false);
		dialog.show();

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				// Every key is consumed by returning true. Back closes both the dialog and this
				// activity.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
					dialog.dismiss();
				}
				return true;
			}
		});

		View tryAgain = dialog.findViewById(R.id.btn_try_again);
		tryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Retry resends lastRequest, which may be the product load or a rating, then
				// closes the dialog.
				requestData(lastRequest);
				dialog.dismiss();
			}
		});
		if (lastAnswer.equals("2")) {
			LinearLayout tvSetting = (LinearLayout) dialog.findViewById(R.id.ll_check_net_settings);
			tvSetting.setVisibility(View.VISIBLE);

			tvSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent);
				}
			});
		}
	}

	// Answer layout: <status>#<task>@<body> followed by one trailing character
	void processAnswer(String answer) {
		// The guard rejects answers with no '#', or whose '@' comes before '#'. A missing '@'
		// gives -1, which also fails. For "1#addRate@ok!", success is "1", task is "addRate" and
		// body is "ok". The status passes whenever it contains a '1', and unknown tasks are
		// ignored.
		int tagIndex = answer.indexOf("#");
		if (tagIndex == -1 || answer.indexOf("@") < tagIndex) {
			showErrorDialog(answer);
			return;
		}
		String success = answer.substring(0, answer.indexOf("#"));
		String task = answer.substring(answer.indexOf("#") + 1, answer.indexOf("@"));
		String body = answer.substring(answer.indexOf("@") + 1, answer.length() - 1);

		if (success.contains("1")) {
			switch (task) {
			case "getSingleItem":
				productProccessing(body);
				break;
			case "addRate":
				Toast.makeText(getBaseContext(), R.string.your_rate_registered_successfully, Toast.LENGTH_SHORT).show();
				break;
			}
		} else {
			showErrorDialog(answer);
		}
	}

	@Override
	public void onTaskCompleted(String answer) {
		processAnswer(answer);
	}

	/**
	 * Renders color options with a swatch. getView and getDropDownView share one builder that
	 * inflates a new row on every call without reusing convertView. It reads detailColors rather
	 * than its own item list, so both must stay the same list.
	 */
	public class ColorSpinnerAdapter extends ArrayAdapter<DetailColor> {
		public ColorSpinnerAdapter(Context ctx, int txtViewResourceId, List<DetailColor> objects) {
			super(ctx, txtViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}

		public View getCustomView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.custom_details, parent, false);
			TextView colorName = (TextView) row.findViewById(R.id.tv_custom_details_lv);
			ImageView colorPreview = (ImageView) row.findViewById(R.id.iv_custom_details_lv);
			// An id of 0 marks the placeholder entry, shown as the "select" text without a swatch.
			// Any other entry's value2 is turned by Functions.parseColor into three ints used as
			// red, green and blue.
			if (detailColors.get(position).getId() == 0) {
				colorName.setText(R.string.select);
				colorPreview.setVisibility(View.GONE);
			} else {
				colorName.setText(detailColors.get(position).getValue());
				int[] color = Functions.parseColor(detailColors.get(position).getValue2());
				int pxcolor = Color.rgb(color[0], color[1], color[2]);
				colorPreview.setBackgroundColor(pxcolor);
			}
			return row;
		}
	}
}
