/*
 * Shows an order's pay channels in one RecyclerView through ChannelListController, in two modes: a
 * main mode with the first visibleCount channels and an all mode with every channel. onCreateView
 * builds the controller and binds the main mode with the default key. The show-more and show-less
 * buttons, a pick in the all mode, setChannels and selectChannel each go through show, which
 * rebinds the controller and carries the selection over by key. The fields set by newInstance and
 * setVisibleCount must be in place before the view is created, and each call of show reports its
 * mode to the switch listener.
 */
package com.netease.mpay.pay.channellist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.data.model.GameConfig;
import com.netease.mpay.pay.channel.ChannelAdapter;
import com.netease.mpay.pay.channel.ChannelListController;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The checkstand v2's channel list: the first visibleCount channels (and the selected one), the
 * default one selected; "more" switches to all the channels, and a channel picked there switches
 * back with it selected. The switch listener hears each switch.
 */
public class ChannelSelectorFragment extends Fragment {
    public interface OnSwitchListener {
        void onSwitched(boolean switched);
    }

    private GameConfig config;
    private List<OrderInit.PayChannel> channels;
    private String defaultKey;
    private ChannelAdapter.OnChannelClickListener listener;
    private OnSwitchListener switchListener;
    /**
     * Integer.MAX_VALUE keeps every channel in the main mode unless setVisibleCount lowers it;
     * only show reads it, so a change takes effect at the next rebind.
     */
    private int visibleCount = Integer.MAX_VALUE;
    private ChannelListController controller;
    private RecyclerView list;
    private View showMore;
    private View showLess;
    /**
     * switched is true while the all mode is bound; binding is true only during controller.bind,
     * so the click listener can tell clicks reported during a bind from a user's pick.
     */
    private boolean switched;
    private boolean binding;

    public static ChannelSelectorFragment newInstance(GameConfig config, List<OrderInit.PayChannel> channels, String defaultKey,
                                                      ChannelAdapter.OnChannelClickListener listener, OnSwitchListener switchListener) {
        ChannelSelectorFragment fragment = new ChannelSelectorFragment();
        fragment.config = config;
        fragment.channels = channels;
        fragment.defaultKey = defaultKey;
        fragment.listener = listener;
        fragment.switchListener = switchListener;
        return fragment;
    }

    public ChannelSelectorFragment setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.netease_mpay__pay_channel_selector2, container, false);
        list = view.findViewById(R.id.netease_mpay__channel_list);
        showMore = view.findViewById(R.id.netease_mpay__show_more_channel);
        showLess = view.findViewById(R.id.netease_mpay__show_less_channel);
        controller = new ChannelListController(requireActivity());
        showMore.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                show(true, selectedKey());
            }
        }.debounced());
        showLess.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                show(false, selectedKey());
            }
        }.debounced());
        // Starts in the main mode with the default key selected, which also calls
        // onSwitched(false) once before the view is returned.
        show(false, defaultKey);
        return view;
    }

    private String selectedKey() {
        OrderInit.PayChannel selected = getSelectedChannel();
        return selected == null ? null : selected.channelKey;
    }

    private void show(boolean all, String key) {
        switched = all;
        List<String> main = new ArrayList<>();
        // Main keys are the first min(visibleCount, size) channels: with 5 channels and
        // visibleCount 3 that is 3 keys; with visibleCount 10 it is all 5.
        for (int i = 0; i < Math.min(visibleCount, channels.size()); i++) {
            main.add(channels.get(i).channelKey);
        }
        binding = true;
        controller.bind(requireActivity(), config, all ? ChannelListController.ListMode.ALL_PAY_CHANNEL : ChannelListController.ListMode.MAIN_PAY_CHANNEL,
                list, channels, key, defaultKey, main, new ChannelAdapter.OnChannelClickListener() {
                    @Override
                    public void onChannelClick(final OrderInit.PayChannel channel) {
                        // the switched list selects again what was selected: no news
                        if (binding && switched) {
                            return;
                        }
                        listener.onChannelClick(channel);
                        if (switched) {
                            // A pick in the all mode returns to the main mode with that channel
                            // selected; posting runs the rebind after this click callback has
                            // returned rather than inside it.
                            list.post(() -> show(false, channel.channelKey));
                        }
                    }
                }, null, null);
        binding = false;
        // Show more appears only in the main mode and only when channels were cut: 5 channels with
        // 3 main keys shows it, 5 with 5 hides it.
        showMore.setVisibility(!all && channels.size() > main.size() ? View.VISIBLE : View.GONE);
        showLess.setVisibility(all ? View.VISIBLE : View.GONE);
        switchListener.onSwitched(all);
    }

    public void setChannels(List<OrderInit.PayChannel> channels) {
        this.channels = channels;
        // Before the view exists this only stores the list, which onCreateView then binds;
        // afterwards it rebinds in the current mode and keeps the selected key.
        if (controller != null) {
            show(switched, selectedKey());
        }
    }

    public void selectChannel(String channelKey) {
        // Before the view exists the key is dropped, not stored for later.
        if (controller != null) {
            show(switched, channelKey);
        }
    }

    public OrderInit.PayChannel getSelectedChannel() {
        return controller == null ? null : controller.getSelectedChannel();
    }
}
