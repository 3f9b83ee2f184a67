// Small replacement of the outside com.dm framework: the dialogs screens show.
package com.dm.ui.dialog;

import android.app.Dialog;
import android.content.Context;

public interface IDialog {
	/** OK/Cancel confirmation. */
	Dialog showDialog(Context context, String title, String msg, DialogCallBack callBack);

	/** An empty cancelText gives a single button. */
	Dialog showDialog(Context context, String title, String msg, String okText, String cancelText, DialogCallBack callBack);

	/** Like showDialog, but back and outside taps do not dismiss it. */
	Dialog showDialogNoCancel(Context context, String title, String msg, String okText, String cancelText, DialogCallBack callBack);

	/** A shown android.app.ProgressDialog. */
	Dialog showProgressDialog(Context context, String title, String msg, boolean cancelable);
}
