/*
 * Concrete Missile with no behaviour of its own; its constructor passes every argument unchanged
 * to Missile.
 */
package com.wellafen.actor;

import com.wellafen.attack.Monster;

public final class Projectile extends Missile
{
   public Projectile (final int kind, final int posX, final int posY, final Monster target, final int speed, final int hitPower, final int damage, final int targetType, final int hitKind)
   {
      super(kind, posX, posY, target, speed, hitPower, damage, targetType, hitKind);
   }
}
