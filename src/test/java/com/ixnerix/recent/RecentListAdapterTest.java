/*
 * Checks the recent-calls list adapter's row texts and photos, and the photo loader against a
 * contacts provider registered for the test. Each test builds a plain activity, a ListView and a
 * RecentListAdapter; row() adds one outgoing call to the adapter and renders it as the last row.
 * PhotoContacts answers the loader's queries with generated bitmaps whose width tells which
 * contact a photo belongs to.
 */
package com.ixnerix.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnerix.dialerplus.CallsTest;
import com.ixnerix.plus.R;
import com.ixnerix.util.ContactUtils;
import com.pelrelor.prefs.CallInfo;
import com.pelrelor.prefs.EncodedImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecentListAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ListView list = new ListView(activity);
    private final RecentListAdapter adapter = new RecentListAdapter(activity, list);

    /**
     * Renders without a view to reuse, so each row is freshly inflated.
     */
    private View row(int id, String duration, String dateTime) {
        CallInfo call = new CallInfo();
        call.id = id;
        call.calleeNumber = "555";
        call.type = CallInfo.TYPE_OUTGOING;
        call.duration = duration;
        call.dateTime = dateTime;
        adapter.add(call);
        return adapter.getView(adapter.getCount() - 1, null, list);
    }

    private static String durationText(View row) {
        return ((TextView) row.findViewById(R.id.duration)).getText().toString();
    }

    private static int avatarWidth(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.avater)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void lengthsLeaveOutZeroHoursAndMinutesAndAnUnparseableTimeGivesNoText() {
        // 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s; 60000 ms is 60 s, so the hours part
        // is dropped; a date that cannot be read, or an empty one, adds only empty parts after the
        // length.
        assertEquals("01 hrs 02 mins 05 secs, , ", durationText(row(1, "3725000", "not a time")));
        assertEquals("01 mins 0 secs, , ", durationText(row(2, "60000", "")));
    }

    @Test
    public void eachCallShowsTheContactPhotoStoredUnderItsOwnId() {
        // Photos are stored Base64-encoded, keyed by the call's id.
        adapter.photos.append(1, ContactUtils.encodeBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertEquals(10, avatarWidth(row(1, "0", "0")));
        // A call with no stored photo shows a 96-pixel-wide image instead.
        assertEquals(96, avatarWidth(row(2, "0", "0")));
    }

    private static byte[] photo(int width) {
        // Decoding the Base64 text with flags 0 gives back the image's raw bytes.
        return android.util.Base64.decode(ContactUtils.encodeBitmap(Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888)), 0);
    }

    /** Contacts whose id is their number, each with a photo ten times as wide as its id. */
    public static class PhotoContacts extends CallsTest.Contacts {
        /**
         * Kept in a static so the test can check afterwards whether the descriptor was closed.
         */
        static ParcelFileDescriptor displayPhoto;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The second path segment is read as the contact id.
            long id = Long.parseLong(uri.getPathSegments().get(1));
            MatrixCursor cursor = new MatrixCursor(projection);
            // A two-column projection gets the id and a name; any other projection gets a photo
            // whose width is ten times the id, so contact 2 gets a 20-pixel photo.
            cursor.addRow(projection.length == 2 ? new Object[]{id, "Contact " + id} : new Object[]{photo((int) id * 10)});
            return cursor;
        }

        @Override
        public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
            try {
                // The display photo is always 30 pixels wide, set apart from the thumbnails'
                // id-based widths.
                File file = File.createTempFile("display", ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(photo(30));
                }
                displayPhoto = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                return new AssetFileDescriptor(displayPhoto, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void theLoaderKeepsEachContactsPhotoApartAndTheCallScreensDisplayPhotoIsClosed() {
        // Registers the provider under the contacts authority, so lookups through the content
        // resolver reach PhotoContacts.
        Robolectric.setupContentProvider(PhotoContacts.class, ContactsContract.AUTHORITY);
        CallInfo first = new CallInfo();
        first.id = 1;
        first.calleeNumber = "1";
        CallInfo second = new CallInfo();
        second.id = 2;
        second.calleeNumber = "2";
        // run() is called directly, so the loader works on the test thread and finishes before the
        // asserts.
        new PhotoLoaderThread(adapter, Arrays.asList(first, second), new Handler()).run();
        assertEquals(10, ContactUtils.decodeBase64Bitmap(adapter.photos.get(1)).getWidth());
        assertEquals(20, ContactUtils.decodeBase64Bitmap(adapter.photos.get(2)).getWidth());
        EncodedImage contact = ContactUtils.lookupContact("3", activity, true);
        assertEquals(30, contact.toBitmap().getWidth());
        // An invalid descriptor shows that the stream opened for the display photo was closed.
        assertFalse(PhotoContacts.displayPhoto.getFileDescriptor().valid());
    }
}
