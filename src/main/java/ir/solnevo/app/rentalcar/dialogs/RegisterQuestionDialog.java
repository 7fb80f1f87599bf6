/*
 * Asks the user to sign in with a two-button alert that has a fixed account title and a message
 * the caller chooses. OK opens the login activity, and Cancel only closes the dialog. The dialog
 * is built once in the constructor, and show and dismiss both act on that instance.
 */
package ir.solnevo.app.rentalcar.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;

import ir.solnevo.app.rentalcar.LoginAccountActivity;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;

public class RegisterQuestionDialog implements DialogInterface.OnClickListener {

    private Context context;
    private AlertDialog dialog;

    public RegisterQuestionDialog(Context context, int messageRes) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setPositiveButton(R.string.ok, this)
                .setNeutralButton(R.string.cancel, this)
                .setCustomTitle(
                        DialogHelper
                                .getCustomTitle(LayoutInflater.from(context), R.string.title_enter_account))
                .setView(DialogHelper.getCustomMessage(LayoutInflater.from(context), messageRes));
        dialog = builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The handler is bound to the current thread's looper, which is the main thread where
            // clicks arrive. The posted launch runs after onClick returns, so it runs after the
            // dismiss below.
            new Handler()
                    .post(() -> {
                        Intent intent = new Intent(context, LoginAccountActivity.class);
                        context.startActivity(intent);
                    });
        }
        // Dismisses for both buttons; only the positive one also queues the login launch.
        dialogInterface.dismiss();
    }

    public void show() {
        if (dialog != null)
            dialog.show();
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }
}
