/*
 * Loads the native library megjb when the application process starts.
 */
package com.wellafen.app;

import android.app.Application;

public class CmgameApplication extends Application
{

	@Override
	public void onCreate()
	{
		//加载SDK的本地库
        System.loadLibrary("megjb"); 
	}
		
	
}
