/*
 * Shows an error description above a row of buttons, one for each suggested action. newInstance
 * records a tracking event and packs the suggestions, error code, description and home flag into
 * the arguments. It then builds the requested subclass by reflection, falling back to this class
 * if no class is given or creation fails. onCreate reads the arguments back, and onViewCreated
 * builds each button through the overridable getBtn. Each button gets this fragment, the error
 * data, the home flag, the close listener and the dismiss flag, so both setters must be called
 * before the view is created to affect the buttons.
 */
package com.netease.epay.sdk.base.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.SuggestAction;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.SuggestButton;
import com.netease.epay.sdk.base0.R;
import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.List;

/**
 * 渲染异常信息带来的suggestions，并负责跳转的页面
 */
public class SuggestActionFragment extends SdkFragment {

    /**
     * Argument keys shared by newInstance and onCreate; they are protected so subclasses can read
     * the same arguments.
     */
    protected static final String SUGGESTIONS = "suggestions";
    protected static final String ERROR_CODE = "errorcode";
    protected static final String ERROR_DESC = "errordesc";
    protected static final String IS_HOME = "isHome";
    /**
     * Handed to each button in onViewCreated and cleared in onDestroy, so the caller's listener is
     * not held beyond the fragment's life.
     */
    private View.OnClickListener closeClickListener;

    private SuggestAction[] suggestActions;
    private String errorCode, errorDesc;
    /**
     * Defaults to true and is copied into each button only when the view is built, so changing it
     * after onViewCreated does not reach existing buttons.
     */
    private boolean shouldDismissDialog = true;
    private boolean isHome = false;

    public static SuggestActionFragment newInstance(Class<? extends SuggestActionFragment> targetFragClass, List<SuggestAction> suggestions, String errorCode, String errorDesc, boolean isHome) {
        DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", errorCode, errorDesc);
        Bundle data = new Bundle();
        // A typed zero-length array makes toArray return a SuggestAction[], which is what the
        // instanceof check in onCreate expects; suggestions must not be null.
        data.putParcelableArray(SUGGESTIONS, suggestions.toArray(new SuggestAction[0]));
        data.putString(ERROR_CODE, errorCode);
        data.putString(ERROR_DESC, errorDesc);
        data.putBoolean(IS_HOME, isHome);
        SuggestActionFragment result = null;
        try {
            if (targetFragClass != null) {
                // This reflective call needs an accessible no-argument constructor. Any exception
                // is reported under the given code, and the default class is used instead.
                result = targetFragClass.newInstance();
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0177");
        }
        if (result == null) {
            result = new SuggestActionFragment();
        }
        result.setArguments(data);
        return result;
    }

    protected SuggestButton getBtn(int pstn, int btnCount) {
        SuggestButton btn = new SuggestButton(getContext());
        // Only when there are exactly two buttons does the first one get grey text; for example,
        // with two actions position 0 is grey and position 1 keeps the default colour.
        if ((btnCount == 2) && (pstn == 0))
            btn.setTextColor(Color.parseColor("#999999"));
        return btn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        errorCode = getArguments().getString(ERROR_CODE);
        errorDesc = getArguments().getString(ERROR_DESC);
        isHome = getArguments().getBoolean(IS_HOME);
        Parcelable[] ps = getArguments().getParcelableArray(SUGGESTIONS);
        // A missing or differently typed array ends the business with an exit code, and
        // suggestActions stays null, so onViewCreated adds no buttons.
        if (ps instanceof SuggestAction[]) {
            suggestActions = (SuggestAction[]) ps;
        } else {
            BaseData.callExit("FC0000", "用户手动退出该业务");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epaysdk_frag_suggestaction, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeClickListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View frame = UiUtil.findById(view, R.id.tv_titlemsg_msg);
        ((TextView) frame).setText(errorDesc);
        LinearLayout btnconatiner = UiUtil.findById(view, R.id.btnContainer);
        if (suggestActions != null) {
            int pstn = 0;
            int btnCount = suggestActions.length;
            for (SuggestAction action : suggestActions) {
                SuggestButton btn = getBtn(pstn, btnCount);
                btn.setSuggestAction(this, action, errorCode, errorDesc);
                btn.setIsHomeUrl(isHome);
                btn.setCloseClick(closeClickListener);
                btn.setShouldDismissDialog(shouldDismissDialog);
                // Zero width with weight 1 splits the container width equally; with three actions,
                // each button takes a third.
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                llp.weight = 1;
                btnconatiner.addView(btn, llp);
                // Position index passed to getBtn so it can style buttons by order.
                pstn++;
            }
        }
    }

    /**
     * 点击btn时，是否dismiss dialog
     */
    public void setShouldDismissDialog(boolean shouldDismissDialog) {
        this.shouldDismissDialog = shouldDismissDialog;
    }

    public void setSuggestCloseClick(View.OnClickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
    }
}
