/*
 * Builds AlertDialog builders whose title and body are inflated from the dialog_title and
 * dialog_body layouts instead of the platform defaults. Each layout's R.id.text view is filled
 * with either a string resource id or a literal string. The getCustomTitle and getCustomMessage
 * pairs each inflate and fill one view. The getCustomizedDialog overloads put both views on a
 * builder, either a new one made from a Context or an existing one with a content layout chosen by
 * the caller. No buttons are set here.
 */
package ir.solnevo.app.rentalcar.util.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ir.solnevo.app.rentalcar.R;

public class DialogHelper {

    /**
     * The int overload goes through TextView.setText(int), so title must be a valid string
     * resource id. Inflating with a null parent means the root's layout params are ignored until
     * the dialog attaches the view.
     */
    public static View getCustomTitle(LayoutInflater inflater, int title) {
        View titleView = inflater.inflate(R.layout.dialog_title, null);
        ((TextView) titleView.findViewById(R.id.text)).setText(title);

        return titleView;
    }

    public static View getCustomTitle(LayoutInflater inflater, String title) {
        View titleView = inflater.inflate(R.layout.dialog_title, null);
        ((TextView) titleView.findViewById(R.id.text)).setText(title);
        return titleView;
    }

    public static View getCustomMessage(LayoutInflater inflater, int message) {
        View messageView = inflater.inflate(R.layout.dialog_body, null);
        ((TextView) messageView.findViewById(R.id.text)).setText(message);

        return messageView;
    }

    public static View getCustomMessage(LayoutInflater inflater, String message) {
        View messageView = inflater.inflate(R.layout.dialog_body, null);
        ((TextView) messageView.findViewById(R.id.text)).setText(message);

        return messageView;
    }

    /**
     * One inflater, taken from the same context as the builder, serves both the title and the
     * body, so they share the builder's theme.
     */
    public static AlertDialog.Builder getCustomizedDialog(Context context, int title, int message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        //set custom title
        LayoutInflater inflater = LayoutInflater.from(context);
        View custom_title = getCustomTitle(inflater, title);
        builder.setCustomTitle(custom_title);

        //set custom message
        View custom_message = getCustomMessage(inflater, message);
        builder.setView(custom_message);

        return builder;
    }

    public static AlertDialog.Builder getCustomizedDialog(Context context, String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        //set custom title
        LayoutInflater inflater = LayoutInflater.from(context);
        View custom_title = getCustomTitle(inflater, title);
        builder.setCustomTitle(custom_title);

        //set custom message
        View custom_message = getCustomMessage(inflater, message);
        builder.setView(custom_message);

        return builder;
    }

    /**
     * Returns the inflated content view rather than the builder, so the caller can find and wire
     * its other child views; the builder passed in is changed in place. If contentLayoutId has no
     * R.id.text view, the message is skipped silently.
     */
    public static View getCustomizedDialog(AlertDialog.Builder builder, int contentLayoutId, int title, int message){
        //set custom title
        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        View custom_title = getCustomTitle(inflater, title);
        builder.setCustomTitle(custom_title);

        //set custom message
        View custom_message = LayoutInflater.from(builder.getContext()).inflate(contentLayoutId, null);
        TextView txtMessage = custom_message.findViewById(R.id.text);
        if(txtMessage!=null){
            txtMessage.setText(message);
        }
        builder.setView(custom_message);

        return custom_message;
    }

    /**
     * Same as the int overload, except that a null message also leaves the text view as the layout
     * defines it.
     */
    public static View getCustomizedDialog(AlertDialog.Builder builder, int contentLayoutId, String title, String message){
        //set custom title
        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        View custom_title = getCustomTitle(inflater, title);
        builder.setCustomTitle(custom_title);

        //set custom message
        View custom_message = LayoutInflater.from(builder.getContext()).inflate(contentLayoutId, null);
        TextView txtMessage = custom_message.findViewById(R.id.text);
        if(txtMessage!=null && message!=null){
            txtMessage.setText(message);
        }
        builder.setView(custom_message);

        return custom_message;
    }

}
