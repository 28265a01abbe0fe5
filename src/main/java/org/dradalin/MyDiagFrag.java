/*
 * A confirmation dialog for deleting a geotag: newInstance stores the geotag id in the fragment
 * arguments, and onCreateDialog reads it back and passes it to the host activity's yesClick when
 * the user taps Yes.
 */
package org.dradalin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class MyDiagFrag extends DialogFragment {
    public static int ckin;
    public static String s;
    public static long lid;
    String deleteid;
    public static MyDiagFrag newInstance(String delId) {
        MyDiagFrag f = new MyDiagFrag();

        // Supply the id of the geotag to delete as an argument.
        Bundle args = new Bundle();
        // Keeping the id in the arguments Bundle rather than a field lets the framework restore it
        // if it re-creates the fragment, for example after rotation.
        args.putString("delid", delId);
        f.setArguments(args);

        return f;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final String did = getArguments().getString("delid");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.icon_map);

        builder.setMessage("Forever?");
        builder.setTitle("Deleting this geotag.");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ((DeleteScreen)getActivity()).yesClick(did);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
