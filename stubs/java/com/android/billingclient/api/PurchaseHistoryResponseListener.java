/* Stand-in for Google Play Billing's PurchaseHistoryResponseListener: hears the answer to a purchase history query. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList);
}
