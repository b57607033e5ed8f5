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
	 * Releases the first and second scenes, and the third unless the mode is 3, then loads the
	 * scene for the mode. Any other mode loads nothing.
	 */
	public final void run()
	{
		//得到当前所属的场景
		int mode = LoadingCanvas.mode;

		//释放各场景资源
		activity.firstController.releaseItems();
		activity.secondController.releaseItems();

		//判断所属场景，释放当当前场景资源。
		switch (mode)
		{
			// Mode 3 is about to initialise the third scene, so its resources are kept.
			case 3:
				break;

			default:
				activity.thirdController.releaseResources();
				break;
		}

		// 初始化要运行的场景
		switch (mode)
		{
			case 1:
				activity.firstController.resetItems();
				break;

			case 2:
				activity.secondController.resetItems();
				break;

			case 3:
				activity.thirdController.initMenu();
				break;
		}
		activity.busy=false;
	}
}
