/*
 * Holds a help-page path chosen by OtgStatusView and opens it as a URL in a browser, where a null
 * path disables opening. buildUrl appends the path to a fixed base, and addOkStatus adds a green
 * all-OK line; both are protected, so subclasses can override them.
 */
package com.lorsalor.monitor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Toast;

import com.quabetra.StringRes;

import java.util.List;

/**
 * Opens a help page with tips to debug OTG
 */
public class TroubleshooterLink {
  protected String path;

  protected String buildUrl() {
    return "http://help.example/" + path;
  }

  protected void addOkStatus(Context context, List<CharSequence> messages, UsbDeviceClass androidDeviceType) {
    messages.add(OtgStatusView.makeColoredText(context.getString(StringRes.otgAllOk), Color.GREEN));
  }

  public void setPath(String path) {
    this.path = path;
  }

  public boolean openInBrowser(Activity activity) {
    boolean intentPerformed = false;
    // With a null path nothing is opened and false is returned.
    if (path != null) {
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(buildUrl()));
        activity.startActivity(intent);
        intentPerformed = true;
      } catch (ActivityNotFoundException e)
      {
        // No activity handles ACTION_VIEW for the URL, so a toast is shown and false is returned.
        Toast.makeText(activity, StringRes.noBrowser, Toast.LENGTH_LONG).show();
      }
    }
    return intentPerformed;
  }
}
