/*
 * Stand-in for the support library's fragment manager and transaction: they hand on to the
 * framework's android.app.FragmentManager. Fragments go into the activity's content view.
 */
package android.support.v4.b;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class n {
    private final FragmentManager manager;

    public n(FragmentManager manager) {
        this.manager = manager;
    }

    /** Begins a transaction. */
    public Transaction a() {
        return new Transaction(manager.beginTransaction());
    }

    /** Pops the back stack. */
    public void b() {
        manager.popBackStack();
    }

    public static class Transaction {
        private final FragmentTransaction transaction;

        Transaction(FragmentTransaction transaction) {
            this.transaction = transaction;
        }

        /** Puts the fragment in the activity's content, in place of the one shown there. */
        public Transaction a(j fragment) {
            transaction.replace(android.R.id.content, fragment);
            return this;
        }

        /** Adds the transaction to the back stack. */
        public Transaction a() {
            transaction.addToBackStack(null);
            return this;
        }

        /** Commits. */
        public int b() {
            return transaction.commit();
        }
    }
}
