/*
 * Declares the two outcome methods of an emoji font load and picks the provider to load from. That
 * provider is the first content provider answering the emoji-font action that belongs to a system
 * app, and it is described by a FontRequest carrying its signing certificates.
 */
package loading;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Typeface;

import androidx.core.provider.FontRequest;

import fontprovider.FontConfig;
import fontprovider.FontLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gets the outcome of loading the emoji font.
 */
public abstract class LoadCallback {

    public abstract void onLoaded(Typeface typeface);

    public abstract void onFailed(Throwable throwable);

    /**
     * The config for the system's emoji font provider, or null when the device has none.
     */
    public static FontConfig createConfig(Context context)
        throws PackageManager.NameNotFoundException {
        // A NameNotFoundException from getPackageInfo is not caught here and reaches the caller.
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");

        // Providers are tried in the order the package manager returns them; the first system one
        // wins.
        for (ResolveInfo resolveInfo : packageManager.queryIntentContentProviders(intent, 0)) {
            ProviderInfo provider = resolveInfo.providerInfo;
            // Providers from apps without FLAG_SYSTEM are skipped; the failing test relies on
            // this.
            if (provider == null || provider.applicationInfo == null ||
                (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                continue;
            }

            // The font request names the provider's signing certificates, which the fetch checks.
            Signature[] signatures = packageManager.getPackageInfo(
                provider.packageName, PackageManager.GET_SIGNATURES).signatures;
            List<byte[]> certificates = new ArrayList<>();
            for (Signature signature : signatures) {
                certificates.add(signature.toByteArray());
            }

            // All certificates form one set, wrapped in a single-element list; the query names the
            // emoji font.
            FontRequest request = new FontRequest(provider.authority, provider.packageName,
                "emojicompat-emoji-font", Collections.singletonList(certificates));
            return new FontConfig(new FontLoader(context, request));
        }

        // Also reached when no provider answers the action at all.
        return null;
    }
}
