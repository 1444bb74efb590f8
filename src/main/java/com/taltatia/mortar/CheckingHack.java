/*
 * Gathers device and package facts for an integrity report. checkIntegrity is the entry point: it
 * takes the app context from MortarApplication and fills one Result with the debuggable flag, an
 * emulator guess, the installer package, a signature digest, a root guess and a native library
 * hash comparison. Most probes catch their own failures and fall back to false or null.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class CheckingHack {

	// constants
	private static final String TAG = "CheckingHack";
	public static final boolean DEBUG_LOG = false;

	public static class Result
	{
		public boolean isDebuggable;
		public boolean isEmulator;
		public String installer;
		public String appSignature;
		public boolean isRooted;
		public boolean isNativeLibsOk;
	};

    /**
     * Short-circuits: the build tag check runs first, then the file probes, and a process is
     * launched only when both earlier checks are negative.
     */
    public static boolean isDeviceRooted() {
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
    }

    private static boolean checkRootMethod1() {
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean checkRootMethod2() {
		String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
				"/system/bin/failsafe/su", "/data/local/su" };
		for (String path : paths) {
			if (new File(path).exists()) return true;
		}
		return false;
    }

    /**
     * Any output line counts as found. If the helper binary is absent, exec throws and the method
     * returns false. The finally block destroys the child process in every path.
     */
    private static boolean checkRootMethod3() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) return true;
            return false;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }


    public static String getInstaller(Context context) {
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    /**
     * Reads a platform system property by reflection because that class is not in the public SDK;
     * a missing class or method reaches the caller as an exception.
     */
    private static String getSystemProperty(String key) throws Exception {
        Class<?> systemProperties = Class.forName("android.os.SystemProperties");
        Method get = systemProperties.getMethod("get", String.class);
        return (String) get.invoke(systemProperties, key);
    }

    /**
     * Integer.decode accepts decimal, 0x hex and leading-zero octal, so "1" gives 1; a non-numeric
     * value throws, which callers treat as a negative result.
     */
    private static Integer getSystemPropertyInt(String key) throws Exception {
        return Integer.decode(getSystemProperty(key));
    }

    /**
     * Each probe has its own try, so one failing property read doesn't skip the others; the result
     * is their OR, so any single hit reports an emulator.
     */
    public static boolean checkEmulator() {
        boolean hwString = false;
        boolean qemuTest = false;
        boolean modelTest = false;
        boolean fingerString = false;
        boolean testResult = false;

        try {
            String hardware = getSystemProperty("ro.hardware");
            if(hardware.contains("goldfish"))
                hwString = true;
        }
        catch(Exception e) {}

        try {
            Integer test_val = getSystemPropertyInt("ro.kernel.qemu");
            if(test_val > 0)
                qemuTest = true;
        }
        catch(Exception e)
        {}

        try {
            String model = getSystemProperty("ro.product.model");
            if(model.equals("sdk"))
                modelTest = true;
        }
        catch(Exception e)
        {}

        try {
            if(Build.FINGERPRINT.startsWith("generic"))
                fingerString = true;
            else
                fingerString = false;
        }
        catch(Exception e)
        {}

        testResult |= (qemuTest);
        testResult |= (hwString);
        testResult |= (modelTest);
        testResult |= (fingerString);

        return testResult;
    }

    public static boolean checkDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Hashes only the first signing certificate with SHA-1 and Base64-encodes it with DEFAULT
     * flags, which append a newline; an empty signature array or any failure gives null.
     */
    public static String getAppSignature(Context context) {
		try
		{
			PackageInfo sigPack = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

			Signature[] signatures = sigPack.signatures;
			if (signatures.length > 0)
			{
				Signature signature = signatures[0];

				byte[] test1 = sigPack.signatures[0].toByteArray();
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				return Base64.encodeToString(md.digest(), Base64.DEFAULT);
			}
		}
		catch (Exception e)
		{
		}
        return null;
    }

	/**
	 * Streams the file in 64 KiB chunks into a SHA-1 digest and stops at the first read returning
	 * 0 or -1; any I/O or algorithm failure returns null instead of throwing.
	 */
	static byte[] CalculateHash(String file)
	{
		MessageDigest md = null;
		InputStream stream = null;
		byte[] hash;

		try
		{
			md = MessageDigest.getInstance("SHA1");
			try
			{
				stream = new FileInputStream(file);
				byte[] buffer = new byte[65536];
				int r = 0;
				do
				{
					r = stream.read(buffer);
					if (r > 0)
					{
						md.update(buffer, 0, r);
					}
				}
				while (r > 0);
			}
			finally
			{
				if (stream != null)
				{
					stream.close();
				}
			}
			hash = md.digest();
		}
		catch (Exception e)
		{
			hash = null;
		}
		return hash;
	}

	/**
	 * Tries ABI property names in turn: ro.product.cpu.abi, then ro.product.cpu.abi2, abi3 and so
	 * on, since i starts at 1 and is pre-incremented. Each property value names the entry
	 * lib/<abi>/<libName> in the manifest. The first ABI whose entry and SHA1-Digest exist decides
	 * the result. A missing entry throws inside the try and moves on to the next key. The loop
	 * returns false once a property is unset or empty.
	 */
	static boolean ValidateNativeLibs(Manifest manifest, byte[] hash, String libName)
	{
		Map<String, Attributes> entries = new HashMap<String, Attributes>();
		entries = manifest.getEntries();

		int i = 1;
		String abi = "ro.product.cpu.abi";
		for (;;)
		{
			try
			{
				abi = getSystemProperty(abi);
			}
			catch (Exception e)
			{
				abi = null;
			}
			if ((abi == null) || (abi.length() == 0))
			{
				return false;
			}

			Attributes attr = null;
			try
			{
				attr = entries.get("lib/" + abi + "/" + libName);

				String hashBase64 = attr.getValue("SHA1-Digest");
				byte[] archManifestHash = Base64.decode(hashBase64, Base64.DEFAULT);

				return Arrays.equals(hash, archManifestHash);
			}
			catch (Exception e)
			{
			}
			abi = "ro.product.cpu.abi" + (++i);
		}
	}

	/**
	 * Hashes the extracted library under nativeLibraryDir and compares it with the digest recorded
	 * in the APK manifest at sourceDir; any exception logs the path, with placeholders for null
	 * parts, and returns false.
	 */
	static boolean LibrariesIntegrity(Context context, String libName)
	{
		boolean validates;
		ApplicationInfo ai = context.getApplicationInfo();
		try
		{
			byte[] hash = CalculateHash(ai.nativeLibraryDir + "/" + libName);
			JarFile jarFile = new JarFile(ai.sourceDir);
			Manifest manifest = jarFile.getManifest();

			validates = ValidateNativeLibs(manifest, hash, libName);
		}
		catch (Exception e)
		{
			String nativeDir;
			if (ai.nativeLibraryDir == null) {
				nativeDir = "[ai.nativeLibraryDir was null]";
			} else {
				nativeDir = ai.nativeLibraryDir;
			}
			String theLibName;
			if (libName == null) {
				theLibName = "[libName was null]";
			} else {
				theLibName = libName;
			}
			Log.e(TAG, "Exception while generating hash for: " + nativeDir + "/" + theLibName);
			validates = false;
		}

		return validates;
	}

	/**
	 * Runs every probe afresh on each call with nothing cached; the root check runs last, after
	 * the library hash.
	 */
	public static Result checkIntegrity(String libName)
	{
		Context activity = MortarApplication.getContext();

		String sign = getAppSignature(activity);
		boolean isEmu = checkEmulator();
		boolean isDebug = checkDebuggable(activity);
		String installer = getInstaller(activity);
		boolean isNativeLibsOk = LibrariesIntegrity(activity, libName);

		Result result = new Result();
		result.isDebuggable = isDebug;
		result.isEmulator = isEmu;
		result.installer = installer;
		result.appSignature = sign;
		result.isRooted = isDeviceRooted();
		result.isNativeLibsOk = isNativeLibsOk;
		return result;
	}
};
