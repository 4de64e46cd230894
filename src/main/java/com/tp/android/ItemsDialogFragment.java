/*
 * Shows a titled list dialog whose item taps go to a listener the caller supplies. The show method
 * stores the title, items and listener in fields, and onCreateDialog later builds an AlertDialog
 * from them.
 */
package com.tp.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

/** A titled list of items; a tap on one hands its index to the listener. */
public class ItemsDialogFragment extends DialogFragment {

    private String title;
    private String[] items;
    private DialogInterface.OnClickListener listener;

    public void show(String title, String[] items, DialogInterface.OnClickListener listener, FragmentManager manager) {
        this.title = title;
        this.items = items;
        this.listener = listener;
        // The fields must be set before this call, because onCreateDialog reads them only when the
        // fragment manager creates the dialog.
        show(manager, "ItemsDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(title).setItems(items, listener).create();
    }
}
