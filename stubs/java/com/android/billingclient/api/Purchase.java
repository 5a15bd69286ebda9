/*
 * Stand-in for Google Play Billing's Purchase: a receipt with its own new token, and a signature
 * computed from the receipt (Base64 of its SHA-256 digest).
 */
package com.android.billingclient.api;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

public class Purchase {

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }

    private final String sku;
    private final String purchaseToken = UUID.randomUUID().toString();
    private final String originalJson;

    Purchase(String sku) {
        this.sku = sku;
        JSONObject receipt = new JSONObject(true);
        receipt.put("orderId", "GPA." + UUID.randomUUID());
        receipt.put("productId", sku);
        receipt.put("purchaseTime", System.currentTimeMillis());
        receipt.put("purchaseToken", purchaseToken);
        originalJson = receipt.toJSONString();
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * Here the signature is Base64 of the receipt's SHA-256 digest, unlike Google Play, which
     * signs the receipt JSON with RSA so it checks against the app's public key.
     */
    public String getSignature() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
