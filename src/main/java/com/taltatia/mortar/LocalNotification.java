/*
 * Receives the alarm broadcast scheduled by LocalNotificationSender and passes the context and
 * intent to GCMIntentService.notify. It then passes the same arguments, with true, to the notify
 * method named through GeneralUtilities.CallStaticClassMethod.
 */
package com.taltatia.mortar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalNotification extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		GCMIntentService.notify(context, intent, true);
		
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.GCMIntentServiceFacebook", "notify", Context.class, Intent.class, Boolean.class, context, intent, true);
	} 
}
