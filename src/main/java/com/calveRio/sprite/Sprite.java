package com.calveRio.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Elementary game element that can be updated and drawn.
 */
public abstract class Sprite {
	/**
	 * Position and size default to zero; nothing in this class reads or changes them, subclasses
	 * own them.
	 */
	public int top = 0;
	public int left = 0;
	public int width = 0;
	public int height = 0;

	/**
	 * Change any internal state of the sprite
	 */
	public abstract void update();

	/**
	 * Draw the sprite.
	 * 
	 * @param canvas
	 *            The canvas to draw into (the engine's frame buffer).
	 * @param paint
	 *            An existing paint object that may be used (and augmented)
	 *            during the draw phase.
	 */
	public abstract void draw(Canvas canvas, Paint paint);

}
