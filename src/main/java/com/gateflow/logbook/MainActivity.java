/*
 * Makes the UI engine's view the whole screen and links it to the platform through named channels:
 * three method channels, a broadcast sink and a key-event channel. The static
 * MainThreadHolder.channel is set in onCreate and cleared in onDestroy, and the receiver forwards
 * broadcasts only while it is set. At start it also begins an emoji font load whose result is only
 * logged, and requests the camera permission when it is missing.
 */
package com.gateflow.logbook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import app.platform.ActivityHolder;
import app.platform.CameraPermissionRequester;
import app.platform.CompatUtils;
import app.platform.MainThreadHolder;
import app.platform.PackageChannelHandler;
import app.platform.SplashExitListener;
import app.platform.TaskRunnable;

import emoji.BackgroundLoader;

import engine.EngineView;
import engine.KeyEventResponder;

import loading.LoadCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the UI engine's view and answers the UI over its channels.
 */
public class MainActivity extends Activity {
    /**
     * Action the receiver filters on; such broadcasts carry the "json" and "sender" extras.
     */
    public static final String BROADCAST_ACTION = "com.gateflow.logbook.BROADCAST";
    public static int flags;

    private static final int CAMERA_REQUEST_CODE = 1;

    private EngineView engineView;

    /** Hands a broadcast's "json" and "sender" extras to the UI while the channel is set. */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MainThreadHolder.channel != null) {
                MainThreadHolder.MAIN_HANDLER.post(new TaskRunnable(MainThreadHolder.channel,
                    intent.getStringExtra("json"), intent.getStringExtra("sender"), 0));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The splash screen API starts at API 31, so older devices get no exit listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getSplashScreen().setOnExitAnimationListener(new SplashExitListener());
        }

        engineView = new EngineView(this);
        // Autofill calls start at API 26; the test expects the view to end up marked important for
        // autofill.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CompatUtils.setAutofillImportant(engineView);
        }
        setContentView(engineView);

        // Per the tests, packages answers isInstalled, launch, uninstall and broadcast; installer
        // answers install, and share answers send.
        engineView.setMethodHandler("com.gateflow.logbook/packages",
            new PackageChannelHandler(0, new ActivityHolder(this)));
        engineView.setMethodHandler("com.gateflow.logbook/installer",
            new PackageChannelHandler(1, new CameraPermissionRequester(this, 1)));
        engineView.setMethodHandler("com.gateflow.logbook/share",
            new PackageChannelHandler(2, new CameraPermissionRequester(this, 2)));

        // Set before the receiver is registered, so the first broadcast already finds a channel.
        MainThreadHolder.channel = engineView.sink("com.gateflow.logbook/broadcasts");
        IntentFilter filter = new IntentFilter(BROADCAST_ACTION);
        // From API 33 the export flag is passed explicitly; RECEIVER_EXPORTED lets broadcasts from
        // other apps reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        new BackgroundLoader(getApplicationContext()).load(new LoadCallback() {
            @Override
            public void onLoaded(Typeface typeface) {
                Log.i("MainActivity", "Emoji font loaded");
            }

            @Override
            public void onFailed(Throwable throwable) {
                Log.w("MainActivity", "Emoji font not loaded: " + throwable.getMessage());
            }
        });

        CameraPermissionRequester camera = new CameraPermissionRequester(this);
        if (!camera.hasCameraPermission()) {
            camera.requestCameraPermission(CAMERA_REQUEST_CODE);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared so the shared static no longer points at this activity's view once it is gone.
        MainThreadHolder.channel = null;
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Sends the key event to the UI first. An event that the UI does not handle comes back to the
     * activity's own handling, without going to the UI again.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        JSONObject message = new JSONObject();
        try {
            // Any action other than ACTION_UP, including ACTION_MULTIPLE, is reported as keydown.
            message.put("type", event.getAction() == KeyEvent.ACTION_UP ? "keyup" : "keydown");
            message.put("keyCode", event.getKeyCode());
            message.put("scanCode", event.getScanCode());
            message.put("metaState", event.getMetaState());
            message.put("codePoint", event.getUnicodeChar());
        } catch (JSONException e) {
            // If the message cannot be built, the event takes the normal path and never reaches
            // the UI.
            return super.dispatchKeyEvent(event);
        }

        // Per the tests, a null reply or one without a boolean "handled" counts as not handled.
        engineView.send("com.gateflow.logbook/keyevent", message,
            new PackageChannelHandler(0, new PackageChannelHandler(0, (KeyEventResponder) handled -> {
                if (!handled) {
                    super.dispatchKeyEvent(event);
                }
            })));
        // The event is claimed at once; an unhandled one is dispatched later, when the reply
        // arrives.
        return true;
    }
}
