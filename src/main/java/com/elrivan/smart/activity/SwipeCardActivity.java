/*
 * Takes a deal amount from an on-screen keypad and starts a card swipe. btn_num_click keeps the
 * amount in the edit field as ￥ plus digits read as cents. swipe checks real-name status, the
 * amount and the network, normalises the amount, and starts LoadSwipeRateTask. chooseChannel picks
 * a channel from channelList, and startDeal launches DectectDeviceActivity under request 100.
 * onActivityResult turns that result into a ResultOfDealActivity screen and broadcasts
 * dealsuccessful on success.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elrivan.smart.activity.devicecheck.DectectDeviceActivity;
import com.elrivan.smart.activity.settings.FaqActivity;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.async.LoadSwipeRateTask;
import com.elrivan.smart.util.NetworkUtil;
import com.elrivan.smart.util.ResourceUtil;

import java.util.List;
import java.util.Map;

public class SwipeCardActivity extends Activity {
    /**
     * Starts false and is checked by startDeal when posType is Spos. This class never sets it,
     * though the headset receiver is given this activity.
     */
    boolean cardReaderAttached = false;
    /**
     * The amount passed to the device screen. swipe stores it without the ￥ and always with a
     * decimal part.
     */
    private String amount = "";
    private EditText amountEdit = null;
    /**
     * A raw list of maps with IDFCHANNEL and IDFID keys. It is public and left null here, so it
     * must be filled before chooseChannel runs.
     */
    public List channelList = null;
    private BroadcastReceiver headsetReceiver = new SwipeHeadsetReceiver(this);

    public void back(View v) {
        finish();
    }

    // Keypad handler: the tag holds a digit, -1 clears, -2 deletes the last digit
    public void btn_num_click(View view) {
        // The tag must parse as an int; otherwise parseInt throws NumberFormatException.
        int num = Integer.parseInt(view.getTag().toString());
        // Stripping the ￥ and the dot yields the cents digits, so ￥0.05 gives 005. A bare ￥ gives
        // an empty string, which is treated as 000.
        String text = this.amountEdit.getText().toString()
                .substring(1).replace(".", "");
        if ((text == null) || (text.equals(""))) {
            text = "000";
        }
        if ((num != -1) && (num != -2)) {
            if ((text.equals("000")) && (num == 0)) {
                return;
            }
            // At least three digits are kept: a leading zero is dropped as a digit is appended.
            // For example, 005 plus 3 gives 053, shown as ￥0.53, and 053 plus 7 gives 537, shown
            // as ￥5.37. Without a leading zero the string just grows, so 537 plus 1 gives ￥53.71.
            if (text.substring(0, 1).equals("0"))
                text = text.substring(1) + num;
            else
                text = text + num;
        }
        // An unchanged 000 here means a clear or delete on an empty amount, and the field is left
        // as it is.
        if (text.equals("000"))
            if ((num == -1) || (num == -2) || (num == 0)) 
            {
                return;
            }
            else
            {
                this.amountEdit.setText("￥0.0" + num);
            }
        else if (num == -2) {
            String shown;
            if (text.length() == 3)
                shown = "￥0." + text.substring(0, text.length() - 1);
            else {
                String trimmed = text.substring(0, text.length() - 1);
                shown = "￥" + trimmed.substring(0, trimmed.length() - 2) + "."
                        + trimmed.substring(trimmed.length() - 2);
            }
            this.amountEdit.setText(shown);
        } else if (num == -1) {
            // Clear resets the field to ￥0.00 whatever it held before.
            this.amountEdit.setText("￥0.00");
        } else {
            // For digit entry, the last two digits are split off as the cents.
            text = text.substring(0, text.length() - 2) + "."
                    + text.substring(text.length() - 2);
            this.amountEdit.setText("￥" + text);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from request 100 is handled; any other code leaves the screen unchanged.
        if ((requestCode == 100) && (resultCode == RESULT_OK)) {
            boolean result = data.getBooleanExtra("result", false);
            Intent intent = new Intent(this, ResultOfDealActivity.class);
            if (result) {
                // The shown amount is read before the field is reset to ￥, so ResultOfDealActivity
                // receives it with the ￥ prefix.
                String shownAmount = this.amountEdit.getText()
                        .toString();

                String logNo = data.getStringExtra("LOGNO");
                this.amountEdit.setText("￥");
                
                Intent broadcast = new Intent();
                broadcast.setAction("com.aichuang.aishua.dealsuccessful");
                sendBroadcast(broadcast);

                intent.putExtra("cash", shownAmount);
                intent.putExtra("LOGNO", logNo);
            } else {
                intent.putExtra("msg", data.getStringExtra("msg"));
            }
            // result is always passed, and ResultOfDealActivity reads it with a false default.
            intent.putExtra("result", result);
            startActivity(intent);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceId(this, "layout",
                "vpos_swipe_card"));
        this.amountEdit = ((EditText) findViewById(ResourceUtil.getResourceId(
                this, "id", "cash_edit")));
        // An optional "data" extra pre-fills the amount as given, without keypad formatting.
        if (getIntent() != null) {
            this.amount = getIntent().getStringExtra("data");
            if ((this.amount != null) && (!this.amount.equals(""))) {
                this.amountEdit.setText("￥" + this.amount);
            }
        }

        SharedPreferences setting = getSharedPreferences("aishua", MODE_PRIVATE);
        AppState.posType = setting.getString("posType", null);
        try {
            IntentFilter headsetFilter = new IntentFilter();
            headsetFilter
                    .addAction("android.media.AUDIO_BECOMING_NOISY");
            headsetFilter.addAction("android.intent.action.HEADSET_PLUG");
            // A failed registration is swallowed by the empty catch.
            registerReceiver(this.headsetReceiver, headsetFilter);
        } catch (Exception e) {
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration done in onCreate.
        unregisterReceiver(this.headsetReceiver);
    }

    protected void onResume() {
        super.onResume();
        SharedPreferences setting = getSharedPreferences("aishua",
                MODE_PRIVATE);
        // Re-read on every resume, so changes made while another screen was in front are picked
        // up; ISbuue defaults to true.
        boolean swipeEnabled = setting.getBoolean("ISbuue", true);
        AppState.posType = setting.getString("posType",
                null);
        AppState.swipeEnabled = swipeEnabled;
    }

    public void problem_click(View v) {
        Intent intent = new Intent();
        intent.setClass(this, FaqActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Trancode", "300134");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void swipe(View v) {
        // The checks run in order and stop at the first failure: real-name status 6, 3 or 5, then
        // an amount of bare ￥ or ￥0, then text longer than 12 characters. So ￥12345678.90 passes
        // and ￥123456789.00 does not.
        if (AppState.realNameStatus.equals("6"))
            Toast.makeText(this, "请先实名认证", Toast.LENGTH_SHORT).show();
        else if (AppState.realNameStatus.equals("3"))
            Toast.makeText(this, "实名认证未通过，请重新实名认证", Toast.LENGTH_SHORT).show();
        else if (AppState.realNameStatus.equals("5"))
            Toast.makeText(this, "实名认证正在审核中", Toast.LENGTH_SHORT).show();
        else if (this.amountEdit.getText().toString().equals("￥"))
        	Toast.makeText(this, "请输入交易金额", Toast.LENGTH_SHORT).show();
        else if (this.amountEdit.getText().toString().equals("￥0"))
        	Toast.makeText(this, "交易金额不能为0", Toast.LENGTH_SHORT).show();
        else if(this.amountEdit.getText().toString().length()>12)
        {
    		Toast.makeText(this, "单笔超限", Toast.LENGTH_SHORT).show();
        }
        else {
            // The network check comes after the input checks. A missing connection returns before
            // the amount is stored.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("请检查网络设置");
                builder.setCancelable(false);
                builder.setPositiveButton("确定",
                        new WirelessSettingsListener(this));

                builder.show();
                return;
            }
            // The amount is stored without the ￥, with .00 appended when there is no dot, so a
            // pre-filled 100 becomes 100.00. ￥0.00 passes the earlier checks but parses to zero
            // and is rejected here.
            this.amount = this.amountEdit.getText().toString().substring(1);
            if (!this.amount.contains("."))
                this.amount = (this.amount + ".00");
            if (Double.parseDouble(this.amount) != 0.0)
                new LoadSwipeRateTask(this).execute(new Void[0]);
            else
                Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
        }
    }

    public final void chooseChannel() {
        // Any size other than one shows a single-choice dialog, and an empty list gives an empty
        // dialog. channelStrings and channelIdStrings share indices, so SwipeCardOptionListener
        // can map the picked row to its IDFID.
        if (this.channelList.size() != 1) {
            int count = this.channelList.size();
            final String[] channelStrings = new String[count];
            final String[] channelIdStrings = new String[count];
            for (int i = 0; i < count; i++) {
                channelStrings[i] = ((String) ((Map) this.channelList.get(i))
                        .get("IDFCHANNEL"));
                channelIdStrings[i] = ((String) ((Map) this.channelList.get(i))
                        .get("IDFID"));
            }
            new AlertDialog.Builder(this).setTitle("请选择支付方式").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(channelStrings, -1, new SwipeCardOptionListener(this, channelIdStrings)).show();
        } else {
            // Exactly one channel skips the dialog and starts the deal directly.
            startDeal((String) ((Map) this.channelList.get(0)).get("IDFID"));
        }
    }

    /**
     * The parameter is the chosen channel id, stored in AppState.channelId. With posType "Spos", the
     * reader must be attached before the deal starts.
     */
    public final void startDeal(String channelId) {
        // swipeFrom is set before the reader check, so it already reads SwipeCardActivity even
        // when the reader prompt stops the launch.
        AppState.swipeFrom = "SwipeCardActivity";
        AppState.channelId = channelId;

        // Only posType Spos requires cardReaderAttached; other types go straight to the device
        // screen.
        if ((AppState.posType.equals("Spos")) && (!this.cardReaderAttached))
            new AlertDialog.Builder(this).setTitle("提示").setMessage("请插入刷卡器")
                    .setPositiveButton("确定", null).show();
        else {
            Intent intent = new Intent(this, DectectDeviceActivity.class);
            // Passes the normalised amount set by swipe, along with the caller name.
            intent.putExtra("amount", this.amount);
            intent.putExtra("from", "SwipeCardActivity");
            startActivityForResult(intent, 100);
        }
    }
}
