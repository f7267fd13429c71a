/*
 * Tests the sound calls on the director against Robolectric's MediaPlayer shadow. Sounds are named
 * by file path or by a custom resource URL, and all sound managers share them. A playing sound is
 * reused, while a finished, stopped or failed one is loaded afresh on the next play. Each created
 * player is collected in creation order so tests can read its state by index. The @After hook
 * stops everything so no sound outlives a test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

public class SoundTest extends AppTest {

	static final String FILE = "/sdcard/game/music.ogg";
	/**
	 * Resolves to the same raw resource as the android.resource URI registered below.
	 */
	static final String RESOURCE = "custom-resource:///raw/click";

	private final List<MediaPlayer> players = new ArrayList<MediaPlayer> ();

	@Before
	public void knowTheSounds () {
		// The file lasts 60000 ms and the click 100 ms. The shadow only prepares sources that have
		// been registered this way.
		ShadowMediaPlayer.addMediaInfo (DataSource.toDataSource (activity, Uri.parse (FILE)), new MediaInfo (60000, 0));
		ShadowMediaPlayer.addMediaInfo (DataSource.toDataSource (activity, Uri.parse ("android.resource://com.obmedor.fxguru/raw/click")), new MediaInfo (100, 0));
		// Each player created is added in order, so index i is the i-th player loaded.
		ShadowMediaPlayer.setCreateListener ((oPlayer, oShadow) -> players.add (oPlayer));
	}

	@After
	public void stopAll () {
		// the sounds are shared by all sound managers, so none may outlive a test
		director.SoundStop ("");
	}

	private State state (int i) {
		return shadowOf (players.get (i)).getState ();
	}

	@Test
	public void soundPlaysByFilePathOrResourceUrl () {
		director.SoundPlay (FILE, 50, true);
		director.SoundPlay (RESOURCE, 100, false);
		// A volume of 50 out of 100 becomes 0.5.
		assertEquals (State.STARTED, state (0));
		assertEquals (0.5f, shadowOf (players.get (0)).getLeftVolume (), 0);
		assertTrue (players.get (0).isLooping ());
		assertEquals (State.STARTED, state (1));
		assertFalse (players.get (1).isLooping ());
	}

	@Test
	public void aFinishedSoundIsLoadedAfreshButAPlayingOneIsReused () {
		director.SoundPlay (FILE, 100, false);
		director.SoundPlay (RESOURCE, 100, false);
		// 200 ms is past the click's 100 ms length, so its player has completed and been released.
		idle (200);
		assertEquals (State.END, state (1));
		director.SoundPlay (FILE, 100, false);
		director.SoundPlay (RESOURCE, 100, false);
		// The still-playing file was reused and only the click was loaded again, giving three
		// players.
		assertEquals (3, players.size ());
		assertEquals (State.STARTED, state (2));
	}

	@Test
	public void anUnloadableSoundIsOnlyLogged () {
		director.SoundPlay ("file:///android_asset/none.ogg", 100, false);
		// Fading a sound that was never played only logs an error.
		director.SoundFadeTo (FILE, 0, 100, false);
		List<ShadowLog.LogItem> aoLogs = ShadowLog.getLogsForTag ("VideoDirector");
		assertEquals ("Error playing sound: file:///android_asset/none.ogg", aoLogs.get (0).msg);
		assertEquals ("Error fading sound: " + FILE, aoLogs.get (1).msg);

		// a sound whose load failed is loaded again on the next play
		String strStream = "/sdcard/game/stream.ogg";
		DataSource oStream = DataSource.toDataSource (activity, Uri.parse (strStream));
		// Preparing this source now throws, so the first play fails and is logged.
		ShadowMediaPlayer.addException (oStream, new IOException ("network down"));
		director.SoundPlay (strStream, 100, false);
		ShadowMediaPlayer.resetStaticState (); // the network is back
		ShadowMediaPlayer.addMediaInfo (oStream, new MediaInfo (1000, 0));
		director.SoundPlay (strStream, 100, false);
		aoLogs = ShadowLog.getLogsForTag ("VideoDirector");
		assertEquals ("Error playing sound: " + strStream, aoLogs.get (2).msg);
		// The second play loads the sound again and succeeds, leaving three error lines in all.
		assertEquals (3, aoLogs.size ());
	}

	@Test
	public void fadeStepsTheVolumeAndReleasesWhenAsked () {
		director.SoundPlay (FILE, 100, true);
		// Fading from 1.0 to 0.5 over 330 ms puts the volume between the two at 165 ms, and at 0.5
		// once 365 ms have passed.
		director.SoundFadeTo (FILE, 50, 330, false);
		idle (165);
		float ftVolume = shadowOf (players.get (0)).getLeftVolume ();
		assertTrue (ftVolume < 1.0f && ftVolume > 0.5f);
		idle (200);
		assertEquals (0.5f, shadowOf (players.get (0)).getLeftVolume (), 0.001f);
		assertEquals (State.STARTED, state (0));

		// A zero-length fade with release set ends the player, so the next play creates a second
		// one.
		director.SoundFadeTo (FILE, 0, 0, true);
		idle (100);
		assertEquals (State.END, state (0));
		director.SoundPlay (FILE, 100, true);
		assertEquals (2, players.size ());
	}

	@Test
	public void pauseResumeAndStopOneSoundOrAll () {
		director.SoundPlay (FILE, 100, true);
		director.SoundPlay (RESOURCE, 100, true);
		director.SoundPause (FILE);
		assertEquals (State.PAUSED, state (0));
		assertEquals (State.STARTED, state (1));
		// An empty name applies to every sound, and so does null below.
		director.SoundPause ("");
		assertEquals (State.PAUSED, state (1));
		director.SoundResume (RESOURCE);
		assertEquals (State.PAUSED, state (0));
		assertEquals (State.STARTED, state (1));
		director.SoundResume (null);
		assertEquals (State.STARTED, state (0));

		director.SoundStop (FILE);
		assertEquals (State.END, state (0));
		assertEquals (State.STARTED, state (1));
		director.SoundPlay (FILE, 100, true);
		assertEquals (3, players.size ());
		director.SoundStop ("");
		assertEquals (State.END, state (1));
		assertEquals (State.END, state (2));
	}
}
