/*
 * Draws a background image spinning 10 degrees per frame, then one of three sprites chosen by
 * start: it grows with rising alpha, holds for 500 ms, and then stays drawn in phase 2.
 */
package com.wellafen.effect;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.GameApp;
import com.calveRio.texture.TextureCache;

public final class FadeSprite
{
	private int spriteIndex;
	private int[] spriteIds = {146, 147, 148};
	
	private int angle = 0;
		
	private int alpha, sizeStep;
	private int size;
	private int phase;
	private long lastTime;
	
	public int getPhase()
	{
		return phase;
	}
	
	public void start(int index)
	{
		spriteIndex = index;
		size = 70;
		alpha = 150;		
		phase = 0;
		sizeStep = 5;
	}
	
	public void draw(Canvas c, Paint p)
	{
		GameApp.renderer.drawRotated(c, p, TextureCache.getBitmap(145), 271, 240, angle, 400, 240);
		angle += 10;
		if(angle > 360)
			angle -= 360;		
		
		switch(phase)
		{
		case 0:
			p.setAlpha(alpha);
			// Height keeps the 185:175 ratio, e.g. size 70 gives height 74, so y is 203.
			int y = 240 -size*185/175/2;
			GameApp.renderer.drawScaled(c, p, TextureCache.getBitmap(spriteIds[spriteIndex]),   400-size/2, y, size, size*185/175);
			p.setAlpha(0xFF);
			
			if(GameApp.now() - lastTime > 50L)
			{
				alpha += sizeStep;
				size += sizeStep;				
				sizeStep += 3;
				// sizeStep grows by 3 per step, so size runs 70, 75, 83, 94, 108, 125, 145, 168,
				// 194 and phase 1 starts on the eighth step.
				if(size >= 175)
					phase = 1;
				
				lastTime = GameApp.now();
			}			
			break;
		case 1:
			GameApp.renderer.drawImage(c, p, TextureCache.getBitmap(spriteIds[spriteIndex]),  400, 240, 0);
			if(GameApp.now() - lastTime > 500L)
			{
				lastTime = GameApp.now();
				phase = 2;
			}
			break;
		case 2:
			GameApp.renderer.drawImage(c, p, TextureCache.getBitmap(spriteIds[spriteIndex]), 400, 240, 0);
			break;
		}
		
	}
	
}
