/*
 * Builds the title bar from one inflated layout and keeps a handle to each of its parts, so every
 * setter acts on one of those views. The back and close buttons share a single default handler
 * until a page replaces either one. The visibility of the four action views can be saved and later
 * put back as a set. RightText wraps the right-hand text view in calls that can be chained.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base0.R;

/**
 * The title bar of an SDK page: back and close on the left, title (and subtitle, logo) in the
 * middle, the actions (done, right icon, help, right text) on the right. Back and close go to the
 * SdkActivity's back unless a listener is set.
 */
public class ActivityTitleBar extends FrameLayout {
    private final View ivBack;
    private final View ivClose;
    private final TextView tvTitle;
    private final View tvSubtitle;
    private final View ivLogo;
    private final TextView tvDone;
    private final View ivRightIcon;
    private final View ivHelp;
    private final TextView tvRightText;
    private final View divider;
    private final RightText rightText;
    /**
     * One visibility value per view, in the order menus() returns them. It stays null until
     * saveActionMenuStates runs.
     */
    private int[] savedMenuStates;

    public ActivityTitleBar(Context context) {
        this(context, null);
    }

    public ActivityTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing true for attachToRoot adds the inflated views as children of this frame, which
        // is why the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.epaysdk_view_titlebar, this, true);
        ivBack = findViewById(R.id.ivBack);
        ivClose = findViewById(R.id.ivClose);
        tvTitle = findViewById(R.id.tvTitle);
        tvSubtitle = findViewById(R.id.tvSubtitle);
        ivLogo = findViewById(R.id.ivLogo);
        tvDone = findViewById(R.id.tvDone);
        ivRightIcon = findViewById(R.id.ivRightIcon);
        ivHelp = findViewById(R.id.ivHelp);
        tvRightText = findViewById(R.id.tvRightText);
        divider = findViewById(R.id.vDivider);
        rightText = new RightText();
        // Back and close share this one handler. If the context is not an SdkActivity, a tap does
        // nothing.
        OnClickListener back = v -> {
            if (getContext() instanceof SdkActivity) {
                ((SdkActivity) getContext()).back(v);
            }
        };
        ivBack.setOnClickListener(back);
        ivClose.setOnClickListener(back);
        // The layout's android:text becomes the title. It is applied only when present, so the
        // layout's own title text is kept otherwise.
        if (attrs != null) {
            android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence title = a.getText(0);
            a.recycle();
            if (title != null) {
                tvTitle.setText(title);
            }
        }
    }

    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    /**
     * Replaces the default handler for back only. Close keeps the default handler unless
     * setCloseListener is also called.
     */
    public void setBackListener(OnClickListener listener) {
        ivBack.setOnClickListener(listener);
    }

    public void setCloseListener(OnClickListener listener) {
        ivClose.setOnClickListener(listener);
    }

    public void setBackShow(boolean show) {
        ivBack.setVisibility(show ? VISIBLE : GONE);
    }

    public void setCloseShow(boolean show) {
        ivClose.setVisibility(show ? VISIBLE : GONE);
    }

    public void setSubtitleShow(boolean show) {
        tvSubtitle.setVisibility(show ? VISIBLE : GONE);
    }

    public void setLogoVisibility(boolean show) {
        ivLogo.setVisibility(show ? VISIBLE : GONE);
    }

    public void setDividerShow(boolean show) {
        divider.setVisibility(show ? VISIBLE : GONE);
    }

    public void setDoneShow(boolean show) {
        tvDone.setVisibility(show ? VISIBLE : GONE);
    }

    public TextView getTvDone() {
        return tvDone;
    }

    /** The right icon shows with its listener. */
    public void setRightIconClickListener(OnClickListener listener) {
        // This method can only show the icon; nothing in this class hides it again.
        ivRightIcon.setVisibility(VISIBLE);
        ivRightIcon.setOnClickListener(listener);
    }

    public void setHelpShow(boolean show) {
        ivHelp.setVisibility(show ? VISIBLE : GONE);
    }

    public RightText getRightText() {
        return rightText;
    }

    private View[] menus() {
        // The order here fixes which index in savedMenuStates belongs to which view, so this list
        // and the saved array must stay in step.
        return new View[]{tvDone, ivRightIcon, ivHelp, tvRightText};
    }

    /** Remembers which actions show, for restoreActionMenuStatus. */
    public void saveActionMenuStates() {
        // For example, if only the done button shows, the saved array is [VISIBLE, GONE, GONE,
        // GONE].
        View[] menus = menus();
        savedMenuStates = new int[menus.length];
        for (int i = 0; i < menus.length; i++) {
            savedMenuStates[i] = menus[i].getVisibility();
        }
    }

    public void restoreActionMenuStatus() {
        // If nothing was ever saved, this call does nothing. The saved array is never cleared, so
        // each restore puts back the last states that were saved.
        if (savedMenuStates == null) {
            return;
        }
        View[] menus = menus();
        for (int i = 0; i < menus.length; i++) {
            menus[i].setVisibility(savedMenuStates[i]);
        }
    }

    /** The text action on the right. */
    public class RightText {
        public RightText show() {
            tvRightText.setVisibility(VISIBLE);
            return this;
        }

        public RightText hide() {
            tvRightText.setVisibility(GONE);
            return this;
        }

        public RightText setText(String text) {
            tvRightText.setText(text);
            return this;
        }

        public RightText setTextColor(int color) {
            tvRightText.setTextColor(color);
            return this;
        }

        public RightText setTextSize(int unit, float size) {
            tvRightText.setTextSize(unit, size);
            return this;
        }

        public RightText setOnClickListener(OnClickListener listener) {
            tvRightText.setOnClickListener(listener);
            return this;
        }
    }
}
