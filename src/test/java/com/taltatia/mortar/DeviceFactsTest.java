/*
 * Checks the device facts that HBSupport hands the engine, using Robolectric shadows to set up the
 * device. These include encryption, preferences and the installation UUID, the various ids, locale
 * strings, screen and package facts, audio, accounts, Wi-Fi and IP addresses. Most tests call
 * startGame first so HBSupport has a running game activity to work through. The locale test
 * restores the default Locale in a finally block, so later tests are not affected.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.taltatia.standin.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The device facts that HBSupport gives the engine. */
public class DeviceFactsTest extends AppTestBase {
    @Test
    public void aesRoundTripsWithZeroPaddingUnderTheGivenKey() throws Exception {
        byte[] sealed = HBSupport.Encrypt("hello world");
        // "hello world" is 11 bytes, padded with zeros to one 16-byte block, so decryption returns
        // it followed by 5 NULs.
        assertEquals(16, sealed.length);
        assertEquals("hello world\0\0\0\0\0", new String(HBSupport.Decrypt(sealed), StandardCharsets.UTF_8));
        // é and ö each take two bytes in UTF-8, so this 11-character string is 13 bytes long and
        // gains 3 NULs.
        String accented = "h\u00e9llo w\u00f6rld";
        assertEquals(accented + "\0\0\0", new String(HBSupport.Decrypt(HBSupport.Encrypt(accented)), StandardCharsets.UTF_8));
        HBSupport.Init("0123456789abcdef", "fedcba9876543210");
        // After Init with other key strings, the same text produces different bytes.
        assertFalse(Arrays.equals(sealed, HBSupport.Encrypt("hello world")));
        // A 16-byte input gains a whole extra block of padding, giving 32 bytes.
        assertEquals(32, HBSupport.Encrypt("exactly sixteen!").length);
    }

    @Test
    public void preferencesUuidAndIdsWithTheirFallbacks() throws Exception {
        MortarGameActivity game = startGame();
        assertFalse(HBSupport.PreferenceKeyExists("tutorial"));
        HBSupport.SetBoolPreference("tutorial", true);
        assertTrue(HBSupport.PreferenceKeyExists("tutorial") && HBSupport.GetBoolPreference("tutorial"));

        String uuid = HBSupport.GetUUID();
        // The UUID is written to an INSTALLATION file in the files directory.
        assertEquals(uuid, new String(Files.readAllBytes(new File(game.getFilesDir(), "INSTALLATION").toPath()), StandardCharsets.UTF_8));
        // Clearing the cached sID forces GetUUID to read the file again, and it returns the same
        // value.
        ReflectionHelpers.setStaticField(HBSupport.class, "sID", null);
        assertEquals(uuid, HBSupport.GetUUID());

        // With no ANDROID_ID set, the advertising id is empty. Once ANDROID_ID is set, both
        // getters return it.
        assertEquals("", HBSupport.GetAdvertisingId());
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals(Arrays.asList("a1b2", "a1b2"), Arrays.asList(HBSupport.GetAndroidID(), HBSupport.GetAdvertisingId()));

        shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId("35-000");
        // The device id stays empty until READ_PHONE_STATE is granted.
        assertEquals("", HBSupport.GetDeviceID());
        shadowOf(game.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        assertEquals("35-000", HBSupport.GetDeviceID());
    }

    @Test
    public void localeStrings() {
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("pt", "BR"));
            // The language and locale strings are language-country pairs joined by a dash, and the
            // country is the country code alone.
            assertEquals(Arrays.asList("pt-BR", "pt-BR", "BR"), Arrays.asList(HBSupport.GetDeviceLanguage(), HBSupport.GetDeviceLocale(), HBSupport.GetCountry()));
            Locale.setDefault(new Locale("en", "US", "POSIX"));
            // A locale variant is appended as a third dash-separated part.
            assertEquals("en-US-POSIX", HBSupport.GetDeviceLanguage());
            Locale.setDefault(new Locale("fi"));
            // A locale with no country gives just the language in both strings.
            assertEquals(Arrays.asList("fi", "fi"), Arrays.asList(HBSupport.GetDeviceLanguage(), HBSupport.GetDeviceLocale()));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void screenVersionsVolumesAccountsAndMemory() {
        MortarGameActivity game = startGame();
        shadowOf(game.getPackageManager()).setSystemFeature("android.hardware.touchscreen", false);
        // Without a touchscreen feature the result is -1. With distinct multitouch it is 2.
        assertEquals(-1, HBSupport.GetTouchscreenCapabilities());
        shadowOf(game.getPackageManager()).setSystemFeature("android.hardware.touchscreen", true);
        shadowOf(game.getPackageManager()).setSystemFeature("android.hardware.touchscreen.multitouch.distinct", true);
        assertEquals(2, HBSupport.GetTouchscreenCapabilities());
        // 160 is Robolectric's default density; 0 means this 800 by 450 dp landscape configuration
        // is not reported as a tablet.
        assertEquals(Arrays.asList(160, 0), Arrays.asList(HBSupport.GetDensityDPIType(), HBSupport.IsDeviceTablet()));
        assertEquals(game.getResources().getConfiguration().screenLayout, HBSupport.GetPhysicalScreenSizeTypeMask());
        assertEquals(Arrays.asList("680799", "1.0.4.680799", "35", "com.taltatia.testlabs"), Arrays.asList(
                HBSupport.GetPackageVersion(), HBSupport.GetPackageVersionShort(), HBSupport.GetAndroidVersion(), HBSupport.GetPackageName()));

        AudioManager audio = game.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        audio.setWiredHeadsetOn(true);
        // Headphones are reported as the int 1, not as a boolean.
        assertEquals(Arrays.asList(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 4, 1),
                Arrays.asList(HBSupport.GetMusicStreamMaxVolume(), HBSupport.GetMusicStreamVolume(), HBSupport.AreHeadphonesConnected()));

        assertEquals("", HBSupport.GetAccountEmails());
        shadowOf(AccountManager.get(game)).addAccount(new Account("ann@example.com", "com.example"));
        shadowOf(AccountManager.get(game)).addAccount(new Account("bob@gmail.com", "com.google"));
        // All account names are joined with commas in the order they were added. The Google
        // account getter returns only the com.google account.
        assertEquals(Arrays.asList("ann@example.com,bob@gmail.com", "bob@gmail.com"), Arrays.asList(HBSupport.GetAccountEmails(), HBSupport.GetGoogleAccount()));
        assertTrue(HBSupport.GetDeviceTotalRAM() > 0);
    }

    @Test
    public void wifiIsOneWhenConnectedAndZeroWithoutWifiHardware() {
        MortarGameActivity game = startGame();
        ShadowConnectivityManager network = shadowOf(game.getSystemService(ConnectivityManager.class));
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi network gives 1. Removing the Wi-Fi network info gives 0.
        assertEquals(1, HBSupport.GetWifi());
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertEquals(0, HBSupport.GetWifi());
    }

    @Test
    public void ipAddressListsSplitByFamilyWithoutLoopbackOrZone() throws Exception {
        List<String> v4 = new ArrayList<>();
        List<String> v6 = new ArrayList<>();
        for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(face.getInetAddresses())) {
                // The expected lists are built from the machine's own interfaces: upper-cased,
                // loopback dropped, any zone suffix after '%' removed, and split by 4-byte versus
                // 16-byte addresses.
                String text = address.getHostAddress().toUpperCase();
                if (!address.isLoopbackAddress()) {
                    (address.getAddress().length == 4 ? v4 : v6).add(text.replaceAll("%.*", ""));
                }
            }
        }
        assertArrayEquals(v4.toArray(), HBSupport.getIPAddresses(true));
        assertArrayEquals(v6.toArray(), HBSupport.getIPAddresses(false));
    }

    @Test
    public void homeOutKeepScreenOnAndTheUpdateDialog() {
        MortarGameActivity game = startGame();
        HBSupport.HomeOut();
        // HomeOut starts an intent with the home category.
        assertTrue(shadowOf(game).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        HBSupport.SetKeepScreenOn(true);
        assertTrue(game.mView.getSurfaceView().getKeepScreenOn());
        // ShowUpdateDialog is not public, so it is invoked through reflection. Device.idle then
        // runs the UI work it posted.
        ReflectionHelpers.callStaticMethod(HBSupport.class, "ShowUpdateDialog", ReflectionHelpers.ClassParameter.from(String.class, "market://details?id=x"));
        Device.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(game.getString(R.string.new_version_body), shadowOf(dialog).getMessage().toString());
    }
}
