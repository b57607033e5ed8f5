/*
 * Checks the battle's rules directly against the static game state: wave and spawn order from
 * GameData.levels, tower placement against map cells and gold, the upgrade gate set by saved
 * stars, selling, hit damage with its archetype bonus, and spells. Most tests enter the level-0
 * battle through the menu. The wave test instead rewrites the level's data and calls
 * MapController.update itself, reading the private enemies list by reflection. Shared statics such
 * as GameData.levels, RuntimeFlags.waveLimit, GameState.active and CurlConfig.battleState are
 * restored in finally for later tests.
 */
package com.wellafen.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.calveRio.controller.Host;
import com.wellafen.actor.BaseTower;
import com.wellafen.actor.Bolt;
import com.wellafen.actor.BuildTower;
import com.wellafen.actor.GridPoint;
import com.wellafen.actor.Missile;
import com.wellafen.actor.Projectile;
import com.wellafen.actor.ShooterTower;
import com.wellafen.actor.Tower;
import com.wellafen.app.MainActivity;
import com.wellafen.attack.AttackController;
import com.wellafen.attack.Monster;
import com.wellafen.hint.GameState;
import com.wellafen.hint.RuntimeFlags;
import com.wellafen.level.CurlConfig;
import com.wellafen.level.GameData;
import com.wellafen.map.MapController;
import com.wellafen.storage.GameConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The rules the battle rests on: wave advance, placement, upgrade gate and sale, damage, spells. */
@RunWith(RobolectricTestRunner.class)
public class BattleRulesTest
{
	/**
	 * An 800 by 480 off-screen canvas for the draw calls that step missiles and spells forward.
	 */
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
	private final Paint paint = new Paint();

	/** The battle of menu entry 7 loaded (level 0), still in its countdown. */
	private static MainGameScene enter() throws InterruptedException
	{
		Host.launch();
		Host.tap(172, 422);
		Host.settle();
		return MainActivity.instance.battleScene;
	}

	@SuppressWarnings("unchecked")
	private static List<Monster> enemies() throws ReflectiveOperationException
	{
		// Returns the controller's own list, not a copy, so clearing it below removes the monsters
		// from the map itself.
		Field f = MapController.class.getDeclaredField("enemies");
		f.setAccessible(true);
		return (List<Monster>) f.get(MapController.instance);
	}

	/** Map updates; the archetypes (= types here) of the monsters spawned, each walked off its spawn point. */
	private static String spawns(int updates) throws ReflectiveOperationException
	{
		String s = "";
		for (int i = 0; i < updates; i++)
		{
			List<Monster> before = new ArrayList<Monster>(enemies());
			MapController.instance.update();
			for (Monster m : enemies())
				if (!before.contains(m))
				{
					s += m.archetype;
					m.posX += 100;
				}
		}
		return s;
	}

	@Test
	public void wavesAdvanceByEachEntrysCountTypeAndRule() throws Exception
	{
		Host.launch();
		MainGameScene scene = MainActivity.instance.battleScene;
		int level = MapController.instance.level;
		int[][][][] data = GameData.levels[level];
		boolean limit = RuntimeFlags.waveLimit;
		// The battle is marked active directly because no scene countdown runs in this test;
		// finally clears it again.
		GameState.active = true;
		try
		{
			// wave 0: {2 of type 0, next entry} {1 of 1, next group} {1 of 2, skipped}, then {1 of 3, next group};
			// wave 1: {1 of 2, wait 5 s or fewer than 2 alive}, then {1 of 1, next entry}; wave 2: {1 of 3}, {1 of 0}
			GameData.levels[level] = new int[][][][] {
					{ { { 2, 0, 0 }, { 1, 1, -1 }, { 1, 2, 0 } }, { { 1, 3, -1 } } },
					{ { { 1, 2, 5 } }, { { 1, 1, 0 } } },
					{ { { 1, 3, 0 } }, { { 1, 0, -1 } } } };
			RuntimeFlags.waveLimit = false;
			MapController.instance.reset();
			CurlConfig.battleState = 0;
			scene.waveCount = 0;
			// Wave 0 gives 0, 0 and 1, drops type 2 as its group ends, and gives 3; wave 1's first
			// entry then gives 2, so twelve updates cover all five spawns.
			assertEquals("00132", spawns(12));
			assertEquals(2, scene.waveCount); // group advances
			Thread.sleep(1100);
			assertEquals("", spawns(2)); // a full field holds the entry
			enemies().clear();
			Thread.sleep(1100);
			assertEquals("1", spawns(2)); // fewer than 2 alive: next group
			// Wave 2 gives 3 and then 0; with no wave after it and the limit off, the sequence
			// starts over at wave 0's first entry, so the battle state stays 0.
			assertEquals("300", spawns(6)); // wave 2, then past the last wave: from the start again
			assertEquals(6, scene.waveCount);
			assertEquals(0, CurlConfig.battleState);

			// the last entry ends the level by rule 0 or -1; with the wave limit nothing follows, and a clear field wins
			for (int rule : new int[] { 0, -1 })
				for (boolean on : new boolean[] { false, true })
				{
					// One wave with a single one-monster entry: with the limit off it spawns again
					// after the restart, giving 00 in three updates, while with the limit on the
					// single spawn ends the waves and battleState becomes 3.
					GameData.levels[level] = new int[][][][] { { { { 1, 0, rule } } } };
					RuntimeFlags.waveLimit = on;
					MapController.instance.reset();
					CurlConfig.battleState = 0;
					assertEquals(on ? "0" : "00", spawns(3));
					assertEquals(on ? 3 : 0, CurlConfig.battleState);
				}
			// The last loop run leaves one monster and state 3; removing it and updating once
			// turns the state to 1.
			enemies().clear();
			spawns(1);
			assertEquals(1, CurlConfig.battleState);
		}
		finally
		{
			GameData.levels[level] = data;
			RuntimeFlags.waveLimit = limit;
			GameState.active = false;
			CurlConfig.battleState = 0;
		}
	}

	@Test
	public void placementRefusesMapEdgesBlockedAndUsedCellsAndWantsGold() throws Exception
	{
		enter();
		BattleTest.until(() -> GameState.active);
		// By the mapping (78c-39, 78r+39): (117,39) is cell (2,0), (273,273) is (4,3) on the path
		// column, and (429,273) is (6,3).
		int[][] refused = { { 117, 39 }, { 273, 273 }, { 429, 273 } }; // top row, path, decor
		for (int[] at : refused)
		{
			// (44,440) is the 60-gold tower button; the tap that follows tries to place the tower
			// on a cell.
			Host.tap(44, 440);
			Host.tap(at[0], at[1]);
		}
		assertEquals(300, GameConfig.gold);
		Host.tap(44, 440);
		Host.tap(585, 117); // free cell (8,1), out of the monsters' reach
		// 300 less the tower's 60.
		assertEquals(240, GameConfig.gold);
		Host.tap(44, 440);
		Host.tap(585, 117); // the same cell again
		assertEquals(240, GameConfig.gold);
		assertEquals(Arrays.asList(new GridPoint(8, 1)), CurlConfig.occupiedTiles);
		// Scrolls to the bottom: the camera stops at 456, which is the 936-pixel map height (12
		// rows of 78) less the 480-pixel screen.
		MapController.instance.scrollTo(78, 9999);
		BattleTest.until(() -> MapController.instance.getCamY() == 456);
		Host.tap(44, 440);
		// With the camera at 456, screen y 441 is map y 897, which is row 11, the last of twelve.
		Host.tap(400, 441); // bottom row
		assertEquals(240, GameConfig.gold);
		// One gold short, so the button starts no placement and placing stays null.
		GameConfig.gold = 59;
		Host.tap(44, 440); // 60 gold wanted
		assertNull(MapController.instance.placing);
		GameConfig.gold = 60;
		Host.tap(44, 440);
		assertNotNull(MapController.instance.placing);
	}

	private static BaseTower selected(BaseTower t)
	{
		t.setState(1);
		MapController.instance.selected = t;
		return t;
	}

	@Test
	public void upgradesStopAtTheStageGateAndSaleRefundsAndFreesTheCell() throws Exception
	{
		MainGameScene scene = enter();
		int[] top = { 2, 3, 2, 4 }; // highest stage per value of the gate (stars of the tower's entry)
		for (int gate = 0; gate < 4; gate++)
		{
			// The first value in the stars array is the gate for the tower's entry; 1000 gold
			// covers all five attempts at 50 each.
			scene.save.setLevelStars(new int[] { gate, 0, 0, 0, 0 });
			GameConfig.gold = 1000;
			BaseTower t = selected(new ShooterTower(0, 273, 273, 195, 273));
			for (int i = 0; i < 5; i++)
			{
				t.handleTouch(null, new Point(195, 183)); // the upgrade button above the tower
				t.setState(3); // as the upgrade animation ends
			}
			assertEquals(top[gate], t.stage);
			// For gate 3, four upgrades of 50 leave 800, and the fifth attempt is refused at no
			// cost.
			assertEquals(1000 - 50 * top[gate], GameConfig.gold); // a refused upgrade costs nothing
		}
		GameConfig.gold = 49;
		BaseTower poor = selected(new ShooterTower(0, 273, 273, 195, 273));
		poor.handleTouch(null, new Point(195, 183));
		assertEquals(0, poor.stage);
		assertEquals(49, GameConfig.gold);

		// sale: the stage-0 price back and the cell free; the barracks' ring has sell on the left
		for (BaseTower t : new BaseTower[] { new ShooterTower(0, 273, 273, 195, 273), new BuildTower(1, 273, 273, 195, 273) })
		{
			selected(t);
			// The tower is built here without placement, so its cell (3,3), where 273 = 78*3+39
			// falls, is marked as used by hand for the sale to free.
			CurlConfig.occupiedTiles.add(new GridPoint(3, 3));
			int gold = GameConfig.gold;
			// Sell sits at (105,273) on the barracks' ring and at (130,329) on the other towers'
			// ring.
			t.handleTouch(null, t instanceof BuildTower ? new Point(105, 273) : new Point(130, 329));
			assertEquals(8, t.state);
			assertEquals(gold + GameData.towerLevels[t.getTowerId()][0][1], GameConfig.gold);
			assertTrue(CurlConfig.occupiedTiles.isEmpty());
			assertNull(MapController.instance.selected);
		}
	}

	@Test
	public void hitsAddTheBonusOnlyAgainstTheirArchetypeAndKind4Slows() throws Exception
	{
		enter();
		// level 0, type 0: archetype 0 and 25 health; shots of 20 (+10 against their archetype)
		int[][] cases = { { 1, 0, 0 }, { 0, 0, 6 }, { 1, 4, 7 } }; // {archetype, hitKind, monster mode after}
		for (int shot = 0; shot < 3; shot++) // projectile, bolt (two halves), area burst
			for (int[] c : cases)
			{
				Monster m = new Monster(0);
				// Projectile: 20 plus a bonus of 10. Bolt: two halves of 10 plus 5. Area burst: 20
				// plus 10, from tower 18. Against 25 health only the bonus kills (mode 6), because
				// archetype 0 takes 30 while archetype 1 takes 20 and lives, in mode 0 for hit
				// kind 0 or slowed to mode 7 for kind 4.
				Missile s = shot == 0 ? new Projectile(0, m.posX, m.posY - m.hitRadius, m, 5, 20, 10, c[0], c[1])
						: shot == 1 ? new Bolt(0, m.posX, m.posY, m, 5, 10, 5, c[0], c[1])
						: new Tower(18, m.posX, m.posY, 5, 20, 10, c[0], 100, c[1]);
				if (s instanceof Tower)
				{
					s.update();
					((Tower) s).addTargets(new ArrayList<Monster>(Arrays.asList(m)));
				}
				// Drawing steps the missile until it reaches state 2, within 3 s of wall time at
				// most.
				for (long end = System.currentTimeMillis() + 3000; s.getState() != 2 && System.currentTimeMillis() < end;)
					s.draw(canvas, paint);
				assertEquals("shot " + shot + " case " + Arrays.toString(c), c[2], m.mode);
			}
	}

	@Test
	public void aSpellHitsInItsRangeOncePerSecondAndRunsFromAimToEnd() throws Exception
	{
		enter();
		Point at = new Point(400, 240);
		Monster near = new Monster(0), far = new Monster(0);
		// The near monster's left edge sits exactly 150 plus its hit radius from the aim point, on
		// the edge of the blast; the far one is one pixel further out and outside it.
		near.left = 400 + 150 + near.hitRadius; // blast radius 150, touching
		far.left = near.left + 1;
		near.top = far.top = 240;
		ArrayList<Monster> field = new ArrayList<Monster>(Arrays.asList(near, far));
		for (int type = 0; type < 4; type++)
		{
			AttackController spell = new AttackController(type);
			spell.updateTarget(at);
			for (int i = 0; i < 10; i++)
				spell.draw(canvas, paint, 0, 0); // aiming lasts
			assertEquals(0, spell.getState());
			// start fires the spell at the aim point, which moves it from aiming (0) to running
			// (1).
			spell.start(at);
			assertEquals(1, spell.getState());
			if (type == 0)
			{
				spell.applyHits(field);
				spell.applyHits(field); // within the second: no second hit (it would kill)
				assertEquals(2, near.mode);
				assertEquals(0, far.mode);
			}
			// Draws the spell until it leaves state 1, within 5 s at most.
			for (long end = System.currentTimeMillis() + 5000; spell.getState() == 1 && System.currentTimeMillis() < end;)
				spell.draw(canvas, paint, 0, 0);
			assertEquals(2, spell.getState());
		}
	}
}
