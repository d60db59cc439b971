/*
 * Shows a radio group of log levels and reports each change of the checked button to one
 * registered listener as a flag and a level number. The two shorter constructors chain down to the
 * three-argument one. That constructor inflates the group layout, adds it as the only child, and
 * registers this view for checked-change events. A change that happens before setListener is
 * called is dropped.
 */
package com.bytedance.cloudplay.gamesdk.debug.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.plugin.cloudgame.R;

public class LogLevelSelector extends FrameLayout implements RadioGroup.OnCheckedChangeListener {

    private LevelSelectedListener listener;
    private RadioGroup group;

    public LogLevelSelector(Context context) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), null);
    }

    public LogLevelSelector(Context context, AttributeSet attrs) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "jaldalix.plugin.cloudgame"), 0);
    }

    public LogLevelSelector(Context context, AttributeSet attrs, int defStyle) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "jaldalix.plugin.cloudgame"), defStyle);
        // getContext() is the wrapped context handed to the super constructor
        group = (RadioGroup) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.inflate(LayoutInflater.from(getContext()), ZeusTransformUtils.mapRes(R.layout.debug_tool_level_selector, "layout", "debug_tool_level_selector"), this, false, "jaldalix.plugin.cloudgame"), RadioGroup.class, "jaldalix.plugin.cloudgame");
        // The layout is inflated with attachToRoot false, so this addView is the one place the
        // group becomes a child; its layout params come from this FrameLayout as the root.
        addView(group);
        group.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // With no listener set, the change is lost; setting a listener later does not replay the
        // current selection.
        if (listener == null) {
            return;
        }
        // Each button maps to a fixed number: verbose 1, debug 2, info 3, warn 4, error 5. Ids are
        // compared after passing through mapRes, the same call used for the inflated layout.
        if (checkedId == ZeusTransformUtils.mapRes(R.id.rb_level_info, "id", "rb_level_info")) {
            listener.onLevelSelected(true, 3);
        } else if (checkedId == ZeusTransformUtils.mapRes(R.id.rb_level_debug, "id", "rb_level_debug")) {
            listener.onLevelSelected(true, 2);
        } else if (checkedId == ZeusTransformUtils.mapRes(R.id.rb_level_warn, "id", "rb_level_warn")) {
            listener.onLevelSelected(true, 4);
        } else if (checkedId == ZeusTransformUtils.mapRes(R.id.rb_level_error, "id", "rb_level_error")) {
            listener.onLevelSelected(true, 5);
        } else if (checkedId == ZeusTransformUtils.mapRes(R.id.rb_level_verbose, "id", "rb_level_verbose")) {
            listener.onLevelSelected(true, 1);
        } else {
            // Any other id, including -1, which RadioGroup passes when the check is cleared,
            // reports false with level -1.
            listener.onLevelSelected(false, -1);
        }
    }

    public static interface LevelSelectedListener {
        /**
         * highLevel is true exactly when one of the five level buttons is checked, and level is
         * then 1 to 5.
         */
        public void onLevelSelected(boolean highLevel, int level);
    }

    public LevelSelectedListener getLevelSelectedListener() {
        return listener;
    }

    public void setListener(LevelSelectedListener listener) {
        this.listener = (LevelSelectedListener) ZeusTransformUtils.wrapperContextForParams(listener, LevelSelectedListener.class, "jaldalix.plugin.cloudgame");
    }

}
