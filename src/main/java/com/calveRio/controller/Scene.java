package com.calveRio.controller;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.TreeMap;

/**
 * Game Scene.
 * 
 * Supply attach() operation to make this the scene run by GameEngine.
 * 
 * {@link Scene#handleTouches(TreeMap)}, {@link Scene#update()} and
 * {@link Scene#draw(Canvas, Paint)} are invoked in the engine's update thread;
 * {@link Scene#postFrame()} is invoked in the engine's render thread.
 */
public class Scene {

	/** Make the current scene be run by the game engine */
	public void attach() {
		// Replaces the current scene. Both engine threads read the scene on each pass, so the
		// switch takes effect on their next iteration.
		GameEngine.getInstance().setScene(this);
	}

	/** Internal logic update */
	public void update() {

	}

	/**
	 * Logic trigger run by the render thread
	 */
	public void postFrame() {

	}

	/** Draw the scene into the engine's frame buffer canvas */
	public void draw(Canvas canvas, Paint paint) {

	}

	/** Handle the current touch pointers */
	@SuppressWarnings("rawtypes")
	public void handleTouches(TreeMap pointers) {

	}

}
