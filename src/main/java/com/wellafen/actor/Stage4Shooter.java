/*
 * Same split as Stage3Shooter, moved one stage earlier: BaseTower handles stages 0-2 and the
 * single-shot loop runs from stage 3. update fires a Tower-kind projectile when the tower is
 * targeted and idle and more than 1000 time units have passed since the last shot. It also
 * snapshots bullets so that onTargetsFound can hand them the monster list once. draw positions,
 * draws and prunes the projectiles and re-arms the tower when the list empties.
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

public final class Stage4Shooter extends BaseTower {
	// 0/4: free, 1: copying bullets, 2: copy ready, 3: handing targets to the copy
	private int copyState;
	/**
	 * Start of the cooldown. At 0, the first shot waits only for GameApp.now() to exceed 1000.
	 */
	private long lastShotTime;
	public ArrayList bulletsCopy = new ArrayList();

	@Override
	public final void update() {
		switch (this.stage) {
		case 0:
		case 1:
		case 2:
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
							// The gap must exceed 1000: with lastShotTime at 5000, the next shot
							// needs now() of 6001 or more.
							if (GameApp.now() - this.lastShotTime > 1000L) {
								this.lastShotTime = GameApp.now();
								this.canFire = false;
								setState(2);
								SoundManager.instance.playSound(Sounds.FIRE2);
								// The projectile starts at the tower's x and 50 above its y. Its
								// kind and speed come from CurlConfig, picked by level and stage.
								this.bullets
										.add(new Tower(
												CurlConfig.bulletKinds[this.level][this.stage],
												this.x, this.y - 50,
												CurlConfig.bulletSpeeds[this.level][this.stage],
												this.damage, this.bonusDamage,
												this.bonusArchetype, this.range,
												this.hitKind));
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

	@Override
	public final void draw(Canvas g, Paint p) {
		switch (this.stage) {
		case 0:
		case 1:
		case 2:
			super.draw(g, p);
			break;
		default:
			switch (this.bullets.size()) {
			case 0:
				super.draw(g, p);
				return;
			default:
				// Bullets are moved into screen space by subtracting the camera offset. A bullet
				// reporting state 2 is removed through the iterator.
				Iterator iterator = this.bullets.iterator();
				while (iterator.hasNext()) {
					Missile missile = (Missile) iterator.next();
					missile.left = (missile.posX - 
							MapController.instance.getCamX());
					missile.top = (missile.posY - 
							MapController.instance.getCamY());
					missile.draw(g, p);
					switch (missile.getState()) {
					case 2:
						iterator.remove();
					}

				}

				// When none remain, state 1 and canFire let update fire again.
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
			super.onTargetsFound(obj);
			break;
		default:
			if ((obj == null) || (!(obj instanceof ArrayList)))
				break;
			switch (this.stage) {
			case 0:
			case 1:
			case 2:
				break;
			default:
				ArrayList<Monster> monsterList = (ArrayList<Monster>) obj;
				// hasTarget is refreshed only in states 1 and 3. Only monsters with posX and posY
				// above 78 that isInRange accepts are counted.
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
				// The snapshot receives the monster list once: copyState moves from 2 to 4, and
				// only a new shot in update sets it back to 2.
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
					}

				}

			}
		}
	}

	/**
	 * From stage 3 on, draw renders the projectiles, so nothing is drawn here.
	 */
	@Override
	public final void drawBullets(Canvas g, Paint p) {
		switch (this.stage) {
		case 0:
		case 1:
		case 2:
			super.drawBullets(g, p);
			break;
		default:
			break;
		}
	}

	/**
	 * Only the step from 2 to 3 arms canFire, so the tower starts its own firing loop ready to
	 * shoot.
	 */
	@Override
	protected final void upgrade() {
		int old_stage = this.stage;
		super.upgrade();
		switch (old_stage) {
		case 2:
			switch (this.stage) {
			case 3:
				this.canFire = true;
				break;
			}

		}
	}

	/**
	 * Only stages 0-2 add an Effect here. From stage 3 on, update creates the projectile.
	 */
	@Override
	protected final void spawnBullet() {
		switch (this.stage) {
		case 0:
		case 1:
		case 2:
			SoundManager.instance.playSound(Sounds.FIRE1);
			this.bullets.add(new Effect(CurlConfig.bulletKinds[this.level][this.stage],
					this.x, this.y, this.target,
					CurlConfig.bulletSpeeds[this.level][this.stage], this.damage,
					this.bonusDamage, this.bonusArchetype, this.hitKind));
			break;
		}
	}

	public Stage4Shooter(int towerId, int x, int y,
			int left, int top) {
		super(towerId, x, y, left, top);

		this.level = 4;
	}
}
