/*
 * Runs the whole app under Robolectric with native graphics and saves screenshots. It builds
 * MainActivity, waits for each load to finish and for input to be accepted, replays the taps from
 * the taps system property as down and up events on the content view's first child, and writes the
 * engine's frame buffer as PNG files. Time passes for real on the engine threads, while pass moves
 * the main looper's clock by the same amount so that delayed UI messages run in step. Screens are
 * numbered in order, and a loading shot shares the number of the screen that follows it.
 */
package com.wellafen.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.calveRio.controller.GameEngine;
import com.calveRio.controller.Host;
import com.calveRio.controller.Scene;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, with Robolectric as its host: builds the manifest's application and MainActivity,
 * lets the engine threads run while the host's clock moves with the time that passes, taps the design-space points given in -Dtaps="x,y x,y ..." on the
 * GameSurfaceView and writes the frame buffer to target/screens/NN.png after the hand-over and after each tap,
 * and NN-loading.png while a load that a tap started runs.
 * Run: mvn -q test -Dtest=StartHost -Dtaps="319,419 172,422"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost
{
	@Test
	public void start() throws Exception
	{
		// The host's part: media info so that MediaPlayer.create gives a player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		File dir = new File("target/screens");
		dir.mkdirs();
		int shot = 0;
		settle();
		save(new File(dir, String.format("%02d.png", shot++)));
		// An empty or missing property splits to one empty string, which the loop skips, so only
		// the first screen is written.
		for (String tap : System.getProperty("taps", "").trim().split("\\s+"))
		{
			if (tap.isEmpty())
				continue;
			String[] xy = tap.split(",");
			// Divides the design-space point by the engine's scale to get the view coordinate that
			// the touch event carries.
			float x = Integer.parseInt(xy[0]) / GameEngine.getInstance().scaleX;
			float y = Integer.parseInt(xy[1]) / GameEngine.getInstance().scaleY;
			long down = SystemClock.uptimeMillis();
			content.getChildAt(0).onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
			pass(150);
			// The up event keeps the down time and is stamped 150 ms later, after that much time
			// has actually passed, so the view sees a 150 ms press.
			content.getChildAt(0).onTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, x, y, 0));
			pass(300);
			// Checked 300 ms after release: if the tap started a load that is still running, its
			// screen is saved under the number not yet used.
			if (MainActivity.instance.busy)
				save(new File(dir, String.format("%02d-loading.png", shot)));
			settle();
			save(new File(dir, String.format("%02d.png", shot++)));
		}
		GameEngine.getInstance().running = false;
		System.out.println("screens written to " + dir.getAbsolutePath());
	}

	/** Waits until no load is running and the scene takes input again. */
	private static void settle() throws InterruptedException
	{
		// At most 600 steps of 50 ms, about 30 s, and then 800 ms more in any case.
		for (int i = 0; i < 600 && (MainActivity.instance.busy || !GameEngine.getInstance().acceptingInput); i++)
			pass(50);
		pass(800);
	}

	/** Lets the given time pass, then moves the host's clock (scrollers, handler delays, toasts) on by as much, running the UI thread's messages due by then. */
	private static void pass(long ms) throws InterruptedException
	{
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void save(File file) throws Exception
	{
		// The update thread copies the frame buffer right after the scene has drawn a whole frame; till then the
		// scene's logic waits, and the scene comes back unless the program has moved to another meanwhile.
		Scene scene = Host.scene();
		// The one-element array and the latch let the render thread hand the copy back, and only
		// the first frame drawn is copied.
		Bitmap[] copy = new Bitmap[1];
		CountDownLatch drawn = new CountDownLatch(1);
		Scene still = new Scene()
		{
			@Override
			public void draw(Canvas canvas, Paint paint)
			{
				scene.draw(canvas, paint);
				if (copy[0] == null)
					copy[0] = GameEngine.frameBuffer.copy(Bitmap.Config.ARGB_8888, false);
				drawn.countDown();
			}
		};
		GameEngine.getInstance().setScene(still);
		drawn.await(5, TimeUnit.SECONDS);
		// Puts the original scene back only if the program has not switched scenes meanwhile;
		// otherwise the newer scene stays.
		if (Host.scene() == still)
			GameEngine.getInstance().setScene(scene);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			copy[0].compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
