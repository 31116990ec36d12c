/*
 * Process-wide statics: a Handler that posts to the main looper's thread, and a channel sink that
 * can be set.
 */
package app.platform;

import android.os.Handler;
import android.os.Looper;

import messaging.ChannelSink;

public final class MainThreadHolder {

    public static ChannelSink channel;
    
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    public static final MainThreadHolder INSTANCE = new MainThreadHolder();

}
