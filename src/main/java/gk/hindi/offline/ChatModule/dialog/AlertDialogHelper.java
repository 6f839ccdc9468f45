package gk.hindi.offline.ChatModule.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Shows a message in an alert dialog with an OK button.
 */
public class AlertDialogHelper {

    public void showAlert(Context context, String title, String message) {
        // A null listener on OK just dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
