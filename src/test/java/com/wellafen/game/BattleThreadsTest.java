/*
 * Runs the quick-play battle on the engine's own update and render threads, with touches going
 * through the view, and waits until a bolt tower placed beside the path has an effect.
 */
package com.wellafen.game;

import com.calveRio.controller.GameEngine;
import com.calveRio.controller.Host;
import com.wellafen.app.MainActivity;
import com.wellafen.attack.Monster;
import com.wellafen.hint.GameState;
import com.wellafen.storage.GameConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BattleTest's battle as the start plays it: the engine's own update and render threads run the battle, taps go through the view. */
@RunWith(RobolectricTestRunner.class)
public class BattleThreadsTest
{
	@After
	public void stop() throws InterruptedException
	{
		// Stops the threads that launchRunning started, before the next test begins.
		Host.stopThreads();
	}

	@Test
	public void towerBesideThePathHitsMonstersWhileTheEngineThreadsRun() throws Exception
	{
		MainActivity activity = Host.launchRunning();
		Host.waitFor(() -> Host.scene() == activity.menuScene && GameEngine.getInstance().acceptingInput);
		Host.touch(172, 422); // quick play
		Host.waitFor(() -> Host.scene() == activity.battleScene && GameState.active);
		Host.touch(196, 440); // bolt tower, 80 gold
		Host.touch(195, 273); // free cell beside the path
		// Gold of 300 less 80 shows that the tower was bought and placed.
		Host.waitFor(() -> GameConfig.gold == 220);
		// a bolt slows a monster (mode 7), or kill gold comes in
		Host.waitFor(() -> GameConfig.gold > 220 || BattleTest.<Monster>list("enemies").stream().anyMatch(m -> m != null && m.mode == 7));
	}
}
