/*
 * Builds and shows two-button alert dialogs for the native game and reports button presses back to
 * it. Each UI step runs as a runnable on MortarGameActivity.sActivity's UI thread, so createDialog
 * returns true before the dialog exists. Built dialogs are kept in sDialogs by id, and showDialog
 * and removeDialog pass the id to the activity's own dialog calls. A press calls
 * ButtonWasPressedNative while holding NativeGameLib's sync object.
 */
package com.taltatia.mortar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class MortarDialog 
{
	/**
	 * Written only inside the UI-thread runnable; creating a dialog twice with the same id
	 * replaces the earlier entry.
	 */
	static Map<Integer, Dialog> sDialogs = new HashMap<Integer, Dialog>();
	
	static public void showDialog(final int iId)
	{
		MortarGameActivity.sActivity.runOnUiThread(new Runnable(){public void run(){
			MortarGameActivity.sActivity.showDialog(iId);
		}});
	}
	
	static public void removeDialog(final int iId)
	{
		MortarGameActivity.sActivity.runOnUiThread(new Runnable(){public void run(){
			MortarGameActivity.sActivity.removeDialog(iId);
		}});
	}
	
	public static void ButtonWasPressed(int iId, int index) {
		// Holding this object serializes the native call with other code that locks the same
		// object.
		synchronized (NativeGameLib.GetSyncObj()) {
			ButtonWasPressedNative(iId, index);
		}
	}
	
	private static native void ButtonWasPressedNative(int id, int index);
	
	/**
	 * Reads the keys "title", "text", "buttonOne" and "buttonTwo"; both buttons share one handler
	 * that knows the dialog id.
	 */
	static public boolean createDialog(final int iId, final Bundle b)
	{
		MortarGameActivity.sActivity.runOnUiThread(new Runnable(){public void run(){
			ButtonHandler bh = new ButtonHandler(iId);
			Dialog dlg = new AlertDialog.Builder(MortarGameActivity.sActivity)
				.setTitle(b.getString("title"))
				.setMessage(b.getString("text"))
				.setCancelable(false)
				.setPositiveButton(b.getString("buttonOne"), bh)
				.setNegativeButton(b.getString("buttonTwo"), bh)
				.create();
			
			dlg.setCancelable(false);
			sDialogs.put(iId, dlg);
		}});
		
		return true;
	}
	
	static public boolean createDialog(final int iId)
	{
		return createDialog(iId, new Bundle()); //Empty bundle for blank dialog
	}

	static public boolean createDialog(final int iId, final String title, final String text, final String buttonOne, final String buttonTwo)
	{
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("text", text);
		b.putString("buttonOne", buttonOne);
		b.putString("buttonTwo", buttonTwo);
		return createDialog(iId, b);
	}
	
	static class ButtonHandler implements DialogInterface.OnClickListener
	{
		int myID;

		public ButtonHandler(int iId)
		{
			myID = iId;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// The negative button reports index 1 and any other button reports 0, so
			// BUTTON_POSITIVE (-1) gives 0 and BUTTON_NEGATIVE (-2) gives 1.
			if(which != DialogInterface.BUTTON_NEGATIVE)
			{
				ButtonWasPressed(myID, 0);
			}
			else
			{
				ButtonWasPressed(myID, 1);
			}
			// After the first press the stored id is 0, so a later press on the same handler
			// reports id 0.
			myID = 0;	
		}
	}
}
