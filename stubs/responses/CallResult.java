/*
 * Stand-in for the UI engine's answer to a method call (the engine is not in this repository and
 * can't be had here). It keeps what the app answered, for the UI side to read.
 */
package responses;

public final class CallResult {
    public Object value;
    public boolean implemented = true;

    public void success(Object value) {
        this.value = value;
    }

    public void notImplemented() {
        implemented = false;
    }
}
