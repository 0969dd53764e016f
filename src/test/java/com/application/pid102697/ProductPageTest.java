/*
 * Exercises the product screen, which is opened with a Pid extra. The tests cover what it shows,
 * how the price bar follows price type and stock, the discount countdown and reload, the error
 * dialog, rating, add to cart, the members-only rules and sending a comment. product() reads the
 * server-side JSON for a pid, so a test can change what the shop will answer or check what the app
 * sent. touch() performs a tap at a chosen x position, which on a RatingBar sets the rating.
 */
package com.application.pid102697;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.webkit.WebView;

import com.application.pid102697.helpers.DBHelper;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import shopstandin.ShopServer;

/** The product page, rating, add to cart and sending a comment. */
public class ProductPageTest extends ShopTestBase {

    private static Intent pageIntent(int pid) {
        // The extra key is "Pid" with a capital P.
        return new Intent(RuntimeEnvironment.getApplication(), SingleItemActivity.class).putExtra("Pid", pid);
    }

    private SingleItemActivity page(int pid) {
        return start(SingleItemActivity.class, pageIntent(pid));
    }

    private JSONObject product(int pid) throws Exception {
        // Relies on the products array being ordered by pid from 1, so pid n sits at index n - 1.
        return shop.data().getJSONArray("products").getJSONObject(pid - 1);
    }

    private static void touch(View v, float x) {
        long t = SystemClock.uptimeMillis();
        // Down and up are 50 ms apart at the same x and the vertical centre, so the RatingBar sees
        // one tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0));
    }

    @Test
    public void productPageShowsItemAndOpensDescriptionAndDetails() {
        home();
        SingleItemActivity p = page(1);
        assertEquals("تی‌شرت نخی مردانه", text(p, R.id.tv_title));
        assertEquals("185,000", text(p, R.id.tv_off_val2));
        // Product 1 shows only the offer price; the plain price field is hidden.
        assertFalse(shown(p, R.id.tv_price_val2));
        assertEquals(3, ((Spinner) p.findViewById(R.id.sp_colord)).getCount());
        assertEquals(4, ((Spinner) p.findViewById(R.id.sp_customd)).getCount());
        assertEquals("سایز", text(p, R.id.tv_custom_details_lable));
        Set<String> slides = new HashSet<>();
        // The slider is read four times, moving forward after each read. Three distinct URLs from
        // four reads means the third slide wraps back to the first.
        for (int i = 0; i < 4; i++, p.mDemoSlider.moveNextPosition(false)) slides.add(p.mDemoSlider.getCurrentSlider().getUrl());
        assertEquals(3, slides.size());
        assertTrue(slides.contains("https://shop.example/images/products/p1-2.jpg"));
        LinearLayout comments = (LinearLayout) p.findViewById(R.id.rl_comment_placeholder);
        assertEquals(2, comments.getChildCount());
        assertEquals("مریم", text(comments.getChildAt(0), R.id.tv_comment_sender));
        assertEquals("ممنون از نظر شما", text(comments.getChildAt(0), R.id.tv_reply));
        assertEquals("تی‌شرت نخ پنبه با یقه گرد", text(p, R.id.tv_details));
        // The continue button opens the description as HTML, where the bold markup survives. The
        // details card opens a screen with the properties one per line.
        click(p, R.id.ll_continue_btn);
        Activity web = follow(p);
        assertTrue(shadowOf((WebView) web.findViewById(R.id.wv_webviewac)).getLastLoadDataWithBaseURL().data
                .contains("<b>نخ پنبه</b>"));
        click(p, R.id.cv_show_details_cont);
        assertEquals("جنس: نخ پنبه ۱۰۰٪\nیقه: گرد\nکشور سازنده: ایران", text(follow(p), R.id.tv_item_prop));

        // Product 2 shows both prices, 420,000 before and 378,000 after, and has no description,
        // details card or option spinner.
        p = page(2);
        assertEquals("420,000", text(p, R.id.tv_price_val2));
        assertEquals("378,000", text(p, R.id.tv_off_val2));
        assertTrue(text(p, R.id.tv_details).contains("ضد چروک"));
        assertFalse(shown(p, R.id.ll_continue_btn));
        assertFalse(shown(p, R.id.cv_show_details_cont));
        assertFalse(shown(p, R.id.sp_customd));
    }

    @Test
    public void priceBarFollowsPriceTypeAndStock() {
        home();
        // pids and labels pair by index, and each product shows its message in the price holder.
        // For every product except 12 a price bar click starts nothing; 12's click opens About Us,
        // as checked in the members-only test.
        int[] pids = {4, 6, 9, 13, 8, 16, 12};
        int[] labels = {R.string.coming_soon, R.string.finished_stock, R.string.finished_stock, R.string.doesnt_exist,
                R.string.finished_production, R.string.no_price, R.string.makecall};
        for (int i = 0; i < pids.length; i++) {
            SingleItemActivity p = page(pids[i]);
            assertTrue(shown(p, R.id.rl_message_priceholder));
            assertEquals(str(labels[i]), text(p, R.id.tv_price_lbl2));
            if (pids[i] != 12) {
                click(p, R.id.rl_priceBar_holder);
                assertNull(nextStarted(p));
            }
        }
        // The no-price product also hides the send-comment card.
        assertFalse(shown(page(16), R.id.cv_show_send_comment_cont));
        SingleItemActivity free = page(20);
        // The free product shows 0 as its price, and opening its page puts nothing in the cart.
        assertEquals("0", text(free, R.id.tv_off_val2));
        assertEquals(0, new DBHelper(free).numberOfCartItems());
    }

    @Test
    public void discountCountsDownAndPageReloadsWhenItEnds() throws Exception {
        home();
        SingleItemActivity p = page(3);
        assertTrue(shown(p, R.id.ll_timer));
        // A discount of several days uses the days:hours:minutes:seconds timer. It starts just
        // under three days, so it reads 2:23:59.
        assertTrue(text(p, R.id.cv_countdownViewTest1).startsWith("2:23:59:"));
        // Keeps the controller so that c.get() returns the same activity after the discount ends
        // and the page reloads.
        ActivityController<SingleItemActivity> c = Robolectric.buildActivity(SingleItemActivity.class, pageIntent(5)).setup();
        drain();
        p = c.get();
        assertTrue(shown(p, R.id.ll_timer_no_day));
        assertEquals("1,100,000", text(p, R.id.tv_off_val2));
        String before = text(p, R.id.cv_countdownViewTest2);
        // Under a day uses the timer without days. It starts at 02:00:00, or a second below if the
        // clock has moved.
        assertTrue(before.startsWith("01:59:") || before.equals("02:00:00"));
        // Advancing the main looper by one minute moves the countdown from 01:59 to 01:58.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(text(p, R.id.cv_countdownViewTest2).startsWith("01:58:"));
        // offEnd is changed on the server before the countdown runs out. After two more hours the
        // end toast appears, and the reload shows the full price of 1,250,000 instead of
        // 1,100,000, with no timer.
        product(5).put("offEnd", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        assertEquals(str(R.string.end_off_discount), toast());
        drain();
        p = c.get();
        assertFalse(shown(p, R.id.ll_timer_no_day));
        assertEquals("1,250,000", text(p, R.id.tv_off_val2));
    }

    @Test
    public void unknownOrUnreachableProductShowsErrorDialogWithRetry() throws Exception {
        home();
        // An unknown pid raises the same cannot-find-server dialog as an unreachable server.
        page(99);
        assertEquals(str(R.string.cannot_find_server), errorDialogText());
        shop.close();
        SingleItemActivity p = page(1);
        assertEquals(str(R.string.cannot_find_server), errorDialogText());
        shop = ShopServer.start(80, 443);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_try_again).performClick();
        drain();
        assertNull(errorDialogText());
        assertEquals("تی‌شرت نخی مردانه", text(p, R.id.tv_title));
        // left before the product has loaded
        Robolectric.buildActivity(SingleItemActivity.class, pageIntent(1)).setup().pause().stop();
    }

    @Test
    public void ratingIsSentOnceThenRatedBefore() throws Exception {
        home();
        SingleItemActivity p = page(1);
        RatingBar bar = (RatingBar) p.findViewById(R.id.ratingbar);
        // The opening rating of 4.5 comes from the shop's data for product 1.
        assertEquals(4.5f, bar.getRating(), 0);
        touch(bar, bar.getWidth() * 0.3f);
        drain();
        float rated = bar.getRating();
        assertEquals(str(R.string.your_rate_registered_successfully), toast());
        // The first tap sends one rating. The first entry in rates becomes 5, and the second grows
        // by twice the rating: a rating of 1.5 would make it 34 + 3 = 37. The rating is also
        // stored locally.
        assertEquals(5, product(1).getJSONArray("rates").getInt(0));
        assertEquals(34 + (int) (rated * 2), product(1).getJSONArray("rates").getInt(1));
        assertEquals(rated, new DBHelper(p).getRate(1), 0);
        // A second tap on the same page sends nothing, so the first entry stays 5.
        touch(bar, bar.getWidth() * 0.9f);
        drain();
        assertEquals(5, product(1).getJSONArray("rates").getInt(0));

        p = page(1);
        bar = (RatingBar) p.findViewById(R.id.ratingbar);
        // On a fresh page the bar is indicator-only, and a tap only shows the rated-before toast.
        assertTrue(bar.isIndicator());
        touch(bar, bar.getWidth() * 0.5f);
        drain();
        assertEquals(str(R.string.you_rated_this_product_before), toast());
        assertEquals(5, product(1).getJSONArray("rates").getInt(0));
    }

    @Test
    public void addToCartKeepsChosenColourAndOptionOnce() {
        home();
        SingleItemActivity p = page(1);
        ((Spinner) p.findViewById(R.id.sp_colord)).setSelection(1);
        ((Spinner) p.findViewById(R.id.sp_customd)).setSelection(1);
        click(p, R.id.rl_priceBar_holder);
        assertEquals(str(R.string.added_to_your_cart), toast());
        Activity cart = follow(p);
        assertEquals(CartActivity.class, cart.getClass());
        View row = ((ListView) cart.findViewById(android.R.id.list)).getAdapter().getView(0, null, null);
        assertEquals("سفید", text(row, R.id.tv_color_lable));
        assertEquals("M", text(row, R.id.tv_pro_detail));
        DBHelper.CartItem item = new DBHelper(p).getAllData().get(0);
        assertEquals("M", item.getValue());
        assertEquals("rgb(255, 255, 255)", item.getColorCode());
        assertEquals(25, item.getMojoodi());
        while (nextStarted(cart) != null) ;
        click(p, R.id.rl_priceBar_holder);
        // Adding the same product again only toasts and opens nothing.
        assertEquals(str(R.string.this_item_already_exists_in_cart), toast());
        assertNull(nextStarted(p));

        // Product 5 has no option spinner, so its record keeps the colour but an empty value, with
        // a stock of 30. It is the second record, at index 1.
        p = page(5);
        click(p, R.id.rl_priceBar_holder);
        assertEquals(CartActivity.class.getName(), nextStarted(p).getComponent().getClassName());
        item = new DBHelper(p).getAllData().get(1);
        assertEquals("طوسی", item.getColor());
        assertEquals("", item.getValue());
        assertEquals(30, item.getMojoodi());
    }

    @Test
    public void membersOnlyShopSendsGuestToLoginAndCallForPriceToAboutUs() throws Exception {
        // Both switches are set before home(). The rating card is hidden and a guest gets the
        // members-only label. A guest's price bar click opens Login and adds nothing to the cart.
        shop.data().getJSONObject("shopSettings").put("cart_just_member", "1").put("rating_enabled", "0");
        home();
        SingleItemActivity p = page(1);
        assertFalse(shown(p, R.id.cv_rate_cont));
        assertEquals(str(R.string.jsut_member), text(p, R.id.tv_price_lbl2));
        click(p, R.id.rl_priceBar_holder);
        assertEquals(LoginActivity.class.getName(), nextStarted(p).getComponent().getClassName());
        assertEquals(0, new DBHelper(p).numberOfCartItems());
        loggedInAsSara();
        p = page(1);
        // After logging in, the same product shows its price again.
        assertEquals("185,000", text(p, R.id.tv_off_val2));
        p = page(12);
        click(p, R.id.rl_priceBar_holder);
        // A call-for-price product sends the member to About Us and still adds nothing to the
        // cart.
        assertEquals(AboutUsActivity.class.getName(), nextStarted(p).getComponent().getClassName());
        assertEquals(0, new DBHelper(p).numberOfCartItems());
    }

    @Test
    public void commentNeedsNameAndMessageThenShowsOnPage() throws Exception {
        home();
        SingleItemActivity p = page(24);
        assertEquals(0, ((LinearLayout) p.findViewById(R.id.rl_comment_placeholder)).getChildCount());
        click(p, R.id.cv_show_send_comment_cont);
        Activity send = follow(p);
        // Sending an empty form shows the form error label.
        click(send, R.id.ll_sendCom_cont);
        drain();
        assertTrue(shown(send, R.id.tv_form_error_lbl));
        type(send, R.id.et_fullname, "نیما");
        click(send, R.id.ll_sendCom_cont);
        drain();
        // The name alone and then the message alone are each refused. The server's comment list
        // stays empty, no error dialog appears and the form stays open.
        type(send, R.id.et_fullname, "");
        type(send, R.id.et_message, "لیوان‌ها عالی هستند");
        click(send, R.id.ll_sendCom_cont);
        drain();
        assertEquals(0, product(24).getJSONArray("comments").length());
        assertNull(errorDialogText());
        assertFalse(send.isFinishing());
        type(send, R.id.et_fullname, "نیما");
        // With both fields filled, the comment is sent, the success toast shows and the form
        // finishes. A fresh page for product 24 then lists the comment.
        click(send, R.id.ll_sendCom_cont);
        drain();
        assertEquals(str(R.string.your_comment_registered_successfully), toast());
        assertTrue(send.isFinishing());
        LinearLayout comments = (LinearLayout) page(24).findViewById(R.id.rl_comment_placeholder);
        assertEquals(1, comments.getChildCount());
        assertEquals("نیما", text(comments.getChildAt(0), R.id.tv_comment_sender));
        assertEquals("لیوان‌ها عالی هستند", text(comments.getChildAt(0), R.id.tv_comment));
    }
}
