/*
 * Stores string values in the private SharedPreferences file "userstore", each paired with an
 * integer revision under key + "~~rev". A key whose revision is missing or negative reads as ""
 * with revision -1. Each successful write commits synchronously, raises the revision by one and
 * tells the BackupManager the data changed. The static BackupManager is built from
 * MortarApplication.getContext() when the class is first loaded, so that context must already
 * exist.
 */
package com.taltatia.mortar;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class KeyStore 
{
	static final BackupManager s_backupManager = new BackupManager(MortarApplication.getContext());
	static final String USERSTORE_FILE = "userstore";
		
	private static SharedPreferences GetSharedPreferences()
	{
		return MortarApplication.getContext().getSharedPreferences(GetUserStoreFilename(), Context.MODE_PRIVATE);
	}

	/**
	 * outRev needs at least one element; the revision goes into outRev[0]. On an exception the
	 * method returns "" and leaves outRev unchanged.
	 */
	public static String GetValueEx(String key, Integer[] outRev)
	{
		try
		{
			
			SharedPreferences sp = GetSharedPreferences();
			String value = sp.getString(key, "");

			String revKey = key + "~~rev";
			int rev = sp.getInt(revKey, -1);

			// A value stored without a revision key counts as absent, so "" and -1 are reported
			// even if a string is present.
			if(rev <= -1)
			{							
				value = "";		
				rev = -1;
			}
			
			//set value of out rev
			outRev[0] = rev;
			
			return value;
		}
		catch(Exception e)
		{
			Log.e("taltatia.Mortar.KeyStore", "Exception thrown in GetValueEx(" + key + ")");
			Log.e("taltatia.Mortar.KeyStore", e.toString());
			return "";
		}
	}
	
	public static boolean SetValueEx(String key, String value, Integer rev)
	{
		try
		{
		
			SharedPreferences.Editor editor =  GetSharedPreferences().edit();
			
			editor.putString(key, value);
			String revKey = key + "~~rev";
			editor.putInt(revKey, rev);
	
			// Commit writes to disk before returning and reports failure as false, so the backup
			// notice is sent only for data that was saved.
			boolean success = editor.commit();	

			//trigger backup call if success
			if (success)
			{
				Log.i("taltatia.mortar.KeyStore", "flagging sharedprefs for backup");
				KeyStore.s_backupManager.dataChanged();

			}

			return success;
		}
		catch(Exception e)
		{
			Log.e("taltatia.Mortar.KeyStore", "Exception thrown in SetValueEx(" + key + ", " + value + ")");
			Log.e("taltatia.Mortar.KeyStore", e.toString());
			return false;
		}
	}
	
	public static String GetValue(String key)
	{
		Integer[] rev = {0}; //dummy;
		return GetValueEx(key, rev);
	}
	
	public static boolean SetValue(String key, String value)
	{
		Integer[] rev = {0}; //dummy;
		
		GetValueEx(key, rev);
		// A stored revision of 3 is written back as 4; a missing key reads as -1 and is written as
		// 0.
		return SetValueEx(key, value, rev[0] + 1);
	}
	
	public static boolean SetValueIf(String key, String value, String reference)
	{
		try
		{
			Integer[] rev = {0}; //dummy;
			String oldValue = GetValueEx(key, rev);
			// The write goes ahead when the stored value is empty, when it equals reference, or
			// when reference is null or empty. With "a" stored and reference "b", the method
			// returns false and writes nothing.
			if(oldValue == null || oldValue.length() == 0 || oldValue.equals(reference) || reference == null || reference.length() == 0)
			{
				return SetValueEx(key, value, rev[0] + 1);
			}
			else
			{
				return false;
			}
		}
		catch(Exception e)
		{
			Log.e("taltatia.Mortar.KeyStore", "Exception thrown in SetValueIf(" + key + ", " + value + ", " + reference + ")");
			Log.e("taltatia.Mortar.KeyStore", e.toString());
			return false;
		}
	}
	
	public static String GetUserStoreFilename()
	{
		return USERSTORE_FILE;
	}
}
