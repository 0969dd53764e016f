/*
 * Drives a three-step password reset screen: the user enters an email or mobile number to get a
 * code, types the five-character code, then sets and confirms a new password. Each step checks its
 * inputs, builds a GET query and hands it to requestData, which starts one cAsyncTask at a time;
 * onTaskCompleted passes the reply to processAnswer. A successful reply stores the server's token
 * in verifyAnswer, swaps the visible step views and rebinds the action button to the next step's
 * handler, so the steps must run in order. Failed or malformed replies show a toast or a
 * full-screen retry dialog.
 */
package com.application.pid102697;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.application.pid102697.helpers.Functions;
import com.application.pid102697.helpers.OnTaskCompleted;
import com.application.pid102697.helpers.cAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PassRestActivity extends AppCompatActivity implements OnTaskCompleted {
	/**
	 * Holds the last query sent, so the retry button in the error dialog can resend exactly the
	 * same request.
	 */
	String lastRequest = "";
	/**
	 * Token returned by the send-code and verify steps; the next request echoes the latest value
	 * unencoded. Empty until the first successful reply.
	 */
	String verifyAnswer = "";
	/**
	 * Number of requests in flight; requestData ignores new requests while it is above zero, so at
	 * most one runs at a time.
	 */
	int tasksInQueue = 0;
	Functions functions;
	Toolbar toolbar;
	DrawerLayout drawerLayout;
	NavigationView navigationView;
	ActionBarDrawerToggle actionBarDrawerToggle;

	private void forceRtlIfSupported() {
		// setLayoutDirection exists only from API 17, hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pass_rest);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
		drawerLayout.addDrawerListener(actionBarDrawerToggle);
		navigationView = (NavigationView) findViewById(R.id.navigation_view);

		getSupportActionBar().setDisplayShowHomeEnabled(false);

		// This second toggle replaces the one registered just above; it is the instance passed to
		// prepareView and synced in onPostCreate, and it refreshes the menu items on every drawer
		// state change.
		actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerStateChanged(int newState) {
				functions.showHideMenuItems(navigationView);
			}
		};
		// Must be created before prepareView and setColors, which both use it.
		functions = new Functions(this);
		TextView tvtitleHead = (TextView) findViewById(R.id.tv_title_head);
		ImageButton ibtnSearchHead = (ImageButton) findViewById(R.id.ibtn_search_head);
		ImageButton ibtnCartHead = (ImageButton) findViewById(R.id.ibtn_cart_head);
		ImageButton ibtnShowDrawer = (ImageButton) findViewById(R.id.ibtn_show_drawer);
		TextView tvCartCount = (TextView) findViewById(R.id.tv_cart_count);
		Window window = getWindow();

		functions.prepareView(toolbar, navigationView, tvtitleHead, ibtnSearchHead, ibtnCartHead, ibtnShowDrawer, navigationView, drawerLayout, tvCartCount, actionBarDrawerToggle, window);
		// Paints separator1 in the theme color; a rejected username later turns it red.
		setColors();
		tvtitleHead.setText(R.string.reset_password);
		final CheckBox chbox = (CheckBox) findViewById(R.id.chbox_showpass);
		// Switches the input type of both password fields together on each tap.
		chbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EditText pass = (EditText) findViewById(R.id.et_newpass);
				EditText passDup = (EditText) findViewById(R.id.et_newpassdup);

				if (chbox.isChecked()) {
					pass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passDup.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passDup.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
	}

	private void setColors() {
		// Only the first three entries of the parsed array are used, as red, green and blue.
		int[] rgb = Functions.parseColor(functions.getThemeColor());
		findViewById(R.id.separator1).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after state restore keeps the toggle indicator in step with the drawer.
		actionBarDrawerToggle.syncState();
	}

	@Override
	public void onBackPressed() {
		// Back always closes the screen, even midway through the steps, so progress is lost.
		finish();
	}

	// URL-encodes a user-entered query parameter value
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 is unsupported the raw value is sent unencoded.
			return value;
		}
	}

	public void resetPasswordSendCode(View view) {
		String username = ((EditText) findViewById(R.id.et_username)).getText().toString().trim();
		// Empty input is rejected first; otherwise the input must pass either the email or the
		// mobile check.
		if (username.length() == 0 || !(Functions.emailValidation(username) || Functions.mobileValidation(username))) {
			Toast.makeText(this, R.string.username_is_not_valid, Toast.LENGTH_LONG).show();
			((EditText) findViewById(R.id.et_username)).setHintTextColor(Color.RED);
			findViewById(R.id.separator1).setBackgroundColor(Color.RED);
			return;
		}
		String request = "https://shop.example/mobile/m_requests.php" + "?app=yes" + "&t=" + "resetPassSendCode" + "&username=" + encode(username) + "&sid=" + Functions.sid;
		requestData(request);
	}

	public void resetPasswordVerify(View view) {
		String verifyCode = ((EditText) findViewById(R.id.et_verify)).getText().toString().trim();
		// The code must be exactly five characters after trimming, e.g. "1234" or "123456" is
		// refused.
		if (verifyCode.length() != 5) {
			((EditText) findViewById(R.id.et_verify)).setHintTextColor(Color.RED);
			findViewById(R.id.separator2).setBackgroundColor(Color.RED);
			Toast.makeText(getBaseContext(), R.string.verifycode_is_not_valid, Toast.LENGTH_LONG).show();
			return;
		}
		// Sends back the token stored from the send-code reply.
		String request = "https://shop.example/mobile/m_requests.php" + "?app=yes" + "&t=" + "resetPassVerify" + "&verifycode=" + encode(verifyCode) + "&verifyanswer=" + verifyAnswer + "&sid=" + Functions.sid;
		requestData(request);
	}

	public void resetPassword(View view) {
		String pass = ((EditText) findViewById(R.id.et_newpass)).getText().toString().trim();
		String passDup = ((EditText) findViewById(R.id.et_newpassdup)).getText().toString().trim();
		// Both fields are trimmed, so surrounding spaces neither count toward the six-character
		// minimum nor take part in the comparison.
		if (pass.length() < 6) {
			((EditText) findViewById(R.id.et_newpass)).setHintTextColor(Color.RED);
			findViewById(R.id.separator3).setBackgroundColor(Color.RED);
			Toast.makeText(getBaseContext(), R.string.password_must_be_longer_than_six, Toast.LENGTH_LONG).show();
			return;
		}
		if (!pass.equals(passDup)) {
			((EditText) findViewById(R.id.et_newpassdup)).setHintTextColor(Color.RED);
			findViewById(R.id.separator4).setBackgroundColor(Color.RED);
			Toast.makeText(getBaseContext(), R.string.newpass_and_duppass_not_equal, Toast.LENGTH_LONG).show();
			return;
		}
		String request = "https://shop.example/mobile/m_requests.php" + "?app=yes" + "&t=" + "resetPass" + "&newpass=" + encode(pass) + "&newpassdup=" + encode(passDup) + "&verifyanswer=" + verifyAnswer + "&sid=" + Functions.sid;
		requestData(request);
	}


	@Override
	public void onResume() {
		super.onResume();
		TextView tvCartCount = (TextView) findViewById(R.id.tv_cart_count);
		// Refreshes the cart badge on every resume, not only on first creation.
		functions.viewCartBadge(tvCartCount, this);
	}

	private void requestData(String uri) {
		// A tap while a request is pending is dropped, not queued.
		if (tasksInQueue > 0) {
			return;
		}
		// The counter rises and lastRequest is saved before execute, so a retry resends this exact
		// query.
		tasksInQueue(true);
		lastRequest = uri;
		cAsyncTask asyncTask = new cAsyncTask(this, getBaseContext());
		asyncTask.execute(uri);
	}

	private void showErrorDialog(final String st) {
		String msg;
		// Only the exact reply "2" gets the connection message and the settings shortcut; any
		// other raw reply, malformed text included, gets the server message.
		if (st.equals("2")) {
			msg = getString(R.string.error_in_internet_connection);
		} else
			msg = getString(R.string.cannot_find_server);
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.error);
		dialog.findViewById(R.id.rl_error_cont).setBackgroundColor(Color.parseColor("#ffffff"));
		((TextView) dialog.findViewById(R.id.tv_error)).setText(msg);
		// The dialog cannot be cancelled, and the key listener below consumes every key, so only
		// back (which also closes the activity) or Try again dismisses it.
		dialog.setCancelable(false);
		dialog.show();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
					dialog.dismiss();
				}
				return true;
			}
		});
		dialog.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// By the time the user taps, onTaskCompleted has already lowered the counter, so
				// requestData accepts the resend.
				requestData(lastRequest);
				dialog.dismiss();
			}
		});
		if (st.equals("2")) {
			LinearLayout llCheckNetSettings = (LinearLayout) dialog.findViewById(R.id.ll_check_net_settings);
			llCheckNetSettings.setVisibility(View.VISIBLE);
			llCheckNetSettings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the system Settings screen so the user can fix the connection.
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent);
				}
			});
		}

	}

	// Answers have the form "<code>#<requestType>@<answer>" followed by one trailing character
	void processAnswer(String result) {
		// Rejects replies with no '#', or whose '@' is missing or before '#', because indexOf
		// returns -1, which is less than any '#' position.
		if (result.indexOf("#") == -1 || result.indexOf("@") < result.indexOf("#")) {
			showErrorDialog(result);
			return;
		}
		final String errorCodeAnswer = result.substring(0, result.indexOf("#"));
		final String requestType = result.substring(result.indexOf("#") + 1, result.indexOf("@"));
		// Example: "1#resetPass@okX" gives code "1", type "resetPass" and answer "ok", the final
		// character being dropped.
		final String answer = result.substring(result.indexOf("@") + 1, result.length() - 1);
		// Any code containing '1' counts as success, e.g. "10" too, since this test runs before
		// the '0' test.
		if (errorCodeAnswer.contains("1")) {
			String action = "";
			// Only the three known types map to an action; any other type leaves action empty and
			// the reply is ignored.
			switch (requestType) {
				case "resetPassSendCode":
					action = requestType;
					break;
				case "resetPassVerify":
					action = requestType;
					break;
				case "resetPass":
					action = requestType;
					break;
				default:
					break;
			}
			switch (action) {
				case "resetPassSendCode":
					// Keeps the token for the verify request.
					verifyAnswer = answer;
					String username = ((EditText) findViewById(R.id.et_username)).getText().toString().trim();
					findViewById(R.id.et_step1).setVisibility(View.GONE);
					findViewById(R.id.et_step2).setVisibility(View.GONE);
					// Title and icon are chosen by rechecking the current username field as an
					// email; anything else is treated as a mobile number.
					if (Functions.emailValidation(username)) {
						((TextView) findViewById(R.id.et_verify_title)).setText(R.string.title_send_email_verify);
						((EditText) findViewById(R.id.et_verify)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mail_24_24, 0);
					} else {
						((TextView) findViewById(R.id.et_verify_title)).setText(R.string.title_send_mobile_verify);
						((EditText) findViewById(R.id.et_verify)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.smartphone_24, 0);
					}
					findViewById(R.id.et_step3).setVisibility(View.VISIBLE);
					findViewById(R.id.et_step4).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_rest)).setText(R.string.verify);
					((Button) findViewById(R.id.btn_rest)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							resetPasswordVerify(view);
						}
					});
					((LinearLayout) findViewById(R.id.ll_rest_cont)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							resetPasswordVerify(view);
						}
					});
					break;
				case "resetPassVerify":
					// Replaces the send-code token with the one the reset request must carry.
					verifyAnswer = answer;
					findViewById(R.id.et_step3).setVisibility(View.GONE);
					findViewById(R.id.et_step4).setVisibility(View.GONE);
					findViewById(R.id.et_step5).setVisibility(View.VISIBLE);
					findViewById(R.id.et_step6).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_rest)).setText(R.string.save);
					((Button) findViewById(R.id.btn_rest)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							resetPassword(view);
						}
					});
					((LinearLayout) findViewById(R.id.ll_rest_cont)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							resetPassword(view);
						}
					});
					break;
				case "resetPass":
					// Shows the server's message and closes the screen once the password is
					// changed.
					functions.toastSuccess(answer);
					finish();
					break;
				default:
					break;
			}
		} else if (errorCodeAnswer.contains("0")) {
			// A code with '0' but no '1' shows the server's message and keeps the user on the
			// current step.
			functions.toastError(answer);
		} else {
			// Any other code sends the whole raw reply to the error dialog.
			showErrorDialog(result);
		}
	}

	@Override
	public void onTaskCompleted(String result) {
		// Processing runs before the counter drops, so the spinner stays up during it; the
		// decrement still runs if processAnswer has called finish.
		processAnswer(result);
		tasksInQueue(false);
	}

	private void tasksInQueue(boolean increase) {
		LinearLayout llBottomCont = (LinearLayout) findViewById(R.id.ll_rest_cont);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar3);
		// Moves the counter by one; the bottom bar color and spinner then follow whether any
		// request is still running.
		if (increase) {
			tasksInQueue++;
		} else {
			tasksInQueue--;
		}
		if (tasksInQueue >= 1) {
			llBottomCont.setBackgroundColor(Color.parseColor("#FF62A176"));
			progressBar.setVisibility(View.VISIBLE);
		} else {
			llBottomCont.setBackgroundColor(Color.parseColor("#0aa73c"));
			progressBar.setVisibility(View.GONE);
		}
	}
}
