/*
 * Bridges Android services to native code. It gets the app-set ID and the install referrer
 * asynchronously and hands each to a native callback. It also reads a value and a
 * username/password/timestamp record from a content provider. setActivity must be called first:
 * every method needs the stored Activity for its context. Without it getHBID and getCredentials do
 * nothing, getValues returns "", and CheckReferral throws.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

public class TaltatiaPlusUtils
{
    private static final String TAG = "TaltatiaPlusUtils";

    private static Activity s_activity = null;

    /**
     * Scope of the last app-set ID received. It stays 0 until getHBID succeeds.
     */
    public static int s_vendorIdScope = 0;


    public static int getVendorIdScope()
    {
        return s_vendorIdScope;
    }


    /**
     * Returns at once; the ID arrives later on the task's success listener. Only success is
     * handled, so on failure getHBID_Finished is never called.
     */
    public static void getHBID ()
    {
        if ( s_activity != null )
        {
            AppSetIdClient appSetClient = AppSet.getClient(s_activity.getApplicationContext());

            Task<AppSetIdInfo> appSetIDTask = appSetClient.getAppSetIdInfo();

            appSetIDTask.addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
                @Override
                public void onSuccess(AppSetIdInfo appSetIdInfo) {
                    // The scope is stored before the native callback, so native code can read
                    // getVendorIdScope while handling the ID.
                    TaltatiaPlusUtils.s_vendorIdScope = appSetIdInfo.getScope();
                    getHBID_Finished(appSetIdInfo.getId());
                }
            });
        }
    }


    private static native void getHBID_Finished ( String vendorId );


    public static void setActivity ( Activity activity )
    {
        s_activity = activity;
    }

    public static void onActivityResult ( int requestCode, int resultCode, Intent data )
    {
    }

    /**
     * Returns the "value" column of the first row, or "" when there are no rows. A null activity
     * or a failed query is caught and also gives "".
     */
    public static String getValues(String key)
    {
        String result = "";
        try
        {
            Context context = s_activity.getApplicationContext();
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse("content://com.taltatia.credentialsprovider/values");
            Cursor cursor = resolver.query(uri, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()){
                result = cursor.getString(cursor.getColumnIndex("value"));
            }
            if (cursor != null) {
                cursor.close();
            }
            return result;
        }
        catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    public static String getCredentials()
    {
        if ( s_activity != null )
        {
            Context context = s_activity.getApplicationContext();
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse("content://com.taltatia.credentialsprovider/credentials");
            try
            {
                Cursor cursor = resolver.query(uri, null, null, null, null);

                String username = "";
                String password = "";
                String timestamp = "";

                // The fields stay "" when the provider returns no rows, so a JSON object with
                // three empty strings is still returned.
                if (cursor != null && cursor.moveToFirst()){
                    username = cursor.getString(cursor.getColumnIndex("username"));
                    password = cursor.getString(cursor.getColumnIndex("password"));
                    timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
                }
                if (cursor != null) {
                    cursor.close();
                }

                JSONObject json = new JSONObject();
                json.put("username", username);
                json.put("password", password);
                json.put("timestamp", timestamp);

                return json.toString();
            }
            catch (Exception e){
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    public static void CheckReferral()
    {
        // s_activity is dereferenced outside any try, so calling this before setActivity throws.
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(s_activity.getApplicationContext()).build();
        referrerClient.startConnection(new InstallReferrerStateListener()
        {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) // Called when connected to the referrer service
            {
                // Only an OK response reaches the native callback. Other codes and any exception
                // thrown while reading the referrer only log. The connection is ended in every
                // case.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK)
                {
                    try
                    {
                        final ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();

                        final String referrerString = referrerDetails.getInstallReferrer();
                        final long referrerClickTime = referrerDetails.getReferrerClickTimestampSeconds();
                        final long appInstallTime = referrerDetails.getInstallBeginTimestampSeconds();
                        final boolean instantExperienceLaunched = referrerDetails.getGooglePlayInstantParam();


                        Log.d(TAG, "tester InstallReferrer " + referrerString);

                        CheckReferral_Finished(referrerString);
                    }
                    catch ( RemoteException e )
                    {
                        Log.d(TAG, "InstallReferrer Remote Exception, using InstallReferrer from intent.");
                    }
                    catch (Exception e)
                    {
                        Log.d(TAG, "InstallReferrer Exception: " + e.getMessage() + ", using InstallReferrer from intent");
                    }
                } 
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected()
            {
            }
        });
    }


    private static native void CheckReferral_Finished ( String referrerString );
}
