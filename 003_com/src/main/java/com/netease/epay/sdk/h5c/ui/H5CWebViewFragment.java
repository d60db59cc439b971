/*
 * Hosts an H5 page in a pooled web view inside a fragment, with a configurable title bar and an
 * error view. onViewCreated reads the url and page config that newInstance stored in the
 * arguments. Bad arguments end the flow through H5CController with code FC1503; otherwise
 * setupViews builds the bar, web view, error view and H5CWebViewDelegate before the first load.
 * After that the delegate receives lifecycle, activity-result and navigation events, and the
 * fragment answers the IWebViewFragmentService callbacks for titles, back handling and history.
 */
package com.netease.epay.sdk.h5c.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.speed.SpeedFrameLayout;
import com.netease.epay.sdk.base.speed.SpeedManager;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.ui.IWebViewFragmentService;
import com.netease.epay.sdk.base.ui.WebViewFragmentDelegate;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.NetworkUtils;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.SwebProgressBar;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.h5c.Constants;
import com.netease.epay.sdk.h5c.H5CController;
import com.netease.epay.sdk.h5c.R;
import com.netease.epay.sdk.h5c.msg.H5cWebViewOptionMsg;
import com.netease.epay.sdk.h5c.turbo.H5CWebViewCacheHolder;
import com.netease.epay.sdk.h5c.turbo.offlinepkg.OfflinePkgUtils;
import com.netease.epay.sdk.h5c.util.ActivityResultCallbackHandler;
import com.netease.epay.sdk.h5c.util.QuickBackClickHandler;
import com.netease.epay.sdk.h5c.view.H5CErrorView;
import com.netease.epay.sdk.h5c.view.H5cWebView;

public class H5CWebViewFragment extends FullSdkFragment implements View.OnClickListener, IWebViewFragmentService {
    public static final String TAG = "H5CWebViewFragment";

    private String url;
    private H5cPageConfig titleConfig;

    private SwebProgressBar progressBar;
    private LinearLayout webViewContainer;
    private H5cWebView webView;
    private H5CErrorView webErrorView;
    private ActivityTitleBar bar;
    private ImageView viewBack;
    private ImageView viewClose;

    private H5CWebViewDelegate delegate;

    private QuickBackClickHandler quickBackClickHandler;

    /**
     * Reports a failed start to H5CController with the given code and detail. When the host is an
     * H5CWebViewActivity, its finish reason is set to a parameter error before dealResult runs.
     */
    private void exit(String code, String detail) {
        ControllerResult controllerResult = new ControllerResult(code, detail);
        FragmentActivity activity = getActivity();
        controllerResult.activity = activity;
        if (activity instanceof H5CWebViewActivity) {
            ((H5CWebViewActivity) activity).setFinishReason(Constants.ActivityFinishReason.ERROR_PARAM);
        }
        H5CController.dealResult(controllerResult);
    }


    private void loadUrl() {
        delegate.loadUrl();
    }

    /**
     * Close is blocked only when the host is an H5CWebViewActivity that asks to intercept it. Any
     * other host, or a detached fragment (null fails instanceof), lets the close go ahead.
     */
    private boolean needInterceptClose() {
        return getActivity() instanceof H5CWebViewActivity && ((H5CWebViewActivity) getActivity()).needIntercept();
    }

    /**
     * The keys "url" and "page_config" must match the ones readArgs reads back.
     */
    public static H5CWebViewFragment newInstance(String url, H5cPageConfig config) {
        H5CWebViewFragment fragment = new H5CWebViewFragment();

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putSerializable("page_config", config);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void onClosePage() {
        if (needInterceptClose()) {
            return;
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Returns null when the arguments are usable and an error message otherwise, filling url and
     * titleConfig as a side effect. For example, a config that carries html with an empty url
     * still passes, but an empty url with no html fails.
     */
    private String readArgs() {
        String error = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            url = arguments.getString("url");
            titleConfig = (H5cPageConfig) arguments.getSerializable("page_config");

            if (titleConfig == null) {
                error = "打开页面配置为空";
            } else if (TextUtils.isEmpty(url) && !titleConfig.hasHtml()) {
                error = "url为空或者html为空";
            }
        } else {
            error = "页面配置为空";
        }
        return error;
    }

    /**
     * Takes a web view from the H5CWebViewCacheHolder pool instead of constructing one, then sizes
     * it to fill its LinearLayout container and paints it with the SDK background colour.
     */
    private H5cWebView requireWebView() {
        H5cWebView obtain = H5CWebViewCacheHolder.getInstance().obtain(getContext());
        obtain.setHorizontalScrollBarEnabled(false);
        obtain.setVerticalScrollBarEnabled(false);
        obtain.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        obtain.setBackgroundColor(getResources().getColor(R.color.epaysdk_bg));
        obtain.setContentDescription("epaysdk_bg");
        return obtain;
    }

    /**
     * Runs only after readArgs has succeeded, since titleConfig is dereferenced unchecked. The
     * delegate is created first and later receives the views through initView. The bar is looked
     * up from rootView, while the other views come from fullView.
     */
    private void setupViews(@NonNull View fullView) {
        this.delegate = new H5CWebViewDelegate(this, url, titleConfig);
        bar = rootView.findViewById(R.id.atb);
        bar.setVisibility(titleConfig.titleVisible ? View.VISIBLE : View.GONE);
        viewBack = bar.findViewById(R.id.ivBack);
        viewClose = bar.findViewById(R.id.ivClose);
        bar.setBackShow(titleConfig.showBack);
        bar.setCloseShow(titleConfig.showClose);
        // Snapshots the action-menu state after back and close visibility are set;
        // restoreActionMenu returns the bar to this snapshot.
        bar.saveActionMenuStates();
        if (titleConfig.hasTitle()) {
            bar.setTitle(titleConfig.title);
        }

        bar.setCloseListener(this);
        bar.setBackListener(this);

        // These two timestamps bracket only obtaining and attaching the web view, and they are
        // reported to SpeedManager as the web view creation time.
        long webTimeStampBeforeCreated = System.currentTimeMillis();
        webViewContainer = fullView.findViewById(R.id.webview_container);
        webView = requireWebView();
        webViewContainer.addView(webView);
        long webTimeStampWebCreated = System.currentTimeMillis();
        SpeedManager.getInstance().markWebViewCreate(webTimeStampBeforeCreated, webTimeStampWebCreated);

        webErrorView = fullView.findViewById(R.id.webErrorView);
        webErrorView.setOnRetryBtnClickListener(this);
        progressBar = fullView.findViewById(R.id.progressbar);
        this.delegate.initView(this, webView, webErrorView, progressBar);
        // Back handling and history updates depend on this handler. Callers null-check it because
        // it exists only once setupViews has run.
        this.quickBackClickHandler = new QuickBackClickHandler(this.webView);

        webErrorView.setExitListener(this);
        OfflinePkgUtils.addEggViewClick(findV(R.id.view_egg_info), delegate);
    }

    @Override
    protected void back(View v) {
        super.back(v);
        if (getActivity() != null) {
            this.getActivity().onBackPressed();
        }
    }

    @Override
    public boolean backKeyAction() {
        //重置菜单的点击状态
        if (delegate != null) {
            delegate.onWebViewNavClick();
        }
        // The result of handleBack is returned as is. If the views were never set up, for example
        // after an argument error, the method returns false.
        if (this.quickBackClickHandler != null) {
            return this.quickBackClickHandler.handleBack();
        } else {
            return false;
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        LogUtil.d("SDK.H5C", "doUpdateVisitedHistory: " + url + ", isReload: " + isReload);
        // Every history update resets the quick-back handler, so its state follows the latest
        // navigation.
        if (this.quickBackClickHandler != null) {
            this.quickBackClickHandler.reset();
        }
    }

    @Override
    public void changeBackIcon(WebView webView) {

    }

    public boolean isTitleBarVisible() {
        // Valid only after setupViews has assigned bar.
        return bar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (delegate != null) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
        // Unlike delegate, webView is used without a check, so this path expects setupViews to
        // have run.
        ActivityResultCallbackHandler pageResultCallback = webView.getPageResultCallback();
        if (pageResultCallback != null) {
            pageResultCallback.handleResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the bar's back and close icons and the error
        // view's buttons.
        if (v == viewBack) {
            back(v);
        } else if (v == viewClose) {
            onClosePage();
        } else if (v == webErrorView.getRetryButton()) {
            // Retry hides the error view and reloads only when a network is connected. Otherwise
            // the error view stays up and a toast is shown.
            if (NetworkUtils.isNetworkConnected(getContext())) {
                webErrorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            } else {
                ToastUtil.show(getContext(), "当前网络不可用，请检查网络配置");
            }
        } else if (v == webErrorView.getExitButton()) {
            // Exit from the error page ends the flow with code FC2701, putting the error view's
            // info in brackets. The finish reason is marked as an error page first.
            if (getActivity() instanceof H5CWebViewActivity) {
                ((H5CWebViewActivity) getActivity()).setFinishReason(Constants.ActivityFinishReason.ERROR_PAGE);
            }
            ControllerResult controllerResult = new ControllerResult("FC2701", "页面加载失败[" + webErrorView.getErrorInfo() + "]");
            controllerResult.activity = getActivity();
            H5CController.dealResult(controllerResult);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.epaysdk_h5c_frag, container, false);
        // Wraps the inflated layout in a SpeedFrameLayout tagged with the host activity's simple
        // class name, so getActivity must be non-null here.
        return SpeedFrameLayout.wrapper(getActivity().getClass().getSimpleName(), inflatedView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (delegate != null) {
            delegate.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (delegate != null) {
            delegate.onWebViewPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (delegate != null) {
            delegate.onWebViewResume();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read here rather than in onCreate because setupViews needs the inflated
        // view.
        String error = readArgs();
        if (!TextUtils.isEmpty(error)) {
            exit("FC1503", error);
        } else {
            setupViews(view);
            loadUrl();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

    }

    @Override
    public void restoreActionMenu() {
        // Returns the bar to the snapshot taken by saveActionMenuStates in setupViews.
        bar.restoreActionMenuStatus();
    }

    @Override
    public void setTitleText(String title) {
        //如果配置了固定的标题，则不重置
        if (titleConfig.hasTitle()) {
            // A fixed title from the page config always wins over page titles.
            return;
        }
        // Empty titles are ignored, so the current title is kept.
        if (!TextUtils.isEmpty(title)) {
            //设置动态页面标题
            bar.setTitle(title);
        }
    }

    /**
     * Overrides visibility, back, close and title from a page message. Unlike setTitleText, it
     * ignores a fixed title in titleConfig.
     */
    public void updateTitleConfig(H5cWebViewOptionMsg webViewOptionMsg) {
        bar.setVisibility(webViewOptionMsg.visible ? View.VISIBLE : View.GONE);
        bar.setBackShow(webViewOptionMsg.showBack);
        bar.setCloseShow(webViewOptionMsg.showClose);
        bar.setTitle(webViewOptionMsg.title);
    }

    public void loadUrl(String url) {
        // Silently ignored before setupViews has created the delegate.
        if (delegate != null) {
            delegate.loadUrl(url);
        }
    }




}
