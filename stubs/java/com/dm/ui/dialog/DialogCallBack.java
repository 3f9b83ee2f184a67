// Small replacement of the outside com.dm framework: the answer to a dialog.
package com.dm.ui.dialog;

public interface DialogCallBack {
	/** which is DialogInterface.BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE (-2). */
	void onClick(int which);
}
