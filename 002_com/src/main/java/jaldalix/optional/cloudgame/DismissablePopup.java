/*
 * Shows a MiniApkTipsView in a transparent, content-sized popup centred over an activity. The tips
 * view's close button, via this::dismiss, or the back key close it, while touches outside its
 * bounds are consumed. The constructor sets content, size, focus and both listeners, so show only
 * has to place the window.
 */
package jaldalix.optional.cloudgame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public class DismissablePopup extends PopupWindow {

    public DismissablePopup(Context context, String packageName) {
        this((Context)ZeusTransformUtils.wrapperContextForParams(context,  Context.class, "jaldalix.plugin.cloudgame"), null, packageName);
    }

    private final MiniApkTipsView tipsView;

    public DismissablePopup(Context context, AttributeSet attributeSet, String packageName) {
        super((Context)ZeusTransformUtils.wrapperContextForParams(context,  Context.class, "jaldalix.plugin.cloudgame"), (AttributeSet)ZeusTransformUtils.wrapperContextForParams(attributeSet,  AttributeSet.class, "jaldalix.plugin.cloudgame"));
        Context context2 = (Context)ZeusTransformUtils.wrapperContextForParams(context,  Context.class, "jaldalix.plugin.cloudgame");
        // this::dismiss is the tips view's close callback, so a tap on its close button dismisses
        // this popup.
        tipsView = new MiniApkTipsView(context2, packageName, this::dismiss);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(tipsView);

        setFocusable(true);
        setOutsideTouchable(false);
        // The content view takes focus, in touch mode too, so its key listener receives
        // KEYCODE_BACK. onKey consumes that key and dismisses, and returns false for every other
        // key.
        getContentView().setFocusable(true);
        getContentView().setFocusableInTouchMode(true);
        getContentView().setOnKeyListener(this::onKey);
        setTouchInterceptor(this::onTouch);
    }

    private boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * A press outside the measured content bounds (x = -5, or y equal to the measured height) and
     * any ACTION_OUTSIDE event are consumed here instead of being passed on. Every other event
     * returns false and is handled normally.
     */
    private boolean onTouch(View view, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && (x < 0 || x >= getContentView().getMeasuredWidth() || y < 0
                || y >= getContentView().getMeasuredHeight())) {
            return true;
        } else {
            return event.getAction() == MotionEvent.ACTION_OUTSIDE;
        }
    }

    public void show(Activity activity) {
        Activity activity2 = (Activity)ZeusTransformUtils.wrapperContextForParams(activity,  Activity.class, "jaldalix.plugin.cloudgame");
        // Gravity.CENTER with offset 0,0 puts the popup in the middle of the activity's window.
        showAtLocation(activity2.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

}
