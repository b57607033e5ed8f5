/*
 * Holds process-wide statics that every scene reaches without a reference: the Resources that
 * asset loaders read through, foreground and debug flags, one shared Renderer and Collision, a
 * millisecond clock and a random source. setResources must run before any loader opens an asset.
 */
package com.calveRio;

import android.content.res.Resources;
import android.util.Log;

import com.calveRio.graphics.Renderer;
import com.calveRio.util.Collision;

import java.util.Random;

/**
 * Static access to the application's resources, clock, random numbers and drawing helpers.
 */
public final class GameApp {

	/** Resources stored by setResources; the loaders read assets through it. */
	public static Resources resources;
	/** Set while the activity is in the foreground. */
	public static boolean foreground;
	/** When true, touch areas outline their bounds. */
	public static boolean debugDraw;
	/** Drawing: anchored, strip cells, progress, scaled, rotated, numbers, text. */
	public static final Renderer renderer = new Renderer();
	/** Rectangle tests and polar steps. */
	public static final Collision collision = new Collision();
	/**
	 * One generator for the whole process, so both random overloads draw from the same sequence.
	 */
	private static final Random rnd = new Random();

	public static void setResources(Resources _resources)
	{
		resources = _resources;
	}

	public static void log(String _tag, String _message)
	{
		Log.d(_tag, _message);
	}

	/** Milliseconds, the one clock all timers compare against. */
	public static long now()
	{
		return System.currentTimeMillis();
	}

	/** Uniform value in [0, _n). */
	public static int random(int _n)
	{
		return rnd.nextInt(_n);
	}

	/** Uniform value in [_a, _b], both inclusive. */
	public static int random(int _a, int _b)
	{
		// Example: random(-6, 6) passes a bound of 6 - (-6) + 1 = 13, giving -6 to 6; with _b
		// below _a the bound is not positive and nextInt throws.
		return _a + rnd.nextInt(_b - _a + 1);
	}
}
