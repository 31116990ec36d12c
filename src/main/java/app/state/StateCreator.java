/*
 * Rebuilds saved state from a parcel, with kind choosing the type: 0 serves BaseSavedState and any
 * other kind ViewSavedState. For kind 0 the parcel must hold a null parcelable, which maps to the
 * shared empty state; anything else is reported as an illegal state. Both createFromParcel
 * overloads behave alike, and the one-argument form uses a null class loader.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;

import checks.Checks;

import ui.ViewSavedState;

public final class StateCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public StateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (kind) {
            case 0:
                Parcelable parcelable = parcel.readParcelable(null);
                if (parcelable == null) {
                    return BaseSavedState.EMPTY_STATE;
                }
                // Reached when a non-null superstate was written. If the report returns, the
                // result is null.
                Checks.reportIllegalState("superState must be null");
                return null;
            default:
                return new ViewSavedState(parcel, null);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (kind) {
            case 0:
                return new BaseSavedState[size];
            default:
                return new ViewSavedState[size];
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        switch (kind) {
            case 0:
                Parcelable parcelable = parcel.readParcelable(classLoader);
                if (parcelable == null) {
                    return BaseSavedState.EMPTY_STATE;
                }
                Checks.reportIllegalState("superState must be null");
                return null;
            default:
                return new ViewSavedState(parcel, classLoader);
        }
    }
}
