/*
 * Records one sound's key, file name and inner sound id, which stays -1 until SetInnerID is
 * called. It also keeps a Loaded flag that starts false and is set by SetLoaded. Unset and Release
 * clear the names and both flags but leave the id unchanged.
 */
package ru.pellanex.linkit;

public class E_SingleSound {
    // members
    String SoundKey;
    String FileName;
    int InnerSoundID = -1;
    boolean Loaded;
    boolean Present;

    // Constructor & destructor ----------------------------------------------------------------------------------------
    public E_SingleSound(String soundKey, String fileName) { // AS if they are all present
        SoundKey = soundKey;
        FileName = fileName;

        // Present starts true for every new entry, on the assumption that the file exists.
        Present = true;
        Loaded = false;
    }

    // members set/get
    public void SetLoaded() {Loaded = true;}
    public boolean IsLoaded() {return Loaded;}

    public int GetInnerID() {return InnerSoundID;}
    public void SetInnerID(int id) {InnerSoundID = id;}

    // pointer handlers
    public void Unset() {SoundKey = null; FileName = null; Present = false; Loaded = false;}

    // destructor
    public void Release() {
        Unset();
    }
}
