// Part of the engine stand-in (see Engine): MortarDialog's native, recorded.
package com.taltatia.standin;

import com.taltatia.mortar.MortarDialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MortarDialog.class)
public class ShadowMortarDialog {
    @Implementation
    protected static void ButtonWasPressedNative(int id, int index) {
        Engine.record("ButtonWasPressedNative", id, index);
    }
}
