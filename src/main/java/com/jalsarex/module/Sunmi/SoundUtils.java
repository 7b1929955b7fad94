package com.jalsarex.module.Sunmi;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Short sounds played through a SoundPool, each stored under a caller-chosen index.
 */
public class SoundUtils {

    private final Context context;
    private final SoundPool soundPool;
    private final SparseIntArray sounds = new SparseIntArray();

    /**
     * maxStreams: how many sounds may play at once.
     */
    public SoundUtils(Context context, int maxStreams) {
        this.context = context;
        this.soundPool = new SoundPool.Builder().setMaxStreams(maxStreams).build();
    }

    /**
     * Loads the raw resource under index.
     */
    public void putSound(int index, int rawId) {
        sounds.put(index, soundPool.load(context, rawId, 1));
    }

    /**
     * loop: 0 plays once, -1 loops for ever, n repeats n more times. An unknown index does
     * nothing.
     */
    public void playSound(int index, int loop) {
        int soundId = sounds.get(index, 0);
        if (soundId == 0) {
            return;
        }
        soundPool.play(soundId, 1f, 1f, 1, loop, 1f);
    }
}
