/*
 * Plays music and sound effects by id, turning ids into asset paths with Resources.sound and
 * checking GameData's music and sound switches first. A single music track is held at a time, and
 * starting another stops the current one. Effects are either cached per id and reused, or fetched
 * anew on each call.
 */
package com.lanrenex.core.util;

import com.lanrenex.core.game.GameData;

import java.util.HashMap;

import playn.core.AssetWatcher;
import playn.core.PlayN;
import playn.core.Sound;

public class SoundLoader {
	private static Sound music;
	private static HashMap<String, Sound> soundMap = 
			new HashMap<String, Sound>();
	
	private static HashMap<String, Sound> soundMapNoCache = 
			new HashMap<String, Sound>();

	public static void musicPlay(String key)
	{
		musicPlay(key, true);
	}
	
	public static void musicPlay(String key, boolean loop) {
		musicStop();
	
		// The track is fetched even while music is off, so musicPlay() can start it once music is
		// switched on.
		music = PlayN.assets().getMusic(Resources.sound(key));
		
		if (GameData.isMusicOn())
		{
			music.setLooping(loop);
			music.play();
		}
	}
	
	public static void musicPlay()
	{
		musicPlay(true);
	}
	
	public static void musicPlay(boolean loop)
	{
		if (GameData.isMusicOn() && music != null)
		{
			musicStop();
			
			music.setLooping(loop);
			music.play();
		}
	}
	
	public static void musicStop()
	{
		if (music != null)
		{
			music.stop();

		}
	}
	
	public static void load(HashMap<String, String> soundPathMap, AssetWatcher assetWatcher) {
	}
	
	public static void soundPlay(String key, boolean cacheSound)
	{
		if (GameData.isSoundOn())
		{
			if (cacheSound)
			{
				Sound sound;
				if (soundMap.containsKey(key))
					sound = soundMap.get(key);
				else
				{
					sound = PlayN.assets().getSound(Resources.sound(key));
					soundMap.put(key, sound);
				}

				sound.prepare();
				sound.play();
			} else
			{
				// The uncached map only ever holds the latest sound.
				soundMapNoCache.clear();
				
				Sound sound;
				sound = PlayN.assets().getSound(Resources.sound(key));
				soundMapNoCache.put(key, sound);
				sound.play();
			}
		}
	}
}
