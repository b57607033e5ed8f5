package com.calveRio.sprite2;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.GameApp;
import com.calveRio.sprite.Sprite;

/**
 * Draws the current frame from SpriteSheet.instance and advances it after every frameDelay
 * milliseconds.
 */
public abstract class AnimatedSprite extends Sprite {
	public int spriteIndex;
	public int animation;
	public int frameSet;
	public int repeatCount;
	public int frameIndex;
	public boolean finished;
	private long lastTime;
	public int frameDelay = 50;
	public int animationStride = 4;
	public int seq = 0;
	private int[][][] frames;
	public int offset;
	private int index;
	public boolean changed;
	private int lastOffset;
	private int lastFrame;
	public int endAnimation;
	public boolean visible;
	/** Frame selector some owners switch on; nothing sets it, so it stays 0. */
	public int flip;
	/** 0 for setAnimation(int, int); 1 looping and 2 play-once set by setAnimation(int, boolean). */
	private int playMode;

	/**
	 * frameIndex restarts only when the animation changes, so repeating the same animation keeps
	 * its progress.
	 */
	public void setAnimation(int _animation, int _repeatCount)
	{
		if (animation != _animation)
		{
			animation = _animation;
			frameIndex = 0;
		}
		repeatCount = _repeatCount;
	}

	/**
	 * Looping (_loop) or play-once animation: finished is raised on reaching the last frame of the
	 * last repeat (repeatCount, 1 unless set after this call, counts loops down to 1). A looping
	 * animation then raises it on every loop; a play-once animation holds its last frame.
	 */
	public void setAnimation(int _animation, boolean _loop)
	{
		setAnimation(_animation, 1);
		endAnimation = _animation;
		playMode = _loop ? 1 : 2;
	}

	@Override
	public void draw(Canvas _canvas, Paint _paint)
	{
		// width and height hold the draw origin taken from left and top.
		width = left;
		height = top;

		frames = SpriteSheet.instance.frames[spriteIndex];
		// With frameSet 1, animation 2 and stride 4, frame set 9 is drawn.
		offset = frameSet + animation * animationStride;
		index = offset;

		if (visible)
		{
			// each frame part is a triple: frame info index, x offset, y offset
			for (int index2 = 0; index2 < frames[index][frameIndex].length; index2 += 3)
			{
				GameApp.renderer.drawImage(
						_canvas,
						_paint,
						SpriteSheet.instance.bitmaps[SpriteSheet.instance.frameInfo[frames[index][frameIndex][index2]][0]],
						(width + frames[index][frameIndex][index2 + 1]),
						(height + frames[index][frameIndex][index2 + 2]),
						SpriteSheet.instance.frameInfo[frames[index][frameIndex][index2]][1]);
			}
		}

		if (visible)
		{
			finished = false;
			if (GameApp.now() - lastTime >= frameDelay)
			{
				lastTime = GameApp.now();
				++frameIndex;
				// finished is set on reaching the last frame while one repeat remains.
				if (frameIndex == frames[index].length - 1 && repeatCount == 1)
				{
					finished = true;
				}
				if (frameIndex >= frames[index].length)
				{
					frameIndex = 0;
					if (playMode > 0 && repeatCount > 1)
					{
						repeatCount--;
					}
					if (playMode == 2)
					{
						frameIndex = frames[index].length - 1;
					}
					// When endAnimation equals animation it loops without counting; otherwise it
					// switches to endAnimation after repeatCount loops.
					if (endAnimation != animation)
					{
						repeatCount--;
						if (repeatCount <= 0)
						{
							animation = endAnimation;
						}
					}
				}
			}
			// changed is true only when the frame set or frame differs from the previous draw.
			if (lastOffset == offset
					&& lastFrame == frameIndex)
			{
				changed = false;
			}
			else
			{
				lastOffset = offset;
				lastFrame = frameIndex;
				changed = true;
			}
		}
	}
}
