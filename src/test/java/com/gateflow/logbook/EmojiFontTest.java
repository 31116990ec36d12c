/*
 * Tests the emoji font path under Robolectric with a fake package whose content provider answers
 * the emoji-font action and serves a host font. Without the system flag, loading must fail with
 * the not-available message and shut its executor down; with it, a background load must yield a
 * typeface.
 */
package com.gateflow.logbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.provider.FontsContractCompat.Columns;

import app.platform.TaskRunnable;

import emoji.BackgroundLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import loading.LoadCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiFontTest {

    /** Stands in for the device's emoji font provider, serving a font that this machine has. */
    public static class FontProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One font row with the columns the font fetch reads; result code OK marks the row
            // usable.
            MatrixCursor cursor = new MatrixCursor(new String[] {Columns._ID, Columns.FILE_ID,
                Columns.TTC_INDEX, Columns.VARIATION_SETTINGS, Columns.WEIGHT, Columns.ITALIC,
                Columns.RESULT_CODE});
            // Values in column order: id 1, file id 1, collection index 0, no variation settings,
            // weight 400, upright.
            cursor.addRow(new Object[] {1, 1, 0, null, 400, 0, Columns.RESULT_CODE_OK});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every requested file maps to one host font file, so the successful test needs that
            // file on this machine.
            return ParcelFileDescriptor.open(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"),
                ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static class Outcome extends LoadCallback {
        /**
         * Counted down by either outcome, so a waiting test wakes on failure as well as on
         * success.
         */
        final CountDownLatch done = new CountDownLatch(1);
        Typeface typeface;
        Throwable failure;

        @Override
        public void onLoaded(Typeface typeface) {
            this.typeface = typeface;
            done.countDown();
        }

        @Override
        public void onFailed(Throwable throwable) {
            failure = throwable;
            done.countDown();
        }
    }

    /**
     * Installs a fake font package with the given flags, registers its provider under the
     * emoji-font action and creates it so that queries reach FontProvider.
     */
    private static void registerProvider(int flags) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "org.example.fonts";
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = pkg.packageName;
        // FLAG_INSTALLED is always added, so flags only decides whether the app counts as a system
        // app.
        pkg.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        pkg.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        shadowOf(app.getPackageManager()).installPackage(pkg);

        ProviderInfo provider = new ProviderInfo();
        provider.authority = "org.example.fonts.emoji";
        provider.packageName = pkg.packageName;
        provider.name = FontProvider.class.getName();
        provider.applicationInfo = pkg.applicationInfo;
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
        // The intent filter makes the provider show up when providers are queried for the
        // emoji-font action.
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(
            new ComponentName(pkg.packageName, provider.name),
            new IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"));
        Robolectric.buildContentProvider(FontProvider.class).create(provider);
    }

    @Test
    public void withoutASystemProviderLoadingFails() {
        // Flags 0: the provider is not a system app, so no config is found.
        registerProvider(0);
        Outcome outcome = new Outcome();
        ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());

        // Running the task directly on the test thread means the outcome is already set when run
        // returns, so no wait is needed.
        new TaskRunnable(new BackgroundLoader(RuntimeEnvironment.getApplication()), outcome, executor, 1).run();

        assertEquals("EmojiCompat font provider not available on this device.", outcome.failure.getMessage());
        assertTrue(executor.isShutdown());
    }

    @Test
    public void theSystemProviderGivesTheFont() throws Exception {
        registerProvider(ApplicationInfo.FLAG_SYSTEM);
        Outcome outcome = new Outcome();

        // Loads through the loader's own executor, so the result arrives on another thread.
        new BackgroundLoader(RuntimeEnvironment.getApplication()).load(outcome);

        // The latch bounds the wait; a timeout fails the assertion.
        assertTrue(outcome.done.await(20, TimeUnit.SECONDS));
        assertNull(outcome.failure);
        assertNotNull(outcome.typeface);
    }
}
