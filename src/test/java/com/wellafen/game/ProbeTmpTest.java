package com.wellafen.game;

import com.calveRio.controller.Host;
import com.wellafen.app.MainActivity;
import com.wellafen.hint.GameState;
import com.wellafen.map.MapController;
import com.wellafen.storage.GameConfig;
import com.wellafen.level.CurlConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ProbeTmpTest
{
	@Test
	public void probe() throws Exception
	{
		long t0 = System.currentTimeMillis();
		MainActivity a = Host.launch();
		Host.tap(172, 422);
		Host.settle();
		MapController m = MapController.instance;
		Host.run(4100);
		System.out.println("cam " + m.getCamX() + "," + m.getCamY());
		long t1 = System.currentTimeMillis();
		int f = 0;
		while (m.getLives() == 20 && f < 3000) { Host.frame(); f++; }
		System.out.println("frames " + f + " ms " + (System.currentTimeMillis() - t1) + " lives " + m.getLives());
	}
}
