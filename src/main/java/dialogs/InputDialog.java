/*
 * Asks for a line of text in an AlertDialog. show stores the title, input type and starting value
 * in the arguments and attaches the listener. onCreateDialog builds the edit field from those
 * values; OK reports the raw text with the dialog's tag, and Cancel just closes.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;

public class InputDialog extends DialogFragment {

    public enum InputType {
        SINGLE_LINE
    }

    public interface InputListener {
        void onGroupNameEntered(InputDialog dialog, String requestTag, String value);
    }

    /**
     * Not stored in the arguments, so after the dialog is recreated, OK reports nothing.
     */
    private InputListener listener;

    public static void show(
            FragmentManager manager,
            int titleId,
            InputType inputType,
            String value,
            String tag,
            InputListener listener) {

        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putSerializable("input_type", inputType);
        args.putString("value", value);

        InputDialog dialog = new InputDialog();
        dialog.setArguments(args);
        dialog.listener = listener;
        dialog.show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final EditText input = new EditText(getActivity());
        // Giving the EditText an id lets it save and restore its text when the dialog is
        // recreated.
        input.setId(android.R.id.edit);
        input.setSingleLine(args.getSerializable("input_type") == InputType.SINGLE_LINE);
        input.setText(args.getString("value"));

        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt("title"))
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // The text is passed untrimmed; checks such as rejecting blank names are left
                    // to the listener.
                    if (listener != null)
                        listener.onGroupNameEntered(this, getTag(), input.getText().toString());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
