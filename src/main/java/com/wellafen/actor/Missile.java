/*
 * Moves a homing sprite toward a Monster and damages it on contact. update follows the target's
 * position and heading on each call, tests for a hit, then steps each axis by polarOffset. draw
 * calls update itself, so the missile moves only while it is drawn in state 0. State 2 marks it
 * done, reached by a hit, by arrival at the last known point or by finish(), and getState exposes
 * it.
 */
package com.wellafen.actor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.calveRio.GameApp;
import com.calveRio.sprite.Sprite;
import com.calveRio.texture.TextureCache;
import com.wellafen.attack.Monster;
import com.wellafen.level.ShareController;

public abstract class Missile extends Sprite
{
   public int posX;
   public int posY;
   protected int state;
   protected int speed;
   /**
    * damage is a bonus added to hitPower only when the target's archetype equals targetType.
    */
   protected int damage;
   protected int targetX;
   protected int targetY;
   protected int hitKind;
   protected int kind;
   protected int heading;
   protected int hitPower;
   protected int targetType;
   
   /**
    * Cleared once damage is dealt, so each missile damages at most one time.
    */
   protected Monster target;
   
   /**
    * Leaves every field at its default value, with no target.
    */
   public Missile () {}
   
   /**
    * Reads target.posX and target.posY at once, so target must be non-null here.
    */
   public Missile (final int kind, final int posX, final int posY, final Monster target, final int speed, final int hitPower, final int damage, final int targetType, final int hitKind)
   {
      this.kind = kind;
      this.posX = posX;
      this.posY = posY;
      this.target = target;
      this.speed = speed;
      this.targetX = target.posX;
      this.targetY = target.posY;
      this.damage = damage;
      this.targetType = targetType;
      this.hitPower = hitPower;
      this.hitKind = hitKind;
      this.heading = ShareController.instance.angleBetween(new Point(this.posX, this.posY), new Point(this.targetX, this.targetY));
   }
   
   /**
    * Does nothing unless the x axis arrived in the same update call. It then finishes the missile
    * and, if the target is still held, deals hitPower plus the bonus for a matching archetype; for
    * example, hitPower 8 and damage 4 give 12 to a matching target and 8 to any other.
    */
   private void onArrive (final boolean arrived)
   {   
      if(arrived)
      {
         this.state = 2;
         
         if(target != null)
         {
            int dmg = this.hitPower;
            
            if(this.target.archetype == this.targetType)
            {
               dmg += this.damage;
            }
            
            target.applyDamage(dmg, hitKind);
            this.target = null;
         }
      }
   }
   
   @Override
   public void update ()
   {
      if(this.target != null)
      {
         this.targetX = target.posX;
         this.targetY = target.posY;
         this.heading = ShareController.instance.angleBetween(new Point(this.posX, this.posY), new Point(this.targetX, this.targetY));
         
         // The hit circle sits hitRadius above the target's point, with radius hitRadius, and is
         // tested against a 5 px circle at the missile.
         if(ShareController.instance.isInRange(this.posX, this.posY, 5, this.targetX, this.targetY-target.hitRadius, target.hitRadius))
         {
            this.state = 2;
            int dmg = this.hitPower;
            
            if(this.target.archetype == this.targetType)
            {
               dmg += this.damage;
            }
            
            target.applyDamage(dmg, hitKind);
            this.target = null;
         }
      }
      else
      {
         // Without a target, the missile finishes near the last point it was aimed at.
         if(ShareController.instance.isInRange(this.posX, this.posY, 5, this.targetX, this.targetY, 10))
         {
            this.state = 2;
         }
      }
      
      final Point p = GameApp.collision.polarOffset(this.heading, this.speed);
      boolean arrived = false;
                  
      // x moves only toward targetX and is clamped on overshoot, which sets arrived; already being
      // equal also counts as arrived.
      switch(this.posX < this.targetX ? 1 : this.posX > this.targetX ? 2 : 0)
      {
         case 0:
            arrived = true;
            break;
         case 1:
            this.posX += p.x;
            
            if(this.posX > this.targetX)
            {
               this.posX = this.targetX;
               arrived = true;
            }
            
            break;
         case 2:
            this.posX += p.x;
            
            if(this.posX < this.targetX)
            {
               this.posX = this.targetX;
               arrived = true;
            }
            
            break;
      }
      
      // y is stepped but not clamped; onArrive runs when y equals or passes targetY, and it acts
      // only if x arrived in this call.
      switch(this.posY < this.targetY ? 1 : this.posY > this.targetY ? 2 : 0)
      {
         case 0:
            this.onArrive(arrived);
            break;
         case 1:
            this.posY += p.y;
            
            if(this.posY > this.targetY)
            {
               this.onArrive(arrived);
            }
            
            break;
         case 2:
            this.posY += p.y;
            
            if(this.posY < this.targetY)
            {
               this.onArrive(arrived);
            }
            
            break;
      }
   }
   
   @Override
   public void draw (final Canvas c, final Paint p)
   {
      switch(this.state)
      {
         case 0:
            this.update();
         
            // update runs before the visibility test, so an off-screen missile still moves; only
            // drawing is skipped when left or top falls outside -10..810 and -10..490.
            if(this.left >= -10 && this.left <= 810
            && this.top >= -10 && this.top <= 490)
            {
               GameApp.renderer.drawImage(c, p, TextureCache.getBitmap(this.kind), this.left, this.top, 0);
            }
            
            break;
      }
   }
   
   public final int getState ()
   {
      return this.state;
   }
   
   /**
    * Marks the missile done without dealing damage; the target stays set.
    */
   public final void finish ()
   {
      this.state = 2;
   }
}
