/* Stand-in for Google Play Billing's SkuDetailsResponseListener: hears the answer to a product query. */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
