/*
 * Stand-in for the support library's AlertDialog (not served by any registry here): the framework
 * AlertDialog, with a Builder under the one-letter names the app calls as well as the plain ones.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final AlertDialog dialog;

        public Builder(Context context) {
            dialog = new AlertDialog(context);
        }

        /** setCancelable(true): Back closes the dialog, through its cancel listener. */
        public Builder a() {
            dialog.setCancelable(true);
            return this;
        }

        /** setMessage. */
        public Builder b(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        /** setPositiveButton, labelled OK. */
        public Builder a(DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getText(android.R.string.ok), listener);
            return this;
        }

        /** setNegativeButton, labelled Cancel. */
        public Builder b(DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getText(android.R.string.cancel), listener);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            dialog.setOnCancelListener(listener);
            return this;
        }

        /** setOnCancelListener. */
        public Builder a(DialogInterface.OnCancelListener listener) {
            return setOnCancelListener(listener);
        }

        public Builder setView(View view) {
            dialog.setView(view);
            return this;
        }

        /** setView. */
        public Builder a(View view) {
            return setView(view);
        }

        /** create. */
        public AlertDialog b() {
            return dialog;
        }
    }
}
