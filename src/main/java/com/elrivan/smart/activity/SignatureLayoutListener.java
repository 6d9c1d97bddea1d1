/*
 * Global-layout callback that hands the signature view's measured width and height to setSize,
 * because measured sizes are known only after layout; the flag keeps later passes from resetting
 * them.
 */
package com.elrivan.smart.activity;

import android.view.ViewTreeObserver;

final class SignatureLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final SignatureActivity signatureActivity;
    
    boolean pendingLayout;

    SignatureLayoutListener(SignatureActivity signatureActivity) {
        this.signatureActivity = signatureActivity;
        pendingLayout = true;
    }

    // Passes the measured size to the signature view once, after the first layout
    public final void onGlobalLayout() {
        if (pendingLayout) {
            pendingLayout = false;
            signatureActivity.signatureView.setSize(signatureActivity.signatureView.getMeasuredWidth(),
                    signatureActivity.signatureView.getMeasuredHeight());
        }
    }

}
