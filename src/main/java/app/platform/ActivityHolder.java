/*
 * Wraps the main activity for the package channel handler and holds the shared pattern that
 * package names must match.
 */
package app.platform;

import android.app.Activity;

import com.gateflow.logbook.MainActivity;

import text.PackageNamePattern;

public final class ActivityHolder {
    public static final PackageNamePattern PACKAGE_PATTERN =
        new PackageNamePattern();
    public final Activity activity;

    public ActivityHolder(MainActivity mainActivity) {
        activity = mainActivity;
    }
}
