// Part of the engine stand-in (see Engine): YoutubeEmbedded's native, recorded.
package com.taltatia.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.taltatia.mortar.YoutubeEmbedded")
public class ShadowYoutubeEmbedded {
    @Implementation
    protected void FinishedLoading() {
        Engine.record("FinishedLoading");
    }
}
