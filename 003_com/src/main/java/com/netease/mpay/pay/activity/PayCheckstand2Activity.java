/*
 * Order checkstand that pairs a channel selector fragment with a pay fragment for the chosen
 * channel. refreshChannels inflates the layout through showCheckstand and then either creates a
 * ChannelSelectorFragment in the selector container or updates the one already there. Clicking a
 * channel updates the amount text and replaces the info container with a fragment chosen by
 * createPayFragment. That fragment's listener routes back into startExternalPay, payWith and the
 * notifier. The selector's switch listener hides the info container while the selector is
 * switched.
 */
package com.netease.mpay.pay.activity;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.mpay.AppUtils;
import com.netease.mpay.Logger;
import com.netease.mpay.PayChannelUtil;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.ChannelPayIntent;
import com.netease.mpay.intent.PayOrderIntent;
import com.netease.mpay.net.request.PayRequest;
import com.netease.mpay.pay.channel.ChannelAdapter;
import com.netease.mpay.pay.channellist.ChannelSelectorFragment;
import com.netease.mpay.pay.fragment.AlipayPayFragment;
import com.netease.mpay.pay.fragment.DefaultPayFragment;
import com.netease.mpay.pay.fragment.QrCodePayFragment;
import com.netease.mpay.pay.listener.PayFragmentListener;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.UiTracker;

public class PayCheckstand2Activity extends SelectPayChannelBaseActivity {

    /**
     * A non-null value marks the layout as inflated; showCheckstand uses it to skip inflating
     * again.
     */
    private View checkstandView;
    private TextView amountText;
    private ChannelSelectorFragment channelSelector;

    public PayCheckstand2Activity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Picks the pay fragment for a channel. A QR-code channel gets QrCodePayFragment. "alipay"
     * without the app installed gets AlipayPayFragment with the QR channel attached, but only when
     * an "alipayqr" channel exists with the same display name. Everything else falls back to
     * DefaultPayFragment, including alipay when the alipayqr display name differs.
     */
    private Fragment createPayFragment(OrderInit.PayChannel payChannel,
                                       PayCallback payEventListener,
                                       PayFragmentListener payFragmentListener) {

        ChannelPayIntent payIntentData = new ChannelPayIntent(((PayOrderIntent) intentData).getGameId(), account.id, ((PayOrderIntent) intentData).orderId, payChannel, ((PayOrderIntent) intentData).scene);

        Fragment payFragment = null;
        if (PayChannelUtil.isQrCodePay(payChannel.channelKey)) {
            payFragment = QrCodePayFragment.newInstance(((PayOrderIntent) intentData).getConfig(), account, payIntentData, payChannel, payEventListener, payFragmentListener);
        } else if ("alipay".equals(payChannel.channelKey) && !AppUtils.isAlipayInstalled(activity)) {
            // Tracked every time this branch runs, even when the fragment ends up as
            // DefaultPayFragment.
            UiTracker.getInstance().trackChannel(activity, "alipay");

            OrderInit.PayChannel qrChannel = order.getChannelByKey("alipayqr");
            if (qrChannel != null && TextUtils.equals(qrChannel.getDisplayName(), payChannel.getDisplayName())) {
                payFragment = AlipayPayFragment.newInstance(((PayOrderIntent) intentData).getConfig(), account, payIntentData, payChannel, payEventListener, payFragmentListener)
                        .withQrChannel(qrChannel);
            }
        }

        if (payFragment == null) {
            payFragment = DefaultPayFragment.newInstance(((PayOrderIntent) intentData).getConfig(), payIntentData, payChannel, payEventListener, payFragmentListener);
        }

        return payFragment;
    }

    /**
     * When refresh is false and the view exists, this does nothing. Otherwise setContentView
     * replaces the whole tree, and checkstandView and amountText are looked up again from the new
     * views.
     */
    private void showCheckstand(boolean refresh) {
        if (checkstandView != null && !refresh) {
            return;
        }

        activity.setContentView(R.layout.netease_mpay__pay_checkstand2);
        setBackVisible(true);
        setCloseVisible(false);
        setTitleText(ResourceUtils.getString(activity, R.string.netease_mpay__pay));

        checkstandView = activity.findViewById(R.id.netease_mpay__pay_checkstand2);
        amountText = (TextView) activity.findViewById(R.id.netease_mpay__order_amount);
        // Shows the order's channel name until a channel click replaces it with that channel's
        // display name.
        amountText.setText(formatAmount(order.getChannelName()));
        // game icon
        Drawable logoDrawable = GameIconLoader.getIcon(activity);
        if (logoDrawable != null) {
            ((ImageView) activity.findViewById(R.id.netease_mpay__game_icon)).setImageDrawable(logoDrawable);
        }
        ((TextView) activity.findViewById(R.id.netease_mpay__product_name)).setText(order.productName);
        ((TextView) activity.findViewById(R.id.netease_mpay__user)).setText(account.name);
    }

    /**
     * Forwards to the selector and is a no-op before one exists.
     */
    @Override
    protected void filterChannels(String filter) {
        if (channelSelector != null) {
            channelSelector.selectChannel(filter);
        }
    }

    /**
     * Does nothing without an order. Otherwise it makes sure the checkstand is shown, sets the
     * state to STATE_SELECTOR, and then reuses or rebuilds the selector. A checkstandUpdated call
     * always builds a new fragment, because showCheckstand has just replaced the layout it lived
     * in.
     */
    @Override
    protected void refreshChannels(boolean checkstandUpdated) {

        if (order == null) {
            return;
        }

        showCheckstand(checkstandUpdated);
        checkstandView.setVisibility(View.VISIBLE);
        onCheckstandShown();

        stateHolder.setState(SelectPayChannelBaseActivity.State.STATE_SELECTOR);

        final View channelInfoView = activity.findViewById(R.id.netease_mpay__pay_channel_info2);
        final FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        // Looking up by container id lets a fragment already attached to the FragmentManager be
        // reused, not duplicated.
        channelSelector = (ChannelSelectorFragment) supportFragmentManager.findFragmentById(R.id.netease_mpay__pay_channel_selector2);

        if (channelSelector == null || checkstandUpdated) {
            channelSelector = ChannelSelectorFragment.newInstance(((PayOrderIntent) intentData).getConfig(),
                    order.channels, order.defaultChannel, new ChannelAdapter.OnChannelClickListener() {
                        @Override
                        public void onChannelClick(OrderInit.PayChannel payChannel) {
                            Logger.debug("SelectPayChannel2Activity onPayChannelSelected: " + payChannel);
                            amountText.setText(formatAmount(payChannel.getDisplayName()));
                            PayFragmentListener payFragmentListener = new PayFragmentListener() {
                                @Override
                                public void onExternalPay(PayRequest.Extra additionalInfo, String result, boolean success, PayResultListener payEventListener) {
                                    PayCheckstand2Activity.this.startExternalPay(additionalInfo, result, success, payEventListener);
                                }

                                @Override
                                public void onPay(OrderInit.PayChannel paidChannel) {
                                    payWith(paidChannel, false);
                                }

                                @Override
                                public void onMessage(String message) {
                                    getNotifier().show(message);
                                }
                            };

                            // Each click builds a fresh pay callback for the clicked channel.
                            Fragment payFragment = createPayFragment(payChannel, createPayCallback(payChannel), payFragmentListener);
                            // commitAllowingStateLoss does not throw if the activity state was
                            // already saved, but the replacement can then be lost.
                            supportFragmentManager.beginTransaction()
                                .replace(R.id.netease_mpay__pay_channel_info2, payFragment)
                                .commitAllowingStateLoss();
                        }
            }, new ChannelSelectorFragment.OnSwitchListener() {
                @Override
                public void onSwitched(boolean switched) {
                    Logger.debug("SelectPayChannel2Activity onSelector2FragmentSwitched: " + switched);
                    // switched=true hides the pay-channel info container, and false shows it
                    // again.
                    channelInfoView.setVisibility(switched ? View.GONE : View.VISIBLE);
                }
            }).setVisibleCount(order.visibleCount);

            supportFragmentManager.beginTransaction()
                    .replace(R.id.netease_mpay__pay_channel_selector2, channelSelector)
                    .commitAllowingStateLoss();
        } else {
            channelSelector.setChannels(order.channels);
        }
    }

    /**
     * Null until refreshChannels has created or found a selector.
     */
    @Override
    protected OrderInit.PayChannel getSelectedChannel() {
        return channelSelector != null ? channelSelector.getSelectedChannel() : null;
    }

    /**
     * Only pushes the order's channels back into an existing selector; it never creates one.
     */
    @Override
    protected void restoreSelection() {
        if (channelSelector != null) {
            channelSelector.setChannels(order.channels);
        }
    }
}
