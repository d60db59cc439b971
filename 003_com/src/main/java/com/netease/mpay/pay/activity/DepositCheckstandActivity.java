/*
 * Runs the deposit (top-up) checkstand. onCreate checks the deposit order in the intent, fills in
 * the user name, balance, optional ecard price and amount, and then opens the main channel list.
 * One ChannelListController is rebound between the main list and the full list. showMainChannel
 * and showAllChannel swap which container is visible and carry the current selection key across.
 * Channel clicks and each rebind call updatePayButtons. Pressing pay hands the selected enabled
 * channel to startPay, whose result closes the screen through finishWith. DepositState is set
 * active in onCreate and onResume and inactive in onPause.
 */
package com.netease.mpay.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.BasePayIntent;
import com.netease.mpay.intent.DepositIntent;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginEvent;
import com.netease.mpay.intent.PayEvent;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.pay.channel.ChannelAdapter;
import com.netease.mpay.pay.channel.ChannelListController;
import com.netease.mpay.pay.state.DepositState;
import com.netease.mpay.server.response.DepositOrderResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.ViewUtil;

public class DepositCheckstandActivity extends BasePayActivity {

    /**
     * Created in onCreate only after the deposit order check passes, so it stays null on the
     * early-return path. Both list modes share it, which is how one view reads back the selection
     * made in the other through getSelectedChannel.
     */
    private ChannelListController channelSelector;

    /**
     * At most one of payButton and payDisabledButton is visible, as set by updatePayButtons. Both
     * are looked up in onCreate before showMainChannel runs, because showMainChannel ends by
     * calling updatePayButtons.
     */
    private Button payButton;
    private Button payDisabledButton;

    public DepositCheckstandActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Hides the full-list container, shows the main one and binds the controller in
     * MAIN_PAY_CHANNEL mode with the order's channels, default channel and main channels. This
     * mode gets a show-more listener and no expand listener; the full view is the reverse.
     */
    private void showMainChannel(final DepositOrderResp resp, final String selectedChannelKey) {

        Logger.debug("showMainChannel : " + selectedChannelKey, resp);

        activity.findViewById(R.id.netease_mpay__all_channel).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__main_channel).setVisibility(View.VISIBLE);

        channelSelector.bind(activity, ((DepositIntent) intentData).getConfig(), ChannelListController.ListMode.MAIN_PAY_CHANNEL, (RecyclerView) activity.findViewById(R.id.netease_mpay__main_channel_list),
                resp.channels, selectedChannelKey, resp.defaultChannel, resp.mainChannels,
                new ChannelAdapter.OnChannelClickListener() {
                    @Override
                    public void onChannelClick(OrderInit.PayChannel payChannel) {
                        updatePayButtons(payChannel);
                    }
                },
                new ChannelListController.OnShowMoreListener() {
                    @Override
                    public void onShowMore() {
                        // The controller's show-more callback and the show-more button below both
                        // derive the key the same way, so the selection survives the switch. The
                        // key is null when nothing is selected.
                        OrderInit.PayChannel selectedChannel = channelSelector.getSelectedChannel();
                        String toSelect = selectedChannel != null ? selectedChannel.channelKey : null;
                        showAllChannel(resp, toSelect);
                    }
                }, null);

        LinearLayout showMoreButton = (LinearLayout) activity.findViewById(R.id.netease_mpay__show_more_channel);
        // The bottom margin is set to the space_15 dimension only in portrait and only when the
        // button's params are RelativeLayout params. Landscape keeps the margin from the layout.
        if (!ViewUtil.isLandscape((Context) activity) && showMoreButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) showMoreButton.getLayoutParams();
            lp.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_15);
            showMoreButton.setLayoutParams(lp);
        }

        showMoreButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                OrderInit.PayChannel selected = channelSelector.getSelectedChannel();
                String toSelect = selected != null ? selected.channelKey : null;
                showAllChannel(resp, toSelect);
            }
        }.debounced());

        // Syncs the buttons with whatever the controller reports as selected right after binding,
        // without waiting for a click.
        updatePayButtons(channelSelector.getSelectedChannel());
    }

    /**
     * Shows exactly one of the two footer controls: expanded=true hides nextPage and shows
     * showLess, and expanded=false does the opposite.
     */
    private void toggleViews(boolean expanded, View nextPage, View showLess) {
        nextPage.setVisibility(expanded ? View.GONE : View.VISIBLE);
        showLess.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    /**
     * Mirror of showMainChannel in ALL_PAY_CHANNEL mode. Instead of a show-more callback it passes
     * an expand listener that drives toggleViews. nextPage pages through the same RecyclerView,
     * and showLess goes back to the main view while keeping the current selection.
     */
    private void showAllChannel(final DepositOrderResp resp, final String selectedChannelKey) {

        Logger.debug("showAllChannel : " + selectedChannelKey, resp);

        activity.findViewById(R.id.netease_mpay__main_channel).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__all_channel).setVisibility(View.VISIBLE);

        final View nextPage = activity.findViewById(R.id.netease_mpay__next_page_channel);
        final View showLess = activity.findViewById(R.id.netease_mpay__show_less_channel);
        final RecyclerView allChannelList = (RecyclerView) activity.findViewById(R.id.netease_mpay__all_channel_list);

        channelSelector.bind(activity, ((DepositIntent) intentData).getConfig(), ChannelListController.ListMode.ALL_PAY_CHANNEL, allChannelList,
                resp.channels, selectedChannelKey, resp.defaultChannel, resp.mainChannels,
                new ChannelAdapter.OnChannelClickListener() {
                    @Override
                    public void onChannelClick(OrderInit.PayChannel payChannel) {
                        updatePayButtons(payChannel);
                    }
                },
                null,
                new ChannelListController.OnExpandListener() {
                    @Override
                    public void onExpandChanged(boolean expanded) {
                        toggleViews(expanded, nextPage, showLess);
                    }
                });
        nextPage.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Scrolls the same RecyclerView instance that was just bound.
                ChannelListController.scrollToNextPage(allChannelList);
            }
        });
        showLess.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                OrderInit.PayChannel selected = channelSelector.getSelectedChannel();
                String toSelect = selected != null ? selected.channelKey : null;
                showMainChannel(resp, toSelect);
            }
        }.debounced());

        updatePayButtons(channelSelector.getSelectedChannel());
    }

    /**
     * A null selection counts as payable: the active button is shown with the confirm-deposit
     * text. Only a non-null disabled channel switches to the disabled button. The pay click
     * handler in onCreate still rejects a null selection with a toast.
     */
    private void updatePayButtons(OrderInit.PayChannel selected) {
        if (selected != null && !selected.isEnabled()) {
            payButton.setVisibility(View.GONE);
            payDisabledButton.setVisibility(View.VISIBLE);
        } else {
            payButton.setText(R.string.netease_mpay__confirm_deposit);
            payButton.setVisibility(View.VISIBLE);
            payDisabledButton.setVisibility(View.GONE);
        }
    }

    /**
     * Goes through the protected parseIntent, so a subclass can supply its own DepositIntent.
     */
    @Override
    protected IntentData createIntentData(Intent data) {
        return parseIntent(data);
    }

    /**
     * After the base handling, only PayEvent results matter. If requestCode is 2 or the event is
     * final, the result goes to callback.deliver with the event's own order id. If the event is
     * not final and requestCode is 0, the screen finishes with the deposit order id and the
     * event's channel key. Any other non-final code, for example 1, does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, LoginEvent le) {
        super.onActivityResult(requestCode, resultCode, data, le);
        if (le instanceof PayEvent) {
            PayEvent pe = (PayEvent) le;
            if (2 != requestCode && !pe.isFinal()) {
                if (requestCode == 0) {
                    // Reads pe.channel.channelKey, so this path needs the event to carry a
                    // channel.
                    finishWith(new PayResultIntent((BasePayIntent) intentData)
                        .setOrderId(((DepositIntent) intentData).depositOrder.orderId)
                        .setResult(pe.code, pe.result, pe.message)
                        .setChannelKey(pe.channel.channelKey));
                }
            } else {
                callback.deliver(pe.orderId, pe.code, pe.result, pe.message);
            }
        }
    }

    /**
     * Pays the deposit order's id with an empty second argument and the flag false. Every onResult
     * finishes the screen with the status code, result, message and the paying channel's key.
     * onMessage shows a toast only for non-empty text.
     */
    void payWithChannel(final OrderInit.PayChannel payChannel) {
        startPay(((DepositIntent) intentData).depositOrder.orderId, "", payChannel, false, new PayCallback() {
            @Override
            public void onResult(int channelPayStatusCode, PaymentResult result, String msg) {
                finishWith(new PayResultIntent((BasePayIntent) intentData)
                        .setOrderId(((DepositIntent) intentData).depositOrder.orderId)
                        .setResult(channelPayStatusCode, result, msg)
                        .setChannelKey(payChannel.channelKey));
            }

            @Override
            public void onMessage(String message) {
                if (!TextUtils.isEmpty(message)) toast(message);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set before the null-order check, so the state is active even when onCreate returns
        // early; onPause clears it.
        DepositState.setActive(true);

        // Without a deposit order, no layout is set and the flow returns to the CONTINUE_PAY
        // target.
        if (((DepositIntent) intentData).depositOrder == null) {
            callback.returnTo(PayEvent.ReturnTarget.CONTINUE_PAY);
            return;
        }

        activity.setContentView(R.layout.netease_mpay__deposit_checkstand);
        setBackVisible(true);
        setCloseVisible(true);
        setTitleText(ResourceUtils.getString(activity, R.string.netease_mpay__recharge_title));

        channelSelector = new ChannelListController(activity);

        TextView userView = (TextView) activity.findViewById(R.id.netease_mpay__username);
        userView.setText(account.name);

        TextView balanceView = (TextView) activity.findViewById(R.id.netease_mpay__user_balance_amount);
        // The balance is shown as its raw value followed by the unit string.
        balanceView.setText(((DepositIntent) intentData).depositOrder.balance + ResourceUtils.getString(activity, R.string.netease_mpay__price_unit_dian));

        TextView prefixView = (TextView) activity.findViewById(R.id.netease_mpay__order_price_of_amount);
        // The ecard line appears only when the intent carries a non-empty ecardPrice. That price
        // is converted with parsePriceToFen before it is formatted into the template.
        if (!TextUtils.isEmpty(((DepositIntent) intentData).ecardPrice)) {
            prefixView.setText(ResourceUtils.formatString(activity, R.string.netease_mpay__ecard_need_balance_template, OrderInit.parsePriceToFen(((DepositIntent) intentData).ecardPrice)));
            prefixView.setVisibility(View.VISIBLE);
        } else {
            prefixView.setVisibility(View.GONE);
        }

        TextView amount = (TextView) activity.findViewById(R.id.netease_mpay__order_amount);
        amount.setText(OrderInit.formatPriceWithUnit(activity, ((DepositIntent) intentData).amount));

        payButton = (Button) activity.findViewById(R.id.netease_mpay__pay);
        payDisabledButton = (Button) activity.findViewById(R.id.netease_mpay__pay_disabled);
        // Checks the selection again at click time: a null or disabled channel produces the
        // select-channel toast instead of a payment.
        payButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                OrderInit.PayChannel selected = channelSelector.getSelectedChannel();
                if (selected == null || !selected.isEnabled()) {
                    toast(ResourceUtils.getString(activity, R.string.netease_mpay__select_pay_channel));
                    return;
                }
                payWithChannel(selected);
            }
        }.debounced());

        // The first view is always the main list, preselecting the order's defaultChannel.
        showMainChannel(((DepositIntent) intentData).depositOrder, ((DepositIntent) intentData).depositOrder.defaultChannel);
    }

    protected DepositIntent parseIntent(Intent data) {
        return new DepositIntent(data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the flag again on each resume, because onPause clears it.
        DepositState.setActive(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with setActive(true) in onCreate and onResume.
        DepositState.setActive(false);
    }

    /**
     * onContinueDeposit and onGameLaunch only map to CONTINUE_DEPOSIT and GAME return targets on
     * the callback.
     */
    @Override
    void onContinueDeposit() {
        callback.returnTo(PayEvent.ReturnTarget.CONTINUE_DEPOSIT);
    }

    @Override
    void onGameLaunch() {
        callback.returnTo(PayEvent.ReturnTarget.GAME);
    }
}
