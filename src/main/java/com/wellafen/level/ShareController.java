/*
 * Draws screen overlays: a fade to black over a captured frame, a page-curl viewer with blinking
 * arrows, a rotating loading image and the sound settings panel. It also provides angle and
 * circle-overlap helpers. captureScreen copies GameEngine.frameBuffer and starts the fade.
 * drawFade must then run each frame until active turns false. Touches in the bottom corners arm
 * the viewer; after that, all touches go to PageCurlView. The draw method disarms the viewer when
 * the pager reaches state 5. The static instance is replaced by each new object.
 */
package com.wellafen.level;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;

import com.calveRio.GameApp;
import com.calveRio.controller.GameEngine;
import com.calveRio.graphics.Renderer;
import com.calveRio.texture.TextureCache;
import com.wellafen.audio.SoundManager;
import com.wellafen.audio.Sounds;
import com.wellafen.hint.RuntimeFlags;

import java.util.TreeMap;

public final class ShareController
{
	public final String tag = "ShareCtrl";
	public static Bitmap sharedBitmap;
	public Canvas sharedCanvas;
	public Paint sharedPaint;
	Canvas bitmapCanvas;
	Paint bitmapPaint;
	Bitmap bitmap;
	public boolean active = false;
	private int fadeState;
	private int fadeAlpha;
	private int stepDelay = 20;
	private long lastStepTime;
	public static ShareController instance = new ShareController();
	private boolean firstRun = true;
	private int blinkStep;
	private long lastBlinkTime;
	private int blinkAlpha;
	private boolean triggered;
	private long lastAnimTime;
	private int frameIndex;
	private int angle;
	private int[] pageIds = new int[] { 141, 142, 143, 144 };

	private PageCurlView pager = new PageCurlView(pageIds);
	private int tapSoundCount = 0;
	public boolean touchDown = false;

	public ShareController()
	{
		ShareController.instance = this;
	}

	/**
	 * Returns a clockwise angle from screen-up, or -1 when both points are the same. It takes the
	 * angle from the asin of the horizontal share of the distance, then picks the quadrant. From
	 * (10,10): the point (10,0) gives 0, (20,10) gives 90, (10,20) gives 180 through the x-equal
	 * rule, and (0,10) gives 270.
	 */
	public static int angleBetween(Point p1, Point p2)
	{
		double x1 = p1.x;
		double y1 = p1.y;
		double x2 = p2.x;
		double y2 = p2.y;
		int i = 0;

		if (x1 != x2 || y1 != y2)
		{
			double dx = Math.abs(Math.abs(x2) - Math.abs(x1));
			double dy = Math.abs(Math.abs(y2) - Math.abs(y1));
			double dist = Math.sqrt(dx * dx + dy * dy);
			double sin = dx / dist;
			int angle = (int) Math.toDegrees(Math.asin(sin));

			if (x2 > x1)
			{
				i = 180;
				if (y2 <= y1) i = angle;
				else i -= angle;
			}
			else if (x2 < x1)
			{
				if (y2 >= y1) i = 180 + angle;
				else i = 360 - angle;
			}
			else i = angle;
			if (x2 == x1 && y2 > y1) i += 180;
			return Math.abs(i);
		}
		return -1;
	}

	/**
	 * The width is fixed at 800. Alpha is reset to 255 afterward so later draws with p are opaque.
	 */
	public static void fillScreen(Canvas c, Paint p, int alpha, int height)
	{
		p.setStyle(Style.FILL);
		p.setColor(Color.BLACK);
		p.setAlpha(alpha);
		c.drawRect(0, 0, 800, height, p);
		p.setAlpha(255);
	}

	/**
	 * Tests whether two circles touch or overlap. A cheap bounding-box check rejects far points
	 * first. For radii 5 and 5 with centers (0,0) and (6,8): range is 10 and the squared distance
	 * is 100, which is not more than 100, so the result is true.
	 */
	public static boolean isInRange(int px, int py, int pr, int ex, int ey,
			int er)
	{
		int range = pr + er;
		if (Math.abs(ex - px) <= range && Math.abs(ey - py) <= range)
		{
			int w = Math.abs(ex - px);
			int h = Math.abs(ey - py);
			int dist = w * w + h * h;

			if (range * range >= dist) return true;

			return false;
		}
		return false;
	}

	public static void drawBlackOverlay(Canvas c, Paint p)
	{
		fillScreen(c, p, 200, 480);
	}

	public static void drawSoundSettings(Canvas c, Paint p)
	{
		Renderer.drawImage(c, p, TextureCache.getBitmap(9), 400, 240, 0);
		Renderer.drawImage(c, p, TextureCache.getBitmap(15), 410, 247, 0);
		Renderer.drawImage(c, p, TextureCache.getBitmap(26), 410, 250, 0);
		Renderer.drawImage(c, p, TextureCache.getBitmap(25), 670, 385, 8);

		// The switch knob sits at x 403 when sound is on and at x 549 when it is off.
		if (RuntimeFlags.soundSwitchOn)
			Renderer.drawImage(c, p, TextureCache.getBitmap(27), 403, 216, 5);

		else
			Renderer.drawImage(c, p, TextureCache.getBitmap(27), 549, 216, 5);

	}

	public final void captureScreen()
	{
		active = true;

		// The snapshot bitmap, canvas and paint are created on the first capture and reused for
		// every later one.
		if (bitmap == null)
		{
			bitmap = Bitmap.createBitmap(800, 480, Config.RGB_565);
			bitmapCanvas = new Canvas(bitmap);
			bitmapPaint = new Paint();
		}

		Renderer.drawImage(bitmapCanvas, bitmapPaint, GameEngine.frameBuffer, 0, 0, 5);

		fadeState = 1;
		fadeAlpha = 0;
	}

	public final void drawFade(Canvas c, Paint p)
	{
		if (active)
		{
			// Each step waits at least stepDelay ms. In state 1, alpha goes 0, 40, up to 240, then
			// 280, which is clamped to 255 after seven steps. In state 2, alpha drops by 60 from
			// 255 down to 15, then to -45, which is clamped to 0 after five steps; that ends the
			// fade and clears active.
			switch (fadeState)
			{
				case 1:
					Renderer.drawImage(c, p, bitmap, 0, 0, 5);
					c.save();
					c.clipRect(0, 0, 800, 480);
					p.setColor(Color.BLACK);
					p.setStyle(Style.FILL);
					p.setAlpha(fadeAlpha);
					c.drawRect(0, 0, 800, 480, p);
					p.setAlpha(255);
					c.restore();
					if (GameApp.now() - lastStepTime >= stepDelay)
					{
						lastStepTime = GameApp.now();
						fadeAlpha += 40;
						if (fadeAlpha >= 255)
						{
							fadeAlpha = 255;
							fadeState = 2;
						}
					}
					break;

				case 2:
					c.save();
					c.clipRect(0, 0, 800, 480);
					p.setColor(Color.BLACK);
					p.setStyle(Style.FILL);
					p.setAlpha(fadeAlpha);
					c.drawRect(0, 0, 800, 480, p);
					p.setAlpha(255);
					c.restore();

					if (GameApp.now() - lastStepTime >= stepDelay)
					{
						lastStepTime = GameApp.now();
						fadeAlpha -= 60;

						if (fadeAlpha <= 0)
						{
							fadeAlpha = 0;
							fadeState = 0;
							active = false;
						}
					}
					break;
			}
		}
	}

	public final void onTouch(TreeMap<Integer, Point> pointers)
	{
		// Only pointer id 0 can arm the viewer, and only inside the bottom-left region (x<200) or
		// bottom-right region (x>600), both below y 380.
		Point p = pointers.get(0);

		if (p != null)
			if (!triggered)
				if (p.x < 200 && p.y > 380) triggered = true;
				else if (p.x > 600 && p.y > 380) triggered = true;
		if (triggered) pager.onTouch(pointers);
	}

	public final void ensureSharedBitmap()
	{
		if (sharedBitmap == null)
		{
			// The bitmap is static and is created once per process. The canvas and paint belong to
			// the object that created it.
			sharedBitmap = Bitmap.createBitmap(800, 480, Config.RGB_565);
			sharedCanvas = new Canvas(sharedBitmap);
			sharedPaint = new Paint();
		}
	}

	public final void reset()
	{
		triggered = false;
		pager.reset();
	}

	public final void draw(Canvas c, Paint p)
	{
		pager.drawPage(c, p);

		if (pager.getState() == 5)
		{
			triggered = false;
			pager.clearTouch();
		}

		// The left arrow shows when the page is past the first, and the right arrow shows when the
		// index is below 3, the last of the four pages.
		if (pager.getImageIndex() > 0)
		{
			p.setAlpha(blinkAlpha);
			Renderer.drawImageFlipped(c, p, TextureCache.getBitmap(50), 36, 445, 6);
			p.setAlpha(255);
		}

		if (pager.getImageIndex() < pageIds.length - 1)
		{
			p.setAlpha(blinkAlpha);
			Renderer.drawImageFlipped(c, p, TextureCache.getBitmap(50), 762, 445, 2);
			p.setAlpha(255);
		}

		Renderer.drawImage(c, p, TextureCache.getBitmap(157), 400, 453, 0);

		// Every 50 ms the arrow alpha moves by 10 between 100 and 255. Both values start at 0, so
		// the first tick clamps alpha to 100 and sets the step to +10.
		if (GameApp.now() - lastBlinkTime > 50)
		{
			lastBlinkTime = GameApp.now();
			blinkAlpha += blinkStep;

			if (blinkAlpha >= 255)
			{
				blinkAlpha = 255;
				blinkStep = -10;
			}
			else if (blinkAlpha <= 100)
			{
				blinkAlpha = 100;
				blinkStep = 10;
			}
		}
	}

	public final boolean isFinished()
	{
		// The viewer counts as finished once the pager holds no last touch.
		return pager.getLastTouch() == null;
	}

	public final void playTapSound()
	{
		if (touchDown)
		{
			// The chime plays once per touch; a call with no touch resets the counter so the
			// next touch plays it again.
			if (tapSoundCount == 0)
			{
				SoundManager.instance.playSound(Sounds.BUTTON);
				tapSoundCount++;
			}
		}
		else tapSoundCount = 0;
	}

	public final void drawSpinner(Canvas c, Paint p)
	{
		Renderer.drawImage(c, p, TextureCache.getBitmap(9), 0, 0, 5);
		Renderer.drawRotated(c, p, TextureCache.getBitmap(10), 92, 92, angle, 400, 191);
		c.drawBitmap(TextureCache.getBitmap(11), 339, 129, p);

		if (GameApp.now() - lastAnimTime > 80)
		{
			lastAnimTime = GameApp.now();
			frameIndex++;
			// frameIndex cycles from 0 to 7, advancing every 80 ms. The angle instead moves 10
			// degrees on each call, whatever the time, and 370 wraps to 10.
			if (frameIndex > 7) frameIndex = 0;
		}
		angle += 10;
		if (angle > 360) angle -= 360;
	}
}
