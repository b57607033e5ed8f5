/*
 * Runs a quick-play battle, pauses the activity through Robolectric's instrumentation, and checks
 * that pausing releases the music player and sound pool, stops the game state and monster
 * movement, and leaves an overlay that swallows HUD taps. Resuming the activity restarts the
 * music, but play only continues after the overlay's resume button.
 */
package com.wellafen.game;

import android.app.Instrumentation;
import android.media.MediaPlayer;

import com.calveRio.controller.Host;
import com.wellafen.app.MainActivity;
import com.wellafen.attack.Monster;
import com.wellafen.audio.SoundManager;
import com.wellafen.hint.GameState;
import com.wellafen.map.MapController;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The activity paused and resumed during a battle. */
@RunWith(RobolectricTestRunner.class)
public class PauseTest
{
	/**
	 * Reads a private SoundManager field by reflection, since the test needs the live player and
	 * pool objects.
	 */
	private static Object sound(String name) throws ReflectiveOperationException
	{
		Field f = SoundManager.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(SoundManager.instance);
	}

	@Test
	public void pauseReleasesSoundsAndFreezesPlayUntilResumed() throws Exception
	{
		MainActivity activity = Host.launch();
		Host.tap(172, 422);
		Host.settle();
		// Waits for an active battle with at least one enemy, so there is a moving monster to
		// watch.
		BattleTest.until(() -> GameState.active && !BattleTest.list("enemies").isEmpty());
		Monster m = BattleTest.<Monster>list("enemies").get(0);
		MediaPlayer music = (MediaPlayer) sound("player");
		assertTrue(music.isPlaying());

		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		host.callActivityOnPause(activity);
		// END is the MediaPlayer state after release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		assertNull(sound("soundPool"));
		assertFalse(GameState.active);
		int x = m.posX, y = m.posY;
		Host.run(200);
		assertEquals(x, m.posX); // the field stands still
		assertEquals(y, m.posY);
		Host.tap(44, 440); // the overlay holds the input: no tower from the HUD
		assertNull(MapController.instance.placing);

		host.callActivityOnResume(activity);
		// The field is read again because the paused player was released and cannot play, so
		// resuming must have put a playing one in its place.
		assertTrue(((MediaPlayer) sound("player")).isPlaying());
		Host.tap(300, 290); // the overlay's resume button
		Host.run(200);
		// The activity's resume alone is not enough; only after the button and more frames is the
		// game active and the monster moving again.
		assertTrue(GameState.active);
		assertTrue(m.posX != x || m.posY != y);
	}
}
