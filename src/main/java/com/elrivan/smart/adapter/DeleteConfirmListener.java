/*
 * Runs when deletion is confirmed: it asks the adapter's ProductDao to delete the product at the
 * stored position. Only on success does it remove the item from the adapter's list, and it clears
 * MainMicroShopActivity.isEditing once the list is empty. On failure it shows a toast instead.
 */
package com.elrivan.smart.adapter;

import android.content.DialogInterface;
import android.widget.Toast;

import com.elrivan.smart.activity.shop.MainMicroShopActivity;
import com.elrivan.smart.data.model.TransactionData;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final int position;
    
    final DeleteClickListener clickListener;
    DeleteConfirmListener(DeleteClickListener deleteClickListener, int position) {
        super();
        this.clickListener = deleteClickListener;
        this.position=position;
    }

    @Override
    public void onClick(DialogInterface dialog, int witch) {
        // 点确定删除
        dialog.dismiss();
        // The list is changed only after deleteProduct returns true, so a failed delete leaves it
        // as it was.
        if (clickListener.adapter.productService.deleteProduct((TransactionData) clickListener.adapter.items.get(position))) {
            clickListener.adapter.items.remove(position);
            if (clickListener.adapter.items.size() == 0) {
                MainMicroShopActivity.isEditing = false;

            }
        } else {
            Toast.makeText(clickListener.adapter.context.getApplicationContext(), "删除失败，请重试~", Toast.LENGTH_SHORT).show();
        }
        // Refreshes on both paths, so rows are rebound with new positions and delete icons are
        // hidden once isEditing has been cleared.
        clickListener.adapter.notifyDataSetChanged();

    }
}
