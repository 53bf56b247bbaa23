/*
 * Drives the dial screen: a DialerView built over the fragment's layout collects the number, and
 * the call button, a contact picker and a history button act on it. dial() first checks a fixed
 * service code, then requires the hosting DialpadActivity to report "Registered" and the
 * RECORD_AUDIO permission to be granted before JNIWrapper places the call and CallDialogActivity
 * opens. A picked contact comes back through onActivityResult, matched by DialerView's
 * pickContactRequestCode, and setNumber strips its formatting. SetFooterTask is a Runnable that
 * writes a line into the footer, so it can be posted to a Handler.
 */
package com.ixnerix.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnerix.dialerplus.CallDialogActivity;
import com.ixnerix.dialerplus.DialpadActivity;
import com.ixnerix.plus.R;
import com.ixnerix.util.DialerView;
import com.pelrelor.application.DialerApplication;
import com.pelrelor.jniwrapper.JNIWrapper;

public final class DialpadFragment extends Fragment implements View.OnClickListener, DialerView.Callback {
    public DialerView dialerView;
    /**
     * Created in onCreate, which runs on the main thread, so anything posted to it runs there too.
     */
    public Handler handler;
    /**
     * Set in onViewCreated; SetFooterTask writes to it, so that task must not run before the view
     * exists.
     */
    TextView footer;
    private ImageButton callButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dialpad, container, false);
    }

    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        this.handler = new Handler();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        // The last argument turns on DTMF tone feedback; this fragment is the DialerView.Callback,
        // though its onDigitPressed does nothing.
        dialerView = new DialerView(getActivity(), view, this, true);
        callButton = (ImageButton) view.findViewById(R.id.btn_call);
        callButton.setOnClickListener(this);
        footer = (TextView) view.findViewById(R.id.footer);
        // contact and history share this fragment's onClick with the call button, which tells them
        // apart by view identity or id.
        view.findViewById(R.id.contact).setOnClickListener(this);
        view.findViewById(R.id.history).setOnClickListener(this);
    }

    /**
     * Only formatting characters are removed: "+1 555-123.4567" becomes "15551234567". A null or
     * empty number leaves the field as it was, and letters or other symbols are kept.
     */
    public final void setNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            String cleanedNumber = number.replace("+", "").replace(" ", "").replace("-", "").replace(".", "");
            dialerView.numberField.setText(cleanedNumber);
        }
    }

    public final void dial(String number) {
        // The service code is tested before the registration check, so it works while not
        // connected, and it clears the field instead of dialing.
        if ("*#*#7#7#".equals(number)) {
            JNIWrapper.getInstance().setechostate(true, ((DialerApplication) getActivity().getApplication()).startTime);
            Toast.makeText(getActivity(), "Echo tester is enabled", Toast.LENGTH_SHORT).show();
            dialerView.numberField.setText("");
        } else if (((DialpadActivity) getActivity()).registrationStatus.equals("Registered")) {
            if (TextUtils.isEmpty(number)) {
                return;
            }
            // Without RECORD_AUDIO the permission is requested with code 1001 and nothing is
            // dialed in this pass.
            boolean hasAudioPermission = getActivity().checkSelfPermission(
                    Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

            if (!hasAudioPermission) {
                getActivity().requestPermissions(
                        new String[]{Manifest.permission.RECORD_AUDIO}, 1001);
            }
            if (hasAudioPermission) {
                // The native call gets the number from the field, and CallDialogActivity is opened
                // with the same number in the "dial_number" extra.
                JNIWrapper.getInstance().makeCall(dialerView.getNumber(), ((DialerApplication) getActivity().getApplication()).startTime);
                Intent intent = new Intent(getActivity(), CallDialogActivity.class);
                intent.putExtra("dial_number", dialerView.getNumber());
                // A negative request code means no result is delivered to onActivityResult, so
                // this acts like startActivity.
                startActivityForResult(intent, -1);
            }
        } else {
            Toast.makeText(getActivity(), "You are not connected yet", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Digit presses need no handling here; the number is read from the field only when call is
     * pressed.
     */
    @Override
    public final void onDigitPressed(int d) {
    }

    @Override
    public final void onClick(View v) {
        if (v == callButton) {
            dial(dialerView.getNumber());
        } else if (v.getId() == R.id.contact) {
            // Picks a phone-number row rather than a whole contact, so the returned URI can be
            // queried for Phone.NUMBER.
            Intent contactIntent = new Intent(
                    Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            contactIntent.setType(Phone.CONTENT_TYPE);
            // The request code is DialerView's constant, which onActivityResult compares against.
            startActivityForResult(contactIntent, dialerView.pickContactRequestCode);
        } else if (v.getId() == R.id.history) {
            {
                DialpadActivity dialpadActivity = (DialpadActivity) getActivity();
                // The new fragment is stored on the activity and replaces the whole content area;
                // addToBackStack lets back, or HistoryFragment's popBackStack, return to this dial
                // screen.
                dialpadActivity.historyFragment = new HistoryFragment();
                dialpadActivity.getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, dialpadActivity.historyFragment).addToBackStack(null)
                        .commit();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, including a cancelled pick, falls straight through to the super call.
        if (resultCode == Activity.RESULT_OK && requestCode == dialerView.pickContactRequestCode) {
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }
            String phoneNumber = null;
            // Only the first row's Phone.NUMBER is used and it goes through setNumber, so
            // formatting is stripped and an empty value changes nothing. The cursor is closed in
            // finally even if reading throws.
            Cursor c = getActivity().getContentResolver().query(uri, new String[]{Phone.NUMBER}, null, null, null);
            if (c == null) {
                return;
            }
            try {
                if (c.moveToNext()) {
                    phoneNumber = c.getString(0);
                    setNumber(phoneNumber);
                }
            } finally {
                c.close();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Shows a line, such as the registration state, on the footer. */
    public static final class SetFooterTask implements Runnable {
        final DialpadFragment fragment;
        /**
         * Kept until run() executes; run() touches a view, so it has to be run on the main thread.
         */
        final String line;

        public SetFooterTask(DialpadFragment fragment, String line) {
            this.fragment = fragment;
            this.line = line;
        }

        @Override
        public final void run() {
            this.fragment.footer.setText(this.line);
            // Selecting the TextView is what lets a marquee-ellipsized line start scrolling.
            this.fragment.footer.setSelected(true);
        }
    }
}
