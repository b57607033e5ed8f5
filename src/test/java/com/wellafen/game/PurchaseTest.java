/*
 * Starts a quick-play battle, taps spells with no stock, and uses GameInterface's static paid flag
 * to answer the pay call first unpaid, then paid, checking the billing code, the slot's item
 * counts and the saved copy.
 */
package com.wellafen.game;

import cn.cmgame.billing.api.GameInterface;

import com.calveRio.controller.Host;
import com.wellafen.app.MainActivity;
import com.wellafen.hint.GameState;
import com.wellafen.storage.SaveStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** A spell with no stock starts a purchase; unpaid grants nothing, paid refills and saves. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest
{
	@Test
	public void anEmptySpellBuysItsItemOnlyWhenPaid() throws Exception
	{
		MainActivity activity = Host.launch();
		new SaveStore(); // the store binds to the first activity that uses it: this test's
		Host.tap(172, 422);
		Host.settle();
		MainGameScene scene = activity.battleScene;
		BattleTest.until(() -> GameState.active);
		assertEquals(0, scene.save.getItems()[1]);

		Host.tap(604, 440); // fire spell, none in stock
		assertEquals(1, scene.billingCode);
		assertFalse(activity.enabled); // the pay call answered (unpaid): input is back
		assertEquals(0, scene.save.getItems()[1]);
		assertNull(scene.effect);

		// paid is static, so it is cleared in finally to keep it from leaking into later tests.
		GameInterface.paid = true;
		try
		{
			Host.tap(680, 440); // ice spell, none in stock
		}
		finally
		{
			GameInterface.paid = false;
		}
		assertEquals(2, scene.billingCode);
		// The count is 3 right after the tap, with no settle, because the pay callback has already
		// run.
		assertEquals(3, scene.save.getItems()[2]);
		assertEquals(3, new SaveStore().getSlot(2).getItems()[2]); // saved
		Host.tap(680, 440);
		assertNotNull(scene.effect); // the ice spell now aims
	}
}
