/*
 * Handles push messages from the GCM client library. Registration hands the id to native code, and
 * each message becomes a system notification that reopens MortarGameActivity, followed by a sound.
 * notify is public and static, so it can be called outside the service with a fromNotification
 * flag. The sender id comes from PushServiceUtilities reading the manifest. Other errors are only
 * logged.
 */
package com.taltatia.mortar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "taltatia.mortar";

    public GCMIntentService() {
        super();
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.e(TAG,"onRegistered");
        NativeGameLib.PushRegisterSuccess(registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.e(TAG,"onUnregistered");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        notify(context, intent, false);
    }

    /**
     * The intent must carry extras: the message text is read from payload, and sound names an
     * asset file under NotificationSounds.
     */
    public static void notify(Context context, Intent intent, Boolean fromNotification)
    {
        Log.e(TAG,"onMessage");

        Bundle extras = intent.getExtras();
        String msg = extras.getString("payload");
        String sound = extras.getString("sound");

        int icon;
        long when;

        String packageName = context.getPackageName();
        String title = context.getString(context.getApplicationInfo().labelRes);

        PackageManager pm = context.getPackageManager();
        // Prefers a drawable named icon_notification. getIdentifier returns 0 when it is absent,
        // and the app icon is used instead; the value stays 0 only if the package lookup fails.
        icon = context.getResources().getIdentifier("icon_notification", "drawable", context.getPackageName());
        if (icon == 0)
        {
            try {
                PackageInfo info = pm.getPackageInfo(packageName, 0);
                icon = info.applicationInfo.icon;
            } catch (NameNotFoundException e) {
            }
        }
        when = System.currentTimeMillis();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent contentIntent = new Intent(context, MortarGameActivity.class);
        contentIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // SINGLE_TOP with CLEAR_TOP brings an existing activity forward and delivers the intent to
        // it instead of stacking a new instance. NEW_TASK is needed because the context may be a
        // service.
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Stored as the string "true" or "false", not a boolean extra, so the reader must compare
        // strings.
        contentIntent.putExtra("com.taltatia.mortar.fromNotification", fromNotification ? "true" : "false");
        contentIntent.putExtras(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, whose extras are overwritten by the latest message.
        PendingIntent appIntent = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification n = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setWhen(when)
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(appIntent)
                .setAutoCancel(true)
                .build();

        // The fixed id 0 replaces any earlier notification, so only the most recent message is
        // shown.
        notificationManager.notify(0, n);

        boolean playDefaultSound = true;

        if (sound != null)
        {
            MediaPlayer mp = new MediaPlayer();
            try {
                Resources res = context.getResources();
                // openFd also fails for compressed assets; any failure releases the player and
                // falls through to the default sound.
                AssetFileDescriptor afd = res.getAssets().openFd("NotificationSounds/"+sound);
                mp.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getDeclaredLength());
                afd.close();

                // Releases the player after playback, since nothing else keeps a reference to it.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });

                mp.prepare();
                mp.start();
                playDefaultSound = false;
            }
            catch (Exception e) {
                mp.release();
                Log.w("taltatia.mortar","Sound file ["+sound+"] couldn't be played - most likely it doesn't exist.");
            }
        }

        // if we fail to play a custom sound, or if we didn't have a custom sound set, 
        // then play the default notification sound
        if (playDefaultSound == true)
        {
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(context, notification);
                if (r != null) {
                    r.play();
                } else {
                    Log.i("taltatia.mortar", "got null ringtone, device may be set to silent etc");
                }
            }
            catch (Exception e) {
                Log.i("taltatia.mortar", "Failed to play default noitification sound - device may be set to silent etc");
            }
        }
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.e(TAG,"onError");
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.e(TAG,"onRecoverableError");
        // Returning true tells the base service to retry the operation.
        return true;
    }

    @Override
    protected String[] getSenderIds(Context context) {
        return new String[] { PushServiceUtilities.GetGCMSenderIdFromManifest() };
    }
}
