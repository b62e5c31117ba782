/*
 * Draws strings from a fixed 16-character glyph set of digits, space, plus, minus, equals, dollar
 * and question mark, cut from one row of a texture. Init slices the texture into regions keyed by
 * character. Each draw method then opens one batch on the font texture, places each mapped
 * character left to right at a fixed advance, and closes the batch. Characters with no glyph are
 * skipped, but the position still advances past them. The alpha variants go through the full
 * batcher and the rest through the plain one. Init must run before any drawing, because
 * FontTexture and the glyph map are empty until then.
 */
package ru.pellanex.linkit;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class E_SimpleFontNumeric {

    // members
    private Map<Character, E_TextureRegion> GlyphMap = new HashMap<Character, E_TextureRegion>(16);
    /**
     * Glyph order along the texture row follows this array: '1' sits at slot 0, '0' at slot 9 and
     * '?' at slot 15.
     */
    private char[] CharSource = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', ' ', '+', '-', '=', '$', '?'};
    E_Core Core;
    E_Texture FontTexture;
    E_SpriteBatcher Batcher;
    E_SpriteBatcherFull BatcherFull;

    int CharWidth;
    int CharHeight;

    // Constructor
    public E_SimpleFontNumeric(E_Core core) {
        Core = core;

        Batcher = new E_SpriteBatcher(Core, 512); // Buffer size for max amount of drawn items in one batch
        BatcherFull = new E_SpriteBatcherFull(Core, 512); // Buffer size for max amount of drawn items in one batch
    }

    // METHODS *********************************************************************************************************
    // glyphs are laid out in one row in the texture, in CharSource order
    public void Init(E_Texture Texture, int x, int y, int charW, int charH) {
        CharWidth = charW;
        CharHeight = charH;

        FontTexture = Texture;
        // Clearing the map first lets Init be called again with a different texture or cell size
        // without keeping stale regions.
        GlyphMap.clear();
        for (int i = 0; i < CharSource.length; i++) {
            // Each glyph region starts charW * i pixels to the right of x; for example, with x 0
            // and charW 16, '5' (slot 4) starts at 64.
            GlyphMap.put(CharSource[i],
                    new E_TextureRegion(Texture, x + (charW * i), y, charW, charH));
        }
    }

    // x,y in canvas pixels
    public void DrawString(GL10 gl, String str, int x, int y) {
        // A null GL or a null string draws nothing, while an empty string still opens and closes
        // an empty batch.
        if (gl == null || str == null) return;

        Batcher.BeginBatch(FontTexture);

        for (int i = 0; i < str.length(); i++) {
            Character ch = str.charAt(i);
            // Characters outside CharSource have no region and are skipped, but the index i still
            // advances, so they leave a blank cell.
            if (GlyphMap.get(ch) != null)
                Batcher.DrawSprite(x + (i * CharWidth), y,
                        CharWidth, CharHeight, GlyphMap.get(ch));
        }

        Batcher.EndBatch();
    }

    // x,y in canvas pixels
    // charDrawGap - gap between characters in draw
    public void DrawString(GL10 gl, String str, int x, int y, int charDrawGap) {
        if (gl == null || str == null) return;

        Batcher.BeginBatch(FontTexture);

        for (int i = 0; i < str.length(); i++) {
            Character ch = str.charAt(i);
            if (GlyphMap.get(ch) != null)
                Batcher.DrawSprite(x + i * (CharWidth + charDrawGap), y,
                        CharWidth, CharHeight, GlyphMap.get(ch));
        }

        Batcher.EndBatch();
    }

    // x,y in canvas pixels
    public void DrawString(GL10 gl, String str, int x, int y, int charDrawWidth, int charDrawHeight) {
        if (gl == null || str == null) return;

        Batcher.BeginBatch(FontTexture);

        for (int i = 0; i < str.length(); i++) {
            Character ch = str.charAt(i);
            if (GlyphMap.get(ch) != null)
                Batcher.DrawSprite(x + (i * charDrawWidth), y,
                        charDrawWidth, charDrawHeight, GlyphMap.get(ch));
        }

        Batcher.EndBatch();
    }

    // x,y in canvas pixels
    // charDrawGap - gap between characters in draw
    public void DrawString(GL10 gl, String str, int x, int y, int charDrawWidth, int charDrawHeight, int charDrawGap) {
        if (gl == null || str == null) return;

        Batcher.BeginBatch(FontTexture);

        for (int i = 0; i < str.length(); i++) {
            Character ch = str.charAt(i);
            if (GlyphMap.get(ch) != null)
                Batcher.DrawSprite(x + i * (charDrawWidth + charDrawGap), y,
                        charDrawWidth, charDrawHeight, GlyphMap.get(ch));
        }

        Batcher.EndBatch();

    }

    // x,y in canvas pixels
    public void Draw(GL10 gl, String str, float x, float y, int charDrawWidth, int charDrawHeight) {
        if (gl == null || str == null) return;

        Batcher.BeginBatch(FontTexture);

        for (int i = 0; i < str.length(); i++) {
            Character ch = str.charAt(i);
            if (GlyphMap.get(ch) != null)
                Batcher.Draw(x + (i * charDrawWidth), y,
                        charDrawWidth, charDrawHeight, GlyphMap.get(ch));
        }

        Batcher.EndBatch();
    }

    // x,y in canvas pixels
    public void Draw(GL10 gl, String str, int x, int y, int charDrawWidth, int charDrawHeight) {
        if (gl == null || str == null) return;

        Batcher.BeginBatch(FontTexture);

        for (int i = 0; i < str.length(); i++) {
            Character ch = str.charAt(i);
            if (GlyphMap.get(ch) != null)
                Batcher.Draw(x + (i * charDrawWidth), y,
                        charDrawWidth, charDrawHeight, GlyphMap.get(ch));
        }

        Batcher.EndBatch();
    }

    // x,y in canvas pixels
    public void Draw(GL10 gl, String str, int x, int y, int charDrawWidth, int charDrawHeight, int charDrawGap) {
        if (gl == null || str == null) return;

        Batcher.BeginBatch(FontTexture);

        for (int i = 0; i < str.length(); i++) {
            Character ch = str.charAt(i);
            if (GlyphMap.get(ch) != null)
                Batcher.Draw(x + i * (charDrawWidth + charDrawGap), y,
                        charDrawWidth, charDrawHeight, GlyphMap.get(ch));
        }

        Batcher.EndBatch();
    }

    /**
     * Uses the same layout as the float-origin Draw, but goes through the full batcher so that
     * every glyph carries the given alpha.
     */
    public void DrawAlpha(GL10 gl, String str, float x, float y, int charDrawWidth, int charDrawHeight, float alpha) {
        if (gl == null || str == null) return;

        BatcherFull.BeginBatch(FontTexture);

        for (int i = 0; i < str.length(); i++) {
            Character ch = str.charAt(i);
            if (GlyphMap.get(ch) != null)
                BatcherFull.Draw(x + (i * charDrawWidth), y,
                        charDrawWidth, charDrawHeight, alpha, GlyphMap.get(ch));
        }

        BatcherFull.EndBatch();
    }

    public void DrawAlphaFromCenter(GL10 gl, String str, float x, float y, int charDrawWidth, int charDrawHeight, float alpha) {
        if (gl == null || str == null) return;

        // The offsets centre the string on x,y using integer division; for example, 3 characters
        // of width 20 give an xo of 30, so drawing starts at x - 30.
        int xo = str.length() * charDrawWidth / 2;
        int yo = charDrawHeight / 2;

        BatcherFull.BeginBatch(FontTexture);

        for (int i = 0; i < str.length(); i++) {
            Character ch = str.charAt(i);
            if (GlyphMap.get(ch) != null)
                BatcherFull.Draw(x + (i * charDrawWidth) - xo, y - yo,
                        charDrawWidth, charDrawHeight, alpha, GlyphMap.get(ch));
        }

        BatcherFull.EndBatch();
    }

    // RELEASE **********************************************************************************************************
    public void Release() {
        // FontTexture.Release is called here even though the caller supplied the texture to Init,
        // so the texture's lifetime ends with this font.
        if (FontTexture != null) {FontTexture.Release(); FontTexture = null;}
        if (Batcher != null) {Batcher.Release(); Batcher = null;}
        if (BatcherFull != null) {BatcherFull.Release(); BatcherFull = null;}
        Core = null;
    }
}
