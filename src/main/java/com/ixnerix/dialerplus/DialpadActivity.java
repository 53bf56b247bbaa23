package com.ixnerix.dialerplus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.ixnerix.plus.R;
import com.ixnerix.ui.DialpadFragment;
import com.ixnerix.ui.HistoryFragment;
import com.melvarex.UpdateChecker;
import com.pelrelor.jniwrapper.JNIWrapper;

/**
 * Hosts the dial pad and the call history, and hears the engine's registration state.
 */
public class DialpadActivity extends BaseActivity implements JNIWrapper.ResponseListener {
    /** The engine's last registration text; calls go out only while it is "Registered". */
    public volatile String registrationStatus = "";
    public DialpadFragment dialpadFragment;
    public HistoryFragment historyFragment;
    public Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        dialpadFragment = new DialpadFragment();
        getFragmentManager().beginTransaction().replace(android.R.id.content, dialpadFragment).commit();
        // The inner checker is the outer one's listener, so UpdateChecker's own dialog prompts.
        new UpdateChecker(this, new UpdateChecker(this, null));
        UpdateChecker.startVersionCheck();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JNIWrapper.getInstance().setOnJNIResponseListener(this);
    }

    @Override
    public void onRegState2(int code, String message) {
        registrationStatus = message;
        handler.post(new DialpadFragment.SetFooterTask(dialpadFragment, message));
    }

    @Override
    public void onCallState2(int code, String message) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.about);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, AboutActivity.class));
        return true;
    }

    /** Puts a number from the call history on the dial pad. */
    public static final class SetNumberTask implements Runnable {
        final DialpadActivity dialpadActivity;
        final String number;

        public SetNumberTask(DialpadActivity dialpadActivity, String number) {
            this.dialpadActivity = dialpadActivity;
            this.number = number;
        }

        @Override
        public final void run() {
            dialpadActivity.dialpadFragment.setNumber(number);
        }
    }
}
