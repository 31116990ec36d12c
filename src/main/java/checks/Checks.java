/*
 * Both methods turn the message into a thrown exception, IllegalArgumentException or
 * IllegalStateException, and never return normally.
 */
package checks;

public abstract class Checks {

    public static void reportNullArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void reportIllegalState(String message) {
        throw new IllegalStateException(message);
    }
}
