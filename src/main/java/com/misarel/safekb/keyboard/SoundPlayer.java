package com.misarel.safekb.keyboard;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.misarel.safekb.KbResources;

/**
 * Plays the key-press sound: playAsync loads it on a new thread into a fresh SoundPool,
 * onLoadComplete stores the sample id, and play uses it once pool and id are set. A volume of zero
 * or below turns the whole chain off.
 */
public class SoundPlayer implements SoundPool.OnLoadCompleteListener {

    public float volume = 0;
    /**
     * -1 means no sample has finished loading, and play then does nothing.
     */
    public int soundId = -1;
    public SoundPool pool;

    private void loadSound(Context context, float volume) {
        if (volume <= 0) {
            return;
        }
        this.volume = volume;
        // A pool left from an earlier show that closed without hide is released first.
        release();
        // Up to 10 simultaneous streams on the system stream.
        this.pool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        this.pool.setOnLoadCompleteListener(this);
        this.pool.load(context, KbResources.RawRes.misarel_kb_voice_key_press, 1);
    }

    public void release() {
        if (this.pool == null) {
            return;
        }
        this.pool.release();
    }

    public void playAsync(final Context context, final float volume) {
        if (volume <= 0) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                loadSound(context, volume);
            }
        }.start();
    }

    public void play() {
        if (this.soundId == -1) {
            return;
        }
        if (this.pool == null) {
            return;
        }
        // Same volume on both channels, priority 0, no loop, normal rate.
        this.pool.play(soundId, this.volume, this.volume, 0, 0, 1.0f);
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        if (this.pool == null) {
            return;
        }
        // The sample id is kept in soundId, and that is the id play passes to the pool.
        this.soundId = sampleId;
    }

}
