package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;

import com.netease.epay.sdk.base.model.SuggestAction;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;

import org.json.JSONObject;

/**
 * A button of a suggested action: its content is a page (http/https; a home page opens with the
 * session's cookie) or a business to route to; no content only closes. The close listener runs
 * after the action, then the host dialog is dismissed unless told not to.
 */
public class SuggestButton extends Button {
    private SdkFragment host;
    private SuggestAction action;
    private String errorCode;
    private String errorDesc;
    private boolean isHomeUrl;
    private OnClickListener closeClick;
    private boolean shouldDismissDialog = true;

    public SuggestButton(Context context) {
        super(context);
        setOnClickListener(v -> runAction());
    }

    public void setSuggestAction(SdkFragment host, SuggestAction action, String errorCode, String errorDesc) {
        this.host = host;
        this.action = action;
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
        setText(action == null ? null : action.title);
    }

    public void setIsHomeUrl(boolean isHomeUrl) {
        this.isHomeUrl = isHomeUrl;
    }

    public void setCloseClick(OnClickListener closeClick) {
        this.closeClick = closeClick;
    }

    public void setShouldDismissDialog(boolean shouldDismissDialog) {
        this.shouldDismissDialog = shouldDismissDialog;
    }

    private void runAction() {
        String content = action == null ? null : action.content;
        DATrackUtil.trackSuggestActionOccur("clickSuggestAction", errorCode, errorDesc);
        if (!TextUtils.isEmpty(content)) {
            if (content.startsWith("http://") || content.startsWith("https://")) {
                WebViewActivity.launch(getContext(), content, isHomeUrl, true);
            } else {
                ControllerRouter.route(content, getContext(), new JSONObject(), null);
            }
        }
        if (closeClick != null) {
            closeClick.onClick(this);
        }
        if (shouldDismissDialog && host != null) {
            host.dismissAllowingStateLoss();
        }
    }
}
