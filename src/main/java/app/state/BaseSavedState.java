package app.state;

import android.os.Parcel;
import android.os.Parcelable;

import checks.Checks;

public abstract class BaseSavedState implements Parcelable {

    public static final EmptyState EMPTY_STATE = new EmptyState();
    public static final Parcelable.Creator<BaseSavedState> CREATOR = new StateCreator(0);
    /**
     * The superclass state, or {@code null} when it was {@link #EMPTY_STATE}.
     */
    public final Parcelable superState;

    public BaseSavedState() {
        this.superState = null;
    }

    public BaseSavedState(Parcelable superState) {
        if (superState == null) {
            Checks.reportNullArgument("superState must not be null");
            throw null;
        }

        // EMPTY_STATE is stored as null, so writeToParcel writes null for it.
        this.superState = superState == EMPTY_STATE ? null : superState;
    }

    /**
     * Constructor used when reading from a parcel. Reads the state of the superclass.
     */
    public BaseSavedState(Parcel source, ClassLoader loader) {
        Parcelable superState = source.readParcelable(loader);
        // A null read back becomes EMPTY_STATE, so after reading from a parcel this field is never
        // null.
        this.superState = superState == null ? EMPTY_STATE : superState;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(superState, flags);
    }
}
