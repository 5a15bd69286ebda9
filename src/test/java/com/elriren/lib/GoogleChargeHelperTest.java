/*
 * Runs the shared charge tests on the lib game's helper. Its request names appleId, payId and
 * payServerUrl, and receipts go to /pay/google_buy. It also checks the fixed reply of test().
 */
package com.elriren.lib;

import static org.junit.Assert.assertEquals;

import com.elriren.ChargeHelperTest;

import org.junit.Test;

public class GoogleChargeHelperTest extends ChargeHelperTest {

    public GoogleChargeHelperTest() {
        super(GoogleChargeHelper::initHelp, GoogleChargeHelper::startCharge, GoogleChargeHelper::isReady,
                YMUtil::sendGet, YMUtil::log, "com.elriren.release.sanguo.yb03",
                "{\"appleId\":\"%s\",\"payId\":\"42\",\"payServerUrl\":\"%s\"}", "/pay/google_buy");
    }

    @Test
    public void testAnswersItsString() {
        assertEquals("测试非常成功", GoogleChargeHelper.getInstance().test());
    }
}
