/*
 * Plays the level-0 battle through the real menu, stepping frames through Host. The tests buy,
 * place, upgrade and sell a tower, deploy barracks soldiers, cast the four spells, and play a
 * shortened level to a win and the normal level to a loss and a retry. Private MapController lists
 * are read by reflection as copies through list, and until steps frames until a condition holds.
 * play launches a fresh app for each test and binds a SaveStore to the new activity before any
 * menu tap.
 */
package com.wellafen.game;

import com.calveRio.controller.Host;
import com.calveRio.texture.TextureCache;
import com.calveRio.tile.TileSet;
import com.wellafen.actor.BaseTower;
import com.wellafen.actor.Hunter;
import com.wellafen.actor.Unit;
import com.wellafen.app.MainActivity;
import com.wellafen.attack.Monster;
import com.wellafen.hint.GameState;
import com.wellafen.level.CurlConfig;
import com.wellafen.level.GameData;
import com.wellafen.level.LevelData;
import com.wellafen.map.MapController;
import com.wellafen.storage.GameConfig;
import com.wellafen.storage.SaveSlot;
import com.wellafen.storage.SaveStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/**
 * The battle as a player plays it, entered from the menu. Level 0's map: path along row 2 and
 * column 4 (cells (col,row)); the camera rests at x 78, so cell (c,r) shows at (78c-39, 78r+39).
 */
@RunWith(RobolectricTestRunner.class)
public class BattleTest
{
	private MainActivity activity;
	private MainGameScene scene;

	/** Launch, the menu taps (entry 7 by default), the battle loaded, then play after the countdown. */
	private void play(int... taps) throws InterruptedException
	{
		activity = Host.launch();
		new SaveStore(); // the store binds to the first activity that uses it: this test's
		for (int i = 0; i < taps.length; i += 2)
		{
			Host.tap(taps[i], taps[i + 1]);
			Host.run(500); // the menu fades between screens
			Host.settle();
		}
		scene = activity.battleScene;
		// The last menu tap must have opened the battle scene itself.
		assertSame(scene, Host.scene());
		until(() -> GameState.active);
	}

	/** Frames until the condition holds, for at most 10 s. */
	static void until(BooleanSupplier condition)
	{
		// The condition is asserted after the loop, so a timeout fails the test instead of
		// returning quietly.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end;)
			Host.frame();
		assertTrue(condition.getAsBoolean());
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> list(String name)
	{
		try
		{
			Field f = MapController.class.getDeclaredField(name);
			f.setAccessible(true);
			// Copies the field's list, so the caller iterates a snapshot that later frames do not
			// change.
			return new ArrayList<T>((List<T>) f.get(MapController.instance));
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** A live monster inside the screen, clear of the HUD. */
	private static Monster target()
	{
		for (Monster m : BattleTest.<Monster>list("enemies"))
			if (m.mode < 6 && m.left > 100 && m.left < 700 && m.top > 100 && m.top < 380)
				return m;
		return null;
	}

	@Test
	public void mapFromTilesTowerBoughtPlacedFiresUpgradedAndSold() throws Exception
	{
		play(172, 422);
		// the level's tiles: 16 x 12 cells on the battle pack's images, every route cell a path (not buildable)
		TileSet ts = TileSet.instance;
		assertEquals(16, MapController.instance.mapCols);
		assertEquals(12, MapController.instance.mapRows);
		// Tile i of the set draws from texture 170 + i.
		for (int i = 0; i < ts.tileInfo.length; i++)
			assertSame(TextureCache.getBitmap(170 + i), ts.images[ts.tileInfo[i][0]]);
		int[][] route = LevelData.routes[0][0];
		// Walks each leg of the route one cell at a time, 78 map pixels per step toward the next
		// point, and requires a path overlay code on every cell passed.
		for (int p = 1; p < route.length; p++)
			for (int x = route[p - 1][0], y = route[p - 1][1]; x != route[p][0] || y != route[p][1];
					x += Integer.signum(route[p][0] - x) * 78, y += Integer.signum(route[p][1] - y) * 78)
				assertTrue(ts.overlayCode(ts.grid[y / 78][x / 78]) >= 0);
		Host.tap(196, 440); // bolt tower (slows), 80 gold
		Host.tap(195, 273); // free cell (3,3) beside the path
		// 300 less the bolt tower's 80.
		assertEquals(220, GameConfig.gold);
		BaseTower tower = BattleTest.<BaseTower>list("towers").get(0);
		assertEquals(273, tower.x);
		until(() -> BattleTest.<Monster>list("enemies").stream().anyMatch(m -> m.mode == 7)); // a bolt slowed one

		Host.tap(195, 273); // select: the ring shows
		assertSame(tower, MapController.instance.selected);
		Host.tap(195, 183); // upgrade, above the tower
		assertEquals(1, tower.stage);
		// The upgrade costs 60, taking gold from 220 to 160.
		assertEquals(160, GameConfig.gold);
		// Waits for the tower to leave state 4 before the sell tap.
		until(() -> tower.state != 4);
		Host.tap(130, 329); // sell, lower left
		assertEquals(220, GameConfig.gold);
		// The sold tower leaves the towers list on a later frame, not at the tap.
		Host.frame();
		assertTrue(list("towers").isEmpty());
		assertTrue(CurlConfig.occupiedTiles.isEmpty());
	}

	@Test
	public void barracksDeploysSoldiersWhoEngageMonsters() throws Exception
	{
		play(172, 422);
		Host.tap(120, 440); // barracks, 70 gold
		Host.tap(351, 273); // free cell (5,3)
		Host.tap(351, 273); // select
		Host.tap(441, 273); // rally button, right of the ring
		Host.tap(351, 195); // rally point next to the path
		// 300 less the barracks' 70.
		assertEquals(230, GameConfig.gold);
		Unit unit = (Unit) MapController.instance.squads.get(0);
		assertEquals(2, unit.members.size());
		until(() -> unit.members.stream().anyMatch(h -> ((Hunter) h).state == 2 || ((Hunter) h).state == 3)); // on a monster
	}

	@Test
	public void theFourSpellsHitMonstersInRange() throws Exception
	{
		play(172, 422);
		// After each cast, spell 0's count stays at 1 while each of the others drops from 3 to 2.
		scene.save.setItems(new int[] { 1, 3, 3, 3 });
		int[] hitMode = { 2, 3, 5, 1 }; // burning, burnt, frozen, stunned; or dead (6)
		for (int type = 0; type < 4; type++)
		{
			// Each cast waits until the previous spell's effect is gone and a monster stands in a
			// tappable spot.
			until(() -> scene.effect == null && target() != null);
			Monster m = target();
			Host.tap(528 + 76 * type, 440); // spell button
			Host.tap(m.left, m.top); // aim at the monster, fire on release
			int mode = hitMode[type];
			until(() -> m.mode == mode || m.mode == 6);
			assertEquals(type == 0 ? 1 : 2, scene.save.getItems()[type]);
		}
		// Without any purchases, gold above the starting 300 can only come from kills.
		until(() -> GameConfig.gold >= 310); // kill gold
	}

	@Test
	public void monstersAtTheBaseCostLivesAndClearingTheLastWaveWins() throws Exception
	{
		int[][][][] level0 = GameData.levels[0];
		GameData.levels[0] = new int[][][][] { { { { 2, 0, -1 } } } }; // a short level: one wave of two
		try
		{
			// Four menu taps instead of quick play, so the battle runs on save slot 0 and its
			// result is stored there.
			play(319, 419, 172, 422, 365, 179, 116, 295); // new game in slot 0: waves end
			until(() -> MapController.instance.getLives() < 20);
			// Each monster that reaches the base costs one life: 20 to 19, then 18 when the second
			// one arrives and the level is won.
			assertEquals(19, MapController.instance.getLives());
			until(() -> scene.save.getLevel() == 1);
			assertEquals(18, MapController.instance.getLives());
			assertFalse(GameState.active);
			SaveSlot stored = new SaveStore().getSlot(0);
			assertEquals(1, stored.getLevel());
			assertEquals(2, stored.getLevelStars()[0]); // 10..19 lives left: two stars
			Host.tap(690, 430); // menu
			Host.settle();
			assertSame(activity.menuScene, Host.scene());
		}
		finally
		{
			GameData.levels[0] = level0;
		}
	}

	@Test
	public void losingTheLastLifeLosesAndRetryPlaysAgain() throws Exception
	{
		play(172, 422);
		// With one life left, the next monster to reach the base ends the battle in state 2, a
		// loss.
		MapController.instance.setLives(1);
		until(() -> CurlConfig.battleState == 2);
		Host.frame();
		assertFalse(GameState.active);
		Host.tap(110, 430); // retry
		Host.settle();
		assertSame(scene, Host.scene());
		// Retry restarts the same scene with full lives and battle state 0.
		assertEquals(20, MapController.instance.getLives());
		assertEquals(0, CurlConfig.battleState);
	}
}
