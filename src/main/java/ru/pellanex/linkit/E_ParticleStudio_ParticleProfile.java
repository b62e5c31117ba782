/*
 * Holds one particle's position, speed, acceleration and gravity as public floats, along with the
 * core and its shared random generator; Release drops both references.
 */
package ru.pellanex.linkit;

import java.util.Random;

public class E_ParticleStudio_ParticleProfile {
    E_Core Core;
    Random RND;

    // particle settings
    public float XAcc;
    public float YAcc;
    public float XPos;
    public float YPos;
    public float XSpeed;
    public float YSpeed;
    public float Gravity;

    public E_ParticleStudio_ParticleProfile(E_Core core) {
        Core = core;
        RND = Core.RND;
    }

    public void Release() {
        if (RND != null) RND = null;
        Core = null;
    }
}
