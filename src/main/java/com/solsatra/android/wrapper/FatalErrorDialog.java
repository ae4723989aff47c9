/*
 * Shows a modal error alert that back or an outside touch can't dismiss; its OK button kills the
 * process.
 */
package com.solsatra.android.wrapper;

import android.app.AlertDialog;

final class FatalErrorDialog
  implements Runnable
{
  public final void run()
  {
    AlertDialog localAlertDialog = new AlertDialog.Builder(Wrapper.getContext()).setTitle("title").setMessage("message").setCancelable(false).setPositiveButton("OK", new ExitOnClickListener(this)).create();
    localAlertDialog.setCanceledOnTouchOutside(false);
    localAlertDialog.show();
  }
}
