/*
 * Per-emitter configuration: X and Y offsets set through InitProfile, plus a particle profile
 * created with the emitter; Release frees that profile and drops the core reference.
 */
package ru.pellanex.linkit;

public class E_ParticleStudio_EmitterProfile
{
    public float XDiff;
    public float YDiff;

    private boolean IsActive = false;

    private E_ParticleStudio_ParticleProfile ParticleProfile;

    E_Core Core;

    public E_ParticleStudio_EmitterProfile(E_Core TheGame)
    {
        Core = TheGame;
        ParticleProfile = new E_ParticleStudio_ParticleProfile(Core);
        IsActive = true;
    }

    ///<summary>
    ///Initializes this instance of EmitterProfile.
    ///</summary>

    public void InitProfile(float xDiff, float yDiff)
    {
            // Stored as given, with no range check.
            XDiff = xDiff;
            YDiff = yDiff;
    }

    public void Release()
    {
        IsActive=false;
        if (ParticleProfile!=null)
        {
            ParticleProfile.Release();
            ParticleProfile=null;
        }
        Core=null;
    }
}
