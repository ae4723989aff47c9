/*
 * Terminates the app's own process when the dialog button it is attached to is clicked.
 */
package com.solsatra.android.wrapper;

import android.content.DialogInterface;
import android.os.Process;

final class ExitOnClickListener
  implements DialogInterface.OnClickListener
{
  ExitOnClickListener(FatalErrorDialog owner)
  {
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    Process.killProcess(Process.myPid());
  }
}
