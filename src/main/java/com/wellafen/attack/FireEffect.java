package com.wellafen.attack;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.sprite2.AnimatedSprite;
import com.wellafen.app.MainActivity;

/**
 * Animation 0 plays once. When it finishes, battleScene shakes the screen if the owner is still
 * in state 1, and the sprite switches to animation 1.
 */
final class FireEffect extends AnimatedSprite
{
   final FireAttack owner;
   
   public FireEffect (FireAttack owner)
   {
      this.owner = owner;
      // Each frame lasts 80 ms.
      this.frameDelay = 80;
      this.setAnimation(0, true);
      this.spriteIndex = 1;
      this.visible = true;
   }
   
   @Override
   public final void update ()
   {
   }
   
   @Override
   public final void draw (final Canvas c, final Paint p)
   {
      // This captures finished as it stood before super.draw, so the switch reacts to the previous
      // frame's flag.
      final boolean  finished = this.finished;
      super.draw(c, p);
      
      if(finished)
      {
         switch(this.animation)
         {
            case 0:
               switch(this.owner.state)
               {
                  case 1:
                     MainActivity.instance.battleScene.startShake(2);
                     break;
               }
               
               this.setAnimation(1, false);
               break;
         }
      }
   }
}
