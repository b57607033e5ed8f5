/*
 * Draws a four-stage animation, one step per call to draw, with stage moving from 0 to 3 on timers
 * read from GameApp.now. Stage 0 slides two images together, stage 1 spins them round (400, 240),
 * stage 2 grows and bounces a bar sprite in two passes split by active, and stage 3 loops a sprite
 * sheet. reset sets baseY and the counters, so it must run before the first draw.
 */
package com.wellafen.effect;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.GameApp;
import com.calveRio.texture.TextureCache;

public final class ChargeAnimation
{
	/**
	 * 0 slide, 1 spin, 2 bar, 3 looping sheet; getState exposes it.
	 */
	private int stage =0, stepIndex =0;
	private int offsetX = 0, angle = 0;
	private long lastStepTime;
	private int iconFrame;
	private long lastIconTime;
	private long lastBarTime;

	private int baseY;    //基准高度

	private int barIndex =0;
	/**
	 * Row of bounceOffsets; it stops at the last entry, 0, rather than wrapping.
	 */
	private int tableIndex = 0;

	private int barWidth = 15;

	private boolean active;

	// 步偏移
	private int[] stepOffsets = {
	    0, 300, 350, 380, 390, 400, 390, 380, 350,
	    340, 330, 325, 322, 322, 325, 330, 340, 350
	};

	// 纵向跳动偏移
	private int bounceOffsets[] = {
	      50, 50, 50, 50, 70, 80, 95, 80, 70,   
	      40, 30, 30, 30, 30, 30, 40, 45, 50,    
	      45, 40, 20, 10, 10, 10, 10, 10, 15,    
	      20, 23, 20, 15, 10, 5, 5, 5, 5, 5,  
	      5, 8, 10, 8, 5, 0, 0
	};
	// 各帧宽高比例与上移量（非0时增大尺寸）
	private int[][] barSizes = {
	    { 89, 89, 0 },  
	    { 89, 80, 0 },  
	    { 91, 72, 0 },  
	    { 86, 97, 0 },  
	    { 84, 102, 5 }, 
	    { 84, 102, 8 }, 
	    { 84, 102, 10}, 
	    { 84, 102, 8 }, 
	    { 84, 102, 5 }, 
	    { 91, 73, 0 }, 
	    { 91, 80, 0 } 
	};

	public void reset()
	{
		stage = 0;
    	stepIndex = 0;
    	angle = 0;
    	offsetX = 0;
    	active = true;
		barWidth = 15;
		baseY = 450;
		tableIndex = 0;
		barIndex = 0;
	}
	
	public void draw(Canvas c, Paint p)
	{
		switch(stage)
		{
		case 0:
			GameApp.renderer.drawImage(c, p, TextureCache.getBitmap(75), 100+offsetX, 140, 4);
			GameApp.renderer.drawImage(c, p, TextureCache.getBitmap(74), 700-offsetX, 240, 3);		
			// Steps every 50 ms; at offsetX 300 both images reach x 400. After 17 steps the index
			// would pass the table, so it is held at 17 and the spin starts.
			if(GameApp.now() - lastStepTime > 50L )
			{
				lastStepTime = GameApp.now();
				stepIndex++;
				if(stepIndex >= stepOffsets.length)
				{
					stepIndex = stepOffsets.length-1;
					stage = 1;
				}
				offsetX = stepOffsets[stepIndex];
			}						
			break;
				
		case 1:			
			c.save();			
			c.rotate(angle, 400, 240);			
				GameApp.renderer.drawRotated(c, p, TextureCache.getBitmap(75), 85, 49, 360-angle, 400-35, 240-100);
				GameApp.renderer.drawRotated(c, p, TextureCache.getBitmap(74), 84, 49, 360-angle, 400+34, 240);
			c.restore();			
			// Advances per frame rather than per time, so the spin takes 18 frames.
			angle += 20;
			if(angle >= 360)
			{
				angle = 0;
				stage = 2;
			}			
			break;			
		case 2:

			GameApp.renderer.drawImage(c, p, TextureCache.getBitmap(75), 400-34, 240-100, 0);
			GameApp.renderer.drawImage(c, p, TextureCache.getBitmap(74), 400+35, 240, 0);

		
			int w, h;			
			if(active)
			{
				w = barWidth;
				// Height keeps the frame's ratio, e.g. barWidth 15 at barIndex 1 gives 15*80/89 =
				// 13.
				h = barWidth * barSizes[barIndex][1] / barSizes[barIndex][0];
				GameApp.renderer.drawScaled(c, p, TextureCache.getBitmap(88),  560-w/2, baseY-h/2-bounceOffsets[tableIndex], w, h);
				
				// First pass: every 100 ms both indices advance; rows 4 to 7 have a nonzero lift,
				// so barWidth grows from 15 to 23 by the time barIndex reaches 7 and active turns
				// off.
				if(GameApp.now() - lastBarTime > 100L )
				{
					lastBarTime = GameApp.now();
					barIndex++;
					tableIndex++;
					if(tableIndex >= bounceOffsets.length)
						tableIndex = bounceOffsets.length-1;
					
					if(barIndex >= 7)
						active = false;
					
					switch(barSizes[barIndex][2])
					{
					case 0:
						break;
					default:
						barWidth += 2;
						if(barWidth > 67)
							barWidth = 67;
					}
				}
			}			
			break;
		}
				
		// Drawn in every stage after the first switch's images, so it lies over them.
		GameApp.renderer.drawImage(c, p, TextureCache.getBitmap(76), 488, 375, 0);
		GameApp.renderer.drawFrame(c, p, TextureCache.getBitmap(83), 308, 410, iconFrame, 3, 2);
		
		// 每隔150毫秒切换图片
		if(GameApp.now() - lastIconTime > 150L)
		{
			lastIconTime = GameApp.now();
			iconFrame++;
			if(iconFrame > 2)
			{
				iconFrame = 0;
			}
		}
		
		switch(stage)
		{
		case 2:
			int w, h;
			if(!active)
			{
				w = barWidth;
				h = barWidth * barSizes[barIndex][1] / barSizes[barIndex][0];
				// Second pass: the bar is drawn with its bottom at baseY less lift and bounce,
				// rather than centred as in the first pass.
				GameApp.renderer.drawScaled(c, p, TextureCache.getBitmap(88),  560-w/2, baseY-h-barSizes[barIndex][2] - bounceOffsets[tableIndex], w, h);
				
				if(GameApp.now() - lastBarTime > 100L )
				{
					lastBarTime = GameApp.now();
					barIndex++;
					// barIndex now wraps through all 11 rows; stage 3 starts only once tableIndex
					// has reached the end and barIndex wraps to 0 on the same step.
					if(barIndex >= barSizes.length)
						barIndex = 0;
					
					tableIndex++;
					if(tableIndex >= bounceOffsets.length)
					{
						tableIndex = bounceOffsets.length-1;
						if(barIndex == 0)
							stage = 3;
					}
										
					switch(barSizes[barIndex][2])
					{
					case 0:
						break;
					default:
						barWidth += 2;
						if(barWidth > 67)
							barWidth = 67;
					}
				}
			}			
			break;
			
		case 3:
			GameApp.renderer.drawImage(c, p, TextureCache.getBitmap(75), 400-34, 240-100, 0);
			GameApp.renderer.drawImage(c, p, TextureCache.getBitmap(74), 400+35, 240, 0);
			GameApp.renderer.drawImage(c, p, TextureCache.getBitmap(42), 400+24, 442, 0);
			GameApp.renderer.drawFrame(c, p, TextureCache.getBitmap(89), 560       , baseY, barIndex, 8, 2);
			
			if(GameApp.now() - lastBarTime > 100L )
			{
				lastBarTime = GameApp.now();
				barIndex++;
				// Cycles frames 0 to 7 every 100 ms for as long as draw is called.
				if(barIndex > 7)
					barIndex = 0;
			}						
			break;
		}
				
	}
	
	public int getState()
	{
		return stage;
	}
}
