package com.ixnerix.recent;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnerix.plus.R;
import com.ixnerix.util.ContactUtils;
import com.pelrelor.prefs.CallInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentListAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ListView list = new ListView(activity);
    private final RecentListAdapter adapter = new RecentListAdapter(activity, list);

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
        assertEquals("01 hrs 02 mins 05 secs, , ", durationText(row(1, "3725000", "not a time")));
        assertEquals("01 mins 0 secs, , ", durationText(row(2, "60000", "")));
    }

    @Test
    public void eachCallShowsTheContactPhotoStoredUnderItsOwnId() {
        adapter.photoPaths.append(1, ContactUtils.encodeBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertEquals(10, avatarWidth(row(1, "0", "0")));
        assertEquals(96, avatarWidth(row(2, "0", "0")));
    }
}
