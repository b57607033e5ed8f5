package com.wellafen.app;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.calveRio.controller.GameEngine;
import com.calveRio.controller.Host;
import com.wellafen.game.GameMenuCanvas;
import com.wellafen.hint.GameState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the app launched in its host loads, hands over to the menu, and the menu takes a tap through the engine's threads. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@After
	public void stop() throws InterruptedException
	{
		Host.stopThreads();
	}

	@Test
	public void launchLoadsThenMenuTakesTapsThroughTheEngineThreads() throws Exception
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Host.scene() == activity.modeController || Host.scene() == activity.secondController);
		waitFor(() -> Host.scene() == activity.secondController && GameEngine.getInstance().acceptingInput);
		assertEquals(7, GameState.cursor);

		ViewGroup content = activity.findViewById(android.R.id.content);
		long t = SystemClock.uptimeMillis();
		content.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 319, 419, 0));
		Thread.sleep(200);
		content.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 319, 419, 0));
		// right arrow from entry 7 wraps to 0
		waitFor(() -> GameState.cursor == 0);
		assertTrue(Host.scene() instanceof GameMenuCanvas);
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(condition.getAsBoolean());
	}
}
