package ru.pellanex.linkit;

/**
 * A sprite batcher with a colour at each vertex, so each sprite can be drawn at its own alpha.
 */
public class E_SpriteBatcherFull extends E_SpriteBatcher {

    public E_SpriteBatcherFull(E_Core core, int maxSprites) {
        // With colour, each vertex is eight floats, so one sprite fills 32 of the buffer.
        super(core, maxSprites, true);
    }

    /**
     * (x, y) is the sprite's top-left corner; the region is drawn in white at that alpha.
     */
    public void Draw(float x, float y, float width, float height, float alpha, E_TextureRegion region) {
        AddSprite(x, y, width, height, alpha, region);
    }
}
