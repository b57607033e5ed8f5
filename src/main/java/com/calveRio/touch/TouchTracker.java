package com.calveRio.touch;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.calveRio.GameApp;

import java.util.Map;
import java.util.TreeMap;

/**
 * Follows a single touch inside a rectangle centred on x and y, and reports once when that touch
 * lifts or leaves.
 */
public final class TouchTracker
{
	private Point point = new Point();
	private boolean found = false;
	private int trackedKey = -1;
	private boolean released = false;
	private int x = 0;
	private int y = 0;
	private int width = 2;
	private int height = 2;

	/**
	 * Bounds are a centre plus size: x 50 with width 10 covers 45 to 55.
	 */
	public final void setBounds(int _x, int _y, int _width, int _height)
	{
		x = _x;
		y = _y;
		width = _width;
		height = _height;
	}

	public final void draw(Canvas canvas, Paint paint)
	{
		if (GameApp.debugDraw)
		{
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(
					x - width / 2,
					y - height / 2,
					(x + width / 2),
					(y + height / 2),
					paint);
		}
	}

	/**
	 * While nothing is tracked, the last matching touch in key order is taken. A release is
	 * reported only if isPressed runs before the next handleTouch clears found.
	 */
	public final void handleTouch(TreeMap<Integer, Point> _touches)
	{
		if (trackedKey == -1)
		{
			found = false;
			for (Map.Entry<Integer, Point> entry : _touches.entrySet())
			{
				Point point = entry.getValue();
				// The touch point is tested as a 1 by 1 rectangle.
				if (GameApp.collision.overlaps(
						x - width / 2,
						y - height / 2,
						width,
						height,
						point.x,
						point.y,
						1,
						1))
				{
					trackedKey = entry.getKey();
				}
			}
		}
		else
		{
			found = true;
			Point point = _touches.get(trackedKey);
			// the tracked touch was lifted or left the area
			if (point == null
					|| !GameApp.collision.overlaps(
							x - width / 2,
							y - height / 2,
							width,
							height,
							point.x,
							point.y,
							1,
							1))
			{
				trackedKey = -1;
				released = true;
			}
		}
	}

	public final boolean isPressed()
	{
		boolean isReleased = found && released;
		released = false;
		return isReleased;
	}
}
