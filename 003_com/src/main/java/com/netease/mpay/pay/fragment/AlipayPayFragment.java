package com.netease.mpay.pay.fragment;

import androidx.fragment.app.Fragment;

import com.netease.mpay.R;
import com.netease.mpay.data.model.AccountRecord;
import com.netease.mpay.data.model.GameConfig;
import com.netease.mpay.intent.ChannelPayIntent;
import com.netease.mpay.pay.activity.PayCallback;
import com.netease.mpay.pay.listener.PayFragmentListener;
import com.netease.mpay.server.response.OrderInit;

/**
 * The wallet app's channel when the app is not on the device: its QR channel's code, which the
 * user scans with the app on another device.
 */
public class AlipayPayFragment extends QrCodePayFragment {
    private OrderInit.PayChannel qrChannel;

    public static AlipayPayFragment newInstance(GameConfig config, AccountRecord account, ChannelPayIntent payIntent, OrderInit.PayChannel channel,
                                                PayCallback callback, PayFragmentListener listener) {
        return init(new AlipayPayFragment(), config, account, payIntent, channel, callback, listener);
    }

    public Fragment withQrChannel(OrderInit.PayChannel qrChannel) {
        this.qrChannel = qrChannel;
        return this;
    }

    @Override
    protected OrderInit.PayChannel qrChannel() {
        return qrChannel != null ? qrChannel : channel;
    }

    @Override
    protected String tip() {
        return getString(R.string.netease_mpay__alipay_not_installed);
    }
}
