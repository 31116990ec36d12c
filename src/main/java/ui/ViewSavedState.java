/*
 * A saved view state rebuilt from a parcel with a class loader; CREATOR lets the framework
 * unparcel it.
 */
package ui;

import android.os.Parcel;
import android.os.Parcelable;

import app.state.BaseSavedState;
import app.state.StateCreator;

public class ViewSavedState extends BaseSavedState {
    public static final Parcelable.Creator<ViewSavedState> CREATOR = new StateCreator(1);

    public ViewSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
    }
}
