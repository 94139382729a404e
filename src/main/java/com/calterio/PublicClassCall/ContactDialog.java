package com.calterio.PublicClassCall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.calterio.MainActivity;
import com.calterio.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;

/**
 * Two uses. Built with (Activity, Context): the "more" bottom sheet with call us, e-mail us and
 * share the app, using the number, address and link the app settings gave MainActivity. Built
 * with the seven arguments: shares an image with a link and a message to the named app
 * (an Instagram story for FragCampaign), or to any app that takes it when that one is missing.
 */
public class ContactDialog {

    /**
     * The action the named app answers when a story is added; when no activity answers it,
     * onShareToApp uses a plain share.
     */
    private static final String ACTION_ADD_TO_STORY = "com.instagram.share.ADD_TO_STORY";
    /**
     * The FileProvider authority the app declares (the same one CRMOrderDetails uses).
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.calterio.provider";

    private Activity activity;
    private Context context;

    /**
     * Set only by the seven-argument constructor; a null app_package makes onDialogShow open the
     * bottom sheet.
     */
    private String app_package;
    private File image_file;
    private String link_url, hex_color, share_msg;

    public ContactDialog(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public ContactDialog(Activity activity, Context context, String app_package, File image_file, String link_url, String hex_color, String share_msg) {
        this(activity, context);
        this.app_package = app_package;
        this.image_file = image_file;
        this.link_url = link_url;
        this.hex_color = hex_color;
        this.share_msg = share_msg;
    }

    public void onDialogShow() {
        // A non-null app_package means this instance was built for sharing, so no sheet is shown.
        if (app_package != null) {
            onShareToApp();
            return;
        }

        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(R.layout.contact_bottom_dialog);
        TextView textView_com_title = dialog.findViewById(R.id.textView_com_title);
        TextView textView_call_us = dialog.findViewById(R.id.textView_call_us);
        TextView textView_email_us = dialog.findViewById(R.id.textView_email_us);
        TextView textView_share_apps_url = dialog.findViewById(R.id.textView_share_apps_url);
        Button button_cancel = dialog.findViewById(R.id.button_cancel);

        // The texts read the MainActivity fields when the sheet opens, and the listeners read them
        // again on each tap, so those fields must be filled first.
        textView_com_title.setText(MainActivity.com_name);
        textView_call_us.setText(String.format(context.getResources().getString(R.string.contact_call_us_value), MainActivity.contact_phone));
        textView_email_us.setText(String.format(context.getResources().getString(R.string.contact_email_us_value), MainActivity.contact_email));
        textView_share_apps_url.setText(context.getResources().getString(R.string.contact_share_app));

        textView_call_us.setOnClickListener(v -> {
            // ACTION_DIAL only fills in the number, so no call permission is needed.
            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + MainActivity.contact_phone)));
            dialog.dismiss();
        });
        textView_email_us.setOnClickListener(v -> {
            // ACTION_SENDTO with a mailto: URI offers only apps that send e-mail.
            context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + MainActivity.contact_email)));
            dialog.dismiss();
        });
        textView_share_apps_url.setOnClickListener(v -> {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, MainActivity.share_url);
            // The chooser asks every time, instead of using a remembered default app.
            context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.contact_share_app)));
            dialog.dismiss();
        });
        button_cancel.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * The image goes out through the FileProvider, so the receiving app can read it. The named app
     * gets it as a story background in hex_color with link_url attached; without that app, a plain
     * share of the image and the message plus the link opens instead.
     */
    private void onShareToApp() {
        // image_file must lie under a path the provider's configuration shares, or getUriForFile
        // throws IllegalArgumentException.
        Uri image_uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, image_file);

        Intent intent = new Intent(ACTION_ADD_TO_STORY);
        intent.setDataAndType(image_uri, "image/jpeg");
        intent.setPackage(app_package);
        intent.putExtra("content_url", link_url);
        intent.putExtra("top_background_color", hex_color);
        intent.putExtra("bottom_background_color", hex_color);
        intent.putExtra(Intent.EXTRA_TEXT, share_msg);
        // Lets the receiving app read the content URI; without it the app cannot open the image.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Null when the named app is missing or does not handle this action; the chooser of any
        // app is used then.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, image_uri);
            // A plain share has no separate link field, so the link goes on its own line after the
            // message.
            share.putExtra(Intent.EXTRA_TEXT, share_msg + "\n" + link_url);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent = Intent.createChooser(share, context.getResources().getString(R.string.share_text));
        }
        activity.startActivity(intent);
    }
}
