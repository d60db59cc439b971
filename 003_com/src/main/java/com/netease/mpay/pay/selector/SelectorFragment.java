/*
 * Turns the host's SelectorArgs into a ChannelListState, hosts a ChannelListFragment in a child
 * container, and reports clicks back. A click goes from the list's adapter through
 * channelListener, which records selectedChannel and then calls args.listener. selectChannel and
 * setChannels pass through to the list fragment and do nothing until it exists.
 */
package com.netease.mpay.pay.selector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.R;
import com.netease.mpay.Logger;
import com.netease.mpay.pay.adapter.listener.OnChannelClickListener;
import com.netease.mpay.pay.selector.model.ChannelKey;
import com.netease.mpay.server.response.OrderInit;

import java.util.List;

public class SelectorFragment extends SelectorBaseFragment {
    /**
     * Null until onCreateView has run with args, which is why the forwarding methods check it
     * first.
     */
    private ChannelListFragment listFragment;
    private SelectorArgs args;
    /**
     * Null until the first click; selectChannel marks a channel in the list but does not change
     * this field.
     */
    private OrderInit.PayChannel selectedChannel;

    /**
     * args must be set here; onCreateView and the click listener dereference it (a fragment made
     * again without them removes itself).
     */
    public static SelectorFragment create(SelectorArgs args) {
        SelectorFragment selector = new SelectorFragment();
        selector.args = args;
        return selector;
    }

    @Override
    public OrderInit.PayChannel getSelectedChannel() {
        return selectedChannel;
    }

    @Override
    public void selectChannel(String channelKey) {
        if (listFragment != null) {
            listFragment.appendChannel(new ChannelKey(channelKey));
        }
    }

    /**
     * The given list is not read; only the items the list fragment already holds are redrawn.
     */
    @Override
    public void setChannels(List<OrderInit.PayChannel> channels) {
        if (listFragment != null) {
            listFragment.refreshList();
        }
    }

    /**
     * One instance per selector; each list fragment it creates reports clicks here before the host
     * hears of them.
     */
    private final OnChannelClickListener channelListener = new OnChannelClickListener() {
        @Override
        public void onChannelClick(OrderInit.PayChannel c) {
            Logger.log("PortSelectorV3Fragment: onPayChannelSelected: " + c);
            selectedChannel = c;
            args.listener.onSelected(ChannelKey.from(c));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.netease_mpay__pay_v3_pay_channel_selector_p, container, false);
        if (args == null) {
            // Made again by the system without its args: it goes, and the host makes a new
            // selector once the order is loaded again.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return view;
        }

        // Copies the args field by field, wraps selectedKey in a ChannelKey, and swaps in
        // channelListener, so selectedChannel is updated before args.listener runs.
        ChannelListFragment.ChannelListState state = new ChannelListFragment.ChannelListState();
        state.style = args.style;
        state.channels = args.channels;
        state.visibleCount = args.visibleCount;
        state.selected = new ChannelKey(args.selectedKey);
        state.payType = args.payType;
        state.listener = channelListener;
        listFragment = ChannelListFragment.create(state);

        // Each view creation adds a new ChannelListFragment; commitAllowingStateLoss lets the add
        // go through even after state has been saved.
        getChildFragmentManager().beginTransaction()
                .add(R.id.netease_mpay__pay_v3_list_other, listFragment)
                .commitAllowingStateLoss();

        return view;
    }

}
