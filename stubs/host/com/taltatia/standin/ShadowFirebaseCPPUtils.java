// Part of the engine stand-in (see Engine): FirebaseCPPUtils' native, recorded.
package com.taltatia.standin;

import com.taltatia.mortar.FirebaseCPPUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FirebaseCPPUtils.class)
public class ShadowFirebaseCPPUtils {
    @Implementation
    protected static void processEmailLink_Finished(String errorCode) {
        Engine.record("processEmailLink_Finished", errorCode);
    }
}
