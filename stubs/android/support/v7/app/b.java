/*
 * Stand-in for the support library's alert dialog under the names the code calls
 * (android.support.v7.app.b and its builder b.a): it builds a framework android.app.AlertDialog.
 */
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class b {

    public static class a {
        /** Settings read when the dialog is made; o says whether it can be cancelled. */
        public static class Params {
            public boolean o = true;
        }

        public final Params a = new Params();
        private final AlertDialog.Builder builder;

        public a(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** Sets the message. */
        public a b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** Sets the positive button. */
        public a a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** Sets the negative button. */
        public a b(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        /** Creates the dialog. */
        public AlertDialog a() {
            return builder.setCancelable(a.o).create();
        }
    }
}
