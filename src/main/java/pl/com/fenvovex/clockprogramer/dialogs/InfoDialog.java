package pl.com.fenvovex.clockprogramer.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import pl.com.fenvovex.clockprogramer.R;

/**
 * Plain message dialogs with a single button.
 */
public class InfoDialog {

    public static void showInfoDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showInstructionDialog(Context context, String title, int messageRes) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(context.getText(messageRes))
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Built but not shown; the caller shows and dismisses it. The button cancels the pending action.
     */
    public static AlertDialog getDialog(Activity activity, String title, String message, DialogInterface.OnClickListener onClickListener) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.cancel, onClickListener).create();
    }
}
