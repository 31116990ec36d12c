/*
 * Covers rounded corners looked up by position, language range parsing, the sRGB color space and
 * font shaping.
 */
package com.gateflow.logbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.fonts.Font;
import android.view.RoundedCorner;
import android.view.WindowInsets;

import app.platform.CompatUtils;
import app.platform.TextWindowUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** CompatUtils and TextWindowUtils give the framework's answers. */
@RunWith(RobolectricTestRunner.class)
public class PlatformHelpersTest {

    /**
     * Positions 0 to 2 are top left, top right and bottom right, with radii 10, 11 and 12; bottom
     * left stays unset.
     */
    @Test
    public void roundedCornersByPosition() {
        WindowInsets.Builder builder = new WindowInsets.Builder();
        for (int position = 0; position < 3; position++) {
            builder.setRoundedCorner(position, new RoundedCorner(position, 10 + position, 50, 50));
        }
        WindowInsets insets = builder.build();

        assertEquals(10, TextWindowUtils.getTopLeftRoundedCorner(insets).getRadius());
        assertEquals(11, TextWindowUtils.getTopRightRoundedCorner(insets).getRadius());
        assertEquals(12, TextWindowUtils.getBottomRightRoundedCorner(insets).getRadius());
        // An unset corner comes back as null.
        assertNull(TextWindowUtils.getBottomLeftRoundedCorner(insets));
    }

    @Test
    public void languageRangesAndColorSpace() {
        // The range is lowercased, so en-GB gives en-gb; an empty subtag, as in en--gb, is
        // rejected.
        assertEquals("en-gb", CompatUtils.createLanguageRange("en-GB").getRange());
        assertThrows(IllegalArgumentException.class, () -> CompatUtils.createLanguageRange("en--gb"));
        assertTrue(CompatUtils.getSrgbColorSpace().isSrgb());
    }

    /**
     * Native graphics mode gives real text shaping, which the font lookup needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shapingASpaceGivesTheFirstFont() throws Exception {
        Font font = TextWindowUtils.getFirstFont(TextWindowUtils.shapeSpace(new Paint()));
        assertNotNull(font);
        // A builder made from the font keeps its file.
        assertEquals(font.getFile(), TextWindowUtils.createFontBuilder(font).build().getFile());
    }
}
