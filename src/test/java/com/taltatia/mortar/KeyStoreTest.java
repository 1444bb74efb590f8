/*
 * Exercises KeyStore's string values, the revision that GetValueEx returns through a one-element
 * array, the conditions under which SetValueIf writes, and the backup notification that each write
 * requests.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import java.util.Arrays;

/** Values with revisions, the SetValueIf rules, and the backup request. */
public class KeyStoreTest extends AppTestBase {
    private static String valueAndRev(String key) {
        // The array starts at 99, so each check shows that GetValueEx overwrote it.
        Integer[] rev = {99};
        String value = KeyStore.GetValueEx(key, rev);
        return value + "@" + rev[0];
    }

    @Test
    public void valuesAreReadBackWithRevisionsAndWritesAskForABackup() {
        // A missing key reads as the empty string with revision -1. The first write gives revision
        // 0, and each later write adds one.
        assertEquals("@-1", valueAndRev("gold"));
        assertTrue(KeyStore.SetValue("gold", "10"));
        assertEquals("10@0", valueAndRev("gold"));
        assertTrue(KeyStore.SetValue("gold", "20"));
        assertEquals(Arrays.asList("20@1", "20"), Arrays.asList(valueAndRev("gold"), KeyStore.GetValue("gold")));
        // Two writes give two data-changed notifications.
        assertEquals(2, shadowOf(KeyStore.s_backupManager).getDataChangedCount());
    }

    @Test
    public void setValueIfWritesOverEmptyEqualOrEmptyReferenceOnly() {
        assertTrue(KeyStore.SetValueIf("name", "ann", "whatever"));
        // A reference that matches neither the stored value nor empty leaves the value unchanged.
        assertFalse(KeyStore.SetValueIf("name", "bob", "someone"));
        assertEquals("ann@0", valueAndRev("name"));
        assertTrue(KeyStore.SetValueIf("name", "bob", "ann"));
        // An empty or a null reference writes regardless of the stored value. Four successful
        // writes end at revision 3.
        assertTrue(KeyStore.SetValueIf("name", "cy", ""));
        assertTrue(KeyStore.SetValueIf("name", "dee", null));
        assertEquals("dee@3", valueAndRev("name"));
    }
}
