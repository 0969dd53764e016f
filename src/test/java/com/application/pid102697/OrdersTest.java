/*
 * Checks the order tracking list for a logged-in member and for a guest, and the details screen of
 * a chosen order. cell() builds a row from the list's adapter and reads one text field. listed()
 * requires rows in the adapter and a hidden empty label. The search field filters a member's
 * orders locally by text, while a guest's typed number causes a lookup of that single order.
 */
package com.application.pid102697;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;

import org.junit.Test;

/** Track orders and an order's details. */
public class OrdersTest extends ShopTestBase {

    /**
     * getView with a null convertView inflates a fresh row, so the text read does not depend on
     * which rows the ListView has laid out.
     */
    private static String cell(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static boolean listed(Activity a, ListView list) {
        // Both conditions are checked, because an adapter with rows alone does not prove the empty
        // label was cleared.
        return list.getAdapter() != null && list.getAdapter().getCount() > 0 && !shown(a, R.id.tv_lbl_no_item);
    }

    @Test
    public void memberSeesOwnOrdersAndFilters() {
        home();
        loggedInAsSara();
        TrackOrdersActivity t = start(TrackOrdersActivity.class);
        ListView list = t.getListView();
        // The member has two orders, listed newest first: order 2 before order 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1000000000002", cell(list, 0, R.id.tv_order_id));
        assertEquals("ارسال شده", cell(list, 0, R.id.tv_status));
        assertEquals("1000000000001", cell(list, 1, R.id.tv_order_id));
        // Filtering on status text leaves only order 1; "999" matches nothing and shows the empty
        // label; an empty query restores both orders.
        type(t, R.id.et_search, "پرداخت");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1000000000001", cell(list, 0, R.id.tv_order_id));
        type(t, R.id.et_search, "999");
        assertTrue(shown(t, R.id.tv_lbl_no_item));
        type(t, R.id.et_search, "");
        assertTrue(listed(t, list) && list.getAdapter().getCount() == 2);
    }

    @Test
    public void guestTracksByNumber() {
        home();
        TrackOrdersActivity t = start(TrackOrdersActivity.class);
        ListView list = t.getListView();
        // A 12-digit number is refused when sent, with the toast about the allowed digit counts,
        // and the empty label stays.
        type(t, R.id.et_search, "100000000000");
        ((EditText) t.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        drain();
        assertEquals(str(R.string.track_number_is_131415_digits), toast());
        assertTrue(shown(t, R.id.tv_lbl_no_item));
        // A full 13-digit number loads that order without the send action; drain() lets the lookup
        // finish before the list is checked.
        type(t, R.id.et_search, "1000000000003");
        drain();
        assertTrue(listed(t, list));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1000000000003", cell(list, 0, R.id.tv_order_id));
        // A well-formed number that the shop does not know shows the empty label again.
        type(t, R.id.et_search, "1000000000099");
        drain();
        assertTrue(shown(t, R.id.tv_lbl_no_item));
    }

    @Test
    public void orderDetailsShowLinesPricesDiscountAndDownload() throws Exception {
        home();
        loggedInAsSara();
        // Submits an order for two units of product 18 straight to the shop, so the member's list
        // gains order 1000000000004 at position 0.
        new URL("http://shop.example/mobile/m_requests.php?app=yes&t=submitOrder&uid=7&typePayment=notcod"
                + "&items={\"18\":{\"product_id\":\"18\",\"meghdar\":2}}").openStream().close();
        TrackOrdersActivity t = start(TrackOrdersActivity.class);
        ListView orders = t.getListView();
        orders.performItemClick(null, 0, 0);
        Activity d = follow(t);
        // The order id travels as a serializable Long and the user id as int 7.
        assertEquals(1000000000004L, d.getIntent().getSerializableExtra("oid"));
        assertEquals(7, d.getIntent().getIntExtra("uid", 0));
        ListView lines = (ListView) d.findViewById(R.id.lv_order_details);
        assertEquals(1, lines.getAdapter().getCount());
        assertEquals("رمان باغ انار", cell(lines, 0, R.id.tv_product_name));
        assertEquals("2", cell(lines, 0, R.id.tv_pro_number));
        assertEquals(str(R.string.for_delivery), cell(lines, 0, R.id.tv_order_type));
        // The unit price is 145,000 and the total is 2 × 145,000 = 290,000, each formatted with
        // thousands separators, two spaces and the currency word. The discount shown is 50,000 for
        // the line.
        assertEquals("145,000  تومان", cell(lines, 0, R.id.tv_unit_price));
        assertEquals("290,000  تومان", cell(lines, 0, R.id.tv_total_price));
        assertEquals("50,000  تومان", cell(lines, 0, R.id.tv_total_discount));

        // Position 2 is an older order with two lines: a delivered item with colour and size
        // detail and no discount, and a downloadable item.
        orders.performItemClick(null, 2, 0);
        d = follow(t);
        lines = (ListView) d.findViewById(R.id.lv_order_details);
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals("مشکی/سایز: L", cell(lines, 0, R.id.tv_pro_detail));
        assertEquals("370,000  تومان", cell(lines, 0, R.id.tv_total_price));
        assertEquals("0  تومان", cell(lines, 0, R.id.tv_total_discount));
        View download = lines.getAdapter().getView(1, null, lines);
        assertEquals(str(R.string.for_download), ((TextView) download.findViewById(R.id.tv_order_type)).getText().toString());
        // On a download line, clicking the status opens the file's address with ACTION_VIEW.
        download.findViewById(R.id.tv_order_status).performClick();
        Intent file = nextStarted(d);
        assertEquals(Intent.ACTION_VIEW, file.getAction());
        assertEquals("https://shop.example/files/photography.pdf", file.getDataString());
    }
}
