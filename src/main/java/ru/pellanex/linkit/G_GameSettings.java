/*
 * Holds layout and tuning values for the game field. The constructor derives the tile count and
 * the field's bounding rectangle from them.
 */
package ru.pellanex.linkit;

public class G_GameSettings
{
    E_Core Core;

    public float FieldOffsetL = 19;
    public float FieldOffsetT = 19;

    public int FieldWidth = 7;
    public int FieldHeight = 11;
    public int TilesTotal = 0;
    public int BonusesTotal = 5;

    public float TileWidth = 160;
    public float TileHeight = 160;
    public float TileSpacing = 7;
    public int MaxTileVariants = 4;
    public int MaximalTileLevel = 6;

    public float TopGeneratingOffset = -160;
    public float TileFallingSpacing = 40;

    public float TileFallSpeed = 1500;
    public float TileFallAcceleration = 4500;

    public float ScoreFXSpeed = 128;

    public float TileActivationRadius = 76;

    public int RandomFinderAttempts = 100;

    public float FieldAreaX1, FieldAreaX2, FieldAreaY1, FieldAreaY2;

    public float EndGameFieldClearingDelay = 1.28f;
    public float LineOfTilesClearingDelay = 0.032f;

    public boolean SoundEnabled = true;

    public G_GameSettings(E_Core core)
    {
        Core = core;

        // Computed once from the initial values, so later changes to sizes or offsets do not
        // update them. Defaults give 77 tiles, X2 = 19 + 160*7 + 7*6 = 1181 and Y2 = 19 + 160*11 +
        // 7*10 = 1849.
        TilesTotal = FieldWidth * FieldHeight;

        FieldAreaX1 = FieldOffsetL;
        FieldAreaX2 = FieldOffsetL + TileWidth * FieldWidth + TileSpacing * (FieldWidth - 1);
        FieldAreaY1 = FieldOffsetT;
        FieldAreaY2 = FieldOffsetT + TileHeight * FieldHeight + TileSpacing * (FieldHeight - 1);
    }

    public void Release()
    {
        Core = null;
    }
}
