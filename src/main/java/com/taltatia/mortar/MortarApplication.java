/*
 * Application subclass that stores itself for the static getContext, creates the shared handler
 * and initializes the Play Games SDK; both statics are null until onCreate runs.
 */
package com.taltatia.mortar;

import android.app.Application;
import android.os.Handler;

import com.google.android.gms.games.PlayGamesSdk;

// general application
public class MortarApplication extends Application {
	private static Application s_context;
	public static Handler handler;
	
	public static Application getContext()
    {
		return s_context;
		
    }

	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		handler = new Handler();
		s_context = this;
		PlayGamesSdk.initialize(this);
	}
}
