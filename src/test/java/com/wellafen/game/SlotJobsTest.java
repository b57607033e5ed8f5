/*
 * Drives the menu through taps and cursor moves to create, continue, delete and quick-play save
 * slots, then checks the result both in SaveStore.instance and in the single database row that
 * stores all slots. The launch helper starts the game, replaces the store with a new one read from
 * this test's database, adds the requested slots and reloads the menu so its slot flags see them.
 * db and row open the database file directly and are reused by MenuRulesTest.
 */
package com.wellafen.game;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calveRio.controller.Host;
import com.wellafen.app.MainActivity;
import com.wellafen.hint.GameState;
import com.wellafen.hint.RuntimeFlags;
import com.wellafen.map.MapController;
import com.wellafen.storage.SaveSlot;
import com.wellafen.storage.SaveStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.wellafen.game.MenuJobsTest.left;
import static com.wellafen.game.MenuJobsTest.open;
import static com.wellafen.game.MenuJobsTest.right;
import static org.junit.Assert.*;

/** Save slots: new game, continue, delete, quick play, saves across a relaunch, and the cursor's skip rule, read back from SaveStore and its SQLite row. */
@RunWith(RobolectricTestRunner.class)

public class SlotJobsTest
{
	/** Launch, then the menu again from this test's own database (with the given slots), as a new process opens it. */
	static MainActivity launch(int... slots) throws InterruptedException
	{
		MainActivity activity = Host.launch();
		new SaveStore();
		for (int n : slots)
			SaveStore.instance.createSlot(n);
		// loadMenu runs after the slots exist, so the menu's slot flags reflect them.
		activity.loadMenu();
		Host.settle();
		return activity;
	}

	static SQLiteDatabase db(Context context)
	{
		// Opens the game's database file read-write by path, apart from SaveStore, so tests can
		// read or change the row directly; the caller must close it.
		return SQLiteDatabase.openDatabase(context.getDatabasePath("aabb_mgbwzHmFrame.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	/** The stored slot string of the one row. */
	static String row(Context context)
	{
		try (SQLiteDatabase db = db(context); Cursor c = db.rawQuery("SELECT other FROM tabaabb_mgbwzHmFrame WHERE _id = ?", new String[] { "1" }))
		{
			// _id 1 is the one row holding every slot; a missing row fails the test.
			assertTrue(c.moveToFirst());
			return c.getString(0);
		}
	}

	static SaveSlot slot(int n)
	{
		return SaveStore.instance.getSlot(n);
	}

	@Test
	public void newGameInAnEmptySlotWritesTheRowAndLoadsTheBattle() throws Exception
	{
		MainActivity activity = launch();
		right(1);
		open(172, 422);
		Host.tap(365, 179);
		Host.tap(116, 295);
		assertSame(activity.loadingScene, Host.scene());
		// The row is written when the new game starts, before loading ends: slot 0's text, then
		// separators for the empty slots 1 and 2.
		assertEquals(slot(0) + "===", row(activity));
		Host.settle();
		assertSame(activity.battleScene, Host.scene());
		// The battle uses the very SaveSlot object the store holds, not a copy.
		assertSame(slot(0), activity.battleScene.save);
	}

	@Test
	public void continueLoadsTheSlotsLevelAndAnEmptySlotShowsTheNotice() throws Exception
	{
		MainActivity activity = launch(1);
		// The level is changed only in memory, so the battle must take it from that object.
		slot(1).setLevel(2);
		right(2);
		open(172, 422);
		assertEquals(1, GameState.screen);
		Host.tap(365, 179);
		// The first slot is empty here, so tapping it brings up sub-screen 4, the notice, before
		// the taps that go on to slot 1.
		assertEquals(4, GameState.subScreen);
		Host.tap(692, 299);
		Host.tap(364, 301);
		Host.tap(729, 428);
		Host.settle();
		assertSame(activity.battleScene, Host.scene());
		assertSame(slot(1), activity.battleScene.save);
		assertEquals(2, MapController.instance.level);
	}

	@Test
	public void deleteRemovesTheSlotFromMemoryAndDatabase() throws Exception
	{
		MainActivity activity = launch(0, 1);
		assertTrue(GameState.hasSlot0);
		right(1);
		open(172, 422);
		Host.tap(634, 160);
		assertEquals(0, GameState.subScreen);
		Host.tap(116, 295);
		assertNull(slot(0));
		assertFalse(GameState.hasSlot0);
		// Slot 0's part of the row is now empty while slot 1 stays in its place.
		assertEquals("=" + slot(1) + "==", row(activity));
	}

	@Test
	public void quickPlayCreatesSlotTwoWithoutWaveLimit() throws Exception
	{
		MainActivity activity = launch();
		Host.tap(172, 422);
		// No wave limit is the quick-play setting, and the row holds only slot 2.
		assertFalse(RuntimeFlags.waveLimit);
		assertEquals("==" + slot(2) + "=", row(activity));
		Host.settle();
		assertSame(activity.battleScene, Host.scene());
		assertSame(slot(2), activity.battleScene.save);
	}

	@Test
	public void savesLastAcrossARelaunch() throws Exception
	{
		MainActivity activity = launch();
		right(1);
		open(172, 422);
		Host.tap(364, 301);
		Host.tap(116, 295);
		Host.settle();
		String saved = slot(1).getSavedText();
		new SaveStore();
		activity.loadMenu();
		Host.settle();
		assertTrue(GameState.hasSlot1);
		assertFalse(GameState.hasSlot0);
		// A new store rereads the database, so the saved time survives the text round trip at its
		// printed precision.
		assertEquals(saved, slot(1).getSavedText());
	}

	/** Wrap and skip both ways; entry 1 stops the cursor only with a save (the continue test steps onto it). */
	@Test
	public void cursorSkipsContinueWhenOnlyTheQuickPlaySlotExists() throws Exception
	{
		launch();
		SaveStore.instance.createSlot(2);
		right(2);
		// With no save outside slot 2, entry 1 is skipped: left from 2 lands on 0, and left from 0
		// wraps to 7, the last entry.
		assertEquals(2, GameState.cursor);
		left(1);
		assertEquals(0, GameState.cursor);
		left(1);
		assertEquals(7, GameState.cursor);
	}
}
