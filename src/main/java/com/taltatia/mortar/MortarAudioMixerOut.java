/*
 * Streams 16-bit stereo PCM to an AudioTrack on the music stream. Create makes an instance, and
 * Init must run before either WriteData overload.
 */
package com.taltatia.mortar;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class MortarAudioMixerOut
{
	private AudioTrack m_track;
	private int m_bufferSizeInBytes; 
	
	static int GetNativeSampleRate()
	{
		return AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * The buffer is the platform minimum for the given rate. Playback starts at once, so data
	 * plays as it is written, and the rate is returned unchanged.
	 */
	int Init(int sampleRate)
	{
		m_bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		Log.e("taltatia.mortar", "m_bufferSizeInBytes: " + m_bufferSizeInBytes);

		m_track = new AudioTrack(
				AudioManager.STREAM_MUSIC,
				sampleRate,
				AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT,
				m_bufferSizeInBytes, AudioTrack.MODE_STREAM
		);

		m_track.play();
		return sampleRate;
	}

	public void WriteData(byte[] buffer)
	{
		m_track.write(buffer, 0, buffer.length);
	}
	
	/**
	 * Each short is one sample, so a stereo frame takes two consecutive shorts, left then right.
	 */
	public void WriteData(short[] buffer)
	{
		m_track.write(buffer, 0, buffer.length);
	}
	
	public static MortarAudioMixerOut Create()
	{
		return new MortarAudioMixerOut();
	}
}
