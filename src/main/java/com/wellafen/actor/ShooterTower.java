/*
 * Tower that shoots without holding a single target: onTargetsFound scans the monster list to set
 * hasTarget. When no bullet is in flight, canFire is set and more than 1000 ms have passed, update
 * adds one Tower to bullets. A copyState handshake passes targets on: update copies the new bullet
 * into snapshot and the next onTargetsFound hands the list to each snapshotted Tower once. draw
 * prunes and draws the bullets before the sprite, and when the last one goes it returns to state 1
 * and re-enables firing.
 */
package com.wellafen.actor;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.GameApp;
import com.wellafen.audio.SoundManager;
import com.wellafen.audio.Sounds;
import com.wellafen.attack.Monster;
import com.wellafen.map.MapController;
import com.wellafen.level.CurlConfig;
import com.wellafen.level.ShareController;

import java.util.ArrayList;
import java.util.Iterator;

public final class ShooterTower extends BaseTower {
	private int copyState;
	public ArrayList snapshot = new ArrayList(1);
	private long lastShotTime;
	public ShooterTower(int towerId, int x, int y,
			int left, int top) {
		super(towerId, x, y, left, top);
		level = 1;
	}
	@Override
	public final void update() {
		switch (state) {
		case 8:
			break;
		default:
			switch (state) {
			case 1:
			case 3:
				switch(bullets.size()){
				case 0:
					if(canFire){
						if(hasTarget){
							if(GameApp.now()-lastShotTime>1000){
								lastShotTime = GameApp.now();
								SoundManager.instance.playSound(Sounds.AUTO);
								canFire = false;
								setState(2);
								bullets.add(new Tower(
										CurlConfig.bulletKinds[level][stage], x,y,
										CurlConfig.bulletSpeeds[level][stage], 
										damage,
										bonusDamage,
										bonusArchetype,
										range,
										hitKind));
								// copyState: 1 = filling snapshot, 2 = ready, 3 = passing targets, 4 = done
								switch(copyState){
								case 0:
								case 4:
									copyState = 1;
									// Because bullets was empty before the add, snapshot ends up
									// holding just the new Tower; in copyState 2 or 3 the previous
									// handoff is unfinished and the snapshot is left alone.
									snapshot.clear();
									snapshot.addAll(bullets);
									copyState = 2;
									break;
								}
							}
						}
					}
					break;
				}
				break;
			}
		}
	}
	@Override
	public final void draw(Canvas canvas, Paint paint) {
		switch (bullets.size()) {
		case 0:
			break;
		default:
			for (final Iterator iterator = bullets.iterator(); iterator
					.hasNext();) {
				final Missile bullet = (Missile) iterator.next();
				bullet.left = bullet.posX - MapController.instance.getCamX();
				bullet.top = bullet.posY - MapController.instance.getCamY();
				bullet.draw(canvas, paint);
				switch (bullet.getState()) {
				case 2:
					iterator.remove();
					break;
				}
			}
			switch (bullets.size()) {
			case 0:
				// Emptying the list ends the shot: whatever the state, it returns to state 1, and
				// the sprite is still drawn before returning.
				setState(1);
				canFire = true;
				super.draw(canvas, paint);
				return;
			}
		}
		super.draw(canvas, paint);
	}

	@Override
	public final void onTargetsFound(Object targetRef) {
			if(targetRef!=null){
				if(targetRef instanceof ArrayList){
					ArrayList targetList = (ArrayList) targetRef;
					switch(this.state){
					case 1:
					case 3:
						// hasTarget is recomputed only in states 1 and 3, and becomes true as soon
						// as one monster with posX and posY above 78 is in range.
						boolean flag = false;
						for (Iterator iterator = targetList.iterator(); iterator
								.hasNext();) {
							Monster m = (Monster) iterator.next();
							if (m.posX > 78) {
								if (m.posY > 78) {
									if (ShareController.isInRange(x, y,
											this.range, m.posX, m.posY,
											m.hitRadius)) {
										flag = true;
										break;
									}
								}
							}
						}
						this.hasTarget = flag;
						break;
					}
					switch(snapshot.size()){
					case 0:
						break;
					default:
						switch(copyState){
						case 2:
							copyState = 3;
							for (Iterator iterator = snapshot.iterator(); iterator
									.hasNext();) {
								Tower tower = (Tower) iterator.next();
								tower.addTargets(targetList);
							}
							copyState = 4;
						}
						break;
					}
				}
			}
	}
	@Override
	public final void drawBullets(Canvas canvas, Paint paint) {

	}
}
