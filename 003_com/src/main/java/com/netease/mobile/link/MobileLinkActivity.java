/*
 * Hosts the mobile-link flow in a full-screen, transparent window. open() stores the caller's
 * LinkCallback in a static map and starts this activity with the scene and the callback's key.
 * onCreate maps the scene to a LinkType and then either runs the guide-in-login check or loads the
 * config followed by the link status. Pages are shown through PageRouter, and internalCallback
 * turns each outcome into a call on the business callback before closing the activity. Shared
 * state lives in the callbacks map, the LinkSession singleton and WindowDimHelper.Store, where the
 * window's dim amount is saved per activity hashCode.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.netease.mcount.listener.ITrackerHelper;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

public class MobileLinkActivity extends FragmentActivity implements ITrackerHelper {

    public static final String TAG = "MobileLinkActivity";

    /**
     * Callbacks waiting for their activity, keyed by the callback's hashCode. open() adds an entry
     * and the activity removes it when it finishes, so a page made again finds it. Registering the
     * same callback twice keeps a single entry.
     */
    public static final HashMap<Integer, LinkCallback> callbacks;

    static {
        callbacks = new HashMap<Integer, LinkCallback>();
    }

    public String pageName;

    /**
     * The intent carries only the callback's hashCode, and the activity uses it to look the object
     * up in callbacks. A null callback sends the key -1.
     */
    public static void open(Activity act, int scene, LinkCallback callback) {
        Intent intent = new Intent();
        intent.putExtra("scene", scene);
        int key = -1;
        if (callback != null) {
            callbacks.put(callback.hashCode(), callback);
            key = callback.hashCode();
        }
        intent.putExtra("callback", key);
        intent.setClass(act, MobileLinkActivity.class);
        act.startActivity(intent);
    }

    // 转发给业务回调后关闭当前Activity
    public final LinkCallback internalCallback = new LinkCallback() {

        @Override
        public final void onFinish(int bizStatusCode) {
            if (callback != null) {
                callback.onFinish(bizStatusCode);
            }
            finish();
        }

        @Override
        public final void onClose() {
            // A close counts as a finish when the session has an account, is logged in, has a
            // non-empty linkMobile and needs no reverify. In that case the caller gets onFinish
            // with linkResult(). Otherwise the session's cancelled flag, read while holding the
            // session's monitor, chooses onCancel over onClose.
            LinkSession session = LinkSession.getInstance();
            LinkAccount account = session.account;
            boolean isLogin =
                    account != null &&
                    session.loggedIn &&
                    !TextUtils.isEmpty(account.linkMobile) &&
                    !session.account.needReverify;
            if (isLogin) {
                if (callback != null) {
                    callback.onFinish(LinkSession.getInstance().linkResult());
                }
            } else {
                if (callback != null) {
                    LinkSession current = LinkSession.getInstance();
                    boolean cancelled;
                    synchronized (current) {
                        cancelled = current.cancelled;
                    }
                    if (cancelled) {
                        callback.onCancel();
                    } else {
                        callback.onClose();
                    }
                }
            }
            finish();
        }

        @Override
        public final void onCancel() {
            if (callback != null) {
                callback.onCancel();
            }
            finish();
        }

        @Override
        public final void onMessage(String reamrk) {
            if (callback != null) {
                callback.onMessage(reamrk);
            }
            finish();
        }
    };

    public PageRouter pageRouter;

    public int scene;
    // MobileLink业务回调
    public LinkCallback callback;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Any exception from reading or applying SdkConfig.orientation is logged and ignored, so
        // the page still opens in its current orientation.
        try {
            int orientation = SdkConfig.orientation;
            if (getRequestedOrientation() != orientation) {
                setRequestedOrientation(orientation);
            }
        } catch (InvalidParameterException ipe) {
            LogUtil.error(ipe);
        } catch (IllegalStateException ise) {
            LogUtil.error(ise);
        } catch (Exception e) {
            LogUtil.error(e);
        }
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (null != window) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // requestFeature has to run before setContentView below, or the framework throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // A ColorDrawable of colour 0 is fully transparent, so whatever lies behind the
            // activity shows through.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowStyler.apply(window);
        }

        LayoutInflater inflater = getLayoutInflater();
        InflaterFactory factory = new InflaterFactory();
        // A LayoutInflater accepts a factory only once. If one is already installed, this factory
        // is skipped instead of causing an exception.
        if (inflater.getFactory() == null) {
            inflater.setFactory(factory);
        }

        // Inflated after the factory is set, so the factory can take part in building this layout.
        setContentView(R.layout.mobile_link__activity);

        this.pageRouter = new PageRouter(this);

        Intent intent = getIntent();
        scene = intent.getIntExtra("scene", -1);
        int oid = intent.getIntExtra("callback", -1);
        // The entry is read, not removed, so a page made again finds it; onDestroy removes it when
        // the page finishes. An unknown key leaves callback null.
        callback = callbacks.get(oid);

        // A scene of -1 means no scene extra was passed. The activity finishes at once with 101,
        // before detection starts.
        if (scene == -1) {
            internalCallback.onFinish(101);
            return;
        }

        DetectManager.getInstance().start(this);

        // 根据Scene类型确定界面类型
        LinkType linkType = null;
        // Any scene not listed falls to Status; for example, scene 3 opens a Status page.
        switch (scene) {
            case 1: linkType = LinkType.Verify;         break;
            case 2: linkType = LinkType.Update;         break;
            case 4: linkType = LinkType.ForceUpdate;    break;
            case 11: linkType = LinkType.GuideInLogin;  break;
            default: linkType = LinkType.Status;
        }
        if (linkType == LinkType.GuideInLogin) {
            LogUtil.debug("MobileLink", "onGuideInLoginInit");
            if (!SdkConfig.keepWindowDim) {
                // 记下原有的背景变暗值, 然后去掉变暗
                Window dimWindow = getWindow();
                if (dimWindow != null) {
                    // The original dim amount is stored once under this activity's hashCode before
                    // it is set to 0. restoreWindowDim reads it back from there.
                    int hashCode = hashCode();
                    if (!WindowDimHelper.Store.dimAmounts.containsKey(hashCode)) {
                        WindowManager.LayoutParams savedAttributes = dimWindow.getAttributes();
                        WindowDimHelper.Store.dimAmounts.put(hashCode, savedAttributes.dimAmount);
                    }
                    WindowManager.LayoutParams attributes = dimWindow.getAttributes();
                    attributes.dimAmount = 0.0F;
                    dimWindow.setAttributes(attributes);
                }
            }
            LinkSession.getInstance().guideDelegate.checkGuideInLogin(new GuideInLoginCallback(this));
        } else {
            startVerify(linkType);
        }
    }

    /**
     * Puts the window dim back first. The YD login task runs only when the YD client is available
     * and YD is enabled in the session. Otherwise detection is stopped, view elements are reset
     * and a GuideInLogin page is navigated to.
     */
    public final void startGuideLink() {
        LinkType linkType = LinkType.GuideInLogin;
        restoreWindowDim();
        LogUtil.debug("MobileLink", "startGuideLink: " + linkType);
        boolean isYDAvailable = LinkSession.getInstance().getYdClient().isAvailable()
                && LinkSession.getInstance().isYdEnabled();
        if (isYDAvailable) {
            LogUtil.debug("MobileLink", "startGuideLink: YD is available");
            new YdLoginTask(this, new YdLoginCallback(this)).start();
        } else {
            LogUtil.debug("MobileLink", "startGuideLink: YD is not available");
            DetectManager.getInstance().stop();
            ViewElementManager.getInstance().reset();

            PageModel pm = PageFactory.create(linkType, "", internalCallback);
            pageRouter.navigate(pm);
        }
    }

    /**
     * Config is fetched only while the session has none loaded. A success that carries null data
     * leaves configLoaded false, so the next call fetches again. On failure, code 4006 opens a web
     * page carrying the result's extra. Code 3 finishes with 103, and any other code, such as 500,
     * finishes with 102.
     */
    public final void startVerify(final LinkType linkType) {
        if (LinkSession.getInstance().configLoaded) {
            requestLinkStatus(linkType);
            return;
        }
        new ConfigRequest(new RequestListener<ConfigData>() {
            @Override
            public void onResult(ApiResult<ConfigData> homeResult) {
                if (homeResult.success) {
                    LinkSession session = LinkSession.getInstance();
                    ConfigData data = homeResult.data;
                    if (data != null) {
                        session.configLoaded = true;
                        session.config = data;
                    }
                    MobileLinkActivity.this.requestLinkStatus(linkType);
                } else {
                    int bizStatusCode = homeResult.code;
                    if (bizStatusCode == 4006) {
                        // 需要取消掉检测
                        DetectManager.getInstance().stop();

                        PageModel pm = new PageModel(linkType, WebPageFragment.class.getName(), "", internalCallback);
                        pm.extra = homeResult.extra;
                        pageRouter.navigate(pm);
                    } else {
                        internalCallback.onFinish(bizStatusCode == 3 ? 103 : 102);
                    }
                }
            }
        }).send();
    }

    /**
     * LinkSession.account must be set before this runs, because authParams() is called on it
     * directly.
     */
    private void requestLinkStatus(LinkType linkType) {
        LinkAccount account = LinkSession.getInstance().account;
        new StatusRequest(account.authParams(), linkType.code, new StatusCallback(this, linkType)).send();
    }

    /**
     * super is never called, so Back does not close the activity on its own. It only goes to the
     * page stored under the current page's backKey, and does nothing when there is no such page.
     */
    @Override
    public void onBackPressed() {
        PageRouter router = this.pageRouter;
        PageModel current = router.current;
        if (current != null) {
            PageModel previous = router.pageMap.get(current.backKey);
            if (previous != null) {
                router.navigate(previous);
            }
        }
    }

    /**
     * Does nothing when no dim amount was saved, as in non-guide scenes or when keepWindowDim is
     * set. The entry is removed after use, so the restore happens at most once.
     */
    public final void restoreWindowDim() {
        LogUtil.debug("MobileLink", "onGuideInLoginShow");
        int hashCode = hashCode();
        if (WindowDimHelper.Store.dimAmounts.containsKey(hashCode)) {
            Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                Float dimAmount = (Float) WindowDimHelper.Store.dimAmounts.get(hashCode);
                if (dimAmount != null) {
                    attributes.dimAmount = dimAmount;
                    window.setAttributes(attributes);
                }
                WindowDimHelper.Store.dimAmounts.remove(hashCode);
            }
        }
    }

    // 点击输入框以外的区域时隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Works only on a press while an EditText has focus. The touch point and the field's
        // position are both in window coordinates.
        if (null != event && event.getAction() == MotionEvent.ACTION_DOWN) {// 按下事件
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                int[] l = {0,0};
                v.getLocationInWindow(l);
                DisplayMetrics dms = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dms);
                float x = event.getX();
                float y = event.getY();
                // 离屏幕边缘足够远时, 区域向外扩展100像素
                int left = l[0] < 150 ? l[0] : l[0] - 100;
                int top = l[1] < 150 ? l[1] : l[1] - 100;
                int right = l[0] + v.getWidth();
                right = dms.widthPixels - right > 150 ? right + 100 : right;
                int bottom = l[1] + v.getHeight();
                bottom = dms.heightPixels - bottom > 150 ? bottom + 100 : bottom;

                if (x < left || x > right || y < top || y > bottom) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (null != imm) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        }

        // An exception from normal dispatch is logged and the event is reported as unhandled,
        // instead of crashing the activity.
        try {
            return super.dispatchTouchEvent(event);
        }catch (Exception e) {
            LogUtil.error(e);
            return false;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is destroyed to be recreated, for example after a
        // configuration change. The entry then stays, so the new instance built from the same
        // intent finds its callback.
        if (isFinishing()) {
            callbacks.remove(getIntent().getIntExtra("callback", -1));
        }
        // Runs on every destroy, recreation included.
        ViewElementManager.getInstance().release();
    }

    /**
     * Bundle keys under which onSaveInstanceState writes the session. Reading them back is left to
     * LinkSession.restoreInstanceState.
     */
    private static interface InstanceState {
		String GmId = "game_id";
		String YDBusinessId = "yd_business_id";
		String AppChannel = "app_channel";
		String LoginChannel = "login_channel";

		String LinkUid = "uid";
		String LinkToken = "token";
		String LinkTicket = "ticket";
		String LinkTicketFromMpay = "is_mpay_ticket";
		String LinkLoginType = "login_type";
		String LinkBindStatus = "bind_status";
		String LinkMobile = "link_mobile";
		String LinkInputedMobile = "inputed_link_mobile";
		String LinkHistoryMobile = "history_mobile";

		String YDPhoneType = "yd_phone_type";
		String YDPreNum = "yd_pre_num";

		String UpdateTicket = "update_ticket";
		String ReVerify = "need_reverify";
	}

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LinkSession session = LinkSession.getInstance();
        if (null != outState) {
            outState.putString(InstanceState.GmId, session.gameId);
            outState.putString(InstanceState.YDBusinessId, session.ydBusinessId);
            outState.putString(InstanceState.AppChannel, session.appChannel);
            outState.putString(InstanceState.LoginChannel, session.loginChannel);

            // The account keys are written only when an account exists, so a bundle saved without
            // one lacks them.
            LinkAccount account = session.account;
            if (null != account) {
                outState.putString(InstanceState.LinkUid, account.uid);
                outState.putString(InstanceState.LinkToken, account.token);
                outState.putString(InstanceState.LinkTicket, account.ticket);
                outState.putBoolean(InstanceState.LinkTicketFromMpay, account.mpayTicket);
                outState.putInt(InstanceState.LinkLoginType, account.loginType);
                outState.putInt(InstanceState.LinkBindStatus, account.bindStatus);
                outState.putString(InstanceState.LinkMobile, account.linkMobile);
                outState.putString(InstanceState.LinkInputedMobile, account.inputedLinkMobile);
                outState.putString(InstanceState.LinkHistoryMobile, account.historyMobile);

                outState.putString(InstanceState.YDPhoneType, account.ydPhoneType);
                outState.putString(InstanceState.YDPreNum, account.ydPreNum);
                outState.putString(InstanceState.UpdateTicket, account.updateTicket);
                outState.putBoolean(InstanceState.ReVerify, account.needReverify);
            }
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onStart, so onCreate has already run against the session as it
        // was in memory.
        LinkSession.getInstance().restoreInstanceState(savedInstanceState);
    }

    @Override
    public String getAppKey() { return "YOUR_APP_KEY"; }
    @Override
    public String getLibTag() { return "mobile_link"; }
    /**
     * The tracked name is whatever setPageName last stored, and null before the first call.
     */
    @Override
    public String getTrackName(Context arg0) { return pageName; }
	@Override
	public boolean isIgnored() { return false; }
    @Override
    public Map<String, Object> getTrackProperties(Context context) { return null; }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

}
