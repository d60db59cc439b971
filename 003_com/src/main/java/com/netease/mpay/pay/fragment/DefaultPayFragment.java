/*
 * Shows a checkstand channel's name and discount hint above a pay button. A press either hands the
 * pay to the PayFragmentListener or, for a disabled channel, reports a not-available message
 * through the PayCallback. Every field comes from newInstance and is dereferenced once the view is
 * built, so the fragment must be made through it.
 */
package com.netease.mpay.pay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.mpay.R;
import com.netease.mpay.data.model.GameConfig;
import com.netease.mpay.intent.ChannelPayIntent;
import com.netease.mpay.pay.activity.PayCallback;
import com.netease.mpay.pay.listener.PayFragmentListener;
import com.netease.mpay.pay.selector.util.CommonUtil;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.SafeClickListener;

/**
 * The pay area of a channel paid by the checkstand: its name, its hint and the pay button.
 */
public class DefaultPayFragment extends Fragment {
    private GameConfig config;
    private ChannelPayIntent payIntent;
    private OrderInit.PayChannel channel;
    private PayCallback callback;
    private PayFragmentListener listener;

    public static Fragment newInstance(GameConfig config, ChannelPayIntent payIntent, OrderInit.PayChannel channel,
                                       PayCallback callback, PayFragmentListener listener) {
        DefaultPayFragment fragment = new DefaultPayFragment();
        fragment.config = config;
        fragment.payIntent = payIntent;
        fragment.channel = channel;
        fragment.callback = callback;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.netease_mpay__pay_fragment_default, container, false);
        ((TextView) view.findViewById(R.id.netease_mpay__pay_channel_name)).setText(channel.getName());
        CommonUtil.setTextOrHide(channel.getDiscountHint(), (TextView) view.findViewById(R.id.netease_mpay__pay_channel_desc));
        view.findViewById(R.id.netease_mpay__pay_confirm).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The channel's enabled flag decides; the pay then goes out with payIntent.channel
                // rather than the channel shown here.
                if (channel.isEnabled()) {
                    listener.onPay(payIntent.channel);
                } else {
                    callback.onMessage(getString(R.string.netease_mpay__function_not_available));
                }
            }
        }.debounced());
        return view;
    }
}
