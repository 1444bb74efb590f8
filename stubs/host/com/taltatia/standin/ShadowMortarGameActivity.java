// Part of the engine stand-in (see Engine): MortarGameActivity's native, recorded.
package com.taltatia.standin;

import com.taltatia.mortar.MortarGameActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(MortarGameActivity.class)
public class ShadowMortarGameActivity extends ShadowActivity {
    @Implementation
    protected static void NotifyHandleOpenURLNative(String uriString) {
        // Only records the URI; it is not handed to any engine.
        Engine.record("NotifyHandleOpenURLNative", uriString);
    }
}
