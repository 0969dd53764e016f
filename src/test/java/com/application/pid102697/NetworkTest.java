/*
 * Covers the connectivity and HTTP helpers: the no-internet dialog on a web page and on the home
 * screen, the home screen's handling of error answers, how MyAsyncTask and NetCheck report the
 * connection, and how HttpManager.getData sends basic auth and joins lines. online() switches the
 * active network through the Robolectric connectivity shadow. server() replaces the shop on port
 * 443 with a minimal HTTPS server whose reply a test can change between requests through a shared
 * array.
 */
package com.application.pid102697;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Base64;

import com.application.pid102697.helpers.HttpManager;
import com.application.pid102697.helpers.MyAsyncTask;
import com.application.pid102697.helpers.NetCheck;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shopstandin.ShopServer;

/** Network helpers, and the home screen's error branches of the answer envelope. */
public class NetworkTest extends ShopTestBase {
    /**
     * The getCities request, used with MyAsyncTask and getData. The live shop answers it with a
     * body starting "1#getCities@[".
     */
    private static final String CITIES = "https://shop.example/mobile/m_requests.php?app=yes&t=getCities&sid=YOUR_SID";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds the real NetworkInfo, so that online(true) can restore it after online(false) has
     * cleared it.
     */
    private NetworkInfo network;

    private void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Captured only on the first call; capturing on a later call made while offline would
        // store null and never bring the network back.
        if (network == null) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    /** Replaces the shop on port 443 by a server answering body[0] to everything; header[0] gets the Authorization sent. */
    private HttpServer server(String[] body, String[] header) throws Exception {
        // The shop must be closed first to free port 443 for the replacement server.
        shop.close();
        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        // Uses the same SSL context as the shop server, so the app's HTTPS requests reach this
        // server the same way they reach the shop.
        s.setHttpsConfigurator(new HttpsConfigurator(ShopServer.sslContext()));
        // The single "/" context catches every path. body[0] is read on each request, so a test
        // can change the answer between requests, and header[0] holds the Authorization of the
        // latest one.
        s.createContext("/", x -> {
            header[0] = x.getRequestHeaders().getFirst("Authorization");
            byte[] b = body[0].getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count; the two differ for the
            // Persian message keys these tests send.
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        s.start();
        return s;
    }

    /**
     * Finds the showing dialog that contains the no-internet container, or returns null when none
     * is showing.
     */
    private static Dialog noInternetDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.rl_noint_cont) != null) return d;
        return null;
    }

    @Test
    public void offlinePageShowsNoInternetDialogUntilRetryFindsNetwork() {
        online(false);
        start(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra("page", "https://shop.example/?frommobile=yes/#!/rules").putExtra("pageName", "x"));
        assertEquals(str(R.string.error_in_internet_connection), errorDialogText());
        Dialog first = noInternetDialog();
        // Retrying while still offline dismisses the first dialog and raises a fresh one, rather
        // than keeping the old dialog open.
        first.findViewById(R.id.btn_try_again).performClick();
        assertFalse(first.isShowing());
        Dialog again = noInternetDialog();
        assertNotNull(again);
        online(true);
        // Once the network is back, retrying leaves no no-internet dialog showing.
        again.findViewById(R.id.btn_try_again).performClick();
        assertNull(noInternetDialog());
    }

    @Test
    public void homeOfflineOffersNetworkSettings() {
        online(false);
        MainActivity main = home();
        assertEquals(str(R.string.error_in_internet_connection), errorDialogText());
        // The network settings row starts the system settings screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_check_net_settings).performClick();
        assertEquals(Settings.ACTION_SETTINGS, nextStarted(main).getAction());
    }

    @Test
    public void homeErrorBodiesShowTheirMessage() throws Exception {
        home();
        // The answer has the shape status#request@payload. Here status 0 for firstPage carries a
        // message key that the screen turns into the deactivated-shop text.
        String[] body = {"0#firstPage@shopDeactiveMessage"};
        HttpServer s = server(body, new String[1]);
        try {
            home();
            assertEquals("فروشگاه موقتا غیرفعال است", errorDialogText());
            // Changing body[0] before the retry makes the next request get a different error key,
            // which maps to the shop-info error string.
            body[0] = "0#firstPage@ErrorGettingShopSettings";
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_try_again).performClick();
            drain();
            assertEquals(str(R.string.error_in_getting_shop_info), errorDialogText());
        } finally {
            s.stop(0);
        }
    }

    @Test
    public void preCheckedTaskAndNetCheckReportTheConnection() throws Exception {
        List<String> got = new ArrayList<>();
        // MyAsyncTask hands its result string to the callback, and NetCheck reports through a
        // toast. With the shop up, the callback gets the real answer and the toast ends with the
        // connected wording.
        new MyAsyncTask(got::add, app).execute(CITIES);
        new NetCheck(app).execute();
        drain();
        assertTrue(got.get(0).startsWith("1#getCities@["));
        assertTrue(toast().endsWith("برقرار است"));
        // With the server closed, the callback receives "2" and the toast ends with the
        // not-connected wording.
        shop.close();
        new MyAsyncTask(got::add, app).execute(CITIES);
        new NetCheck(app).execute();
        drain();
        assertEquals("2", got.get(1));
        assertTrue(toast().endsWith("برقرار نیست"));
        shop = ShopServer.start(80, 443);
        // With the server back but the device offline, the result is "2" again, so that value
        // covers both no network and an unreachable server.
        online(false);
        new MyAsyncTask(got::add, app).execute(CITIES);
        new NetCheck(app).execute();
        drain();
        assertEquals("2", got.get(2));
        assertTrue(toast().endsWith("برقرار نیست"));
    }

    @Test
    public void getDataSendsBasicAuth() throws Exception {
        String[] header = new String[1];
        HttpServer s = server(new String[] {"1#x@ok\r\nsecond"}, header);
        try {
            // getData appends "\n" after every line it reads, so the CRLF in the body becomes LF
            // and a trailing newline is added: "1#x@ok\r\nsecond" comes back as
            // "1#x@ok\nsecond\n".
            assertEquals("1#x@ok\nsecond\n", HttpManager.getData(CITIES, "sara@mail.test", "p:ss"));
            // The header is "Basic " plus the no-wrap Base64 of user, colon, password. The colon
            // inside the password is sent unchanged.
            assertEquals("Basic " + Base64.encodeToString("sara@mail.test:p:ss".getBytes(), Base64.NO_WRAP), header[0]);
        } finally {
            s.stop(0);
        }
    }
}
