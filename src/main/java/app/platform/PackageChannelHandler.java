/*
 * Answers method calls from a messaging channel, with kind choosing one of three behaviours, and
 * also handles key-event replies. Kind 0 checks, launches, uninstalls or broadcasts to another app
 * named by a validated package argument. Kind 1 installs an APK file, and any other kind shares a
 * file through a chooser. Each branch takes its activity out of target, starts intents or
 * broadcasts, catches failures and reports a boolean through result. An unknown method gets
 * notImplemented instead. Because each branch casts target, its type must match kind.
 */
package app.platform;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;

import calls.MethodCall;

import engine.KeyEventResponder;

import java.io.File;

import messaging.MethodHandler;
import messaging.ReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

import responses.CallResult;

public final class PackageChannelHandler
    implements MethodHandler, ReplyHandler {
    /**
     * Picks the handleCall branch: 0 for package queries, 1 for install, any other value for
     * share.
     */
    public final int kind;
    /**
     * An ActivityHolder for kind 0 and a CameraPermissionRequester otherwise. In onReply it is
     * another PackageChannelHandler whose own target is a KeyEventResponder.
     */
    public final Object target;

    public PackageChannelHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void handleCall(MethodCall methodCall, CallResult result) {
        switch (kind) {
            case 0: {
                Activity activity = ((ActivityHolder) target).activity;
                String method = methodCall.method;
                // This is read before the method name is checked, so every kind-0 call needs a
                // valid package argument, even one with an unknown method.
                String packageName = (String) methodCall.argument("package");

                // A missing or non-matching name answers false, not an error. For example, a null
                // package makes isInstalled report false and makes an unknown method report false
                // instead of notImplemented.
                if (packageName == null ||
                    !ActivityHolder.PACKAGE_PATTERN.pattern.matcher(packageName).matches()) {
                    result.success(false);
                    return;
                }

                if (method.equals("isInstalled")) {
                    // Starts as true and turns false only if the lookup throws, so the answer is
                    // simply whether getPackageInfo succeeded.
                    boolean installed = true;

                    try {
                        PackageManager packageManager = activity.getPackageManager();
                        // Flags 0 asks for basic info only. The returned value is ignored, because
                        // only the absence of an exception matters.
                        packageManager.getPackageInfo(packageName, 0);
                    } catch (Exception e) {
                        installed = false;
                    }

                    result.success(installed);
                    return;
                }

                if (method.equals("launch")) {
                    boolean success = false;

                    PackageManager packageManager = activity.getPackageManager();
                    // Returns null when the package has no launchable activity, and then success
                    // stays false.
                    Intent launchIntent =
                        packageManager.getLaunchIntentForPackage(packageName);

                    if (launchIntent != null) {
                        // NEW_TASK opens the other app in its own task instead of on this
                        // activity's stack.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            activity.startActivity(launchIntent);
                            // Set only after startActivity returns. Any exception is swallowed,
                            // and the call then reports false.
                            success = true;
                        } catch (Exception e) {
                        }
                    }

                    result.success(success);
                    return;
                }

                if (method.equals("uninstall")) {
                    // The package: URI names the app that ACTION_DELETE offers to remove. True
                    // means only that the system dialog started, not that the app was removed.
                    Uri packageUri = Uri.parse("package:" + packageName);
                    Intent uninstallIntent =
                        new Intent(Intent.ACTION_DELETE, packageUri);
                    uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    boolean success;

                    try {
                        activity.startActivity(uninstallIntent);
                        success = true;
                    } catch (Exception e) {
                        success = false;
                    }

                    result.success(success);
                    return;
                }

                if (method.equals("broadcast")) {
                    // Both extras are required. If either is missing, the call answers false and
                    // sends nothing.
                    String action = (String) methodCall.argument("action");
                    String json = (String) methodCall.argument("json");
                    boolean success = false;

                    if (action == null || json == null) {
                        result.success(success);
                        return;
                    }

                    // setPackage limits delivery to receivers inside the named app. The payload
                    // travels as a single string extra called json.
                    Intent broadcastIntent =
                        new Intent(action)
                            .setPackage(packageName)
                            .putExtra("json", json);

                    try {
                        // sendBroadcast returns once the broadcast is queued, so true does not
                        // mean any receiver got it.
                        activity.sendBroadcast(broadcastIntent);
                        success = true;
                    } catch (Exception e) {
                    }

                    result.success(success);
                    return;
                }

                // Reached only with a valid package name and a method name that none of the
                // branches above recognise.
                result.notImplemented();
                return;
            }
            case 1: {
                Activity activity = ((CameraPermissionRequester) target).activity;
                String method = methodCall.method;

                if (method.equals("install")) {
                    boolean success = false;
                    // The path is read up front but used only when installs are already allowed.
                    String apkPath = (String) methodCall.argument("path");
                    PackageManager packageManager = activity.getPackageManager();

                    // From Android O the user must allow this app to install packages. Without
                    // that permission the user is sent to this app's unknown-sources settings
                    // page. Success then means only that the page opened, and no install is
                    // attempted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                        !packageManager.canRequestPackageInstalls()) {
                        Uri packageUri = Uri.parse("package:" + activity.getPackageName());
                        Intent settingsIntent =
                            new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                    packageUri);
                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            activity.startActivity(settingsIntent);
                            success = true;
                        } catch (Exception e) {
                            success = false;
                        }
                    } else {
                        // A null path or a file that does not exist both answer false.
                        if (apkPath == null) {
                            result.success(success);
                            return;
                        }

                        File source = new File(apkPath);

                        if (!source.exists()) {
                            result.success(success);
                            return;
                        }

                        // The authority is this app's package name plus .fileprovider and must
                        // match a FileProvider declared for the app. The content URI it produces
                        // lets the installer read the APK without direct file access.
                        String authority = activity.getPackageName() + ".fileprovider";
                        Uri apkUri = FileProvider.getUriForFile(
                            activity, authority, source);
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setDataAndType(
                            apkUri,
                            "application/vnd.android.package-archive");
                        // Putting the URI in the clip data lets the read-grant flag cover it when
                        // the intent is handed to the installer.
                        installIntent.setClipData(
                            ClipData.newRawUri(source.getName(), apkUri));
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Gives whichever app handles the intent temporary read access to the
                        // content URI.
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        try {
                            activity.startActivity(installIntent);
                            success = true;
                        } catch (Exception e) {
                            success = false;
                        }
                    }

                    result.success(success);
                } else {
                    // Kind 1 supports install only; any other method is reported as not
                    // implemented.
                    result.notImplemented();
                }

                return;
            }
            default: {
                Activity activity = ((CameraPermissionRequester) target).activity;
                String method = methodCall.method;

                if (method.equals("send")) {
                    boolean success = false;
                    // Only path is required; mime and title are optional.
                    String filePath = (String) methodCall.argument("path");
                    String mimeType = (String) methodCall.argument("mime");
                    String title = (String) methodCall.argument("title");

                    if (filePath != null) {
                        File source = new File(filePath);

                        // A file that does not exist is treated like a missing path, so success
                        // stays false.
                        if (!source.exists()) {
                            source = null;
                        }

                        if (source != null) {
                            String authority = activity.getPackageName() + ".fileprovider";
                            Uri documentUri = FileProvider.getUriForFile(
                                activity, authority, source);
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            // Falls back to the generic binary type when no mime argument is
                            // given.
                            shareIntent.setType(mimeType != null ?
                                mimeType :
                                "application/octet-stream");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, documentUri);
                            // The subject and the chooser title both default to the file name. For
                            // example, path /data/x/report.pdf with no title gives report.pdf.
                            shareIntent.putExtra(
                                Intent.EXTRA_SUBJECT,
                                title != null ? title : source.getName());
                            shareIntent.setClipData(
                                ClipData.newRawUri(source.getName(), documentUri));
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            PackageManager packageManager = activity.getPackageManager();
                            // Every activity that can take the share gets its own read grant,
                            // because the chooser may hand the intent to any of them.
                            for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(
                                    shareIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
                                ActivityInfo activityInfo = resolveInfo.activityInfo;
                                activity.grantUriPermission(
                                    activityInfo.packageName,
                                    documentUri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }

                            try {
                                Intent chooserIntent =
                                    Intent.createChooser(
                                        shareIntent,
                                        title != null ? title : source.getName());
                                // The chooser intent carries the read flag as well, alongside the
                                // per-package grants above.
                                chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                activity.startActivity(chooserIntent);
                                success = true;
                            } catch (Exception e) {
                                success = false;
                            }
                        }
                    }

                    // False unless the chooser started, including when the path is missing or the
                    // file is absent.
                    result.success(success);
                } else {
                    result.notImplemented();
                }

                return;
            }
        }
    }

    /**
     * Handles the reply to a key event: reads the handled flag from a JSONObject and passes it to
     * the responder reached through two levels of target.
     */
    @Override
    public void onReply(Object message) {
        PackageChannelHandler packageChannelHandler =
            (PackageChannelHandler) target;
        // Stays false for a null reply or for JSON without a usable handled field, so the event
        // then counts as unhandled.
        boolean isHandled = false;

        if (message != null) {
            try {
                JSONObject jsonObject = (JSONObject) message;
                isHandled = jsonObject.getBoolean("handled");
            } catch (JSONException e) {
                // The parse failure is only logged, and the responder is still told false.
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }

        ((KeyEventResponder) packageChannelHandler.target).onHandled(isHandled);
    }
}
