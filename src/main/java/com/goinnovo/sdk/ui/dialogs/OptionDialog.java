/*
 * Builds an AlertDialog from values stored in the fragment arguments: title and message resource
 * ids, the Option for each button, and an extra bundle that callers can fill. showOptionDialog
 * stores these values and shows the fragment under the given tag. onCreateDialog reads them back,
 * and a button press reports its Option and the tag to the listener.
 */
package com.goinnovo.sdk.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A message dialog with up to two options; a title of -1 means none.
 */
public class OptionDialog extends DialogFragment {

    public enum Option {
        OK,
        NO_OPTION
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(OptionDialog dialog, String requestTag, Option result);
    }

    /**
     * Held only in this field and not in the arguments, so after the dialog is recreated it stays
     * null until set again, and button presses go unreported.
     */
    private OnOptionSelectedListener listener;

    public static OptionDialog showErrorMessage(
            FragmentManager manager, int titleId, int messageId) {
        return showOptionDialog(manager, titleId, messageId, Option.OK, Option.NO_OPTION, "error");
    }

    public static OptionDialog showErrorMessage(
            FragmentManager manager, int titleId, Exception error) {
        // Message id 0 makes onCreateDialog use the "text" string. Adding that string after show
        // still reaches the dialog, because the dialog is built later from this same arguments
        // bundle.
        OptionDialog dialog = showErrorMessage(manager, titleId, 0);
        dialog.getArguments().putString("text", error.getLocalizedMessage());
        return dialog;
    }

    public static OptionDialog showOptionDialog(
            FragmentManager manager,
            int titleId,
            int messageId,
            Option positive,
            Option negative,
            String tag) {

        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putInt("message", messageId);
        args.putSerializable("positive", positive);
        args.putSerializable("negative", negative);
        // An empty extra bundle is always stored, so getExtraData does not return null for a
        // dialog made here.
        args.putBundle("extra", new Bundle());

        OptionDialog dialog = new OptionDialog();
        dialog.setArguments(args);
        dialog.show(manager, tag);
        return dialog;
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    public Bundle getExtraData() {
        return getArguments().getBundle("extra");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        int titleId = args.getInt("title");
        if (titleId != -1)
            builder.setTitle(titleId);

        int messageId = args.getInt("message");
        builder.setMessage(messageId != 0 ? getString(messageId) : args.getString("text"));

        final Option positive = (Option) args.getSerializable("positive");
        // NO_OPTION leaves out that button; showErrorMessage relies on this to show a single
        // button.
        if (positive != Option.NO_OPTION)
            builder.setPositiveButton(android.R.string.ok, (d, which) -> select(positive));

        final Option negative = (Option) args.getSerializable("negative");
        if (negative != Option.NO_OPTION)
            builder.setNegativeButton(android.R.string.ok, (d, which) -> select(negative));

        return builder.create();
    }

    private void select(Option option) {
        if (listener != null)
            listener.onOptionSelected(this, getTag(), option);
    }
}
