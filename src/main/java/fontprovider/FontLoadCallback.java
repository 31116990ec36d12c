package fontprovider;

import android.graphics.Typeface;

import java.util.concurrent.ThreadPoolExecutor;

import loading.LoadCallback;

/**
 * Passes the outcome of a font load on to the LoadCallback, then shuts the executor down.
 */
public final class FontLoadCallback {
    private final LoadCallback callback;
    private final ThreadPoolExecutor executor;

    public FontLoadCallback(LoadCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    public void onLoaded(Typeface typeface) {
        callback.onLoaded(typeface);
        executor.shutdown();
    }

    public void onFailed(Throwable throwable) {
        callback.onFailed(throwable);
        executor.shutdown();
    }
}
