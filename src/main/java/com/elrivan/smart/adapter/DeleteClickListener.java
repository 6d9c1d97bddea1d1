/*
 * Handles a product's delete icon by asking for confirmation in an AlertDialog built on the
 * adapter's context. The bound position goes to DeleteConfirmListener on confirm; cancel goes to
 * DialogDismissListener.
 */
package com.elrivan.smart.adapter;

import android.app.AlertDialog;
import android.view.View;

final class DeleteClickListener implements View.OnClickListener {

    private final int position;

    final MicroShopAdapter adapter;

    DeleteClickListener(final MicroShopAdapter adapter, final int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(this.adapter.context).setMessage("是否删除该商品？")
                .setPositiveButton("确定", new DeleteConfirmListener(this, this.position))
                .setNegativeButton("取消", new DialogDismissListener(this)).show();

    }

}
