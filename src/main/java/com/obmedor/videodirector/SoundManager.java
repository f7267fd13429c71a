package com.obmedor.videodirector;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.HashMap;

/**
 * Caches one Soundtrack per URL. The map is static, so every SoundManager instance shares the same
 * sounds, and stop() on any instance empties it for all.
 */
public class SoundManager implements Soundtrack.OnSountrackCompletionListener
{
	//  Public methods
	//------------------------------------------------------------------------------------------------------------>

	/**
	 * Stop all sounds and release their resources
	 */
	public void cleanup()
	{
		// Stopping releases every player and drops all cache entries.
		stop();
	}

	/*
	 * Start playing a sound via its URL (in the map, or from the URL, if not in the map yet)
	 */
	public boolean play(Context oContext, String strSoundUrl, float ftVolume, boolean fLooping)
	{
		// A cached entry is reused as it is, unless its load failed. ftVolume and fLooping take
		// effect only when the Soundtrack is created for this URL.
		Soundtrack oSoundtrack = m_mapSoundtracks.get(strSoundUrl);
		if (oSoundtrack == null || !oSoundtrack.isValid())
		{
			//  Try loading the sound from an URL, or an asset
			oSoundtrack = new Soundtrack(oContext, strSoundUrl, ftVolume, fLooping);
			// Registering here lets a finished or failed sound remove its own cache entry.
			oSoundtrack.setOnSountrackCompletionListener(this);
			m_mapSoundtracks.put(strSoundUrl, oSoundtrack);
		}

		// Returns false when the player could not be loaded.
		return oSoundtrack.start();
	}

	/*
	 * Fades a sound to a given volume and optionally terminates it after fading is complete
	 */
	public boolean fadeTo(String strSoundUrl, float ftVolume, int iDuration, boolean fReleaseWhenDone)
	{
		boolean fFound = false;
		Soundtrack oSoundtrack = m_mapSoundtracks.get(strSoundUrl);
		if (oSoundtrack != null)
		{
			oSoundtrack.fadeTo(ftVolume, iDuration, fReleaseWhenDone);
			// True means the URL was in the cache, not that the sound is audible.
			fFound = true;
		}

		return fFound;
	}
	
	/*
	 * Resume playing all sounds they are currently either active and playing, or paused
	 */
	public void resume()
	{
		for (Soundtrack oSoundtrack : m_mapSoundtracks.values())
			oSoundtrack.resume();
	}
	
	/*
	 * Resume playing a sound via its URL in the map
	 */
	public boolean resume(String strSoundUrl)
	{
		boolean fFound = false;
		Soundtrack oSoundtrack = m_mapSoundtracks.get(strSoundUrl);
		if (oSoundtrack != null)
		{
			oSoundtrack.resume();
			fFound = true;
		}

		return fFound;
	}

	/*
	 * Pause playing all sounds they are currently either active and playing, or paused
	 */
	public void pause()
	{
		for (Soundtrack oSoundtrack : m_mapSoundtracks.values())
			oSoundtrack.pause();
	}

	/*
	 * Pause playing a sound via its URL in the map
	 */
	public boolean pause(String strSoundUrl)
	{
		boolean fFound = false;
		Soundtrack oSoundtrack = m_mapSoundtracks.get(strSoundUrl);
		if (oSoundtrack != null)
		{
			oSoundtrack.pause();
			fFound = true;
		}

		return fFound;
	}

	/*
	 * Stop playing all sounds they are currently either active and playing, or paused
	 */
	public void stop()
	{
		//  Stop all sounds
		for (Soundtrack oSoundtrack : m_mapSoundtracks.values())
			oSoundtrack.stop();
		
		//  Invalidate all entries in the map
		m_mapSoundtracks = new HashMap<String, Soundtrack>();
	}

	/*
	 * Stop playing a sound via its URL in the map
	 */
	public boolean stop(String strSoundUrl)
	{
		//  Stop the sound based on the sound's URL
		boolean fFound = false;
		Soundtrack oSoundtrack = m_mapSoundtracks.get(strSoundUrl);
		if (oSoundtrack != null)
		{
			oSoundtrack.stop();
			// stop releases the player, so the entry is dropped and the next play creates a fresh
			// Soundtrack.
			m_mapSoundtracks.remove(strSoundUrl);
			fFound = true;
		}

		return fFound;
	}

	//  Protected methods
	//------------------------------------------------------------------------------------------------------------>
	/*
	 * Fires an event when a Soundtrack object has completed
	 */
	@Override
	public void onSoundtrackCompleted(String strSoundUrl, MediaPlayer oMediaPlayer)
	{
		//  A sound just completed, so invalidate its entry in the cache
		m_mapSoundtracks.remove(strSoundUrl);
	}
	
	
	//  Private members
	//------------------------------------------------------------------------------------------------------------>
	//  Sounds currently loaded, keyed by their URL
	protected static HashMap<String, Soundtrack> m_mapSoundtracks						= new HashMap<String, Soundtrack>();
}
