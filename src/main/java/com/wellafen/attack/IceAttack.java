/*
 * Follows the same staged flow as FireAttack for the ice attack. State 0 draws a jittering ripple
 * and marker. setState(1) restarts the IceEffect; step 0 plays it, drawing a single ice image
 * under it once the effect reaches animation 1, and step 1 fades only that image, not the effect,
 * until the state becomes 2. Positions are stored in world coordinates by setOrigin and drawn
 * relative to the camera.
 */
package com.wellafen.attack;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.calveRio.GameApp;
import com.calveRio.texture.TextureCache;
import com.wellafen.effect.RippleEffect;
import com.wellafen.map.MapController;
import com.wellafen.level.CurlConfig;

public final class IceAttack extends BaseSprite
{
   private IceEffect effect;  
   private int alpha;
   private int posX;
   private int posY;
   private int step;
   private int jitterX;
   private int jitterY;
   private long lastTime;
   
   public IceAttack ()
   {
      this.effect = new IceEffect(this);
      // The shared RippleEffect range is set to spellRadius[2] here, replacing any range an
      // earlier attack set.
      RippleEffect.instance.setRange(0, CurlConfig.spellRadius[2]);
   }
   
   @Override
   public final void setState (final int state)
   {
      super.setState(state);
      
      this.effect.setAnimation(0, true);
      this.effect.frameIndex = 0;
      this.alpha = 255;
      this.step = 0;
   }
   
   @Override
   public final void draw (final Canvas c, final Paint p, final int offsetX, final int offsetY)
   {
      switch(this.state)
      {
         case 1:
            switch(this.step)
            {
               case 0:
                  this.effect.left = this.posX - MapController.instance.getCamX();
                  this.effect.top = this.posY - MapController.instance.getCamY();
                  
                  switch(this.effect.animation)
                  {
                     case 1:
                        GameApp.renderer.drawImage(c, p, TextureCache.getBitmap(100), this.effect.left+offsetX, this.effect.top+offsetY, 0);
                        
                        // Read before drawing, so step 1 starts only after a draw that began with
                        // animation 1 already finished.
                        final boolean finished = this.effect.finished;
                        this.effect.draw(c, p);
                        
                        if (finished)
                        {
                           this.step = 1;
                        }
                        break;
                     case 0:
                        this.effect.draw(c, p);
                        break;
                  }
                  
                  break;
               case 1:
                  // Same fade as FireAttack: alpha falls from 255 by 30 every 50 ms and the state
                  // becomes 2 when alpha reaches 45; the break skips drawing for that call.
                  if((GameApp.now()-this.lastTime) > 50)
                  {
                     this.lastTime = GameApp.now();
                     this.alpha -= 30;
                     
                     if(this.alpha <= 50)
                     {
                        this.state = 2;
                        break;
                     }
                  }
                  
                  final int x = this.posX - MapController.instance.getCamX();
                  final int y = this.posY - MapController.instance.getCamY();

                  // Only the ice image is faded, since the effect is not drawn in this step, and
                  // alpha is set back to 255 for later draws.
                  p.setAlpha(alpha);
                  GameApp.renderer.drawImage(c, p, TextureCache.getBitmap(100), x+offsetX, y+offsetY, 0);
                  p.setAlpha(255);
                  break;
            }
            
            break;
         case 0:
            // A new jitter on each state-0 draw makes the marker shake around the origin.
            this.jitterX = GameApp.random(-4, 4);
            this.jitterY = GameApp.random(-4, 4);
            
            final int x = this.posX - MapController.instance.getCamX() + this.jitterX;
            final int y = this.posY - MapController.instance.getCamY() + this.jitterY;
            
            RippleEffect.instance.draw(c, p, x, y);
            GameApp.renderer.drawImage(c, p, TextureCache.getBitmap(163), x, y, 0);
            break;
      }
   }
   
   @Override
   public final void setOrigin (final Point origin)
   {
      switch(this.state)
      {
         case 0:
            this.posX = origin.x + MapController.instance.getCamX();
            this.posY = origin.y + MapController.instance.getCamY();
            break;
         case 1:
            this.posX = origin.x + MapController.instance.getCamX();
            this.posY = origin.y + MapController.instance.getCamY();
            this.alpha = 255;
            break;
      }
   }
}
