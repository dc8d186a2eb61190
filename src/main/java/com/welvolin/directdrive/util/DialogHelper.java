/*
 * Returns themed AlertDialog builders for errors and warnings; callers still call show or create.
 * Each has one positive button with a null listener, which just dismisses the dialog.
 */
package com.welvolin.directdrive.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.welvolin.directdrive.R;

public class DialogHelper {

    public static AlertDialog.Builder error(Context ctx, String message) {
        return new AlertDialog.Builder(new ContextThemeWrapper(ctx, R.style.Theme_DirectDrive_Dialog))
                .setTitle(R.string.dialog_error_title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_btn_ok, null);
    }

    public static AlertDialog.Builder warning(Context ctx, String subject, String message, String buttonText) {
       return new AlertDialog.Builder(new ContextThemeWrapper(ctx, R.style.Theme_DirectDrive_Dialog))
                .setTitle(subject)
                .setMessage(message)
                .setPositiveButton(buttonText, null);
    }

}
