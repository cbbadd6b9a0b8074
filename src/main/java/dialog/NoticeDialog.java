/*
 * Shows a platform AlertDialog built from options gathered in the nested Builder. Options are set
 * by chained calls, then show reads them once. Every button shares one click handler, and the
 * listener gets onOpen right after the dialog appears and onClose on each button press.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import callback.CloseListener;

/**
 * A notice with a title, a text and up to two buttons (and a close button when asked). Any button
 * closes it, dismissing it when autoDismiss is set, and tells the listener.
 */
public class NoticeDialog {
    public static void show(Builder b) {
        // A null cancelable counts as false, so the dialog is only cancelable when true is set
        // explicitly.
        AlertDialog.Builder builder = new AlertDialog.Builder(b.context)
                .setTitle(b.title)
                .setMessage(b.content)
                .setCancelable(Boolean.TRUE.equals(b.cancelable));
        DialogInterface.OnClickListener close = (dialog, which) -> {
            // A null autoDismiss is treated as false, in the same way as cancelable.
            if (Boolean.TRUE.equals(b.autoDismiss)) {
                dialog.dismiss();
            }
            if (b.listener != null) {
                b.listener.onClose();
            }
        };
        // A button appears only when its text is set, so a dialog with no texts and no close flag
        // has no buttons.
        if (b.positiveText != null) {
            builder.setPositiveButton(b.positiveText, close);
        }
        if (b.negativeText != null) {
            builder.setNegativeButton(b.negativeText, close);
        }
        if (b.showClose) {
            // The close button is the neutral button, labelled with a multiplication sign.
            builder.setNeutralButton("×", close);
        }
        builder.show();
        // onOpen follows show(), so it runs once the dialog is displayed and before any click can
        // reach onClose.
        if (b.listener != null) {
            b.listener.onOpen();
        }
    }

    /**
     * Only collects options; its package-private fields are read directly by show, and unset ones
     * stay null or false.
     */
    public static class Builder {
        Context context;
        String title;
        String content;
        String positiveText;
        String negativeText;
        boolean showClose;
        Boolean cancelable;
        Boolean autoDismiss;
        CloseListener listener;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder negativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder showClose(boolean showClose) {
            this.showClose = showClose;
            return this;
        }

        public Builder cancelable(Boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder autoDismiss(Boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder listener(CloseListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
