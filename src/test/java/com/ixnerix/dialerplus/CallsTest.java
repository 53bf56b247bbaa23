/*
 * Robolectric tests of placing calls: dialling from the pad through CallDialogActivity into the
 * call log, the cases that stop a call (no registration, an empty number, no microphone), how call
 * states end the call screen, the in-call mute and DTMF keys, picking a contact, and editing the
 * number at the cursor. Pad tests run through a Host with chosen permissions. Call-screen tests
 * build CallDialogActivity directly and feed it states. The outcome is read from
 * reddialer_call_log and from the messages logged under the JNIWrapper tag.
 */
package com.ixnerix.dialerplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnerix.plus.R;
import com.ixnerix.util.DialerView;
import com.pelrelor.prefs.AppPreferences;
import com.pelrelor.prefs.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    private Host host;

    /**
     * Stores operator code 7 so the code counts as set (0 or less means unset), then launches with
     * the granted permissions and waits for a Registered status, because calls only go out while
     * registered.
     */
    private DialpadActivity dialPad(String... granted) {
        AppPreferences.getInstance().setOc(7);
        host = new Host(RuntimeEnvironment.getApplication(), granted).offlineAt(DialpadActivity.class);
        host.launch();
        host.runUntil(() -> host.top() instanceof DialpadActivity
                && "Registered".equals(((DialpadActivity) host.top()).registrationStatus));
        return (DialpadActivity) host.top();
    }

    private static void press(Activity activity, int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** callee_number and callee_duration of each logged call, oldest first. */
    static List<String> callLog() {
        List<String> rows = new ArrayList<>();
        // Sorting by _id gives insertion order; each entry reads as the number and the duration in
        // ms, such as "123 1042".
        Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select callee_number, callee_duration from reddialer_call_log ORDER BY _id", null);
        while (c.moveToNext()) {
            rows.add(c.getString(0) + " " + c.getString(1));
        }
        c.close();
        return rows;
    }

    /**
     * Gathers the messages logged under the JNIWrapper tag, so a test can see which engine calls
     * ran, such as makeCall, setVolume or dialDTMF.
     */
    private static List<String> engineLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JNIWrapper")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** A call screen for the number that gets the given state and runs to its end. */
    static CallDialogActivity endedCall(String number, int code, String message) {
        // The screen needs the dial_number extra; without it, it closes at once, as
        // aCallScreenWithoutANumberClosesAtOnce checks.
        CallDialogActivity call = Robolectric.buildActivity(CallDialogActivity.class,
                new Intent().putExtra("dial_number", number)).setup().get();
        call.onCallState2(code, message);
        // Three seconds of main-looper time let the screen's delayed reaction to the state run;
        // the 486 case only shows it finishing after this wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return call;
    }

    @Test
    public void aCallDialledFromThePadConnectsHangsUpAndIsLogged() {
        DialpadActivity pad = dialPad(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        press(pad, R.id.dialer_button_1, R.id.dialer_button_2, R.id.dialer_button_3, R.id.btn_call);
        host.runFor(200); // the first press asks for the microphone, and the user allows it
        // The second press, made once the microphone is allowed, places the call.
        press(pad, R.id.btn_call);
        host.runUntil(() -> host.top() instanceof CallDialogActivity);
        CallDialogActivity call = (CallDialogActivity) host.top();
        assertEquals("123", text(call, R.id.caller_number));
        // Once the state reads Connected, the status notification with id 84124 must open
        // SplashScreenActivity, and the duration view must be shown.
        host.runUntil(() -> text(call, R.id.call_state).equals("Connected"));
        Notification status = shadowOf((NotificationManager) call.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(84124);
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(status.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(View.VISIBLE, call.findViewById(R.id.call_duration).getVisibility());
        // One second of talk time, so the logged duration must be at least 1000 ms.
        host.runFor(1000);
        press(call, R.id.end_btn);
        assertEquals("Hanging up", text(call, R.id.call_end_status));
        // Ending returns to the same pad instance and writes exactly one row; substring(4) skips
        // the "123 " before the duration.
        host.runUntil(() -> host.top() == pad);
        List<String> log = callLog();
        assertEquals(1, log.size());
        assertTrue(log.get(0), log.get(0).startsWith("123 ") && Long.parseLong(log.get(0).substring(4)) >= 1000);
    }

    @Test
    public void withoutRegistrationNoCallGoesOut() {
        DialpadActivity pad = dialPad(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // A 408 state replaces registrationStatus, so the call key only shows a toast and the pad
        // stays on top.
        pad.onRegState2(408, "Request Timeout");
        press(pad, R.id.dialer_button_5, R.id.btn_call);
        host.runFor(500);
        assertEquals("You are not connected yet", ShadowToast.getTextOfLatestToast());
        assertEquals(pad, host.top());
    }

    @Test
    public void anEmptyNumberPlacesNoCall() {
        DialpadActivity pad = dialPad(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // With nothing typed, the call key opens no screen and makeCall never shows up in the
        // engine log.
        press(pad, R.id.btn_call);
        host.runFor(500);
        assertEquals(pad, host.top());
        assertFalse(engineLog().toString().contains("makeCall"));
    }

    @Test
    public void withoutTheMicrophoneItIsAskedForAndNoCallIsPlaced() {
        // Only storage is granted, so pressing call requests just RECORD_AUDIO, and no call is
        // placed.
        DialpadActivity pad = dialPad(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        press(pad, R.id.dialer_button_5, R.id.btn_call);
        host.runFor(500);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(pad).getLastRequestedPermission().requestedPermissions);
        assertEquals(pad, host.top());
        assertFalse(engineLog().toString().contains("makeCall"));
    }

    @Test
    public void aStateOf400OrMoreEndsTheCallBut495LeavesItOpen() {
        // 495 only shows its code and message and leaves the screen open; the 486 that follows
        // closes it and logs the unconnected call with a duration of 0.
        CallDialogActivity call = endedCall("555", 495, "Message Too Big");
        assertEquals("495 Message Too Big", text(call, R.id.call_end_status));
        assertFalse(call.isFinishing());
        call.onCallState2(486, "Busy Here");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("486 Busy Here", text(call, R.id.call_end_status));
        assertTrue(call.isFinishing());
        assertEquals("[555 0]", callLog().toString());
    }

    @Test
    public void aCallScreenWithoutANumberClosesAtOnce() {
        // Without a dial_number extra, the screen is finishing straight after setup.
        assertTrue(Robolectric.buildActivity(CallDialogActivity.class).setup().destroy().get().isFinishing());
    }

    @Test
    public void aRepeatedUnansweredCallIsLoggedOnce() {
        // Two unanswered calls in a row to 555 leave a single row, while the different number 666
        // adds its own row.
        endedCall("555", 487, "Request Terminated");
        endedCall("555", 487, "Request Terminated");
        endedCall("666", 487, "Request Terminated");
        assertEquals("[555 0, 666 0]", callLog().toString());
    }

    @Test
    public void theCallScreenSendsMuteAndKeypadDigitsToTheEngine() {
        CallDialogActivity call = Robolectric.buildActivity(CallDialogActivity.class,
                new Intent().putExtra("dial_number", "555")).setup().get();
        // Cleared first, so the comparison sees only the messages caused by the presses below.
        ShadowLog.clear();
        // The first mute sets the volume to 0.0 and the second restores 2.5, as the expected log
        // shows; dtmf then opens the keypad.
        press(call, R.id.mute, R.id.mute, R.id.dtmf);
        assertEquals(View.VISIBLE, call.findViewById(R.id.dtmf_layout).getVisibility());
        press(call, R.id.dialer_button_asterisk, R.id.dialer_button_hash, R.id.dialer_button_7);
        assertEquals("[setVolume 0 0.0, setVolume 0 2.5, dialDTMF *, dialDTMF #, dialDTMF 7]", engineLog().toString());
        // The screen handles volume up itself and reports it as consumed.
        assertTrue(call.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Back with the keypad open only hides the keypad; the call screen stays open.
        call.onBackPressed();
        assertEquals(View.GONE, call.findViewById(R.id.dtmf_layout).getVisibility());
        assertFalse(call.isFinishing());
    }

    /** Contacts with one phone number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The pad keeps only the digits of this value: "+1 555-123.4567" becomes 15551234567.
            cursor.addRow(new Object[]{"+1 555-123.4567"});
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aPickedContactFillsThePadAndAddSavesTheNumber() {
        // Registered under the contacts authority so that the content URI of the pick result is
        // answered by Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        DialpadActivity pad = dialPad(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Pressing add and then contact on an empty pad sends exactly one intent outside the app,
        // which the test answers as the contact pick.
        press(pad, R.id.dialer_button_add, R.id.contact);
        host.runFor(200);
        assertEquals(1, host.external.size());
        Intent pick = host.external.get(0);
        // Delivers the pick result as a contacts app would, with a data URI.
        shadowOf(pad).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        assertEquals("15551234567", pad.dialpadFragment.dialerView.getNumber());
        // With a number on the pad, add sends a second outside intent that carries the number as
        // the PHONE extra.
        press(pad, R.id.dialer_button_add);
        host.runFor(200);
        assertEquals("15551234567", host.external.get(1).getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void theKeypadEditsAtTheCursor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity hosts the inflated dial pad layout, so DialerView is tested on its own.
        View pad = LayoutInflater.from(activity).inflate(R.layout.fragment_dialpad, null);
        DialerView dialer = new DialerView(activity, pad, null, false);
        EditText field = dialer.numberField;
        press(pad, R.id.dialer_button_1, R.id.dialer_button_2, R.id.dialer_button_3);
        // With the cursor after "12" in "123", delete removes the 2 and leaves "13" with the
        // cursor at 1; # is then inserted at the cursor.
        field.setSelection(2);
        pad.findViewById(R.id.dialer_button_delete).performClick();
        assertEquals("13", dialer.getNumber());
        assertEquals(1, field.getSelectionStart());
        pad.findViewById(R.id.dialer_button_hash).performClick();
        assertEquals("1#3", dialer.getNumber());
        // A long press on 0 inserts + at the cursor, and a long press on delete clears the whole
        // number.
        pad.findViewById(R.id.dialer_button_0).performLongClick();
        assertEquals("1#+3", dialer.getNumber());
        pad.findViewById(R.id.dialer_button_delete).performLongClick();
        assertEquals("", dialer.getNumber());
    }

    /**
     * The same click helper for a view tree that has no activity of its own.
     */
    private static void press(View root, int... keys) {
        for (int key : keys) {
            root.findViewById(key).performClick();
        }
    }
}
