/*
 * Wires a keypad layout to an EditText that holds the number being dialed. Each key click goes
 * through onClick to handleKeyPress, which plays a DTMF tone when enabled, edits the field at the
 * cursor and, for the twelve keys in BUTTON_TONES, notifies the Callback. Long presses clear the
 * field from the delete key or insert "+" from the 0 key, and an optional add key opens the
 * contacts app to save the number. Touch and focus listeners on the field hide the soft keyboard
 * so the on-screen keypad is used instead. getNumber returns the field's text as typed.
 */
package com.ixnerix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnerix.plus.R;

import java.util.HashMap;
import java.util.Map;

public final class DialerView implements View.OnClickListener, View.OnLongClickListener {
	/**
	 * Maps each key's view id to {DTMF tone, key code}; index 0, the tone, is what handleKeyPress
	 * plays and passes to the callback.
	 */
	private static final Map<Integer, int[]> BUTTON_TONES = new HashMap<Integer, int[]>();
	
	static {
		BUTTON_TONES.put(R.id.dialer_button_0, new int[] { ToneGenerator.TONE_DTMF_0, KeyEvent.KEYCODE_0});
		BUTTON_TONES.put(R.id.dialer_button_1, new int[] { ToneGenerator.TONE_DTMF_1, KeyEvent.KEYCODE_1});
		BUTTON_TONES.put(R.id.dialer_button_2, new int[] { ToneGenerator.TONE_DTMF_2, KeyEvent.KEYCODE_2});
		BUTTON_TONES.put(R.id.dialer_button_3, new int[] { ToneGenerator.TONE_DTMF_3, KeyEvent.KEYCODE_3});
		BUTTON_TONES.put(R.id.dialer_button_4, new int[] { ToneGenerator.TONE_DTMF_4, KeyEvent.KEYCODE_4});
		BUTTON_TONES.put(R.id.dialer_button_5, new int[] { ToneGenerator.TONE_DTMF_5, KeyEvent.KEYCODE_5});
		BUTTON_TONES.put(R.id.dialer_button_6, new int[] { ToneGenerator.TONE_DTMF_6, KeyEvent.KEYCODE_6});
		BUTTON_TONES.put(R.id.dialer_button_7, new int[] { ToneGenerator.TONE_DTMF_7, KeyEvent.KEYCODE_7});
		BUTTON_TONES.put(R.id.dialer_button_8, new int[] { ToneGenerator.TONE_DTMF_8, KeyEvent.KEYCODE_8});
		BUTTON_TONES.put(R.id.dialer_button_9, new int[] { ToneGenerator.TONE_DTMF_9, KeyEvent.KEYCODE_9});
		BUTTON_TONES.put(R.id.dialer_button_hash, new int[] { ToneGenerator.TONE_DTMF_P, KeyEvent.KEYCODE_POUND});
		BUTTON_TONES.put(R.id.dialer_button_asterisk, new int[] { ToneGenerator.TONE_DTMF_S, KeyEvent.KEYCODE_STAR});
	}
	
	/**
	 * Receives index 0 of the key's BUTTON_TONES entry, that is a ToneGenerator constant, not the
	 * digit character.
	 */
	public interface Callback {
		public void onDigitPressed(int digit);
	}

	/**
	 * Stays null when tones are off or creation failed; each startTone call checks for null first.
	 */
	private ToneGenerator toneGenerator;
	private final View rootView;
	
	private TextView button0;
	private TextView button1;
	private TextView button2;
	private TextView button3;
	private TextView button4;
	private TextView button5;
	private TextView button6;
	private TextView button7;
	private TextView button8;
	private TextView button9;
    private TextView buttonAsterisk;
    private TextView buttonHash;
	private ImageView deleteButton;
	
	private ImageView addButton;

    public EditText numberField;

    /**
     * DialpadFragment starts its contact picker with this code and matches the returned result
     * against it.
     */
    public final int pickContactRequestCode = 125;
    private ArrayAdapter<String> adapter = null;
    private AlertDialog dialog = null;
    private Activity activity;

    /**
     * Final and set once, so tone feedback cannot be switched on after construction.
     */
    private final boolean toneEnabled;

    private Callback callback;
	
	public DialerView(Activity activity, View rootView, Callback callback, final boolean toneEnabled) {
		this.activity = activity;
		this.rootView = rootView;
		this.toneEnabled = toneEnabled;
		
		if (toneEnabled) {
			try {
				// Volume 80 on ToneGenerator's 0 to 100 scale, played on the music stream.
				toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
			} catch (Exception e) {
				// Without a ToneGenerator there is no DTMF tone feedback.
			}
		}
		
		this.callback = callback;
		
		button0 = (TextView) rootView.findViewById(R.id.dialer_button_0);
		button1 = (TextView) rootView.findViewById(R.id.dialer_button_1);
		button2 = (TextView) rootView.findViewById(R.id.dialer_button_2);
		button3 = (TextView) rootView.findViewById(R.id.dialer_button_3);
		button4 = (TextView) rootView.findViewById(R.id.dialer_button_4);
		button5 = (TextView) rootView.findViewById(R.id.dialer_button_5);
		button6 = (TextView) rootView.findViewById(R.id.dialer_button_6);
		button7 = (TextView) rootView.findViewById(R.id.dialer_button_7);
		button8 = (TextView) rootView.findViewById(R.id.dialer_button_8);
		button9 = (TextView) rootView.findViewById(R.id.dialer_button_9);
        buttonAsterisk = (TextView) rootView.findViewById(R.id.dialer_button_asterisk);
        buttonHash = (TextView) rootView.findViewById(R.id.dialer_button_hash);
		// delete and add may be absent from a layout, so their listeners are set only when found;
		// the twelve keys and the number field must exist, or the listener calls below throw.
		deleteButton = (ImageView) rootView.findViewById(R.id.dialer_button_delete);

        addButton = (ImageView) rootView.findViewById(R.id.dialer_button_add);

        numberField = (EditText) rootView.findViewById(R.id.dialer_number_field);

        this.button0.setOnClickListener(this);
        // Only the 0 key has a long-click action, which inserts "+".
        this.button0.setOnLongClickListener(this);
        this.button1.setOnClickListener(this);
        this.button2.setOnClickListener(this);
        this.button3.setOnClickListener(this);
        this.button4.setOnClickListener(this);
        this.button5.setOnClickListener(this);
        this.button6.setOnClickListener(this);
        this.button7.setOnClickListener(this);
        this.button8.setOnClickListener(this);
        this.button9.setOnClickListener(this);
        this.buttonAsterisk.setOnClickListener(this);
        this.buttonHash.setOnClickListener(this);
		if (this.deleteButton != null) {
			this.deleteButton.setOnClickListener(this);
			this.deleteButton.setOnLongClickListener(this);
		}

        if(this.addButton != null) {
            this.addButton.setOnClickListener(this);
        }
        // keep the soft keyboard hidden while the number field is touched or focused
        this.numberField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Calling the field's own onTouchEvent keeps taps placing the cursor; the keyboard
                // is hidden afterwards.
                final boolean res = DialerView.this.numberField.onTouchEvent(event);
                final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                try{
                    imm.hideSoftInputFromWindow(DialerView.this.numberField.getApplicationWindowToken(), 0);
                }catch (Exception e){

                }
                return res;
            }
        });
        this.numberField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
	}
	
	/**
	 * keyCode picks the edit, while view_id selects the tone and decides whether the callback
	 * fires. Every insert goes at the selection start, so typing in the middle of the number
	 * works.
	 */
	private void handleKeyPress(final int keyCode, final int view_id) {
		// Star and pound insert their symbol at the cursor after the same tone check as the
		// digits.
		if (keyCode == KeyEvent.KEYCODE_STAR) {
            if (BUTTON_TONES.containsKey(view_id) && toneEnabled && toneGenerator != null) {
                try {
					toneGenerator.startTone(BUTTON_TONES.get(view_id)[0], 100);
                }catch (final Exception e) {

                }
            }

			numberField.getText().insert(numberField.getSelectionStart(), "*");

		} else if (keyCode == KeyEvent.KEYCODE_POUND) {
            if (BUTTON_TONES.containsKey(view_id) && toneEnabled && toneGenerator != null){
                try {
					toneGenerator.startTone(BUTTON_TONES.get(view_id)[0], 100);
                }catch (final Exception e) {

                }
            }

			numberField.getText().insert(numberField.getSelectionStart(), "#");

		} else if (keyCode == KeyEvent.KEYCODE_DEL) {
            final String str = numberField.getText().toString();
            final int len = str.length();
            // cur is the index of the character left of the cursor; with the cursor at 0 there is
            // nothing to delete and the method returns before the callback check.
            final int cur = numberField.getSelectionStart() - 1;
            if (cur < 0) {
				return;
			}

            // The text is rebuilt without one character: "12345" with the cursor after "3" gives
            // cur 2 and newStr "1245", and the cursor goes back to 2, between "2" and "4". With a
            // single character the field is simply left empty.
            numberField.setText("");
            if (len > 1) {
                final String newStr = str.substring(0, cur) + str.substring(cur + 1);
                numberField.getText().insert(numberField.getSelectionStart(), newStr);
                numberField.setSelection(cur, cur);
            }
		} else {
            if (BUTTON_TONES.containsKey(view_id) && toneEnabled && toneGenerator != null) {
                try {
					toneGenerator.startTone(BUTTON_TONES.get(view_id)[0], 100);
                }catch (final Exception e) {

                }
            }

            // Digits come from key codes by offset: KEYCODE_5 is 12 and KEYCODE_0 is 7, so 12 - 7
            // + '0' gives '5'.
            numberField.getText().insert(numberField.getSelectionStart(), Character.toString((char) (keyCode - KeyEvent.KEYCODE_0 + '0')));
		}
		
		// The delete key has no BUTTON_TONES entry, so deletions never reach the callback.
		if (callback != null && BUTTON_TONES.containsKey(view_id)) {
			final int[] d = BUTTON_TONES.get(view_id);
			callback.onDigitPressed(d[0]);
		}
	}
	
	/**
	 * Returns the text exactly as shown, including any "+", "*" or "#".
	 */
	public String getNumber() {
        return numberField.getText().toString();
	}
	
	@Override
	public void onClick(final View v) {
		// Each key passes its own id so handleKeyPress can find the tone; ids not listed fall
		// through the switch and do nothing.
		switch (v.getId()) {
		case R.id.dialer_button_0:
			handleKeyPress(KeyEvent.KEYCODE_0,v.getId());
			break;

		case R.id.dialer_button_1:
			handleKeyPress(KeyEvent.KEYCODE_1,v.getId());
			break;
			
		case R.id.dialer_button_2:
			handleKeyPress(KeyEvent.KEYCODE_2,v.getId());
			break;

		case R.id.dialer_button_3:
			handleKeyPress(KeyEvent.KEYCODE_3,v.getId());
			break;

		case R.id.dialer_button_4:
			handleKeyPress(KeyEvent.KEYCODE_4,v.getId());
			break;

		case R.id.dialer_button_5:
			handleKeyPress(KeyEvent.KEYCODE_5,v.getId());
			break;

		case R.id.dialer_button_6:
			handleKeyPress(KeyEvent.KEYCODE_6,v.getId());
			break;

		case R.id.dialer_button_7:
			handleKeyPress(KeyEvent.KEYCODE_7,v.getId());
			break;

		case R.id.dialer_button_8:
			handleKeyPress(KeyEvent.KEYCODE_8,v.getId());
			break;

		case R.id.dialer_button_9:
			handleKeyPress(KeyEvent.KEYCODE_9,v.getId());
			break;

        case R.id.dialer_button_asterisk:
            handleKeyPress(KeyEvent.KEYCODE_STAR,v.getId());
            break;

        case R.id.dialer_button_hash:
            handleKeyPress(KeyEvent.KEYCODE_POUND,v.getId());
            break;

        case R.id.dialer_button_delete:
			handleKeyPress(KeyEvent.KEYCODE_DEL,v.getId());
			break;

        case R.id.dialer_button_add:
            // Add does nothing on an empty field; otherwise the contacts app opens to insert or
            // edit a contact with the field's text as its phone number.
            if (!TextUtils.isEmpty(numberField.getText())) {
                // Show the Contact Relate Activity
                final Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                intent.setType(Contacts.CONTENT_ITEM_TYPE);
                // just use the string of numberField for create a new contact,
                // not use the getNumber function.
                intent.putExtra(Intents.Insert.PHONE, numberField.getText()
                        .toString());
                activity.startActivity(intent);
            }
            break;
		}
	}

	@Override
	public boolean onLongClick(final View v) {
		// Returning true consumes the long press, so the ordinary click that would also delete or
		// type "0" does not follow.
		if (v == deleteButton) {
            numberField.setText("");
			return true;
		} else if (v == button0) {
            // "+" goes in at the cursor, like the other keys.
            numberField.getText().insert(numberField.getSelectionStart(), "+");
			return true;
		}
		
		return false;
	}
}
