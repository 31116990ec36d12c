/*
 * Stand-in for the UI engine's key event callback type (the engine is not in this repository and
 * can't be had here): told whether the UI handled a key event.
 */
package engine;

public interface KeyEventResponder {
    void onHandled(boolean handled);
}
