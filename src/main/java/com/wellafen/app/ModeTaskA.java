package com.wellafen.app;

import com.wellafen.game.LoadingCanvas;

/**
 * 后台运行线程
 */
final class ModeTaskA implements Runnable
{
	final MainActivity	activity;//MainActivity实例化对象

	/**
	 * 后台运行线程构造函数
	 */
	ModeTaskA(MainActivity a)
	{
		activity = a;//初始化MainActivity实例化对象
	}

	/**
	 * Releases the logo and menu scenes, and the battle scene unless the mode is 3, then loads the
	 * scene for the mode. Any other mode loads nothing.
	 */
	public final void run()
	{
		//得到当前所属的场景
		int mode = LoadingCanvas.mode;

		//释放各场景资源
		activity.logoScene.releaseItems();
		activity.menuScene.releaseItems();

		//判断所属场景，释放当当前场景资源。
		switch (mode)
		{
			// Mode 3 is about to load the battle scene, so its resources are kept.
			case 3:
				break;

			default:
				activity.battleScene.releaseResources();
				break;
		}

		// 初始化要运行的场景
		switch (mode)
		{
			case 1:
				activity.logoScene.resetItems();
				break;

			case 2:
				activity.menuScene.resetItems();
				break;

			case 3:
				activity.battleScene.initLevel();
				break;
		}
		activity.busy=false;
	}
}
