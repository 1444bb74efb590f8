/*
 * Shows the soft keyboard through SoftKeyboard's static calls and drives its hidden editor view
 * through an InputConnection. The tests check where the editor is placed, which input type each
 * keyboard type requests, and which keyboardUpdateText, keyboardProcessDone and
 * keyboardProcessCancelled calls reach the engine. The editor is read from the static m_textEditor
 * after Device.idle runs the posted UI work.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.taltatia.standin.Device;
import com.taltatia.standin.Engine;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The soft keyboard's hidden editor and what its edits send to the engine. */
public class SoftKeyboardTest extends AppTestBase {
    private SoftKeyboard.TextEditorDummyView editor;
    private InputConnection connection;

    /**
     * The rectangle is given as two corners: 10,20 to 110,70 gives a 100 by 50 editor at margins
     * 10 and 20, as the placement test expects.
     */
    private void show(String text, int type) {
        SoftKeyboard.ShowKeyboard(text, type, 10, 20, 110, 70);
        Device.idle();
        editor = ReflectionHelpers.getStaticField(SoftKeyboard.class, "m_textEditor");
    }

    /**
     * Shows an empty editor of the given keyboard type, then opens a connection into a fresh
     * EditorInfo. The connection is kept for later edits, and the input type the editor filled in
     * is returned.
     */
    private int inputType(int keyboardType) {
        show("", keyboardType);
        EditorInfo info = new EditorInfo();
        connection = editor.onCreateInputConnection(info);
        return info.inputType;
    }

    private boolean keyboardShown() {
        return shadowOf(device.game.get().getSystemService(InputMethodManager.class)).isSoftInputVisible();
    }

    @Test
    public void showPlacesTheEditorOverTheRectangleAndEditsSendTheWholeText() throws InterruptedException {
        MortarGameActivity game = startGame();
        show("abc", 0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) editor.getLayoutParams();
        assertEquals(Arrays.asList(game.mViewContainer, 100, 50, 10, 20),
                Arrays.asList(editor.getParent(), params.width, params.height, params.leftMargin, params.topMargin));
        assertTrue(keyboardShown());
        connection = editor.onCreateInputConnection(new EditorInfo());
        // Committing "d" after "abc" with the cursor at 3 gives "abcd" with the cursor at 4, the
        // first recorded update.
        connection.commitText("d", 1);
        SoftKeyboard.SetText("hello");
        Device.idle();
        // SetSelectedRegion is called from another thread, as the game would call it.
        Thread gameThread = new Thread(() -> SoftKeyboard.SetSelectedRegion(1, 3));
        gameThread.start();
        gameThread.join();
        // Right after that call the selection is still at 5, the end of "hello". The new region is
        // applied only at the next Device.idle.
        assertEquals(5, Selection.getSelectionStart(editor.getEditableText()));
        Device.idle();
        // With region 1 to 3 selected, committing "EL" replaces "el", giving "hELlo" with the
        // cursor at 3.
        connection.commitText("EL", 1);
        // SetText itself sends no keyboardUpdateText; only the two commits do, each with -1, -1 as
        // its last two values.
        assertEquals(Arrays.asList("keyboardUpdateText(\"abcd\", 4, 4, -1, -1)", "keyboardUpdateText(\"hELlo\", 3, 3, -1, -1)"),
                calls("keyboardUpdateText"));

        SoftKeyboard.HideKeyboard();
        Device.idle();
        // Hiding detaches the editor from its parent and hides the soft input.
        assertNull(editor.getParent());
        assertFalse(keyboardShown());
    }

    @Test
    public void keyboardTypeChoosesNumericPasswordEmailOrPlain() {
        startGame();
        // Type 1 asks for a numeric password, type 2 for an email address with autocomplete, and
        // type 0 for plain text with autocomplete.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, inputType(1));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, inputType(2));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE, inputType(0));
    }

    @Test
    public void doneHidesOnlyWhenTheEngineAcceptsAndBackReportsTheCancel() {
        startGame();
        inputType(0);
        // doneAccepted sets the engine's answer to keyboardProcessDone. A refused Done leaves the
        // keyboard shown.
        Engine.doneAccepted = false;
        connection.performEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(keyboardShown());
        Engine.doneAccepted = true;
        connection.performEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(keyboardShown());
        // A Back key down and up together produce one keyboardProcessCancelled. Both Done actions
        // are reported whether accepted or not.
        editor.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("keyboardProcessDone()", "keyboardProcessDone()", "keyboardProcessCancelled()"),
                calls("keyboardProcess"));
    }
}
