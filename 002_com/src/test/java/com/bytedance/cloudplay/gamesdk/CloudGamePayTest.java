/*
 * Tests the pay scene's order flow through the dialogs it shows. start() inits the SDK and
 * registers a listener that turns each callback into a line in results, and next() waits for and
 * removes the oldest line, so each test asserts the callbacks in order. The tests cover an unpaid
 * order, an order the server already marks paid, an order refused before any dialog, the teenager
 * spending limit after real-name and guardian verification, and cancelling by closing the dialog.
 */
package com.bytedance.cloudplay.gamesdk;

import static com.bytedance.cloudplay.gamesdk.CloudGameHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.PayOrder;
import com.bytedance.cloudplay.gamesdk.api.scene.PayScene;
import com.bytedance.cloudplay.gamesdk.impl.scene.RealNameVerifyScene;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jaldalix.plugin.cloudgame.R;
import stubs.server.CloudGameServer;

@RunWith(RobolectricTestRunner.class)
public class CloudGamePayTest {
    @Rule
    public final CloudGameHost host = new CloudGameHost();

    /**
     * A thread-safe list, so next() can remove while callbacks add.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    private PayScene start() {
        host.init();
        PayScene pay = CloudGameHost.scene(PayScene.class);
        pay.setSceneListener(new PayScene.SceneListener() {
            @Override
            public void onSendPayOrderResult(Result result, String orderId) {
                results.add("order " + result.code + " " + orderId);
            }

            @Override
            public void onClientPayResult(Result result, String orderId) {
                results.add("client " + result.code + " " + orderId);
            }
        });
        return pay;
    }

    private String next() {
        await(() -> !results.isEmpty());
        return results.remove(0);
    }

    /**
     * Waits until a dialog exists and is showing, then returns the latest one.
     */
    private static Dialog dialog() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    // S2-J8: the order dialog's pay creates the order; the client then reports it unpaid
    @Test
    public void orderIsCreatedAndReportedUnpaid() {
        // The amount is given in hundredths of a yuan: 600 is shown as ¥6.00.
        start().sendPayOrder(new PayOrder("o-1", 600, "g-1", "60 钻石", "{}"));
        Dialog confirm = dialog();
        assertEquals("¥6.00", ((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
        // The right button pays; the order is created first, then the client reports it.
        confirm.findViewById(R.id.dialog_right).performClick();
        assertEquals("order 0 o-1", next());
        // The server has not marked o-1 paid, so the client result is PAY_CANCEL.
        assertEquals("client " + Result.PAY_CANCEL.code + " o-1", next());
    }

    // S2-J8: an order the client already paid is a success; an invalid order is refused before the dialog
    @Test
    public void alreadyPaidOrderSucceeds() {
        PayScene pay = start();
        // Marked before sending, so the client finds o-2 already paid and the outcome is
        // RESULT_OK.
        CloudGameServer.markPaid("o-2");
        PayOrder order = new PayOrder("o-2", 600, "g-1", "60 钻石", "");
        pay.sendPayOrder(order);
        dialog().findViewById(R.id.dialog_right).performClick();
        assertEquals("order 0 o-2", next());
        assertEquals(PayOrder.RESULT_OK, order.getOutcome());
        // An amount of 0 is refused before any dialog, so next() gets EMPTY_ORDER_INFO without a
        // click.
        pay.sendPayOrder(new PayOrder("o-3", 0, "g-1", "60 钻石", ""));
        assertEquals("order " + Result.EMPTY_ORDER_INFO.code + " o-3", next());
    }

    // S2-J8: a 12-year-old's 60 yuan order is over the limit: the tip is shown and its button ends the order
    @Test
    public void teenagerLimitShowsTip() {
        PayScene pay = start();
        RealNameVerifyScene realName = CloudGameHost.scene(RealNameVerifyScene.class);
        // idNumber(12) yields a valid ID number whose birth date is twelve years and thirty days
        // before today, so the player counts as 12.
        String minor = CloudGameHost.idNumber(12);
        // The minor verifies, then a 40-year-old guardian verifies and confirms for the minor,
        // which makes the account a 12-year-old's.
        realName.auth("王小二", minor, RealNameVerifyScene.AUTH_TYPE_REAL_NAME);
        realName.auth("王大二", CloudGameHost.idNumber(40), RealNameVerifyScene.AUTH_TYPE_GUARDIAN);
        realName.guardianConfirm(minor);
        // the guardian's consent ends with the success dialog
        await(() -> ShadowDialog.getLatestDialog() != null && ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_content)).getText().toString().contains("已完成实名认证"));
        // 6000 hundredths is 60 yuan, over the 50-yuan single top-up limit for this age, so paying
        // shows the limit tip instead of completing.
        PayOrder order = new PayOrder("o-4", 6000, "g-2", "600 钻石", "");
        pay.sendPayOrder(order);
        dialog().findViewById(R.id.dialog_right).performClick();
        await(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString()
                .contains("单次充值金额不得超过50元"));
        assertEquals(PayOrder.RESULT_TEENAGER, order.getOutcome());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        // Only the prefix is checked, so any text after the order id passes.
        assertTrue(next().startsWith("order " + Result.PAY_ADDICTION.code + " o-4"));
    }

    // S2-J8: closing the order dialog cancels the order
    @Test
    public void closingTheDialogCancels() {
        start().sendPayOrder(new PayOrder("o-5", 600, "g-1", "60 钻石", ""));
        // The left button closes the order dialog, which ends the order with CANCEL.
        dialog().findViewById(R.id.dialog_left).performClick();
        assertEquals("order " + Result.CANCEL.code + " o-5", next());
    }
}
