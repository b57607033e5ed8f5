/*
 * Runs one area attack of a given type and applies its damage. The constructor builds the sprite
 * for the type; start puts it in state 1 at an origin, plays the type's sound and records the
 * start point. draw delegates to the sprite and takes state 2 once the sprite reports it, while
 * applyHits, called with the monster list, damages monsters around the start point and changes
 * their mode. The state is 0 before start, 1 while running and 2 when the sprite is done, and
 * applyHits acts in 1 and 2.
 */
package com.wellafen.attack;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.calveRio.GameApp;
import com.wellafen.audio.SoundManager;
import com.wellafen.audio.Sounds;
import com.wellafen.level.CurlConfig;
import com.wellafen.level.ShareController;

import java.util.ArrayList;

public final class AttackController
{
   /**
    * Sprite chosen by type in the constructor; all drawing and origin updates go to it.
    */
   private BaseSprite attack; 
   private int state;
   /**
    * Point passed to start; the damage circle in applyHits is centred here, not on later origins
    * from updateTarget.
    */
   private int startX;
   private int startY;
   private int type;
   /**
    * Time the body of applyHits last ran; it starts at 0, so the first call passes once now()
    * exceeds 1000.
    */
   private long lastUpdate;
   
   public AttackController (final int type)
   {
      this.type = type;
      
      // The type is 0..3: Blast, FireAttack, IceAttack, Projectile.
      switch(this.type)
      {
         case 0:
            this.attack = new Blast();
            break;
         case 1:
            this.attack = new FireAttack();
            break;
         case 2:
            this.attack = new IceAttack();
            break;
         case 3:
            this.attack = new Projectile();
            break;
      }
   }

   public final int getState ()
   {
      return this.state;
   }
   
   /**
    * Draws only in states 0 and 1; once the sprite reports 2, this controller also becomes 2 and
    * stops drawing it.
    */
   public final void draw (final Canvas c, final Paint p, final int offsetX, final int offsetY)
   {
      switch(this.state)
      {
         case 0:
         case 1:
            this.attack.draw(c, p, offsetX, offsetY);
            
            switch(this.attack.getState())
            {
               case 2:
                  this.state = 2;
            }
            
            break;
      }
   }
   
   /**
    * The sound index is attackBase plus the type, for example attackBase+2 for type 2; the sprite
    * is reset by setState(1) before it takes the origin.
    */
   public final void start (final Point origin)
   {
      this.state = 1;
      SoundManager.instance.playSound(Sounds.attackBase+this.type);
      this.startX = origin.x;
      this.startY = origin.y;
      
      this.attack.setState(1);
      this.attack.setOrigin(origin);
   }
   
   public final void applyHits (final ArrayList monsters)
   {
      // The timer is reset on every call past 1000 ms, even in state 0, so the first hits after
      // start may wait up to a second. Hits then repeat at most once per second in state 1 and in
      // state 2 as well.
      if((GameApp.now()-lastUpdate) > 1000L)
      {
         switch(state)
         {
            case 1:
            case 2:
               if(monsters != null)
               {
                  // The list holds only Monsters.
                  for(Monster m: (ArrayList<Monster>) monsters)
                  {
                     switch(m.mode)
                     {
                        case 6:  
                        case 8:  
                        case 9:   
                           break;
                        default:
                           // The hit area is centred on the point where the attack started. Its
                           // radius comes from spellRadius for this type.
                           if(ShareController.instance.isInRange(this.startX, this.startY, CurlConfig.spellRadius[this.type], m.left, m.top, m.hitRadius))
                           {
                              // Each spellDamage row holds base damage, a favoured archetype and a
                              // bonus. For example, the row {10, 2, 5} deals 15 to archetype-2
                              // monsters and 10 to all others.
                              int hitPower = CurlConfig.spellDamage[this.type][0];
                              
                              if(m.archetype == CurlConfig.spellDamage[this.type][1])
                              {
                                 hitPower += CurlConfig.spellDamage[this.type][2];
                              }
                              
                              m.applyDamage(hitPower, 0);
                              
                              // A monster left in mode 6, 8 or 9 by this hit keeps that mode; the
                              // rest get the type's mode and attackKind, for example mode 3 and
                              // attackKind 2 for type 1.
                              switch(m.mode)
                              {
                                 case 6:  
                                 case 8:  
                                 case 9:   
                                    break;
                                 default:
                                    switch(this.type)
                                    {
                                       case 0:
                                          m.setMode(2);
                                          m.attackKind = 3;
                                          break;
                                       case 1:
                                          m.setMode(3);
                                          m.attackKind = 2;
                                          break;
                                       case 2:
                                          m.setMode(5);
                                          m.attackKind = 5;
                                          break;
                                       case 3:
                                          m.setMode(1);
                                          m.attackKind = 1;
                                          break;
                                    }
                              }
                           }
                     }
                  }
               }
               break;
         }
         
         lastUpdate = GameApp.now();
      }
   }
   
   /**
    * Moves only the sprite's origin; startX and startY keep the point given to start.
    */
   public final void updateTarget (final Point origin)
   {
      this.attack.setOrigin(origin);
   }
}
