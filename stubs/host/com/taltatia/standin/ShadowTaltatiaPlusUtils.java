// Part of the engine stand-in (see Engine): TaltatiaPlusUtils' natives, recorded.
package com.taltatia.standin;

import com.taltatia.mortar.TaltatiaPlusUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TaltatiaPlusUtils.class)
public class ShadowTaltatiaPlusUtils {
    @Implementation
    protected static void getHBID_Finished(String vendorId) {
        // Only records the id; nothing is passed on to an engine.
        Engine.record("getHBID_Finished", vendorId);
    }

    @Implementation
    protected static void CheckReferral_Finished(String referrerString) {
        Engine.record("CheckReferral_Finished", referrerString);
    }
}
