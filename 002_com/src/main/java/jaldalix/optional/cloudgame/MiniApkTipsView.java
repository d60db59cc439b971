/*
 * Builds the body of a tips dialog by inflating a layout into this RelativeLayout. It shows two
 * icons, one for the context's own package and one for the package passed in, and forwards
 * close-button taps to a callback. All work happens in the four-argument constructor. The
 * three-argument one delegates with a null attribute set. DismissablePopup passes its dismiss
 * method as the callback, so a close tap hides the popup that holds this view.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.plugin.cloudgame.R;

public class MiniApkTipsView extends RelativeLayout {

    private final LayoutInflater mInflater;
    private final View rootView;
    private final View closeButton;
    private final ImageView localIcon;
    private final ImageView cloudIcon;
    private String packageName;

    private CloseCallback callback;

    public MiniApkTipsView(Context context, String packageName, CloseCallback callback) {
        this((Context)ZeusTransformUtils.wrapperContextForParams(context,  Context.class, "jaldalix.plugin.cloudgame"), null, packageName, (CloseCallback)ZeusTransformUtils.wrapperContextForParams(callback,  CloseCallback.class, "jaldalix.plugin.cloudgame"));
    }


    /**
     * packageName is kept so the cloud icon below can be looked up by it. Each argument is passed
     * through ZeusTransformUtils.wrapperContextForParams before use, in the same way as in the
     * three-argument constructor.
     */
    public MiniApkTipsView(Context context, AttributeSet attributeSet, String packageName, CloseCallback callback) {
        super((Context)ZeusTransformUtils.wrapperContextForParams(context,  Context.class, "jaldalix.plugin.cloudgame"), (AttributeSet)ZeusTransformUtils.wrapperContextForParams(attributeSet,  AttributeSet.class, "jaldalix.plugin.cloudgame"));
        Context context2 = (Context)ZeusTransformUtils.wrapperContextForParams(context,  Context.class, "jaldalix.plugin.cloudgame");
        CloseCallback callback2 = (CloseCallback)ZeusTransformUtils.wrapperContextForParams(callback,  CloseCallback.class, "jaldalix.plugin.cloudgame");

        this.callback = callback2;
        this.packageName = packageName;
        mInflater = LayoutInflater.from(context2);
        // The layout and the ids below are resolved through mapRes, with their names beside the
        // generated constants. this is passed as the parent, and every view is then found under
        // the returned root.
        rootView =  ZeusTransformUtils.inflate(mInflater, ZeusTransformUtils.mapRes(R.layout.layout_miniapk_tips_dialog, "layout", "layout_miniapk_tips_dialog"), this, "jaldalix.plugin.cloudgame");
        closeButton = rootView.findViewById(ZeusTransformUtils.mapRes(R.id.miniapk_tips_img_close, "id", "miniapk_tips_img_close"));
        // The listener captures the local callback2, so a click reaches onCloseClicked with it. A
        // null callback makes the click do nothing.
        closeButton.setOnClickListener(v -> onCloseClicked(callback2, v));

        cloudIcon = (ImageView)ZeusTransformUtils.preCheckCast(rootView.findViewById(ZeusTransformUtils.mapRes(R.id.miniapk_tips_img_cloud, "id", "miniapk_tips_img_cloud")), ImageView.class, "jaldalix.plugin.cloudgame");
        localIcon = (ImageView)ZeusTransformUtils.preCheckCast(rootView.findViewById(ZeusTransformUtils.mapRes(R.id.miniapk_tips_img_local, "id", "miniapk_tips_img_local")),  ImageView.class, "jaldalix.plugin.cloudgame");

        // The local icon is the application icon of getContext()'s own package name. If the lookup
        // fails, the stack trace is printed and the image keeps whatever the layout gives it, so
        // the view is still built.
        try {
            localIcon.setImageDrawable(
                    ((Context)ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(getContext(), "jaldalix.plugin.cloudgame"),  Context.class, "jaldalix.plugin.cloudgame")).getPackageManager().
                            getApplicationIcon(((Context)ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(getContext(), "jaldalix.plugin.cloudgame"),  Context.class, "jaldalix.plugin.cloudgame")).getPackageName())
            );

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If packageName names a package that cannot be found, NameNotFoundException leaves the
        // cloud icon as the layout set it. The constructor still completes.
        try {
            cloudIcon.setImageDrawable(
                    ((Context)ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(getContext(), "jaldalix.plugin.cloudgame"),  Context.class, "jaldalix.plugin.cloudgame")).getPackageManager().
                            getApplicationIcon(this.packageName)
            );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The clicked view is ignored. The callback comes from the listener and is checked for null
     * before onClose runs.
     */
    private static void onCloseClicked(CloseCallback callback, View v) {
        CloseCallback callback2 = (CloseCallback)ZeusTransformUtils.wrapperContextForParams(callback,  CloseCallback.class, "jaldalix.plugin.cloudgame");
        if(callback2 != null){
            callback2.onClose();
        }
    }
}
