/*
 * Static helpers that report device, locale, network, audio and app-package details, keep app
 * preferences and an install identifier, and encrypt or decrypt byte blocks with AES in CBC mode.
 * Most methods read the static Advertising.activity or MortarGameActivity.sActivity, so those must
 * be set before any call. Encrypt and Decrypt both use the key and IV held in static fields, which
 * Init replaces. The install ID is created once in a private file, then cached in memory for later
 * calls.
 */
package com.taltatia.mortar;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.conn.util.InetAddressUtils;

public class HBSupport 
{
	/**
	 * Cached install ID: it is null until the first GetUUID call and then holds the file contents.
	 */
	private static String		sID = null;
	private static final String INSTALLATION = "INSTALLATION";

    /**
     * Default key and IV; each String is turned into bytes with the platform charset on every
     * Encrypt or Decrypt call.
     */
    private static String keyString = "AES_KEY_16_CHARS";
    private static String initializationvectorString = "AES_IV__16_CHARS";

    /**
     * Replaces the key and IV for all later calls. AES needs a 16-, 24- or 32-byte key and a
     * 16-byte IV, or cipher.init throws.
     */
    public static void Init(String key, String vec)
    {
    	keyString = key;
    	initializationvectorString = vec;
    }

    /**
     * With NoPadding the input length must be a multiple of 16. The zero bytes that Encrypt
     * appended are not removed, so callers must trim them.
     */
    public static byte[] Decrypt(byte[] str) throws Exception {
		byte[] key = keyString.getBytes();
		byte[] vec = initializationvectorString.getBytes();

		IvParameterSpec iv = new IvParameterSpec(vec);
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        return cipher.doFinal(str);
    }
    
    public static byte[] Encrypt(String str) throws Exception {
    	byte[] key = keyString.getBytes();
		byte[] vec = initializationvectorString.getBytes();
		
    	IvParameterSpec iv = new IvParameterSpec(vec);
        byte[] bytes = str.getBytes();
        // Rounds up to the next multiple of 16, and always adds at least one byte. For example, 20
        // bytes become 32 and 16 bytes also become 32. The new array starts zero-filled, so the
        // tail is zero bytes.
        byte[] padded = new byte[bytes.length+(16-(bytes.length%16))];
        System.arraycopy(bytes,0,padded,0,bytes.length);
        
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        return cipher.doFinal(padded);
    }
	
	public static boolean HasPermission(String perm) { 
		return (MortarApplication.getContext().checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_GRANTED); 
	}
	
    public static String GetAndroidID() {
		// Settings returns null when no ID is available; that case is turned into an empty string.
		String android_id = Settings.Secure.getString(MortarApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
		if( android_id == null )
			android_id = "";
		return android_id;
	}
    
    public static String GetAdvertisingId() {
    	Log.d("taltatia.Mortar", "Calling HBSupport::GetAdvertisingId()");
    	// Looks up the advertising ID by reflection through GeneralUtilities. A null or empty
    	// result falls back to the Android ID.
    	String advertising_id = (String) GeneralUtilities.CallClassMethodAndReturn(null, "com.taltatia.mortar.GooglePlayServicesUtility", "GetAdvertisingId", null);
    	if (advertising_id == null || advertising_id.length() < 1) {
    		Log.d("taltatia.Mortar", "No advertising id found, using GetAndroidID() instead: " + advertising_id);
    		return GetAndroidID();
    	}
    	return advertising_id;
	}
    
    
	public static boolean PreferenceKeyExists(String key) {
		// All preference helpers share the private "MortarGameActivity" file, so keys written here
		// are visible to the others.
		return (Advertising.activity.getSharedPreferences("MortarGameActivity", Context.MODE_PRIVATE)).contains(key);
	}
	
	public static boolean GetBoolPreference(String key) {
		return Advertising.activity.getSharedPreferences("MortarGameActivity", Context.MODE_PRIVATE).getBoolean(key, false);
	}
	
	public static void SetBoolPreference(String key, boolean value) {
		SharedPreferences preferences = Advertising.activity.getSharedPreferences("MortarGameActivity", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously on the calling thread, so the value is stored once this
		// returns.
		editor.commit();
	}
	
	public static void SetKeepScreenOn(final boolean value)
	{
		// The surface view may only be touched on the UI thread, so the change is posted there.
		MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
			public void run() {
				MortarGameActivity.sActivity.mView.getSurfaceView().setKeepScreenOn(value);
			}
        });
	}
	
	public static boolean HasSystemFeature(String featurename) {
		return MortarGameActivity.sActivity.getPackageManager().hasSystemFeature(featurename);
	}

	public static int GetTouchscreenCapabilities() {
		int ret = -1;
		// Each later check overwrites the earlier one, so the result is the highest level present,
		// or -1 with no touchscreen. For example, distinct multitouch without jazzhand gives 2.
		if(Advertising.activity.getPackageManager().hasSystemFeature("android.hardware.touchscreen")) ret = 0;
		if(Advertising.activity.getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch")) ret = 1;
		if(Advertising.activity.getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch.distinct")) ret = 2;
		if(Advertising.activity.getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch.jazzhand")) ret = 3;
		return ret;
	}
	
	public static int GetPhysicalScreenSizeTypeMask() {
		Configuration configuration = Advertising.activity.getResources().getConfiguration();
		// Returns the raw screenLayout bits: size, long-screen and other flags together. Callers
		// must mask out the part they need.
		return configuration.screenLayout;
	}
	
	public static int GetDensityDPIType() {
		DisplayMetrics metrics = new DisplayMetrics();
		Advertising.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		return metrics.densityDpi;
	}
	
	public static String GetAccountEmails() {
		String emails = "";

		AccountManager accountmgr = AccountManager.get(Advertising.activity);
		Account[] accounts = accountmgr.getAccounts();

		// The names are joined with commas and the trailing comma is then cut. For example, two
		// accounts "a" and "b" give "a,b". With no accounts the result is "".
		for (Account account : accounts) {
			emails += account.name + ",";
		}
		
		if (emails.length() == 0) {
	        return "";
	    } else {
	    	return emails.substring(0, emails.length()-1);
	    }
	}
	
	public static String GetGoogleAccount() {
	  AccountManager manager = AccountManager.get(Advertising.activity);
	  // Takes only the first Google-type account, or "" if there is none.
	  Account[] accounts = manager.getAccountsByType("com.google");
	  String account="";
	  if (accounts.length > 0) {
	    account = accounts[0].name;
	  }
	  return account;
	}
	
	public static String GetAndroidVersion() {
		return new Integer(android.os.Build.VERSION.SDK_INT).toString();
	}
	
	public static String GetPackageName() {
		return Advertising.activity.getPackageName();
	}
	
	public static String GetManufacturer() {
		return android.os.Build.MANUFACTURER;
	}
	
	public static String GetModel() {
		return android.os.Build.MODEL;
	}
	
	public static int GetWifi() {
		int wifi = 0;
		ConnectivityManager connManager = (ConnectivityManager) Advertising.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null && wifiInfo.isConnected()) {
			wifi = 1;
		}	
		return wifi;
	}
	
	public static String GetCountry() {
		String country = Locale.getDefault().getCountry();
		Log.i("taltatia.Mortar", "Country is " + country);
		return country;
	}
	
	public static void HomeOut() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MortarGameActivity.sActivity.startActivity(i);
	}
	
	public static String GetPackageVersion() {
		// Starts as a boxed -1, so a failed lookup returns the string "-1".
		Object version_code = -1;
    	Context context = Advertising.activity;
		try {
		    version_code = context.getPackageManager().getPackageInfo(
		            context.getPackageName(),
		            PackageManager.GET_META_DATA).versionCode;
		} catch (Exception e) {
		    Log.e("taltatia.Mortar", e.toString());
		}
		return version_code.toString();
    }
	
	public static String GetPackageVersionShort() {
		String version_code = "";
    	Context context = Advertising.activity;
		try {
		    version_code = context.getPackageManager().getPackageInfo(
		            context.getPackageName(),
		            PackageManager.GET_META_DATA).versionName;
		} catch (Exception e) {
		    Log.e("taltatia.Mortar", e.toString());
		}
		return version_code;
	}
	
	public static String GetDeviceID() {
		// Without READ_PHONE_STATE the telephony call is skipped and "" is returned.
		if (!HBSupport.HasPermission("android.permission.READ_PHONE_STATE")) {
			return "";
		}
		
		Object object = Advertising.activity.getSystemService(Context.TELEPHONY_SERVICE);
		if (object == null) {
			return "";
		}
		
		TelephonyManager telephonyManager = (TelephonyManager)object;
		if (telephonyManager == null) {
			return "";
		} else if (telephonyManager.getDeviceId() == null) {
			return "";
		}
		
		return telephonyManager.getDeviceId();
	}
	
	/**
	 * Builds language-country-variant, skipping empty parts, for example "en-US". GetDeviceLocale
	 * below never appends the variant.
	 */
	public static String GetDeviceLanguage() {
		Locale locale = Locale.getDefault();
		String localeString = locale.getLanguage();
		
		String country = locale.getCountry();
		String variant = locale.getVariant();
		
		if(country != null && country.length() > 0) localeString += "-" + country;
		if(variant != null && variant.length() > 0) localeString += "-" + variant;
		
		return localeString;
	}
	
	public static String GetDeviceLocale() {
		String locale = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		
		if (country.length() > 0) {
			locale = locale.concat("-").concat(country);
		}
		
		return locale;
	}
	
	/** @return total system memory in megabytes */
    public static long GetDeviceTotalRAM()
    {
        FileReader fstream = null; 
        BufferedReader in = null; 
  
        long nTotal = 0; 
  
        try  
        { 
           fstream = new FileReader("/proc/meminfo"); 
  
           in = new BufferedReader(fstream, 8192); 
           String line = in.readLine(); 
           while (line != null)
           {
              // A line such as "MemTotal: 3801412 kB" splits into three tokens. The second is in
              // kB, so dividing by 1024 gives 3712 MB. The result stays 0 if no line matches or
              // reading fails.
              String myarray[] = line.split("\\s+");
              if (myarray.length >= 2 && myarray[0].indexOf("MemTotal") >= 0) 
              {
                 nTotal = Integer.valueOf(myarray[1]).intValue()/1024;
                 break;
              }
              line = in.readLine();
           } 
           in.close();     
        }  
        catch (IOException ex)  
        {  
        }  
        
        return nTotal;
    }
    
    /**
     * UpdateDialog is run on the UI thread because it shows a dialog.
     */
    private static void ShowUpdateDialog(final String marketplace)
    {
    	Runnable r = new Runnable()
    	{
    		public void run()
    		{
    			Advertising.activity.UpdateDialog(marketplace);
    		}	
    	};
    	Advertising.activity.runOnUiThread(r);
    }
 		
  	/**
  	 * synchronized so that concurrent first calls cannot both create the file. The UUID is written
  	 * once and then read back on later launches. Any I/O failure is rethrown unchecked.
  	 */
  	public synchronized static String GetUUID()
  	{
		if ( sID == null ) 
        {  
            File installation = new File( Advertising.activity.getFilesDir(), INSTALLATION );
            try 
            {  
                if ( !installation.exists() )
                    writeInstallationFile( installation );  
                sID = readInstallationFile( installation );  
            } 
            catch( Exception e )
            {  
                throw new RuntimeException( e );  
            }  
        }  
        return sID;  
    } 
  	
  	public static int IsDeviceTablet()
  	{
		DisplayMetrics metrics = new DisplayMetrics();
		Advertising.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Diagonal in pixels divided by dpi gives inches. For example, 1200x1920 at 240 dpi gives
		// about 2264 / 240 = 9.4, which is more than 6.5, so the result is 1.
		return (Math.sqrt((metrics.widthPixels*metrics.widthPixels)+(metrics.heightPixels*metrics.heightPixels))/metrics.densityDpi) > 6.5 ? 1 : 0;
  	}
  	
  	public static int GetMusicStreamMaxVolume() {
		int volOut = 0;
  		AudioManager audio = (AudioManager)MortarGameActivity.sActivity.getSystemService(Context.AUDIO_SERVICE);
  		if (audio != null) {
  			volOut = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
  		}
  		return volOut;
  	}
  	
  	public static int GetMusicStreamVolume() {
		int volOut = 0;
  		AudioManager audio = (AudioManager)MortarGameActivity.sActivity.getSystemService(Context.AUDIO_SERVICE);
  		if (audio != null) {
  			volOut = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
  		}
  		return volOut;
  	}
  	
  	public static int AreHeadphonesConnected() {
		int volOut = 0;
  		AudioManager audio = (AudioManager)MortarGameActivity.sActivity.getSystemService(Context.AUDIO_SERVICE);
  		if (audio != null) {
  			// Only a wired headset counts here; the result is 1 or 0.
  			if (audio.isWiredHeadsetOn()) {
  				volOut = 1;
  			}
  		}
  		return volOut;
  	}
  	
  	private static String readInstallationFile( File installation ) throws IOException 
  	{  
        RandomAccessFile f = new RandomAccessFile( installation, "r" );  
        // Reads the whole file as the ID, using the platform charset.
        byte[] bytes = new byte[(int)f.length()];  
        f.readFully( bytes );  
        f.close();  
        return new String( bytes );  
    }
  	
  	private static void writeInstallationFile( File installation ) throws IOException 
  	{  
        FileOutputStream out = new FileOutputStream( installation );  
        String sID = UUID.randomUUID().toString();
        out.write( sID.getBytes() );  
        out.close();  
    }
  	
  	public static String[] getIPAddresses(boolean useIPv4) 
  	{
  	    List<String> adds = new LinkedList<String>();
  	    try 
  	    {
  	        // Each interface has its own try, so one that fails does not drop the addresses
  	        // already gathered from others. An outer failure returns whatever was collected,
  	        // possibly an empty array.
  	        for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) 
  	        {
  	            try 
  	            {
  	                for (InetAddress addr : Collections.list(intf.getInetAddresses())) 
  	                {
  	                    if (!addr.isLoopbackAddress()) 
  	                    {
  	                        // Upper-cased before the IPv4 test. An IPv6 address such as
  	                        // "FE80::1%WLAN0" is then cut to "FE80::1".
  	                        String sAddr = addr.getHostAddress().toUpperCase();
  	                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr); 
  	                        if (useIPv4) 
  	                        {
  	                            if (isIPv4) 
  	                            	adds.add(sAddr);
  	                        } 
  	                        else 
  	                        {
  	                            if (!isIPv4) 
  	                            {
  	                                int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
  	                                adds.add(delim<0 ? sAddr : sAddr.substring(0, delim));
  	                            }
  	                        }
  	                    }
  	                }
  	            } 
  	            catch (Exception ex) 
  	            { 
  	            } 
  	        }
  	    } 
  	    catch (Exception ex) 
  	    { 
  	    } 
  	    
  	    return adds.toArray(new String[adds.size()]);
  	}
}
