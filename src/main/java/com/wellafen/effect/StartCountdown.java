/*
 * Runs a timed sequence with sprite sheet 47 and image 46 inside draw, driven only by
 * GameApp.now(). Stage 0 holds for 1000 time units, stage 1 steps through digitPositions, and
 * stage 2 scrolls the last frames right until x passes 735. Stage 3 draws nothing from the sheet.
 * Once stage leaves 0, image 46 swings through sweepAngles and then holds its final angle.
 */
package com.wellafen.effect;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.GameApp;
import com.calveRio.texture.TextureCache;

public final class StartCountdown {
	private int stage;
	private int phase;
	private int frame_index;
	/**
	 * Must stay declared before sweepAngles, because Java rejects the forward reference in that
	 * initializer.
	 */
	private int baseOffset = 30;
	/**
	 * The angles settle around 90 - baseOffset, which is 60, and phase 1 then holds that angle.
	 */
	private int[] sweepAngles = { 0, 5, 20, 100 - baseOffset, 95 - baseOffset,
			90 - baseOffset, 85 - baseOffset, 80 - baseOffset, 85 - baseOffset,
			90 - baseOffset, 94 - baseOffset, 98 - baseOffset, 94 - baseOffset,
			90 - baseOffset, 87 - baseOffset, 84 - baseOffset, 87 - baseOffset,
			90 - baseOffset, 92 - baseOffset, 94 - baseOffset, 92 - baseOffset,
			90 - baseOffset, 89 - baseOffset, 90 - baseOffset };
	/**
	 * Each entry is x, y and sheet frame, shown one per 100 time units. The last four entries
	 * repeat the same values.
	 */
	private int[][] digitPositions = { { 527, 145, 1 }, { 527, 155, 1 },
			{ 527, 175, 1 }, { 527, 275, 2 }, { 527, 415, 3 },
			{ 527, 415, 3 }, { 527, 415, 3 }, { 527, 415, 3 } };
	private int[] finalFrameSeq = { 4, 5, 6 };
	private int finalScrollX = 536;
	/**
	 * Times stage 0's wait and afterwards the sweep steps. The sweep counts from the moment stage
	 * 0 ends.
	 */
	private long lastStageTime;
	private long lastFrameTime;
	private int sweep_index;

	public final void reset() {
		this.frame_index = 0;
		this.sweep_index = 0;
		this.stage = 0;
		this.phase = 0;
		this.finalScrollX = 536;
		this.lastStageTime = GameApp.now();
	}

	public final void draw(Canvas g, Paint p) {
		GameApp.renderer.drawImage(g, p, TextureCache.getBitmap(43), 401, 222, 0);
		switch (this.stage) {
		case 0:
			GameApp.renderer.drawFrame(g, p, TextureCache.getBitmap(47), 527, 140, 0, 7, 0);
			if (GameApp.now() - this.lastStageTime > 1000L) {
				this.lastStageTime = GameApp.now();
				this.stage = 1;
			}
			break;
		case 1:
			int index = this.frame_index;
			int digitX = this.digitPositions[index][0];
			int digitY = this.digitPositions[index][1];
			int digitFrame = this.digitPositions[index][2];
			GameApp.renderer.drawFrame(g, p, TextureCache.getBitmap(47), digitX, digitY, digitFrame, 7, 0);
			if (GameApp.now() - this.lastFrameTime > 100L) {
				this.lastFrameTime = GameApp.now();
				this.frame_index += 1;
				if (this.frame_index >= this.digitPositions.length) {
					this.frame_index = 0;
					this.stage = 2;
				}
			}
			break;
		case 2:
			GameApp.renderer.drawFrame(g, p, TextureCache.getBitmap(47), this.finalScrollX, 420,
					this.finalFrameSeq[this.frame_index], 7, 0);
			if (GameApp.now() - this.lastFrameTime > 100L) {
				this.lastFrameTime = GameApp.now();
				this.frame_index += 1;
				// x moves 10 per step from 536, so stage 3 begins after 20 steps, at 736. Frames
				// cycle through 4, 5 and 6 meanwhile.
				this.finalScrollX += 10;
				if (this.frame_index >= this.finalFrameSeq.length)
					this.frame_index = 0;
				if (this.finalScrollX > 735)
					this.stage = 3;
			}
			break;
		case 3:
		}
		switch (this.stage) {
		case 0:
			GameApp.renderer.drawImage(g, p, TextureCache.getBitmap(46), 401, 140, 0);
			break;
		default:
			switch (this.phase) {
			case 0:
				GameApp.renderer.drawRotated(g, p, TextureCache.getBitmap(46), 0, 0, this.sweepAngles[this.sweep_index], 279, 103);
				if (GameApp.now() - this.lastStageTime > 100L) {
					this.lastStageTime = GameApp.now();
					this.sweep_index += 1;
					if (this.sweep_index >= this.sweepAngles.length) {
						this.sweep_index = (this.sweepAngles.length - 1);
						this.phase = 1;
					}
				}
				break;
			case 1:
				GameApp.renderer.drawRotated(g, p, TextureCache.getBitmap(46), 0, 0, 90 - baseOffset, 279, 103);
			}
		}
		// These two images are drawn every frame, whatever the stage.
		GameApp.renderer.drawImage(g, p, TextureCache.getBitmap(69), 86, 434, 0);
		GameApp.renderer.drawImage(g, p, TextureCache.getBitmap(25), 755, 434, 0);
	}
}
