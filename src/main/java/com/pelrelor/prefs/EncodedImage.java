package com.pelrelor.prefs;

import android.graphics.Bitmap;

import com.ixnerix.util.ContactUtils;

/**
 * A contact's photo as Base64 JPEG, with the contact's display name in url and the number in
 * title; visible is set when the photo is the contact's own.
 */
public final class EncodedImage {
    public String base64Data;
    public String url;
    public String title;
    public boolean visible;

    public Bitmap toBitmap() {
        return ContactUtils.decodeBase64Bitmap(base64Data);
    }
}
