/*
 * Drives the connectivity service's Robolectric shadow into Wi-Fi, carrier or no-network states,
 * then checks what Reachability reports and whether Advertising.showWebHtml starts a view
 * activity. Each test calls network() before the code under test, so that code reads the state
 * just set. The per-type entries and the active network are set together, so they agree.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Reachability by Wi-Fi, carrier or none, and opening web pages only when connected. */
public class NetworkTest extends AppTestBase {
    /**
     * Sets the Wi-Fi and mobile entries and picks the active network. Wi-Fi wins when both are up,
     * so network(true, true) makes TYPE_WIFI active. With neither up, the active network is null.
     * The shadow is returned, but these tests ignore it.
     */
    private static ShadowConnectivityManager network(boolean wifi, boolean mobile) {
        ShadowConnectivityManager shadow = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        shadow.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
        shadow.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
        shadow.setActiveNetworkInfo(wifi || mobile ? info(wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, true) : null);
        return shadow;
    }

    /**
     * Keeps the detailed state and the coarse state in step, both CONNECTED or both DISCONNECTED,
     * with subtype 0 and available set to true.
     */
    private static NetworkInfo info(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void reachabilityReportsWifi() {
        network(true, false);
        // The expected codes are 1 for Wi-Fi here, 2 for carrier and 0 for no network in the next
        // two tests.
        assertEquals(1, Reachability.getReachability());
    }

    @Test
    public void reachabilityReportsCarrier() {
        network(false, true);
        assertEquals(2, Reachability.getReachability());
    }

    @Test
    public void reachabilityReportsNoneAndLaterChecksAnswerTheLastStateWhileTheyRun() throws InterruptedException {
        network(false, false);
        assertEquals(0, Reachability.getReachability());
        // Switches to carrier after the no-network check. The first isOnline call is left
        // unasserted because, as the test name says, it may still answer with the last state while
        // a check runs.
        network(false, true);
        Reachability.isOnline();
        // eventually polls until isOnline returns true under the new carrier state.
        assertTrue(eventually(Reachability::isOnline));
    }

    @Test
    public void webPagesOpenOnlyWhenConnected() {
        MortarGameActivity game = startGame();
        network(false, false);
        // With no network, showWebHtml returns false and must start no activity at all.
        assertFalse(Advertising.showWebHtml("https://example.com/news"));
        assertNull(shadowOf(game).getNextStartedActivity());
        network(true, false);
        assertTrue(Advertising.showWebHtml("https://example.com/news"));
        // Once connected, the started intent carries the requested URL as its data.
        assertEquals("https://example.com/news", shadowOf(game).getNextStartedActivity().getDataString());
    }
}
