/*
 * Preloads ten key tones into a SoundPool limited to one stream, so at most one tone plays at a
 * time. Newer devices build the pool with the builder and older ones with the legacy constructor.
 * playKey indexes the id array by digit, so keys must be 0 to 9, and release frees the pool, after
 * which playKey can no longer play sounds.
 */
package com.fentevan.contactsmanager.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.fentevan.contactsmanager.R;

public class KeySoundPlayer {
    private SoundPool soundPool;
    private int[] soundIds;

    public KeySoundPlayer(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        soundIds = new int[10];

        soundIds[0] = soundPool.load(context, R.raw.key0, 1);
        soundIds[1] = soundPool.load(context, R.raw.key1, 1);
        soundIds[2] = soundPool.load(context, R.raw.key2, 1);
        soundIds[3] = soundPool.load(context, R.raw.key3, 1);
        soundIds[4] = soundPool.load(context, R.raw.key4, 1);
        soundIds[5] = soundPool.load(context, R.raw.key5, 1);
        soundIds[6] = soundPool.load(context, R.raw.key6, 1);
        soundIds[7] = soundPool.load(context, R.raw.key7, 1);
        soundIds[8] = soundPool.load(context, R.raw.key8, 1);
        soundIds[9] = soundPool.load(context, R.raw.key9, 1);
    }

    public void playKey(int key) {
        // Loads run asynchronously, so a press right after construction may play nothing until its
        // sound has finished loading.
        soundPool.play(soundIds[key], 1.0f, 1.0f, 1, 0, 1.0f);
    }

    public void release() {
        soundPool.release();
    }


}
