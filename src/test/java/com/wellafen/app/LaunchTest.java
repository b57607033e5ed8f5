/*
 * Starts the app with the engine's own threads running and checks that it moves from loading to
 * the menu, then moves the menu cursor with touches that travel through the view to the engine.
 */
package com.wellafen.app;

import android.view.MotionEvent;

import com.calveRio.controller.GameEngine;
import com.calveRio.controller.Host;
import com.wellafen.game.GameMenuCanvas;
import com.wellafen.hint.GameState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app launched in its host loads, hands over to the menu, and the menu takes a tap through the engine's threads. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@After
	public void stop() throws InterruptedException
	{
		// Stops the threads that launchRunning started, so they do not keep running into the next
		// test.
		Host.stopThreads();
	}

	@Test
	public void launchLoadsThenMenuTakesTapsThroughTheEngineThreads() throws Exception
	{
		MainActivity activity = Host.launchRunning();
		// The loader may already have handed over by the time this check runs, so either scene is
		// accepted.
		assertTrue(Host.scene() == activity.loadingScene || Host.scene() == activity.menuScene);
		Host.waitFor(() -> Host.scene() == activity.menuScene && GameEngine.getInstance().acceptingInput);
		assertEquals(7, GameState.cursor);

		Host.touch(319, 419);
		// right arrow from entry 7 wraps to 0
		Host.waitFor(() -> GameState.cursor == 0);
		assertTrue(Host.scene() instanceof GameMenuCanvas);

		// a cancelled gesture leaves no touch held: the arrow sees it gone (0 to 2, continue skipped)
		Host.touch(319, 419, MotionEvent.ACTION_CANCEL);
		Host.waitFor(() -> GameEngine.pointers.isEmpty() && GameState.cursor == 2);
	}
}
