/*
 * Checks how view intents carrying a URI, and notification intents carrying extras, become engine
 * messages. Each message is a CreateMessage call that opens a numbered message, one
 * Add...ToMessage call per value, and then DispatchMessage. URI messages also carry the URI and
 * its parts, with received_on_open set to 1 when the intent opened the game and 0 when it arrived
 * later. Intents are sent both to the running game and, after freshProcess, to the splash
 * activity.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.taltatia.standin.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** URI intents and notification extras become engine messages. */
public class LaunchMessagesTest extends AppTestBase {
    /**
     * The query repeats "item" and has a bare "empty" key. Only the first item value, gem, is
     * kept, and the bare key maps to the empty string.
     */
    private static final String URI = "mortar://shop/offer?item=gem&item=coin&empty";

    private static Intent uriIntent() {
        // The extras cover each type: a boolean becomes int 1, a long becomes an int, float and
        // double become doubles, and a Uri becomes its string. The int[] extra produces no value.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(URI))
                .putExtra("flag", true).putExtra("count", 5).putExtra("big", 7L)
                .putExtra("ratio", 0.5f).putExtra("exact", 0.25).putExtra("link", Uri.parse("http://x/y"))
                .putExtra("unsupported", new int[] {1});
    }

    /** The message's values, each checked; the extras come in no fixed order. */
    private static void assertUriMessage(List<String> message, int receivedOnOpen) {
        // This is the first message, so its id is 1, and a URI message's third argument is empty.
        assertEquals("CreateMessage(\"uri\", \"mortar\", \"\", 1)", message.get(0));
        assertEquals("DispatchMessage(1)", message.get(message.size() - 1));
        // Fifteen calls are one create, thirteen values and one dispatch; neither the int[] extra
        // nor the second item value appears.
        assertEquals(15, message.size());
        assertTrue(message.containsAll(Arrays.asList(
                "AddIntValueToMessage(1, \"received_on_open\", " + receivedOnOpen + ")",
                "AddIntValueToMessage(1, \"flag\", 1)", "AddIntValueToMessage(1, \"count\", 5)",
                "AddIntValueToMessage(1, \"big\", 7)", "AddDoubleValueToMessage(1, \"ratio\", 0.5)",
                "AddDoubleValueToMessage(1, \"exact\", 0.25)", "AddStringValueToMessage(1, \"link\", \"http://x/y\")",
                "AddStringValueToMessage(1, \"uri\", \"" + URI + "\")", "AddStringValueToMessage(1, \"uri_scheme\", \"mortar\")",
                "AddStringValueToMessage(1, \"uri_host\", \"shop\")", "AddStringValueToMessage(1, \"uri_path\", \"/offer\")",
                "AddStringValueToMessage(1, \"item\", \"gem\")", "AddStringValueToMessage(1, \"empty\", \"\")")));
    }

    private static List<String> messages() {
        return calls("CreateMessage", "Add", "DispatchMessage");
    }

    @Test
    public void uriIntentOpeningTheGameBecomesAUriMessageAndIsHandedOnEachResume() {
        // Building the activity with this intent and running setup makes it the launch intent, so
        // received_on_open is 1.
        ActivityController<MortarGameActivity> game = Robolectric.buildActivity(MortarGameActivity.class, uriIntent()).setup();
        assertUriMessage(messages(), 1);
        // The URI is handed to NotifyHandleOpenURLNative once after setup and again after this
        // pause and resume.
        game.pause().resume();
        assertEquals(Arrays.asList("NotifyHandleOpenURLNative(\"" + URI + "\")", "NotifyHandleOpenURLNative(\"" + URI + "\")"),
                calls("NotifyHandleOpenURLNative"));
    }

    @Test
    public void uriIntentReachingTheRunningGameOrSplashBecomesAUriMessage() {
        startGame();
        device.game.newIntent(uriIntent());
        assertUriMessage(messages(), 0);

        // After freshProcess the splash's message is numbered 1 again, as the shared assertion
        // expects.
        freshProcess();
        device.launch(Device.launcherIntent(null));
        device.splash.newIntent(uriIntent());
        assertUriMessage(messages(), 0);
    }

    @Test
    public void notificationExtrasBecomeRemoteOrLocalNotificationMessages() {
        startGame();
        // A plain extras intent becomes remote_notification with "server" and the string "42" as
        // its create arguments, and each extra is also added as a value.
        device.game.newIntent(new Intent().putExtra("from", "server").putExtra("to", 42));
        Bundle source = new Bundle();
        source.putBoolean("local_notification", true);
        source.putString("payload", "hi");
        // The launcher origin with a source_extras bundle gives local_notification, with empty
        // create arguments and values taken from the bundle; as the second message, its id is 2.
        device.game.newIntent(new Intent().putExtra("origin", "MortarGameLauncherActivity").putExtra("source_extras", source));
        assertEquals(Arrays.asList("CreateMessage(\"remote_notification\", \"server\", \"42\", 1)", "AddIntValueToMessage(1, \"received_on_open\", 0)"),
                messages().subList(0, 2));
        assertTrue(messages().containsAll(Arrays.asList("AddStringValueToMessage(1, \"from\", \"server\")", "AddIntValueToMessage(1, \"to\", 42)",
                "DispatchMessage(1)", "CreateMessage(\"local_notification\", \"\", \"\", 2)", "AddIntValueToMessage(2, \"local_notification\", 1)",
                "AddStringValueToMessage(2, \"payload\", \"hi\")", "DispatchMessage(2)")));

        freshProcess();
        device.launch(Device.launcherIntent(null));
        device.splash.newIntent(new Intent().putExtra("origin", "MortarGameLauncherActivity").putExtra("source_extras", source));
        // The splash turns the same launcher-origin intent into a local_notification message.
        assertEquals("CreateMessage(\"local_notification\", \"\", \"\", 1)", messages().get(0));
    }

    @Test
    public void intentsWithNeitherUriNorPayloadSendNothing() {
        startGame();
        // An empty intent, or one that carries only the origin, creates no message and makes no
        // URI call, for the game and for the splash alike.
        device.game.newIntent(new Intent());
        device.game.newIntent(new Intent().putExtra("origin", "MortarGameLauncherActivity"));
        device.launch(Device.launcherIntent(null));
        device.splash.newIntent(new Intent());
        device.splash.newIntent(new Intent().putExtra("origin", "MortarGameLauncherActivity"));
        assertTrue(messages().isEmpty());
        assertTrue(calls("NotifyHandleOpenURLNative").isEmpty());
    }
}
