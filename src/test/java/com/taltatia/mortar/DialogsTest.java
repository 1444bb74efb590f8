/*
 * Checks the dialogs shown on the game activity: engine-created dialogs addressed by id, the
 * market-check dialogs, the update dialog, and dialog 0. Dialogs appear through posted UI work, so
 * every check first idles the main looper. Button presses are then checked through Engine's call
 * log or through the activities that were started or finished.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.taltatia.standin.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The engine's dialogs, the market-check dialogs, the update dialog and dialog 0. */
public class DialogsTest extends AppTestBase {
    /**
     * Runs pending main-thread work, then returns the latest alert dialog after checking it is on
     * screen.
     */
    private static AlertDialog shown() {
        Device.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Device.idle();
    }

    @Test
    public void engineDialogIsCreatedShownAndRemovedByIdAndItsButtonsReportOnce() {
        startGame();
        // createDialog posts its work, so the looper is idled before showDialog can find dialog 7.
        MortarDialog.createDialog(7, "Reward", "Take it?", "Yes", "No");
        Device.idle();
        MortarDialog.showDialog(7);
        AlertDialog dialog = shown();
        assertEquals("Take it?", shadowOf(dialog).getMessage().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The first press reports dialog 7 with 1 for the negative button. A later press on the
        // same dialog reports 0, 0, so the engine hears a real answer only once.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("ButtonWasPressedNative(7, 1)", "ButtonWasPressedNative(0, 0)"), calls("ButtonWasPressedNative"));

        MortarDialog.showDialog(7);
        // Showing the id again reuses the same dialog object.
        assertTrue(shown() == dialog);
        // After removal and an idle, the activity no longer holds a dialog under id 7.
        MortarDialog.removeDialog(7);
        Device.idle();
        assertEquals(null, shadowOf(device.game.get()).getDialogById(7));
    }

    @Test
    public void marketCheckShowsTheNamedStringsAndQuits() {
        MortarGameActivity game = startGame();
        // The arguments are string-resource names, which are resolved to their text. The positive
        // button finishes the activity.
        game.failMarketCheck("unlicensed_dialog_title", "unlicensed_dialog_body");
        AlertDialog dialog = shown();
        assertEquals("Not licensed", shadowOf(dialog).getTitle().toString());
        assertEquals(game.getString(R.string.unlicensed_dialog_body), shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void marketCheckWithAMissingMessageShowsTheRawFallback() {
        MortarGameActivity game = startGame();
        // An unknown message name is shown as a fallback text that includes the raw name.
        game.failMarketCheck("quit_game_title", "no_such_message");
        AlertDialog dialog = shown();
        assertEquals("Quit game", shadowOf(dialog).getTitle().toString());
        assertEquals("Unknown license validation error message: no_such_message", shadowOf(dialog).getMessage().toString());

        MortarGameActivity other = Robolectric.buildActivity(MortarGameActivity.class).setup().get();
        // The raw-strings variant shows the given text as it is and accepts a null title.
        other.failMarketCheck_RawStrings(null, "Plain words");
        assertEquals("Plain words", shadowOf(shown()).getMessage().toString());
    }

    @Test
    public void updateDialogOpensTheMarketOrPlaysOn() {
        MortarGameActivity game = startGame();
        game.UpdateDialog("market://details?id=com.taltatia.testlabs");
        AlertDialog dialog = shown();
        assertEquals("New version", shadowOf(dialog).getTitle().toString());
        // The positive button opens the given market address with ACTION_VIEW and leaves the game
        // running.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.taltatia.testlabs", market.getDataString());
        assertFalse(game.isFinishing());
    }

    @Test
    public void unlicensedDialogOffersBuyOrQuit() {
        MortarGameActivity game = startGame();
        game.showDialog(0);
        AlertDialog dialog = shown();
        assertEquals("Buy", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // "Buy" opens the package's store page and finishes. On a second activity, the negative
        // button finishes without starting anything.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://market.android.com/details?id=com.taltatia.testlabs", shadowOf(game).getNextStartedActivity().getDataString());
        assertTrue(game.isFinishing());

        MortarGameActivity other = Robolectric.buildActivity(MortarGameActivity.class).setup().get();
        other.showDialog(0);
        click(shown(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(other.isFinishing());
        assertEquals(null, shadowOf(other).getNextStartedActivity());
    }
}
