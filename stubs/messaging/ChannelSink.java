/*
 * Stand-in for the UI engine's one-way channel (the engine is not in this repository and can't
 * be had here): sends messages to the UI side of one channel, without a reply.
 */
package messaging;

import engine.EngineView;

public final class ChannelSink {
    private final EngineView engine;
    private final String channel;

    public ChannelSink(EngineView engine, String channel) {
        this.engine = engine;
        this.channel = channel;
    }

    public void send(Object message) {
        engine.send(channel, message, null);
    }
}
