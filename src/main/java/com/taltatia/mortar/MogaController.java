/*
 * Connects a MOGA gamepad through its Controller library and forwards its input to NativeGameLib
 * under one fixed device id. The constructor registers a listener on a new Handler, so it must run
 * on a thread with a Looper. Mapped keys pass through with their own code and all other keys are
 * sent as 0. Each motion event sends both triggers and both axis pairs, and connection changes
 * attach or detach the device. The activity must forward onPause, onResume and onDestroy; onResume
 * and onPostGameInit announce a controller that is already connected.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

public class MogaController 
{
	Controller mController = null;
	private Activity mActivity;
	/**
	 * Every native call uses this id, so any number of MOGA controllers shows up as a single
	 * device.
	 */
	private int mMogaDeviceId = 666999;
	
	public MogaController(Activity activity)
	{
		mActivity = activity;
		
		mController = Controller.getInstance(mActivity);
		mController.init();
		
		mController.setListener(new MogaControllerListener(), new Handler());
	}
	
	private String GetControllerName(int controllerId)
	{
		// state 4: current product version, 1 means Moga Pro
		int version = mController.getState(4);
		if (version == 1)
		{
			return "Moga Pro Controller";
		}
		else
		{
			return "Moga Controller";
		}
	}
	
	class MogaControllerListener implements ControllerListener
	{
		@Override
        public void onKeyEvent(KeyEvent event)
        {
			int KeyCode = event.getKeyCode();

			switch(KeyCode)
			{
				// mapped keys are passed on with their own code
				case KeyEvent.KEYCODE_BUTTON_A:
				case KeyEvent.KEYCODE_BUTTON_B:
				case KeyEvent.KEYCODE_BUTTON_X:					
				case KeyEvent.KEYCODE_BUTTON_Y:
				case KeyEvent.KEYCODE_BUTTON_START:
				case KeyEvent.KEYCODE_BUTTON_SELECT:
				case KeyEvent.KEYCODE_BUTTON_L1:
				case KeyEvent.KEYCODE_BUTTON_R1:					
				case 106: // left thumbstick button
				case 107: // right thumbstick button
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					break;
				//ignore unmapped keys
				default:
				{
					KeyCode = 0;
					break;
				}
			}
			
			// Unmapped keys are still sent, with key code 0, so the native side gets an event it
			// can ignore.
			NativeGameLib.keyEvent(KeyCode, event.getAction() == KeyEvent.ACTION_DOWN, false, mMogaDeviceId);
		}
		
		@Override
	    public void onMotionEvent(MotionEvent event) 
		{
			// Axes are read from the controller's current state, not from the event. Indices 0 and
			// 1 carry the triggers with a second value of 0; index 2 takes X/Y and index 3 takes
			// Z/RZ.
			NativeGameLib.motionEvent(mMogaDeviceId, 0, mController.getAxisValue(MotionEvent.AXIS_LTRIGGER), 0);
			NativeGameLib.motionEvent(mMogaDeviceId, 1, mController.getAxisValue(MotionEvent.AXIS_RTRIGGER), 0);
			NativeGameLib.motionEvent(mMogaDeviceId, 2, mController.getAxisValue(MotionEvent.AXIS_X), mController.getAxisValue(MotionEvent.AXIS_Y));
			NativeGameLib.motionEvent(mMogaDeviceId, 3, mController.getAxisValue(MotionEvent.AXIS_Z), mController.getAxisValue(MotionEvent.AXIS_RZ));
		}

		@Override
	    public void onStateEvent(StateEvent event)
		{
			// Only connection changes are handled; per the case comments, action 0 detaches, 2
			// only logs, and any other action is ignored.
			if (event.getState() == StateEvent.STATE_CONNECTION)
			{
				final int action = event.getAction();
				switch (action)
				{
					case StateEvent.ACTION_CONNECTED:
						Log.d("taltatia.Mortar", "MOGA Connected");
						OnControllersConnected();
						break;
						
					case 0: // disconnected
						Log.d("taltatia.Mortar", "MOGA Disconnected");
						OnControllersDisconnected();
						break;
						
					case 2: // connecting
						Log.d("taltatia.Mortar", "MOGA Trying to connect");
						break;
				}
			}
		}
	};
	
	private void OnControllersConnected()
	{
		int deviceCount = mController.getInfo(Controller.INFO_ACTIVE_DEVICE_COUNT);
		
		Log.d("taltatia.Mortar", "OnControllersConnected - active MOGA Controllers: " + deviceCount);
		
		// A count of zero sends nothing, and in particular does not detach a device already
		// announced.
		if (deviceCount > 0)
		{
			NativeGameLib.onGameControllerAttach(mMogaDeviceId, GetControllerName(mMogaDeviceId));
		}
	}
	
	private void OnControllersDisconnected()
	{
		NativeGameLib.onGameControllerDetach(mMogaDeviceId);
	}
	
	public void onDestroy()
	{
		if (mController != null)
		{
			mController.exit();
		}
	}
	
	public void onPause()
	{
		if (mController != null)
		{
			mController.onPause();
		}
	}
	
	public void onResume()
	{
		if (mController != null)
		{
			mController.onResume();
			// Checking again after resume lets the native side learn of a controller that
			// connected while the game was paused.
			OnControllersConnected();
		}
	}
	
	public void onPostGameInit()
	{
		if (mController != null)
		{
			OnControllersConnected();
		}
	}
}
