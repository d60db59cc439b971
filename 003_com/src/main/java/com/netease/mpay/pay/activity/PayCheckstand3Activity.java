/*
 * Order checkstand with one pay button and a selector fragment, in a large or normal layout.
 * prepareChannels fills a local channel list from the order, folding an "alipay"/"alipayqr" pair
 * with the same display name into one entry. refreshChannels inflates the layout once and creates
 * or updates the selector with that list. Each selection from the fragment calls updateButtons,
 * which refreshes the pay button, bonus label and amount texts. The pay button and the fragment's
 * payment callbacks both reach payWith, and results go to createPayCallback.
 */
package com.netease.mpay.pay.activity;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.mpay.AppUtils;
import com.netease.mpay.Logger;
import com.netease.mpay.PayChannelUtil;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.PayOrderIntent;
import com.netease.mpay.net.request.PayRequest;
import com.netease.mpay.pay.listener.PaymentType;
import com.netease.mpay.pay.selector.LargeSelectorFragment;
import com.netease.mpay.pay.selector.SelectorBaseFragment;
import com.netease.mpay.pay.selector.SelectorFragment;
import com.netease.mpay.pay.selector.model.ChannelKey;
import com.netease.mpay.pay.selector.model.ChannelStyle;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.AlipayOptions;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.UiTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayCheckstand3Activity extends SelectPayChannelBaseActivity {

    /**
     * Maps an original channel key to its alternative key; prepareChannels reads it to merge pairs
     * that display the same name.
     */
    private static final Map<String, String> ALTERNATIVE_CHANNELS = new HashMap<String, String>() {
        {
            put("alipay", "alipayqr");
        }
    };

    private View checkstandView;
    private Button payButton;
    private Button payDisabledButton;
    private TextView realAmountText;
    private TextView originAmountText;
    private TextView bonusText;
    private SelectorBaseFragment channelSelector;
    /**
     * The same list object is passed to the selector in SelectorArgs and in setChannels.
     * prepareChannels clears and refills it in place.
     */
    private final List<OrderInit.PayChannel> channels = new ArrayList<>();

    public PayCheckstand3Activity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Lets selector fragments start external pay, pay through the base flow or report a result
     * without holding a reference to this activity.
     */
    private final PaymentType channelListener = new PaymentType() {

        @Override
        public void onExternalPay(PayRequest.Extra additionalInfo, String result, boolean success, PayResultListener payEventListener) {
            PayCheckstand3Activity.this.startExternalPay(additionalInfo, result, success, payEventListener);
        }

        @Override
        public void onPay(OrderInit.PayChannel paidChannel) {
            payWith(paidChannel, false);
        }

        @Override
        public void onPayResult(OrderInit.PayChannel payChannel, int callbackCode, PaymentResult paymentResult, String message) {
            // Builds a new callback for the channel and hands it the result at once.
            createPayCallback(payChannel).onResult(callbackCode, paymentResult, message);
        }
    };

    private final SelectorBaseFragment.OnChannelSelectedListener channelSelectListener = new SelectorBaseFragment.OnChannelSelectedListener() {
        @Override
        public void onSelected(ChannelKey channel) {
            Logger.debug("SelectPayChannel3Activity: onSelect: " + channel);
            // Maps the fragment's ChannelKey back to a PayChannel from the order before refreshing
            // the buttons; a null result is allowed.
            updateButtons(order.getChannelForRequest(channel));
        }
    };

    private ChannelStyle buildChannelParams() {
        ChannelStyle params = new ChannelStyle();
        params.orderId = ((PayOrderIntent) intentData).orderId;
        params.config = ((PayOrderIntent) intentData).getConfig();
        params.account = account;
        params.requestInfo = ((PayOrderIntent) intentData).getRequestInfo();
        return params;
    }

    /**
     * Runs all three view updates for one selection, in the same way after a selection event and
     * after a refresh.
     */
    private void updateButtons(OrderInit.PayChannel channel) {
        updatePayButton(channel);
        updateBonusText(channel);
        updateAmountText(channel);
    }

    /**
     * In pay-button mode the label is "go to prepay" (tracked as "deposit") when the ecard balance
     * is low. Otherwise it is one-step pay when the channel supports it, and plain confirm ("pay")
     * otherwise, including for a null channel. Outside that mode the disabled button is shown: an
     * enabled QR channel reads "scan QR code to pay", and anything else reads "function not
     * available".
     */
    private void updatePayButton(OrderInit.PayChannel channel) {
        if (isPayButtonMode(channel)) {
            int resId = R.string.netease_mpay__confirm_pay;
            String type = "pay";
            if (channel != null) {
                if (channel.isEcardBalanceLow()) {
                    resId = R.string.netease_mpay__goto_prepay;
                    type = "deposit";
                } else if (channel.isOneStepPay()) {
                    resId = R.string.netease_mpay__one_step_pay;
                    type = "one_step_pay";
                }
            }

            payButton.setText(resId);
            UiTracker.getInstance().bindButton(payButton, type);

            payButton.setVisibility(View.VISIBLE);
            payDisabledButton.setVisibility(View.GONE);
        } else {
            int resId;
            // The channel is non-null here, because isPayButtonMode returns true for null.
            if (PayChannelUtil.isQrCodePay(channel.channelKey) && channel.isEnabled()) {
                resId = R.string.netease_mpay__scan_qrcode_pay;
            } else {
                resId = R.string.netease_mpay__function_not_available;
            }
            payDisabledButton.setText(resId);

            payButton.setVisibility(View.GONE);
            payDisabledButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null view is skipped; otherwise the label is shown only for an enabled channel with a
     * non-empty extra label. In all other cases it is cleared and hidden.
     */
    private void updateBonusText(OrderInit.PayChannel channel) {
        if (bonusText == null) {
            return;
        }

        if (channel != null && channel.isEnabled()) {
            String reductionText = channel.getExtraLabel();
            if (!TextUtils.isEmpty(reductionText)) {
                bonusText.setText(reductionText);
                bonusText.setVisibility(View.VISIBLE);
                return;
            }
        }

        bonusText.setText("");
        bonusText.setVisibility(View.GONE);
    }

    /**
     * For an enabled channel with a short description, the real amount shows that description in
     * colour p14 and the struck-through origin amount shows the display name. Without a
     * description, the real amount shows the display name in p33 and the origin is hidden. A null
     * or disabled channel shows its display name, or the order's channel name when null, and
     * leaves the colour unchanged.
     */
    private void updateAmountText(OrderInit.PayChannel channel) {
        if (originAmountText == null || realAmountText == null) {
            return;
        }

        if (channel != null && channel.isEnabled()) {
            String reductionText = channel.getShortDescription();
            boolean hasReduction = !TextUtils.isEmpty(reductionText);

            realAmountText.setText(formatAmount(!hasReduction ? channel.getDisplayName() : reductionText));
            if (!largeLayout) {
                realAmountText.setTextColor(ResourceUtils.getColor(hasReduction ? R.color.netease_mpay__font_p14 : R.color.netease_mpay__font_p33));
            }

            originAmountText.setText(formatAmount(hasReduction ? channel.getDisplayName() : ""));
            originAmountText.setVisibility(hasReduction ? View.VISIBLE : View.GONE);
        } else {
            realAmountText.setText(formatAmount(channel != null ? channel.getDisplayName() : order.getChannelName()));
            originAmountText.setText("");
            originAmountText.setVisibility(View.GONE);
        }
    }

    /**
     * Same inflate-once rule as in the other checkstand: refresh=false with an existing view
     * returns early, and otherwise every view field is looked up again.
     */
    private void showCheckstand(boolean refresh) {
        if (checkstandView != null && !refresh) {
            return;
        }

        activity.setContentView(R.layout.netease_mpay__pay_checkstand3);
        setBackVisible(true);
        setCloseVisible(false);
        // The title text and the game icon are set only in the large layout.
        setTitleText(largeLayout ? ResourceUtils.getString(activity, R.string.netease_mpay__pay) : "");

        checkstandView = activity.findViewById(R.id.netease_mpay__pay_checkstand3);
        payButton = (Button) activity.findViewById(R.id.netease_mpay__pay);
        payDisabledButton = (Button) activity.findViewById(R.id.netease_mpay__pay_disabled);

        realAmountText = (TextView) activity.findViewById(R.id.netease_mpay__order_amount_real);
        realAmountText.setText(formatAmount(order.getChannelName()));

        originAmountText = (TextView) activity.findViewById(R.id.netease_mpay__order_amount_origin);
        // ORs in the strike-through flag so the existing paint flags are kept.
        originAmountText.setPaintFlags(originAmountText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        bonusText = (TextView) activity.findViewById(R.id.netease_mpay__product_name_bonus);

        // game icon
        Drawable logoDrawable = GameIconLoader.getIcon(activity);
        if (logoDrawable != null && largeLayout) {
            ((ImageView) activity.findViewById(R.id.netease_mpay__game_icon)).setImageDrawable(logoDrawable);
        }
        ((TextView) activity.findViewById(R.id.netease_mpay__product_name)).setText(order.productName);
        ((TextView) activity.findViewById(R.id.netease_mpay__user)).setText(account.name);

        // Reads the selection at click time: a null or disabled channel gets the select-channel
        // toast instead of payWith.
        payButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                OrderInit.PayChannel channel = getSelectedChannel();
                if (channel != null && channel.isEnabled()) {
                    payWith(channel, false);
                } else {
                    toast(ResourceUtils.getString(activity, R.string.netease_mpay__select_pay_channel));
                }
            }
        }.debounced());
    }

    /**
     * True for a null channel or an enabled non-QR channel. Disabled channels and QR channels use
     * the disabled button instead.
     */
    private static boolean isPayButtonMode(OrderInit.PayChannel channel) {
        return channel == null || (channel.isEnabled() && !PayChannelUtil.isQrCodePay(channel.channelKey));
    }

    @Override
    protected void filterChannels(String filter) {
        if (channelSelector != null) {
            channelSelector.selectChannel(filter);
        }
    }

    /**
     * Follows the same reuse-or-rebuild rule as the other checkstand. The fragment gets the
     * prepared local list, not order.channels.
     */
    @Override
    protected void refreshChannels(boolean checkstandUpdated) {

        if (order == null) {
            return;
        }

        showCheckstand(checkstandUpdated);
        checkstandView.setVisibility(View.VISIBLE);

        stateHolder.setState(SelectPayChannelBaseActivity.State.STATE_SELECTOR);

        final FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        channelSelector = (SelectorBaseFragment) supportFragmentManager.findFragmentById(R.id.netease_mpay__pay_channel_selector3);

        if (channelSelector == null || checkstandUpdated) {

            SelectorBaseFragment.SelectorArgs params = new SelectorBaseFragment.SelectorArgs();
            params.style = buildChannelParams();
            params.channels = channels;
            params.visibleCount = order.visibleCount;
            // Uses order.defaultChannel after prepareChannels may have remapped it from "alipayqr"
            // to "alipay".
            params.selectedKey = order.defaultChannel;
            params.payType = channelListener;
            params.listener = channelSelectListener;

            // largeLayout picks the fragment class, and it also picks the title and icon handling
            // in showCheckstand.
            channelSelector = largeLayout
                    ? LargeSelectorFragment.create(params)
                    : SelectorFragment.create(params);

            supportFragmentManager.beginTransaction()
                    .replace(R.id.netease_mpay__pay_channel_selector3, channelSelector)
                    .commitAllowingStateLoss();
        } else {
            // Resyncs the buttons straight away from the existing fragment's current selection.
            channelSelector.setChannels(channels);
            updateButtons(getSelectedChannel());
        }
    }

    @Override
    protected OrderInit.PayChannel getSelectedChannel() {
        return channelSelector != null ? channelSelector.getSelectedChannel() : null;
    }

    @Override
    protected void restoreSelection() {
        if (channelSelector != null) {
            channelSelector.setChannels(channels);
            updateButtons(getSelectedChannel());
        }
    }

    /**
     * Copies the order's channels, then handles each key pair whose two channels both exist with
     * the same display name. The original channel gets hasNewPayFlag, only one entry is kept at
     * the earlier of the two positions, and a default of the alternative key becomes the original
     * key.
     */
    @Override
    protected void prepareChannels() {
        channels.clear();
        channels.addAll(order.channels);

        for (Map.Entry<String, String> entry : ALTERNATIVE_CHANNELS.entrySet()) {
            OrderInit.PayChannel oldChannel = order.getChannelByKey(entry.getKey());
            OrderInit.PayChannel newChannel = order.getChannelByKey(entry.getValue());

            if (oldChannel == null || newChannel == null) {
                continue;
            }

            if (TextUtils.equals(newChannel.getDisplayName(), oldChannel.getDisplayName())) {

                // The alternative channel duplicates the old one: flag the old channel and keep only one entry.
                oldChannel.hasNewPayFlag = true;

                int oldChannelIndex = channels.indexOf(oldChannel);
                int newChannelIndex = channels.indexOf(newChannel);
                if (oldChannelIndex >= 0 && newChannelIndex >= 0) {
                    // Example: [alipayqr, wechat, alipay] has newIndex 0 and oldIndex 2. set(0,
                    // alipay) gives [alipay, wechat, alipay], and remove(2) leaves [alipay,
                    // wechat]. With [alipay, alipayqr] the alipayqr entry is simply removed.
                    if (newChannelIndex < oldChannelIndex) {
                        // Move the old channel into the new channel's position.
                        channels.set(newChannelIndex, oldChannel);
                        // Removes by index, and oldChannelIndex is larger than the slot just
                        // overwritten, so the trailing copy goes.
                        channels.remove(oldChannelIndex);
                    } else {
                        // Remove the new channel.
                        channels.remove(newChannel);
                    }
                }

                if (TextUtils.equals(entry.getValue(), order.defaultChannel)) {
                    // Replace the default selected channel.
                    order.defaultChannel = entry.getKey();
                }
            }
        }

        // This runs only when the app is installed and app pay is not disabled. The alipay flag is
        // cleared, and alipayqr is dropped when both are available.
        if (AppUtils.isAlipayInstalled(activity) && !AlipayOptions.isAppPayDisabled()) {
            // Remove the new alipay channel (alipayqr) since it is unnecessary while the old alipay channel is available.
            OrderInit.PayChannel alipayChannel = OrderInit.findAvailableChannel(channels, "alipay");
            OrderInit.PayChannel alipayQrChannel = OrderInit.findAvailableChannel(channels, "alipayqr");
            if (alipayChannel != null && alipayChannel.hasNewPayFlag) {
                Logger.info("Reset alipayChannel.hasQrCodePay because alipay is installed");
                alipayChannel.hasNewPayFlag = false;
            }
            if (alipayChannel != null && alipayQrChannel != null) {
                Logger.info("Remove alipayQrChannel because alipay is installed");
                channels.remove(alipayQrChannel);
            }
        }
    }
}
