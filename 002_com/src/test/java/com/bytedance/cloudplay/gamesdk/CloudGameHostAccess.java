/*
 * Lets tests in other packages reach the package-private CloudGameHost by delegating each member
 * to one wrapped instance. before() and after() forward to it, so the wrapped host runs the same
 * setup and teardown as when used directly as a rule.
 */
package com.bytedance.cloudplay.gamesdk;

import android.app.Application;

import com.bytedance.cloudplay.gamesdk.api.base.Result;

import org.json.JSONObject;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * CloudGameHost for the tests of other packages.
 */
public final class CloudGameHostAccess extends org.junit.rules.ExternalResource {
    /**
     * One host per rule instance, so each test gets fresh state.
     */
    private final CloudGameHost host = new CloudGameHost();

    @Override
    protected void before() throws Throwable {
        host.before();
    }

    @Override
    protected void after() {
        host.after();
    }

    public Application app() {
        return host.app;
    }

    public Result init() {
        return host.init();
    }

    public JSONObject frame(String inst) {
        return host.frame(inst);
    }

    public List<JSONObject> frames(String inst) {
        return host.frames(inst);
    }

    public static void await(BooleanSupplier condition) {
        CloudGameHost.await(condition);
    }

    public static <S> S scene(Class<S> type) {
        return CloudGameHost.scene(type);
    }
}
