/*
 * Declares the callbacks through which reader events reach the app: connection and power changes,
 * card reads, PIN entry, EMV and TLV results, printing, progress, messages and errors. Results use
 * the enums of this package, while free-form data arrives as raw Hashtable or ArrayList values, so
 * a receiver must cast keys, values and elements itself.
 */
package com.bbpos.device;

import java.util.ArrayList;
import java.util.Hashtable;

public interface DeviceListener {

    void onConnected();

    void onProgress(int percentage, boolean isIndefinite);

    void onBatteryLevel(BatteryLevel batteryLevel);

    void onCardInputModeChanged(CardInputMode cardInputMode);

    /**
     * The failure arrives as a CardReadResult together with a free-text info string.
     */
    void onCardReadFailed(CardReadResult cardReadResult, String info);

    /**
     * cardDataDict is a raw Hashtable, so its entries reach the receiver untyped.
     */
    void onCardRead(CardReadResult cardReadResult, Hashtable cardDataDict);

    void onDeviceStatus(DeviceStatus deviceStatus);

    void onError(ErrorCode errorCode);

    void onPinEntryStatus(PinEntryStatus pinEntryStatus, String event);

    void onPinResult(PinResult pinResult, Hashtable pinResultDict);

    void onPrintResult(PrintResult printResult);

    void onTlvResult(TlvResult tlvResult);

    void onTlvError(TlvResult tlvResult, String error);

    void onEmvResult(EmvResult emvResult);

    void onMessage(String message);

    /**
     * list is a raw ArrayList; its element type is not fixed here.
     */
    void onListResult(ArrayList list);

    void onDataReceived(Hashtable resultDict);

    void onBooleanStatus(boolean result);

    void onBooleanStatusWithMessage(boolean result, String description);

    void onFinished();

    void onDisplayMessage(String message);

    void onTlvData(Hashtable tlvData);

    void onCancelled(boolean userCancelled);

    void onCancelledWithMessage(boolean userCancelled, String description);

    void onReady();

    void onWarning(String warning);

    void onPowerChanged(boolean powerOn);

    void onStop();

    void onInfo(String info);

    void onResponseMode(boolean on);

    void onConnectionLost();

    void onFailure(String description);

    void onReset();

    void onReconnecting();

    void onPowerOff();

    void onSleep();

    void onWake();

    void onFinish();
}
