/*
 * Reads the push sender id from the application's manifest meta-data and returns it as a string.
 * When the package lookup fails, or the key is absent, it logs an error and returns an empty
 * string.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class PushServiceUtilities
{
	public static Activity activity = null;

	static final String SENDER_ID_KEY = "com.taltatia.mortar.GCMSenderId";

	/**
	 * The push sender id from the application's meta-data; "" when the manifest has none.
	 */
	public static String GetGCMSenderIdFromManifest()
	{
		Context context = MortarApplication.getContext();
		try
		{
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data at all. get returns
			// Object because Android stores numeric meta-data values as numbers, and toString
			// turns either kind into text.
			Object id = (ai.metaData != null) ? ai.metaData.get(SENDER_ID_KEY) : null;
			if (id != null)
			{
				return id.toString();
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Execution falls through to the logging line and the "" return below.
			Log.e("taltatia.Mortar", e.toString());
		}
		Log.e("taltatia.Mortar", "No " + SENDER_ID_KEY + " meta-data in the manifest");
		return "";
	}
}
