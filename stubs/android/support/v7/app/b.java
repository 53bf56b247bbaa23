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
        /** What the dialog is built from; o says whether it can be cancelled. */
        public static class Params {
            public CharSequence message;
            public CharSequence positiveText;
            public DialogInterface.OnClickListener positiveListener;
            public CharSequence negativeText;
            public DialogInterface.OnClickListener negativeListener;
            public boolean o = true;
        }

        public final Params a = new Params();
        private final Context context;

        public a(Context context) {
            this.context = context;
        }

        /** Sets the message. */
        public a b(CharSequence message) {
            a.message = message;
            return this;
        }

        /** Sets the positive button. */
        public a a(CharSequence text, DialogInterface.OnClickListener listener) {
            a.positiveText = text;
            a.positiveListener = listener;
            return this;
        }

        /** Sets the negative button. */
        public a b(CharSequence text, DialogInterface.OnClickListener listener) {
            a.negativeText = text;
            a.negativeListener = listener;
            return this;
        }

        /** Creates the dialog. */
        public AlertDialog a() {
            return new AlertDialog.Builder(context)
                    .setMessage(a.message)
                    .setPositiveButton(a.positiveText, a.positiveListener)
                    .setNegativeButton(a.negativeText, a.negativeListener)
                    .setCancelable(a.o)
                    .create();
        }
    }
}
