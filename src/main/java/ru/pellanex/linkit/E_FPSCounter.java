/*
 * Counts frames per wall-clock second: Inc runs once per drawn frame, and after at least one
 * second the count is published and restarted.
 */
package ru.pellanex.linkit;

public class E_FPSCounter
{
    private long startTime = System.nanoTime();
    private int frames = 0;
    private int CurrentFPS = 0;

    public E_FPSCounter() {}

    public void Inc()
    {
         frames++;
         if(System.nanoTime() - startTime >= 1000000000)
         {
            CurrentFPS=frames;
            frames=0;
            startTime = System.nanoTime();
         }
    }

    public int FPS()
    {
        return CurrentFPS;
    }

    public void Release() {}

}
