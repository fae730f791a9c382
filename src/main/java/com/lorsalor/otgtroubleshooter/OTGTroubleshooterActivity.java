/*
 * Main screen of the troubleshooter. It builds an OtgStatusView over the content view and forwards
 * lifecycle events to it. When USB host mode is supported, monitoring starts only after the user
 * confirms a non-cancelable alert that shows the disconnect hint; otherwise it starts at once. The
 * reset button stops monitoring and shows the same alert again. A long press on the more-help view
 * sends a screenshot of the screen by mail.
 */
package com.lorsalor.otgtroubleshooter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalor.monitor.OtgStatusView;
import com.lorsalor.otgtroubshooter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OTGTroubleshooterActivity extends Activity implements DialogInterface.OnClickListener,
        View.OnLongClickListener {
    private OtgStatusView troubleshooter;
    private ViewGroup rootView;

    @Override
    public void onClick(final DialogInterface dialog, final int result) {
        // Called for the alert's only button, so confirming the disconnect hint is what starts
        // monitoring.
        troubleshooter.start();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otgtroubleshooter);

        // The content frame serves as root, so view lookups and the screenshot cover only the
        // inflated layout.
        rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        this.troubleshooter = new OtgStatusView(this, rootView, new OtgCompatibilityChecker());

        final View moreHelpView = rootView.findViewById(R.id.otgMoreHelp);
        moreHelpView.setLongClickable(true);
        moreHelpView.setOnLongClickListener(this);

        if (troubleshooter.isUsbHostSupported()) {
            // Managed dialog: the first showDialog for this id calls onCreateDialog, and later
            // calls reuse the same dialog.
            showDialog(6770);
        } else {
            troubleshooter.start();
        }
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(final int id) {
        // Some hosts call only this form from showDialog(int); a phone calls the one below.
        return onCreateDialog(id, null);
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.app_name)
                .setMessage(OtgStatusView.getDisconnectHint(this))
                .setPositiveButton(android.R.string.ok, this)
                .setCancelable(false);
        return builder.create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        troubleshooter.stop();
    }

    @Override
    public boolean onLongClick(final View view) {
        // Send feedback.
        final Bitmap bitmap = Bitmap.createBitmap(rootView.getMeasuredWidth(),
                rootView.getMeasuredHeight(),
                Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        // Draws the current view tree into the bitmap. RGB_565 stores no alpha channel.
        rootView.draw(canvas);
        final Context context = view.getContext();
        final File file = new File(context.getExternalCacheDir(), "screenshot.png");
        try {
            // The PNG is written to the app's external cache and attached by file URI. If the
            // write fails, the error is only logged and no mail is sent.
            final FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            final Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("plain/text");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "OTG Troubleshooter");
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.pleaseDescribeIssue) + "\n\n");
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(sendIntent);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        // Returning true consumes the long press, so no other long-click handling follows.
        return true;
    }

    public void onMoreHelpClick(final View view) {
        troubleshooter.openTroubleshooter(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        troubleshooter.pause();
    }

    public void onResetClick(final View view) {
        // Stopping first lets the confirmation start monitoring afresh through onClick.
        troubleshooter.stop();
        showDialog(6770);
    }

    @Override
    protected void onResume() {
        super.onResume();
        troubleshooter.resume();
    }
}
