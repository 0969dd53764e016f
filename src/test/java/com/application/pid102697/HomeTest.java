/*
 * Checks the home screen against the shop data: the title, the product rows, and the provinces
 * saved to the local database. It also covers the error dialog paths for a server that is down, a
 * first page with a missing key, an outdated app and a deactivated shop. The retry tests restore
 * the server or the key, press the dialog's try-again button, then call drain() to run the pending
 * work before checking the title again.
 */
package com.application.pid102697;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.pid102697.helpers.DBHelper;

import org.json.JSONObject;
import org.junit.Test;

import shopstandin.ShopServer;

/** The home page. */
public class HomeTest extends ShopTestBase {

    @Test
    public void homeShowsShopRowsAndFetchesCities() {
        MainActivity main = home();
        assertEquals("فروشگاه نمونه", text(main, R.id.tv_title_head));
        LinearLayout row = (LinearLayout) main.findViewById(R.id.placeHolder1);
        assertTrue(row.getChildCount() > 1);
        // The product name is taken from the last child of the first row, and it must be
        // non-empty.
        String firstName = ((TextView) row.getChildAt(row.getChildCount() - 1).findViewById(R.id.tv_proName)).getText().toString();
        assertTrue(firstName.length() > 0);
        assertTrue(text(main, R.id.tv_2).length() > 0);
        assertTrue(((LinearLayout) main.findViewById(R.id.placeHolder3)).getChildCount() > 0);
        // cityListId differed from the stored 0: provinces are in the local DB, placeholder first
        String[] provinces = new DBHelper(main).allProvinces(main);
        assertEquals(str(R.string.select), provinces[0]);
        assertEquals("تهران", provinces[1]);
    }

    @Test
    public void serverDownShowsErrorDialogAndRetryLoads() throws Exception {
        // Closing the server before home() makes the first-page request fail, which raises the
        // cannot-find-server dialog.
        shop.close();
        MainActivity main = home();
        assertEquals(str(R.string.cannot_find_server), errorDialogText());
        // A new server is started on the same ports and assigned back to shop, so later requests
        // and data edits in this test reach the live instance.
        shop = ShopServer.start(80, 443);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_try_again).performClick();
        drain();
        assertEquals("فروشگاه نمونه", text(main, R.id.tv_title_head));
    }

    @Test
    public void firstPageMissingKeysShowErrorDialogOrStillLoadNextStart() throws Exception {
        JSONObject settings = shop.data().getJSONObject("settings");
        // remove returns the old value, so the same shop name can be put back before the retry.
        Object name = settings.remove("shopName");
        MainActivity main = home();
        assertEquals(str(R.string.cannot_find_server), errorDialogText());
        settings.put("shopName", name);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_try_again).performClick();
        drain();
        assertEquals("فروشگاه نمونه", text(main, R.id.tv_title_head));
        // shop settings without their first key are saved with an empty cityListId
        shop.data().getJSONObject("shopSettings").remove("CTCActive");
        // The first start saves the incomplete shop settings. The second start must still show the
        // title from that saved state.
        home();
        assertEquals("فروشگاه نمونه", text(home(), R.id.tv_title_head));
    }

    @Test
    public void oldVersionGetsUpdateAlert() throws Exception {
        // An isUpdate value of 0 in the settings is enough to raise the update alert instead of
        // loading normally.
        shop.data().getJSONObject("settings").put("isUpdate", 0);
        home();
        assertEquals(str(R.string.your_application_needs_update), errorDialogText());
    }

    @Test
    public void deactivatedShopShowsItsMessageOnly() throws Exception {
        // appDeactive 1 shows the shop's message as a toast and leaves the first product row
        // empty.
        shop.data().getJSONObject("settings").put("appDeactive", 1);
        MainActivity main = home();
        assertEquals("فروشگاه موقتا غیرفعال است", toast());
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.placeHolder1)).getChildCount());
    }
}
