/*
 * Stand-in for Google Play Billing's BillingClient, which no registry serves: a store that holds
 * every product asked for and answers unpaid. Only a test's own call ends a flow
 * (completePurchaseFlow) or gives the player an unconsumed purchase (addOwnedPurchase).
 * Listeners are called at once on the caller's thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** The player's purchases that are not consumed yet. */
    private static final List<Purchase> sOwned = new ArrayList<>();
    private static BillingClient sFlowClient;
    private static String sFlowSku;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Answers at once on the caller's thread; the real client reports setup asynchronously.
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            // Every SKU asked for gets details here; the real store returns only products it
            // sells.
            details.add(new SkuDetails(sku));
        }
        responseListener.onSkuDetailsResponse(BillingResponse.OK, details);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        for (Purchase purchase : sOwned) {
            if (purchase.getSku().equals(sku)) {
                return BillingResponse.ITEM_ALREADY_OWNED;
            }
        }
        sFlowClient = this;
        sFlowSku = sku;
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(sOwned));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
        historyListener.onPurchaseHistoryResponse(BillingResponse.OK, new ArrayList<>(sOwned));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        boolean owned = sOwned.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
        consumeListener.onConsumeResponse(owned ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }

    /** For tests only: the player ends the flow launched last, buying the product when responseCode is OK. */
    public static void completePurchaseFlow(int responseCode) {
        PurchasesUpdatedListener flowListener = sFlowClient.listener;
        String sku = sFlowSku;
        sFlowClient = null;
        sFlowSku = null;
        if (responseCode != BillingResponse.OK) {
            flowListener.onPurchasesUpdated(responseCode, null);
            return;
        }
        Purchase purchase = new Purchase(sku);
        sOwned.add(purchase);
        flowListener.onPurchasesUpdated(responseCode, List.of(purchase));
    }

    /** For tests only: the player owns an unconsumed purchase of this product. */
    public static void addOwnedPurchase(String sku) {
        sOwned.add(new Purchase(sku));
    }
}
