/*
 * Builds and shows an alert asking the user to grant storage permission from the app's system
 * settings screen. onPromptPermissionUI must run first: it creates the builder with the reminder
 * message and two buttons. onPromptReadNWriteStoragePermission later shows a dialog from that
 * builder.
 */
package com.calterio.PublicClassCall;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.calterio.R;

public class StoragePermissionDialog {

    private Context context;
    private AlertDialog.Builder dialog;

    public StoragePermissionDialog(Context context){
        this.context = context;
    }

    public void onPromptPermissionUI(){
        String ask_enable_permission_reminder = context.getResources().getString(R.string.storage_permissions_reminder);
        dialog = new AlertDialog.Builder(context);
        dialog.setMessage(ask_enable_permission_reminder);
        dialog.setPositiveButton(context.getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                // A package: URI carrying this app's package name opens this app's details page in
                // system settings, where permissions can be changed.
                Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.getPackageName(), null));
                //this line is a must to avoid app crash caused by startActivity context parameter
                myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myAppSettings);
            }
        });
        dialog.setNegativeButton(context.getResources().getString(R.string.cancel_changing_setting_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining closes the alert and then repeats the reminder text as a short toast.
                Toast.makeText(context, context.getResources().getString(R.string.storage_permissions_reminder), Toast.LENGTH_SHORT).show();
            }
        });
        dialog.create();
    }

    /**
     * This throws NullPointerException if onPromptPermissionUI has not been called, because dialog
     * is still null.
     */
    public void onPromptReadNWriteStoragePermission(){
        //show prompt ui for permission check
        dialog.show();
    }
}
