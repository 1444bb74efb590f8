package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;

public class MortarGameLauncherActivity extends Activity {

	@Override
	protected void onStart() 
	{
	   super.onStart();

		// If the Activity is not root, then it means another instance already exists.
		// If so then just finish.
		if (!isTaskRoot()) {
			finish();
			return;
		}

		// This Activity is root so let's start MortarGameActivity
		Intent intent = new Intent(this, MortarGameActivity.class);
		finish( );

		startActivity( intent );
	}
}
