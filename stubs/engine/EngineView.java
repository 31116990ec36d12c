/*
 * Stand-in for the UI engine's view (the engine is not in this repository and can't be had here).
 * It carries messages by channel name both ways: the UI side invokes the MethodHandlers that the
 * app registers, and the app sends messages that the UI side's listeners answer.
 */
package engine;

import android.content.Context;
import android.view.View;

import calls.MethodCall;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import messaging.ChannelSink;
import messaging.MethodHandler;
import messaging.ReplyHandler;

import responses.CallResult;

public class EngineView extends View {
    private final Map<String, MethodHandler> handlers = new HashMap<>();
    private final Map<String, Function<Object, Object>> listeners = new HashMap<>();

    public EngineView(Context context) {
        super(context);
    }

    /** App side: handler answers the UI's calls on channel. */
    public void setMethodHandler(String channel, MethodHandler handler) {
        handlers.put(channel, handler);
    }

    /** UI side: calls a method on channel; with no handler there the answer is notImplemented. */
    public CallResult invokeMethod(String channel, MethodCall call) {
        CallResult result = new CallResult();
        MethodHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.handleCall(call, result);
        }
        return result;
    }

    /** UI side: listener takes the app's messages on channel, and what it returns is the reply. */
    public void setListener(String channel, Function<Object, Object> listener) {
        listeners.put(channel, listener);
    }

    /** App side: sends message on channel; the reply is null when nobody listens there. */
    public void send(String channel, Object message, ReplyHandler replyHandler) {
        Function<Object, Object> listener = listeners.get(channel);
        Object reply = listener == null ? null : listener.apply(message);
        if (replyHandler != null) {
            replyHandler.onReply(reply);
        }
    }

    /** App side: a sink that sends on channel without a reply. */
    public ChannelSink sink(String channel) {
        return new ChannelSink(this, channel);
    }
}
