/*
 * Lets extra observers hear every logout result from the unified SDK without dropping the listener
 * the game already set. Observers go into a static set through addObserver.
 * replaceLogoutDoneListener then reads the installed listener by reflection and installs a wrapper
 * around it. The wrapper posts the status to each observer on the main thread and forwards it to
 * the captured listener. It only captures the listener present when it is called, and a second
 * call returns early because the wrapper carries the ReplacedLogoutDoneListener marker.
 */
package com.netease.ntunisdk.netease_douyinlink.handler;

import android.os.Handler;
import android.os.Looper;

import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LogoutDoneHandler {
    private static final String TAG = "LogoutDoneHandler";
    /**
     * Shared by every wrapper call. Adding the same observer instance twice stores it once, and
     * the notification order follows the hash set, not the order of registration.
     */
    private static final Set<OnLogoutDoneListener> observers = new HashSet<>();

    public static void addObserver(OnLogoutDoneListener observer) {
        observers.add(observer);
    }

    // 替换SDK的退出监听器（注意执行替换方法时机）
    public static void replaceLogoutDoneListener() {
        try {
            // 拿到字段logoutListener
            Field f = SdkBase.class.getDeclaredField("logoutListener");
            // 可能是私有属性，去除private限制，否则会出现IllegalAccessException
            f.setAccessible(true);
            // 当前最新的监听器
            OnLogoutDoneListener origin = (OnLogoutDoneListener) f.get(SdkMgr.getInst());
            // 当前已经替换过，无需再替换
            if (origin instanceof ReplacedLogoutDoneListener) {
                UniSdkUtils.d(TAG, "replaceLogoutDoneListener: already replaced");
                return;
            }
            // 退出回调所在线程，默认值为1
            int logoutCallerThread = SdkMgr.getInst().getPropInt("LOGOUT_CALLER_THREAD", 1);
            // 使用监听器扩展的方式来适配，这里修改监听逻辑
            SdkMgr.getInst().setLogoutListener(new ReplacedLogoutDoneListener() {
                @Override
                public void logoutDone(int status) {
                    UniSdkUtils.d(TAG, "logoutDone: code:" + status);
                    // Observers run in a later main-looper message, so their order against the
                    // original listener is not fixed. When logoutDone itself runs on the main
                    // thread, the original listener is called first.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // 通知额外注册的监听器
                            for (Iterator<OnLogoutDoneListener> iterator = observers.iterator(); iterator.hasNext();) {
                                OnLogoutDoneListener observer = iterator.next();
                                observer.logoutDone(status);
                            }
                        }
                    });
                    // 如果有正常注册的监听器，也需要回调
                    if (origin != null) {
                        origin.logoutDone(status);
                    }
                }
            }, logoutCallerThread);
        } catch (NoSuchFieldException ne) {
            // 可能是没有字段logoutListener
            UniSdkUtils.d(TAG, "replaceLogoutDoneListener: NoSuchFieldException");
        } catch (IllegalAccessException ie) {
            // 可能字段不可访问
            UniSdkUtils.d(TAG, "replaceLogoutDoneListener: IllegalAccessException");
        }
    }
}
