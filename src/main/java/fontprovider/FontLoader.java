/*
 * Runs a font fetch from a provider on a preset executor and reports the outcome, a typeface or a
 * throwable, to the callback.
 */
package fontprovider;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Fetches the requested font from its provider on the executor, which is set before load.
 */
public final class FontLoader {
    /**
     * Held while reading executor, so a value set by another thread under the same lock is seen.
     */
    public final Object lock = new Object();
    public ThreadPoolExecutor executor;
    private final Context context;
    private final FontRequest request;

    public FontLoader(Context context, FontRequest request) {
        this.context = context;
        this.request = request;
    }

    public void load(FontLoadCallback callback) {
        ThreadPoolExecutor executor;
        synchronized (lock) {
            executor = this.executor;
        }

        // Fetching blocks, so it runs on the executor rather than on the caller's thread.
        executor.execute(() -> {
            try {
                FontsContractCompat.FontFamilyResult result =
                    FontsContractCompat.fetchFonts(context, null, request);
                // A non-OK status becomes an exception, so it reaches onFailed by the same path as
                // any other failure.
                if (result.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
                    throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
                }

                Typeface typeface = FontsContractCompat.buildTypeface(context, null, result.getFonts());
                if (typeface == null) {
                    throw new RuntimeException("Failed to build the font's typeface");
                }

                callback.onLoaded(typeface);
            } catch (Throwable throwable) {
                // Catching Throwable also sends errors, and the exceptions thrown above, to
                // onFailed.
                callback.onFailed(throwable);
            }
        });
    }
}
