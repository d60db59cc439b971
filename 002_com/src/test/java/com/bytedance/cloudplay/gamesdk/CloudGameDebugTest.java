/*
 * Robolectric test of the debug overlay under the debug flags and the overlay permission. After
 * init, the enable flag with the permission granted shows the widget, and the test finds its
 * LogListView among the views added through the shadow window manager, then waits until a line
 * logged through LogUtils appears in the list. The disable flag then keeps showDebugWidget from
 * showing it, and the ignore flag with the permission revoked makes showDebugWidget start the
 * permission check activity instead.
 */
package com.bytedance.cloudplay.gamesdk;

import static com.bytedance.cloudplay.gamesdk.CloudGameHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.bytedance.cloudplay.gamesdk.debug.DebugTool;
import com.bytedance.cloudplay.gamesdk.debug.PermissionCheckActivity;
import com.bytedance.cloudplay.gamesdk.debug.ui.LogListView;
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;

import jaldalix.optional.cloudgame.LogEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudGameDebugTest {
    @Rule
    public final CloudGameHost host = new CloudGameHost();

    /**
     * Depth-first, pre-order search: returns the view itself if it is a LogListView, else the
     * first match among its children in order, and null when the tree has none.
     */
    private static LogListView find(View view) {
        if (view instanceof LogListView) {
            return (LogListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                LogListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Scans the adapter's items and compares their messages exactly; every item is cast to
     * LogEntry.
     */
    private static boolean lists(ListView list, String message) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (message.equals(((LogEntry) list.getAdapter().getItem(i)).getMessage())) {
                return true;
            }
        }
        return false;
    }

    // S2-J20: with the overlay permission and a debug flag that allows it, the overlay shows the SDK's log; a
    // disabling flag hides it; without the permission the permission check starts
    @Test
    public void overlayShowsLogs() {
        host.init();
        DebugTool.inst().setDebugFlag(DebugTool.FLAG_DEBUG_ENABLE);
        ShadowSettings.setCanDrawOverlays(true);
        DebugTool.inst().showDebugWidget(true);
        assertTrue(DebugTool.inst().isShown());
        WindowManager windows = (WindowManager) host.app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow records each view added to the window manager; the last one added is taken as
        // the overlay just shown.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        LogListView list = find(views.get(views.size() - 1));
        LogUtils.i("GameTest", "boss defeated");
        // The log line reaches the list asynchronously, so await runs the main looper until it
        // appears or 30 seconds pass.
        await(() -> lists(list, "boss defeated"));

        DebugTool.inst().setDebugFlag(DebugTool.FLAG_DEBUG_DISABLE);
        DebugTool.inst().showDebugWidget(true);
        assertFalse(DebugTool.inst().isShown());

        // The ignore flag lets the permission decide: with overlays refused, showDebugWidget
        // starts the check activity, read back from the shadow application's queue of started
        // activities.
        ShadowSettings.setCanDrawOverlays(false);
        DebugTool.inst().setDebugFlag(DebugTool.FLAG_DEBUG_IGNORE);
        DebugTool.inst().showDebugWidget(true);
        Intent check = shadowOf(host.app).getNextStartedActivity();
        assertEquals(PermissionCheckActivity.class.getName(), check.getComponent().getClassName());
    }
}
