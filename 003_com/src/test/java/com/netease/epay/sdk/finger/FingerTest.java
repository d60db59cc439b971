/*
 * Exercises fingerprint pay through the "finger" route while the FingerprintSensor class is
 * switched between absent, not enrolled and enrolled. Opening, querying, closing and verifying are
 * separate routes under one cookie, so the opened state kept for that cookie carries from one
 * route to the next. tearDown ends any pay in progress and puts the sensor back to ABSENT, the
 * state the last test uses without setting it.
 */
package com.netease.epay.sdk.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.card.CardPages;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayChooserTest;
import com.netease.epay.sdk.risk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.FingerprintSensor;

/** S5-J10: fingerprint pay, routed as the wallet and the pay result route "finger". */
@RunWith(RobolectricTestRunner.class)
public class FingerTest {

    @After
    public void tearDown() {
        ControllerRouter.clear();
        LogicUtil.finishPay();
        FingerprintSensor.set(FingerprintSensor.State.ABSENT);
    }

    /**
     * Builds the route params from the type and the cookie; the uuid is "u-" plus the cookie, so
     * each test's cookie also fixes its uuid.
     */
    static CardPages finger(String cookie, int type) throws Exception {
        return CardPages.route("finger", "{\"type\":" + type + ",\"uuid\":\"u-" + cookie + "\",\"userCredentials\":{\"cookie\":\"" + cookie + "\"}}");
    }

    @Test
    public void openingAsksThePasswordThenTheFingerAndTheQueryAndCloseFollowIt() throws Exception {
        FingerprintSensor.set(FingerprintSensor.State.ENROLLED);
        CardPages open = finger("j10-open", FingerController.OPEN);
        // Opening asks for the password through et_token before the finger.
        open.type(R.id.et_token, "123456");
        open.click(R.id.btn_riskverify_token_c);
        assertEquals("000000", open.result.code);
        assertEquals("指纹支付已开通", open.result.msg);

        CardPages query = finger("j10-open", FingerController.QUERY);
        assertTrue(query.result.otherParams.getBoolean("isOpened"));
        assertTrue(query.result.otherParams.getBoolean("isCanSet"));

        assertEquals("000000", finger("j10-open", FingerController.CLOSE).result.code);
        // After closing, a new query for the same cookie reports isOpened false.
        assertFalse(finger("j10-open", FingerController.QUERY).result.otherParams.getBoolean("isOpened"));
    }

    @Test
    public void aSensorWithNoFingerEnrolledAsksToEnrolOne() throws Exception {
        FingerprintSensor.set(FingerprintSensor.State.NOT_ENROLLED);
        CardPages pages = finger("j10-none", FingerController.OPEN);
        assertNotNull(pages.dialog(OnlyMessageFragment.class));
        pages.clickText("确定");
        assertEquals("FC0000", pages.result.code);
        assertEquals("请在系统设置中完成指纹设置，以便在网易支付中使用指纹支付", pages.result.msg);

        CardPages query = finger("j10-none", FingerController.QUERY);
        assertTrue(query.result.otherParams.getBoolean("isCanShow"));
        assertFalse(query.result.otherParams.getBoolean("isCanSet"));
    }

    @Test
    public void verifyingTakesTheFingerWhenOpenedElseTheShortPassword() throws Exception {
        FingerprintSensor.set(FingerprintSensor.State.ENROLLED);
        CardPages withoutFinger = finger("j10-verify", FingerController.VERIFY);
        // While the finger is not yet opened, verifying falls back to the six-digit short password
        // grid.
        PayChooserTest.typeGrid(withoutFinger, R.id.et_risk_short_pwd, "123456");
        assertEquals("000000", withoutFinger.result.code);

        // OPEN_DIRECT opens without the password step, so the next VERIFY takes the finger.
        assertEquals("000000", finger("j10-verify", FingerController.OPEN_DIRECT).result.code);
        CardPages withFinger = finger("j10-verify", FingerController.VERIFY);
        assertEquals("指纹验证成功", withFinger.result.msg);
    }

    @Test
    public void aDeviceWithoutSensorCanNotOpenIt() throws Exception {
        CardPages pages = finger("j10-absent", FingerController.OPEN);
        assertEquals("FC2301", pages.result.code);
        // Without a sensor the query also hides the option: isCanShow is false.
        assertFalse(finger("j10-absent", FingerController.QUERY).result.otherParams.getBoolean("isCanShow"));
    }
}
