/*
 * Checks when OpenSL audio pauses and resumes, as the activity pauses and the screen turns off and
 * on. Checks that with OpenSL unavailable the Java sound manager is set up instead and no OpenSL
 * calls occur. Checks the format and data MortarAudioMixerOut hands to AudioTrack.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;

import com.taltatia.standin.Device;
import com.taltatia.standin.Engine;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** When audio pauses and resumes, and where it goes; the Java mixer's output (short writes go where the host can't listen). */
public class SoundTest extends AppTestBase {
    /**
     * Broadcasts through the game activity, then idles so the receivers run before the next step.
     */
    private void broadcast(String action) {
        device.game.get().sendBroadcast(new Intent(action));
        Device.idle();
    }

    @Test
    public void audioPausesWhilePausedOrScreenOffAndResumesOnlyWhenBothClear() {
        startGame();
        // Trace of the steps: onPause pauses, the screen-off broadcast and the next onResume and
        // onPause add nothing, user-present clears the screen, onResume resumes, and the second
        // onResume adds nothing. That leaves exactly one pause and one resume.
        SoundStateManager.onPause();
        broadcast(Intent.ACTION_SCREEN_OFF);
        SoundStateManager.onResume();
        SoundStateManager.onPause();
        broadcast(Intent.ACTION_USER_PRESENT);
        SoundStateManager.onResume();
        SoundStateManager.onResume();
        assertEquals(Arrays.asList("pauseAudioSL()", "resumeAudioSL()"), calls("pauseAudioSL", "resumeAudioSL"));
    }

    @Test
    public void javaSoundManagerTakesThePauseWhenOpenSLIsOff() {
        // Set before startGame so that startup already sees OpenSL as unavailable.
        Engine.openSLAvailable = false;
        startGame();
        broadcast(Intent.ACTION_SCREEN_OFF);
        broadcast(Intent.ACTION_USER_PRESENT);
        assertTrue(calls("pauseAudioSL", "resumeAudioSL").isEmpty());
        assertEquals(Arrays.asList("InitJavaSoundManager()"), calls("InitJavaSoundManager"));
    }

    @Test
    public void mixerPlaysStereo16BitAtTheRateAndWritesBytesAndShorts() {
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        AudioFormat[] format = new AudioFormat[1];
        // Captures the bytes and format of any AudioTrack write made while the listener is
        // registered.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, audioFormat) -> {
            written.write(data, 0, data.length);
            format[0] = audioFormat;
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            MortarAudioMixerOut mixer = MortarAudioMixerOut.Create();
            // Init returns the rate asked for here, 22050.
            assertEquals(22050, mixer.Init(22050));
            mixer.WriteData(new byte[] {1, 2, 3, 4});
            mixer.WriteData(new short[] {0x0605});
            // Only the byte-array write appears, unchanged. The short write adds nothing to the
            // captured bytes.
            assertArrayEquals(new byte[] {1, 2, 3, 4}, written.toByteArray());
            assertEquals(22050, format[0].getSampleRate());
            assertEquals(AudioFormat.CHANNEL_OUT_STEREO, format[0].getChannelMask());
            assertEquals(AudioFormat.ENCODING_PCM_16BIT, format[0].getEncoding());
        } finally {
            // The listener registration is static, so it is removed in finally to keep it from
            // seeing other tests' audio.
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }
}
