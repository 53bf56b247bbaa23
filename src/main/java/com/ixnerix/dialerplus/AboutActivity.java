/*
 * Shows the About screen from the activity_about layout, with the app version from
 * Utils.getAppVersion placed in the version text view.
 */
package com.ixnerix.dialerplus;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixnerix.plus.R;
import com.pelrelor.network.Utils;

public class AboutActivity extends Activity {
    private TextView versionView;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_about);
        this.versionView = (TextView) findViewById(R.id.version);
        this.versionView.setText(Utils.getAppVersion(this));
    }
}
