package com.ixnerix.ui;

public final class DialpadFragment$1 implements Runnable {
    final DialpadFragment this$0;
    final String val$line;

    public DialpadFragment$1(DialpadFragment this$0, String str) {
        this.this$0 = this$0;
        this.val$line = str;
    }

    /**
     * Touches views, so it must run on the UI thread. Selecting the footer lets a marquee footer
     * scroll.
     */
    @Override
    public final void run() {
        this.this$0.footer.setText(this.val$line);
        this.this$0.footer.setSelected(true);
    }
}
