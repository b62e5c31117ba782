/*
 * Particle system shell: it owns a sprite batcher sized for up to 1000 particles and copies the
 * engine's frame time on each Update; Release frees the batcher and drops the core.
 */
package ru.pellanex.linkit;

import javax.microedition.khronos.opengles.GL10;

public class E_ParticleStudio
{
    E_Core Core;
    E_SpriteBatcherFull ParticleBatcher;

    private boolean IsActive = false;
    private float FrameTimePassed = 0;

    private static final int MAX_PARTICLES_GENERATED = 1000;

    public E_ParticleStudio(E_Core TheGame)
    {
        Core = TheGame;
        ParticleBatcher = new E_SpriteBatcherFull(Core, E_ParticleStudio.MAX_PARTICLES_GENERATED);
        IsActive = true;
    }

    public void Draw(GL10 gl)
    {

    }

    public void Update()
    {
      // Reads the value set by the latest E_Core.onDrawFrame.
      FrameTimePassed = Core.FrameTimePassed;
    }

    public void Release()
    {
        IsActive = false;
        if (ParticleBatcher != null)
        {
            ParticleBatcher.Release();
            ParticleBatcher=null;
        }
        Core = null;
    }

}
