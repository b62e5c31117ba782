package ru.pellanex.linkit;

/**
 * A font of the printable ASCII characters, ' ' to '~' in order, cut from a texture 16 to a row.
 */
public class E_SimpleFont {

    private static final char FIRST_CHAR = ' ';
    private static final char LAST_CHAR = '~';
    private static final int CHARS_PER_ROW = 16;

    E_Core Core;
    /**
     * 95 glyphs, ' ' to '~'; a character's index is its code minus ' '.
     */
    E_TextureRegion[] Glyphs = new E_TextureRegion[LAST_CHAR - FIRST_CHAR + 1];

    public E_SimpleFont(E_Core core) {
        Core = core;
    }

    public void Init(E_Texture texture, int x, int y, int charW, int charH) {
        for (int i = 0; i < Glyphs.length; i++) {
            // Index 17, '1', lands at column 1, row 1, so it starts at (x + charW, y + charH).
            Glyphs[i] = new E_TextureRegion(texture, x + (i % CHARS_PER_ROW) * charW,
                    y + (i / CHARS_PER_ROW) * charH, charW, charH);
        }
    }
}
