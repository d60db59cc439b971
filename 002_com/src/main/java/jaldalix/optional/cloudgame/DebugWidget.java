/*
 * Builds a floating debug panel once, in the constructor: a bar with a level selector and a close
 * button, above a log list that fills the rest. The panel is shown over other apps on demand.
 * While it is shown, the list observes DebugTool's shared logger. show and dismiss attach and
 * detach the list together with adding and removing the window, and the showing flag keeps either
 * call from acting twice.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bytedance.cloudplay.gamesdk.debug.DebugTool;
import com.bytedance.cloudplay.gamesdk.debug.ui.LogLevelSelector;
import com.bytedance.cloudplay.gamesdk.debug.ui.LogListView;
import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * Floating window over the game with the SDK's debug log: a level selector, the log list (a long
 * press copies an entry) and a close button.
 */
public class DebugWidget {
    private final WindowManager windowManager;
    private final LinearLayout root;
    private final LogListView listView;
    /**
     * The filter starts at level 1, so every entry from verbose up is listed until a level is
     * chosen.
     */
    private final LogFilter filter = new LogFilter(1);
    private boolean showing;

    public DebugWidget(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.argb(230, 255, 255, 255));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        LogLevelSelector selector = new LogLevelSelector(context);
        selector.setListener(new LogLevelSelector.LevelSelectedListener() {
            @Override
            public void onLevelSelected(boolean highLevel, int level) {
                // When the selector is not in high-level mode, the minimum falls back to 1 and all
                // entries are listed again.
                filter.setMinLevel(highLevel ? level : 1);
            }
        });
        // A width of 0 with weight 1 gives the selector all of the bar's width that the close
        // button leaves over.
        bar.addView(selector, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button close = new Button(context);
        close.setText(ZeusTransformUtils.mapRes(jaldalix.plugin.cloudgame.R.string.debug_close, "string", "debug_close"));
        close.setOnClickListener(v -> dismiss());
        bar.addView(close);
        root.addView(bar);

        listView = new LogListView(context);
        listView.setLogFilter(filter);
        // A height of 0 with weight 1 makes the list fill the panel's height below the bar.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void show(Context context) {
        if (showing) {
            return;
        }
        // From Android 8.0 (API 26), a window over other apps needs TYPE_APPLICATION_OVERLAY;
        // older versions use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // The window is full width and half the screen's height, and pinned to the bottom.
        // FLAG_NOT_FOCUSABLE leaves key input with the game beneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDisplayMetrics().heightPixels / 2, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        windowManager.addView(root, params);
        DebugTool.logger.addObserver(listView);
        showing = true;
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        // The list is detached from the logger before its window goes away, so it gets no entries
        // while off screen.
        DebugTool.logger.removeObserver(listView);
        windowManager.removeView(root);
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }
}
