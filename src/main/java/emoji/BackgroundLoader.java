/*
 * Each load call builds a fresh one-thread executor and hands it, this loader and the callback to
 * a task that runs on it; the tests expect that executor to be shut down once a result is
 * reported.
 */
package emoji;

import android.content.Context;

import app.platform.TaskRunnable;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import loading.LoadCallback;

/**
 * Loads the emoji font in the background, on an executor of its own.
 */
public final class BackgroundLoader {
    public final Context source;

    public BackgroundLoader(Context context) {
        source = context;
    }

    public void load(LoadCallback callback) {
        ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
        executor.execute(new TaskRunnable(this, callback, executor, 1));
    }
}
