/*
 * Exercises each main-menu entry on a launched app by tapping the arrows and the select button:
 * cursor movement and wrap-around, more games, the sound switch and music player, the curling help
 * pages, about, and exit by dialog or by pressing back twice. Each entry is reached from start
 * entry 7 by counting arrow taps. open steps frames while ShareController is busy changing
 * screens. Private fields are read by reflection through field.
 */
package com.wellafen.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Looper;
import android.view.KeyEvent;
import android.media.MediaPlayer;

import com.calveRio.controller.GameEngine;
import com.calveRio.controller.Host;
import com.wellafen.app.MainActivity;
import com.wellafen.audio.SoundManager;
import com.wellafen.hint.GameState;
import com.wellafen.hint.RuntimeFlags;
import com.wellafen.level.PageCurlView;
import com.wellafen.level.ShareController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The menu's entries on a launched app (cursor, more games, sound, help, about, exit), taps through the menu scene's handleTouches. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest
{
	static void left(int times)
	{
		// The left arrow is at (43,420); the right arrow is at (319,419).
		for (int i = 0; i < times; i++)
			Host.tap(43, 420);
	}

	static void right(int times)
	{
		for (int i = 0; i < times; i++)
			Host.tap(319, 419);
	}

	/** A tap, then frames until the screen-change fade lets input through again. */
	static void open(int x, int y) throws InterruptedException
	{
		Host.tap(x, y);
		// At most 200 frames with 5 ms sleeps, about a second, while ShareController reports its
		// screen change as active.
		for (int i = 0; i < 200 && ShareController.instance.active; i++)
		{
			Host.frame();
			Thread.sleep(5);
		}
	}

	static Object field(Object owner, String name) throws Exception
	{
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void cursorWrapsAndSkipsContinueWithoutSaves() throws Exception
	{
		Host.launch();
		assertEquals(7, GameState.cursor);
		right(1);
		// 7 wraps to 0, then 0 goes to 2, skipping entry 1, continue, because no save exists.
		assertEquals(0, GameState.cursor);
		right(1);
		assertEquals(2, GameState.cursor);
	}

	@Test
	public void moreGamesCallsTheSdkAndTheMenuStaysUsable() throws Exception
	{
		Host.launch();
		// Two right taps from 7 land on entry 2.
		right(2);
		open(172, 422);
		assertEquals("More games", ShadowToast.getTextOfLatestToast());
		// The menu stays on its main screen, -1, and still moves: the next right tap goes to entry
		// 3.
		assertEquals(-1, GameState.screen);
		right(1);
		assertEquals(3, GameState.cursor);
	}

	@Test
	public void soundOffReleasesAndOnLoadsAndPlays() throws Exception
	{
		Host.launch();
		// Four left taps from 7 reach entry 3, the sound screen.
		left(4);
		open(172, 422);
		assertEquals(3, GameState.screen);
		Host.tap(565, 246);
		assertFalse(RuntimeFlags.soundSwitchOn);
		// Switching sound off releases the player and leaves the field null; switching it on
		// creates a new player and starts it.
		assertNull(field(SoundManager.instance, "player"));
		Host.tap(398, 246);
		assertTrue(RuntimeFlags.soundSwitchOn);
		MediaPlayer music = (MediaPlayer) field(SoundManager.instance, "player");
		assertTrue(music.isPlaying());
		// From here the shadow player fails the test on any call not valid in its state, so the
		// stop and restart below must follow MediaPlayer's state rules.
		shadowOf(music).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT); // as a device refuses
		SoundManager.instance.stopMusic();
		SoundManager.instance.playMusic(); // music stopped without a release starts again
		assertTrue(music.isPlaying());
		open(638, 364);
		assertEquals(-1, GameState.screen);
	}

	/** A finger from a bottom corner across the page, lifted, then the page's 1.2 s flip. */
	static void drag(int x0, int y0, int x1, int y1)
	{
		for (int i = 0; i <= 5; i++)
		{
			// Six pointer positions, i from 0 to 5, move the finger in fifths from start to end,
			// with a frame after each.
			GameEngine.pointers.put(0, new Point(x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5));
			Host.frame();
		}
		GameEngine.pointers.clear();
		Host.frame();
		// Moves the looper clock 1.3 s, past the flip, and the two frames that follow show the
		// result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		Host.frame();
		Host.frame();
	}

	@Test
	public void helpPagesCurlForwardAndBack() throws Exception
	{
		Host.launch();
		left(3);
		open(172, 422);
		PageCurlView pager = (PageCurlView) field(ShareController.instance, "pager");
		for (int page = 1; page <= 4; page++)
		{
			drag(770, 460, 150, 300);
			// Four forward curls from the right corner stop at page index 3, the last.
			assertEquals(Math.min(page, 3), pager.getImageIndex());
		}
		// A curl from the left corner turns back one page.
		drag(30, 460, 650, 300);
		assertEquals(2, pager.getImageIndex());
		open(400, 443);
		assertEquals(-1, GameState.screen);
	}

	@Test
	public void aboutAndBack() throws Exception
	{
		Host.launch();
		left(2);
		open(172, 422);
		// Two left taps from 7 reach entry 5, about.
		assertEquals(5, GameState.screen);
		open(725, 422);
		assertEquals(-1, GameState.screen);
	}

	static void click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void exitByEntrySixOrBackTwiceWithinTwoSeconds() throws Exception
	{
		MainActivity activity = Host.launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		left(1);
		// One left tap reaches entry 6, exit, which asks by dialog; the negative button keeps the
		// activity running.
		open(172, 422);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(first.isShowing());
		click(first, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// 2.1 s passes, beyond the two-second window, so the next back press starts over with a
		// second toast and no dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, ShadowToast.shownToastCount());
		// A third press within two seconds of the second opens a new exit dialog, whose positive
		// button finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, second);
		click(second, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
