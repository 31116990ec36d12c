/*
 * Static one-line wrappers around newer platform calls: they get the named sRGB color space, mark
 * a view important for autofill, and build a locale language range.
 */
package app.platform;

import android.graphics.ColorSpace;
import android.view.View;

import engine.EngineView;

import java.util.Locale;

public abstract class CompatUtils {

    public static ColorSpace getSrgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }
    
    public static void doNothing() {
    }
    
    public static void setAutofillImportant(EngineView view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }

    public static Locale.LanguageRange createLanguageRange(String
        range) {
        return new Locale.LanguageRange(range);
    }
    
}
