package ru.pellanex.linkit;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Stand-in for the device's sound decoder. Robolectric leaves a load from an asset to a native
 * call that answers 0 and never reports; here each sample gets an id of its own and, as a device
 * does once it has decoded the file, onLoadComplete(pool, id, 0) reaches the pool's listener
 * through the main looper after load has returned. Registered for every run in
 * robolectric.properties.
 */
@Implements(SoundPool.class)
public class DeviceSoundPool extends ShadowSoundPool {

    @RealObject
    private SoundPool Pool;
    private SoundPool.OnLoadCompleteListener Listener;
    private int LastSampleID = 0;

    @Implementation
    @Override
    protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        super.setOnLoadCompleteListener(listener);
        Listener = listener;
    }

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
        // Nothing is decoded and status is always 0; a real SoundPool can report failure.
        int sampleID = ++LastSampleID;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (Listener != null) Listener.onLoadComplete(Pool, sampleID, 0);
        });
        return sampleID;
    }
}
