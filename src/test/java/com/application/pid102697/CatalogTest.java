/*
 * Robolectric tests cover browsing: the categories tree, a category's product list with its
 * sort-field and direction pop-ups and paging on scroll, the drawer's tag lists, search, and the
 * price and stock label each product row shows. Helpers build rows straight from a list's adapter.
 * They page by calling the list's own scroll listener with an idle state, and pick sort options
 * inside the hidden spinners' pop-ups. Assertions compare names and prices against the data the
 * shop server holds.
 */
package com.application.pid102697;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Categories, category, tag and search lists, and the list rows' price and stock labels. */
public class CatalogTest extends ShopTestBase {

    /**
     * Product lists use the platform id android.R.id.list.
     */
    private static ListView list(Activity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }

    /**
     * With no convertView the adapter builds a new row, so positions off screen can be read too;
     * the view is not the one attached to the list.
     */
    private static View row(ListView lv, int pos) {
        return lv.getAdapter().getView(pos, null, lv);
    }

    private static String name(ListView lv, int pos) {
        return ((TextView) row(lv, pos).findViewById(R.id.textView1)).getText().toString();
    }

    private ProductsListActivity category(int cid, String name) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductsListActivity.class);
        return start(ProductsListActivity.class, i.putExtra("cid", cid).putExtra("cname", name));
    }

    /**
     * The list never really scrolls here. Selecting the last row and then calling the stored
     * listener with SCROLL_STATE_IDLE triggers the next-page load, or the end-of-list toast, as a
     * user's scroll would.
     */
    private void scrollToEnd(ListView lv) {
        lv.setSelection(lv.getCount() - 1);
        drain();
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        drain();
    }

    /** Picks in the sort view's own pop-up, which stays open after a pick. */
    private void pick(Activity a, int sortView, int pos) {
        click(a, sortView);
        // tv_sort_items maps to spinner2 and every other sort view to spinner3. The spinner's
        // dialog pop-up wraps an AlertDialog whose list holds the options.
        Object popup = ReflectionHelpers.getField(a.findViewById(sortView == R.id.tv_sort_items ? R.id.spinner2 : R.id.spinner3), "mPopup");
        ListView options = ((AlertDialog) ReflectionHelpers.getField(popup, "mPopup")).getListView();
        row(options, pos).performClick();
        drain();
    }

    /** Visible rows' names of the categories screen. */
    private static String shownCats(ListView lv) {
        // Only visible children count, each followed by '|', so four shown categories read
        // "a|b|c|d|".
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View v = lv.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) b.append(((TextView) v.findViewById(R.id.tv_cat_name)).getText()).append('|');
        }
        return b.toString();
    }

    @Test
    public void categoriesIntoChildrenBackAndOpenList() {
        MainActivity main = home();
        click(main, R.id.rl_gotocat);
        CategoriesActivity cats = (CategoriesActivity) follow(main);
        ListView lv = (ListView) cats.findViewById(R.id.lv_categories);
        // The fourth root category has no children, so its go-to-child button is hidden.
        assertEquals("پوشاک|کتاب|دیجیتال|خانه و آشپزخانه|", shownCats(lv));
        assertFalse(shown(lv.getChildAt(3), R.id.ibtn_goto_child));
        lv.getChildAt(1).findViewById(R.id.ibtn_goto_child).performClick();
        drain();
        // Entering the second category lists it first, followed by its two children, and that
        // first row carries the go-to-parent button.
        assertEquals("کتاب|کتاب چاپی|کتاب الکترونیکی|", shownCats(lv));
        assertTrue(shown(lv.getChildAt(1), R.id.ibtn_goto_parent));
        lv.getChildAt(1).findViewById(R.id.ibtn_goto_parent).performClick();
        drain();
        assertEquals("پوشاک|کتاب|دیجیتال|خانه و آشپزخانه|", shownCats(lv));
        lv.getChildAt(0).findViewById(R.id.ibtn_goto_child).performClick();
        drain();
        // Row 5 is passed both as view and position, as a real tap on that child would be.
        lv.performItemClick(lv.getChildAt(5), 5, 0);
        ProductsListActivity products = (ProductsListActivity) follow(cats);
        assertEquals("پوشاک زنانه", text(products, R.id.tv_title_head));
        assertEquals(7, list(products).getCount());
        assertEquals("پیراهن مجلسی", name(list(products), 0));
    }

    /**
     * Overload for a single row view; the Activity version is used elsewhere.
     */
    private static boolean shown(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void sortDirectionPagesAndEndOfList() {
        ProductsListActivity a = category(1, "پوشاک");
        ListView lv = list(a);
        // The first page holds 15 rows, and one scroll brings a 16th (index 15).
        assertEquals(15, lv.getCount());
        assertEquals("پیراهن مجلسی", name(lv, 0));
        scrollToEnd(lv);
        assertEquals("تی‌شرت نخی مردانه", name(lv, 15));
        pick(a, R.id.tv_sort_items, 1);
        assertEquals("قیمت", text(a, R.id.tv_sort_items));
        assertEquals(15, lv.getCount());
        // Changing the sort field reloads from the first page, so the count drops back to 15.
        assertEquals("کاپشن زمستانی مردانه", name(lv, 0));
        pick(a, R.id.tv_sortdr_items, 1);
        assertEquals("صعودی", text(a, R.id.tv_sortdr_items));
        assertEquals("کیف دستی چرمی", name(lv, 0));
        scrollToEnd(lv);
        assertEquals(16, lv.getCount());
        assertEquals("کاپشن زمستانی مردانه", name(lv, 15));
        // A second scroll finds nothing more: the end-of-list toast shows and the count stays 16.
        scrollToEnd(lv);
        assertEquals(str(R.string.end_of_list), toast());
        assertEquals(16, lv.getCount());
        // Re-picking the option already chosen shows no progress dialog, so it starts no reload.
        pick(a, R.id.tv_sort_items, 1);
        assertFalse(loading());
        pick(a, R.id.tv_sort_items, 0);
        assertEquals(15, lv.getCount());
        scrollToEnd(lv);
        assertEquals(16, lv.getCount());
    }

    /**
     * True only while some shown ProgressDialog is still showing.
     */
    private static boolean loading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return true;
        return false;
    }

    @Test
    public void tagListsFromDrawer() {
        // The four arrays are parallel by index k: drawer item, expected title, expected first
        // product name.
        int[] items = {R.id.nav_id_stag_feature, R.id.nav_id_stag_sold, R.id.nav_id_stag_popular, R.id.nav_id_stag_new};
        int[] titles = {R.string.featured_items, R.string.most_sold, R.string.most_popular, R.string.newest};
        String[] first = {"گوشی هوشمند مدل الف", "راهنمای رایگان نگهداری گیاهان", "روسری ابریشمی", "ست لیوان سرامیکی"};
        MainActivity main = home();
        for (int k = 0; k < 4; k++) {
            ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(items[k], 0);
            Activity tag = follow(main);
            assertEquals(str(titles[k]), text(tag, R.id.tv_title_head));
            assertFalse(shown(tag, R.id.card_view_sort));
            // The featured list holds 5 items; the other tag lists show a first page of 15.
            assertEquals(k == 0 ? 5 : 15, list(tag).getCount());
            assertEquals(first[k], name(list(tag), 0));
        }
    }

    @Test
    public void searchSentFromKeyboardShowsResultsOrNoResult() {
        MainActivity main = home();
        click(main, R.id.ibtn_search_head);
        Activity search = follow(main);
        assertTrue(shown(search, R.id.ll_search_container));
        EditText box = (EditText) search.findViewById(R.id.searchBox);
        // Changing the text alone runs the search, with no send action, giving 2 results.
        box.setText("کتاب");
        drain();
        assertEquals(2, list(search).getCount());
        assertEquals("کتاب الکترونیکی آموزش عکاسی", name(list(search), 0));
        box.setText("دوچرخه");
        // The send action with an unmatched term shows the no-result panel and hides the list.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        drain();
        assertTrue(shown(search, R.id.ll_noresult));
        assertFalse(shown(search, android.R.id.list));
    }

    @Test
    public void rowsShowPriceAndStockLabelsByRule() throws Exception {
        // JSON index 14 is the fifteenth product. Both edits happen before home() and the category
        // load, so the app sees them.
        shop.data().getJSONArray("products").getJSONObject(14).put("orderable", 0);
        shop.data().getJSONArray("products").getJSONObject(4).put("show_off", 0);
        home();
        ListView lv = list(category(1, "پوشاک"));
        // The rows append this suffix, with two leading spaces, after the comma-grouped number.
        String t = "  تومان";
        label(lv, "دامن پلیسه", str(R.string.doesnt_exist), View.INVISIBLE);
        label(lv, "کلاه بافتنی", str(R.string.finished_production), View.INVISIBLE);
        label(lv, "کاپشن زمستانی مردانه", str(R.string.coming_soon), View.INVISIBLE);
        label(lv, "کمربند چرمی", str(R.string.finished_stock), View.INVISIBLE);
        label(lv, "ژاکت پشمی", str(R.string.finished_stock), View.INVISIBLE);
        label(lv, "شال نخی", "160,000" + t, View.INVISIBLE);
        label(lv, "روسری ابریشمی", "380,000" + t, View.INVISIBLE);
        // The only row with a visible old price: 420,000 is struck through beside 378,000, which
        // is 420,000 less 10%.
        TextView old = (TextView) label(lv, "پیراهن مردانه آستین بلند", "378,000" + t, View.VISIBLE).findViewById(R.id.tv_offPrice);
        assertEquals("420,000" + t, old.getText().toString());
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        label(lv, "کفش ورزشی مردانه", "1,250,000" + t, View.INVISIBLE);
        label(lv, "کیف دستی چرمی", str(R.string.call_for_price), View.INVISIBLE);
        // A null price skips the text check. Here the main price view itself is GONE, while the
        // next row's is only INVISIBLE.
        assertEquals(View.GONE, label(lv, "پیراهن مجلسی", null, View.GONE).findViewById(R.id.tv_mainPrice).getVisibility());
        assertEquals(View.INVISIBLE, label(lv, "کفش راحتی زنانه", null, View.INVISIBLE).findViewById(R.id.tv_mainPrice).getVisibility());
        // The free product in category 8 shows "0" plus the suffix, not a call-for-price label.
        label(list(category(8, "کتاب الکترونیکی")), "راهنمای رایگان نگهداری گیاهان", "0" + t, View.INVISIBLE);
    }

    /** Checks a row's price text (when given) and old-price visibility; returns the row. */
    private static View label(ListView lv, String product, String price, int oldVisibility) {
        // Scans every adapter row, checks the first row whose name matches and returns it. It
        // throws AssertionError with the product name if none matches, and each assertion message
        // names the product.
        for (int i = 0; i < lv.getCount(); i++) {
            View r = row(lv, i);
            if (!product.equals(((TextView) r.findViewById(R.id.textView1)).getText().toString())) continue;
            TextView main = (TextView) r.findViewById(R.id.tv_mainPrice), old = (TextView) r.findViewById(R.id.tv_offPrice);
            if (price != null) assertEquals(product, price, main.getText().toString());
            assertEquals(product, oldVisibility, old.getVisibility());
            return r;
        }
        throw new AssertionError(product);
    }
}
