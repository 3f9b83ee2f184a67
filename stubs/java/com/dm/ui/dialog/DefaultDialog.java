// Small replacement of the outside com.dm framework: the IDialog the container gives by default.
package com.dm.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class DefaultDialog implements IDialog {

	@Override
	public Dialog showDialog(Context context, String title, String msg, DialogCallBack callBack) {
		return show(context, title, msg, "确定", "取消", callBack, true);
	}

	@Override
	public Dialog showDialog(Context context, String title, String msg, String okText, String cancelText,
			DialogCallBack callBack) {
		return show(context, title, msg, okText, cancelText, callBack, true);
	}

	@Override
	public Dialog showDialogNoCancel(Context context, String title, String msg, String okText, String cancelText,
			DialogCallBack callBack) {
		return show(context, title, msg, okText, cancelText, callBack, false);
	}

	@Override
	public Dialog showProgressDialog(Context context, String title, String msg, boolean cancelable) {
		ProgressDialog pd = new ProgressDialog(owner(context));
		pd.setTitle(title);
		pd.setMessage(msg);
		pd.setCancelable(cancelable);
		pd.show();
		return pd;
	}

	private static Dialog show(Context context, String title, String msg, String okText, String cancelText,
			final DialogCallBack callBack, boolean cancelable) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callBack != null) {
					callBack.onClick(which);
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(owner(context)).setTitle(title).setMessage(msg)
				.setPositiveButton(okText, listener).setCancelable(cancelable);
		if (!TextUtils.isEmpty(cancelText)) {
			builder.setNegativeButton(cancelText, listener);
		}
		return builder.show();
	}

	/** A tab's child activity has no window token of its own: dialogs go on the top parent. */
	private static Context owner(Context context) {
		while (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		return context;
	}
}
