/*
 * Shows pay channels as RecyclerView rows and keeps one selected ChannelKey. A tap or
 * setSelectedChannel goes through resolve, which turns an epay key into one of its sub methods
 * wrapped as MockedEpayChannel. It then goes through select, which redraws the rows, tells the
 * state's listener and updates the pay info container. The constructor runs this path for the
 * state's initial key, so the listener hears the first selection before any tap. Each bind
 * rebuilds a row and its sub method rows from a ChannelState made by stateOf.
 */
package com.netease.mpay.pay.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.PayChannelUtil;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.intent.ChannelPayIntent;
import com.netease.mpay.net.request.PayRequest;
import com.netease.mpay.pay.activity.PayCallback;
import com.netease.mpay.pay.activity.PayResultListener;
import com.netease.mpay.pay.fragment.QrCodePayFragment;
import com.netease.mpay.pay.listener.PayFragmentListener;
import com.netease.mpay.pay.selector.ChannelListFragment;
import com.netease.mpay.pay.selector.model.ChannelKey;
import com.netease.mpay.pay.selector.model.ChannelState;
import com.netease.mpay.pay.selector.util.CommonUtil;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.UiTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a channel list, the epay channel's sub methods under it (its one-step method
 * first). One channel is selected: the state's at first, then the one the user taps; either is
 * reported to the state's listener (a sub method as its MockedEpayChannel). When the list has a
 * pay info container beside it and a checkstand's account, a selected QR channel shows its code
 * there, paid through the state's payment type.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.Holder> {
    private final RecyclerView recyclerView;
    private final FragmentManager fragmentManager;
    private final ChannelListFragment.ChannelListState state;
    private final List<OrderInit.PayChannel> channels;
    /**
     * Starts as ChannelKey.EMPTY, so no radio button is checked until a key resolves. Channel rows
     * compare only its key with their channel key, while sub method rows compare the whole key.
     */
    private ChannelKey selected = ChannelKey.EMPTY;

    public ChannelAdapter(RecyclerView recyclerView, FragmentManager fragmentManager, ChannelListFragment.ChannelListState state) {
        this.recyclerView = recyclerView;
        this.fragmentManager = fragmentManager;
        this.state = state;
        // A copy, so addChannels grows this list without changing the state's own list.
        this.channels = new ArrayList<>(state.channels);
        // The initial key is resolved the same way as a tap. If it names no channel here, nothing
        // is selected and the listener is not called.
        OrderInit.PayChannel first = resolve(state.selected);
        if (first != null) {
            select(first);
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final View row;
        final ImageView icon;
        final TextView name;
        final TextView badge;
        final TextView hint;
        final TextView subtitle;
        final TextView discount;
        final RadioButton check;
        final LinearLayout subMethods;

        Holder(View view) {
            super(view);
            row = view.findViewById(R.id.netease_mpay__channel_row);
            icon = view.findViewById(R.id.netease_mpay__channel_icon);
            name = view.findViewById(R.id.netease_mpay__channel_name);
            badge = view.findViewById(R.id.netease_mpay__channel_badge);
            hint = view.findViewById(R.id.netease_mpay__channel_hint);
            subtitle = view.findViewById(R.id.netease_mpay__channel_subtitle);
            discount = view.findViewById(R.id.netease_mpay__channel_discount);
            check = view.findViewById(R.id.netease_mpay__channel_check);
            subMethods = view.findViewById(R.id.netease_mpay__sub_methods);
        }
    }

    /**
     * Appends rows and leaves the selection as it is. For example, with 3 rows and 2 more,
     * positions 3 and 4 are reported as inserted. The start is read before addAll, because after
     * it the size already counts the new rows.
     */
    public void addChannels(List<OrderInit.PayChannel> more) {
        int start = channels.size();
        channels.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    /** Selects the channel of the key (the epay channel's one-step or first sub method when it names none). */
    public void setSelectedChannel(ChannelKey key) {
        // A key that resolves to nothing clears the check marks. It neither tells the listener nor
        // clears the pay info container.
        OrderInit.PayChannel channel = resolve(key);
        if (channel == null) {
            selected = ChannelKey.EMPTY;
            notifyDataSetChanged();
        } else {
            select(channel);
        }
    }

    /**
     * Redraws every row, since both the old and the new selection's checks change. It then reports
     * the channel (a MockedEpayChannel for a sub method) and shows its pay info.
     */
    private void select(OrderInit.PayChannel channel) {
        selected = ChannelKey.from(channel);
        notifyDataSetChanged();
        state.listener.onChannelClick(channel);
        showPayInfo(channel);
    }

    /**
     * Builds a new ChannelState on each call, carrying the list's style and payType. It is used to
     * pick sub methods and to hand the pay type to the QR fragment's callbacks.
     */
    private ChannelState stateOf(OrderInit.PayChannel channel) {
        ChannelState st = new ChannelState();
        st.style = state.style;
        st.channel = channel;
        st.key = channel.channelKey;
        st.payType = state.payType;
        return st;
    }

    /**
     * Only the epay channel expands into sub methods, and only when they are not just the normal
     * one. Any other channel is a plain row with its own radio button.
     */
    private static boolean hasSubMethods(OrderInit.PayChannel channel) {
        return "epay".equals(channel.channelKey) && !channel.getSubMethods().isNormalOnly();
    }

    private OrderInit.PayChannel resolve(ChannelKey key) {
        OrderInit.PayChannel channel = key == null ? null : OrderInit.findChannel(channels, key.key);
        if (channel == null || !hasSubMethods(channel)) {
            return channel;
        }
        // For an expandable epay channel, the key's sub key picks the sub method. With no match,
        // as when a row tap carries only "epay", the preferred one-step method is used, else the
        // first.
        OrderInit.SubPayMethod sub = channel.findSubMethod(key.subKey);
        if (sub == null) {
            ChannelState st = stateOf(channel);
            sub = st.findPreferredChannel() != null ? st.findPreferredChannel() : st.getFirstChannel();
        }
        // When epay yields no sub method at all, the channel itself is returned so it can still be
        // selected.
        return sub == null ? channel : new OrderInit.MockedEpayChannel(sub);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.netease_mpay__item_pay_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final OrderInit.PayChannel channel = channels.get(position);
        holder.icon.setImageResource(channel.getIconRes());
        holder.name.setText(channel.getName());
        CommonUtil.setChannelBadge(channel, holder.badge);
        CommonUtil.setTextOrHide(CommonUtil.shouldShowHint(channel, true) ? channel.getHint() : "", holder.hint);
        CommonUtil.setChannelSubtitle(channel, holder.subtitle);
        CommonUtil.setChannelHint(channel, holder.discount);
        // Disabled channels are only dimmed here. showPayInfo shows no QR code for them.
        holder.row.setAlpha(channel.isEnabled() ? 1f : 0.4f);
        boolean subs = hasSubMethods(channel);
        // An expandable epay row hides its own radio button, because the check shows on the chosen
        // sub method row instead.
        holder.check.setVisibility(subs ? View.GONE : View.VISIBLE);
        holder.check.setChecked(TextUtils.equals(selected.key, channel.channelKey));
        holder.row.setOnClickListener(v -> {
            UiTracker.getInstance().trackChannel(v.getContext(), channel.channelKey);
            // A row tap carries only the channel key, so for epay resolve picks the preferred or
            // first sub method.
            setSelectedChannel(new ChannelKey(channel.channelKey));
        });
        // Recycled holders keep their old sub method rows, so these are cleared first; otherwise
        // the rows would pile up on each rebind.
        holder.subMethods.removeAllViews();
        if (subs) {
            ChannelState st = stateOf(channel);
            List<OrderInit.SubPayMethod> methods = new ArrayList<>();
            // The preferred one-step method goes first, followed by the others.
            if (st.findPreferredChannel() != null) {
                methods.add(st.findPreferredChannel());
            }
            methods.addAll(st.getOtherChannels());
            for (OrderInit.SubPayMethod method : methods) {
                holder.subMethods.addView(subMethodRow(holder.subMethods, method));
            }
        }
    }

    private View subMethodRow(ViewGroup parent, final OrderInit.SubPayMethod method) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.netease_mpay__item_sub_method, parent, false);
        ((ImageView) row.findViewById(R.id.netease_mpay__channel_icon)).setImageResource(method.getIconResource());
        ((TextView) row.findViewById(R.id.netease_mpay__channel_name)).setText(method.name);
        // The hint joins the normal description and the bound account description with no
        // separator.
        CommonUtil.setTextOrHide(method.getNormalDescription() + method.getBindAccountDescription(),
                (TextView) row.findViewById(R.id.netease_mpay__channel_hint));
        CommonUtil.setTextOrHideLabel(method.getDisplayDiscount(), (TextView) row.findViewById(R.id.netease_mpay__channel_discount));
        ((RadioButton) row.findViewById(R.id.netease_mpay__channel_check)).setChecked(selected.equals(new ChannelKey("epay", method.key)));
        row.setAlpha(method.enabled ? 1f : 0.4f);
        row.setOnClickListener(v -> {
            UiTracker.getInstance().trackChannel(v.getContext(), method.getEpayKey());
            // This tap carries both keys, so resolve selects exactly this sub method.
            setSelectedChannel(new ChannelKey("epay", method.key));
        });
        return row;
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    /** A selected QR channel's code in the pay info container beside the list; none for another. */
    private void showPayInfo(final OrderInit.PayChannel channel) {
        // The pay info container is searched for within the list's parent view. A list with no
        // such container shows no pay info.
        View container = recyclerView.getParent() instanceof View
                ? ((View) recyclerView.getParent()).findViewById(R.id.netease_mpay__channel_pay_info) : null;
        // Without a container or a checkstand account nothing changes, so any fragment already in
        // the container stays.
        if (container == null || state.style.account == null) {
            return;
        }
        final ChannelState st = stateOf(channel);
        Fragment current = fragmentManager.findFragmentById(container.getId());
        // A non-QR or disabled channel removes the current fragment, so the container empties when
        // the selection leaves a QR channel.
        if (!PayChannelUtil.isQrCodePay(channel.channelKey) || !channel.isEnabled()) {
            if (current != null) {
                fragmentManager.beginTransaction().remove(current).commitAllowingStateLoss();
            }
            return;
        }
        ChannelPayIntent payIntent = new ChannelPayIntent(st.style.requestInfo.gameId, st.style.account.id, st.style.orderId, channel, null);
        // Pay results and external pays go to the state's payment type. Messages are only shown as
        // toasts.
        Fragment fragment = QrCodePayFragment.newInstance(st.style.config, st.style.account, payIntent, channel, new PayCallback() {
            @Override
            public void onResult(int code, PaymentResult result, String msg) {
                st.payType.onPayResult(channel, code, result, msg);
            }

            @Override
            public void onMessage(String message) {
                Toast.makeText(recyclerView.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        }, new PayFragmentListener() {
            @Override
            public void onExternalPay(PayRequest.Extra additionalInfo, String result, boolean success, PayResultListener listener) {
                st.payType.onExternalPay(additionalInfo, result, success, listener);
            }

            @Override
            public void onPay(OrderInit.PayChannel paidChannel) {
                st.payType.onPay(paidChannel);
            }

            @Override
            public void onMessage(String message) {
                Toast.makeText(recyclerView.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
        // replace drops any earlier QR fragment. commitAllowingStateLoss lets the commit go
        // through even after the host saved its state, though the change is then lost on restore.
        fragmentManager.beginTransaction().replace(container.getId(), fragment).commitAllowingStateLoss();
    }
}
