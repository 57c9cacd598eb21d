/*
 * Builds and shows a two-button AlertDialog in one call and returns at once. The answer arrives
 * later through the listeners, so code after the call runs before the user chooses.
 */
package com.galnelia.upgrade.fast.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyUtils {

    /**
     * 确认对话框：两个按钮，各自的点击事件可为null(仅关闭对话框)
     */
    public static void confirmDialog(Context context, String title, String message, String okText, String cancelText,
                                     DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, cancelListener)
                .show();
    }
}
