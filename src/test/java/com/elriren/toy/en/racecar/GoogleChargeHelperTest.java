/*
 * Runs the shared charge tests on the racecar game's helper. Its request names appleId, pid and
 * payUrl, and receipts go to /google_buy. It then checks the SKU count of six and the reply of
 * test().
 */
package com.elriren.toy.en.racecar;

import static org.junit.Assert.assertEquals;

import com.elriren.ChargeHelperTest;

import org.junit.Test;

public class GoogleChargeHelperTest extends ChargeHelperTest {

    public GoogleChargeHelperTest() {
        super(GoogleChargeHelper::initHelp, GoogleChargeHelper::startCharge, GoogleChargeHelper::isReady,
                YMUtil::sendGet, YMUtil::log, "com.sysato.toy.pvpcar.product2",
                "{\"appleId\":\"%s\",\"pid\":\"42\",\"payUrl\":\"%s\"}", "/google_buy");
    }

    @Test
    public void skusAreCountedAndTestAnswersItsString() {
        GoogleChargeHelper helper = GoogleChargeHelper.getInstance();
        // getSku gives the count as an int and GetSkuSize gives the same count as a string.
        assertEquals(6, helper.getSku());
        assertEquals("6", helper.GetSkuSize());
        assertEquals("测试成功", helper.test());
    }
}
