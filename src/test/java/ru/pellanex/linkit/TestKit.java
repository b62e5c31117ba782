package ru.pellanex.linkit;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * What the tests share beside Device: a look into the screens' private state, a field arranged
 * cell by cell, the centres of cells in base-screen units, and a batcher that records each sprite.
 */
final class TestKit {

    /**
     * The field is WIDTH columns by rows 0 to BOTTOM inclusive: 7 * 11 = 77 tiles.
     */
    static final int WIDTH = 7;
    static final int BOTTOM = 10;

    private TestKit() {}

    /**
     * Started, in a new game whose tiles have all fallen into place.
     */
    static Device Game() {
        Device device = new Device();
        device.Start();
        device.Tap(600, 620);
        device.Wait(1.5f);
        return device;
    }

    static Object Get(Object owner, String name) {
        try {
            return FieldOf(owner, name).get(owner);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test at once, with no checked exception for
            // callers to declare.
            throw new AssertionError(e);
        }
    }

    static void Set(Object owner, String name, Object value) {
        try {
            FieldOf(owner, name).set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field FieldOf(Object owner, String name) throws NoSuchFieldException {
        // getDeclaredField sees only the class's own fields, so inherited ones are sought up the
        // superclass chain.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                // Needed for private fields, which most of the ones read here are.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static G_Tile[] Field(E_Core core) {
        return (G_Tile[]) Get(core.AS_Game, "GameField");
    }

    static G_Tile Tile(E_Core core, int x, int y) {
        // Row-major: cell (2, 3) is index 3 * 7 + 2 = 23.
        return Field(core)[y * WIDTH + x];
    }

    static void Put(E_Core core, int x, int y, int type, int level) {
        Set(Tile(core, x, y), "Type", type);
        Set(Tile(core, x, y), "Level", level);
    }

    /**
     * Four types in a 2x2 pattern at one level: no tile matches any of its eight neighbours.
     */
    static void NoMoves(E_Core core, int level) {
        for (int y = 0; y <= BOTTOM; y++) {
            // Type 0 at (0,0), 1 at (1,0), 2 at (0,1), 3 at (1,1): any neighbour differs in x or y
            // parity, so its type differs.
            for (int x = 0; x < WIDTH; x++) Put(core, x, y, x % 2 + 2 * (y % 2), level);
        }
    }

    static float CX(int x) {
        // Cell centres are 167 units apart, starting at 99: column 0 at 99, column 6 at 1101.
        return 99 + 167 * x;
    }

    static float CY(int y) {
        return 99 + 167 * y;
    }

    /**
     * Sound ids that the device's SoundPool was asked to play.
     */
    @SuppressWarnings("unchecked")
    static List<Integer> Played(E_Core core) {
        // Device's pool is shadowed by DeviceSoundPool; FieldOf finds playedSounds on its
        // superclass ShadowSoundPool.
        ShadowSoundPool pool = Shadow.extract(Get(core.Assets.FX, "FXPlayer"));
        List<Integer> ids = new ArrayList<>();
        for (ShadowSoundPool.Playback playback : (List<ShadowSoundPool.Playback>) Get(pool, "playedSounds")) {
            ids.add(playback.soundId);
        }
        return ids;
    }

    /**
     * Records each sprite with the texture bound for its batch, then draws it as usual.
     */
    static class Recorder extends E_SpriteBatcherFull {

        static class Sprite {
            E_Texture Bound;
            E_TextureRegion Region;
            float X, Y, Width, Height, Alpha;
        }

        final List<Sprite> Sprites = new ArrayList<>();
        private E_Texture Bound;

        Recorder(E_Core core) {
            super(core, 2000);
        }

        /**
         * Takes the place of every batcher that the screens and fonts draw with.
         */
        Recorder Install() {
            E_Core core = Core;
            // Every holder of a batcher gets this one; a screen or font left with its own would
            // draw unrecorded.
            core.Assets.Batcher = this;
            core.Assets.BatcherFull = this;
            core.AS_Preloader.Batcher = this;
            core.AS_MainMenu.Batcher = this;
            core.AS_Game.Batcher = this;
            core.AS_Game.BatcherFull = this;
            for (E_SimpleFontNumeric font : new E_SimpleFontNumeric[] {
                    core.Assets.FontFinalScore, core.Assets.FontCurrentScore, core.Assets.FontTopScore}) {
                // Fonts that are still null are skipped.
                if (font == null) continue;
                font.Batcher = this;
                font.BatcherFull = this;
            }
            return this;
        }

        List<Sprite> Of(E_TextureRegion region) {
            List<Sprite> found = new ArrayList<>();
            // Matched by identity, so the same region object must be passed.
            for (Sprite sprite : Sprites) if (sprite.Region == region) found.add(sprite);
            return found;
        }

        @Override
        public void BeginBatch(E_Texture texture) {
            // Kept before drawing so that each sprite added in this batch records the texture the
            // batch binds.
            Bound = texture;
            super.BeginBatch(texture);
        }

        @Override
        void AddSprite(float x, float y, float width, float height, float alpha, E_TextureRegion region) {
            Sprite sprite = new Sprite();
            sprite.Bound = Bound;
            sprite.Region = region;
            sprite.X = x;
            sprite.Y = y;
            sprite.Width = width;
            sprite.Height = height;
            sprite.Alpha = alpha;
            // Nothing here clears Sprites, so Of covers every frame drawn since Install.
            Sprites.add(sprite);
            super.AddSprite(x, y, width, height, alpha, region);
        }
    }
}
