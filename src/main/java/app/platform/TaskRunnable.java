/*
 * Runs one of two jobs, chosen by kind, with its inputs carried in three untyped arguments. Kind 0
 * sends a json string and a sender name to a channel sink as a two-entry map. Any other kind
 * starts emoji font loading. It builds a font config from the loader's source, hands the font
 * loader the executor under its lock, then starts loading with a callback tied to that executor.
 * Any failure goes to the load callback, and the executor is then shut down.
 */
package app.platform;

import emoji.BackgroundLoader;

import fontprovider.FontConfig;
import fontprovider.FontLoadCallback;
import fontprovider.FontLoader;

import java.util.concurrent.ThreadPoolExecutor;

import loading.LoadCallback;

import maps.MapUtils;

import messaging.ChannelSink;

import tuples.KeyValue;

public final class TaskRunnable
    implements Runnable {
    public final int kind;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    public TaskRunnable(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.arg1 = first;
        this.arg2 = second;
        this.arg3 = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ChannelSink sink = (ChannelSink)this.arg1;
                String json = (String)this.arg2;
                String sender = (String)this.arg3;
                sink.send(MapUtils.mapOf(new KeyValue("json", json), new KeyValue("sender", sender)));
                return;
            default:
                BackgroundLoader loader = (BackgroundLoader)this.arg1;
                LoadCallback callback = (LoadCallback)this.arg2;
                ThreadPoolExecutor executor = (ThreadPoolExecutor)this.arg3;

                try {
                    FontConfig config = LoadCallback.createConfig(loader.source);
                    if (config != null) {
                        FontLoader fontLoader = config.loader;
                        // The executor is assigned under the loader's lock, and before load is
                        // called, so the load sees it.
                        synchronized (fontLoader.lock) {
                            fontLoader.executor = executor;
                        }

                        FontLoadCallback loadCallback = new FontLoadCallback(callback, executor);
                        fontLoader.load(loadCallback);
                    } else {
                        // A null config means no font provider is available. Throwing here sends
                        // this case down the same failure path as any other error.
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                } catch (Throwable throwable) {
                    callback.onFailed(throwable);
                    executor.shutdown();
                }

        }
    }
}
