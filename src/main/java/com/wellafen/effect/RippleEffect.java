/*
 * Draws a red ripple around a given point in two phases. First a band grows from the start radius
 * by growStep every 50 time units until it reaches maxRadius. Then the band stays at maxRadius
 * while two thin rings keep expanding from the centre, each restarting the other once it passes
 * half of maxRadius. The shared instance is set up with setRange and drawn each frame at the
 * caller's point.
 */
package com.wellafen.effect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.calveRio.GameApp;

public final class RippleEffect {
	public static RippleEffect instance = new RippleEffect();
	private int state;
	private int radius;
	private int maxRadius;
	private int growStep = 10;
	private long lastTickTime;
	private int[] ringStates = { 1, 0 };
	private int[] ringRadius = { 20, 0 };

	/**
	 * Restarts phase 0 and makes ring 0 the only active ring, at radius 20.
	 */
	public final void setRange(int rad, int maxRad) {
		this.state = 0;
		this.radius = rad;
		this.maxRadius = maxRad;
		this.ringStates = new int[3];
		this.ringStates[0] = 1;
		this.ringRadius[0] = 20;
	}

	public final void draw(Canvas g, Paint p, int x, int y) {
		switch (this.state) {
		case 0:
			p.setStrokeWidth(3.0F);
			p.setColor(Color.rgb(225, 35, 35));
			p.setStyle(Paint.Style.STROKE);
			int i = 0;
			// i steps through 0, 3 and so on up to 15, drawing six strokes over 15 pixels with
			// alpha from 100 to 145.
			while (i < 16) {
				p.setAlpha(100 + i * 3);
				g.drawCircle(x, y, this.radius - 15 + i, p);
				i += 3;
			}
			// The shared Paint is set back to opaque with a 1-wide stroke for later drawing.
			p.setAlpha(255);
			p.setStrokeWidth(1.0F);

			if (GameApp.now() - this.lastTickTime > 50L) {
				this.lastTickTime = GameApp.now();
				this.radius += this.growStep;
				// radius becomes maxRadius/2 here and then serves as the point where one ring
				// starts the other.
				if (this.radius >= this.maxRadius) {
					this.radius = (this.maxRadius / 2);
					this.state = 1;
				}
			}
			break;
		case 1:
			p.setStrokeWidth(3.0F);
			p.setColor(Color.rgb(225, 35, 35));
			p.setStyle(Paint.Style.STROKE);
			i = 0;
			while (i < 16) {
				p.setAlpha(100 + i * 3);
				g.drawCircle(x, y, this.maxRadius - 15 + i, p);
				i += 3;
			}

			boolean growDue = false;
			// One check per frame, so every ring grows by the same step.
			if (GameApp.now() - this.lastTickTime > 100L) {
				this.lastTickTime = GameApp.now();
				growDue = true;
			}
			i = 0;
			while (i < this.ringStates.length) {
				switch (this.ringStates[i]) {
				case 1:
					int j = 0;
					while (j < 7) {
						p.setAlpha(100 + j * 3);
						g.drawCircle(x, y, this.ringRadius[i] - 6 + j, p);
						j += 3;
					}
					if (growDue) {
						this.ringRadius[i] += this.growStep;
						// the two rings alternate: once one passes the radius the other starts again
						int k = i + 1;
						if (k > 1)
							k = 0;
						// Example with maxRadius 200: ring 0 grows from 20 to 100 in 8 steps and
						// starts ring 1 at 5, then stops once it reaches 200.
						switch (this.ringStates[k]) {
						case 0:
							if (this.ringRadius[i] >= this.radius) {
								this.ringStates[k] = 1;
								this.ringRadius[k] = 5;
							}
						}

						if (this.ringRadius[i] >= this.maxRadius)
							this.ringStates[i] = 0;
					}
				}
				i++;
			}
			p.setAlpha(255);
			p.setStrokeWidth(1.0F);
		}
	}
}
