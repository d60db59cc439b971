/*
 * Shows the large layout's pay channels in two lists: the default channel alone in one, and the
 * non-epay channels in the other. Both lists get a ChannelAdapter built from the same
 * SelectorArgs. create must supply the args before the view is made, because onCreateView builds
 * both adapters from them. A click in either list records the channel, clears the other list's
 * selection and reports the channel's key to the args' listener. setChannels and selectChannel act
 * only once the view has built the adapters.
 */
package com.netease.mpay.pay.selector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.ChannelAdapter;
import com.netease.mpay.pay.adapter.listener.OnChannelClickListener;
import com.netease.mpay.pay.selector.model.ChannelKey;
import com.netease.mpay.server.response.OrderInit;

import java.util.ArrayList;
import java.util.List;

/**
 * The selector of the large layout (landscape or tablet): the epay channel with its sub methods
 * apart from the other channels, all shown; one selection across both lists.
 */
public class LargeSelectorFragment extends SelectorBaseFragment {
    /**
     * Set only by create, outside the fragment's arguments Bundle, so a fragment the system
     * rebuilds through its no-arg constructor has it null.
     */
    private SelectorArgs args;
    private ChannelAdapter epayAdapter;
    private ChannelAdapter otherAdapter;
    /**
     * Null until the user clicks a row in either list; selectChannel does not update it.
     */
    private OrderInit.PayChannel selectedChannel;

    public static LargeSelectorFragment create(SelectorArgs args) {
        LargeSelectorFragment selector = new LargeSelectorFragment();
        selector.args = args;
        return selector;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.netease_mpay__pay_v3_pay_channel_selector_l, container, false);
        if (args == null) {
            // Made again by the system without its args: it goes, and the host makes a new
            // selector once the order is loaded again.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return view;
        }
        List<OrderInit.PayChannel> epay = new ArrayList<>();
        // When the default channel is EMPTY, the epay list gets no rows.
        if (args.getDefaultChannel() != OrderInit.PayChannel.EMPTY) {
            epay.add(args.getDefaultChannel());
        }
        epayAdapter = adapter((RecyclerView) view.findViewById(R.id.netease_mpay__pay_v3_list_epay), epay);
        otherAdapter = adapter((RecyclerView) view.findViewById(R.id.netease_mpay__pay_v3_list_others), args.getNonEpayChannels());
        return view;
    }

    private ChannelAdapter adapter(RecyclerView list, List<OrderInit.PayChannel> channels) {
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        ChannelListFragment.ChannelListState state = new ChannelListFragment.ChannelListState();
        state.style = args.style;
        state.channels = channels;
        state.visibleCount = channels.size();
        state.selected = new ChannelKey(args.selectedKey);
        state.payType = args.payType;
        state.listener = new OnChannelClickListener() {
            @Override
            public void onChannelClick(OrderInit.PayChannel channel) {
                selectedChannel = channel;
                // A clicked channel keyed "epay" clears the other-channels list, and any other key
                // clears the epay list, so the two lists never both show a selection after a
                // click.
                ChannelAdapter other = "epay".equals(channel.channelKey) ? otherAdapter : epayAdapter;
                if (other != null) {
                    other.setSelectedChannel(ChannelKey.EMPTY);
                }
                args.listener.onSelected(ChannelKey.from(channel));
            }
        };
        ChannelAdapter adapter = new ChannelAdapter(list, getChildFragmentManager(), state);
        list.setAdapter(adapter);
        return adapter;
    }

    @Override
    public OrderInit.PayChannel getSelectedChannel() {
        return selectedChannel;
    }

    @Override
    public void setChannels(List<OrderInit.PayChannel> channels) {
        // onCreateView sets both adapters together, so checking epayAdapter covers otherAdapter;
        // before the view exists, or after a view made without args, nothing is refreshed.
        if (epayAdapter != null) {
            epayAdapter.notifyDataSetChanged();
            otherAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void selectChannel(String channelKey) {
        // "epay" selects in the epay list and any other key in the other list; unlike a click,
        // this neither clears the opposite list nor sets selectedChannel.
        if (epayAdapter != null) {
            ("epay".equals(channelKey) ? epayAdapter : otherAdapter).setSelectedChannel(new ChannelKey(channelKey));
        }
    }
}
