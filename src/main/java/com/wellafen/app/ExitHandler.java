package com.wellafen.app;

import android.os.Handler;
import android.os.Message;

/**
 * 退出处理器
 */
final class ExitHandler extends Handler
{
	/**
	 * 退出处理器构造函数
	 */
	ExitHandler()
	{}

	/**
	 * 消息处理
	 */
	public final void handleMessage(Message p_Msg)
	{
		//调用Handler对象的消息处理函数
		super.handleMessage(p_Msg);
        
		//恢复退出标记
		MainActivity.exitPending = false;
	}
}
