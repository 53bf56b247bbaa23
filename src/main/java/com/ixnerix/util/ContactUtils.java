package com.ixnerix.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Base64;

import com.ixnerix.plus.R;
import com.pelrelor.prefs.EncodedImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ContactUtils {
    private static final String[] PHOTO_ID_PROJECTION = new String[]{
            ContactsContract.Contacts.PHOTO_ID
    };

    private static final String[] ID_PROJECTION = new String[]{
            ContactsContract.Contacts._ID
    };
    private static final String[] PHOTO_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Photo.PHOTO
    };

    /**
     * Throws IllegalArgumentException on malformed Base64, and returns null when the bytes are not
     * a decodable image.
     */
    public static Bitmap decodeBase64Bitmap(String encodedData){

        byte[] data = Base64.decode(encodedData, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * JPEG at quality 100 drops any transparency. Base64.DEFAULT wraps the output with line breaks
     * every 76 characters.
     */
    public static String encodeBitmap(Bitmap bitmap){

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream .toByteArray();

        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Returns null only for a null number. Otherwise it returns the contact photo when one opens,
     * or else the default avatar, as Base64 JPEG. displayName is "Unknown" when nothing matched,
     * and number is the number as passed in. The number is URI-encoded so
     * characters such as '#' stay inside the lookup path.
     */
    public static EncodedImage lookupContact(final String phoneNumber,
                                             final Context context,
                                             final boolean highResolution) {
        if (phoneNumber == null) {
            return null;
        }

        // form the uri object for given phone number
        final Uri uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        final EncodedImage image = new EncodedImage();

        Cursor c = null;

        final ContentResolver cr = context.getContentResolver();

        Uri contactUri = null;
        String display_name = null;

        Bitmap bitmap = null;
        // query the contact
        try {
            // Any failure here, including a null cursor, is printed and falls through to the
            // default avatar.
            c = cr.query(uri, new String[]{
                            ContactsContract.PhoneLookup._ID,
                            ContactsContract.PhoneLookup.DISPLAY_NAME
                    },
                    null,
                    null,
                    null);
            if (c.moveToFirst()) {
                final long id = c.getLong(c.getColumnIndex(ContactsContract.PhoneLookup._ID));
                contactUri = ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI, id);

                display_name = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            } else {
                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_default_avater);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        if (contactUri != null) {
            InputStream inputStream = null;
            // Only from Ice Cream Sandwich on can a high-resolution photo be requested.
            // highResolution selects it there and is ignored on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                inputStream = ContactsContract.Contacts.openContactPhotoInputStream(cr,
                        contactUri,
                        highResolution);
            } else {
                inputStream = ContactsContract.Contacts.openContactPhotoInputStream(cr,
                        contactUri);
            }

            if (inputStream != null) {
                // hasPhoto is set only when a photo stream was actually opened.
                image.hasPhoto = true;
                bitmap = BitmapFactory.decodeStream(inputStream);
                try {
                    inputStream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_default_avater);
        }
        // Covers a photo stream that BitmapFactory could not decode.
        if(bitmap == null){
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_default_avater);
        }
        if(display_name == null){
            display_name = "Unknown";
        }
        // convert to base64 string
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);// Compression quality
        byte[] byteArray = byteArrayOutputStream .toByteArray();// Get the byte array data

        image.base64Data = Base64.encodeToString(byteArray, Base64.DEFAULT);
        image.displayName = display_name;
        image.number = phoneNumber;

        if (c != null) {
            c.close();
        }
        return image;
    }
}
