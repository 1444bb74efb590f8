/*
 * Keeps one static SoundPool for game audio, built by initSounds with game-usage attributes and at
 * most 16 simultaneous streams. AutoPause and AutoResume pause and resume all of its active
 * streams together.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * The Java sound engine, used when OpenSL can't start: game audio plays through one SoundPool.
 */
public class SoundManager
{
	private static final int MAX_STREAMS = 16;

	/**
	 * Stays null until initSounds runs, so AutoPause and AutoResume do nothing before then.
	 */
	private static SoundPool mSoundPool = null;

	public static void initSounds(Context context)
	{
		AudioAttributes attributes = new AudioAttributes.Builder()
			.setUsage(AudioAttributes.USAGE_GAME)
			.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
			.build();
		mSoundPool = new SoundPool.Builder()
			.setMaxStreams(MAX_STREAMS)
			.setAudioAttributes(attributes)
			.build();
	}

	public static void AutoPause()
	{
		if (mSoundPool != null)
		{
			mSoundPool.autoPause();
		}
	}

	public static void AutoResume()
	{
		if (mSoundPool != null)
		{
			mSoundPool.autoResume();
		}
	}
}
