package com.netease.epay.sdk.base.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base0.R;

/**
 * The base of the SDK's fragments: a page in an activity, or a dialog with no title on a
 * transparent window. A full-screen one (IFullScreenDialogFragment, IFullScreenFragment) fills the
 * screen, and its back key goes to onDialogBackPressed first.
 */
public class SdkFragment extends DialogFragment {

    private boolean isFullScreen() {
        return this instanceof IFullScreenDialogFragment || this instanceof IFullScreenFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, isFullScreen() ? R.style.EpaySdkFullScreenDialog : R.style.EpaySdkDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (SdkFragment.this instanceof IFullScreenDialogFragment) {
                    // a page that doesn't take back goes back as its activity does
                    if (!((IFullScreenDialogFragment) SdkFragment.this).onDialogBackPressed() && getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    return;
                }
                super.onBackPressed();
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isFullScreen() && getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** Applies the light or dark look to a view tree, after content was added. */
    public void updateViews(View root) {
        if (root != null) {
            LightDarkSupport.setLightOrDarkMode(root.getContext(), root);
        }
    }

    /** Focuses the field and shows the keyboard for it once it is laid out. */
    public void forceShowKeyboard(EditText editText) {
        LogicUtil.showSoftInput(editText, true);
    }

    /** A landscape screen shows the dialog's content in the centre, a portrait one at the bottom. */
    public void adjustFPLayout(MockDialogFragmentLayout layout) {
        if (layout != null && getContext() != null) {
            layout.setContentGravity(UiUtil.isLandScape(getResources()) ? Gravity.CENTER : Gravity.BOTTOM);
        }
    }
}
