/*
 * Builds the app's stock dialogs: a loading spinner with text, a dialog that hosts a caller-made
 * edit view, and a confirm dialog with 确定 and 取消. Each method returns its Dialog so the caller can
 * dismiss it later. The last two are already showing when they return, while the loading dialog
 * must be shown by the caller.
 */
package com.qualazo.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DialogUtils {
	/** 加载中的对话框 */
	public static Dialog createLoadingDialog(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(40, 30, 40, 30);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("加载中...");
		layout.addView(text);
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		// Not cancelable, so Back and outside taps leave it open; only a dismiss() call from the
		// caller closes it.
		dialog.setCancelable(false);
		dialog.setContentView(layout);
		return dialog;
	}

	/** Shows the given edit view in a dialog; its own buttons close it. */
	public static AlertDialog showDialogEdit(Context context, View view) {
		// A view can have only one parent, so a view kept from an earlier dialog is detached
		// first; adding it again without this would throw.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
		dialog.show();
		return dialog;
	}

	public static AlertDialog showConfirmDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener okListener) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", okListener).setNegativeButton("取消", null).create();
		dialog.show();
		return dialog;
	}
}
