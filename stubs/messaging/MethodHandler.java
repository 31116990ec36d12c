/*
 * Stand-in for the UI engine's method handler type (the engine is not in this repository and
 * can't be had here): what the app registers to answer the UI's calls on a channel.
 */
package messaging;

import calls.MethodCall;

import responses.CallResult;

public interface MethodHandler {
    void handleCall(MethodCall methodCall, CallResult result);
}
