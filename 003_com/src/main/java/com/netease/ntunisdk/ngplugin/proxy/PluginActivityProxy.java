/*
 * Adapts a FragmentActivity so that layout inflation, theme, resources and view lookup can be
 * served per plugin key through a SkinManagerProxy obtained from PluginManagerProxy. Subclasses
 * supply the PluginHandler, and the key is read from it on each use. initSkinManager builds the
 * proxy lazily the first time a non-empty key is seen and keeps it afterwards. Every override
 * catches failures and falls back to the superclass. A missing PluginManager class sets
 * pluginEnabled to false, after which the skin-inflater and dynamic-text paths are skipped.
 */
package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.dynamic.TextCache;
import com.netease.ntunisdk.ngplugin.skin.AntiProxyActivity;
import com.netease.ntunisdk.ngplugin.skin.SkinFactory2;
import com.netease.ntunisdk.ngplugin.skin.SkinLayoutInflater;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

public abstract class PluginActivityProxy extends FragmentActivity {

    /**
     * Built on the first skinned inflation and reused, so it keeps the plugin key passed at that
     * time.
     */
    private SkinLayoutInflater skinLayoutInflater;
    private SkinManagerProxy skinManagerProxy;

    /**
     * Starts true and is only ever set to false, when the PluginManager class cannot be loaded. It
     * is volatile so that change is seen across threads.
     */
    private volatile boolean pluginEnabled = true;

    public abstract PluginHandler getPluginHandler();

    /**
     * The default of true makes initSkinManager switch apply-skin off before init. Subclasses
     * override it to keep the proxy's existing setting.
     */
    public boolean forceReset() {
        return true;
    }

    /**
     * The getOrigin methods call super directly, bypassing this class's skin overrides, so callers
     * get the host activity's own theme, resources and inflater.
     */
    public Activity getOriginActivity() {
        return new AntiProxyActivity(super.getTheme(), super.getResources(), super.getLayoutInflater(), this);
    }

    public Resources.Theme getOriginTheme() {
        return super.getTheme();
    }

    public Resources getOriginResources() {
        return super.getResources();
    }

    public LayoutInflater getOriginLayoutInflater() {
        return super.getLayoutInflater();
    }

    /**
     * Returns the cached skin inflater only when the key is non-empty and the skin manager reports
     * apply-skin on. Otherwise it returns the plain inflater from super.
     */
    private LayoutInflater getSkinInflater(String pluginKey) throws ClassNotFoundException {
        if (!TextUtils.isEmpty(pluginKey)) {
            initSkinManager();
            if (skinManagerProxy.getApplySkin()) {
                // Throws ClassNotFoundException when the plugin library is absent.
                // getLayoutInflater catches it and disables the plugin path.
                Class.forName("com.netease.ntunisdk.ngplugin.PluginManager");
                LayoutInflater layoutInflater = super.getLayoutInflater();
                if (skinLayoutInflater == null) {
                    skinLayoutInflater = new SkinLayoutInflater(layoutInflater, this, pluginKey);
                    skinLayoutInflater.setFactory2(new SkinFactory2(pluginKey));
                }
                return skinLayoutInflater.getSelf();
            }
        }

        return super.getLayoutInflater();
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        try {
            // Once pluginEnabled is false this branch is skipped and super's inflater is returned
            // below.
            if (pluginEnabled) {
                return getSkinInflater(getPluginKey2());
            }
        } catch (ClassNotFoundException cnfe) {
            pluginEnabled = false;
            PluginLogger.detail("PluginActivityProxy: getLayoutInflater ClassNotFoundException");
            PluginLogger.logStackTrace(cnfe);

        } catch (Exception e) {
            PluginLogger.detail("PluginActivityProxy: getLayoutInflater Exception: " + e);
            PluginLogger.logStackTrace(e);
        }
        return super.getLayoutInflater();
    }

    @Override
    public Object getSystemService(String name) {
        Object service = super.getSystemService(name);
        // Only inflater requests are redirected, so LayoutInflater.from(this) also receives the
        // skin inflater. Other services pass through unchanged. A failure here keeps the system
        // inflater and does not clear pluginEnabled.
        if (service instanceof LayoutInflater) {
            String pluginKey = getPluginKey2();
            try {
                service = getSkinInflater(pluginKey);
            } catch (Exception ignored) {
            }
        }
        return service;
    }

    @Override
    public void setContentView(int layoutResID) {
        try {
            super.setContentView(layoutResID);
        } catch (InflateException ex) {
            // On an inflate failure with a skin manager present, skinning is forced off and
            // inflation is retried once, and a second failure propagates. Without a manager, the
            // first failure is rethrown.
            if (skinManagerProxy != null) {
                skinManagerProxy.setForceShutdownSkin(true, this);
                super.setContentView(layoutResID);
            } else {
                throw ex;
            }
        }
    }

    @Override
    public Resources.Theme getTheme() {
        try {
            initSkinManager();
            // A null theme from the proxy, or any exception, such as having no proxy when the
            // plugin key is empty, falls back to super.getTheme().
            Resources.Theme theme = skinManagerProxy.getTheme(super.getTheme());
            if (theme != null) {
                return theme;
            }
        } catch (Exception ex) {
            PluginLogger.detail("PluginActivityProxy: getTheme Failed");
            PluginLogger.logStackTrace(ex);
        }
        return super.getTheme();
    }

    @Override
    public Resources getResources() {
        try {
            initSkinManager();

            // The host configuration and display metrics are pushed to the proxy on every call,
            // before deciding which Resources to return.
            skinManagerProxy.updateResourcesConfig(super.getResources().getConfiguration(),
                    super.getResources().getDisplayMetrics());

            // Skinned resources are used when either dynamic text or apply-skin is on. A null
            // result from the proxy falls back to super.
            if (shouldUseDynamicText() || skinManagerProxy.getApplySkin()) {
                Resources resources = skinManagerProxy.getResources();
                if (resources != null) {
                    return resources;
                }
            }
        } catch (Exception ex) {
            PluginLogger.detail("PluginActivityProxy: getResources Failed");
            PluginLogger.logStackTrace(ex);
        }
        return super.getResources();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            // Skipped until initSkinManager has created the proxy. super's display metrics are
            // passed along with the new configuration.
            if (skinManagerProxy != null) {
                skinManagerProxy.updateResourcesConfig(newConfig, super.getResources().getDisplayMetrics());
            }
        } catch (Exception ex) {
            PluginLogger.detail("PluginActivityProxy: onConfigurationChanged Failed");
            PluginLogger.logStackTrace(ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            String pluginKey = getPluginKey2();
            // With no plugin key nothing is set up, and the activity behaves as a plain
            // FragmentActivity.
            if (!TextUtils.isEmpty(pluginKey)) {
                initSkinManager();
                skinManagerProxy.updateResourcesConfig(super.getResources().getConfiguration(),
                        super.getResources().getDisplayMetrics());
                // The inflater hook is installed only here, so dynamic text becoming enabled after
                // onCreate does not install it.
                if (shouldUseDynamicText()) {
                    SkinUtils.hookLayoutInflater(this, pluginKey);
                }
            }
        } catch (Exception e) {
            PluginLogger.detail("PluginActivityProxy: onCreate Failed");
            PluginLogger.logStackTrace(e);
        }
    }

    /**
     * Subclass switch that shouldUseDynamicText ANDs in, so returning false disables dynamic text
     * whatever TextCache reports.
     */
    public boolean isDynamicTextEnable() {
        return true;
    }

    /**
     * True only when all of these hold: the plugin path is enabled, PluginManager loads, the
     * handler is non-null and dynamically registered, TextCache reports its URL key enabled, and
     * isDynamicTextEnable agrees. Any other exception yields false.
     */
    private boolean shouldUseDynamicText() {
        boolean shouldUseDynamicText = false;
        try {
            if (pluginEnabled) {
                PluginHandler pluginHandler = getPluginHandler();
                Class.forName("com.netease.ntunisdk.ngplugin.PluginManager");
                if (pluginHandler != null && pluginHandler.isDynamicRegister()) {
                    boolean isEnable = TextCache.getInstance()
                            .isEnable(pluginHandler.getUrlKey());
                    shouldUseDynamicText = isDynamicTextEnable() && isEnable;
                }
            }
        } catch (ClassNotFoundException e) {
            pluginEnabled = false;
            PluginLogger.detail("PluginActivityProxy: getDynamicEnable ClassNotFoundException");
            PluginLogger.logStackTrace(e);
        } catch (Exception e) {
        }
        return shouldUseDynamicText;
    }

    @Override
    public <T extends View> T findViewById(int id) {
        try {
            initSkinManager();
            String pluginKey = getPluginKey2();
            if (TextUtils.isEmpty(pluginKey)) {
                return super.findViewById(id);
            }
            // The top byte of a resource id is its package id. For example, 0x7f0a0012 >> 24 is
            // 0x7f and passes. A framework id such as 0x01020002 gives 1, and an id with the top
            // bit set gives a negative value, so both skip skin mapping.
            if (id >> 24 >= 0x7e && skinManagerProxy.getApplySkin()) {
                View view = super.findViewById(id);
                if (view != null) {
                    return (T) view;
                }
                // When the original id finds nothing, the proxy maps it to the skin's id and the
                // view found there is returned, possibly null.
                int dynamicId = skinManagerProxy.getId(id);
                view = super.findViewById(dynamicId);
                if (view != null) {
                    if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        SkinUtils.updateRelativeLayoutLayoutParams(view, pluginKey);
                    }
                }
                return (T) view;
            }
            return super.findViewById(id);
        } catch (Exception e) {
            PluginLogger.detail("SkinActivity findViewById failed");
            PluginLogger.logStackTrace(e);
            return super.findViewById(id);
        }
    }

    private String getPluginKey2() {
        // Returns null when there is no handler. getPluginHandler is called twice, so it has to
        // return the same handler both times.
        return getPluginHandler() != null ? getPluginHandler().getPluginKey() : null;
    }

    private void initSkinManager() {
        // Runs once. After the proxy exists, later calls do nothing even if the plugin key
        // changes. With an empty key the proxy stays null and creation is retried on the next
        // call.
        if (skinManagerProxy == null) {
            String pluginKey = getPluginKey2();
            if (!TextUtils.isEmpty(pluginKey)) {
                skinManagerProxy = PluginManagerProxy.getInstance(pluginKey).getSkinManagerProxy();
                if (forceReset()) {
                    skinManagerProxy.setApplySkin(false);
                }
                // init is given super.getResources(), so the proxy starts from the host's own
                // resources rather than from this class's override.
                skinManagerProxy.init(this, super.getResources());
            }
        }
    }
}
