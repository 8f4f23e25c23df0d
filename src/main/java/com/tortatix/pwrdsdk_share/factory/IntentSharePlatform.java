/*
 * Builds an ACTION_SEND intent for a link or an image and starts it, either aimed at the stored
 * package or wrapped in a chooser when the package is null. It reports failure before starting
 * when the named app is missing or when no activity can take the intent. It reports success as
 * soon as startActivity returns.
 */
package com.tortatix.pwrdsdk_share.factory;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tortatix.pwrdsdk_base.exception.AppUninstallException;

/**
 * Shares through Android's share intent (ACTION_SEND): to one app's package, or, with no package,
 * through the system share sheet. The intent brings no answer back, so handing the content over is
 * the success.
 */
class IntentSharePlatform extends SharePlatform {

    /**
     * Null means the system share sheet; otherwise it names the app the intent is restricted to,
     * which is checked for installation first.
     */
    private final String packageName;

    IntentSharePlatform(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void share(Context context, ShareObj shareObj, ShareCallback callback) {
        if (packageName != null && !isAppInstalled(context, packageName)) {
            callback.onShareFailed(new AppUninstallException(packageName + " is not installed"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (isImageShare(shareObj)) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, shareObj.getImgUri());
            // Lets the receiving app read the image's content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareObj.getWebLink());
        }
        if (packageName != null) {
            intent.setPackage(packageName);
        } else {
            // From here on intent is the chooser, so the NEW_TASK flag below is set on the chooser
            // rather than on the send intent.
            intent = Intent.createChooser(intent, null);
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            callback.onShareFailed(e);
            return;
        }
        callback.onShareSuccess();
    }
}
