/*
 * Drives the main screen's navigation drawer and toolbar, and checks which menu items a guest, a
 * member and a shop with modules switched off can see, which screen each item starts, and what the
 * About Us and web page screens show. The helpers open the drawer through its toolbar button and
 * return the NavigationView menu. Entries without a fixed id are found by their title. The local
 * cart table is seeded directly through DBHelper. Each test starts from home(), and a test that
 * edits shop.data() does so before that call so the first page reads the changed settings.
 */
package com.application.pid102697;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.application.pid102697.helpers.DBHelper;
import com.application.pid102697.helpers.Functions;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Drawer and toolbar, about us, web pages. */
public class DrawerTest extends ShopTestBase {
    /**
     * ABOUT comes from resources and HELP is a literal page title. Both are matched against menu
     * titles, because these two entries are looked up by title rather than by id.
     */
    private static final String ABOUT = str(R.string.about_us_contact_us), HELP = "راهنمای خرید";

    /**
     * The toolbar button is clicked before the menu is read. The refresh test depends on this:
     * login and cart state set after home() only shows up in the menu once the drawer has been
     * opened this way.
     */
    private static Menu openDrawer(Activity a) {
        click(a, R.id.ibtn_show_drawer);
        return ((NavigationView) a.findViewById(R.id.navigation_view)).getMenu();
    }

    /**
     * Linear search on the exact title text. It returns null when no item matches, which is how
     * shopSwitchesHideTheirItems checks that the About Us entry is absent.
     */
    private static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals(title)) return menu.getItem(i);
        return null;
    }

    /**
     * performItemAction runs the item's listener as a real selection would. A title that is not in
     * the menu passes null, so callers only pick titles known to be present.
     */
    private static void pick(Menu menu, String title) {
        ((MenuBuilder) menu).performItemAction(item(menu, title), 0);
    }

    /**
     * The resource name of each id is the assertion message, so a failure names the menu item.
     * Each id must exist in the menu, or findItem returns null and the check throws.
     */
    private static void visible(Menu menu, boolean shown, int... ids) {
        for (int id : ids) assertEquals(RuntimeEnvironment.getApplication().getResources().getResourceName(id), shown, menu.findItem(id).isVisible());
    }

    /**
     * Writes products 1 and 2 straight into the local cart through DBHelper, so the cart count is
     * 2 without going through the product page. The remaining arguments are passed as record
     * fields in the order addNewRecordToCart takes them.
     */
    private static void twoInCart() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        for (int pid = 1; pid <= 2; pid++)
            db.addNewRecordToCart(pid, "1", "", "", "", "", "", "", "p" + pid, "forPost", 100000, "hasPrice", 0, 1, 0, 4, 500, 0, 0, 1, Functions.site_id, "");
    }

    /**
     * Throws a NullPointerException instead of failing an assertion when nothing was started, so
     * use it only where a screen must open.
     */
    private String screen(Activity from) {
        return nextStarted(from).getComponent().getClassName();
    }

    @Test
    public void guestDrawerItemsOpenTheirScreens() {
        MainActivity main = home();
        click(main, R.id.ibtn_search_head);
        // The -1 default means a missing cid extra fails the check, and the search button must
        // pass 0 explicitly.
        assertEquals(0, nextStarted(main).getIntExtra("cid", -1));
        Menu menu = openDrawer(main);
        visible(menu, true, R.id.nav_id_login, R.id.nav_id_register, R.id.nav_id_trackorders, R.id.nav_id_cart);
        visible(menu, false, R.id.nav_id_edit_user_date, R.id.nav_id_logout);
        assertEquals(str(R.string.cart), menu.findItem(R.id.nav_id_cart).getTitle().toString());
        // With an empty cart, the cart item only toasts; the assertNull confirms that no activity
        // was started.
        menu.performIdentifierAction(R.id.nav_id_cart, 0);
        assertEquals(str(R.string.cart_is_empty), toast());
        assertNull(nextStarted(main));
        // The first five ids all open ProductsListActivity. The last five map by position onto the
        // screens array, which is why screens is indexed with i - 5.
        int[] ids = {R.id.nav_id_stag_feature, R.id.nav_id_stag_sold, R.id.nav_id_stag_popular, R.id.nav_id_stag_new, R.id.nav_id_search,
                R.id.nav_id_categories, R.id.nav_id_trackorders, R.id.nav_id_login, R.id.nav_id_register, R.id.nav_id_home};
        Class<?>[] screens = {CategoriesActivity.class, TrackOrdersActivity.class, LoginActivity.class, SignUpActivity.class, MainActivity.class};
        for (int i = 0; i < ids.length; i++) {
            menu.performIdentifierAction(ids[i], 0);
            Intent next = nextStarted(main);
            assertEquals((i < 5 ? ProductsListActivity.class : screens[i - 5]).getName(), next.getComponent().getClassName());
            // For i from 0 to 3 the list gets sTag i + 1: feature 1, sold 2, popular 3, new 4. At
            // i = 4 the search item gets cid 0 instead.
            if (i < 5) assertEquals(i < 4 ? i + 1 : 0, next.getIntExtra(i < 4 ? "sTag" : "cid", -1));
        }
        // The help entry passes the full page address and its title as the page and pageName
        // extras.
        pick(menu, HELP);
        Intent page = nextStarted(main);
        assertEquals("https://shop.example/?frommobile=yes/#!/help", page.getStringExtra("page"));
        assertEquals(HELP, page.getStringExtra("pageName"));
        pick(menu, ABOUT);
        assertEquals(AboutUsActivity.class.getName(), screen(main));
    }

    @Test
    public void openingTheDrawerRefreshesLoginAndCartCount() {
        MainActivity main = home();
        // The cart is seeded and the login is set after home() has drawn the screen. So the count
        // and member items below can only come from the drawer being refreshed when it opens.
        twoInCart();
        loggedInAsSara();
        Menu menu = openDrawer(main);
        visible(menu, true, R.id.nav_id_edit_user_date, R.id.nav_id_logout);
        visible(menu, false, R.id.nav_id_login, R.id.nav_id_register);
        // The cart title is the cart label, three spaces, then the item count in parentheses: here
        // "(2)" for the two seeded records.
        assertEquals(str(R.string.cart) + "   (2)", menu.findItem(R.id.nav_id_cart).getTitle().toString());
        assertEquals("2", text(main, R.id.tv_cart_count));
        assertTrue(shown(main, R.id.tv_cart_count));
        click(main, R.id.tv_cart_count);
        assertEquals(CartActivity.class.getName(), screen(main));
        menu.performIdentifierAction(R.id.nav_id_edit_user_date, 0);
        assertEquals(UserDetailsActivity.class.getName(), screen(main));
    }

    @Test
    public void shopSwitchesHideTheirItems() throws Exception {
        JSONObject shopSettings = shop.data().getJSONObject("shopSettings");
        // Every switch is set to "0" before home() runs, so the first page is built with login,
        // register, tracking and the shop itself turned off.
        for (String key : new String[] {"slogin_moduleActive", "sregister_moduleActive", "track_module", "shop_active"}) shopSettings.put(key, "0");
        JSONObject pages = shop.data().getJSONObject("settings").getJSONObject("default_pages");
        for (String key : new String[] {"aboutEnable", "featuredEnable", "soldEnable", "popEnable", "newEnable"}) pages.put(key, 0);
        twoInCart();
        MainActivity main = home();
        // With the shop switch off, the cart icon and count stay hidden even though two records
        // are in the cart.
        assertFalse(shown(main, R.id.ibtn_cart_head));
        assertFalse(shown(main, R.id.tv_cart_count));
        Menu menu = openDrawer(main);
        visible(menu, false, R.id.nav_id_login, R.id.nav_id_register, R.id.nav_id_trackorders, R.id.nav_id_cart, R.id.nav_id_stag_feature,
                R.id.nav_id_stag_sold, R.id.nav_id_stag_popular, R.id.nav_id_stag_new);
        visible(menu, true, R.id.nav_id_home, R.id.nav_id_categories, R.id.nav_id_search);
        // The About Us entry is removed from the menu entirely, while the help page entry remains.
        assertNull(item(menu, ABOUT));
        assertNotNull(item(menu, HELP));
        loggedInAsSara();
        // The button is clicked here and again inside openDrawer. The check then reads the same
        // Menu object taken earlier, so the activity must update that menu in place. With the
        // login module off, the member items stay hidden after logging in.
        click(main, R.id.ibtn_show_drawer);
        openDrawer(main);
        visible(menu, false, R.id.nav_id_edit_user_date, R.id.nav_id_logout);
    }

    @Test
    public void aboutUsShowsSavedShopContact() {
        MainActivity main = home();
        // About Us reads the shop name, message, email and phone from the contact data saved when
        // home() loaded.
        pick(openDrawer(main), ABOUT);
        Activity about = follow(main);
        assertEquals(ABOUT, text(about, R.id.tv_title_head));
        assertEquals("فروشگاه نمونه", text(about, R.id.tv_shop_name));
        assertTrue(text(about, R.id.tv_about_message).startsWith("فروشگاه نمونه از سال ۱۳۹۵"));
        assertEquals("info@shop.example", text(about, R.id.tv_email));
        assertEquals("021-88776655", text(about, R.id.tv_phone));
    }

    @Test
    public void userPageLoadsAndBlankTargetLinksOpenOutside() {
        MainActivity main = home();
        pick(openDrawer(main), HELP);
        Activity web = follow(main);
        assertEquals(HELP, text(web, R.id.tv_title_head));
        WebView view = (WebView) web.findViewById(R.id.wv_webviewac);
        assertEquals("https://shop.example/?frommobile=yes/#!/help", shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A link to another shop page returns false, so the WebView loads it itself and no
        // activity is started.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://shop.example/?frommobile=yes/#!/rules"));
        assertNull(nextStarted(web));
        // A link carrying the trg=_blk marker is handled by the app. It starts ACTION_VIEW with
        // the marker stripped from the query, whether it follows other parameters after "&" or
        // stands alone after "?".
        assertTrue(client.shouldOverrideUrlLoading(view, "https://maps.example/place?id=3&trg=_blk"));
        Intent out = nextStarted(web);
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://maps.example/place?id=3", out.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, "https://maps.example/a?trg=_blk"));
        assertEquals("https://maps.example/a", nextStarted(web).getDataString());
        // Back from a page opened from the drawer starts MainActivity again, rather than only
        // finishing.
        web.onBackPressed();
        assertEquals(MainActivity.class.getName(), screen(web));
    }

    @Test
    public void productHtmlAndImageAreShownFitToWidth() {
        // The content HTML must get this attribute text inserted right after the tag name of every
        // img, video and source tag, as the expected string shows for each of the three tags.
        String fit = "width=\"100%\" height=\"auto\" ";
        Intent html = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("content", "<p>a</p><img src=\"1.jpg\"><video controls><source src=\"v.mp4\"></video>");
        Activity web = start(WebViewActivity.class, html);
        assertEquals(str(R.string.product_desc), text(web, R.id.tv_title_head));
        // A content page uses the product description title and hides the toolbar search button.
        assertFalse(shown(web, R.id.ibtn_search_head));
        String page = shadowOf((WebView) web.findViewById(R.id.wv_webviewac)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<p>a</p><img " + fit + "src=\"1.jpg\"><video " + fit + "controls><source " + fit + "src=\"v.mp4\"></video>"));
        web.onBackPressed();
        assertTrue(web.isFinishing());
        // With an image extra, the URL is wrapped in a bare img tag with an unquoted src, and the
        // title becomes the product image label.
        Activity image = start(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("image", "https://shop.example/images/products/p1.jpg"));
        assertEquals(str(R.string.product_image), text(image, R.id.tv_title_head));
        assertTrue(shadowOf((WebView) image.findViewById(R.id.wv_webviewac)).getLastLoadDataWithBaseURL().data
                .contains("<img src=https://shop.example/images/products/p1.jpg />"));
    }
}
