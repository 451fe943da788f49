/*
 * Bridges Unity scripts to the Google Play Billing client: Unity calls these methods through the
 * Java bridge, and every result goes back as a UnitySendMessage to one listener GameObject.
 * Construction creates the client, connects it and, once setup succeeds, reports unconsumed in-app
 * purchases. Buying runs a SKU details query, then launches the billing flow, and the purchase
 * outcome arrives later in GoogleIAPActivity.onPurchasesUpdated. The client and the query guard
 * are static, so all instances share them, and every operation first checks that the client exists
 * and is ready.
 */
package com.zallarix.unity.googleplay;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleIAPForUnity
{
    public static String LOG_TAG = "GoogleIAP";
    /**
     * Name of the Unity GameObject that receives every callback; it must match an object in the
     * running scene or the messages go nowhere.
     */
    public static String UnityListenerObjName = "GooglePlayIAPListener";
    /**
     * Shared by all instances; creating a new instance replaces it, and Destory sets it to null.
     */
    private static BillingClient billingClient;
    /**
     * Set by Query and QueryAll and cleared when queryconsumption reports a result or finds no
     * client, so overlapping query requests are dropped rather than queued.
     */
    private static boolean isQuery;// put query request on hold

    /**
     * Sent as the code of "OnOpenSdk" when Buy starts a purchase.
     */
    private final int KEY_OPENSDK = 10000;

    public static void UnityLog(String msg)
    {
        // Log text is routed to Unity's "OnLog" handler with a fixed prefix, so it shows up on the
        // C# side and not only in logcat.
        UnityPlayer.UnitySendMessage(UnityListenerObjName, "OnLog",
                "GooglePlay Android SDK: " + msg);
    }

    public static void SendMsg(int code, String msg)
    {
        // Same as Send2Unity with the handler name fixed to "OnResultCallback".
        Send2Unity("OnResultCallback", code, msg);
    }

    /**
     * Wraps a code and a message as JSON, for example (OnQueryError, 6, "x") sends
     * {"code":6,"msg":"x"} to OnQueryError.
     */
    public static void Send2Unity(String functionName, int v, String msg)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("code", v);
            jsonObject.put("msg", msg);
        }
        catch (Exception e)
        {
            // A put failure is only logged, and the possibly partial object is still sent below.
            UnityLog(e.toString());
        }
        UnityPlayer.UnitySendMessage(UnityListenerObjName, functionName, jsonObject.toString());
    }

    /**
     * Passes msg through unchanged, so callers supply either plain text or an already serialized
     * JSON string.
     */
    public static void Send2Unity(String functionName, String msg)
    {
        UnityPlayer.UnitySendMessage(UnityListenerObjName, functionName, msg);
    }
    /**
     * Constructing an instance immediately builds and connects the shared billing client.
     */
    GoogleIAPForUnity()
    {
        InitSDK();
    }


    /**
     * Entry point called from Unity; it returns a fresh instance, which starts a new connection.
     */
    public static GoogleIAPForUnity New(String Intent)
    {
        return new GoogleIAPForUnity();
    }

    /**
     * Connection is asynchronous: this returns before setup finishes, and Unity learns the outcome
     * from "OnInitSucceed" or "OnInitError".
     */
    public void InitSDK()
    {
        // A GoogleIAPActivity object is created here only to receive purchase updates; it is
        // handed to the builder and is not started as an activity.
        PurchasesUpdatedListener purchasesUpdatedListener = new GoogleIAPActivity();
        // [ 1 ]Initialize the billing client and pass context to the builder
        billingClient = BillingClient.newBuilder(UnityPlayer.currentActivity.getApplicationContext())
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();


        //[2] Asynchronously call startConnection() on the billing client
        //[3] Override BillingClientStateListener's methods in callbacks
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
                // notify there was a disconnect
                Log.e(LOG_TAG, "connecting google play failed！");
            }
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK)
                {
                    Log.i(LOG_TAG,"billing init success");
                    Send2Unity("OnInitSucceed","Init Succeed");
                    // After a successful setup, all unconsumed in-app purchases are reported
                    // through "OnQueryCallback" without a sku filter; this call does not set
                    // isQuery.
                    if(billingClient != null && billingClient.isReady())
                        queryconsumption(null);
                }else {
                    int code = billingResult.getResponseCode();
                    Log.e(LOG_TAG,"billing init error");
                    Send2Unity("OnInitError",
                            code,billingResult.getDebugMessage());
                }
            }
        });

    }



    public void Destory()
    {
        // Only a ready client is closed and cleared; after this, every method's guard fails until
        // Unity calls New again.
        if(billingClient != null && billingClient.isReady()){
            billingClient.endConnection();
            billingClient = null;
           Log.i(LOG_TAG,"Destory the instance，please try to initialize again!");
       }

    }


    /**
     * Reports every unconsumed in-app purchase; a second call made while one is in progress
     * returns without a result.
     */
    public void QueryAll()
    {
        if(isQuery) return;
        isQuery = true;
        queryconsumption(null);
    }

    /**
     * Copies the array into a list used as a filter; a null array throws on skuList.length.
     */
    public void Query(String[] skuList)
    {
        if(isQuery) return;
        isQuery = true;
        List<String> skus = new ArrayList<String>();
        for(int i = 0; i < skuList.length; i++) {
            skus.add(skuList[i]);
        }
        queryconsumption(skus);
    }

    /**
     * A null skuList means no filter, while a list limits the reported purchases to those skus;
     * the result goes to "OnQueryCallback" or "OnQueryError".
     */
    public void queryconsumption(final List<String> skuList)
    {
        if(billingClient != null && billingClient.isReady())
        {
            // The Runnable is executed directly with run(), so the work happens on the calling
            // thread, not on a new one.
            new Runnable(){
                public void run(){
                    // queryPurchases returns its result directly instead of through a callback,
                    // which lets the whole report be built inside this method.
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    BillingResult billingResult = purchasesResult.getBillingResult();
                    if(purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.i(LOG_TAG, "query unconsumed skus success，skus:");
                        JSONArray jsonArray = new JSONArray();
                        for (Purchase buyitem : purchasesResult.getPurchasesList()) {
                            if(buyitem == null) {
                                continue;
                            }
                            // For example, with the filter ["gem_100"], a purchase of "gem_500" is
                            // skipped by the check below.
                            String pid = buyitem.getSku();
                            // only report the requested skus when a filter list is given
                            if(skuList != null && skuList.indexOf(pid) == -1) continue;

                            String transationId = buyitem.getAccountIdentifiers().getObfuscatedAccountId();
                            String pToken = buyitem.getPurchaseToken();
                            String signature = buyitem.getSignature();
                            String data = buyitem.getOriginalJson();

                            Log.i(LOG_TAG, pid);

                            JSONObject object = new JSONObject();
                            try {
                                object.put("sku", pid);
                                object.put("order", transationId);
                                object.put("token", pToken);

                                JSONObject gpobject = new JSONObject();
                                gpobject.put("signture", signature);
                                gpobject.put("data", data);
                                gpobject.put("receipt_type", "gpv3");
                                // Stored as a string, as in onPurchasesUpdated, so the two
                                // messages share the same receipt format.
                                object.put("receipt", gpobject.toString());
                                jsonArray.put(object);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The payload is {"list":[...]}, and an empty array means no matching
                        // unconsumed purchases.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("list", jsonArray);
                        } catch (Exception e) {
                            UnityLog(String.format("QueryListener.OnQueryCallback: msg= %s", e.getMessage()));
                        }

                        Send2Unity("OnQueryCallback", object.toString());
                        // The guard is cleared only after the message has been sent, on both the
                        // success and the error branch.
                        isQuery = false;

                    }else {
                        int code = billingResult.getResponseCode();
                        String msg = billingResult.getDebugMessage();
                        UnityLog(String.format("QueryListener.onError: code=%d, msg=%s", code, msg));
                        Send2Unity("OnQueryError", code, msg);
                        isQuery = false;
                    }

                }
            }.run();
        }else
        {
            Log.i(LOG_TAG, "instantiate billingClient failed!");
            // Clearing the guard here keeps a missing client from blocking later queries.
            isQuery = false;
        }
    }
    /**
     * Always asks for the result to be reported to Unity; GetSkuDetailsByList with false runs the
     * query without reporting.
     */
    public void GetSkuDetails(String[] skuList)
    {
        List<String> skus = new ArrayList<String>();
        for(int i = 0; i < skuList.length; i++) {
            skus.add(skuList[i]);
        }
        GetSkuDetailsByList(skus, true);
    }


    /**
     * The request covers only in-app SKUs, and the result arrives later in the listener, not on
     * return.
     */
    public void GetSkuDetailsByList(final List<String> skus, final boolean isReturn)
    {
        if(billingClient != null && billingClient.isReady())
        {
            new Runnable(){
                public void run(){

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skus).setType(BillingClient.SkuType.INAPP);
                    // Starts an asynchronous SKU details request; the listener is called
                    // when the query finishes.
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        Log.i(LOG_TAG, "GetSkuDetails，skus:");
                                        JSONArray jsonArray = new JSONArray();
                                        Log.i(LOG_TAG, "skus num: " + skuDetailsList.size());
                                        // An OK response with an empty list sends nothing, so
                                        // Unity receives neither a success nor an error message.
                                        if(skuDetailsList.size() != 0)
                                        {
                                            for (SkuDetails skuDetails : skuDetailsList) {
                                                Log.i(LOG_TAG, "sku: " + skuDetails.getSku());
                                                JSONObject object = new JSONObject();
                                                try {
                                                    object.put("sku", skuDetails.getSku());
                                                    object.put("title", skuDetails.getTitle());
                                                    object.put("price", skuDetails.getPrice());
                                                    object.put("price_currency_code", skuDetails.getPriceCurrencyCode());
                                                    object.put("description", skuDetails.getDescription());
                                                    // Micros are the price times 1,000,000, so 0.99 is
                                                    // reported as 990000.
                                                    object.put("price_amount_micros", skuDetails.getPriceAmountMicros());
                                                    jsonArray.put(object);
                                                } catch (Exception e) {
                                                    UnityLog(String.format("GetSkuDetails: Exception= %s", e.getMessage()));
                                                }
                                            }

                                            JSONObject object = new JSONObject();
                                            try {
                                                object.put("list", jsonArray);
                                            } catch (Exception e) {
                                                UnityLog(String.format("GetSkuDetails: msg= %s", e.getMessage()));
                                            }
                                            // With isReturn false, a successful result is only
                                            // logged.
                                            if(isReturn) {
                                                UnityLog("GetSkuDetails.OnGetSkuDetailsSucceed:" + object.toString());
                                                Send2Unity("OnGetSkuDetailsSucceed", object.toString());
                                            }
                                        }

                                    } else {
                                        // On failure the message is fixed text; the billing debug
                                        // message is not passed on.
                                        if(isReturn) {
                                            UnityLog("GetSkuDetails.OnGetSkuDetailsError:Error,Code="
                                                    + billingResult.getResponseCode());
                                            Send2Unity("OnGetSkuDetailsError",
                                                    billingResult.getResponseCode(),"OnGetSkuDetailsError");
                                        }
                                    }
                                }
                            });
                }
            }.run();
        }else {
            Log.e(LOG_TAG,"instantiate billingClient failed!");
        }
    }

    /**
     * tokenList is read at the same index as skuList, so it must be at least as long; each pair
     * starts its own consume request, and each reports separately.
     */
    public void Consume(String[] skuList, String[] tokenList)
    {
        List<String>  skus = new ArrayList<String>();
        List<String> tokens = new ArrayList<String>();
        for(int i = 0; i < skuList.length; i++) {
            skus.add(skuList[i]);
            tokens.add(tokenList[i]);
            ConsumeNoList(skuList[i], tokenList[i]);
        }
    }

    /**
     * Builds a one-element array keyed by the outcome, for example ("gem", "t1", "failed") sends
     * {"failed":[{"sku":"gem","token":"t1"}]} to "OnConsumeResult".
     */
    public void GetConsumeResult(String sku, String token, String msg)
    {
        JSONArray jsonArray = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            object.put("sku", sku);
            object.put("token", token);
        } catch (Exception e) {
            UnityLog("onFinished Json put error: " + e.getMessage());
        }
        jsonArray.put(object);
        JSONObject object2 = new JSONObject();
        try {
            object2.put(msg, jsonArray);
        } catch (Exception e) {
            UnityLog("onFinished jsonArray put error: " + e.getMessage());
        }
        Send2Unity("OnConsumeResult", object2.toString());
    }

    public void ConsumeNoList(final String sku,final String token)
    {

        // When the client is not ready, Unity gets "OnConsumeError"; an empty token is only
        // logged, with no message to Unity.
        if(billingClient != null && billingClient.isReady())
        {
            if (token == null || token.length() == 0) {
                UnityLog("Token cannot be null");
                return;
            }
            new Runnable(){
                public void run(){
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(token)
                                    .build();

                    // The report uses the sku and token captured from the call, not the
                    // purchaseToken argument, so Unity can match the result to its request.
                    ConsumeResponseListener listener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                            UnityLog("ConsumeAsync Finish");
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                Log.i(LOG_TAG, "sku consume: " + sku);
                                GetConsumeResult(sku, token,"succeed" );
                            }else {
                                Log.i(LOG_TAG, "sku consume failed: " + sku);
                                GetConsumeResult(sku, token,"failed" );
                            }
                        }
                    };
                    // Starts an asynchronous consume request; the listener is called
                    // when it finishes.
                    billingClient.consumeAsync(consumeParams, listener);
                }
            }.run();
        }else{
            UnityLog("instantiate billingClient failed!");
            // The code sent is the billing library's generic ERROR value, wrapped as
            // {"code","msg"}.
            Send2Unity("OnConsumeError",BillingClient.BillingResponseCode.ERROR, "instantiate billingClient failed!");
        }
    }


    public void Buy(String pid, String productId)
    {
        if(billingClient != null && billingClient.isReady()){
            // Tells Unity the purchase flow is starting before the SKU lookup runs.
            Send2Unity("OnOpenSdk",KEY_OPENSDK, "OnOpenSdk");
            Log.i(LOG_TAG,"Buy sku is " + pid);
            QueryBuyitemSku(pid, productId);
        }
    }


    /**
     * The details query is needed because launching a billing flow requires a SkuDetails object
     * for the sku.
     */
    public void QueryBuyitemSku(final String sku, final String productId)
    {
        if(billingClient != null && billingClient.isReady())
        {
            new Runnable(){
                public void run() {

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    List<String> skuList = new ArrayList<String>();
                    skuList.add(sku);
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    // Starts an asynchronous SKU details request; the listener is called
                    // when the query finishes.
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    boolean isFind = false;
                                    // When the response is not OK or the list is empty, this
                                    // listener sends nothing to Unity.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                            && skuDetailsList.size() != 0) {
                                            for (SkuDetails skuDetails : skuDetailsList) {
                                                Log.i(LOG_TAG, "Buy Qurry " + skuDetails.getSku());
                                                // The returned details are matched against the
                                                // requested sku by exact string comparison.
                                                if (sku.equals(skuDetails.getSku())) {
                                                    isFind = true;
                                                    BuyLogic(skuDetails, productId);
                                                }

                                        }
                                        // Reported with ITEM_UNAVAILABLE when the query succeeded
                                        // but none of the returned entries matched the sku.
                                        if (!isFind) {
                                            Send2Unity("OnBuyError", BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "find sku failed");
                                            Log.e(LOG_TAG, "find sku failed");
                                        }

                                    }
                                }

                                    });
                }
            }.run();
        }else
        {
            // This branch is reached when the client is missing or not ready.
            Send2Unity("OnBuyError", BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                    "instantiate billingClient failed!");
            Log.e(LOG_TAG, "instantiate billingClient failed!");
        }
    }

    /**
     * Launches the purchase UI; the purchase outcome is delivered to
     * GoogleIAPActivity.onPurchasesUpdated, not returned here.
     */
    public void BuyLogic(SkuDetails skuDetails, String productId)
    {
        BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
        Log.i(LOG_TAG, "Buy sku " + skuDetails.getTitle());
        flowParams.setSkuDetails(skuDetails);
        // An empty productId is left unset, so "order" in later purchase reports then holds no
        // account id.
        if(productId != null && productId.length() > 0)
            flowParams.setObfuscatedAccountId(productId);

        BillingFlowParams billingFlowParams = flowParams.build();
                // The flow is launched on Unity's current activity, which must be in the
                // foreground for the purchase screen to appear.
                BillingResult responseCode = billingClient.launchBillingFlow(UnityPlayer.currentActivity,
                        billingFlowParams);
    }

}
