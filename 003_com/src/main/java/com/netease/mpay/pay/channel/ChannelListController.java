/*
 * Filters pay channels for one of two modes, fills a ChannelListState and puts a new
 * ChannelAdapter on the RecyclerView. It remembers the channel the adapter last reported. The
 * adapter's constructor selects the selected key, or else the default key, so getSelectedChannel
 * holds it before any tap.
 */
package com.netease.mpay.pay.channel;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.data.model.GameConfig;
import com.netease.mpay.pay.decoration.SpaceItemDecoration;
import com.netease.mpay.pay.selector.ChannelListFragment;
import com.netease.mpay.pay.selector.model.ChannelKey;
import com.netease.mpay.pay.selector.model.ChannelStyle;
import com.netease.mpay.server.response.OrderInit;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a channel list in one of two modes: the main channels (and the selected one), or all of
 * them, paged. The selected key (else the default key) is selected at once, so the selection holds
 * before any tap. An empty main list asks for more at once; in the paged list the expand listener
 * hears whether the list is at its end.
 */
public class ChannelListController {
    public enum ListMode {
        MAIN_PAY_CHANNEL, ALL_PAY_CHANNEL
    }

    public interface OnShowMoreListener {
        void onShowMore();
    }

    public interface OnExpandListener {
        void onExpandChanged(boolean expanded);
    }

    private final FragmentActivity activity;
    private OrderInit.PayChannel selectedChannel;

    public ChannelListController(FragmentActivity activity) {
        this.activity = activity;
    }

    public void bind(FragmentActivity host, GameConfig config, ListMode mode, RecyclerView list,
                     List<OrderInit.PayChannel> channels, String selectedKey, String defaultKey, List<String> mainChannels,
                     final ChannelAdapter.OnChannelClickListener listener, OnShowMoreListener showMoreListener,
                     final OnExpandListener expandListener) {
        // An empty selected key falls back to the default key, which is then also kept in the main
        // list.
        String key = TextUtils.isEmpty(selectedKey) ? defaultKey : selectedKey;
        List<OrderInit.PayChannel> shown = new ArrayList<>();
        for (OrderInit.PayChannel channel : channels) {
            // In MAIN mode a channel stays if it is a main channel or the chosen one. For example,
            // main [a, b], key c and channels a, b, c, d show a, b, c. In ALL mode mainChannels is
            // never read.
            if (mode == ListMode.ALL_PAY_CHANNEL || mainChannels.contains(channel.channelKey) || TextUtils.equals(key, channel.channelKey)) {
                shown.add(channel);
            }
        }
        ChannelListFragment.ChannelListState state = new ChannelListFragment.ChannelListState();
        state.style = new ChannelStyle();
        state.style.config = config;
        state.channels = shown;
        state.visibleCount = shown.size();
        state.selected = new ChannelKey(key);
        // Records what the adapter reports before forwarding it, so getSelectedChannel matches the
        // listener's last call.
        state.listener = channel -> {
            selectedChannel = channel;
            listener.onChannelClick(channel);
        };
        // Only the first bind sets the layout manager and spacing, so a rebind does not stack
        // decorations.
        if (list.getLayoutManager() == null) {
            list.setLayoutManager(new LinearLayoutManager(activity));
            list.addItemDecoration(new SpaceItemDecoration(activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_3)));
        }
        // Cleared before the adapter is built, because its constructor reports the initial
        // selection; clearing afterwards would lose it.
        selectedChannel = null;
        list.setAdapter(new ChannelAdapter(list, host.getSupportFragmentManager(), state));
        if (expandListener != null) {
            // Removes earlier scroll listeners, so only this bind's listener reports. Expanded
            // means the list cannot scroll further down, and this is also reported once right
            // away.
            list.clearOnScrollListeners();
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    expandListener.onExpandChanged(!view.canScrollVertically(1));
                }
            });
            expandListener.onExpandChanged(!list.canScrollVertically(1));
        }
        // An empty list asks for more channels at once.
        if (shown.isEmpty() && showMoreListener != null) {
            showMoreListener.onShowMore();
        }
    }

    public OrderInit.PayChannel getSelectedChannel() {
        return selectedChannel;
    }

    /** Scrolls the list on by its height. */
    public static void scrollToNextPage(RecyclerView list) {
        // Scrolls down by the list's visible height, bringing the next page into view.
        list.smoothScrollBy(0, list.getHeight());
    }
}
