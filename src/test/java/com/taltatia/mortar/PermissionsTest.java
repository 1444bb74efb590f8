/*
 * Sends permission requests through MortarGameActivity.RequestPermissions, then checks which
 * request code the system sees and which callback receives each result. Codes come from a 256-slot
 * table: the first open request gets 0 and the next gets 1. When all slots are held, a further
 * request is answered as denied at once and never reaches the system. answers records each
 * callback invocation in order as "name permission result".
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Permission requests under free codes of the 256-slot table. */
public class PermissionsTest extends AppTestBase {
    private final List<String> answers = new ArrayList<>();

    private MortarGameActivity.PermissionsRequestCallback callback(String name) {
        // Records only the first permission and its result. Granted shows up as 0 and denied as -1
        // in the strings.
        return (permissions, grantResults) -> answers.add(name + " " + permissions[0] + " " + grantResults[0]);
    }

    /** Asks as the game does; the system then has the request, and takes the next one only once it answers. */
    private static void request(MortarGameActivity game, MortarGameActivity.PermissionsRequestCallback callback, String... permissions) {
        MortarGameActivity.RequestPermissions(callback, permissions);
        // Without this reflective reset, a second request in the same test would wait for the
        // first to be answered instead of reaching the system.
        ReflectionHelpers.setField(game, "mHasCurrentPermissionsRequest", false);
    }

    @Test
    public void requestGoesToTheSystemAndItsResultToItsCallback() {
        MortarGameActivity game = startGame();
        request(game, callback("first"), "android.permission.CAMERA");
        request(game, callback("second"), "android.permission.RECORD_AUDIO");
        ShadowActivity.PermissionsRequest second = shadowOf(game).getLastRequestedPermission();
        // The second request gets code 1 because code 0 is still held by the unanswered first
        // request.
        assertEquals(1, second.requestCode);
        // Results are routed by request code, so answering code 0 reaches the "first" callback
        // whatever the order of answers.
        game.onRequestPermissionsResult(0, new String[] {"android.permission.CAMERA"}, new int[] {PackageManager.PERMISSION_GRANTED});
        game.onRequestPermissionsResult(second.requestCode, second.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("first android.permission.CAMERA 0", "second android.permission.RECORD_AUDIO -1"), answers);
    }

    @Test
    public void emptyRequestIsIgnoredAndAFullTableAnswersDeniedAtOnce() {
        MortarGameActivity game = startGame();
        request(game, callback("empty"));
        // A request with no permissions never reaches the system.
        assertNull(shadowOf(game).getLastRequestedPermission());
        for (int i = 0; i < 256; i++) {
            request(game, callback("slot"), "android.permission.CAMERA");
        }
        // The loop fills codes 0 through 255, so the last code handed out is 255.
        assertEquals(255, shadowOf(game).getLastRequestedPermission().requestCode);
        request(game, callback("full"), "android.permission.CAMERA");
        // Only "full" is answered. That means none of the 256 loop requests was denied, so the
        // empty request took no slot.
        assertArrayEquals(new Object[] {"full android.permission.CAMERA -1"}, answers.toArray());
    }
}
