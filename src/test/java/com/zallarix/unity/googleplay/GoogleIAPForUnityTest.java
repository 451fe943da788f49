package com.zallarix.unity.googleplay;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleIAPForUnityTest {

    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    private final int seen = UnityPlayer.sentMessages().size();

    /** "method message" of each message sent to the IAP listener since the test began. */
    private List<String> sent() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (String[] m : UnityPlayer.sentMessages().subList(seen, UnityPlayer.sentMessages().size())) {
            if (m[0].equals("GooglePlayIAPListener") && !m[1].equals("OnLog")) {
                out.add(m[1] + " " + m[2]);
            }
        }
        return out;
    }

    /** Puts a Google Play of the test's own in place of the stand-in that New() connected. */
    private static void usePlay(BillingClient play) throws Exception {
        Field client = GoogleIAPForUnity.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        client.set(null, play);
    }

    @Test
    public void unpaidPlayListsDetailsAndCancelsTheBuy() {
        GoogleIAPForUnity iap = GoogleIAPForUnity.New("");
        shadowOf(Looper.getMainLooper()).idle();
        iap.GetSkuDetails(new String[] {"gem_100", "gem_500"});
        shadowOf(Looper.getMainLooper()).idle();
        iap.Buy("gem_100", "player-7");
        assertEquals(Arrays.asList(
                "OnInitSucceed Init Succeed",
                "OnQueryCallback {\"list\":[]}",
                "OnGetSkuDetailsSucceed {\"list\":["
                        + "{\"sku\":\"gem_100\",\"title\":\"gem_100\",\"price\":\"\",\"price_currency_code\":\"\",\"description\":\"\",\"price_amount_micros\":0},"
                        + "{\"sku\":\"gem_500\",\"title\":\"gem_500\",\"price\":\"\",\"price_currency_code\":\"\",\"description\":\"\",\"price_amount_micros\":0}]}",
                "OnOpenSdk {\"code\":10000,\"msg\":\"OnOpenSdk\"}",
                "OnBuyCanceled true"), sent());
    }

    @Test
    public void paidBuyReportsThePurchaseAndItsReceipt() throws Exception {
        GoogleIAPForUnity iap = GoogleIAPForUnity.New("");
        shadowOf(Looper.getMainLooper()).idle();
        String receipt = "{\"productId\":\"gem_100\",\"purchaseToken\":\"token-9\",\"obfuscatedAccountId\":\"player-7\"}";
        usePlay(new BillingClient(new GoogleIAPActivity()) {
            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public BillingResult launchBillingFlow(Activity from, BillingFlowParams params) {
                try {
                    listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
                            Collections.singletonList(new Purchase(receipt, "signed")));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return new BillingResult(BillingClient.BillingResponseCode.OK, "");
            }
        });
        iap.Buy("gem_100", "player-7");
        List<String> sent = sent();
        String bought = sent.get(sent.size() - 1);
        assertEquals("OnBuySucceed", bought.substring(0, bought.indexOf(' ')));
        JSONObject purchase = new JSONObject(bought.substring(bought.indexOf(' ') + 1));
        assertEquals("gem_100", purchase.getString("sku"));
        assertEquals("token-9", purchase.getString("token"));
        assertEquals("player-7", purchase.getString("order"));
        JSONObject gp = new JSONObject(purchase.getString("receipt"));
        assertEquals("signed", gp.getString("signture"));
        assertEquals(receipt, gp.getString("data"));
        assertEquals("gpv3", gp.getString("receipt_type"));
    }

    @Test
    public void buyOfASkuPlayDoesNotListIsAnError() throws Exception {
        GoogleIAPForUnity iap = GoogleIAPForUnity.New("");
        shadowOf(Looper.getMainLooper()).idle();
        usePlay(new BillingClient(new GoogleIAPActivity()) {
            @Override
            public boolean isReady() {
                return true;
            }

            /** A Play whose catalogue holds gem_100 alone, whatever is asked. */
            @Override
            public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
                super.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList("gem_100")).build(), l);
            }
        });
        iap.Buy("no_such_sku", "player-7");
        List<String> sent = sent();
        assertEquals(Arrays.asList("OnOpenSdk {\"code\":10000,\"msg\":\"OnOpenSdk\"}",
                "OnBuyError {\"code\":4,\"msg\":\"find sku failed\"}"), sent.subList(2, sent.size()));
    }

    @Test
    public void consumeBeforeTheClientIsReadyIsAnError() {
        GoogleIAPForUnity iap = GoogleIAPForUnity.New("");
        iap.ConsumeNoList("gem_100", "token-1");
        assertEquals("OnConsumeError {\"code\":6,\"msg\":\"instantiate billingClient failed!\"}", sent().get(0));
    }
}
