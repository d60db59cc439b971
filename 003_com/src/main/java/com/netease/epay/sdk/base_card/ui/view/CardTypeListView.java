/*
 * Builds a letter-indexed bank list: a FrameLayout body holding the ListView, with a bar of index
 * letters laid over its right edge. updateArrLetters() fills the bar and setAdapter() supplies the
 * sections. A tap on a letter scrolls the list to that section. Once setOverlayView() has placed a
 * bubble on a page, the tap also shows the letter there for 600 ms.
 */
package com.netease.epay.sdk.base_card.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base_card.ui.CardBankAdapter;

/**
 * A letter-indexed bank list: the list, and beside it a bar of the index letters; tapping a letter
 * scrolls to its group and shows the letter over the page for a moment. Children set in the layout
 * stay above the list.
 */
public class CardTypeListView extends LinearLayout {
    protected final ListView listView;
    private final LinearLayout letterBar;
    private final FrameLayout body;
    private CardBankAdapter adapter;
    private TextView bubble;

    public CardTypeListView(Context context) {
        this(context, null);
        // A view built in code gets no onFinishInflate() call, so the body is added here; height 0
        // with weight 1 makes it take all the remaining height.
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public CardTypeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        body = new FrameLayout(context);
        listView = new ListView(context);
        listView.setDividerHeight(0);
        body.addView(listView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        letterBar = new LinearLayout(context);
        letterBar.setOrientation(VERTICAL);
        body.addView(letterBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The body is added after the inflated children, so children set in the layout sit above
        // the list and the body fills the height left below them.
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setAdapter(CardBankAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    protected CardBankAdapter getAdapter() {
        return adapter;
    }

    /** The page the picked letter shows over (a FrameLayout root gets the letter bubble). */
    public void setOverlayView(View page) {
        // Only a FrameLayout page can hold the centred overlay, and the bubble is made once; later
        // calls do nothing.
        if (!(page instanceof FrameLayout) || bubble != null) {
            return;
        }
        bubble = new TextView(getContext());
        bubble.setGravity(Gravity.CENTER);
        bubble.setTextSize(28);
        bubble.setTextColor(Color.WHITE);
        bubble.setBackgroundColor(0xB0000000);
        bubble.setVisibility(GONE);
        int size = UiUtil.dp2px(getContext(), 64);
        ((FrameLayout) page).addView(bubble, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
    }

    /** The index bar's letters ("#" is the group added without the card number). */
    public void updateArrLetters(String[] letters) {
        letterBar.removeAllViews();
        int pad = UiUtil.dp2px(getContext(), 4);
        // A null array just clears the bar and leaves it empty.
        for (final String letter : letters == null ? new String[0] : letters) {
            TextView tv = new TextView(getContext());
            tv.setText(letter);
            tv.setTextSize(11);
            tv.setPadding(pad, 0, pad, 0);
            tv.setOnClickListener(v -> pickLetter(letter));
            letterBar.addView(tv);
        }
    }

    private void pickLetter(String letter) {
        if (adapter == null) {
            return;
        }
        // "#" is not one of the adapter's section names; it maps to CardBankAdapter.FIRSTLETTER.
        String section = "#".equals(letter) ? CardBankAdapter.FIRSTLETTER : letter;
        // The adapter's position counts only its own rows, so the list's header count is added.
        // For example, a section at row 5 with one header scrolls to position 6.
        listView.setSelection(adapter.getPositionForSection(section) + listView.getHeaderViewsCount());
        if (bubble != null) {
            bubble.setText(letter);
            bubble.setVisibility(VISIBLE);
            // The pending hide is dropped first, so quick taps keep the bubble up until 600 ms
            // after the last one.
            bubble.removeCallbacks(hideBubble);
            bubble.postDelayed(hideBubble, 600);
        }
    }

    private final Runnable hideBubble = () -> bubble.setVisibility(GONE);
}
