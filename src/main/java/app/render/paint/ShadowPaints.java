/*
 * Holds the path and paints used to draw a shadow, with three alpha variants of one color. The
 * instance initializer starts them from black, makes clearPaint fully transparent, and builds a
 * dithered fill paint plus a copy of it.
 */
package app.render.paint;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

// ==================================================================================================================
public final class ShadowPaints {

// == fields ========================================================================================================
    public final Path      path        = new Path();
    public final Paint     clearPaint  = new Paint();
    public final Paint     shadowPaint = new Paint();
    public final Paint fillPaint;
    public final Paint backupPaint;

    public int          colorA;
    public int          colorB;
    public int          colorC;

    /**
     * These arrays are static and mutable, so every instance shares the same stop and color
     * arrays; all colors start as zero.
     */
    public static final float[]   gradientPositions = { 0.f, 0.5f, 1.f };
    public static final float[]   shadowPositions   = { 0.f, 0.f, 0.5f, 1.f };
    public static final int[]     gradientColors    = { 0x00000000, 0, 0 };
    public static final int[]     shadowColors      = { 0x00000000, 0, 0, 0 };

// ------------------------------------------------------------------------------------------------------------------
    {
        // Runs after the field initializers above, so shadowPaint already exists when applyColor
        // sets its color.
        applyColor( Color.BLACK );
        this.clearPaint.setColor( 0 );

        this.fillPaint = new Paint( Paint.DITHER_FLAG );
        this.fillPaint.setStyle( Paint.Style.FILL );

        // A copy of fillPaint taken at construction, so later changes to fillPaint do not reach
        // it.
        this.backupPaint = new Paint( this.fillPaint );
    }

// ------------------------------------------------------------------------------------------------------------------
    // the same color at three alpha levels; the strongest one is used for the shadow paint
    public final void applyColor( final int color )
    {
        // The three variants come from one color with alpha arguments 68, 20 and 0; applyColor can
        // be called again later to switch all of them and the shadow paint at once.
        this.colorA = colors.ColorChannels.withAlpha( color, 68 );
        this.colorB = colors.ColorChannels.withAlpha( color, 20 );
        this.colorC = colors.ColorChannels.withAlpha( color, 0 );

        this.shadowPaint.setColor( colorA );
    }
}
