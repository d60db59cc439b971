/*
 * Drives the "risk" challenge through CardPages, which routes the controller with a challenge type
 * and a cookie that names the account on the server, then reads the pages shown and the result.
 * Each test picks one challenge type: long password, short-password grid, texted code, account
 * code or fingerprint. Each checks that a wrong answer keeps the challenge open with the server's
 * message and that a right one ends with "000000". tearDown clears the router, finishes the pay
 * flow and puts the fingerprint sensor back to absent and recognising, since several tests change
 * it.
 */
package com.netease.epay.sdk.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.PwdErrorTipFragment;
import com.netease.epay.sdk.card.AddCardTest;
import com.netease.epay.sdk.card.CardPages;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayChooserTest;
import com.netease.epay.sdk.risk.ui.RiskLongPwdFragment;
import com.netease.epay.sdk.risk.ui.RiskShortPwdFragment;
import com.netease.epay.sdk.risk.ui.RiskSmsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.device.FingerprintSensor;
import stubs.server.AccountSignInServer;
import stubs.server.EpayRiskServer;

/** S5-J9: the risk challenge, routed as the SDK's callers route "risk", answered on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RiskTest {

    @After
    public void tearDown() {
        ControllerRouter.clear();
        LogicUtil.finishPay();
        FingerprintSensor.set(FingerprintSensor.State.ABSENT);
        FingerprintSensor.setRecognises(true);
    }

    /**
     * Builds the routing JSON by string concatenation, so the cookie and challenge type must not
     * contain quotes or backslashes. A distinct cookie per test keeps each test's account separate
     * on the server.
     */
    static CardPages risk(String cookie, String challengeType) throws Exception {
        return CardPages.route("risk", "{\"challengeType\":\"" + challengeType + "\",\"userCredentials\":{\"cookie\":\"" + cookie + "\"}}");
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndTheRightOnePasses() throws Exception {
        CardPages pages = risk("j9-pwd", "payPassword");
        pages.type(R.id.et_token, "654321");
        pages.click(R.id.btn_riskverify_token_c);
        assertEquals("支付密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // A rejected password empties the field and leaves the result null because the challenge
        // has not ended, so the same page takes the next attempt.
        assertEquals("", ((EditText) pages.find(R.id.et_token)).getText().toString());
        assertNull(pages.result);

        pages.type(R.id.et_token, "123456");
        pages.click(R.id.btn_riskverify_token_c);
        assertEquals("000000", pages.result.code);
        assertEquals(1, pages.running.size());
    }

    private static CardPages threeWrongPasswords(String cookie) throws Exception {
        CardPages pages = risk(cookie, "payPassword");
        // Types 654320, 654321 and 654322 in turn. Each is wrong for the account, so the third
        // rejection brings up the error-tip dialog the callers inspect.
        for (int i = 0; i < 3; i++) {
            pages.type(R.id.et_token, "65432" + i);
            pages.click(R.id.btn_riskverify_token_c);
        }
        return pages;
    }

    /** The third wrong password in a row offers face verification or another try; the right one then passes. */
    @Test
    public void threeWrongPasswordsOfferAnotherTry() throws Exception {
        CardPages pages = threeWrongPasswords("j9-pwd3");
        PwdErrorTipFragment tip = pages.dialog(PwdErrorTipFragment.class);
        assertNotNull(tip);
        assertTrue(CardPages.text(tip.getView()).contains("支付密码已输错3次，输错5次将被锁定"));
        pages.clickText("重新输入密码");

        pages.type(R.id.et_token, "123456");
        pages.click(R.id.btn_riskverify_token_c);
        assertEquals("000000", pages.result.code);
    }

    /** The face the third wrong password offers passes for an account real-named by its card's holder; one without a real name is refused. */
    @Test
    public void theFacePassesForARealNameAndIsRefusedWithout() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Binds a card with a holder for the "j9-face" account so it counts as real-named. The
        // router and the cached identity info are then reset, so the risk flow does not reuse the
        // binding's state.
        AddCardTest.bindWithHolder("j9-face", "13800009001");
        ControllerRouter.clear();
        BaseData.identityInfo = null;
        CardPages named = faceAfterThreeWrongPasswords("j9-face");
        assertTrue(named.result.otherParams.optString("livenessId").startsWith("fv"));

        CardPages unnamed = faceAfterThreeWrongPasswords("j9-face-unnamed");
        // The account without a holder gets a message-only dialog instead of the face page.
        // Confirming that dialog ends the challenge with 060401.
        assertTrue(CardPages.text(unnamed.dialog(OnlyMessageFragment.class).getView()).contains("账户未实名"));
        unnamed.clickText("确定");
        assertEquals("060401", unnamed.result.code);
    }

    private static CardPages faceAfterThreeWrongPasswords(String cookie) throws Exception {
        CardPages pages = threeWrongPasswords(cookie);
        // Chooses face verification in the error tip, then starts it on the next page. The camera
        // permission granted by the caller lets the face page proceed.
        pages.clickText("人脸验证");
        pages.clickText("开始验证");
        return pages;
    }

    @Test
    public void theShortPasswordPasses() throws Exception {
        CardPages pages = risk("j9-short", "shortPayPassword");
        // typeGrid fills the six-cell short-password grid. The result is set with no separate
        // submit click.
        PayChooserTest.typeGrid(pages, R.id.et_risk_short_pwd, "123456");
        assertEquals("000000", pages.result.code);
    }

    /** The back key on the password page ends the challenge as its close does. */
    @Test
    public void theBackKeyEndsTheChallengeAsTheCloseDoes() throws Exception {
        CardPages pages = risk("i38-back", "payPassword");
        // The back key goes to the dialog itself, not to the activity. The result is read only
        // after pages.run().
        pages.dialog(RiskLongPwdFragment.class).getDialog().onBackPressed();
        pages.run();
        assertEquals("FC0000", pages.result.code);
    }

    /** Without a mobile the code goes to the account's, which the page shows masked. */
    @Test
    public void theTextedCodePasses() throws Exception {
        CardPages pages = risk("j9-sms", "sms");
        assertNotNull(pages.dialog(RiskSmsFragment.class));
        String tip = ((TextView) pages.find(R.id.tv_sms_tip)).getText().toString();
        // The tip masks the middle four digits of the account's mobile, matching for example
        // 138****1234.
        assertTrue(tip, tip.matches("验证码已发送至:138\\*{4}\\d{4}"));
        pages.type(R.id.et_risk_sms, EpayRiskServer.smsTo("j9-sms"));
        assertEquals("000000", pages.result.code);
    }

    /** The account's own code ("verifyUrs"): a wrong one shows the service's error, the right one's login passes the risk. */
    @Test
    public void theAccountsOwnCodePassesAfterAWrongOne() throws Exception {
        CardPages pages = CardPages.route("risk", "{\"challengeType\":\"sms\",\"riskType\":\"ursSms\",\"userCredentials\":{\"cookie\":\"j9-urs\"}}");
        String tip = ((TextView) pages.find(R.id.tv_sms_tip)).getText().toString();
        assertTrue(tip, tip.matches("已发送至:acc\\w\\*{4}\\w{2}"));
        String code = AccountSignInServer.smsTo("j9-urs");
        // Picks a code that cannot match: 000001 when the sent code is 000000, otherwise 000000.
        pages.type(R.id.et_risk_sms, code.equals("000000") ? "000001" : "000000");
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertNull(pages.result);

        pages.type(R.id.et_risk_sms, code);
        assertEquals("000000", pages.result.code);
    }

    @Test
    public void theEnrolledFingerPassesWithTheTokenOpeningGave() throws Exception {
        FingerprintSensor.set(FingerprintSensor.State.ENROLLED);
        // Routes the "finger" controller with type 5 for this cookie first. The fingerprint
        // challenge that follows on the same cookie relies on the token this step gave.
        CardPages open = CardPages.route("finger", "{\"type\":5,\"userCredentials\":{\"cookie\":\"j9-finger\"}}");
        assertEquals("000000", open.result.code);

        CardPages pages = risk("j9-finger", "fingerprint");
        assertEquals("000000", pages.result.code);
    }

    /** A finger the sensor refuses until it locks out falls back to the short password. */
    @Test
    public void aRefusedFingerFallsBackToTheShortPassword() throws Exception {
        FingerprintSensor.set(FingerprintSensor.State.ENROLLED);
        // The sensor is enrolled but never recognises, so repeated refusals lock it out. The
        // challenge then shows the short-password dialog without reporting a result.
        FingerprintSensor.setRecognises(false);
        CardPages pages = risk("j9-finger-locked", "fingerprint");
        assertNull(pages.result);
        assertTrue(pages.dialog(RiskShortPwdFragment.class) != null);
    }
}
