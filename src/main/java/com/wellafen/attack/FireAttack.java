/*
 * Draws the fire area attack in stages driven by state and step. In state 0 it draws a jittering
 * ripple and marker at the held origin. setState(1) restarts the FireEffect; step 0 then plays the
 * effect with a texture frame under it, and step 1 fades that frame and the effect until the state
 * becomes 2. setOrigin turns the given screen point into world coordinates, so the effect stays on
 * its map spot as the camera moves.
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

public final class FireAttack extends BaseSprite
{
   /**
    * Sprite that plays the fire animation; it reads this object's state through its owner field.
    */
   private FireEffect effect;  
   private int alpha;
   /**
    * World coordinates of the attack; draw subtracts the camera offset on each frame.
    */
   private int posX;
   private int posY;
   private int step;
   /**
    * Offsets from GameApp.random(-4, 4), picked again on each state-0 draw to shake the marker.
    */
   private int jitterX;
   private int jitterY;
   /**
    * Time of the last fade step, used to space alpha drops more than 50 ms apart.
    */
   private long lastTime;
   
   public FireAttack ()
   {
      this.effect = new FireEffect(this);
      // RippleEffect.instance is shared, so building a FireAttack or IceAttack sets its range to
      // that attack's radius and replaces any earlier range.
      RippleEffect.instance.setRange(0, CurlConfig.spellRadius[1]);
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
                        switch(this.effect.flip)
                        {
                           case 0:
                              // flip 0 draws frame 0 of the bitmap; any other value draws
                              // frame 1.
                              GameApp.renderer.drawFrame(c, p, TextureCache.getBitmap(99), this.effect.left+offsetX, this.effect.top+offsetY, 0, 2, 0);
                              break;
                           default:
                              GameApp.renderer.drawFrame(c, p, TextureCache.getBitmap(99), this.effect.left+offsetX, this.effect.top+offsetY, 1, 2, 0);
                              break;
                        }
                        
                        // finished is read before effect.draw, so step 1 begins only after a draw
                        // that started with animation 1 already finished.
                        final boolean finished = this.effect.finished;
                        this.effect.draw(c, p);
                        
                        if (finished)
                        {
                           this.step = 1;
                        }
                        break;
                     // During animation 0 only the effect is drawn; FireEffect switches itself to
                     // animation 1 when that animation ends.
                     case 0:
                        this.effect.draw(c, p);
                        break;
                  }
                  
                  break;
               case 1:
                  // alpha drops by 30 per step from 255: 225, 195, 165, 135, 105, 75, 45. At 45,
                  // on the seventh drop, the attack reaches state 2, and the break skips drawing
                  // for that call.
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
                  
                  this.effect.left = this.posX - MapController.instance.getCamX();
                  this.effect.top = this.posY - MapController.instance.getCamY();

                  // The shared Paint takes the fade alpha for these draws and is set back to 255,
                  // so later drawing is not left translucent.
                  p.setAlpha(alpha);
                  GameApp.renderer.drawFrame(c, p, TextureCache.getBitmap(99), this.effect.left+offsetX, this.effect.top+offsetY, 1, 2, 0);
                  this.effect.draw(c, p);
                  p.setAlpha(255);
                  break;
            }
            
            break;
         case 0:
            // Before start, the marker and ripple follow the held origin, with a new random jitter
            // on each draw.
            this.jitterX = GameApp.random(-4, 4);
            this.jitterY = GameApp.random(-4, 4);
            
            final int x = this.posX - MapController.instance.getCamX() + this.jitterX;
            final int y = this.posY - MapController.instance.getCamY() + this.jitterY;
            
            RippleEffect.instance.draw(c, p, x, y);
            GameApp.renderer.drawImage(c, p, TextureCache.getBitmap(162), x, y, 0);
            break;
      }
   }
   
   /**
    * Adds the camera offset to the screen point to store world coordinates. In state 1 it also
    * resets alpha to 255, so moving the origin during a fade restores full opacity; in state 2 the
    * call is ignored.
    */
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
