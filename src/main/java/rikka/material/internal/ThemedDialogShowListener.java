/*
 * Show listener that calls a static no-argument helper each time a dialog appears, and does
 * nothing when the dialog is null.
 */
package rikka.material.internal;

import android.content.DialogInterface;

import androidx.compose.foundation.layout.Arrangement$$ExternalSyntheticLambda0;

public final class ThemedDialogShowListener implements DialogInterface.OnShowListener {
   @Override
   public final void onShow(DialogInterface dialog) {
      if (dialog == null) {
         return;
      }

      Arrangement$$ExternalSyntheticLambda0.m();
   }
}
