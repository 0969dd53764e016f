/*
 * Hosts a WebView screen whose content is chosen by intent extras, tested in this order: a remote
 * URL, an HTML product description, a single image, or a plain page whose marked links open
 * outside the app. If there are no extras, or all four are empty, the activity closes. Functions
 * sets up the toolbar, drawer and cart badge, and ProgressChromeClient drives the progress bar
 * from load progress. A failed connectivity check shows a full-screen dialog that can retry by
 * recreating the activity. Back from the description returns to the caller, and back from any
 * other mode restarts MainActivity in a cleared task.
 */
package com.application.pid102697;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.application.pid102697.helpers.DBHelper;
import com.application.pid102697.helpers.Functions;

public class WebViewActivity extends AppCompatActivity {
	private ProgressBar progress;
	Functions functions;
	/**
	 * Both start empty rather than null because onCreate and onBackPressed test their length, and
	 * content is read again in onBackPressed to decide where back leads.
	 */
	String url="",content="";


	Toolbar toolbar;
	DrawerLayout drawerLayout;
	ActionBarDrawerToggle actionBarDrawerToggle;
	NavigationView navigationView;

	/**
	 * Layout direction on View exists only from API 17 (JELLY_BEAN_MR1), so older devices keep
	 * their default direction.
	 */
	private void forceRtlIfSupported()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
		drawerLayout.addDrawerListener(actionBarDrawerToggle);
		navigationView = (NavigationView) findViewById(R.id.navigation_view);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		// Refreshes navigation menu item visibility on each drawer state change; functions is
		// assigned a few lines below, which is early enough because this callback runs only on
		// later drawer interaction.
		actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close)
		{
			@Override
			public void onDrawerStateChanged(int newState)
			{
				functions.showHideMenuItems(navigationView);
			}
		};


		functions = new Functions(this);


		TextView tv_title_head = (TextView) findViewById(R.id.tv_title_head);
		ImageButton ibtn_search_head = (ImageButton) findViewById(R.id.ibtn_search_head);
		ImageButton ibtn_cart_head = (ImageButton) findViewById(R.id.ibtn_cart_head);
		ImageButton ibtnShowDrawer = (ImageButton) findViewById(R.id.ibtn_show_drawer);
		TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);

		Window window = getWindow();
		// Must run after functions exists and after actionBarDrawerToggle holds its final value,
		// since both are used here.
		functions.prepareView(toolbar, navigationView, tv_title_head, ibtn_search_head, ibtn_cart_head, ibtnShowDrawer, navigationView, drawerLayout, tv_cart_count, actionBarDrawerToggle, window);




		WebView webview = (WebView) findViewById(R.id.wv_webviewac);

		Bundle bundle = getIntent().getExtras();
		if(bundle!=null)
		{
			// Every extra defaults to an empty string, so the length checks below never see null.
			url = bundle.getString("URL","");
			content = bundle.getString("content","");//product description html
			String image = bundle.getString("image","");//product image
			String page = bundle.getString("page","");
			String pageName = bundle.getString("pageName","");
			String slide = bundle.getString("slide","");//title shown when loading url
			Log.d("ss :", url);
			//no internet connection...
			if (url.length() == 0 && !functions.isOnline())
			{
				// Shown only when there is no URL and the device is offline; onCreate keeps going
				// afterwards into the content, image and page checks below.
				showErrorDialog("2");
			}

			if (url.length() > 0)
			{
				// Items are deleted before the online check, so they are gone even when the page
				// then fails to load.
				DBHelper dbHelper = new DBHelper(this);
				dbHelper.deleteAllItems();

				// slide supplies the header title; without it the pay string is shown.
				if (slide.length() > 0) {
					tv_title_head.setText(slide);
				}else{
					tv_title_head.setText(R.string.pay);
				}
				if (functions.isOnline())
				{
					WebSettings webSettings = webview.getSettings();
					webview.getSettings().setLoadWithOverviewMode(true);
					webview.getSettings().setUseWideViewPort(true);
					webview.getSettings().setBuiltInZoomControls(true);

					// A 50 percent starting scale with overview mode and a wide viewport fits a
					// wide page onto the screen, and built-in zoom lets the user enlarge it.
					webview.setInitialScale(50);
					webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

					webSettings.setJavaScriptEnabled(true);





					// Setting a WebViewClient keeps navigation inside this WebView; its
					// onPageFinished does nothing.
					webview.loadUrl(url);
					webview.setWebViewClient(new WebViewClient()
					{
						@Override
						public void onPageFinished(WebView view, String url)
						{
						}
					});
				}
				else
				{
					// Same no-connection dialog as above, here for a URL that cannot be loaded
					// offline.
					showErrorDialog("2");
				}
			}
			else if (content.length() > 0)
			{
				tv_title_head.setText(R.string.product_desc);
				ibtn_search_head.setVisibility(View.GONE);
				String content2 = content;

				//add width=\"100%\" height=\"auto\" to all img tags for responsive web view
				final String WIDTH_HEIGHT = "width=\"100%\" height=\"auto\" ";
				StringBuilder stringBuilder = new StringBuilder(content);
				int i = 0,j=0;
				// Inserts the attributes just before each "src" found in the unmodified text,
				// shifting each insertion by 27 characters per earlier one. Example: "src" at 10
				// and 50 in content gives insertions at 10 and 50 + 27 = 77 in the builder. The
				// search starts at i + 1, so index 0 is never matched.
				while ((i = content2.indexOf("src", i+1)) != -1)
				{
					stringBuilder.insert(i + (WIDTH_HEIGHT).length() * j++, WIDTH_HEIGHT);
				}

				//add width=\"100%\" height=\"auto\" to all video tags for responsive web view
				final String WIDTH_HEIGHT_VIDEO = "width=\"100%\" height=\"auto\" ";
				content2 = stringBuilder.toString();
				i = 0;
				j=0;
				// Searches the text that already has the image attributes and inserts 7 characters
				// past each "<video" match, again offset by 27 per earlier insertion. Example:
				// "<video controls" at 100 gives an insertion at 107, just after "<video ".
				while ((i = content2.indexOf("<video", i+1)) != -1)
				{
					stringBuilder.insert(i +7+ (WIDTH_HEIGHT_VIDEO).length() * j++, WIDTH_HEIGHT_VIDEO);
				}

				Log.i("ss :", "WebViewActivity - onCreate " + stringBuilder);

				// The page is marked rtl and its body uses the font declared from the app's
				// assets, so the description matches the right-to-left window.
				webview.loadDataWithBaseURL(null, "<html dir=\"rtl\" lang=\"\"><head>\n" +
						"<style type=\"text/css\">\n" +
						"@font-face {\n" +
						"    font-family: BYekan_En;\n" +
						"    src: url(\"file:///android_asset/fonts/BYekan_En.ttf\")\n" +
						"}\n" +
						"body {\n" +
						"    font-family: BYekan_En;\n"+
						"    text-align: justify;\n"+
						"}\n" +
						"</style>\n" +
						"</head><body style=\"height:200px;text-align: justify;background-color:#f1f1f1;line-height: 50px;\" >"+stringBuilder.toString()+"</body></html>", "text/html","utf-8", null);



				WebSettings settings = webview.getSettings();
				settings.setDefaultTextEncodingName("utf-8") ;
				webview.getSettings().setMinimumFontSize(15);


				WebSettings webSettings = webview.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setAllowFileAccess(true);
				// The default font size is the txtSize dimension converted to pixels and truncated
				// to an int. Text zoom then drops by 50 points, for example from 100 to 50, which
				// halves the rendered text.
				settings.setDefaultFontSize((int)getResources().getDimension(R.dimen.txtSize));
				settings.setTextZoom(settings.getTextZoom()-50);// 100 is default
			}
			else if(image.length() > 0)
			{
				tv_title_head.setText(R.string.product_image);
				// The image value goes into the src attribute without quotes, so it must be one
				// token without spaces.
				webview.loadDataWithBaseURL(null, "<html dir=\"rtl\" lang=\"\"><body  >" +
						"<img src=" + image + " /></body></html>", "text/html","utf-8", null);
			}
			else if(page.length() > 0)
			{
				tv_title_head.setText(pageName);
				webview.setPadding(0, 0, 0, 0);
				webview.getSettings().setLoadWithOverviewMode(true);
				webview.getSettings().setUseWideViewPort(true);
				webview.getSettings().setJavaScriptEnabled(true);


				//links marked with trg=_blk are opened outside the app
				webview.setWebViewClient(new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url2)
					{
						String url_target = "trg=_blk" ;
						// Only URLs containing trg=_blk leave the app, and the marker with its
						// leading ? or & is removed first. For example, page?id=5&trg=_blk opens
						// as page?id=5. Returning false lets every other URL load in this WebView.
						if (url2 != null && url2.contains(url_target))
						{
							view.getContext().startActivity(
									new Intent(Intent.ACTION_VIEW,
											Uri.parse(url2.replace("?"+url_target,"").replace("&"+url_target,""))));
							return true;
						}
						return false;
					}
				});
				webview.loadUrl(page);


			}
			else
			{
				// finish does not return from onCreate, so the chrome client and progress bar
				// below are still set up.
				finish();
			}
			webview.setWebChromeClient(new ProgressChromeClient());
			progress = (ProgressBar) findViewById(R.id.progressBar2);
			// Load progress arrives from 0 to 100, which matches this maximum.
			progress.setMax(100);
		}
		else
		{
			finish();
		}
	}

	/**
	 * Called from ProgressChromeClient and relies on progress having been found in onCreate.
	 */
	public void setValue(int progress) {
		this.progress.setProgress(progress);
	}

	private class ProgressChromeClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			setValue(newProgress);
			// The bar shows below 80 and hides from 80 upward, so at 79 it is visible and at 80 it
			// is gone, before the load reaches 100.
			if(newProgress<80) {
				progress.setVisibility(View.VISIBLE);
			}else{
				progress.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Brings the toggle's icon in line with the drawer's open or closed state once the
		// activity's state is restored.
		actionBarDrawerToggle.syncState();
	}

	@Override
	public void onBackPressed()
	{
		// super is never called. The description mode just closes, and every other mode starts
		// MainActivity with NEW_TASK and CLEAR_TASK, which clears the existing task so back does
		// not return here.
		if(content.length() > 0)
		{
			finish();
		}
		else
		{
			Intent it = new Intent(getBaseContext(), MainActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(it);
		}
	}

	//show error dialog...
	//1: cannot connect to server!
	//2: not Internet connection!
	private void showErrorDialog(final String type)
	{
		// Any type other than "2" shows the cannot-find-server message.
		String msg = type.equals("2")?getString(R.string.error_in_internet_connection):getString(R.string.cannot_find_server);

		final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		//setting custom layout to dialog
		dialog.setContentView(R.layout.error);


		dialog.findViewById(R.id.rl_error_cont).setBackgroundColor(Color.parseColor("#ffffff"));

		((TextView) dialog.findViewById(R.id.tv_error)).setText(msg);


		// The dialog cannot be cancelled, and the key listener below returns true for every key,
		// so it consumes all keys. Back finishes the activity and then dismisses the dialog.
		dialog.setCancelable(false);
		dialog.show();

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface arg0, int KeyCode, KeyEvent arg2)
			{
				if (KeyCode == KeyEvent.KEYCODE_BACK)
				{
					finish();
					dialog.dismiss();
				}
				return true;
			}
		});

		View btn_try_again = dialog.findViewById(R.id.btn_try_again);
		btn_try_again.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// recreate runs onCreate again with the same intent, so the same extras are
				// checked afresh.
				recreate();
				dialog.dismiss();
			}
		});

		//config net settings page
		if(type.equals("2"))
		{
			// The shortcut to system settings appears only for the no-connection case.
			LinearLayout ll_check_net_settings = (LinearLayout) dialog.findViewById(R.id.ll_check_net_settings);
			ll_check_net_settings.setVisibility(View.VISIBLE);
			ll_check_net_settings.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				}
			});
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		//add cart item number label over cart icon in ac
		TextView tv = (TextView) findViewById(R.id.tv_cart_count);
		// Runs on every resume, so the badge is refreshed after returning from another screen,
		// such as the system settings opened from the error dialog.
		functions.viewCartBadge(tv, this);
	}
}
