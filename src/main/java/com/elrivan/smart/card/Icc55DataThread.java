/*
 * Reads chip-card data through AppState.posManager on its own thread and leaves the results in
 * AppState fields. run calls getIcCard55Data, then, only when that returns 0,
 * getBankIcCardNo55Data; a non-zero code from either is posted to the handler as message 9 with
 * its ErrorCodes text. The second call's hex text is walked as length-prefixed fields with
 * readField, and the second and third fields become cardSeqNo and trackData.
 */
package com.elrivan.smart.card;

import android.os.Handler;
import android.util.Log;

import cn.common.codec.hex.HexUtil;

import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.ErrorCodes;
import com.fncat.xswipe.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Icc55DataThread extends Thread {
    private Handler handler;

    public Icc55DataThread(Handler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public final void run() {
        super.run();
        byte[] cardUid = new byte[8];
        String[] icData = new String[1];
        String[] cardNoData = new String[1];
        String[] fields = new String[3];
        int icResult = 0;

        int cardNoResult = 0;
        byte[] cardNoBytes;
        String date = new SimpleDateFormat("yyMMdd").format(new Date());
        String time = new SimpleDateFormat("HHmmss").format(new Date());

        // Dots are stripped from the amount, so "12.50" is passed as "1250".
        icResult = AppState.posManager.getIcCard55Data(AppState.swipeAmount.replace(".",""),date,time,(byte)2,icData);

        if(icResult != 0){
            handler.sendMessage(handler.obtainMessage(9, ErrorCodes.MESSAGES.get(icResult)));
        }else{
            // Keeps the hex text before the last "5F34", or all of it when "5F34" is absent.
            int end = icData[0].lastIndexOf("5F34");
            AppState.iccData = end < 0 ? icData[0] : icData[0].substring(0,end);

            Log.i("XposGet55DataThread","getIcCard55Data icCardData***");

            cardNoResult = AppState.posManager.getBankIcCardNo55Data(cardUid,cardNoData);
            Log.i("XposGet55DataThread","getBankIcCardNo55Data");
            if(cardNoResult != 0){
                handler.sendMessage(handler.obtainMessage(9, ErrorCodes.MESSAGES.get(cardNoResult)));
            }else{
                cardNoBytes = HexUtil.hexToBytes(cardNoData[0]);

                // 按TLV格式依次取出各段数据，长度字节位于各段数据之前
                int i = cardNoData[0].indexOf("5A");

                // i counts hex characters, so byte i/2 holds "5A" and j is the byte after it: i =
                // 4 gives j = 3; an absent tag gives i = -1 and j = 1.
                int j = i/2 + 1;
                byte[] field = readField(cardNoBytes, j);
                // A field that doesn't fit ends the thread without posting any message.
                if (field == null) {
                    return;
                }
                int len = field.length;
                fields[0] = HexUtil.bytesToHex(field).replaceAll("^f|F$","");
                Log.i("XposGet55DataThread","tempdata[0] read");

                // Steps past the length byte, the value and two more bytes: with j = 3 and len = 8
                // the next length is read at 14.
                j = j + len + 3;

                field = readField(cardNoBytes, j);
                if (field == null) {
                    return;
                }
                len = field.length;
                fields[1] = HexUtil.bytesToHex(field);
                AppState.cardSeqNo = fields[1];
                Log.i("XposGet55DataThread","tempdata[1] read");
                // Only one extra byte is skipped here: with j = 14 and len = 1 the next length is
                // at 17.
                j = j + len + 2;
                field = readField(cardNoBytes, j);
                if (field == null) {
                    return;
                }
                fields[2] = HexUtil.bytesToHex(field);
                AppState.trackData = fields[2];
            }
        }
    }

    /**
     * Returns the len bytes after the length byte at j, or null if j is outside c or too few bytes
     * follow; with 10 bytes and j = 3, a length above 6 gives null.
     */
    private static byte[] readField(byte[] c, int j) {
        if (c == null || j < 0 || j >= c.length) {
            return null;
        }
        int len = Utils.ByteToInt(c[j]);
        if (len < 0 || len > c.length - j - 1) {
            return null;
        }
        byte[] b = new byte[len];
        System.arraycopy(c, j + 1, b, 0, len);
        return b;
    }
}
