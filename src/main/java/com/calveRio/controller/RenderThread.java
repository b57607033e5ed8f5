package com.calveRio.controller;

/**
 * 绘图线程类
 * 
 * Calls the current scene's postFrame() in a loop while the engine is running.
 */
final class RenderThread implements Runnable {
	
	final GameEngine engine;
	
	RenderThread(final GameEngine engine){
		
		this.engine = engine;
		
	}
	

    @Override
    public final void run() {

		// Loops with no sleep, calling postFrame back to back while running is true.
		while (engine.running) {

			try {

				if(GameEngine.instance.scene != null){
					GameEngine.instance.scene.postFrame();
				}


			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
