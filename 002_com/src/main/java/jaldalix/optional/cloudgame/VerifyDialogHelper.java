/*
 * Builds the real-name verification, guardian, cancel and tips dialogs from two views. One is
 * VerifyInputView inside a ViewDialog, for the input forms; the other is the plug-in's message
 * layout wrapped by DialogViews, for everything else. Text comes through str from the plug-in
 * package's resources. Each dialog is shown before it is returned, and button clicks only call the
 * params' callbacks, so the caller keeps the returned dialog and dismisses it itself.
 */
package jaldalix.optional.cloudgame;

import android.app.Activity;
import android.app.Dialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bytedance.cloudplay.gamesdk.impl.scene.RealNameVerifyScene;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.plugin.cloudgame.R;

/**
 * The dialogs of the real-name verification and the anti-addiction tips. Each is shown at once and stays
 * until its owner dismisses it.
 */
public final class VerifyDialogHelper {
    private VerifyDialogHelper() {
    }

    /**
     * The real-name form links three agreements, each given as a label and the protocol key that
     * VerifyInputView hands to the params when clicked.
     */
    public static ViewDialog<VerifyInputView> showRealNameVerifyDialog(Activity activity, DialogParams.VerifyParams params) {
        return showVerify(activity, str(activity, R.string.verify_real_name_title, "verify_real_name_title"), params,
                new String[][]{
                        {str(activity, R.string.user_agreement, "user_agreement"), RealNameVerifyScene.USER_PROTOCOL},
                        {str(activity, R.string.privacy_agreement, "privacy_agreement"), RealNameVerifyScene.PRIVATE_PROTOCOL},
                        {str(activity, R.string.identification_agreement, "identification_agreement"),
                                RealNameVerifyScene.IDENTIFICATION_PROTOCOL}});
    }

    /**
     * The guardian form links only the identification agreement.
     */
    public static ViewDialog<VerifyInputView> showGuardianVerifyDialog(Activity activity, DialogParams.VerifyParams params) {
        return showVerify(activity, str(activity, R.string.verify_guardian_title, "verify_guardian_title"), params,
                new String[][]{
                        {str(activity, R.string.identification_agreement, "identification_agreement"),
                                RealNameVerifyScene.IDENTIFICATION_PROTOCOL}});
    }

    public static Dialog showCancelRealNameDialog(Activity activity, final DialogParams.CancelParams params) {
        return showCancel(activity, str(activity, R.string.cancel_real_name_content, "cancel_real_name_content"), params);
    }

    public static Dialog showCancelGuardianDialog(Activity activity, final DialogParams.CancelParams params) {
        return showCancel(activity, str(activity, R.string.cancel_guardian_content, "cancel_guardian_content"), params);
    }

    public static Dialog showGuardianConfirmDialog(Activity activity, final DialogParams.ConfirmParams params) {
        final DialogViews views = new DialogViews(activity);
        views.title.setText(str(activity, R.string.guardian_confirm_title, "guardian_confirm_title"));
        views.content.setText(str(activity, R.string.guardian_confirm_content, "guardian_confirm_content"));
        SpannableStringBuilder text = new SpannableStringBuilder(str(activity, R.string.read_and_agree, "read_and_agree"));
        // Marks where the agreement text starts, so that only the appended agreement name is
        // clickable and the "read and agree" prefix is not.
        int start = text.length();
        text.append(str(activity, R.string.child_agreement, "child_agreement"));
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                params.onLinkClicked(widget, RealNameVerifyScene.CHILD_PROTOCOL);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        views.check.setVisibility(View.VISIBLE);
        views.check.setText(text);
        // Without a link movement method, the ClickableSpan would not receive clicks inside the
        // check box text.
        views.check.setMovementMethod(LinkMovementMethod.getInstance());
        views.left.setText(str(activity, R.string.disagree, "disagree"));
        views.left.setOnClickListener(v -> {
            // Both buttons copy the check box state into params before calling back, so the
            // handler can tell agreement from a bare click.
            params.isChecked = views.check.isChecked();
            params.onLeftBtnClick(params);
        });
        views.right.setText(str(activity, R.string.agree, "agree"));
        views.right.setOnClickListener(v -> {
            params.isChecked = views.check.isChecked();
            params.onRightBtnClick(params);
        });
        return views.show();
    }

    public static Dialog showVerifyFailDialog(Activity activity, final DialogParams.TipsParams params) {
        // A default title is used only when none was set. It is written into params, so params
        // reused later keep it.
        if (params.titleRes == null) {
            params.titleRes = str(activity, R.string.verify_fail_title, "verify_fail_title");
        }
        DialogViews views = tips(activity, params, str(activity, R.string.exit_game, "exit_game"));
        // tips hides the left button, so it is shown again here to offer a way back next to the
        // exit button.
        views.left.setVisibility(View.VISIBLE);
        views.left.setText(str(activity, R.string.back, "back"));
        views.left.setOnClickListener(v -> params.onTipsBackClick());
        return views.show();
    }

    public static Dialog showVerifySuccessDialog(Activity activity, DialogParams.TipsParams params) {
        if (params.titleRes == null) {
            params.titleRes = str(activity, R.string.verify_success_title, "verify_success_title");
        }
        return tips(activity, params, str(activity, R.string.enter_game, "enter_game")).show();
    }

    public static Dialog showAddictionTipsDialog(Activity activity, DialogParams.TipsParams params) {
        // No default title is filled in here; the title is whatever params carries.
        return tips(activity, params, str(activity, R.string.got_it, "got_it")).show();
    }

    private static ViewDialog<VerifyInputView> showVerify(Activity activity, String title,
                                                          DialogParams.VerifyParams params, String[][] links) {
        VerifyInputView view = new VerifyInputView(activity);
        view.bind(title, str(activity, R.string.read_and_agree, "read_and_agree"), links, params);
        ViewDialog<VerifyInputView> dialog = new ViewDialog<>(activity, view);
        dialog.show();
        return dialog;
    }

    private static Dialog showCancel(Activity activity, String content, final DialogParams.CancelParams params) {
        DialogViews views = new DialogViews(activity);
        views.title.setVisibility(View.GONE);
        views.content.setText(content);
        views.left.setText(str(activity, R.string.exit_game, "exit_game"));
        views.left.setOnClickListener(v -> params.onLeftBtnClick());
        views.right.setText(str(activity, R.string.continue_verify, "continue_verify"));
        views.right.setOnClickListener(v -> params.onRightBtnClick());
        return views.show();
    }

    static DialogViews tips(Activity activity, final DialogParams.TipsParams params, String button) {
        DialogViews views = new DialogViews(activity);
        // Title and content come from params as given; the right button is the only visible
        // action.
        views.title.setText(params.titleRes);
        views.content.setText(params.contentRes);
        views.left.setVisibility(View.GONE);
        views.right.setText(button);
        views.right.setOnClickListener(v -> params.onTipsBtnClick());
        return views;
    }

    /**
     * Loads the string from the plug-in package's resources rather than the activity's own. mapRes
     * looks up the plug-in's id for the resource type and name.
     */
    static String str(Activity activity, int id, String name) {
        return ZeusTransformUtils.getResources(activity, "jaldalix.plugin.cloudgame")
                .getString(ZeusTransformUtils.mapRes(id, "string", name));
    }

    /**
     * The views of the plug-in's message dialog: title, content, a check box and two buttons.
     */
    static final class DialogViews {
        final Dialog dialog;
        final TextView title;
        final TextView content;
        final CheckBox check;
        final Button left;
        final Button right;

        /**
         * Inflates the plug-in's dialog layout through the plug-in host without a parent view and
         * finds its parts; the check box is only made visible by dialogs that use it.
         */
        DialogViews(Activity activity) {
            View root = ZeusTransformUtils.inflate(LayoutInflater.from(activity),
                    ZeusTransformUtils.mapRes(R.layout.cloudgame_dialog, "layout", "cloudgame_dialog"), null,
                    "jaldalix.plugin.cloudgame");
            title = root.findViewById(ZeusTransformUtils.mapRes(R.id.dialog_title, "id", "dialog_title"));
            content = root.findViewById(ZeusTransformUtils.mapRes(R.id.dialog_content, "id", "dialog_content"));
            check = root.findViewById(ZeusTransformUtils.mapRes(R.id.dialog_check, "id", "dialog_check"));
            left = root.findViewById(ZeusTransformUtils.mapRes(R.id.dialog_left, "id", "dialog_left"));
            right = root.findViewById(ZeusTransformUtils.mapRes(R.id.dialog_right, "id", "dialog_right"));
            dialog = new Dialog(activity);
            dialog.setContentView(root);
            // Not cancelable, so neither the back key nor a tap outside closes the dialog; it
            // closes only through a button handler or its owner.
            dialog.setCancelable(false);
        }

        /**
         * Returns the dialog so that the owner can dismiss it later.
         */
        Dialog show() {
            dialog.show();
            return dialog;
        }
    }
}
