package ru.pellanex.linkit;

import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class E_SoundFX {

    // members
    private static final int MAX_SOUND_STREAMS = 16;
    private static final int MAX_LOADED_SOUNDS = 100; // maximum amount of loaded sounds
    private static final int SOUND_CONVERTING_QUALITY = 100;
    private boolean IsEnabled = false;
    private E_Core Core;
    AudioManager SoundManager;
    private SoundPool FXPlayer;
    private float FXVolume = 1.0f;
    private boolean MuteFX = false;
    private Map<String, E_SingleSound> SoundsList;
    private String[] QueriedSoundID = new String[MAX_LOADED_SOUNDS]; // max amount of queried sounds - same as loaded
    private String[] QueriedSoundFile = new String[MAX_LOADED_SOUNDS];
    private int[] QueriedSoundStatus = new int[MAX_LOADED_SOUNDS]; // 0-empty 1-new -1-processed
    private int QueriedSoundIndex = 0;

    // Constructor
    public E_SoundFX(E_Core core) {
        Core = core;

        // Sixteen sounds can play at the same time; when the pool is full, further plays compete
        // by priority.
        FXPlayer = new SoundPool(MAX_SOUND_STREAMS, AudioManager.STREAM_MUSIC, SOUND_CONVERTING_QUALITY);
        SoundsList = new HashMap<String, E_SingleSound>();

        // To catch the moment of sound loading
        FXPlayer.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // The callback fires on the pool's thread once decoding finishes, and it is the
                // only place sounds become loaded.
                MarkSoundAsLoaded(sampleId);
            }
        });

        IsEnabled = true; // by default
    }

    // Inner methods ---------------------------------------------------------------------------------------------------
    private void MarkSoundAsLoaded(int id) {
        Iterator<Map.Entry<String, E_SingleSound>> iter = SoundsList.entrySet().iterator();
        Map.Entry<String, E_SingleSound> entry;
        while (iter.hasNext()) {
            entry = iter.next();
            // This is a linear search by pool id, and it does not check the status code, so a
            // failed decode is still marked loaded.
            if (entry.getValue().GetInnerID() == id) entry.getValue().SetLoaded();
        }
    }

    // METHODS *********************************************************************************************************
    public void QuerySound(String id, String fileName) { // just put sound in query for preparing
        // sounds will be loaded one by one
        if (QueriedSoundIndex < MAX_LOADED_SOUNDS) {
            QueriedSoundStatus[QueriedSoundIndex] = 1; // mark as new
            QueriedSoundID[QueriedSoundIndex] = id;
            QueriedSoundFile[QueriedSoundIndex] = fileName;
            SoundsList.put(id, new E_SingleSound(id, fileName)); // create empty info unit for sound in hash-map

            QueriedSoundIndex++; // increase index for next new-coming unit
        }
    }

    // one real query action in one render loop iteration for non-freeze loading
    public void RealQuerySound(String id, String fileName) {
        int SoundInnerID = -1;

        try {
            // load sound into pool and get it's inner id in pool
            SoundInnerID = FXPlayer.load(Core.FileIO.GetAssetsFD(fileName), 1);
            SoundsList.get(id).SetInnerID(SoundInnerID); // store inner id in queue for recognizing it later
        } catch (IOException e) {
            // remove record from hashmap, because the file could not be opened
            SoundsList.get(id).Release();
            SoundsList.remove(id);
            e.printStackTrace();
        }
    }

    public void LoadAllSounds() { // do all in one frame step
        for (int i=0; i<QueriedSoundIndex; i++) {
            if (QueriedSoundStatus[i] == 1) {
                // The slot is marked processed before loading, so a failed file is not tried again
                // on later calls.
                QueriedSoundStatus[i] = -1; // mark as processed

                // load in hash map and inner pool
                RealQuerySound(QueriedSoundID[i], QueriedSoundFile[i]);
            }
        }
    }

    public void PlaySound(String id, int priority, int loopTimes) {
        // priority-приоритет потока(0 -наименьший приоритет)
        // через priority нельзя увеличить задержку или ускорить воспроизведение, так как этот параметр
        // отвечает за приоритет одного аудиопотока над другим и позволяет увеличить длину очереди воспроизведения
        // loopTimes: 0=once, -1=forever, else=x times.

        // если передан нулевой приоритет, то все равно назначается приоритет 5 (не самый низкий)
        if (priority == 0) priority = 5;

        // Volume is applied equally to left and right, and playback runs at normal rate.
        if (MuteFX == false && FXVolume > 0) // if sound volume more then zero - let's play something!
            if (IsEnabled)
                if (IsLoaded(id)) // check if sound file id is loaded inside current scene
                    FXPlayer.play(SoundsList.get(id).GetInnerID(), FXVolume, FXVolume, priority, loopTimes, 1.0f);
    }
    public void PlaySound(String id) {
        if (MuteFX == false && FXVolume > 0) // if sound volume more then zero - let's play something
            if (IsEnabled)
                if (IsLoaded(id)) // check if sound file id is loaded inside current scene
                    FXPlayer.play(SoundsList.get(id).GetInnerID(), FXVolume, FXVolume, 5, 0, 1.0f);
    }
    public void Play(String id) { // same method with another name
        if (MuteFX == false && FXVolume > 0) // if sound volume more then zero - let's play something
            if (IsEnabled)
                if (IsLoaded(id)) // check if sound file id is loaded inside current scene
                    FXPlayer.play(SoundsList.get(id).GetInnerID(), FXVolume, FXVolume, 5, 0, 1.0f);
    }

    // set/get for members
    public boolean IsAllSoundsLoaded() {
        boolean Result = true;
        Iterator<Map.Entry<String, E_SingleSound>> iter = SoundsList.entrySet().iterator();
        Map.Entry<String, E_SingleSound> entry;

        while (iter.hasNext()) {
            entry = iter.next();
            if (entry.getValue().IsLoaded() == false) {
                Result = false;
                break;
            }
        }

        return Result;
    }
    public float PercentsLoaded() {
        // follows to percent ratio ( 0.0 .. 100.0 )
        float Result;
        int Max = 0;
        int Loaded = 0;
        Iterator<Map.Entry<String, E_SingleSound>> iter = SoundsList.entrySet().iterator();
        Map.Entry<String, E_SingleSound> entry;

        while (iter.hasNext()) {
            entry = iter.next();
            Max++;
            if (entry.getValue().IsLoaded()) {
                Loaded++;
            }
        }
        // With an empty list Max equals Loaded at zero, so the result is 100 and the division by
        // zero never runs.
        if (Max == Loaded) Result = 100f; else Result = ((float) Loaded / Max) * 100.0f;

        return Result;
    }
    public boolean IsLoaded(String id) {
        // sounds whose file failed to load are removed from the list
        E_SingleSound sound = SoundsList.get(id);
        return sound != null && sound.IsLoaded();
    }
    /**
     * Unlike IsLoaded, this throws for an unknown or removed id.
     */
    public int GetInnerID(String id) {return SoundsList.get(id).GetInnerID();}

    // main controlling functions
    public void Pause() {IsEnabled = false; FXPlayer.autoPause();}
    public void Resume() {IsEnabled = true; FXPlayer.autoResume();}
    public void Mute() {MuteFX = true;}
    public void Unmute() {MuteFX = false;}
    public void SetMute(boolean muteON) {MuteFX = muteON;}
    public void ToggleMute() {
        if (MuteFX) Unmute();
        else Mute();
    }

    // Release *********************************************************************************************************
    public void Release() {
        FXPlayer.release();
        Core = null;
    }
}
