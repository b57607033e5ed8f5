/*
 * Drives one melee unit on the map through an integer state machine that update advances: 0 walks
 * to a destination, 1 idles, 3 chases a Monster, 2 fights it in timed hops, 6 plays the death
 * animation, and 8 is a final state that draw skips. findTarget receives the monster list but only
 * records target or nextTarget, and update acts on that choice on a later call, so both must run
 * each frame. A target is engaged with attachTarget(this, false) and released with
 * attachTarget(this, true) at each place that drops it. retarget sends the unit to a new point
 * from any state and restarts walking.
 */
package com.wellafen.actor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.calveRio.GameApp;
import com.calveRio.sprite2.AnimatedSprite;
import com.wellafen.audio.SoundManager;
import com.wellafen.audio.Sounds;
import com.wellafen.attack.Monster;
import com.wellafen.map.MapController;
import com.wellafen.level.LevelData;
import com.wellafen.level.ShareController;

import java.util.ArrayList;

public final class Hunter extends AnimatedSprite
{
   /**
    * Distance passed to polarOffset for each movement step, both when walking and when chasing.
    */
   protected int speed = 5;
   /**
    * guardX, guardY and reach define the circle a monster must overlap to be picked in state 1 or
    * kept in state 3.
    */
   public int guardX;
   public int guardY;
   /**
    * Direction of the next lunge hop; it starts false and is chosen again only when a hop sequence
    * ends.
    */
   private boolean movingRight;
   private int reach;
   /**
    * Time of the last hop step, used to space hop steps more than 50 ms apart.
    */
   private long lastMoveTime;
   /**
    * posX and posY are world coordinates; draw subtracts the camera offset from them.
    */
   public int posX;
   public int posY;
   /**
    * Point the unit walks or chases toward; in state 3 it is the target's position plus the
    * offsets entry for kind and variant.
    */
   public int targetX;
   public int targetY;
   public int attackPower;
   protected int heading;
   private int health;
   public int state;
   /**
    * Index into LevelData.hopSteps during a fight; 0 means no hop sequence is in progress.
    */
   private int stepIndex;
   private boolean walkingLeft;
   private boolean walkingUp;
   /**
    * kind and variant select rows of LevelData.offsets, and kind also indexes soldierHealth.
    */
   public int kind;
   public int variant;
   
   /**
    * Monster being engaged or chased; nextTarget is a replacement that findTarget queues in state
    * 3 and update swaps in.
    */
   private Monster target;
   private Monster nextTarget;
   
   /**
    * Starts in state 0, walking from posX, posY toward targetX, targetY.
    */
   public Hunter (final int spriteIndex, int posX, int posY, final int targetX, final int targetY, final int guardX, final int guardY, final int reach, final int kind, final int variant, final int attackPower)
   {
      this.animationStride = 1;
      this.spriteIndex = spriteIndex;
      this.visible = true;
      this.posX = posX;
      this.posY = posY;
      this.targetX = targetX;
      this.targetY = targetY;
      // The flag is true when x must decrease to reach the target. It is used only to clamp
      // overshoot. walkingUp does the same for y.
      this.walkingLeft = this.posX > this.targetX;
      this.walkingUp = this.posY > this.targetY;
      this.guardX = guardX;
      this.guardY = guardY;
      this.reach = reach;
      this.attackPower = attackPower;
      // The angleBetween result is stored in heading and later passed to polarOffset() as the
      // direction.
      this.heading = ShareController.instance.angleBetween(new Point(this.posX, this.posY), new Point(this.targetX, this.targetY));
      // Starting health is taken from soldierHealth, indexed by kind.
      this.health = LevelData.soldierHealth[kind];
      this.kind = kind;
      this.variant = variant;
      this.setState(0);
   }
   
   /**
    * Stores the state and picks its animation; a state with no case here, such as 8, changes only
    * the number. Entering 2 engages the target and shows animation 2 only when a target exists;
    * entering 6 plays animation 3 with end animation 1 and releases the target.
    */
   private void setState (final int state)
   {
      this.state = state;
      
      switch(this.state)
      {
         case 0:
            this.setAnimation(1, -1);
            break;
         case 1:
            this.setAnimation(0, -1);
            break;
         case 2:
            if(this.target != null)
            {
               this.target.attachTarget(this, false);
               this.setAnimation(2, -1);
            }
            break;
         case 3:
            this.setAnimation(1, -1);
            break;
         case 6:
            this.setAnimation(3, 1);
            
            if(this.target != null)
            {
               target.attachTarget(this, true);
               target = null;
            }
            break;
      }
   }
   
   @Override
   public final void update ()
   {
      // A target that has entered mode 6, 8 or 9 is released first, so the state cases below see a
      // null target for it.
      if(this.target != null)
      {
         switch(this.target.mode)
         {
            case 6:
            case 8:
            case 9:
               target.attachTarget(this, true);
               target = null;
               break;
         }
      }
      
      switch(this.state)
      {
         case 6:
            // Moves to state 8, which draw does not render, once the death animation has finished.
            if(this.finished)
            {
               this.setState(8);
            }
            break;
            
         case 0:
            // A monster found by findTarget during the walk interrupts it and starts the fight at
            // once.
            if(this.target != null)
            {
               this.setState(2);
               break;
            }
            
            // Steps happen only while the walk animation is on frame 3 or 4, so movement follows
            // the animation and not every call.
            switch(this.frameIndex)
            {
               case 3:
               case 4:
                  // The heading is recomputed on each step so the path keeps turning toward the
                  // destination.
                  this.heading = ShareController.instance.angleBetween(new Point(this.posX, this.posY), new Point(this.targetX, this.targetY));
                  final Point p = GameApp.collision.polarOffset(this.heading, this.speed);
               
                  this.posX += p.x;
                  
                  // Each axis is clamped so a step cannot carry the unit past the destination; the
                  // direction flags were fixed when the walk began.
                  if(this.walkingLeft)
                  {
                     if(this.posX <= this.targetX)
                     {
                        this.posX = this.targetX;
                     }
                  }
                  else
                  {
                     if(this.posX > this.targetX)
                     {
                        this.posX = this.targetX;
                     }
                  }
                  
                  this.posY += p.y;
                  
                  if(this.walkingUp)
                  {
                     if(this.posY <= this.targetY)
                     {
                        this.posY = this.targetY;
                     }
                  }
                  else
                  {
                     if(this.posY > this.targetY)
                     {
                        this.posY = this.targetY;
                     }
                  }
                  
                  // Arrival needs both axes within 5 px; for example, 3 px off in x and 0 in y
                  // counts, and the unit idles.
                  if(Math.abs(this.posX-this.targetX) < 5 && Math.abs(this.posY-this.targetY) < 5)
                  {
                     this.setState(1);
                  }
                  break;
            }
            break;
         case 1:
            // A target picked by findTarget in state 1 is chased, aiming at its position plus the
            // offsets entry.
            if(this.target != null)
            {
               this.targetX = target.posX + LevelData.offsets[this.kind][this.variant][0];
               this.targetY = target.posY + LevelData.offsets[this.kind][this.variant][1];
               this.setState(3);
            }
            
            break;
            
         case 2:
            // A live target keeps the hop sequence running; otherwise the code further down lets a
            // sequence already started run out without moving.
            if(this.target != null && this.target.mode != 6
            && this.target.mode != 8 && this.target.mode != 9)
            {
               // One lunge step runs each time more than 50 ms has passed. Each hopSteps row is
               // [dx, dy]. For example, {3, 2} with movingRight moves 3 px right and 2 px up.
               if((GameApp.now()-this.lastMoveTime) > 50)
               {
                  this.lastMoveTime = GameApp.now();
                  this.stepIndex += 1;
                  
                  // After the last hop the direction is taken from the target's side: true when
                  // the target lies to the left, false when it lies to the right, unchanged when
                  // level. The unit then returns to chasing.
                  if(this.stepIndex >= LevelData.hopSteps.length)
                  {
                     if(target != null)
                     {
                        if(target.posX < this.posX)
                        {
                           this.movingRight = true; 
                        }
                        else if(target.posX > this.posX)
                        {
                           this.movingRight = false; 
                        }
                     }
                     
                     // The index is reset after setState(3), so the step-1 check below sees 0 and
                     // deals no damage on this call.
                     this.setState(3);
                     this.stepIndex = 0;
                  }
                  else
                  {
                     if(this.movingRight)
                     {
                        this.posX += LevelData.hopSteps[this.stepIndex][0];
                     }
                     else
                     {
                        this.posX -= LevelData.hopSteps[this.stepIndex][0];
                     }
                     
                     this.posY -= LevelData.hopSteps[this.stepIndex][1];
                     
                     // The position is kept inside x 90..1160 and y 90..850 so hops cannot leave
                     // that box.
                     if(this.posX < 90)
                     {
                        this.posX = 90;
                     }
                     else if(this.posX > 1160)
                     {
                        this.posX = 1160;
                     }
                     
                     if(this.posY < 90)
                     {
                        this.posY = 90;
                     }
                     else if(this.posY > 850)
                     {
                        this.posY = 850;
                     }
                  }
                  
                  // Reaching step 1 of each hop sequence costs the unit 5 health and plays the hit
                  // sound; at 0 or below, health is pinned to 0 and dying starts. For example,
                  // health 12 survives two sequences (7, then 2) and dies on the third.
                  switch(this.stepIndex)
                  {
                     case 1:
                        SoundManager.instance.playSound(Sounds.HAIL);
                        this.health -= 5;
                        
                        if(this.health <= 0)
                        {
                           this.health = 0;
                           this.setState(6);
                        }
                        break;
                  }
                  
                  this.lastMoveTime = GameApp.now();
               }
               
               break;
            }
            
            // Reached when the target is gone or dead. With no hop in progress the unit idles at
            // once; otherwise the index keeps advancing every 50 ms without moving until the
            // sequence ends, and then the unit idles.
            switch(this.stepIndex)
            {
               case 0:
                  this.setState(1);
                  break;
               default:
                  if((GameApp.now()-this.lastMoveTime) > 50)
                  {
                     this.lastMoveTime = GameApp.now();
                     this.stepIndex += 1;
                     
                     if(this.stepIndex >= LevelData.hopSteps.length)
                     {
                        this.stepIndex = 0;
                        this.setState(1);
                     }
                  }
                  
                  break;
            }
            
            break;
            
         case 3:
            // A replacement queued by findTarget takes over, and the current target is released
            // first.
            if(this.nextTarget != null)
            {
               if(this.target != null)
               {
                  this.target.attachTarget(this, true);
               }
               
               this.target = null;
               this.target = nextTarget;
               this.nextTarget = null;
            }
            
            // With nothing left to chase, the unit idles where it stands.
            if(this.target == null)
            {
               this.setState(1);
               break;
            }
            
            switch(this.target.mode)
            {
               case 6:
               case 8:
               case 9:
                  target.attachTarget(this, true);
                  this.target = null;
                  this.setState(1);
                  break;
                  
               default:
                  // The monster must still overlap the guard circle at guardX, guardY with radius
                  // reach. Otherwise it is released and the unit idles.
                  if(this.target != null && ShareController.instance.isInRange(this.target.posX, this.target.posY, this.target.hitRadius, this.guardX, this.guardY, this.reach))
                  {
                     // The chase point is refreshed on every call so it follows the moving
                     // monster.
                     this.targetX = target.posX + LevelData.offsets[this.kind][this.variant][0];
                     this.targetY = target.posY + LevelData.offsets[this.kind][this.variant][1];
                     
                     // Chase steps use the heading toward the chase point and, unlike walking, are
                     // not clamped.
                     switch(this.frameIndex)
                     {
                        case 3:
                        case 4:
                           this.heading = ShareController.instance.angleBetween(new Point(this.posX, this.posY), new Point(this.targetX, this.targetY));
                           final Point p = GameApp.collision.polarOffset(this.heading, this.speed);
                        
                           this.posX += p.x;
                           this.posY += p.y;
                           break;
                     }
                     
                     // The fight starts when isInRange accepts the chase point with the target's
                     // hitRadius against the unit's position with radius 10.
                     if(ShareController.instance.isInRange(this.targetX, this.targetY, this.target.hitRadius, this.posX, this.posY, 10))
                     {
                        this.setState(2);
                     }
                  }
                  else
                  {
                     target.attachTarget(this, true);
                     this.target = null;
                     this.setState(1);
                  }
                  
                  break;
            }
            
            break;
      }
   }
   
   /**
    * An endAnimation of -1 is replaced by the animation just set, so the sprite ends on the same
    * animation it plays. Animation 1, used for walking and chasing, gets frameDelay 10; all others
    * get 50.
    */
   @Override
   public final void setAnimation (final int animation, final int endAnimation)
   {
      super.setAnimation(animation, endAnimation);
      
      switch(endAnimation)
      {
         case -1:
            this.endAnimation = this.animation;
            break;
      }
      
      switch(this.animation)
      {
         case 1:
            this.frameDelay = 10;
            break;
         default:
            this.frameDelay = 50;
            break;
      }
   }
   
   @Override
   public final void draw (final Canvas c, final Paint p)
   {
      // States 0, 1, 2, 3 and 6 are drawn at the world position minus the camera offset; state 8
      // and any other value draw nothing.
      switch(this.state)
      {
         case 0:
         case 1:
         case 2:
         case 3:
         case 6:
            this.left = this.posX - MapController.instance.getCamX();
            this.top = this.posY - MapController.instance.getCamY();
            super.draw(c, p);
            break;
      }      
   }
   
   /**
    * Takes the monster list as an Object and does nothing unless it is an ArrayList; monsters in
    * mode 6, 8 or 9 are skipped. It only records target or nextTarget, leaving update to act on
    * it, and states other than 0, 1 and 3 ignore the call.
    */
   public final void findTarget (final Object obj)
   {
      switch(this.state)
      {
         case 0:
            if(target == null && obj != null && obj instanceof ArrayList)
            {
               // During the walk, the first live monster within 10 px of the unit is taken,
               // whether or not it overlaps the guard circle.
               for(Monster m: (ArrayList<Monster>) obj)
               {
                  switch(m.mode)
                  {
                     case 6:
                     case 8:
                     case 9:
                        break;
                     default:
                        if(ShareController.instance.isInRange(m.posX, m.posY, m.hitRadius, this.posX, this.posY, 10))
                        {
                           this.target = m;
                           return;
                        }
               
                        break;
                  }
               }
            }
            
            break;
         case 1:
            if(target == null && obj != null && obj instanceof ArrayList)
            {
               // While idle, the winner is the candidate nearest the unit by squared distance
               // among monsters overlapping the guard circle; minDistance -1 marks that no
               // candidate has been seen yet.
               Monster m = null;
               int distance = -1;
               int minDistance = -1;
               int m_distance = 0;
               int m_targetX = 0;
               int m_targetY = 0;
               
               for(Monster m_0: (ArrayList<Monster>) obj)
               {
                  switch(m_0.mode)
                  {
                     case 6:
                     case 8:
                     case 9:
                        break;
                     default:
                        if(ShareController.instance.isInRange(m_0.posX, m_0.posY, m_0.hitRadius, this.guardX, this.guardY, this.reach))
                        {
                           distance = m_0.hitRadius + this.reach;
                              
                           m_targetX = Math.abs(m_0.posX-this.posX);
                           m_targetY = Math.abs(m_0.posY-this.posY);
                           
                           // A candidate is skipped only when it is at least hitRadius plus reach
                           // away on both axes. For example, with reach 100 and hitRadius 20 the
                           // limit is 120; dx 130, dy 50 passes because dy is under 120, and
                           // scores 130*130 + 50*50 = 19400.
                           if(!(m_targetX < distance || m_targetY < distance))
                           {
                              continue;
                           }
                           
                           m_distance = m_targetX*m_targetX + m_targetY*m_targetY;
                           
                           switch (minDistance)
                           {
                              case -1:
                                 m = m_0;
                                 minDistance = m_distance;
                                 break;
                              default:
                                 // Ties keep the earlier monster, because only a strictly smaller
                                 // distance replaces it.
                                 if(minDistance > m_distance)
                                 {
                                    m = m_0;
                                    minDistance = m_distance;
                                 }
                           }
                        }
                        
                        break;
                  }
               }
               
               if(m != null)
               {
                  this.target = m;
               }
            }
            
            break;
            
         case 3:
            if(this.nextTarget == null && obj != null && obj instanceof ArrayList)
            {
               // During the chase, the first live monster within 10 px becomes nextTarget; if that
               // monster is the current target, the search stops with no change.
               for(Monster m: (ArrayList<Monster>) obj)
               {
                  switch(m.mode)
                  {
                     case 6:
                     case 8:
                     case 9:
                        break;
                     default:
                        if(ShareController.instance.isInRange(m.posX, m.posY, m.hitRadius, this.posX, this.posY, 10))
                        {
                           if(target != null && target == m)
                           {
                              return;
                           }
                           
                           this.nextTarget = m;
                           return;
                        }
                  
                        break;
                  }
               }
            }
            
            break;
      }
   }
   
   /**
    * Releases any target and starts a new walk to posX, posY, recomputing the overshoot flags from
    * the current position; the heading is recomputed on the first step.
    */
   public final void retarget (final int posX, final int posY)
   {
      if(this.target != null)
      {
         target.attachTarget(this, true);
         this.target = null;
      }
      
      this.targetX = posX;
      this.targetY = posY;
      this.walkingLeft = this.posX > posX;
      this.walkingUp = this.posY > posY;
      this.setState(0);
   }
}
