/*
 * Calls the packages, installer and share channels of a started MainActivity with string
 * arguments, as the UI does, and checks the answers and the intents they start or broadcast. Each
 * test starts a fresh activity with the camera permission granted and a cleared FileProvider
 * cache, and the install-permission setting is reset afterwards. Invalid package names are refused
 * with false before the method name is looked at, while unknown methods report not implemented.
 */
package com.gateflow.logbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import calls.MethodCall;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import responses.CallResult;

/** The packages, installer and share channels, called the way the UI calls them. */
@RunWith(RobolectricTestRunner.class)
public class PackageChannelsTest {
    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void start() throws Exception {
        // FileProvider keeps its roots in a static cache, while each test has a new data dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Granted so onCreate makes no camera request of its own.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.setupActivity(MainActivity.class);
        shadow = shadowOf(activity);
    }

    @After
    public void stop() {
        // Robolectric keeps this setting from one test to the next.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
    }

    /**
     * Arguments come as key, value pairs: call("packages", "isInstalled", "package", "x.y") sends
     * {package=x.y}.
     */
    private CallResult call(String channel, String method, String... keysAndValues) {
        Map<String, String> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return MainActivityTest.engine(activity).invokeMethod(
            "com.gateflow.logbook/" + channel, new MethodCall(method, arguments));
    }

    /**
     * createNewFile must report a new file, so a leftover file fails the test.
     */
    private File file(File dir, String name) throws Exception {
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void isInstalled() {
        assertEquals(true, call("packages", "isInstalled", "package", "com.gateflow.logbook").value);
        assertEquals(false, call("packages", "isInstalled", "package", "org.example.absent").value);
    }

    @Test
    public void launchStartsTheLaunchIntent() {
        assertEquals(true, call("packages", "launch", "package", "com.gateflow.logbook").value);
        Intent started = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With no launch intent the call returns false and starts nothing.
        assertEquals(false, call("packages", "launch", "package", "org.example.absent").value);
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void uninstallOpensTheSystemPrompt() {
        assertEquals(true, call("packages", "uninstall", "package", "org.example.other").value);
        Intent started = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, started.getAction());
        // The package goes into a package: URI on the ACTION_DELETE intent, which opens the system
        // prompt.
        assertEquals(Uri.parse("package:org.example.other"), started.getData());
    }

    @Test
    public void broadcastGoesToThePackage() {
        assertEquals(true, call("packages", "broadcast", "package", "org.example.other",
            "action", "org.example.PING", "json", "{}").value);
        // The broadcast is limited to the named package and carries the json argument as an extra.
        Intent sent = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("org.example.PING", sent.getAction());
        assertEquals("org.example.other", sent.getPackage());
        assertEquals("{}", sent.getStringExtra("json"));

        // Either missing argument, json here and action next, makes the call return false.
        assertEquals(false, call("packages", "broadcast", "package", "org.example.other",
            "action", "org.example.PING").value);
        assertEquals(false, call("packages", "broadcast", "package", "org.example.other",
            "json", "{}").value);
    }

    @Test
    public void packageNamesAreCheckedBeforeTheMethod() {
        // A missing name, no dot, a part starting with a digit and a trailing dot each fail the
        // package name check.
        assertEquals(false, call("packages", "uninstall").value);
        assertEquals(false, call("packages", "uninstall", "package", "nodots").value);
        assertEquals(false, call("packages", "uninstall", "package", "org.1example").value);
        // A bad name returns false even for a method that does not exist, so the check comes
        // first.
        assertEquals(false, call("packages", "other", "package", "org.example.").value);
        assertNull(shadow.getNextStartedActivity());

        // A valid name with letters, digits and underscores passes, and the unknown method then
        // reports not implemented.
        CallResult unknown = call("packages", "other", "package", "org.example_2.App3");
        assertFalse(unknown.implemented);
        assertFalse(call("installer", "other").implemented);
        assertFalse(call("share", "other").implemented);
    }

    @Test
    public void installOpensSettingsWithoutThePermission() {
        // Without the install permission the path is not checked; the call opens this app's
        // unknown-sources settings.
        assertEquals(true, call("installer", "install", "path", "/nowhere.apk").value);
        Intent started = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.getAction());
        assertEquals(Uri.parse("package:com.gateflow.logbook"), started.getData());
    }

    @Test
    public void installViewsTheApkWithThePermission() throws Exception {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Placed under the files directory, which the FileProvider serves under the "files" path.
        File apk = file(activity.getFilesDir(), "update.apk");

        assertEquals(true, call("installer", "install", "path", apk.getPath()).value);
        Intent started = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("content://com.gateflow.logbook.fileprovider/files/update.apk"),
            started.getData());
        // The APK MIME type and a read grant let the installer open the content URI.
        assertEquals("application/vnd.android.package-archive", started.getType());
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A missing path, or a file that does not exist, gives false and starts nothing.
        assertEquals(false, call("installer", "install").value);
        assertEquals(false, call("installer", "install", "path", apk.getPath() + ".gone").value);
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void sendSharesTheFileThroughAChooser() throws Exception {
        // In the cache directory, served under the "cache" path.
        File report = file(activity.getCacheDir(), "report.csv");

        assertEquals(true, call("share", "send", "path", report.getPath()).value);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // With no title argument, the file name serves as both the chooser title and the subject.
        assertEquals("report.csv", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // With no mime argument, the type falls back to application/octet-stream.
        assertEquals("application/octet-stream", share.getType());
        assertEquals("report.csv", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.parse("content://com.gateflow.logbook.fileprovider/cache/report.csv"),
            share.getParcelableExtra(Intent.EXTRA_STREAM));

        // mime and title set the share type and subject.
        call("share", "send", "path", report.getPath(), "mime", "text/csv", "title", "Logbook");
        share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/csv", share.getType());
        assertEquals("Logbook", share.getStringExtra(Intent.EXTRA_SUBJECT));

        // A file that does not exist gives false and no chooser.
        assertEquals(false, call("share", "send", "path", report.getPath() + ".gone").value);
        assertNull(shadow.getNextStartedActivity());
    }
}
