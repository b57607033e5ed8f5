/*
 * Holds ten TouchTracker objects, sprite0 to sprite9, in one shared holder. The static instance is
 * created when the class loads, and each new SpriteHolder replaces it, so readers of instance see
 * the newest holder.
 */
package com.wellafen.level;

import com.calveRio.touch.TouchTracker;

public final class SpriteHolder
{
	public TouchTracker sprite0=new TouchTracker();//子触摸精灵
	public TouchTracker sprite1=new TouchTracker();//子触摸精灵
	public TouchTracker sprite2=new TouchTracker();//子触摸精灵
	public TouchTracker sprite3=new TouchTracker();//子触摸精灵
	public TouchTracker sprite4=new TouchTracker();//子触摸精灵
	public TouchTracker sprite5=new TouchTracker();//子触摸精灵
	public TouchTracker sprite6=new TouchTracker();//子触摸精灵
	public TouchTracker sprite7=new TouchTracker();//子触摸精灵
	public TouchTracker sprite8=new TouchTracker();//子触摸精灵
	public TouchTracker sprite9=new TouchTracker();//子触摸精灵

	public static SpriteHolder instance =new SpriteHolder();
	
	public SpriteHolder(){
		SpriteHolder.instance = this;
	}
}
