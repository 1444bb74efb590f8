package com.taltatia.mortar;

import android.app.Activity;

/**
 * A plug-in that is handed the game activity each time it resumes.
 */
public interface ActivityNotifier
{
	/**
	 * Called on every resume, so a repeat call with the same activity must be harmless.
	 */
	void setActivity(Activity activity);
}
