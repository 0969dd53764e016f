/*
 * Robolectric tests cover the buying path: the cart's totals and edits, choosing province and
 * city, the customer details form and its required fields, and the proforma and order submission.
 * They also check how payment and shipping choices follow the ShopSettings preferences and the
 * stored city. addLines fills the cart by writing rows straight into the local DBHelper table from
 * the shop's product JSON. Screens are then started, clicked and drained, and checked through
 * totals, toasts, red separators and the Intent each screen launches next. Several tests edit
 * shop.data() or preferences between screens so the next load sees new stock, form fields or
 * settings.
 */
package com.application.pid102697;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.application.pid102697.helpers.DBHelper;
import com.application.pid102697.helpers.Functions;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shopstandin.ShopServer;

/** Cart, city, customer details, proforma and order. */
public class CheckoutTest extends ShopTestBase {

    @Test
    public void cartTotalsFollowDeleteQuantityAndPaymentThenContinue() throws Exception {
        loggedInAsSara();
        home();
        addLines(1, 2, 22);
        CartActivity cart = start(CartActivity.class);
        assertEquals(3, rows(cart));
        // With three lines the total includes tax (its row shows) and no discount row.
        assertEquals("1,623,770", text(cart, R.id.tv_factorTotal));
        assertEquals("تی‌شرت نخی مردانه", text(row(cart, 0), R.id.tv_pro_name));
        assertTrue(shown(cart, R.id.ll_tax_cont));
        assertFalse(shown(cart, R.id.ll_totalOff_cart_cont));
        row(cart, 2).findViewById(R.id.ib_delete).performClick();
        drain();
        assertEquals(2, rows(cart));
        assertEquals(2, db().getAllData().size());
        // Deleting row 2 removes it from the local table too, and the total drops to 653,670.
        assertEquals("653,670", text(cart, R.id.tv_factorTotal));
        EditText quantity = (EditText) row(cart, 0).findViewById(R.id.sp_num);
        quantity.setText("4");
        // The quantity is applied on the IME done action. The row total becomes 740,000, which is
        // 4 × 185,000.
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        drain();
        assertEquals("1,268,620", text(cart, R.id.tv_factorTotal));
        assertEquals("740,000", text(row(cart, 0), R.id.tv_total));
        // An empty quantity is refused at once, and the field goes back to 4.
        quantity.setText("");
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("4", quantity.getText().toString());
        assertTrue(shown(cart, R.id.card_view20));
        // container1 is the cash-on-delivery choice. It adds 50,000: 1,268,620 becomes 1,318,620.
        click(cart, R.id.sendmetod_container1);
        drain();
        assertEquals("1,318,620", text(cart, R.id.tv_factorTotal));
        click(cart, R.id.ll_goto_fCustomerDetails_cont);
        Intent next = nextStarted(cart);
        assertEquals(CustomerDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cod", next.getStringExtra("typePayment"));
        // Continuing writes the edited quantity 4 back into the first local row.
        assertEquals(4, db().getAllData().get(0).getNumber());
    }

    @Test
    public void selectCityRefusesNoProvinceThenSavesCity() throws Exception {
        home();
        addLines(1, 2);
        CartActivity cart = start(CartActivity.class);
        // With no login and no stored city, the cart hands over straight to SelectCityActivity.
        Activity select = follow(cart);
        assertTrue(select instanceof SelectCityActivity);
        save(select);
        assertEquals(str(R.string.please_select_province_city_to_continue), toast());
        assertEquals(Color.RED, color(select, R.id.separator1));
        // Saving with no province marks separator1 red and starts nothing.
        assertNull(nextStarted(select));
        pick(select, R.id.sp_province, 2);
        Spinner city = (Spinner) select.findViewById(R.id.sp_city);
        // Province position 2 fills the city spinner with 3 entries.
        assertEquals(3, city.getCount());
        assertEquals("کاشان", city.getItemAtPosition(1));
        pick(select, R.id.sp_city, 1);
        save(select);
        assertEquals("202", prefs("UserInfo").getString("city_id", ""));
        assertEquals("2", prefs("UserInfo").getString("province_id", ""));
        // After saving city 202 in province 2, the screen returns to the cart, which still shows
        // both lines.
        cart = (CartActivity) follow(select);
        assertEquals(2, rows(cart));
    }

    @Test
    public void guestDetailsCheckedSavedAndPrefilled() throws Exception {
        home();
        cityIs("101", "1");
        Activity form = start(CustomerDetailsActivity.class, details(false, true));
        type(form, R.id.et_f1, "رضا کریمی");
        type(form, R.id.et_f4, "09351112233");
        type(form, R.id.et_f7, "خیابان ولیعصر");
        click(form, R.id.button2);
        assertEquals(str(R.string.all_required_fields_must_be_filled), toast());
        // Only the postcode field (et_f8) is missing, so only its separator turns red.
        assertEquals(Color.RED, color(form, R.id.separator8));
        assertNull(nextStarted(form));
        type(form, R.id.et_f8, "1111111111");
        click(form, R.id.button2);
        Intent next = nextStarted(form);
        assertEquals(ProformaActivity.class.getName(), next.getComponent().getClassName());
        // The details arrive as a serializable map; email is "" when the form has no email entry.
        HashMap<?, ?> sent = (HashMap<?, ?>) next.getSerializableExtra("CustomerDetails");
        assertEquals("09351112233", sent.get("tel"));
        assertEquals("101", sent.get("city"));
        assertEquals("1", sent.get("province"));
        assertEquals("", sent.get("email"));
        assertEquals("1111111111", prefs("UserInfo").getString("code_posti", ""));
        form = start(CustomerDetailsActivity.class, details(false, true));
        // A second visit prefills name and address from what the last submit saved.
        assertEquals("رضا کریمی", text(form, R.id.et_f1));
        assertEquals("خیابان ولیعصر", text(form, R.id.et_f7));
        // the shop makes the postcode optional: the next visit follows
        shop.data().getJSONArray("formFields").getJSONObject(6).put("need", 0);
        home();
        form = start(CustomerDetailsActivity.class, details(false, true));
        type(form, R.id.et_f8, "");
        click(form, R.id.button2);
        assertEquals(ProformaActivity.class.getName(), nextStarted(form).getComponent().getClassName());
    }

    @Test
    public void proformaSubmitsOrderAndUnpaidCartComesBack() throws Exception {
        loggedInAsSara();
        home();
        addLines(18, 19);
        ProformaActivity proforma = proforma();
        ListView lines = (ListView) proforma.findViewById(R.id.lv_proforma);
        assertEquals(2, lines.getAdapter().getCount());
        View row = lines.getAdapter().getView(0, null, lines);
        // On the proforma the quantity is plain text and the quantity field is GONE.
        assertEquals("1", text(row, R.id.tv_pro_number_tv));
        assertEquals(View.GONE, row.findViewById(R.id.sp_num).getVisibility());
        assertEquals("145,000", text(row, R.id.tv_price));
        // 120,000 is the discounted unit price, and for quantity 1 it is also the line total.
        assertEquals("120,000", text(row, R.id.tv_off));
        assertEquals("120,000", text(row, R.id.tv_total));
        assertTrue(text(proforma, R.id.tv_customer_details).contains("تهران، تهران، تهران، خیابان آزادی"));
        click(proforma, R.id.btn_submit_order);
        drain();
        Intent pay = nextStarted(proforma);
        assertTrue(pay.getStringExtra("URL").contains("/mobile/pay.php?order=1"));
        // A 10-character cart key is kept in orderInfo while the order awaits payment.
        assertEquals(10, prefs("orderInfo").getString("CartRandStr", "").length());
        start(WebViewActivity.class, pay);
        // Opening the payment page empties the local cart.
        assertEquals(0, db().getAllData().size());
        home();
        assertEquals(2, db().getAllData().size());
        // Back home, the unpaid lines return and the key is stored as empty. The "x" default
        // proves it was set to "" and not removed.
        assertEquals("", prefs("orderInfo").getString("CartRandStr", "x"));
    }

    @Test
    public void paymentAndShippingChoiceFollowSettingsAndCity() throws Exception {
        loggedInAsSara();
        home();
        addLines(1);
        CartActivity cart = start(CartActivity.class);
        assertTrue(shown(cart, R.id.card_view20));
        click(cart, R.id.ll_goto_fCustomerDetails_cont);
        // When both payment kinds are on, continuing without a choice is refused.
        assertEquals(str(R.string.please_select_payment_mehod), toast());
        assertNull(nextStarted(cart));

        // Values are written as string pairs into ShopSettings, and the next CartActivity reads
        // them.
        settings("zarinpalActive", "0", "zcod_pishtazActive", "0");
        cart = start(CartActivity.class);
        assertFalse(shown(cart, R.id.card_view20));
        // With those two settings off, the payment card is hidden and cash on delivery is
        // preselected.
        assertTrue(((RadioButton) cart.findViewById(R.id.rb_cod)).isChecked());
        click(cart, R.id.ll_goto_fCustomerDetails_cont);
        Intent next = nextStarted(cart);
        assertEquals("cod", next.getStringExtra("typePayment"));
        // The allowed cities passed on are copied from the pcodCites setting.
        assertEquals(setting("pcodCites"), next.getStringExtra("limitCites"));

        settings("zarinpalActive", "1", "expActive", "0");
        db().deleteAllItems();
        addLines(7);
        cart = start(CartActivity.class);
        assertTrue(((RadioButton) cart.findViewById(R.id.rb_payOnline)).isChecked());
        click(cart, R.id.ll_goto_fCustomerDetails_cont);
        // With online payment the allowed cities come from pykCites instead.
        assertEquals(setting("pykCites"), nextStarted(cart).getStringExtra("limitCites"));

        // City 202 is outside the allowed cities, so the continue button turns into a change-city
        // link.
        cityIs("202", "2");
        cart = start(CartActivity.class);
        assertEquals(str(R.string.order_cannot_be_shipping_this_city), toast());
        assertEquals(str(R.string.change_city), text(cart, R.id.btn_goto_fCustomerDetails));
        click(cart, R.id.ll_goto_fCustomerDetails_cont);
        assertEquals(SelectCityActivity.class.getName(), nextStarted(cart).getComponent().getClassName());

        settings("zarinpalActive", "0");
        cart = start(CartActivity.class);
        // With no shipping way left, the button reads as expired and continuing empties the cart
        // and finishes.
        assertEquals(str(R.string.order_cannot_be_shipping), toast());
        assertEquals(str(R.string.order_expire), text(cart, R.id.btn_goto_fCustomerDetails));
        click(cart, R.id.ll_goto_fCustomerDetails_cont);
        assertEquals(str(R.string.cart_do_empty), toast());
        assertEquals(0, db().getAllData().size());
        assertTrue(cart.isFinishing());
    }

    @Test
    public void processCartRemovesLinesWithoutStock() throws Exception {
        loggedInAsSara();
        home();
        addLines(1, 4);
        CartActivity cart = start(CartActivity.class);
        // The server's cart check drops product 4, leaving only product 1 both on screen and in
        // the table.
        assertEquals(1, rows(cart));
        assertEquals(1, db().getAllData().size());
        assertEquals(1, db().getAllData().get(0).getPid());
        assertEquals("241,650", text(cart, R.id.tv_factorTotal));
        // JSON index 0 is product 1, matching pid - 1 in addLines.
        shop.data().getJSONArray("products").getJSONObject(0).put("mojoodi_val", 0);
        cart = start(CartActivity.class);
        assertEquals(str(R.string.cart_do_empty), toast());
        assertEquals(0, db().getAllData().size());
        assertTrue(cart.isFinishing());
    }

    @Test
    public void codRefusedForDownloadAndNonCodLines() throws Exception {
        loggedInAsSara();
        home();
        addLines(1, 7, 19);
        CartActivity cart = start(CartActivity.class);
        click(cart, R.id.sendmetod_container1);
        drain();
        click(cart, R.id.ll_goto_fCustomerDetails_cont);
        assertEquals(str(R.string.selected_items_cannot_be_sent_by_cod), toast());
        assertNull(nextStarted(cart));
        // Rows the cash-on-delivery check refuses get the highlight colour; row 0 does not.
        assertFalse(marked(row(cart, 0)));
        assertTrue(marked(row(cart, 1)));
        assertTrue(marked(row(cart, 2)));
        click(cart, R.id.sendmetod_container2);
        drain();
        // Switching to container2 clears the mark on row 2.
        assertFalse(marked(row(cart, 2)));
        click(cart, R.id.ll_goto_fCustomerDetails_cont);
        Intent next = nextStarted(cart);
        // The mixed cart needs both download and post details, and its payment is "notcod".
        assertTrue(next.getBooleanExtra("isDownload", false));
        assertTrue(next.getBooleanExtra("isPost", false));
        assertEquals("notcod", next.getStringExtra("typePayment"));
    }

    @Test
    public void requiredFieldsFollowOrderType() throws Exception {
        // formFields index 4 is disabled before home(), so the next form loads without it.
        shop.data().getJSONArray("formFields").getJSONObject(4).put("enable", 0);
        home();
        cityIs("101", "1");
        Activity form = start(CustomerDetailsActivity.class, details(true, false));
        assertTrue(shown(form, R.id.f3container));
        // A download-only order shows the email entry (f3) and hides the postal entries f6, f7 and
        // f8.
        assertFalse(shown(form, R.id.f6container) || shown(form, R.id.f7container) || shown(form, R.id.f8container));
        type(form, R.id.et_f1, "رضا");
        click(form, R.id.button2);
        assertEquals(Color.RED, color(form, R.id.separator3));
        assertNull(nextStarted(form));
        type(form, R.id.et_f3, "reza@mail.test");
        click(form, R.id.button2);
        assertEquals("reza@mail.test", ((HashMap<?, ?>) nextStarted(form).getSerializableExtra("CustomerDetails")).get("email"));

        form = start(CustomerDetailsActivity.class, details(false, true));
        assertTrue(shown(form, R.id.f6container));
        assertTrue(shown(form, R.id.f8container));
        type(form, R.id.et_f4, "09351112233");
        type(form, R.id.et_f7, "خیابان ولیعصر");
        type(form, R.id.et_f8, "1111111111");
        // Province position 0 counts as no choice, so separator5 turns red and nothing starts.
        pick(form, R.id.sp_province, 0);
        click(form, R.id.button2);
        assertEquals(Color.RED, color(form, R.id.separator5));
        assertNull(nextStarted(form));
        pick(form, R.id.sp_province, 3);
        click(form, R.id.button2);
        // Province position 3 yields city id 301 in the map.
        assertEquals("301", ((HashMap<?, ?>) nextStarted(form).getSerializableExtra("CustomerDetails")).get("city"));
    }

    @Test
    public void cartServerErrorRetryKeepsContinueWorking() throws Exception {
        loggedInAsSara();
        home();
        addLines(1);
        // With the server closed, the cart's first load ends in the server-error dialog.
        shop.close();
        CartActivity cart = start(CartActivity.class);
        assertEquals(str(R.string.cannot_find_server), errorDialogText());
        // A new server goes into shop so that the retry reaches it.
        shop = ShopServer.start(80, 443);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_try_again).performClick();
        drain();
        assertEquals("241,650", text(cart, R.id.tv_factorTotal));
        click(cart, R.id.sendmetod_container2);
        drain();
        click(cart, R.id.ll_goto_fCustomerDetails_cont);
        assertEquals(CustomerDetailsActivity.class.getName(), nextStarted(cart).getComponent().getClassName());
        // An answer with no message part still raises the server-error dialog.
        cart.processAnswer("1#processCart\n");
        assertEquals(str(R.string.cannot_find_server), errorDialogText());
    }

    @Test
    public void refusedOrderShowsErrorDialogAndRetrySubmits() throws Exception {
        loggedInAsSara();
        home();
        addLines(1);
        ProformaActivity proforma = proforma();
        // Product 1's stock fields are changed so the server refuses the order, and the submit
        // ends in the error dialog.
        shop.data().getJSONArray("products").getJSONObject(0).put("mojoodi", 3).put("mojoodi_val", 0);
        click(proforma, R.id.btn_submit_order);
        drain();
        assertEquals(str(R.string.cannot_find_server), errorDialogText());
        assertNull(nextStarted(proforma));
        // With stock restored, the dialog's retry resubmits and moves on to the payment page.
        shop.data().getJSONArray("products").getJSONObject(0).put("mojoodi", 4).put("mojoodi_val", 25);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_try_again).performClick();
        drain();
        assertEquals(WebViewActivity.class.getName(), nextStarted(proforma).getComponent().getClassName());
    }

    /** Cart, online payment, the prefilled customer details, then the proforma. */
    private ProformaActivity proforma() {
        // container2 gives "notcod", and the logged-in user's prefilled form passes button2 at
        // once.
        CartActivity cart = start(CartActivity.class);
        click(cart, R.id.sendmetod_container2);
        drain();
        click(cart, R.id.ll_goto_fCustomerDetails_cont);
        Activity form = follow(cart);
        click(form, R.id.button2);
        return (ProformaActivity) follow(form);
    }

    private static Intent details(boolean download, boolean post) {
        // Builds the intent the cart would send, with a "notcod" payment and the given download
        // and post needs.
        return new Intent(RuntimeEnvironment.getApplication(), CustomerDetailsActivity.class)
                .putExtra("isDownload", download).putExtra("isPost", post).putExtra("typePayment", "notcod");
    }

    private static void cityIs(String city, String province) {
        // commit writes at once, so the next started screen reads the city.
        prefs("UserInfo").edit().putString("city_id", city).putString("province_id", province).commit();
    }

    /**
     * Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException at kv[i + 1].
     */
    private static void settings(String... kv) {
        SharedPreferences.Editor e = prefs("ShopSettings").edit();
        for (int i = 0; i < kv.length; i += 2) e.putString(kv[i], kv[i + 1]);
        e.commit();
    }

    private static String setting(String key) {
        // Returns null when the key is absent.
        return prefs("ShopSettings").getString(key, null);
    }

    private static int color(Activity a, int id) {
        // A field that fails its check gets a Color.RED separator. The cast fails when the
        // background is not a ColorDrawable.
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    private static boolean marked(View row) {
        android.graphics.drawable.Drawable bg = row.findViewById(R.id.ll_cartitem_container).getBackground();
        // A row counts as marked only if its background is exactly the ColorDrawable 0xFFFFE0B2.
        return bg instanceof ColorDrawable && ((ColorDrawable) bg).getColor() == 0xFFFFE0B2;
    }

    private static void save(Activity select) {
        // The save button is found as the view right after separator2 in the same parent.
        View sep = select.findViewById(R.id.separator2);
        android.view.ViewGroup form = (android.view.ViewGroup) sep.getParent();
        form.getChildAt(form.indexOfChild(sep) + 1).performClick();
    }

    private void pick(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        drain();
    }

    private static int rows(CartActivity cart) {
        // The adapter count includes footer views, so they are subtracted to count cart lines.
        return cart.getListView().getAdapter().getCount() - cart.getListView().getFooterViewsCount();
    }

    private View row(CartActivity cart, int i) {
        ListView list = cart.getListView();
        // Children exist only after measure and layout. 480 × 4000 pixels is enough room for the
        // few rows these tests add, so child i is row i.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(i);
    }

    private static DBHelper db() {
        // A new helper on each call reads the table as it is now.
        return new DBHelper(RuntimeEnvironment.getApplication());
    }

    private void addLines(int... pids) throws Exception {
        JSONArray products = shop.data().getJSONArray("products");
        for (int pid : pids) {
            // pid maps to JSON index pid - 1. Stock is 30 for infinite products and mojoodi_val
            // otherwise, and optInt gives 0 for keys a product lacks.
            JSONObject p = products.getJSONObject(pid - 1);
            db().addNewRecordToCart(pid, p.getString("cid"), "", "", "", "", "", "", p.getString("name"), p.getString("type"),
                    p.getInt("price"), p.getString("price_type"), p.optInt("off"), p.getInt("forCod"), p.optInt("codprice"),
                    p.optInt("infinite") == 1 ? 30 : p.getInt("mojoodi_val"), p.getInt("weight"), 0, p.getInt("mojoodi"),
                    p.optInt("infinite"), Functions.site_id, p.getString("image"));
        }
    }
}
