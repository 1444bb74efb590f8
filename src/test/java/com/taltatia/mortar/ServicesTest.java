/*
 * Covers three areas. First, the wrappers over Firebase Crashlytics and Analytics. Second, the
 * email-link sign-in helpers. Third, TaltatiaPlusUtils, which reads a companion content provider,
 * reports an id and checks the install referrer. Results sent back to the engine are read through
 * calls(name) as the recorded text of each engine call. Shared recorded lists are cleared before
 * use so entries from earlier calls don't count.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.android.installreferrer.api.InstallReferrerClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

/** Crash reports and analytics, email-link sign-in, and the app set id, credentials and referrer. */
public class ServicesTest extends AppTestBase {
    /**
     * The link carries mode=signIn and an oobCode, the shape IsEmailLink accepts; the plain news
     * URL is rejected.
     */
    private static final String LINK = "https://mortar.example/__/auth/action?mode=signIn&oobCode=abc123&apiKey=k";

    @Test
    public void crashlyticsKeysEventsLogAndCrash() {
        startGame();
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.customKeys.clear();
        FirebaseCrashlyticsMortar.SetKeyValue_String("level", "ice");
        FirebaseCrashlyticsMortar.SetKeyValue_Float("ratio", 0.5f);
        FirebaseCrashlyticsMortar.SetKeyValue_Int("coins", 12);
        // Each typed setter stores its value under its key with its own type, as the Float and
        // Integer entries show.
        assertEquals(Map.of("level", "ice", "ratio", 0.5f, "coins", 12), crashlytics.customKeys);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(MortarGameActivity.sActivity);
        analytics.loggedEvents.clear();
        // A null event name is not logged, so only level_up appears.
        FirebaseCrashlyticsMortar.SendEvent(null);
        FirebaseCrashlyticsMortar.SendEvent("level_up");
        assertEquals(List.of("level_up"), analytics.loggedEvents);
        FirebaseCrashlyticsMortar.Log("boss fight");
        // Only the last log entry is compared, since other entries may come before it.
        assertEquals("boss fight", crashlytics.logs.get(crashlytics.logs.size() - 1));
        try {
            FirebaseCrashlyticsMortar.CrashJava();
            // Reached only if CrashJava returns normally. The expected outcome is a
            // RuntimeException with the message "Test Crash".
            throw new AssertionError("no crash");
        } catch (RuntimeException e) {
            assertEquals("Test Crash", e.getMessage());
        }
    }

    @Test
    public void emailLinkSignInReportsToTheEngineOnTheRenderThread() throws InterruptedException {
        startGame();
        assertTrue(FirebaseCPPUtils.IsEmailLink(LINK));
        assertFalse(FirebaseCPPUtils.IsEmailLink("https://mortar.example/news"));
        // A link that isn't an email link returns false and starts nothing. A real link returns
        // true even with a malformed address, and the outcome arrives later on the engine side.
        assertFalse(FirebaseCPPUtils.processEmailLink("ann@example.com", "https://mortar.example/news"));
        assertTrue(FirebaseCPPUtils.processEmailLink("ann@example.com", LINK));
        assertTrue(FirebaseCPPUtils.processEmailLink("not an email", LINK));
        assertTrue(eventually(() -> calls("processEmailLink_Finished").size() == 2));
        // Success reports an empty string, and the malformed address reports ERROR_INVALID_EMAIL.
        // The two calls arrive in request order.
        assertEquals(List.of("processEmailLink_Finished(\"\")", "processEmailLink_Finished(\"ERROR_INVALID_EMAIL\")"), calls("processEmailLink_Finished"));
    }

    /** The credentials provider of the companion app, as a test registers it. */
    public static class CredentialsProvider extends ContentProvider {
        /**
         * The "/values" path returns one row with a single "value" column. Any other path returns
         * one credentials row with username, password and timestamp.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.getPath().equals("/values")) {
                MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
                cursor.addRow(new Object[] {"v-1"});
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[] {"username", "password", "timestamp"});
            cursor.addRow(new Object[] {"ann", "secret", "1700000000"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true tells the framework the provider started.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void appSetIdCredentialsAndValuesComeFromTheirProviders() {
        startGame();
        // Before any provider is registered, values come back empty and the credentials JSON has
        // empty fields.
        assertEquals("", TaltatiaPlusUtils.getValues("name"));
        assertEquals("{\"username\":\"\",\"password\":\"\",\"timestamp\":\"\"}", TaltatiaPlusUtils.getCredentials());
        // Registers the provider under the authority TaltatiaPlusUtils queries, after which the
        // same calls return the provider's rows.
        Robolectric.setupContentProvider(CredentialsProvider.class, "com.taltatia.credentialsprovider");
        assertEquals("v-1", TaltatiaPlusUtils.getValues("name"));
        assertEquals("{\"username\":\"ann\",\"password\":\"secret\",\"timestamp\":\"1700000000\"}", TaltatiaPlusUtils.getCredentials());

        TaltatiaPlusUtils.getHBID();
        TaltatiaPlusUtils.getHBID();
        // Read straight after the calls, with no waiting, so each getHBID call reports
        // synchronously, and both report the same id.
        List<String> ids = calls("getHBID_Finished");
        assertEquals(2, ids.size());
        assertEquals(ids.get(0), ids.get(1));
        assertEquals(1, TaltatiaPlusUtils.getVendorIdScope());
    }

    @Test
    public void referrerReachesTheEngineOnlyWhenTheStoreHasOne() {
        startGame();
        TaltatiaPlusUtils.CheckReferral();
        // With no referrer stored, CheckReferral makes no engine call.
        assertTrue(calls("CheckReferral_Finished").isEmpty());
        InstallReferrerClient.setInstallReferrer("utm_source=ads", 1, 2);
        try {
            TaltatiaPlusUtils.CheckReferral();
        } finally {
            // Resets the static referrer in finally so later tests see none, even if CheckReferral
            // throws.
            InstallReferrerClient.setInstallReferrer(null, 0, 0);
        }
        assertEquals(List.of("CheckReferral_Finished(\"utm_source=ads\")"), calls("CheckReferral_Finished"));
    }
}
