package com.elrivan.smart.card;

import android.os.Handler;
import android.util.Log;

import cn.common.codec.hex.HexUtil;

import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.ErrorCodes;
import com.fncat.xswipe.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads IC card data on a worker thread. Any nonzero result code is sent to the handler as message
 * 9, carrying the ErrorCodes text for that code. Success only writes AppState fields and sends no
 * message.
 */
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
        // These one-element arrays are out-parameters that the posManager calls fill.
        String[] arrayList = new String[1];
        String[] arrayList2 = new String[1];
        String[] arrayList3 = new String[3];
        int p = 0;

        int q = 0;
        byte[] c;
        String m_data = new SimpleDateFormat("yyMMdd").format(new Date());
        String m_time = new SimpleDateFormat("HHmmss").format(new Date());

        p = AppState.posManager.getIcCard55Data(AppState.city.replace(".",""),m_data,m_time,(byte)2,arrayList);

        if(p != 0){
            handler.sendMessage(handler.obtainMessage(9, ErrorCodes.codes.get(p)));
        }else{
            // Keeps the hex text before the last "5F34", or all of it when "5F34" is absent.
            int end = arrayList[0].lastIndexOf("5F34");
            AppState.password = end < 0 ? arrayList[0] : arrayList[0].substring(0,end);

            Log.i("XposGet55DataThread","getIcCard55Data icCardData***");

            q = AppState.posManager.getBankIcCardNo55Data(cardUid,arrayList2);
            Log.i("XposGet55DataThread","getBankIcCardNo55Data");
            if(q != 0){
                handler.sendMessage(handler.obtainMessage(9, ErrorCodes.codes.get(q)));
            }else{
                c = HexUtil.hexToBytes(arrayList2[0]);

                // 按TLV格式依次取出各段数据，长度字节位于各段数据之前
                int i = arrayList2[0].indexOf("5A");

                // Halves the hex index into a byte index and steps past the 5A byte onto its
                // length byte. For example, "5A" at char 6 gives j = 4.
                int j = i/2 + 1;
                byte[] b = readField(c, j);
                // A field that runs past the data ends the thread without any handler message.
                if (b == null) {
                    return;
                }
                int len = b.length;
                arrayList3[0] = HexUtil.bytesToHex(b).replaceAll("^f|F$","");
                Log.i("XposGet55DataThread","tempdata[0] read");

                // Skips the length byte, the value and two more bytes. With j = 4 and len = 8, the
                // next length byte is read at 15.
                j = j + len + 3;

                b = readField(c, j);
                if (b == null) {
                    return;
                }
                len = b.length;
                arrayList3[1] = HexUtil.bytesToHex(b);
                AppState.phoneNumber = arrayList3[1];
                Log.i("XposGet55DataThread","tempdata[1] read");
                // Here only one byte sits between the value and the next length byte.
                j = j + len + 2;
                b = readField(c, j);
                if (b == null) {
                    return;
                }
                arrayList3[2] = HexUtil.bytesToHex(b);
                AppState.trackData = arrayList3[2];
            }
        }
    }

    /**
     * Returns the len bytes after the length byte at j. Returns null when c is null or when j or
     * len falls outside c.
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
