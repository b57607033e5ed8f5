/*
 * Draws an animated scene in which a sprite walks along the pos path and is then replaced by a
 * second sprite at a fixed spot. Meanwhile starCount icons shrink in one after another and then
 * jitter with the shake offset. reset must run before draw, since it sizes the per-icon arrays and
 * starts the first icon. getStage tells the caller when the walk has ended.
 */
package com.wellafen.effect;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.GameApp;
import com.calveRio.texture.TextureCache;
import com.wellafen.app.MainActivity;
import com.wellafen.storage.GameConfig;

public final class IconRowAnimation {
	private int frame;
	/**
	 * Widths an icon passes through while shrinking, one step per 50 time units. The height is
	 * width*35/33, so a width of 150 gives 159.
	 */
	private int[] starSizes = { 200, 180, 150, 100, 50, 33 };
	/**
	 * Walk path of 26 x, y points, visited one per 50 time units.
	 */
	private int[][] pos = { { 0, 470 }, { 10, 462 }, { 20, 454 },
			{ 30, 446 }, { 40, 438 }, { 50, 430 }, { 60, 422 }, { 70, 414 },
			{ 80, 406 }, { 90, 398 }, { 100, 390 }, { 110, 382 },
			{ 120, 374 }, { 130, 366 }, { 140, 358 }, { 150, 350 },
			{ 160, 342 }, { 170, 337 }, { 180, 338 }, { 190, 339 },
			{ 200, 340 }, { 210, 341 }, { 220, 342 }, { 230, 343 },
			{ 240, 344 }, { 250, 345 } };
	// per icon: {size index, state (0 waiting, 1 shrinking, 2 placed)}
	private int[][] anim_states = new int[3][2];
	private long[] timers = new long[3];
	private int stage;
	private int y;
	private int index;
	private long lastFrameTime, lastIndexTime;
	private int x;

	/**
	 * reset sets GameConfig.starCount to 3 and sizes the per-star arrays from it; the caller may
	 * then lower starCount to the stars won, and draw shows that many.
	 */
	public final void reset() {
		this.x = 0;
		this.y = 470;
		this.index = 0;
		this.stage = 0;
		this.frame = 0;
		this.lastFrameTime = GameApp.now();
		GameConfig.starCount = 3;
		this.anim_states = new int[GameConfig.starCount][2];
		this.timers = new long[GameConfig.starCount];
		this.anim_states[0][1] = 1;
	}

	public final void draw(Canvas g, Paint p, int shakeX, int shakeY) {
		GameApp.renderer.drawImage(g, p, TextureCache.getBitmap(43), 400, 240, 0);
		GameApp.renderer.drawImage(g, p, TextureCache.getBitmap(40), 300 + shakeX, 240 + shakeY, 0);
		switch (this.stage) {
		case 1:
			GameApp.renderer.drawImage(g, p, TextureCache.getBitmap(42), 400 + shakeX, 388 + shakeY, 0);
		case 0:
		}
		switch (this.stage) {
		case 0:
			GameApp.renderer.drawFrame(g, p, TextureCache.getBitmap(44), this.x,
					this.y - 10, this.frame, 2, 0);
			// index stops at the last point: an increment past 25 is clamped back to 25 and moves
			// to stage 1, where sprite 82 replaces the walker.
			if (GameApp.now() - this.lastIndexTime > 50L) {
				this.lastIndexTime = GameApp.now();
				this.index += 1;
				if (this.index >= this.pos.length) {
					this.index = (this.pos.length - 1);
					this.stage = 1;
				}
				this.x = this.pos[this.index][0];
				this.y = this.pos[this.index][1];
			}
			break;

		default:
			GameApp.renderer.drawFrame(g, p, TextureCache.getBitmap(82), 250, 335, this.frame, 2, 0);
		}
		// frame alternates between 0 and 1 every 200 time units and feeds both sprite draws.
		if (GameApp.now() - this.lastFrameTime > 200L) {
			this.lastFrameTime = GameApp.now();
			this.frame += 1;
			if (this.frame > 1)
				this.frame = 0;
		}
		int i = 0;
		// starCount must not exceed the array size set in reset. Icon i sits at x = 400 + 50*i,
		// which gives 400, 450 and 500 for three icons.
		while (i < GameConfig.starCount) {
			switch (this.anim_states[i][1]) {
			case 1:
				GameApp.renderer.drawImage(g, p, TextureCache.getBitmap(167), 400 + 50 * i, 240, 0);
				int iconWidth = this.starSizes[this.anim_states[i][0]];
				int iconHeight = iconWidth * 35 / 33;
				GameApp.renderer.drawScaled(g, p, TextureCache.getBitmap(41), 400 + 50 * i - 
						iconWidth / 2, 240 - iconHeight / 2, iconWidth, iconHeight);
				if (GameApp.now() - this.timers[i] > 50L) {
					this.anim_states[i][0] += 1;
					// After the 33 step the icon is placed, the next icon (if any) starts
					// shrinking, and startShake is called on the battle scene.
					if (this.anim_states[i][0] >= this.starSizes.length) {
						this.anim_states[i][0] = 0;
						this.anim_states[i][1] = 2;
						if (i < this.anim_states.length - 1) {
							this.anim_states[i + 1][1] = 1;
						}
						MainActivity.instance.battleScene.startShake(1);
					}
					this.timers[i] = GameApp.now();
				}
				break;
			case 2:
				// placed icons jitter randomly by the shake offset
				int iconX = 400 + 50 * i;
				// A result of 0 adds the offset, 1 subtracts it, and any other result leaves the
				// position unchanged.
				switch (GameApp.random(3)) {
				case 0:
					iconX += shakeX;
					break;
				case 1:
					iconX -= shakeX;
					break;
				}
				int iconY = 240;
				switch (GameApp.random(3)) {
				case 0:
					iconY = shakeY + 240;
					break;
				case 1:
					iconY = 240 - shakeY;
					break;
				}
				GameApp.renderer.drawImage(g, p, TextureCache.getBitmap(41), iconX, iconY, 0);
			}

			i++;
		}
		// Drawn last so it overlays the rest, and shifted against the shake.
		GameApp.renderer.drawImage(g, p, TextureCache.getBitmap(39), 400 - shakeX, 159 - shakeY, 0);
	}

	public final int getStage() {
		return this.stage;
	}

}
