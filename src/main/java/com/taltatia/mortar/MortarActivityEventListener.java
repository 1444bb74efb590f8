/*
 * Lets a plug-in follow the game activity's lifecycle. Each callback receives the activity it
 * concerns, and the result callback also gets the request code, result code and returned intent.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;

/**
 * A plug-in that follows the game activity's lifecycle.
 */
public interface MortarActivityEventListener
{
	void OnMortarActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void OnMortarActivityPause(Activity activity);

	void OnMortarActivityResume(Activity activity);

	void OnMortarActivityStart(Activity activity);

	void OnMortarActivityStop(Activity activity);

	void OnMortarActivityDestory(Activity activity);
}
