package ru.pellanex.linkit;

import javax.microedition.khronos.opengles.GL10;

/**
 * Gathers textured quads between BeginBatch and EndBatch and draws them in one call. Positions
 * are base-screen units with y growing downward from the top of the screen; the camera's y grows
 * upward, so y is turned over here.
 */
public class E_SpriteBatcher {

    E_Core Core;
    final float[] VerticesBuffer;
    final E_Vertices Vertices;
    int BufferIndex;
    /**
     * At most maxSprites sprites fit between BeginBatch and EndBatch; one more runs past
     * VerticesBuffer and throws ArrayIndexOutOfBoundsException.
     */
    int NumSprites;

    public E_SpriteBatcher(E_Core core, int maxSprites) {
        this(core, maxSprites, false);
    }

    E_SpriteBatcher(E_Core core, int maxSprites, boolean hasColor) {
        Core = core;
        // Each vertex: x, y, then r, g, b, a when coloured, then u, v.
        Vertices = new E_Vertices(Core, maxSprites * 4, maxSprites * 6, hasColor, true);
        // 4 vertices a sprite, each VertexSize bytes of 4-byte floats.
        VerticesBuffer = new float[maxSprites * Vertices.VertexSize];

        // Two triangles a sprite, over its vertices 0-1-2 and 2-3-0.
        short[] indices = new short[maxSprites * 6];
        // Sprite 1 gets 4, 5, 6, 6, 7, 4. AddSprite adds corners bottom-left, bottom-right,
        // top-right, top-left, so both triangles wind counter-clockwise.
        for (int i = 0, j = 0; i < indices.length; i += 6, j += 4) {
            indices[i] = (short) j;
            indices[i + 1] = (short) (j + 1);
            indices[i + 2] = (short) (j + 2);
            indices[i + 3] = (short) (j + 2);
            indices[i + 4] = (short) (j + 3);
            indices[i + 5] = (short) j;
        }
        Vertices.SetIndexes(indices, 0, indices.length);
    }

    /**
     * The texture is bound here, so every region drawn before EndBatch must belong to it.
     * Resetting the counters writes over the last batch.
     */
    public void BeginBatch(E_Texture texture) {
        texture.Bind();
        NumSprites = 0;
        BufferIndex = 0;
    }

    public void EndBatch() {
        // Only the BufferIndex floats written this batch are uploaded, and NumSprites * 6 indices
        // are drawn; an empty batch draws nothing.
        Vertices.SetVertices(VerticesBuffer, 0, BufferIndex);
        Vertices.Bind();
        Vertices.Draw(GL10.GL_TRIANGLES, 0, NumSprites * 6);
        Vertices.Unbind();
    }

    /**
     * (x, y) is the sprite's top-left corner.
     */
    public void Draw(float x, float y, float width, float height, E_TextureRegion region) {
        AddSprite(x, y, width, height, 1.0f, region);
    }

    /**
     * (x, y) is the sprite's centre.
     */
    public void DrawSprite(float x, float y, float width, float height, E_TextureRegion region) {
        // Centre (100, 200) of a 40 x 20 sprite gives top-left (80, 190).
        AddSprite(x - width / 2, y - height / 2, width, height, 1.0f, region);
    }

    void AddSprite(float x, float y, float width, float height, float alpha, E_TextureRegion region) {
        // On a base height of 1920, y 20 and height 50 give bottom 1850 and top 1900.
        float bottom = Core.BASE_SCREEN_HEIGHT - y - height;
        float top = Core.BASE_SCREEN_HEIGHT - y;

        // V2 is the region's lower edge in the image, so the bottom corners take V2 and the
        // picture stays upright.
        AddVertex(x, bottom, alpha, region.U1, region.V2);
        AddVertex(x + width, bottom, alpha, region.U2, region.V2);
        AddVertex(x + width, top, alpha, region.U2, region.V1);
        AddVertex(x, top, alpha, region.U1, region.V1);
        NumSprites++;
    }

    private void AddVertex(float x, float y, float alpha, float u, float v) {
        VerticesBuffer[BufferIndex++] = x;
        VerticesBuffer[BufferIndex++] = y;
        // The colour floats are written only when the vertices were built with colour, which keeps
        // the stride equal to VertexSize.
        if (Vertices.HasColor) {
            // White, so the texture's colours stay and only the alpha changes.
            VerticesBuffer[BufferIndex++] = 1;
            VerticesBuffer[BufferIndex++] = 1;
            VerticesBuffer[BufferIndex++] = 1;
            VerticesBuffer[BufferIndex++] = alpha;
        }
        VerticesBuffer[BufferIndex++] = u;
        VerticesBuffer[BufferIndex++] = v;
    }

    public void Release() {
        Vertices.Release();
        // Core is cleared, so any later call that reaches Core throws NullPointerException.
        Core = null;
    }
}
