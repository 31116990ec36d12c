/*
 * Stand-in for the UI engine's method call (the engine is not in this repository and can't be
 * had here): a method name and its arguments, as the UI side sends them over a channel.
 */
package calls;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Map<?, ?> arguments;

    public MethodCall(String method, Map<?, ?> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under key, or null when there is none. */
    public Object argument(String key) {
        return arguments == null ? null : arguments.get(key);
    }
}
