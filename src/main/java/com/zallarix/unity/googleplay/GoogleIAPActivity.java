/*
 * Receives purchase results from the billing client and forwards them to Unity as messages; the
 * class serves as the client's PurchasesUpdatedListener, which is set in
 * GoogleIAPForUnity.InitSDK. Each successful purchase becomes one "OnBuySucceed" message with a
 * JSON payload. A user cancel becomes "OnBuyCanceled", and any other response code becomes
 * "OnBuyError" with the code and the debug message.
 */
package com.zallarix.unity.googleplay;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import org.json.JSONObject;

public class GoogleIAPActivity extends Activity implements PurchasesUpdatedListener {
    public static String LOG_TAG = "GoogleIAP";

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // The OK branch sends one message per purchase in the list, so a flow that returns two
        // purchases produces two separate "OnBuySucceed" calls.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && billingResult != null) {
            for (Purchase purchase : purchases) {

                Log.i(LOG_TAG, "buy list num is " + purchases.size());
                if(purchases.size() != 0) {
                    String pid = purchase.getSku();
                    String pToken = purchase.getPurchaseToken();
                    String signature = purchase.getSignature();
                    String data = purchase.getOriginalJson();
                    String order = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                    Log.i(LOG_TAG, "Buy Res: " + pid);

                    JSONObject purchaseObject = new JSONObject();
                    JSONObject recerpt = new JSONObject();
                    try {
                        recerpt.put("signture", signature);
                        recerpt.put("data", data);
                        recerpt.put("receipt_type", "gpv3");
                        purchaseObject.put("sku", purchase.getSku());
                        purchaseObject.put("token", pToken);
                        purchaseObject.put("order", order);
                        purchaseObject.put("receipt", recerpt.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sent even if a put above threw, in which case the object carries only the
                    // fields added before the exception.
                    GoogleIAPForUnity.Send2Unity("OnBuySucceed", purchaseObject.toString());
                }else {
                    Log.i(LOG_TAG, "no skus!");
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // user canceled the purchase
            GoogleIAPForUnity.Send2Unity("OnBuyCanceled","true");
            Log.i(LOG_TAG, "user canceled buy:code" + billingResult.getResponseCode() + ", message:" + billingResult.getDebugMessage());
        } else {
            // Handle any other error codes.
            GoogleIAPForUnity.Send2Unity("OnBuyError",
                    billingResult.getResponseCode(),billingResult.getDebugMessage());
            // The response code also goes to Unity, wrapped by Send2Unity as
            // {"code":n,"msg":debugMessage}.
            Log.i(LOG_TAG, "BuyError: " + billingResult.getResponseCode()  + " Message: "+ billingResult.getDebugMessage());
        }
    }




}
