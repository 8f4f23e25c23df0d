// Stand-in for the Facebook app's share screen that the share dialog opens. It shows nothing and finishes at
// once: RESULT_CANCELED when the intent asks for a cancel (ShareDialog.cancelNext); otherwise RESULT_OK, with an
// error text when a photo cannot be read (or is empty), when there is no photo, or when the link is no http(s)
// URL.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StandInShareActivity extends Activity {
    static final String EXTRA_PHOTOS = "fb.share.photos";
    static final String EXTRA_LINK = "fb.share.link";
    static final String EXTRA_CANCEL = "fb.share.cancel";
    static final String EXTRA_ERROR = "fb.share.error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        if (request.getBooleanExtra(EXTRA_CANCEL, false)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent answer = new Intent();
        String error = check(request);
        if (error != null) {
            answer.putExtra(EXTRA_ERROR, error);
        }
        setResult(RESULT_OK, answer);
        finish();
    }

    private String check(Intent request) {
        ArrayList<Uri> photos = request.getParcelableArrayListExtra(EXTRA_PHOTOS);
        if (photos != null) {
            if (photos.isEmpty()) {
                return "SharePhotoContent has no photo";
            }
            for (Uri photo : photos) {
                if (readLength(photo) <= 0) {
                    return "Could not read the photo " + photo;
                }
            }
            return null;
        }
        Uri link = request.getParcelableExtra(EXTRA_LINK);
        if (link == null || !("http".equals(link.getScheme()) || "https".equals(link.getScheme()))
                || link.getHost() == null || link.getHost().isEmpty()) {
            return "ShareLinkContent needs an http(s) content URL, got " + link;
        }
        return null;
    }

    private long readLength(Uri uri) {
        if (uri == null) {
            return -1;
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return -1;
            }
            long length = 0;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                length += n;
            }
            return length;
        } catch (IOException | SecurityException e) {
            return -1;
        }
    }
}
