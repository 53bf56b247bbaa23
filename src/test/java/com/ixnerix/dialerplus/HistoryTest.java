/*
 * Robolectric test that answered calls appear in the history newest first, each with its duration
 * and today's date, and that tapping a row puts its number back on the dial pad. answeredCall
 * writes the log rows by driving CallDialogActivity directly, before the Host launches the app at
 * the dial pad with operator code 7 set.
 */
package com.ixnerix.dialerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnerix.plus.R;
import com.pelrelor.prefs.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * 200 OK connects the call; idle runs the posted work before the clock moves on, the chosen
     * number of seconds then passes, and Call Ended with three more seconds lets the screen end
     * the call and log it.
     */
    private static void answeredCall(String number, long seconds) {
        CallDialogActivity call = Robolectric.buildActivity(CallDialogActivity.class,
                new Intent().putExtra("dial_number", number)).setup().get();
        call.onCallState2(200, "OK");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        call.onCallState2(200, "Call Ended");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void theHistoryListsCallsNewestFirstAndATapRedials() {
        // 65 seconds per call, which the history should show as 01 mins 05 secs.
        answeredCall("111", 65);
        answeredCall("222", 65);
        AppPreferences.getInstance().setOc(7);
        Host host = new Host(RuntimeEnvironment.getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .offlineAt(DialpadActivity.class);
        host.launch();
        host.runUntil(() -> host.top() instanceof DialpadActivity);
        DialpadActivity pad = (DialpadActivity) host.top();
        pad.findViewById(R.id.history).performClick();
        // The list fills after the history view opens, so the test waits until the view exists and
        // holds both rows.
        host.runUntil(() -> pad.historyFragment.getView() != null && pad.historyFragment.getListView().getChildCount() == 2);
        ListView list = pad.historyFragment.getListView();
        String today = DateFormat.getDateInstance().format(new Date());
        assertEquals("222", ((TextView) list.getChildAt(0).findViewById(R.id.avater_name)).getText().toString());
        assertEquals("111", ((TextView) list.getChildAt(1).findViewById(R.id.avater_name)).getText().toString());
        String row = ((TextView) list.getChildAt(0).findViewById(R.id.duration)).getText().toString();
        // "01 mins 05 secs, " is 17 characters and ", " before the date is 2 more, so a length
        // above 19 plus the date's length means some text sits between the duration and the date.
        assertTrue(row, row.startsWith("01 mins 05 secs, ") && row.endsWith(", " + today) && row.length() > 19 + today.length());
        // Row 1 is the older call, 111, so tapping it must put 111 on the dial pad.
        list.performItemClick(list.getChildAt(1), 1, 0);
        host.runUntil(() -> "111".equals(pad.dialpadFragment.dialerView.getNumber()));
    }
}
