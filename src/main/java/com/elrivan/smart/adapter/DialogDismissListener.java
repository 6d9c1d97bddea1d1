/*
 * Dialog button listener that only dismisses its dialog. The DeleteClickListener it stores is not
 * read in onClick.
 */
package com.elrivan.smart.adapter;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
	final DeleteClickListener owner;

	DialogDismissListener(DeleteClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
