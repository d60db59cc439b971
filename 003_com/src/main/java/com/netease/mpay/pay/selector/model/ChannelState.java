/*
 * Holds one channel's display state and picks among the sub-methods returned by
 * channel.getSubMethods(). It can give the first sub-method, the one at index state for the "epay"
 * key, the first one-step method, or all the others. None of these change the channel.
 */
package com.netease.mpay.pay.selector.model;

import com.netease.mpay.pay.payment.PaymentMode;
import com.netease.mpay.server.response.OrderInit;

import java.util.ArrayList;
import java.util.List;

public class ChannelState {
    public ChannelStyle style = ChannelStyle.DEFAULT;
    public OrderInit.PayChannel channel = OrderInit.PayChannel.EMPTY;
    public String key = "";
    public PaymentMode payType = PaymentMode.DEFAULT;

    public ChannelState copy() {
        ChannelState st = new ChannelState();
        st.style = style;
        st.channel = channel;
        st.key = key;
        st.payType = payType;
        return st;
    }

    /**
     * Returns null for an empty sub-method list rather than throwing.
     */
    public OrderInit.SubPayMethod getFirstChannel() {
        OrderInit.SubPayMethodList methods = channel.getSubMethods(); //得到支付方式
        List<OrderInit.SubPayMethod> list = methods.subMethods;
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Uses methods.state as an index, only when key is "epay": with three methods, state 2 returns
     * the third, while -1 or 3 returns null.
     */
    public OrderInit.SubPayMethod getEpayChannel() {
        OrderInit.SubPayMethodList methods = channel.getSubMethods(); //得到支付方式
        if ("epay".equals(key)) {
            if (methods.state >= 0 && methods.state < methods.subMethods.size()) {
                return methods.subMethods.get(methods.state);
            }
        }
        return null;
    }

    public OrderInit.SubPayMethod findPreferredChannel() {
        OrderInit.SubPayMethodList methods = channel.getSubMethods(); //得到支付方式

        for (OrderInit.SubPayMethod method : methods.subMethods) {
            if (method.isOneStepType()) {
                return method;
            }
        }
        return null;
    }

    /**
     * Works on a copy so the channel's own list is untouched; remove drops only the first element
     * equal to the preferred method.
     */
    public List<OrderInit.SubPayMethod> getOtherChannels() {
        OrderInit.SubPayMethodList methods = channel.getSubMethods(); //得到支付方式
        List<OrderInit.SubPayMethod> list = new ArrayList<>(methods.subMethods);

        OrderInit.SubPayMethod best = findPreferredChannel();
        if (best != null) {
            list.remove(best);
        }
        return list;
    }

    static public final ChannelState EMPTY = new ChannelState();
}
