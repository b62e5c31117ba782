package ru.pellanex.linkit;

/**
 * A rectangle of a texture, given in its pixels with the origin top left and kept as texture
 * coordinates: (U1, V1) is the top-left corner, (U2, V2) the bottom-right one.
 */
public class E_TextureRegion {

    public final float U1, V1, U2, V2;
    public final E_Texture Texture;

    public E_TextureRegion(E_Texture texture, float x, float y, float width, float height) {
        // Pixels 526 to 686 of a 1024-wide texture give U1 = 526 / 1024 and U2 = 686 / 1024.
        U1 = x / texture.Width;
        V1 = y / texture.Height;
        U2 = U1 + width / texture.Width;
        V2 = V1 + height / texture.Height;
        Texture = texture;
    }
}
