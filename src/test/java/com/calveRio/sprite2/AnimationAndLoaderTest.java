/*
 * Drives AnimatedSprite one draw at a time to pin how setAnimation picks a frame set, resets or
 * keeps the frame, and raises finished for looping and play-once animations, then loads the real
 * texture and sprite-sheet packs under Robolectric. The animation tests build their own frame
 * table on the shared SpriteSheet.instance, so they replace whatever an earlier test loaded there.
 * The texture test calls Host.launch and clears TextureCache first, because the cache is static
 * and shared between tests.
 */
package com.calveRio.sprite2;

import android.graphics.Bitmap;

import com.calveRio.controller.Host;
import com.calveRio.texture.TextureCache;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/**
 * AnimatedSprite.setAnimation(int, boolean) against what its callers need,
 * and the texture and sprite-sheet loaders on the game's packs.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationAndLoaderTest
{
	/** A sprite on sheet 0 whose frame set k has LENGTHS[k] frames (no parts: nothing is drawn), a frame per draw. */
	private static final int[] LENGTHS = { 3, 5, 4, 4, 2 };

	private static AnimatedSprite sprite()
	{
		// Replaces the shared sheet table with 24 empty sheets; only sheet 0 gets frame sets, each
		// frame an empty int array, so a draw advances the frame without drawing anything.
		SpriteSheet.instance.frames = new int[24][][][];
		SpriteSheet.instance.frames[0] = new int[LENGTHS.length][][];
		for (int k = 0; k < LENGTHS.length; k++)
			SpriteSheet.instance.frames[0][k] = new int[LENGTHS[k]][0];
		AnimatedSprite s = new AnimatedSprite()
		{
			@Override
			public void update()
			{
			}
		};
		// A frameDelay of 0 makes every draw step one frame, and the emptied update leaves draw as
		// the only thing that moves the animation.
		s.visible = true;
		s.frameDelay = 0;
		return s;
	}

	/** 'T' for each draw that raised finished, '.' otherwise, then the frame shown. */
	private static String draws(AnimatedSprite s, int n)
	{
		String r = "";
		for (int i = 0; i < n; i++)
		{
			s.draw(null, null);
			r += s.finished ? "T" : ".";
		}
		return r + s.frameIndex;
	}

	@Test
	public void aLoopRaisesFinishedAtEveryCycleEndAndCountsRepeatsSetAfterTheCall()
	{
		AnimatedSprite s = sprite();
		s.setAnimation(0, true); // walk, dying, status loops, blast timer
		// Each draw moves to the next frame, and finished is raised when the last frame, index 2,
		// is reached: at draws 2, 5 and 8.
		assertEquals(".T..T..T2", draws(s, 8)); // frame set 0: three frames, looping
		s.setAnimation(0, true); // the same animation keeps its frame
		assertEquals(2, s.frameIndex);
		s.setAnimation(1, true);
		assertEquals(0, s.frameIndex);
		assertEquals("T.0", draws(s, 2)); // stride 4: animation 1 plays frame set 4, two frames
		s.setAnimation(0, true);
		s.repeatCount = 3; // finished on the third cycle only
		// After the reset the index runs 1, 2, 0, 1, 2, 0, 1, 2; the third time it reaches 2, at
		// draw 8, finished is raised.
		assertEquals(".......T2", draws(s, 8));
	}

	@Test
	public void playOnceRaisesFinishedOnceAndHoldsItsLastFrame()
	{
		AnimatedSprite s = sprite();
		s.animationStride = 1; // towers and soldiers
		s.setAnimation(2, true); // an effect's loop, then its play-once follow-up
		// Stride 1 maps animation 2 to set 2, which has four frames: indexes 1, 2 and 3, with
		// finished on the third draw.
		assertEquals("..T3", draws(s, 3));
		s.setAnimation(3, false); // and monster mode 3
		// Set 3 plays 1, 2, 3 with finished at the third draw, then holds frame 3 with finished
		// cleared for the remaining six draws.
		assertEquals("..T......3", draws(s, 9));
		s.setAnimation(3, false);
		assertEquals(".3", draws(s, 1));
	}

	@Test
	public void texturePackDecodesNowDefersOnRequestAndSkipsCachedIds() throws Exception
	{
		Host.launch();
		TextureCache.clear();
		TextureCache.loadBitmaps(new int[] { 192 });
		assertNull(TextureCache.getBitmap(192)); // deferred: only located
		Bitmap pause = TextureCache.getBitmap(183);
		assertEquals(64, pause.getWidth());
		// loadDeferred decodes an id that loadBitmaps had only located; the panel comes out 400 by
		// 240.
		TextureCache.loadDeferred(192);
		Bitmap panel = TextureCache.getBitmap(192);
		assertEquals(400, panel.getWidth());
		assertEquals(240, panel.getHeight());
		TextureCache.loadBitmaps(new int[] { 183 }); // both cached: skipped, and the old locations are gone
		TextureCache.loadDeferred(183);
		TextureCache.loadDeferred(192);
		// assertSame shows that the cached bitmaps survive, because neither loadBitmaps nor
		// loadDeferred decodes an id already in the cache again.
		assertSame(pause, TextureCache.getBitmap(183));
		assertSame(panel, TextureCache.getBitmap(192));
	}

	@Test
	public void spriteSheetsLoadTheirFramesAndDecodeExactlyTheBitmapsTheyUse() throws Exception
	{
		Host.launch();
		SpriteSheet s = SpriteSheet.instance;
		s.load(new int[] { 16, 3 });
		assertNull(s.frames[0]);
		Set<Integer> used = new TreeSet<Integer>(), decoded = new TreeSet<Integer>();
		for (int id : new int[] { 3, 16 })
		{
			// Each frame holds triples; the first value of each triple indexes frameInfo, whose
			// first entry is the bitmap index that part draws from.
			assertEquals(32, s.frames[id].length);
			for (int[][] set : s.frames[id])
				for (int[] frame : set)
					for (int k = 0; k < frame.length; k += 3)
						used.add(s.frameInfo[frame[k]][0]);
		}
		for (int i = 0; i < s.bitmaps.length; i++)
			if (s.bitmaps[i] != null)
				decoded.add(i);
		assertFalse(used.isEmpty());
		// The two sets must match exactly: no bitmap is decoded that no frame of sheets 3 or 16
		// refers to, and none that they refer to is left out.
		assertEquals(used, decoded);
	}
}
