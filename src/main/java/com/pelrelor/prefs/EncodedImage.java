package com.pelrelor.prefs;

import android.graphics.Bitmap;

import com.ixnerix.util.ContactUtils;

/**
 * A contact's photo as Base64 JPEG, with the contact's display name and number; hasPhoto is set
 * when the photo is the contact's own.
 */
public final class EncodedImage {
    public String base64Data;
    public String displayName;
    public String number;
    public boolean hasPhoto;

    public Bitmap toBitmap() {
        return ContactUtils.decodeBase64Bitmap(base64Data);
    }
}
