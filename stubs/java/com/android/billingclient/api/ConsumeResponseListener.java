/* Stand-in for Google Play Billing's ConsumeResponseListener: hears the answer to a consume. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
