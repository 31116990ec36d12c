/*
 * Checks under Robolectric how two saved-state types read and write parcels: the base type accepts
 * only its empty marker as super state, while the view type round-trips a Bundle and maps a null
 * super state to that marker. Each test builds a parcel, rewinds it, then reads it through a
 * creator.
 */
package com.gateflow.logbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.state.BaseSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ui.ViewSavedState;

@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {

    private static Parcel parcelOf(Parcelable superState) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(superState, 0);
        // Writing leaves the position at the end, so without this rewind a creator would read past
        // the data.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void baseStateReadsBackOnlyAnEmptySuperState() {
        Parcel parcel = Parcel.obtain();
        BaseSavedState.EMPTY_STATE.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // assertSame requires reading to return the shared marker instance itself, not an equal
        // copy.
        assertSame(BaseSavedState.EMPTY_STATE, BaseSavedState.CREATOR.createFromParcel(parcel));

        IllegalStateException error = assertThrows(IllegalStateException.class,
            () -> BaseSavedState.CREATOR.createFromParcel(parcelOf(new Bundle())));
        assertEquals("superState must be null", error.getMessage());
        IllegalArgumentException nullState = assertThrows(IllegalArgumentException.class,
            () -> new BaseSavedState(null) { });
        assertEquals("superState must not be null", nullState.getMessage());
    }

    @Test
    public void viewStateRoundTripsThroughAParcel() {
        Bundle bundle = new Bundle();
        bundle.putString("entry", "gate 4");
        ViewSavedState state = ViewSavedState.CREATOR.createFromParcel(parcelOf(bundle));
        assertEquals("gate 4", ((Bundle) state.superState).getString("entry"));

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The cast reaches the class-loader overload, checking that it restores the same Bundle as
        // the plain path.
        ViewSavedState copy = ((Parcelable.ClassLoaderCreator<ViewSavedState>) ViewSavedState.CREATOR)
            .createFromParcel(parcel, getClass().getClassLoader());
        assertEquals("gate 4", ((Bundle) copy.superState).getString("entry"));

        // A null written by parcelOf reads back as the empty marker rather than null.
        assertSame(BaseSavedState.EMPTY_STATE, ViewSavedState.CREATOR.createFromParcel(parcelOf(null)).superState);
    }
}
