/*
 * Checks what CheckingHack.checkIntegrity reports: a signing-certificate digest, the emulator and
 * debuggable flags, the installer package, a root flag, and whether a native library's hash
 * matches the APK manifest entry for a supported ABI. Build values and system properties are
 * overridden through Robolectric shadows, and the package info and ApplicationInfo are edited in
 * place. A temporary folder holds a real library file and a jar that contains only a manifest.
 * describe() flattens a Result into one string so that each case is a single assertion.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/** The integrity facts that checkIntegrity reports. */
public class IntegrityTest extends AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * This is the application context whose package manager and ApplicationInfo the tests change.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static String describe(CheckingHack.Result result) {
        return result.appSignature + " " + result.isEmulator + " " + result.isDebuggable + " " + result.installer + " "
                + result.isRooted + " " + result.isNativeLibsOk;
    }

    @Test
    public void reportsSignatureEmulatorDebuggableInstallerAndRoot() throws Exception {
        ShadowBuild.setFingerprint("google/raven/raven:14/user/release-keys");
        ShadowBuild.setTags("release-keys");
        ShadowSystemProperties.override("ro.hardware", "raven");
        ShadowSystemProperties.override("ro.kernel.qemu", "0");
        ShadowSystemProperties.override("ro.product.model", "Pixel 6");
        // With release-key tags, a device fingerprint and qemu off, there is no signature and no
        // installer, and every flag is false.
        assertEquals("null false false null false false", describe(CheckingHack.checkIntegrity("libgame.so")));

        // The signature bytes given here as hex are 10, 11, 12. The expected value is the Base64
        // of their SHA-1, followed by a newline that the MIME encoder used here does not add.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c")};
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.android.vending");
        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Switching the tags to test-keys and setting ro.kernel.qemu to 1 turn the root and
        // emulator flags on.
        ShadowBuild.setTags("test-keys");
        ShadowSystemProperties.override("ro.kernel.qemu", "1");
        String signature = Base64.getMimeEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(new byte[] {10, 11, 12}));
        assertEquals(signature + "\n true true com.android.vending true false", describe(CheckingHack.checkIntegrity("libgame.so")));

        // With qemu back at 0, a generic SDK fingerprint alone still counts as an emulator.
        ShadowSystemProperties.override("ro.kernel.qemu", "0");
        ShadowBuild.setFingerprint("generic/sdk/generic:14/user/test-keys");
        assertTrue(CheckingHack.checkEmulator());
    }

    @Test
    public void nativeLibraryIsOkOnlyWhenItsHashMatchesTheApkManifestForTheAbi() throws Exception {
        File libs = folder.newFolder("lib");
        File library = new File(libs, "libgame.so");
        Files.write(library.toPath(), new byte[] {1, 2, 3});
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        Attributes entry = new Attributes();
        // The manifest records the Base64 SHA-1 of the same bytes {1, 2, 3} written to the
        // library, under the arm64-v8a path.
        entry.putValue("SHA1-Digest", Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(new byte[] {1, 2, 3})));
        manifest.getEntries().put("lib/arm64-v8a/libgame.so", entry);
        File apk = folder.newFile("base.apk");
        new JarOutputStream(new FileOutputStream(apk), manifest).close();
        ApplicationInfo info = context.getApplicationInfo();
        info.sourceDir = apk.getPath();
        info.nativeLibraryDir = libs.getPath();
        // The primary ABI x86_64 has no entry, so the match can only come from the secondary ABI,
        // arm64-v8a.
        ShadowSystemProperties.override("ro.product.cpu.abi", "x86_64");
        ShadowSystemProperties.override("ro.product.cpu.abi2", "arm64-v8a");
        ShadowSystemProperties.override("ro.product.cpu.abi3", "");

        assertTrue(CheckingHack.checkIntegrity("libgame.so").isNativeLibsOk);
        // Changing one byte changes the hash, so the check now fails.
        Files.write(library.toPath(), new byte[] {1, 2, 4});
        assertFalse(CheckingHack.checkIntegrity("libgame.so").isNativeLibsOk);
        // A library name with no file behind it fails as well.
        assertFalse(CheckingHack.checkIntegrity("libmissing.so").isNativeLibsOk);
        ShadowSystemProperties.override("ro.product.cpu.abi2", "");
        // With abi2 cleared, no listed ABI has an entry, so LibrariesIntegrity returns false.
        // CalculateHash returns null for a null path and, on the next line, for a missing file.
        assertEquals(Arrays.asList(false, null), Arrays.asList(CheckingHack.LibrariesIntegrity(context, "libgame.so"), CheckingHack.CalculateHash(null)));
        assertNull(CheckingHack.CalculateHash(new File(libs, "none").getPath()));
    }
}
