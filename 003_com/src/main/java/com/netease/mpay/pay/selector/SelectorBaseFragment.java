/*
 * Declares what a channel-selector fragment offers its host: reading the chosen channel,
 * refreshing the channel list, and selecting a channel by key. It also holds SelectorArgs, the
 * input bundle, and the callback through which a selection is reported. SelectorFragment
 * implements it by copying SelectorArgs into a ChannelListFragment's state.
 */
package com.netease.mpay.pay.selector;

import androidx.fragment.app.Fragment;

import com.netease.mpay.Logger;
import com.netease.mpay.pay.selector.model.ChannelKey;
import com.netease.mpay.pay.selector.model.ChannelStyle;
import com.netease.mpay.pay.payment.PaymentType;
import com.netease.mpay.server.response.OrderInit;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectorBaseFragment extends Fragment {
    public abstract OrderInit.PayChannel getSelectedChannel();

    public abstract void setChannels(List<OrderInit.PayChannel> channels);

    public abstract void selectChannel(String channelKey);

    public interface OnChannelSelectedListener {
        void onSelected(ChannelKey channelKey);

        /**
         * Fallback that only logs, so a SelectorArgs whose listener is never set still has a
         * non-null one to call.
         */
        OnChannelSelectedListener DEFAULT = new OnChannelSelectedListener() {
            @Override
            public void onSelected(ChannelKey channelKey) {
                Logger.log("PLACE_HOLDER warning: OnSelectedListener.onSelect()");
            }
        };
    }

    // 渠道选择入参
    public static class SelectorArgs {
        public ChannelStyle style = ChannelStyle.DEFAULT;
        public List<OrderInit.PayChannel> channels = new ArrayList<>();
        public int visibleCount;

        public String selectedKey = "";
        public PaymentType payType = PaymentType.DEFAULT; // current payment type
        public OnChannelSelectedListener listener = OnChannelSelectedListener.DEFAULT;

        public OrderInit.PayChannel getDefaultChannel() {
            OrderInit.PayChannel defaultChannel = OrderInit.findChannel(channels, "epay");
            if (defaultChannel == null) {
                defaultChannel = OrderInit.PayChannel.EMPTY;
            }
            return defaultChannel;
        }

        /**
         * Returns a new list in the original order without every channel whose key is "epay"; a
         * channel with a null key is kept.
         */
        public List<OrderInit.PayChannel> getNonEpayChannels() {
            List<OrderInit.PayChannel> ret = new ArrayList<>();
            for (OrderInit.PayChannel channel : channels) {
                if (!"epay".equals(channel.channelKey)) {
                    ret.add(channel);
                }
            }
            return ret;
        }
    }
}
