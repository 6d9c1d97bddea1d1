/*
 * Copies the reader's encryption results into AppState, where BPosSwipeCardTask polls for them.
 */
package com.elrivan.smart.swipe.task;

import android.util.Log;

import com.bbpos.cswiper.CSwiperController.EncryptDataCallback;
import com.elrivan.smart.config.AppState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class EncryptDataListener implements EncryptDataCallback {

   final BPosSwipeCardTask task;


   EncryptDataListener(BPosSwipeCardTask task) {
      this.task = task;
   }

   // stores the reader's encrypted data or MAC where the task polls for it
   public final void onEncryptDataCompleted(HashMap results) {
      Iterator iterator = results.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         Log.i("BPosSwipeCardTask", "onEncryptDataCompleted  KEY" + (String)entry.getKey());
         // "encData" must match exactly, while "mac" matches in any case; keys that match neither
         // are only logged.
         if(((String)entry.getKey()).equals("encData")) {
            AppState.pinBlock = (String)entry.getValue();
         } else if(((String)entry.getKey()).equalsIgnoreCase("mac")) {
            AppState.mac = (String)entry.getValue();
         }
      }

   }
}
