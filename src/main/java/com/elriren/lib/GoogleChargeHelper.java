/*
 * Runs one Google Play in-app purchase at a time and reports each consumed purchase to a pay
 * server. initHelp builds the singleton and connects the BillingClient; once setup returns OK,
 * querySkus loads store details for the fixed product list into mSkuMap. startCharge parses the
 * request, finds its product and launches the billing flow, keeping the request in mCurChargeInfo;
 * while that field is non-null, isReady returns false and new charges are refused. Purchases from
 * onPurchasesUpdated, or an already-owned match, are consumed, and a successful consume posts the
 * receipt with the payId and then clears the field.
 */
package com.elriren.lib;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;

import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleChargeHelper implements PurchasesUpdatedListener {

    /**
     * Set only by initHelp, and each call replaces it with a new helper and client; getInstance
     * and the static wrappers rely on initHelp having run first.
     */
    private static GoogleChargeHelper sInstance;

    public static GoogleChargeHelper getInstance()
    {
        return sInstance;
    }

    public static void initHelp(Activity act)
    {
        sInstance = new GoogleChargeHelper(act);
        sInstance.init();
    }

    private Activity mAct;

    private GoogleChargeHelper(Activity act)
    {
        mAct = act;
    }

    /**
     * Product ids sent to the store at setup; a charge whose appleId is not among the details the
     * store returns is refused with "10001".
     */
    private final static String[] SKU_NAMES = {
            "com.elriren.release.sanguo.yb000",
            "com.elriren.release.sanguo.yb01",
            "com.elriren.release.sanguo.yb02",
            "com.elriren.release.sanguo.yb03",
            "com.elriren.release.sanguo.yb04",
            "com.elriren.release.sanguo.yb05",
            "com.elriren.release.sanguo.yb06",
    };

    private BillingClient mBillingClient;
    /**
     * Stays null until setup reports OK and querySkus runs, then fills in when the store answers.
     */
    private Map<String, SkuDetails> mSkuMap;
    private final static String TAG = "sanguo_go";

    private void init()
    {
        mBillingClient = BillingClient.newBuilder(mAct)
                              .setListener(this)
                              .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                // Only an OK setup queries products, and neither a failed setup nor a disconnect
                // starts another connection here.
                if(billingResponseCode == BillingClient.BillingResponse.OK)
                {
                    querySkus();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }
    public  String test(){
        System.out.print("is success!!!!!!!!!!!!!!!!!!!!!!");
         Log.v("测试","成功");
        return "测试非常成功";

    }


    private void querySkus()
    {
        // The map is replaced before the asynchronous query and filled in its callback, so
        // products become chargeable only after the response arrives.
        mSkuMap = new HashMap<String, SkuDetails>();
        List<String> skuList = new ArrayList<String>(SKU_NAMES.length);
        Collections.addAll(skuList, SKU_NAMES);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                Log.i(TAG, "get charge sku count is " + skuDetailsList.size());
                for(SkuDetails sku : skuDetailsList)
                {
                    mSkuMap.put(sku.getSku(), sku);
                }
            }
        });
    }
    /**
     * The one charge in progress. It is set just before launch and cleared when launch fails, on
     * cancel or error, when no owned purchase matches, or after the report is sent.
     */
    private ChargeInfo mCurChargeInfo;

    public String startChargeImpl(String paramJsonStr)
    {
        // Return codes are "0" for started, "10000" when another charge is pending, "10001" for an
        // unknown product and "10002" when launch fails.
        YMUtil.log(TAG, "start charge param is " + paramJsonStr );
        if(!isAvailable())
        {
            YMUtil.log(TAG, "current charge is not available ");
            return "10000";
        }
        ChargeInfo chargeInfo = JSON.parseObject(paramJsonStr, ChargeInfo.class );
        String storeProductId = chargeInfo.appleId;
        SkuDetails skuDetails = mSkuMap.get(storeProductId);
        if(skuDetails == null)
        {
            YMUtil.log(TAG, "could not find the sku " + storeProductId);
            return "10001";
        }
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        // Stored before launching because onPurchasesUpdated and sendChargeSuccess run later,
        // after this method has returned, and read this request.
        mCurChargeInfo = chargeInfo;
        int responseCode = mBillingClient.launchBillingFlow(mAct, flowParams);
        if(responseCode == BillingClient.BillingResponse.OK)
        {
            return  "0";
        }

        // already owned: consume the earlier purchases so the order can be delivered
        if(responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED)
        {
            queryPurchase();
            return "0";
        }
        mCurChargeInfo = null;
        return "10002";
    }

    private void queryPurchase()
    {
        // Reads the cached INAPP purchases synchronously and consumes only the first whose sku
        // matches; with no match, the charge is dropped so isAvailable turns true again.
        String storeProductId = mCurChargeInfo != null ? mCurChargeInfo.appleId : null;
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if(storeProductId != null && result != null
                && result.getResponseCode() == BillingClient.BillingResponse.OK
                && result.getPurchasesList() != null)
        {
            for (Purchase purchase : result.getPurchasesList()) {
                if(storeProductId.equals(purchase.getSku()))
                {
                    consumeProducts(purchase);
                    return;
                }
            }
        }
        mCurChargeInfo = null;
    }
    private void consumeProducts(final Purchase purchase)
    {
        // The report is sent only after an OK consume; any other consume result leaves
        // mCurChargeInfo set, so isAvailable stays false.
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String outToken) {
                if(responseCode == BillingClient.BillingResponse.OK)
                {
                    sendChargeSuccess(purchase);
                }
            }
        };
        mBillingClient.consumeAsync(purchase.getPurchaseToken(), listener );
    }

    private void sendChargeSuccess(Purchase purchase)
    {
        String originalStr = purchase.getOriginalJson();
        String sign = purchase.getSignature();

        // Posts a body such as {"signJson": purchase JSON, "sign": signature, "payId": request
        // payId} to payServerUrl followed by "/pay/google_buy".
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("signJson", originalStr);
        jsonObj.put("sign", sign);
        jsonObj.put("payId", mCurChargeInfo.payId);
        String sendToPayParam = jsonObj.toJSONString();
        YMUtil.log(TAG, "sendToPayParam:  " + sendToPayParam);
        // sendPost works on its own thread, so the field is cleared without waiting for the
        // server's answer.
        YMUtil.sendPost(mCurChargeInfo.payServerUrl + "/pay/google_buy", sendToPayParam);
        mCurChargeInfo = null;
    }

    public boolean isAvailable()
    {
        return mCurChargeInfo == null;
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        if(responseCode == BillingClient.BillingResponse.OK && purchases != null)
        {
            // Each purchase in the update is consumed, and each OK consume sends its own report
            // using whatever request is current at that moment.
            for (Purchase purchase : purchases) {
                consumeProducts(purchase);
            }
        }
        else if(responseCode == BillingClient.BillingResponse.USER_CANCELED)
        {
            mCurChargeInfo = null;
        }
        else
        {
            mCurChargeInfo = null;
        }
    }

    public static boolean isReady()
    {
        return getInstance().isAvailable();
    }

    public static String startCharge(String paramJsonStr)
    {
        return getInstance().startChargeImpl(paramJsonStr);
    }
}
