/*
 * Drives the app under Robolectric in one of two ways. launch starts the activity, stops the
 * engine's loops and settles; after that, frame, run, settle and tap replay one pass of each loop
 * on the test thread. launchRunning, touch and waitFor leave the loops running and work through
 * the real view and the main looper instead. Both ways read the engine's shared static scene,
 * canvas, paint, frame buffer and pointer map.
 */
package com.calveRio.controller;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.wellafen.app.MainActivity;
import com.wellafen.level.ShareController;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: launches the app in Robolectric as Android does, then stops the engine's threads and runs
 * their passes on the test thread (touches, update, draw, postFrame), so that every step is deterministic;
 * or leaves the threads running and taps through the game view, as the start does.
 */
public final class Host
{
	public static MainActivity launch() throws InterruptedException
	{
		// a later launch in the same class: canvases went with the earlier test's native objects
		if (GameEngine.instance != null)
		{
			// Drops the canvas left over from the earlier test before the relaunch.
			GameEngine.instance.canvas = null;
			new ShareController();
		}
		MainActivity activity = launchRunning();
		// The threads stop before settle, so from here on only the test's own frames run.
		stopThreads();
		settle();
		return activity;
	}

	/** Launches the app and leaves the engine's own threads running, as the start does; once a JVM. */
	public static MainActivity launchRunning()
	{
		// Gives every media source a default MediaInfo, so Robolectric's media player shadow
		// accepts the sounds the app loads.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** With the threads running: a finger down and up at a design-space point, through the game view. */
	public static void touch(int x, int y) throws InterruptedException
	{
		touch(x, y, MotionEvent.ACTION_UP);
	}

	/** As touch, the gesture ending with the given action: up, or cancel when a parent takes it over. */
	public static void touch(int x, int y, int end) throws InterruptedException
	{
		ViewGroup content = MainActivity.instance.findViewById(android.R.id.content);
		long t = SystemClock.uptimeMillis();
		content.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The pauses let the running engine threads pick up each event before the next one
		// arrives.
		Thread.sleep(150);
		content.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t + 150, end, x, y, 0));
		Thread.sleep(150);
	}

	/** With the threads running: the UI thread's messages until the condition holds, for at most 30 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Runs the main looper every 25 ms; the final assert fails the test if 30 s pass without
		// the condition holding.
		for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(25))
			shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.getAsBoolean());
	}

	public static void stopThreads() throws InterruptedException
	{
		GameEngine.getInstance().running = false;
		// Gives the loops time to see the flag and stop before the test drives the scene itself.
		Thread.sleep(200);
	}

	public static Scene scene()
	{
		return GameEngine.instance.scene;
	}

	/** One pass of the update and render threads, then the UI thread's pending messages. */
	public static void frame()
	{
		GameEngine engine = GameEngine.instance;
		// Follows the engine's pass order: touches and update, then clear and draw, then
		// postFrame. Idling the main looper last runs anything posted to the UI thread, such as
		// runOnUiThread work.
		engine.scene.handleTouches(GameEngine.pointers);
		engine.scene.update();
		GameEngine.frameBuffer.eraseColor(0);
		engine.scene.draw(engine.canvas, engine.paint);
		engine.scene.postFrame();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Frames for the given time. */
	public static void run(long ms) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(10))
			frame();
	}

	/** Frames until no load runs and the scene takes input. */
	public static void settle() throws InterruptedException
	{
		// At most 3000 frames about 5 ms apart; one last frame runs even when the loop exits at
		// once.
		for (int i = 0; i < 3000 && (MainActivity.instance.busy || !GameEngine.getInstance().acceptingInput); i++)
		{
			frame();
			Thread.sleep(5);
		}
		frame();
	}

	/** A finger down and up at a design-space point, a frame each. */
	public static void tap(int x, int y)
	{
		// Pointer 0 is down for one frame, then the map is empty for the next, which scenes read
		// as the finger lifting, since get(0) returns null.
		GameEngine.pointers.put(0, new Point(x, y));
		frame();
		GameEngine.pointers.clear();
		frame();
	}
}
