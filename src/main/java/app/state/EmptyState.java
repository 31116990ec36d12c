package app.state;

/**
 * The state of a class with no saved state of its own; it writes a null superclass state.
 */
public final class EmptyState extends BaseSavedState {
}
