/*
 * Exercises the GeneralUtilities reflection helpers, MortarGameActivity's character-by-character
 * reader for the local IP address, and its resource-identifier lookup. Each call by name gives a
 * class and a method as strings, then the parameter types, then the values. The tests check both
 * the normal results and the false, null or default results for an unknown class, an unknown
 * method or a list that fits no method.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;

/** Calls by name, the local IP address read by characters, and resource look-ups. */
public class HelpersTest extends AppTestBase {
    @Test
    public void callsByNameTakeTypesThenValuesAndReturnValuesOrTheDefault() {
        MortarGameActivity game = startGame();
        // The list holds the String and boolean parameter types and then their two values. The
        // next line reads the preference back, passing false as the default, to show that the
        // write took effect.
        assertTrue(GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.HBSupport", "SetBoolPreference", String.class, boolean.class, "sfx", true));
        assertTrue(GeneralUtilities.CallClassMethodReturnBool(null, "com.taltatia.mortar.HBSupport", "GetBoolPreference", false, String.class, "sfx"));
        // Casting null to Object[] passes no types or values at all, rather than one null
        // argument, so the method that takes no arguments is found.
        assertEquals("com.taltatia.testlabs", GeneralUtilities.CallClassMethodAndReturn(null, "com.taltatia.mortar.HBSupport", "GetPackageName", (Object[]) null));
        // The class named need not be the instance's own class; getString still runs on game and
        // returns the string's text.
        assertEquals("Quit", GeneralUtilities.CallClassMethodAndReturn(game, "android.app.Activity", "getString", int.class, R.string.quit_button));
        assertTrue(GeneralUtilities.CallClassMethodSimple(game, "setTitle", CharSequence.class, "Mortar"));
        assertEquals("Mortar", game.getTitle().toString());
    }

    @Test
    public void callsByNameFailCleanlyOnAMissingClassOrMethodOrAnOddList() {
        startGame();
        // An unknown class name makes the call report false instead of throwing.
        assertFalse(GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.Nothing", "setActivity", Context.class, null));
        assertFalse(GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.HBSupport", "NoSuchMethod"));
        // SetBoolPreference takes a String and a boolean, so a list with only a String type and
        // one value matches no method and the call returns false.
        assertFalse(GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.HBSupport", "SetBoolPreference", String.class, "sfx"));
        assertNull(GeneralUtilities.CallClassMethodAndReturn(null, "com.taltatia.mortar.Missing", "Get"));
        // When the method is missing, CallClassMethodReturnBool hands back the default it was
        // given, here true.
        assertTrue(GeneralUtilities.CallClassMethodReturnBool(null, "com.taltatia.mortar.HBSupport", "NoSuchMethod", true));
        // GetPackageName returns a String, not a boolean, so the result is false, the same as the
        // default passed.
        assertFalse(GeneralUtilities.CallClassMethodReturnBool(null, "com.taltatia.mortar.HBSupport", "GetPackageName", false));
    }

    @Test
    public void localIpAddressReadsCharacterByCharacterThenMinusOne() {
        // The length is read first, then exactly that many character calls rebuild the address;
        // one further call returns -1 once every character has been read.
        int length = MortarGameActivity.lengthLocalIpAddress();
        StringBuilder read = new StringBuilder();
        for (int i = 0; i < length; i++) {
            read.append((char) MortarGameActivity.getLocalIpAddressCharacter());
        }
        // With no address the length is 0 and getLocalIpAddress is null, which String.valueOf
        // renders as "null", so the expected text switches to that literal.
        assertEquals(String.valueOf(MortarGameActivity.getLocalIpAddress()), length == 0 ? "null" : read.toString());
        assertEquals(-1, MortarGameActivity.getLocalIpAddressCharacter());
    }

    @Test
    public void localResourceIdentifierFindsAResourceAndGivesZeroForNull() {
        MortarGameActivity game = startGame();
        assertEquals(R.string.quit_button, game.getLocalResourceIdentifier("quit_button", "string"));
        assertEquals(R.raw.splash, game.getLocalResourceIdentifier("splash", "raw"));
        // Lookups by name and type return the generated R constants, while both a null name and an
        // unknown name return 0.
        assertEquals(0, game.getLocalResourceIdentifier(null, "string"));
        assertEquals(0, game.getLocalResourceIdentifier("no_such", "string"));
    }
}
