/*
 * Loads one looping background track into a MediaPlayer and a fixed set of effects into a
 * SoundPool keyed by Sounds constants, then plays, stops and frees them. The state field gates
 * every method: play and stop calls do nothing until load has run, and release returns to the
 * unloaded state so load can run again. Effect volume follows the device's music stream volume,
 * read again on each play.
 */
package com.wellafen.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.wellafen.app.MainActivity;
import com.wellafen.app.R;

/**
 * 声音管理
 */
public final class SoundManager
{
    /**
     * Created when the class loads; every later constructor call replaces it, so it points at the
     * newest instance.
     */
    public static SoundManager instance = new SoundManager();
    MediaPlayer player;
    SoundPool soundPool;
    SparseIntArray soundIds;
    public final String tag = "MuAuPlayer";
    /**
     * Only load and release change this, moving it between Sounds.STATE_UNLOADED and
     * Sounds.STATE_LOADED.
     */
    private int state;
    // Stream ids of the last 6 plays (the pool's stream limit), so every effect still playing is
    // among them; stopSounds stops these.
    private final int[] streams = new int[6];
    /**
     * Counts every play; taken modulo 6 it picks the slot to overwrite, e.g. the seventh play
     * (count 6) replaces slot 0.
     */
    private int streamCount;

    public SoundManager()
    {
        state = Sounds.STATE_UNLOADED;
        instance = this;
    }

    // 播放音乐
    public final void playMusic()
    {
        if ((state == Sounds.STATE_LOADED) && (player != null) && !player.isPlaying())
        {
            player.start();
        }
    }

    // 播放声音
    public final void playSound(int sound)
    {
        if ((state == Sounds.STATE_LOADED) && (soundPool != null))
        {
            AudioManager am = (AudioManager) MainActivity.instance.getSystemService(Context.AUDIO_SERVICE);
            // Ratio of current to maximum music volume, e.g. 6 of 15 gives 0.4, used for both the
            // left and right channels.
            float volume = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC) / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Priority 1, no loop, normal rate; the returned stream id is kept so stopSounds can
            // stop it.
            streams[streamCount++ % streams.length] = soundPool.play(soundIds.get(sound), volume, volume, 1, 0, 1.0f);
        }
    }

    // 停止音乐
    public final void stopMusic()
    {
        if (state == Sounds.STATE_LOADED && player != null && player.isPlaying())
        {
            // Paused and rewound rather than stopped, so playMusic can start it again without a prepare.
            player.pause();
            player.seekTo(0);
        }
    }

    // 停止声音
    public final void stopSounds()
    {
        if (state == Sounds.STATE_LOADED)
        {
            for (int i = 0; i < streams.length; i++)
            {
                soundPool.stop(streams[i]);
            }
        }
    }

    // 加载声音
    public final void load()
    {
        if (state == Sounds.STATE_UNLOADED)
        {
            // MediaPlayer.create returns an already prepared player, so playMusic can call start
            // directly.
            player = MediaPlayer.create(MainActivity.instance, R.raw.backgroup);
            player.setLooping(true);
            // At most 6 effects sound at once, matching the size of streams. Each load below is
            // queued and decoded in the background.
            soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 10);
            soundIds = new SparseIntArray();
            soundIds.put(Sounds.CROP, soundPool.load(MainActivity.instance, R.raw.crop, 1));
            soundIds.put(Sounds.AUTO, soundPool.load(MainActivity.instance, R.raw.auto, 1));
            soundIds.put(Sounds.THUNDER, soundPool.load(MainActivity.instance, R.raw.thunder, 1));
            soundIds.put(Sounds.ICE, soundPool.load(MainActivity.instance, R.raw.ice, 1));
            soundIds.put(Sounds.FLAME, soundPool.load(MainActivity.instance, R.raw.flame, 1));
            soundIds.put(Sounds.FIRE, soundPool.load(MainActivity.instance, R.raw.fire, 1));
            soundIds.put(Sounds.CLICK, soundPool.load(MainActivity.instance, R.raw.clike, 1));
            soundIds.put(Sounds.SUC, soundPool.load(MainActivity.instance, R.raw.suc, 1));
            soundIds.put(Sounds.FAIL, soundPool.load(MainActivity.instance, R.raw.fauil, 1));
            soundIds.put(Sounds.BUTTON, soundPool.load(MainActivity.instance, R.raw.butn, 1));
            soundIds.put(Sounds.AEROLITE, soundPool.load(MainActivity.instance, R.raw.aerolite, 1));
            soundIds.put(Sounds.HAIL, soundPool.load(MainActivity.instance, R.raw.hail, 1));
            soundIds.put(Sounds.CHEER, soundPool.load(MainActivity.instance, R.raw.cheer, 1));
            soundIds.put(Sounds.FIRE2, soundPool.load(MainActivity.instance, R.raw.fire2, 1));
            soundIds.put(Sounds.FIRE1, soundPool.load(MainActivity.instance, R.raw.fire1, 1));
            soundIds.put(Sounds.SUCCESS, soundPool.load(MainActivity.instance, R.raw.success, 1));
            soundIds.put(Sounds.MOVE, soundPool.load(MainActivity.instance, R.raw.move, 1));
            state = Sounds.STATE_LOADED;
        }
    }

    // 释放声音
    public final void release()
    {
        if (state == Sounds.STATE_LOADED)
        {
            // Both stops check for the loaded state, so they must run before state is reset below.
            stopMusic();
            stopSounds();
            player.release();
            soundPool.release();
            player = null;
            soundPool = null;
            soundIds.clear();
            soundIds = null;
            state = Sounds.STATE_UNLOADED;
        }
    }

}
