package com.ixnerix.dialerplus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixnerix.plus.R;
import com.pelrelor.prefs.AppPreferences;

/**
 * First-run settings: the operator code. A whole number above 0 is stored and the result is OK;
 * anything else shows an error and the screen stays.
 */
public class SettingsActivity extends Activity implements View.OnClickListener {
    private EditText operatorCodeField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        operatorCodeField = (EditText) findViewById(R.id.operator_code);
        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int operatorCode;
        try {
            operatorCode = Integer.parseInt(operatorCodeField.getText().toString().trim());
        } catch (NumberFormatException e) {
            operatorCode = 0;
        }
        if (operatorCode <= 0) {
            operatorCodeField.setError(getString(R.string.invalid_operator_code));
            return;
        }
        AppPreferences.getInstance().setOc(operatorCode);
        setResult(RESULT_OK);
        finish();
    }
}
