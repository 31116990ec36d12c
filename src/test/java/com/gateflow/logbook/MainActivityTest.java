/*
 * Drives MainActivity under Robolectric. It checks the three method channels and the autofill
 * setting after start, and key events going to the UI with fallback to normal dispatch. It also
 * checks that broadcasts reach the UI only until the activity is destroyed, that the camera
 * request is made only without the permission, and that the splash exit listener hides the splash
 * view.
 */
package com.gateflow.logbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.window.SplashScreenView;

import app.platform.MainThreadHolder;
import app.platform.SplashExitListener;

import calls.MethodCall;

import engine.EngineView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The engine view is the first child of the content frame, where setContentView put it.
     */
    static EngineView engine(MainActivity activity) {
        return (EngineView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startsWithItsChannelsJoined() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        EngineView engine = engine(activity);

        assertEquals(View.IMPORTANT_FOR_AUTOFILL_YES, engine.getImportantForAutofill());
        // The app's own package counts as installed.
        assertEquals(true, engine.invokeMethod("com.gateflow.logbook/packages",
            new MethodCall("isInstalled", Map.of("package", "com.gateflow.logbook"))).value);
        // Without the install permission the call returns true even though no path is given.
        assertEquals(true, engine.invokeMethod("com.gateflow.logbook/installer",
            new MethodCall("install", Map.of())).value);
        // Send with no path returns false.
        assertEquals(false, engine.invokeMethod("com.gateflow.logbook/share",
            new MethodCall("send", Map.of())).value);
        assertNotNull(MainThreadHolder.channel);
    }

    @Test
    public void keyEventsGoToTheUiFirst() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        EngineView engine = engine(activity);
        List<Object> sent = new ArrayList<>();
        // Held in an array so the listener lambda sees later changes to the reply.
        Object[] reply = {new JSONObject().put("handled", true)};
        engine.setListener("com.gateflow.logbook/keyevent", message -> {
            sent.add(message);
            return reply[0];
        });
        List<KeyEvent> own = new ArrayList<>();
        engine.setFocusableInTouchMode(true);
        // Focus lets an event that falls back to normal dispatch reach the view's key listener.
        engine.requestFocus();
        // own records the events that reach normal dispatch.
        engine.setOnKeyListener((view, keyCode, event) -> own.add(event));

        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        assertTrue(activity.dispatchKeyEvent(down));
        assertEquals(1, sent.size());
        assertEquals(KeyEvent.KEYCODE_A, ((JSONObject) sent.get(0)).getInt("keyCode"));
        assertEquals("keydown", ((JSONObject) sent.get(0)).getString("type"));
        // The reply said handled, so normal dispatch never saw the event.
        assertTrue(own.isEmpty());

        // Not handled: no reply, or one without a boolean "handled".
        for (Object notHandled : new Object[] {null, new JSONObject()}) {
            reply[0] = notHandled;
            own.clear();
            activity.dispatchKeyEvent(down);
            // Each not-handled reply passes the event on to normal dispatch once.
            assertEquals(List.of(down), own);
        }
        // Three messages in all, one per dispatch: fallback never sends the event to the UI again.
        assertEquals(3, sent.size());
    }

    @Test
    public void broadcastsReachTheUiWhileTheActivityLives() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        List<Object> received = new ArrayList<>();
        engine(controller.get()).setListener("com.gateflow.logbook/broadcasts", message -> {
            received.add(message);
            return null;
        });
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(MainActivity.BROADCAST_ACTION)
            .putExtra("json", "{\"a\":1}").putExtra("sender", "org.example.other");

        app.sendBroadcast(intent);
        // Running the main looper delivers the broadcast and the task that the receiver posted.
        shadowOf(Looper.getMainLooper()).idle();
        // The UI gets a map of the two extras.
        assertEquals(List.of(Map.of("json", "{\"a\":1}", "sender", "org.example.other")), received);

        controller.destroy();
        // Destroying clears the shared channel, so the next broadcast is dropped.
        assertNull(MainThreadHolder.channel);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }

    @Test
    public void cameraIsRequestedOnlyWhenMissing() {
        ShadowActivity.PermissionsRequest request =
            shadowOf(Robolectric.setupActivity(MainActivity.class)).getLastRequestedPermission();
        // The request code is CAMERA_REQUEST_CODE.
        assertEquals(1, request.requestCode);
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(request.requestedPermissions));

        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.CAMERA);
        // With the permission granted, a fresh activity asks for nothing.
        assertNull(shadowOf(Robolectric.setupActivity(MainActivity.class)).getLastRequestedPermission());
    }

    @Test
    public void splashExitRemovesTheSplashView() {
        SplashScreenView view = new SplashScreenView.Builder(RuntimeEnvironment.getApplication()).build();
        // The listener is called directly, and the splash view ends up gone and not shown.
        new SplashExitListener().onSplashScreenExit(view);
        assertFalse(view.isShown());
        assertEquals(View.GONE, view.getVisibility());
    }
}
