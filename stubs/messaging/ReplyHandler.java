/*
 * Stand-in for the UI engine's reply type (the engine is not in this repository and can't be had
 * here): gets the UI side's reply to a message that the app sent.
 */
package messaging;

public interface ReplyHandler {
    void onReply(Object message);
}
