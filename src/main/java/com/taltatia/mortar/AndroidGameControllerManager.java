/*
 * Reports game controllers to the native game library. It registers itself with the system input
 * manager for add and remove events, and it scans every current input device id on construction,
 * on resume and after game init. Each candidate must pass a gamepad-and-joystick source test
 * before its name is looked up and sent through the native attach call. Removals are forwarded as
 * detaches without that test.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.input.InputManager;
import android.util.Log;
import android.view.InputDevice;

import java.util.ArrayList;
import java.util.Set;

public class AndroidGameControllerManager implements InputManager.InputDeviceListener
{
    private Activity mActivity = null;
    private InputManager mInputManager = null;

    public AndroidGameControllerManager(Activity activity)
    {
        mActivity = activity;
        // Get the Input Manager to listen for controller plugs / unplugs.
        mInputManager = (InputManager) MortarApplication.getContext().getSystemService(Context.INPUT_SERVICE);
        // If the input service lookup returns null, no listener is registered, so controllers are
        // attached only by the scans on construction, resume and post-game init.
        if (mInputManager != null)
            mInputManager.registerInputDeviceListener(this, null);

        //Connect if there are any controllers already connected
        ReconnectControllers();
    }

    public void onPause()
    {
    }

    public void onResume()
    {
        ReconnectControllers();
    }

    public void onPostGameInit()
    {
        ReconnectControllers();
    }

    /**
     * Both source bits must be set together, so a device with only the gamepad bit is rejected; an
     * unknown id also returns false.
     */
    private boolean IsValidGameController(int id)
    {
        InputDevice device = InputDevice.getDevice(id);

        if (device == null)
        {
            return false;
        }

        int sources = device.getSources();

        // Check if there is a game pad connected.
        return (((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) && ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK));
    }

    /**
     * Called only after IsValidGameController has found the device. A name containing a particular
     * vendor string is replaced by the first matching paired Bluetooth device name when one is
     * found.
     */
    private String GetControllerName(int id)
    {
        InputDevice device = InputDevice.getDevice(id);
        String deviceName = device.getName();

        //Broadcom reports name differently
        if (deviceName.contains("Broadcom"))
        {
            String broadcomName = getBackupBluetoothName();
            if (broadcomName != "")
            {
                deviceName = broadcomName;
            }
        }

        return deviceName;
    }

    private void AttachController(int id)
    {
        if (!IsValidGameController(id))
        {
            return;
        }

        String deviceName = GetControllerName(id);

        //Attach device
        NativeGameLib.onGameControllerAttach(id, deviceName);
    }

    private void DetachController(int id)
    {
        NativeGameLib.onGameControllerDetach(id);
    }

    /**
     * checkIds stops the same id from being attached twice within one scan. Ids attached by
     * earlier scans or by onInputDeviceAdded are attached again, so native code gets repeated
     * attach calls for a device that stays connected.
     */
    private void ReconnectControllers()
    {
        ArrayList<Integer> checkIds = new ArrayList<Integer>();
        for (int id : InputDevice.getDeviceIds())
        {
            if (!checkIds.contains(id))
            {
                AttachController(id);
                checkIds.add(id);
            }
        }
    }

    @Override
    public void onInputDeviceAdded(int id)
    {
        Log.v("taltatia.Mortar", "onInputDeviceAdded called, id is: " + id);

        AttachController(id);
    }

    @Override
    public void onInputDeviceChanged(int id)
    {
    }

    @Override
    public void onInputDeviceRemoved(int id)
    {
        Log.v("taltatia.Mortar", "onInputDeviceRemoved called, id is: " + id);

        DetachController(id);
    }

    /**
     * Any exception, such as a missing adapter, is logged and the initial empty name is returned.
     * Otherwise the first bonded device whose name contains the vendor string wins.
     */
    public String getBackupBluetoothName()
    {
        String deviceName = "";

        try
        {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            // Go through each paired device
            for (BluetoothDevice bd : pairedDevices)
            {
                if (bd.getName().contains("Samsung"))
                {
                    deviceName = bd.getName();
                    break;
                }
            }
        }
        catch (Exception e)
        {
            Log.i("taltatia.Mortar", e.toString());
        }
        return deviceName;
    }

}
