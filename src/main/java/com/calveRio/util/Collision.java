/*
 * Stateless geometry helpers, shared through GameApp.collision, in screen coordinates.
 */
package com.calveRio.util;

import android.graphics.Point;

/**
 * Axis-aligned rectangle tests and polar steps (angle 0 = up, clockwise, y grows downward).
 */
public final class Collision {

	/** Rectangles are top-left plus size; touching edges do not overlap. */
	public boolean overlaps(int _x1, int _y1, int _w1, int _h1, int _x2, int _y2, int _w2, int _h2)
	{
		// Example: (0, 0, 10, 10) and (10, 0, 10, 10) share an edge, and 10 < 10 fails, so they do
		// not overlap.
		return _x1 < _x2 + _w2 && _x2 < _x1 + _w1 && _y1 < _y2 + _h2 && _y2 < _y1 + _h1;
	}

	/** Step of _length in degrees _angle: 90 gives (+_length, 0), 180 gives (0, +_length). */
	public Point polarOffset(int _angle, int _length)
	{
		double a = Math.toRadians(_angle);
		// Angle 0 yields (0, -_length), straight up.
		return new Point((int) Math.round(_length * Math.sin(a)), (int) -Math.round(_length * Math.cos(a)));
	}
}
