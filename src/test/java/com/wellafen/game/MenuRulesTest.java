/*
 * Checks the rules the menu rests on, without playing a battle: SaveSlot's semicolon text and how
 * it parses null, short or bad input; SaveStore's single database row holding every slot and how
 * it is read back; hasSaves; the loading scene's progress steps; and TouchTracker's press
 * reporting. The storage tests build a MainActivity first so SaveStore has an activity and
 * database to use, while the loading test launches the whole game through Host.
 */
package com.wellafen.game;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;

import com.calveRio.controller.GameEngine;
import com.calveRio.controller.Host;
import com.calveRio.touch.TouchTracker;
import com.wellafen.app.MainActivity;
import com.wellafen.storage.SaveSlot;
import com.wellafen.storage.SaveStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.GregorianCalendar;
import java.util.TreeMap;

import static com.wellafen.game.MenuJobsTest.field;
import static com.wellafen.game.SlotJobsTest.db;
import static com.wellafen.game.SlotJobsTest.row;
import static org.junit.Assert.*;

/** Rules the menu rests on: the slot text, the stored slot string, hasSaves, loading progress, touch release. */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest
{
	@Test
	public void slotTextBothWays()
	{
		SaveSlot slot = new SaveSlot();
		// GregorianCalendar months start at 0, and the text prints a two-digit year, as the
		// expected string shows.
		slot.setSavedDate(new GregorianCalendar(2017, 0, 2, 3, 4, 5).getTime());
		slot.setLevel(3);
		slot.setCoins(120);
		slot.setScore(45);
		slot.setLevelStars(new int[] { 3, 1, 0, 2, 0 });
		slot.setItems(new int[] { 1, 2, 0, 5 });
		// Field order: saved time, level, coins, score, the five level stars, then the four item
		// counts, each ended by ';'.
		String text = "17-01-02 03:04:05;3;120;45;3;1;0;2;0;1;2;0;5;";
		assertEquals(text, slot.toString());
		// Parsing the text and printing it again must give the same string, so nothing is lost
		// between a save and a load.
		SaveSlot back = new SaveSlot(text);
		assertEquals(text, back.toString());
		assertEquals("17-01-02 03:04:05", back.getSavedText());
	}

	@Test
	public void malformedOrShortSlotTextKeepsWhatWasRead()
	{
		// Defaults after the time: level, coins and score 0, five stars 0, then items 1, 0, 0, 0.
		String nothingRead = ";0;0;0;0;0;0;0;0;1;0;0;0;";
		assertTrue(new SaveSlot((String) null).toString().endsWith(nothingRead));
		// With too few fields, even the level 3 and the 120 coins given here fall back to the
		// defaults; the time only has to come out as a valid time string.
		SaveSlot shortText = new SaveSlot("17-01-02 03:04:05;3;120;");
		assertTrue(shortText.toString().endsWith(nothingRead));
		assertTrue(shortText.getSavedText().matches("\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// a bad number stops the reading there; what was read before stays
		assertEquals("17-01-02 03:04:05;3;0;0;0;0;0;0;0;1;0;0;0;", new SaveSlot("17-01-02 03:04:05;3;x;45;3;1;0;2;0;1;2;0;5;").toString());
		// a bad date becomes now; the numbers are still read
		SaveSlot badDate = new SaveSlot("someday;3;120;45;3;1;0;2;0;1;2;0;5;");
		assertTrue(badDate.toString().endsWith(";3;120;45;3;1;0;2;0;1;2;0;5;"));
		assertNotEquals("someday", badDate.getSavedText());
	}

	@Test
	public void storedSlotStringBothWays()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
		SaveStore store = new SaveStore();
		store.createSlot(0);
		store.createSlot(2);
		// Slot texts sit in order in one string, separated by '=', so the missing slot 1 leaves
		// two separators side by side.
		String s0 = store.getSlot(0).toString(), s2 = store.getSlot(2).toString();
		assertEquals(s0 + "==" + s2 + "=", row(activity));
		// A fresh SaveStore reads the row back from the database, so this checks what was written,
		// not the slots in memory.
		SaveStore again = new SaveStore();
		assertEquals(s0, again.getSlot(0).toString());
		assertNull(again.getSlot(1));
		assertEquals(s2, again.getSlot(2).toString());
		// a part of two characters or less is an empty slot
		try (SQLiteDatabase db = db(activity))
		{
			// Parts are taken by position: "ab" now fills position 0, so slot 0 reads as empty and
			// s2 becomes slot 1.
			db.execSQL("UPDATE tabaabb_mgbwzHmFrame SET other = ? WHERE _id = ?", new Object[] { "ab=" + s2 + "=", 1 });
		}
		SaveStore third = new SaveStore();
		assertNull(third.getSlot(0));
		assertEquals(s2, third.getSlot(1).toString());
	}

	@Test
	public void hasSavesIgnoresTheQuickPlaySlotAlone()
	{
		Robolectric.buildActivity(MainActivity.class).get();
		SaveStore store = new SaveStore();
		assertFalse(store.hasSaves());
		store.createSlot(2);
		// Slot 2 on its own, the quick-play slot, is not a save; slot 1 is, with or without slot
		// 2.
		assertFalse(store.hasSaves());
		store.createSlot(1);
		assertTrue(store.hasSaves());
		store.removeSlot(2);
		assertTrue(store.hasSaves());
	}

	@Test
	public void loadingStepsStopAbove90ThenJumpAndLandOn100() throws Exception
	{
		MainActivity activity = Host.launch();
		LoadingCanvas loading = activity.loadingScene;
		loading.attach();
		LoadingCanvas.mode = 2;
		activity.busy = true;
		Field lastStep = LoadingCanvas.class.getDeclaredField("lastStepTime");
		lastStep.setAccessible(true);
		// 33 steps are enough to pass 90, and while busy is set the progress must stay in 91..100.
		for (int i = 0; i < 33; i++)
		{
			lastStep.setLong(loading, 0); // as if the step interval had passed
			loading.update();
		}
		int progress = (Integer) field(loading, "progress");
		assertTrue(progress > 90 && progress <= 100);
		// Clearing busy lets the next update set progress straight to 100.
		activity.busy = false;
		loading.update();
		assertEquals(100, field(loading, "progress"));
		// The displayed value catches up over further updates, and the loop ends once the scene
		// changes; the cap of 100 rounds makes a stuck scene fail instead of hang.
		for (int i = 0; i < 100 && Host.scene() == loading; i++)
			loading.update();
		assertEquals(100, field(loading, "displayedProgress"));
		assertSame(activity.menuScene, Host.scene());
		assertTrue(GameEngine.getInstance().acceptingInput);
	}

	@Test
	public void touchReportsOnceOnReleaseOrLeavingItsBox()
	{
		TouchTracker box = new TouchTracker();
		box.setBounds(100, 100, 40, 20); // x 80..119, y 90..109
		TreeMap<Integer, Point> touches = new TreeMap<>();
		touches.put(0, new Point(110, 105));
		// Holding the touch over two updates reports nothing.
		box.handleTouch(touches);
		box.handleTouch(touches);
		assertFalse(box.isPressed());
		touches.clear();
		// An empty map is the release: isPressed gives true once, then false, because reading it
		// clears it.
		box.handleTouch(touches);
		assertTrue(box.isPressed());
		assertFalse(box.isPressed());
		// x 120 is one past the right edge 119, so this touch never started inside and its release
		// reports nothing.
		touches.put(0, new Point(120, 100));
		box.handleTouch(touches);
		touches.clear();
		box.handleTouch(touches);
		assertFalse(box.isPressed());
		touches.put(1, new Point(85, 95));
		box.handleTouch(touches);
		// Touch 1 started inside and slides out to x 200; leaving the box counts as a press, with
		// no release needed.
		touches.put(1, new Point(200, 95));
		box.handleTouch(touches);
		assertTrue(box.isPressed());
	}
}
