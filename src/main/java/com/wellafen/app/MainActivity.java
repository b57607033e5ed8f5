/*
 * Runs the game in a full-screen GameSurfaceView and switches between the logo, loading, menu and
 * battle scenes. To load the menu or battle scene, the activity sets LoadingCanvas.mode, shows the
 * loading scene and runs a load task on a new thread; the task clears busy when it finishes. The
 * back key needs two presses within two seconds to exit: the first press sets exitPending and
 * posts a delayed message to ExitHandler, which clears the flag. Sound follows
 * RuntimeFlags.soundOn: it is released in onPause and loaded again in onResume.
 */
package com.wellafen.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.calveRio.GameApp;
import com.calveRio.controller.GameEngine;
import com.calveRio.controller.opengl.GameSurfaceView;
import com.calveRio.texture.TextureCache;
import com.wellafen.audio.SoundManager;
import com.wellafen.game.GameLogoCanvas;
import com.wellafen.game.GameMenuCanvas;
import com.wellafen.game.LoadingCanvas;
import com.wellafen.game.MainGameScene;
import com.wellafen.hint.RuntimeFlags;

// 基于OpenGL视图的游戏
public class MainActivity extends Activity
{

	// 活动的实例化对象
	public static MainActivity			instance;

	public boolean						enabled			= false;

	// 退出标记
	static boolean						exitPending ;

	// 退出处理器
	static Handler						exitHandler		= new ExitHandler();

	// 游戏视图
	private GameSurfaceView				gameView;

	// 是否已运行
	private boolean						started;

	// 具体场景的实例化对象
	public LoadingCanvas				loadingScene;
	public GameLogoCanvas				logoScene;
	public GameMenuCanvas				menuScene;
	public MainGameScene				battleScene;

	public final String	logTag			= "BFFAActivity";

	/**
	 * Set on the UI thread before a load thread starts, and set back to false by the load task on
	 * that thread.
	 */
	public boolean						busy			= false;

	/**
	 * All three tasks run the same steps and choose the scene from LoadingCanvas.mode, so the
	 * scene that loads depends on mode, not on which task is passed.
	 */
	public Runnable						logoLoadTask = new ModeTaskA(this);
	public Runnable						menuLoadTask = new ModeTaskB(this);
	public Runnable						battleLoadTask = new ModeTaskC(this);

	public MainActivity()
	{
		super();
		// Set in the constructor so static code can reach the activity through
		// MainActivity.instance.
		instance = this;
		GameApp.log(logTag, "构造函数");
	}

	// 第一场景
	public final void showLogo()
	{
		logoScene.attach();
	}

	// 切换到第二场景，在后台线程中加载资源
	public final void loadMenu()
	{
		busy = true;
		// Mode must be set before the thread starts because the task reads it first. With mode 2,
		// the task releases the logo, menu and battle scenes, then calls menuScene.resetItems.
		LoadingCanvas.mode = 2;
		loadingScene.attach();
		new Thread(menuLoadTask).start();
	}

	// 第二场景
	public final void showMenu()
	{
		menuScene.attach();
	}

	// 切换到第三场景，在后台线程中加载资源
	public final void loadBattle()
	{
		busy = true;
		// With mode 3, the task keeps the battle resources and calls battleScene.initLevel instead
		// of releasing them.
		LoadingCanvas.mode = 3;
		loadingScene.attach();
		new Thread(battleLoadTask).start();
	}

	// 第三场景
	public final void showBattle()
	{
		battleScene.attach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		GameApp.foreground=true;//后台运行标志位设为false

		// 窗口去边框
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,	
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 窗口常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 不要标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		// 去掉窗口背景
		getWindow().setBackgroundDrawable( null );
		// 初始化咪咕游戏mmsdk
		GameInterface.initializeApp(this);
		// 根据游戏设置判断是否开启音乐
		if (GameInterface.isMusicEnabled() == true)
		{
			// The music setting drives both flags; soundOn later decides whether onResume reloads
			// the sounds.
			RuntimeFlags.soundSwitchOn = true;
			RuntimeFlags.soundOn = true;
			// 载入音效	
			SoundManager.instance.load();
			// 播放音乐
			SoundManager.instance.playMusic();
		}
		else 
		{
			RuntimeFlags.soundSwitchOn = false;
			RuntimeFlags.soundOn = false;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// 设置后台运行标志位为true
		GameApp.foreground=false;
		// 关闭游戏相关线程
		GameEngine.getInstance().running=false;
		// 释放音效资源
		SoundManager.instance.release();
		// 释放缓存中的图片资源
		TextureCache.clear();
		
		// Ends the whole process after cleanup, so static state such as the scenes, flags and
		// caches does not survive into a later launch.
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Stays false for the back key in both branches.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (!exitPending)
			{
				exitPending = true;
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
								Toast.LENGTH_SHORT).show();
				// After 2000 ms, message 0 reaches ExitHandler, which clears exitPending. A second
				// back press before then calls menuScene.exitGame.
				exitHandler.sendEmptyMessageDelayed(0, 2000);
			}
			else
			{
				menuScene.exitGame();
			}
		}
		else
		{
			// Every key other than back gets the default handling.
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// 停止播放音乐
		SoundManager.instance.stopMusic();
		// 禁用所有音效
		SoundManager.instance.stopSounds();
		
		// Sounds are released on pause; onResume loads them again only when soundOn is true.
		SoundManager.instance.release();

		// 切换至暂停画面
		if (battleScene != null)
			battleScene.showPauseMenu();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 音效开启时
		if (RuntimeFlags.soundOn)
		{
			// 重新载入音效
			SoundManager.instance.load();
			// 重新开启音乐
			SoundManager.instance.playMusic();
		}
		GameApp.log(logTag, "继续");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// onStart runs each time the activity becomes visible. The started flag makes the view,
		// the engine settings and the scenes get built only on the first run.
		if (started == false)
		{
			GameEngine.getInstance().running=true;
			gameView=new GameSurfaceView(this);

			setContentView(gameView);
			started = true;
			GameApp.setResources(getResources());
			
			// The design size is 800x480 at scale 1. The fixed 800 and 480 values used in drawing
			// code match this size.
			GameEngine.designWidth=800;
			GameEngine.designHeight=480;
			GameEngine.getInstance().textSize=25;
			GameEngine.getInstance().scaleX=1;
			GameEngine.getInstance().scaleY=1;
			GameEngine.getInstance().headerSize=2;
			// Each scene is created only if it is missing, so an existing instance is kept.
			if (loadingScene == null)
			{
				loadingScene = new LoadingCanvas();
			}
			if (logoScene == null)
			{
				logoScene = new GameLogoCanvas();
			}
			if (menuScene == null)
			{
				menuScene = new GameMenuCanvas();
			}
			if (battleScene == null)
			{
				battleScene = new MainGameScene();
			}
			RuntimeFlags.prepare();
			// Startup goes straight to loading the menu. The scenes created above must exist first
			// because the load task uses all of them.
			loadMenu();
		}
		GameApp.log(logTag, "开始");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
}
