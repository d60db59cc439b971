/*
 * Opens the add-card business as an H5C web page. setUp maps the "card.add" scene to a URL in
 * EpayServer and routes the wallet to its card home. It then routes "card" with a re-sign request,
 * opens the resulting H5CWebViewActivity and keeps its WebView. Each test acts on that page
 * through Robolectric's WebView shadows and reads the business result collected in results. The
 * tests cover the URL, agent, cookie and calling params, the error view, back inside the page, new
 * windows and the hidden diagnostics.
 */
package com.netease.epay.sdk.h5c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.netease.epay.sdk.EpayPages;
import com.netease.epay.sdk.EpayTestSupport;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.mapper.AddCardControllerUrlMapper;
import com.netease.epay.sdk.h5c.ui.H5CWebViewActivity;
import com.netease.epay.sdk.h5c.ui.H5cPageConfig;
import com.netease.epay.sdk.provider.EpayInitProvider;
import com.netease.epay.sdk.wallet.ui.WalletBankCardHomeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.server.EpayServer;

/**
 * S6-J1, J3, J4: the add-card business routed ("card") in a wallet session whose registration gives
 * it an H5C page, and that page.
 */
@RunWith(RobolectricTestRunner.class)
public class H5cTest {
    /**
     * Receives every ControllerResult the routed business delivers; the tests read only the first.
     */
    private final List<ControllerResult> results = new ArrayList<>();
    private ActivityController<H5CWebViewActivity> controller;
    private H5CWebViewActivity page;
    private WebView webView;

    @Before
    public void openAddCardPage() throws Exception {
        // Registers the URL handed out for the card.add scene; the map is static, so tearDown
        // clears it.
        EpayServer.h5cRoutes.put("card.add", "https://wallet.example/card/add/");
        EpayPages wallet = new EpayPages().route("wallet", "{\"channel\":2}");
        EpayPages.open(WalletBankCardHomeActivity.class);
        Card card = new Card();
        card.bankName = "招商银行";
        // Type 8 together with a reSignCard becomes the BIZ_TYPE_RE_SIGN calling param that the
        // first test checks.
        JSONObject params = new JSONObject().put("type", 8).put("reSignCard", card).put("bankStyleId", "CMB_DEBIT");
        ControllerRouter.route("card", wallet.launcher, params, results::add);
        controller = EpayPages.open(H5CWebViewActivity.class);
        page = controller.get();
        // The WebView is taken as the first child of webview_container rather than by an id of its
        // own.
        webView = (WebView) ((ViewGroup) page.findViewById(R.id.webview_container)).getChildAt(0);
    }

    @After
    public void tearDown() {
        ControllerRouter.clear();
        EpayServer.h5cRoutes.clear();
    }

    /**
     * Builds a minimal GET request marked as main frame, so the client's HTTP error handler treats
     * the failure as the page's own load and switches to the error view.
     */
    private static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.singletonMap("Accept", "text/html");
            }
        };
    }

    @Test
    public void pageLoadsItsUrlWithTheSessionsCookieAndAgentAndTheBusinessParams() throws Exception {
        String sessionId = ControllerRouter.getTopBus().sessionId;
        assertEquals("https://wallet.example/card/add/", webView.getUrl());
        // The agent ends with the H5C markers and the top bus's session id, the same id the cookie
        // carries as epayH5CDID.
        assertTrue(webView.getSettings().getUserAgentString(), webView.getSettings().getUserAgentString()
                .endsWith(" epay163H5C epayH5CDID/" + sessionId + " epayOSType/Android"));
        assertTrue(CookieManager.getInstance().getCookie(SdkConfig.getBaseUrl()).contains("epayH5CDID=" + sessionId));

        H5cPageConfig config = (H5cPageConfig) page.getIntent().getSerializableExtra("page_config");
        // pageInitDta holds the business params under callingParam, with each card param prefixed
        // by card_.
        JSONObject calling = new JSONObject(config.pageInitDta).getJSONObject("callingParam");
        assertEquals("BIZ_TYPE_RE_SIGN", calling.getString("card_bizType"));
        assertEquals("招商银行", calling.getJSONObject("card_reSignCard").getString("bankName"));
        assertEquals("CMB_DEBIT", calling.getString("card_bankStyleId"));
        assertTrue(calling.getBoolean("card_needSetShortPwd"));
        assertEquals("card.add", calling.getString("h5cScene"));
        // The mapper returns no URL for type 6, so that request does not get the H5C page.
        assertNull(new AddCardControllerUrlMapper("card.add").getH5cUrl(new JSONObject().put("type", 6)));

        page.findViewById(R.id.ivClose).performClick();
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
        // The result is read only after the activity has been driven through destroy; closing with
        // ivClose leaves FC0000.
        assertEquals("FC0000", results.get(0).code);
    }

    @Test
    public void failedPageShowsTheErrorViewWhoseExitEndsTheBusiness() {
        WebResourceResponse notFound = new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null);
        // A 404 on the main frame hides the WebView and shows the error view.
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, mainFrame("https://wallet.example/card/add/"), notFound);
        View errorView = page.findViewById(R.id.webErrorView);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        ((com.netease.epay.sdk.h5c.view.H5CErrorView) errorView).getRetryButton().performClick();
        assertEquals(View.GONE, errorView.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, mainFrame("https://wallet.example/card/add/"), notFound);
        ((com.netease.epay.sdk.h5c.view.H5CErrorView) errorView).getExitButton().performClick();
        assertEquals("FC2701", results.get(0).code);
        // The message carries the failing response's status code and reason phrase: 404 and Not
        // Found give [404:Not Found].
        assertEquals("页面加载失败[404:Not Found]", results.get(0).msg);
        assertTrue(page.isFinishing());
    }

    @Test
    public void backGoesBackInThePageUntilThePageDoesNotGoBackThenLeaves() {
        ShadowWebView shadow = shadowOf(webView);
        // The shadow keeps reporting canGoBack true for all three presses.
        shadow.setCanGoBack(true);
        page.onBackPressed();
        shadow.getWebViewClient().doUpdateVisitedHistory(webView, "https://wallet.example/card/", false);
        page.onBackPressed();
        // Both presses, before and after the visited history update, went back inside the page.
        assertEquals(2, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        // The third press leaves the activity without another goBack, even though canGoBack is
        // still true.
        assertEquals(2, shadow.getGoBackInvocations());
        assertTrue(page.isFinishing());
    }

    @Test
    public void newWindowOpensAnotherPageOfTheBusiness() {
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE,
                "https://wallet.example/card/help/"));
        // With an anchor under the tap, onCreateWindow accepts the new window. A second
        // H5CWebViewActivity then opens for the same controller, with its back button shown.
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, null));
        H5CWebViewActivity help = EpayPages.open(H5CWebViewActivity.class).get();
        assertEquals(page.getControllerId(), help.getControllerId());
        assertEquals(View.VISIBLE, help.findViewById(R.id.ivBack).getVisibility());
    }

    /** With this version's privacy consent the diagnostics show the app's name, version and version code. */
    @Test
    public void diagnosticsOpenAfterThreeTapsAndALongPressOnly() {
        // The consent is written before the init provider is created.
        SharedPreferencesUtil.writeString(page, "epaysdk_privacy_permissions", "1.0.0|agreed");
        Robolectric.buildContentProvider(EpayInitProvider.class).create();
        View egg = page.findViewById(R.id.view_egg_info);
        // Four taps and then a long press open nothing; settleFor lets posted work run before the
        // missing AlertErrorFragment is checked.
        for (int i = 0; i < 4; i++) {
            egg.performClick();
        }
        egg.performLongClick();
        EpayTestSupport.settleFor(100);
        assertNull(page.getSupportFragmentManager().findFragmentByTag("AlertErrorFragment"));

        // Exactly three taps and then a long press open the diagnostics dialog.
        for (int i = 0; i < 3; i++) {
            egg.performClick();
        }
        egg.performLongClick();
        EpayTestSupport.settleFor(100);
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("AlertErrorFragment");
        String info = ((TextView) dialog.getDialog().findViewById(com.netease.epay.sdk.base0.R.id.tv_msg)).getText().toString();
        assertTrue(info, info.contains("应用包名: com.netease.race\n应用名称: Race\n应用版本: 1.0.0\n应用版本号: 1\n"));
        assertTrue(info, info.contains("SDK版本: android7.12.18"));
        assertTrue(info, info.contains("离线包命中情况: 未命中"));
    }
}
