package app.platform;

import android.window.SplashScreen;
import android.window.SplashScreenView;

public final class SplashExitListener implements SplashScreen.OnExitAnimationListener {
    @Override
    public final void onSplashScreenExit(SplashScreenView view) {
        // Removing the view right away ends the splash screen without an exit animation.
        view.remove();
    }
}
