/*
 * Wraps the Google Play Billing client to sell a fixed set of one-time in-app products. initHelp
 * creates the single instance and connects the client; once setup reports OK, product details are
 * loaded into a map keyed by product id. startCharge parses a JSON request into a ChargeInfo,
 * looks up the product by its appleId field and launches the purchase flow. It keeps the request
 * in mCurChargeInfo, so only one charge runs at a time. Purchases reported back are consumed, and
 * each successful consume posts the purchase JSON and signature to the request's pay URL, which
 * then clears the pending state.
 */
package com.elriren.toy.en.racecar;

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
import com.android.billingclient.api.PurchaseHistoryResponseListener;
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

    private static final String TAG = "sanguo_go";

    /**
     * Set only by initHelp, so getInstance returns null before then and the static isReady and
     * startCharge need initHelp to have run first.
     */
    private static GoogleChargeHelper sInstance;

    private Activity mAct;

    private BillingClient mBillingClient;

    /**
     * Maps product id to details. Each querySkus replaces it and it is filled asynchronously; it
     * stays null until billing setup succeeds.
     */
    private Map<String, SkuDetails> mSkuMap;

    /**
     * Count of details from the latest answered query; 0 until one arrives.
     */
    public int mSkuSize;

    /**
     * Product ids requested from the store; only ids the store returns end up in mSkuMap.
     */
    private static final String SKU_NAMES[] = {
            "com.sysato.toy.pvpcar.product1",
            "com.sysato.toy.pvpcar.product2",
            "com.sysato.toy.pvpcar.product3",
            "com.sysato.toy.pvpcar.product4",
            "com.sysato.toy.pvpcar.product5",
            "com.sysato.toy.pvpcar.product6"
    };

    /**
     * Non-null while a charge is pending; it is both the busy flag read by isAvailable and the
     * source of pid and payUrl for the server post.
     */
    private ChargeInfo mCurChargeInfo;

    public static GoogleChargeHelper getInstance() {
        return sInstance;
    }

    public static void initHelp(Activity act) {
        sInstance = new GoogleChargeHelper(act);
        Log.i(TAG, "start initHelp");
        sInstance.init();
    }

    private GoogleChargeHelper(Activity act) {
        mAct = act;
    }

    private void init() {
        Log.i(TAG, "start init");
        // Registering this object routes purchase results to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mAct).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                // Only an OK setup loads products; any other code leaves mSkuMap null, and the
                // disconnect callback does nothing.
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    // The billing client is ready, load the sku list.
                    querySkus();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public String test() {
        Log.i(TAG, "test success!!");
        Log.i("测试", "成功");
        return "测试成功";
    }

    // 查询可销售商品
    private void querySkus() {
        Log.i(TAG, "querySkus");
        // Replaced before the async query, so lookups see an empty map until the callback fills
        // it.
        mSkuMap = new HashMap<>();
        // sku列表
        List<String> skuList = new ArrayList<>(SKU_NAMES.length);
        Collections.addAll(skuList,SKU_NAMES);
        // 创建query参数
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);      // query对应的内购类型
        // 通过异步接口调用查询
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode,List<SkuDetails> skuDetailsList) {
                        // A null list leaves the map empty and mSkuSize unchanged.
                        if (skuDetailsList == null) {
                            return;
                        }
                        mSkuSize = skuDetailsList.size();
                        Log.i(TAG, "get charge sku count is " + skuDetailsList.size());
                        for (SkuDetails sku : skuDetailsList) {
                            mSkuMap.put(sku.getSku(), sku);
                        }
                    }
                });
    }

    public int getSku(){
        // querySkus is asynchronous, so this returns the count from an earlier completed query; a
        // first call typically returns 0.
        this.querySkus();
        return mSkuSize;
    }

    public String GetSkuSize(){
        return String.valueOf(mSkuSize);
    }

    /**
     * 充值接口
     * @param paramJsonStr 参数格式json
     */
    public String startChargeImpl(String paramJsonStr) {
        Log.i(TAG, "start charge param is " + paramJsonStr);
        /**
         * 0: ok
         * 10000: currently is processing charge
         * 10001: could not find the sku
         * 10002: launch fail
         */
        String ret;
        // A busy helper answers 10000 without parsing the request.
        if (!isAvailable()) {
            Log.i(TAG, "current charge is not available ");
            ret = "10000"; // 当前充值正在处理中
        } else {
            // JSON keys map onto ChargeInfo's public fields; appleId is used as the Google product
            // id.
            ChargeInfo info = JSON.parseObject(paramJsonStr, ChargeInfo.class);
            String appleIdStr = info.appleId;
            SkuDetails skuDetails = mSkuMap.get(appleIdStr);
            if (skuDetails == null) {
                Log.i(TAG, "could not find the sku " + appleIdStr);
                ret = "10001"; // 不存在的sku
                // Returning here leaves mCurChargeInfo null, so the helper stays available.
                return ret;
            }
            Log.i(TAG, "ChargeInfo:"+info);

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            // Set before launching so the later purchase callbacks can read pid and payUrl; it
            // also marks the helper busy.
            mCurChargeInfo = info;
            int responseCode = mBillingClient.launchBillingFlow(mAct,flowParams);
            if (responseCode == BillingClient.BillingResponse.OK) {
                ret = "0";
            } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                queryPurchase();
                ret = "0";
            } else {
                // Any other launch result clears the pending state so a new charge can start.
                mCurChargeInfo = null;
                ret = "10002";
            }
        }
        return ret;
    }

    // 查询未处理订单
    private void queryPurchase() {
        Log.i(TAG, "queryPurchase!!!");
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(int responseCode,
                                                          List<Purchase> purchasesList) {
                        // Every purchase in the history list is consumed, not only the requested
                        // product.
                        if (responseCode == BillingClient.BillingResponse.OK && purchasesList != null) {
                            for (Purchase purchase : purchasesList) {
                                consumeProducts(purchase);
                            }
                        }
                    }
                });
    }

    // 消费商品
    private void consumeProducts(final Purchase purchase) {
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                // Only a successful consume reports to the server; otherwise nothing is posted and
                // the pending request stays set.
                if (responseCode == BillingClient.BillingResponse.OK){
                    sendChargeSuccess(purchase);
                }
            }
        };
        // Consuming lets the one-time product be bought again.
        mBillingClient.consumeAsync(purchase.getPurchaseToken(), listener);
    }

    private void sendChargeSuccess(Purchase purchase) {
        Log.i(TAG, "start send charge");
        String originalStr = purchase.getOriginalJson();
        String sign = purchase.getSignature();
        JSONObject json = new JSONObject();
        // signJson carries the raw purchase JSON, sign its signature and payId the player id from
        // the pending request.
        json.put("signJson",originalStr);
        json.put("sign",sign);
        json.put("payId",mCurChargeInfo.pid);
        String sendToPayParam = json.toJSONString();
        Log.i(TAG, "sendToPayParam:  "+sendToPayParam);
        // A payUrl of P posts to P/google_buy on a background thread; the reply is not awaited
        // before the state is cleared below.
        YMUtil.sendPost(mCurChargeInfo.payUrl+"/google_buy",sendToPayParam);

        // 清空mCurCharge表示充值完成
        mCurChargeInfo = null;
    }

    // 状态
    public boolean isAvailable() {
        return mCurChargeInfo == null;
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // On OK each purchase is consumed and the pending state clears after the post; cancel and
        // other errors clear it at once.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                consumeProducts(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            mCurChargeInfo = null;
        } else {
            // Handle any other error codes.
            mCurChargeInfo = null;
        }
    }

    /**
     * Both static entry points delegate to the single instance.
     */
    public static boolean isReady() {
        return getInstance().isAvailable();
    }

    public static String startCharge(String paramJsonStr) {
        return getInstance().startChargeImpl(paramJsonStr);
    }
}
