/*
 * Static wrappers for newer text and window APIs. They copy a font into a builder and apply a
 * surface transaction with the next frame. They also read the four rounded display corners from
 * window insets and shape a single space to find the font a Paint would use.
 */
package app.platform;

import android.graphics.Paint;
import android.graphics.fonts.Font;
import android.graphics.text.PositionedGlyphs;
import android.graphics.text.TextRunShaper;
import android.view.AttachedSurfaceControl;
import android.view.RoundedCorner;
import android.view.SurfaceControl;
import android.view.WindowInsets;

public abstract class TextWindowUtils {

    public static Font.Builder createFontBuilder(Font font) {
        return new Font.Builder(font);
    }
    
    public static void applyTransactionOnDraw(AttachedSurfaceControl attachedSurfaceControl, SurfaceControl.Transaction transaction) {
        // The transaction is applied together with the next drawn frame of that surface, not
        // immediately.
        attachedSurfaceControl.applyTransactionOnDraw(transaction);
    }
    
    /**
     * Each getter returns null when that corner is not rounded.
     */
    public static RoundedCorner getTopLeftRoundedCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
    }
    
    public static RoundedCorner getTopRightRoundedCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
    }
    
    public static RoundedCorner getBottomLeftRoundedCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_LEFT);
    }
    
    public static RoundedCorner getBottomRightRoundedCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT);
    }
    
    public static Font getFirstFont(PositionedGlyphs positionedGlyphs) {
        // Returns the font of glyph 0. Used with shapeSpace, this gives the font the Paint picks
        // for a space character.
        return positionedGlyphs.getFont(0);
    }
    
    public static PositionedGlyphs shapeSpace(Paint paint) {
        // Shapes the whole one-character string as both text and context, left to right, starting
        // at origin 0,0.
        return TextRunShaper.shapeTextRun(" ", 0, " ".length(), 0, " ".length(), 0f, 0f, false, paint);
    }
    
}
