package com.netease.mpay.pay.channel;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.pay.selector.ChannelListFragment;

/**
 * The channel list of the checkstand v2 and the deposit page: the selectors' adapter under this
 * name, with its click listener.
 */
public class ChannelAdapter extends com.netease.mpay.pay.adapter.ChannelAdapter {

    public interface OnChannelClickListener extends com.netease.mpay.pay.adapter.listener.OnChannelClickListener {
    }

    public ChannelAdapter(RecyclerView recyclerView, FragmentManager fragmentManager, ChannelListFragment.ChannelListState state) {
        super(recyclerView, fragmentManager, state);
    }
}
