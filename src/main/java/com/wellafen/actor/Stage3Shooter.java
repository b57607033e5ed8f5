/*
 * Tower that uses BaseTower's behavior through stage 3 and its own firing loop from stage 4 on. In
 * that loop update fires one Tower-kind projectile when the tower has a target, nothing is in
 * flight and more than 1000 time units have passed, then snapshots bullets into bulletsCopy.
 * onTargetsFound sets hasTarget and hands the monster list once to that snapshot. draw moves,
 * draws and prunes the projectiles and re-arms the tower when none are left.
 */
package com.wellafen.actor;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.GameApp;
import com.wellafen.attack.Monster;
import com.wellafen.audio.SoundManager;
import com.wellafen.audio.Sounds;
import com.wellafen.level.CurlConfig;
import com.wellafen.level.ShareController;
import com.wellafen.map.MapController;

import java.util.ArrayList;
import java.util.Iterator;

public final class Stage3Shooter extends BaseTower {
	// 0/4: free, 1: copying bullets, 2: copy ready, 3: handing targets to the copy
	private int copyState;
	private long lastShotTime;
	/**
	 * Holds the same bullet objects as bullets at the last shot, so onTargetsFound can still reach
	 * them after draw prunes bullets.
	 */
	public ArrayList bulletsCopy = new ArrayList();

	@Override
	public final void update() {
		switch (this.stage) {
		case 0:
		case 1:
		case 2:
		case 3:
			super.update();
			return;
		default:
			switch (this.state) {
			case 8:
				return;

			default:
				switch (this.state) {
				case 1:
				case 3:
					switch (this.bullets.size()) {
					case 0:
						if (this.hasTarget) {
							if (GameApp.now() - this.lastShotTime > 1000L) {
								this.lastShotTime = GameApp.now();
								// Clearing canFire and entering state 2 block further shots until
								// draw finds bullets empty and restores state 1.
								this.canFire = false;
								setState(2);
								SoundManager.instance.playSound(Sounds.FIRE2);
								this.bullets
										.add(new Tower(
												CurlConfig.bulletKinds[this.level][this.stage],
												this.x + 13, this.y - 40,
												CurlConfig.bulletSpeeds[this.level][this.stage],
												this.damage, this.bonusDamage,
												this.bonusArchetype, this.range,
												this.hitKind));
								// A snapshot is taken only when copyState is free (0 or 4); one
								// still at 2 is left unchanged.
								switch (this.copyState) {
								case 0:
								case 4:
									this.copyState = 1;
									this.bulletsCopy.clear();
									this.bulletsCopy.addAll(this.bullets);
									this.copyState = 2;
								}

							}

						}

					}

				}

			}
		}
	}

	/**
	 * From stage 4, each bullet's screen position is its world position minus the camera offset;
	 * bullets in state 2 are removed through the iterator so the list can shrink during the loop.
	 */
	@Override
	public final void draw(Canvas g, Paint p) {
		switch (this.stage) {
		case 0:
		case 1:
		case 2:
		case 3:
			super.draw(g, p);
			break;
		default:
			switch (this.bullets.size()) {
			case 0:
				super.draw(g, p);
				return;
			default:
				Iterator iterator = this.bullets.iterator();
				while (iterator.hasNext()) {
					Missile missile = (Missile) iterator.next();
					missile.left = (missile.posX
							- MapController.instance.getCamX());
					missile.top = (missile.posY
							- MapController.instance.getCamY());
					missile.draw(g, p);
					switch (missile.getState()) {
					case 2:
						iterator.remove();
					}

				}

				// An empty list re-arms the tower, letting update fire again once the 1000 delay
				// has passed.
				switch (this.bullets.size()) {
				case 0:
					setState(1);
					this.canFire = true;
					super.draw(g, p);
					return;
				default:
					super.draw(g, p);
					return;
				}
			}
		}
		super.draw(g, p);
	}

	@Override
	public final void onTargetsFound(Object obj) {
		boolean flag = false;

		switch (this.stage) {
		case 0:
		case 1:
		case 2:
		case 3:
			super.onTargetsFound(obj);
			break;
		default:
			if ((obj == null) || (!(obj instanceof ArrayList)))
				break;
			switch (this.stage) {
			case 0:
			case 1:
			case 2:
			case 3:
				break;
			default:
				ArrayList<Monster> monsterList = (ArrayList<Monster>) obj;
				// hasTarget changes only in states 1 and 3. A monster counts when posX and posY
				// both exceed 78 and isInRange accepts it for this tower's range and the monster's
				// hitRadius. The first match stops the scan.
				switch (this.state) {
				case 1:
				case 3:
					Iterator iterator = monsterList.iterator();
					while (iterator.hasNext()) {
						Monster monster = (Monster) iterator.next();
						if (monster.posX > 78 && monster.posY > 78
								&& ShareController.isInRange(this.x, this.y,
										this.range, monster.posX,
										monster.posY, monster.hitRadius)) {
							flag = true;
							break;
						}
					}
					this.hasTarget = flag;
				}
				// copyState goes from 2 to 3 to 4, so each snapshot gets the monster list once,
				// and only Tower entries receive it.
				switch (this.bulletsCopy.size()) {
				case 0:
					break;

				default:
					switch (this.copyState) {
					case 2:
						this.copyState = 3;
						Iterator iterator1 = this.bulletsCopy.iterator();
						while (iterator1.hasNext()) {
							Missile missile = (Missile) iterator1.next();
							if (!(missile instanceof Tower))
								continue;
							((Tower) missile).addTargets(monsterList);
						}
						this.copyState = 4;
						break;
					}

				}

			}
		}
	}

	/**
	 * From stage 4 on, draw already draws the projectiles, so nothing is drawn here.
	 */
	@Override
	public final void drawBullets(Canvas g, Paint p) {
		switch (this.stage) {
		case 0:
		case 1:
		case 2:
		case 3:
			super.drawBullets(g, p);
			break;
		default:
			break;
		}
	}

	/**
	 * stage is read before super.upgrade changes it. Only the step from 3 to 4 arms canFire for
	 * the new loop.
	 */
	@Override
	protected final void upgrade() {
		int old_stage = this.stage;
		super.upgrade();
		switch (old_stage) {
		case 3:
			switch (this.stage) {
			case 4:
				this.canFire = true;
				break;
			}

		}
	}

	/**
	 * Stages 0-2 add an Effect and stage 3 adds a Bolt aimed at target. Later stages add nothing
	 * here, because update makes their projectile.
	 */
	@Override
	protected final void spawnBullet() {
		switch (this.stage) {
		case 0:
		case 1:
		case 2:
			SoundManager.instance.playSound(Sounds.FIRE1);
			this.bullets.add(new Effect(CurlConfig.bulletKinds[this.level][this.stage]
					, this.x, this.y, this.target,
					CurlConfig.bulletSpeeds[this.level][this.stage], this.damage,
					this.bonusDamage, this.bonusArchetype, this.hitKind));
			break;
		case 3:
			SoundManager.instance.playSound(Sounds.FIRE1);
			this.bullets.add(new Bolt(CurlConfig.bulletKinds[this.level][this.stage]
					, this.x, this.y, this.target,
					CurlConfig.bulletSpeeds[this.level][this.stage], this.damage,
					this.bonusDamage, this.bonusArchetype, this.hitKind));
			break;
		}
	}

	public Stage3Shooter(int towerId, int x, int y,
			int left, int top) {
		super(towerId, x, y, left, top);

		// Level picks the row used in CurlConfig.bulletKinds and bulletSpeeds.
		this.level = 3;
	}
}
