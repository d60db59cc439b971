/*
 * Shows a list of payment channels that starts with only the first visibleCount channels. It
 * reveals the rest once, through the "show more" button, the first touch on the content, or a fast
 * fling at the bottom of the scroll view. create stores the full ChannelListState, and
 * onCreateView binds a trimmed copy of it to a ChannelAdapter while state keeps the whole list.
 * loadRemaining appends the missing tail and sets allShown. It returns early once allShown is set,
 * so the tail is added at most once. refreshList and appendChannel are driven from outside and do
 * nothing until onCreateView has built the view and adapter.
 */
package com.netease.mpay.pay.selector;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.Logger;
import com.netease.mpay.pay.adapter.ChannelAdapter;
import com.netease.mpay.pay.adapter.listener.OnChannelClickListener;
import com.netease.mpay.pay.decoration.SpaceItemDecoration;
import com.netease.mpay.pay.payment.PaymentType;
import com.netease.mpay.pay.selector.model.ChannelKey;
import com.netease.mpay.pay.selector.model.ChannelStyle;
import com.netease.mpay.pay.selector.util.CommonUtil;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.CustomNestedScrollView;
import com.netease.mpay.widget.ViewUtil;
import com.netease.mpay.widget.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

public class ChannelListFragment extends Fragment {
    /**
     * Untrimmed channel list, click listener and display settings; create replaces this default
     * before the view is built.
     */
    private ChannelListState state = new ChannelListState();
    /**
     * True once the adapter holds every channel in state.channels; the fling, touch and button
     * triggers all stop acting after that.
     */
    private boolean allShown = false;

    private View contentView;
    private RecyclerView recyclerView;
    private View showMoreButton;

    private ChannelAdapter adapter;
    private Context context;

    public static ChannelListFragment create(ChannelListState state) {
        ChannelListFragment fragment = new ChannelListFragment();
        fragment.state = state;
        return fragment;
    }

    /**
     * Casts the inflated root to NestedScrollView, so the layout's root must be one; index is an
     * adapter position, and CommonUtil ignores one outside the adapter's items.
     */
    private void scrollToIndex(int index) {
        CommonUtil.scrollToItemInNestedScrollView((NestedScrollView) contentView, recyclerView, index);
    }

    private void setupList(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        int spaceSize = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_3);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spaceSize));
        recyclerView.setItemAnimator(null);
        // a fast fling at the bottom of the list shows the remaining channels
        if (!allShown) {
            // A pixel dimension is used as the velocity threshold, and Math.abs lets a fast fling
            // in either direction count once the view is at its bottom.
            int minFlingVelocity = this.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_20);
            // Without a CustomNestedScrollView root no fling listener is set, and only the button
            // and touch triggers remain.
            if (contentView instanceof CustomNestedScrollView) {
                CustomNestedScrollView scrollView = (CustomNestedScrollView) contentView;
                scrollView.setOnFlingListener(new CustomNestedScrollView.OnFlingListener() {
                    @Override
                    public void onFling(int velocityY) {
                        Logger.log("PortCommonListV3Fragment ScrollView onFling: " + velocityY);
                        if (allShown) {
                            return;
                        }
                        if (!scrollView.hasScroll2Bottom()) {
                            Logger.log("PortCommonListV3Fragment ScrollView hasScroll2Bottom: false");
                            return; // not scroll to bottom
                        }
                        if (Math.abs(velocityY) > minFlingVelocity) {
                            loadRemaining();
                        }
                    }
                });
            }
        }
    }

    /**
     * Appends the channels from position adapter.getItemCount() to the end; with 10 channels and 4
     * shown, positions 4 to 9 (six channels) are added. The subList is copied so the adapter never
     * holds a view into state.channels. It needs adapter and showMoreButton, so it is only valid
     * after onCreateView.
     */
    private void loadRemaining() {
        if (allShown) {
            return;
        }
        // Set before touching the views, so any trigger that fires while the tail is being added
        // returns early.
        allShown = true;

        showMoreButton.setVisibility(View.GONE);
        List<OrderInit.PayChannel> tail = new ArrayList<>(state.channels.subList(adapter.getItemCount(), state.channels.size()));
        adapter.addChannels(tail);
    }

    /**
     * Redraws the items the adapter already has without changing which channels are shown; before
     * onCreateView it does nothing.
     */
    public void refreshList() {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Selects a channel by key from outside, revealing the tail first when the channel lies past
     * the shown items. With 4 of 10 shown and the key at index 6, 6 >= 4 loads the rest, then
     * selects and scrolls to 6. An unknown key gives -1, which never reaches currItems; the
     * selection is still set and the scroll is ignored.
     */
    public void appendChannel(final ChannelKey channelKey) {
        if (channelKey == null) {
            return;
        }

        if (contentView == null || adapter == null) {
            return; // not ready
        }

        final int index = CommonUtil.indexOfChannel(state.channels, channelKey.key);
        final int currItems = adapter.getItemCount();

        if (index >= currItems) {
            loadRemaining();
        }
        adapter.setSelectedChannel(channelKey);

        // Show the item
        scrollToIndex(index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for setupList, which reads resources and builds the layout manager from it.
        context = getContext();
        View view = inflater.inflate(R.layout.netease_mpay__pay_v3_port_common_list, container, false);

        contentView = view;
        recyclerView = view.findViewById(R.id.netease_mpay__pay_rv_port_list);

        setupList(recyclerView);

        // copy shares the channel list, so the next lines assign a new trimmed list instead of
        // cutting state.channels. With visibleCount 4 and 10 channels the adapter gets 4; with
        // visibleCount 20 min keeps all 10.
        ChannelListState bindState = state.copy();
        int maxVisibleCount = Math.min(bindState.visibleCount, bindState.channels.size());
        bindState.channels = new ArrayList<>(bindState.channels.subList(0, maxVisibleCount));
        // Wraps the caller's listener: it forwards the click, then scrolls when the channel is
        // among the last three of the full list. With 10 channels, that is indices 7, 8 and 9.
        bindState.listener = new OnChannelClickListener() {
            @Override
            public void onChannelClick(OrderInit.PayChannel c) {
                state.listener.onChannelClick(c);
                int index = CommonUtil.indexOfChannel(state.channels, c.channelKey);
                if (index >= state.channels.size() - 3) {
                    scrollToIndex(index); // one of the last three channels
                }
            }
        };
        adapter = new ChannelAdapter(recyclerView, getChildFragmentManager(), bindState);
        recyclerView.setAdapter(adapter);

        showMoreButton = view.findViewById(R.id.netease_mpay__show_more_channel);
        // True when visibleCount covers the whole list; then the button is hidden and neither
        // reveal trigger is wired.
        allShown = (bindState.channels.size() == state.channels.size());
        if (allShown) {
            showMoreButton.setVisibility(View.GONE);
        } else {
            ViewUtil.clickable(showMoreButton).setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    loadRemaining();
                }
            }.toListener());
            // The first ACTION_DOWN on the root while channels are hidden reveals them and
            // consumes that event; later touches return false and pass on.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN && !allShown) {
                        loadRemaining();
                        return true;
                    }
                    return false;
                }
            });
        }

        return view;
    }


    // Config
    public static class ChannelListState {
        /**
         * Settings passed into the list; visibleCount defaults to 0, which shows no channel until
         * the rest is loaded.
         */
        public ChannelStyle style = ChannelStyle.DEFAULT;
        public List<OrderInit.PayChannel> channels = new ArrayList<>();
        public int visibleCount;

        public ChannelKey selected = ChannelKey.EMPTY; // current selected channel
        public PaymentType payType = PaymentType.DEFAULT; // current payment type
        public OnChannelClickListener listener = OnChannelClickListener.DEFAULT;

        /**
         * Looks up the channel keyed "epay" and falls back to PayChannel.EMPTY, so a missing match
         * gives a non-null value.
         */
        public OrderInit.PayChannel getDefaultChannel() {
            OrderInit.PayChannel defaultChannel = OrderInit.findChannel(channels, "epay");
            if (defaultChannel == null) {
                defaultChannel = OrderInit.PayChannel.EMPTY;
            }
            return defaultChannel;
        }

        /**
         * Shallow copy: the channels list and listener are the same objects, so a caller that
         * trims must assign a new list, as onCreateView does.
         */
        ChannelListState copy() {
            ChannelListState state = new ChannelListState();
            state.style = style;
            state.channels = channels;
            state.visibleCount = visibleCount;
            state.selected = selected;
            state.payType = payType;
            state.listener = listener;
            return state;
        }
    }
}
