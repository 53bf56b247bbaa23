/*
 * Runs the in-call screen for an outgoing call to the number given in the "dial_number" extra.
 * onCreate builds the controls, looks up the contact and sets starting volumes, and onResume makes
 * this activity the JNIWrapper response listener. Status codes that arrive in onCallState2 then
 * update the state text, start the duration chronometer or end the screen. Buttons route through
 * onClick, and keypad presses reach onDigitPressed. Call endings reported by onCallState2 go
 * through saveCallAndFinish, which logs the call and closes the activity, and onDestroy puts the
 * audio settings back.
 */
package com.ixnerix.dialerplus;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnerix.plus.R;
import com.ixnerix.util.ContactUtils;
import com.ixnerix.util.DialerView;
import com.ixnerix.util.NotificationHelper;
import com.ixnerix.util.ProximitySensor;
import com.ixnerix.widgets.RoundedImageView;
import com.pelrelor.application.DialerApplication;
import com.pelrelor.jniwrapper.JNIWrapper;
import com.pelrelor.prefs.CallInfo;
import com.pelrelor.prefs.DatabaseHelper;
import com.pelrelor.prefs.EncodedImage;

import java.text.DecimalFormat;

public class CallDialogActivity extends Activity implements View.OnClickListener, Chronometer.OnChronometerTickListener,
        DialerView.Callback, JNIWrapper.ResponseListener {
    private TextView callerNameView;
    private TextView stateView;
    private AudioManager audioManager;
    private ToggleButton speakerToggle, muteToggle, dtmfToggle, bluetoothToggle;
    private ImageButton endButton;
    private Handler handler;
    /**
     * Runs only after the first "200 OK"; its base is what saveCallAndFinish and onChronometerTick
     * subtract from the current elapsed realtime.
     */
    Chronometer durationTimer;
    private RoundedImageView avatarView;
    private TextView callerNumberView;
    private String dialNumber;
    /**
     * Wall-clock milliseconds taken in onCreate, stored as the call's date in the log row.
     */
    private long startTime = 0L;
    private EncodedImage contactInfo;
    private ProximitySensor wakeLockManager;
    private DialerView dtmfKeypad;
    private DatabaseHelper callLogDb;

    /**
     * Set once by the first "200 OK"; while false the logged duration stays 0.
     */
    boolean connected = false;

    /**
     * Forces the call to end and logs it with no message, so the screen closes at once; onDestroy
     * removes it if it is still queued on the handler.
     */
    private Runnable hangUpTask = new Runnable() {
        public final void run() {
            JNIWrapper.getInstance().forceEndCall(((DialerApplication) getApplication()).startTime);
            saveCallAndFinish("");
        }
    };

    /**
     * Builds a CallInfo from the current call, writes it to reddialer_call_log unless it repeats
     * the newest row, then closes the screen. A non-empty message delays the close by 2 seconds so
     * that the user can read it.
     */
    private void saveCallAndFinish(String userMessage) {
        long elapsedRealtime = 0L;
        if (connected) {
            durationTimer.stop();
            // Duration is in milliseconds, for example 65000 for a call that lasted 1 minute 5
            // seconds; an unconnected call logs "0".
            elapsedRealtime = SystemClock.elapsedRealtime() - durationTimer.getBase();
        }
        CallInfo callInfo = new CallInfo();
        // A contact shown as "Unknown" is logged under its number so the log entry still names the
        // callee.
        if (contactInfo.displayName.equals("Unknown")) {
            callInfo.calleeName = dialNumber;
        } else {
            callInfo.calleeName = contactInfo.displayName;
        }
        callInfo.calleeNumber = dialNumber;
        callInfo.duration = String.valueOf(elapsedRealtime);
        callInfo.type = CallInfo.TYPE_OUTGOING;
        callInfo.dateTime = Long.toString(startTime);
        try {
            boolean insertCallInfo = true;
            // A call without duration is skipped when it repeats the latest log entry
            if (callInfo.duration.length() == 0 || callInfo.duration.equals("0")) {
                SQLiteDatabase readableDatabase = callLogDb.getReadableDatabase();
                // The highest _id is taken as the newest row, so only that single row is compared.
                Cursor rawQuery = readableDatabase.rawQuery("select * from reddialer_call_log ORDER BY _id DESC", null);
                CallInfo lastCall = null;
                if (rawQuery != null && rawQuery.moveToFirst()) {
                    lastCall = new CallInfo();
                    lastCall.id = rawQuery.getInt(rawQuery.getColumnIndex("_id"));
                    lastCall.calleeName = rawQuery.getString(rawQuery.getColumnIndex("callee_name"));
                    lastCall.calleeNumber = rawQuery.getString(rawQuery.getColumnIndex("callee_number"));
                    lastCall.type = rawQuery.getInt(rawQuery.getColumnIndex("callee_type"));
                    lastCall.numberType = rawQuery.getString(rawQuery.getColumnIndex("callee_number_type"));
                    lastCall.dateTime = rawQuery.getString(rawQuery.getColumnIndex("callee_date_time"));
                    lastCall.duration = rawQuery.getString(rawQuery.getColumnIndex("callee_duration"));
                }
                if (rawQuery != null) {
                    rawQuery.close();
                }
                readableDatabase.close();
                // For example, two failed attempts in a row to the same number both have type
                // outgoing and duration "0", so only the first is stored.
                if (lastCall != null && lastCall.calleeNumber.equals(callInfo.calleeNumber) && callInfo.type == lastCall.type && callInfo.duration.equals(lastCall.duration)) {
                    insertCallInfo = false;
                }
            }
            if (insertCallInfo) {
                SQLiteDatabase writableDatabase = callLogDb.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("callee_name", callInfo.calleeName);
                contentValues.put("callee_number", callInfo.calleeNumber);
                contentValues.put("callee_type", Integer.valueOf(callInfo.type));
                contentValues.put("callee_number_type", callInfo.numberType);
                contentValues.put("callee_duration", callInfo.duration);
                contentValues.put("callee_date_time", callInfo.dateTime);
                writableDatabase.insert("reddialer_call_log", null, contentValues);
                writableDatabase.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(userMessage)) {
            final TextView textView = (TextView) findViewById(R.id.call_end_status);
            textView.setText(userMessage);
            // Disabled so that no hang-up can be started during the 2-second wait before finish.
            endButton.setEnabled(false);
            handler.postDelayed(new Runnable() {
                public final void run() {
                    CallDialogActivity.this.finish();
                }
            }, 2000);
        } else {
            finish();
        }
    }

    public void onBalanceUpdate2(String str) {
    }

    public void onAuthSuccess2(String str, String str2, String str3) {

    }

    public void onRegState2(int i, String str) {
    }

    /**
     * Codes of 400 and above end the call with "code message" shown, except 495, which only shows
     * the text and keeps the screen open. 200 with "OK" marks the call connected, 200 with any
     * other text ends it, and 100, 180 and 183 only change the state text. UI work is posted to
     * the handler made in onCreate, while the notification below is shown on the calling thread
     * for every code.
     */
    public void onCallState2(final int code, final String message) {
        if (code >= 400) {
            handler.post(new Runnable() {
                public final void run() {
                    if (code == 495) {
                        TextView textView = (TextView) findViewById(R.id.call_end_status);
                        textView.setText(code + " " + message);
                        return;
                    }
                    saveCallAndFinish(code + " " + message);
                }
            });
        } else if (code == 200) {
            if (message.equals("OK")) {
                handler.post(new Runnable() {
                    public final void run() {
                        stateView.setText("Connected");
                        // A repeated "200 OK" must not reset the chronometer base, or the shown
                        // and logged duration would start over.
                        if (!connected) {
                            durationTimer.setVisibility(View.VISIBLE);
                            durationTimer.setBase(SystemClock.elapsedRealtime());
                            durationTimer.start();
                            durationTimer.setOnChronometerTickListener(CallDialogActivity.this);
                            connected = true;
                        }
                    }
                });
            } else {
                handler.post(new Runnable() {
                    public final void run() {
                        saveCallAndFinish(code + " " + message);
                    }
                });
            }
        } else if (code == 180) {
            handler.post(new Runnable() {
                public final void run() {
                    stateView.setText("Ringing");
                }
            });
        } else if (code == 183) {
            handler.post(new Runnable() {
                public final void run() {
                    stateView.setText("Session in progress");
                }
            });
        } else if (code == 100) {
            handler.post(new Runnable() {
                public final void run() {
                    stateView.setText("Trying");
                }
            });
        }

        // Every callback, including codes that match no branch, updates the notification with the
        // raw message.
        NotificationHelper.showNotification(CallDialogActivity.this, message);

    }


    public void onAuthError2(String str) {

    }

    public void onVliteSuccess2() {
    }

    public void onVliteError2(String str) {
    }

    /**
     * ToneGenerator's digit tones TONE_DTMF_0 to TONE_DTMF_9 have the values 0 to 9, so tone 7 is
     * sent as "7".
     */
    public void onDigitPressed(int tone) {
        // The star and pound tones map to "*" and "#", and any other value is sent as its digits.
        String digit = tone == ToneGenerator.TONE_DTMF_S ? "*" : tone == ToneGenerator.TONE_DTMF_P ? "#" : String.valueOf(tone);
        JNIWrapper.getInstance().dialDTMF(digit, DialerApplication.getStartTime(this.getApplication()));
    }

    /**
     * Back never closes the screen through super; it only unchecks the keypad toggle and hides the
     * keypad when it is shown.
     */
    public void onBackPressed() {
        if (this.dtmfToggle.isChecked()) {
            this.dtmfToggle.setChecked(false);
            this.findViewById(R.id.dtmf_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Formats the elapsed time after the current state text and shows it in the notification. For
     * example, 3725000 ms is 3725 s: 1 hour, then 125 s left, which is 2 minutes and 5 s, giving
     * "Connected 01:02:05". 65 s gives "01:05", with no hours field.
     */
    public void onChronometerTick(Chronometer chronometer) {
        long elapsedRealtime = SystemClock.elapsedRealtime() - this.durationTimer.getBase();
        StringBuilder stateText = new StringBuilder().append(this.stateView.getText().toString()).append(" ");
        String str = "";
        long seconds = elapsedRealtime / 1000;
        DecimalFormat decimalFormat = new DecimalFormat("00");
        int hours = (int) (seconds / 3600);
        // Removes the whole hours so that the minutes below count only the remainder.
        seconds -= hours * 60 * 60;
        int minutes = (int) (seconds / 60);
        seconds %= 60;
        if (hours > 0) {
            str = decimalFormat.format(hours);
            str = str + ":";
        }
        if (minutes == 0) {
            str = str + "00:";
        } else if (minutes > 0) {
            str = str + decimalFormat.format(minutes);
            str = str + ":";
        }
        if (seconds == 0) {
            str = str + "00";
        } else {
            str = str + decimalFormat.format(seconds);
        }
        NotificationHelper.showNotification(CallDialogActivity.this, stateText.append(str).toString());
    }

    /**
     * The end button only asks for the call to end and locks every control. The screen closes
     * later, when onCallState2 reports the ending code.
     */
    public void onClick(View view) {
        if (view == this.endButton) {
            JNIWrapper.getInstance().endCall(((DialerApplication) getApplication()).startTime);
            ((TextView) findViewById(R.id.call_end_status)).setText("Hanging up");
            this.endButton.setEnabled(false);
            this.speakerToggle.setEnabled(false);

            this.muteToggle.setEnabled(false);

            this.dtmfToggle.setEnabled(false);

            this.bluetoothToggle.setEnabled(false);
        } else if (view.getId() == R.id.speaker) {
            // The toggle is set from the audio manager's actual state, not from its own click
            // state, so the two stay in step.
            this.audioManager.setSpeakerphoneOn(!this.audioManager.isSpeakerphoneOn());
            this.speakerToggle.setChecked(this.audioManager.isSpeakerphoneOn());
        } else if (view.getId() == R.id.mute) {
            // Channel 0 drops to 0.0 while muted and returns to 2.5, the same level set in
            // onCreate.
            if (this.muteToggle.isChecked()) {
                JNIWrapper.getInstance().setVolume(0, 0.0f, DialerApplication.getStartTime(this.getApplication()));
            } else {
                JNIWrapper.getInstance().setVolume(0, 2.5f, DialerApplication.getStartTime(this.getApplication()));
            }
        } else if (view == this.bluetoothToggle) {
            this.audioManager.setBluetoothScoOn(this.bluetoothToggle.isChecked());
        } else if (view == this.dtmfToggle) {
            // Checking shows the keypad. Unchecking here leaves it as it is, and onBackPressed
            // hides it.
            if (this.dtmfToggle.isChecked()) {
                this.findViewById(R.id.dtmf_layout).setVisibility(View.VISIBLE);
            }
        }
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the call screen appear over the lock screen and dismiss the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_call_dialog);
        setTitle("");
        avatarView = (RoundedImageView) findViewById(R.id.avater);
        stateView = (TextView) findViewById(R.id.call_state);
        callerNumberView = (TextView) findViewById(R.id.caller_number);
        callerNameView = (TextView) findViewById(R.id.caller_name);
        durationTimer = (Chronometer) findViewById(R.id.call_duration);
        this.startTime = System.currentTimeMillis();
        this.endButton = (ImageButton) this.findViewById(R.id.end_btn);
        this.endButton.setOnClickListener(this);
        // The audio manager is set before the early return below, because onDestroy uses it
        // without a null check.
        this.audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        this.dialNumber = this.getIntent().getStringExtra("dial_number");
        this.callLogDb = new DatabaseHelper(this);
        // finish() only schedules the close, so onCreate returns here.
        if (TextUtils.isEmpty(this.dialNumber)) {
            finish();
            return;
        }
        this.speakerToggle = (ToggleButton) this.findViewById(R.id.speaker);
        this.speakerToggle.setOnClickListener(this);
        this.muteToggle = (ToggleButton) this.findViewById(R.id.mute);
        this.muteToggle.setOnClickListener(this);
        this.dtmfToggle = (ToggleButton) this.findViewById(R.id.dtmf);
        this.dtmfToggle.setOnClickListener(this);
        this.bluetoothToggle = (ToggleButton) this.findViewById(R.id.bt);
        this.bluetoothToggle.setOnClickListener(this);
        this.handler = new Handler();
        if (!TextUtils.isEmpty(this.dialNumber)) {
            // This lookup may run before the contacts permission is granted.
            // onRequestPermissionsResult repeats it after a grant.
            this.contactInfo = ContactUtils.lookupContact(this.dialNumber, this, true);
        }
        // If the contact has no usable image, the exception is printed and the layout's default
        // avatar stays.
        try {
            Bitmap img = this.contactInfo.toBitmap();
            avatarView.setImageBitmap(img);
        } catch (Exception e) {

            e.printStackTrace();
        }

        this.callerNumberView.setText(this.dialNumber);
        this.callerNameView.setText(this.contactInfo.displayName);
        this.wakeLockManager = new ProximitySensor(this);
        this.wakeLockManager.setListening(true);
        this.dtmfKeypad = new DialerView(this, this.findViewById(android.R.id.content), this, false);
        // Request code 1005 is the one that onRequestPermissionsResult handles.
        if (checkSelfPermission("android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{"android.permission.READ_CONTACTS"}, 1005);
        }

        // Sets channel 0 to 2.5 and channel 1 to 1.0 when the call opens; the mute button switches
        // only channel 0.
        JNIWrapper.getInstance().setVolume(0, 2.5f ,DialerApplication.getStartTime(this.getApplication()));

        JNIWrapper.getInstance().setVolume(1, 1.0f,DialerApplication.getStartTime(this.getApplication()));
    }

    /**
     * Restores normal audio mode and turns off speaker and Bluetooth SCO, whichever way the screen
     * closed, and stops proximity listening if it was started.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (this.handler != null) {
            this.handler.removeCallbacks(this.hangUpTask);
        }
        this.audioManager.setMode(AudioManager.MODE_NORMAL);
        this.audioManager.setSpeakerphoneOn(false);
        this.audioManager.setBluetoothScoOn(false);
        if (this.wakeLockManager != null) {
            this.wakeLockManager.setListening(false);
        }
    }

    /**
     * Volume keys always adjust the voice call stream with the system volume UI and are consumed here. Other
     * keys go to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            this.audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            this.audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted first result leads to a new lookup and avatar refresh.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only code 1005 is handled. The name and avatar are refreshed from a new lookup of
            // the same number.
            switch (requestCode) {
                case 1005:
                    if (!TextUtils.isEmpty(this.dialNumber)) {
                        this.contactInfo = ContactUtils.lookupContact(this.dialNumber, this, true);
                        try {
                            Bitmap img = this.contactInfo.toBitmap();
                            avatarView.setImageBitmap(img);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        this.callerNameView.setText(this.contactInfo.displayName);
                        return;
                    }
                    return;
            }
        }
    }

    /**
     * Registering again on each resume makes call-state callbacks reach this instance, and the
     * notification is reposted with the state text currently shown.
     */
    protected void onResume() {
        super.onResume();
        JNIWrapper.getInstance().setOnJNIResponseListener(this);
        NotificationHelper.showNotification(this, stateView.getText().toString());
    }
}
