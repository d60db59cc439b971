/*
 * Builds one shared Gson in a static initializer, and every helper below uses it. The initializer
 * looks up GsonBuilder.setObjectToNumberStrategy by reflection. When that method exists, it sets
 * ToNumberPolicy.LONG_OR_DOUBLE. Otherwise it builds a default Gson and swaps the built-in
 * ObjectTypeAdapter factory for CustomObjectTypeAdapter.FACTORY inside Gson's own factory list.
 */
package com.bytedance.cloudplay.gamesdk.api.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.Primitives;
import com.google.gson.internal.bind.ObjectTypeAdapter;
import com.google.gson.stream.JsonReader;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.optional.cloudgame.CustomObjectTypeAdapter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class GsonUtil {

    private static Gson gson;

    static {
        try {
            Method setObjectToNumberStrategyMethod = getObjectToNumberStrategyMethod();

            if (setObjectToNumberStrategyMethod == null) {
                // Assigned before the reflective patch, so a failure during the patch still leaves
                // a default Gson in place.
                gson = new GsonBuilder().create();
                // factories 是不可变List
                Field factoriesField = Gson.class.getDeclaredField("factories");
                factoriesField.setAccessible(true);
                Object factories = factoriesField.get(gson);

                // Searches Collections' nested classes for the unmodifiable-list wrapper so its
                // private backing list can be written directly, past the read-only view.
                for (Class subModeClass : Collections.class.getDeclaredClasses()) {
                    // 通过 Collections$UnmodifiableList 的内部 list 字段替换 ObjectTypeAdapter
                    if ("java.util.Collections$UnmodifiableList".equals(subModeClass.getName())) {
                        Field list = subModeClass.getDeclaredField("list");
                        list.setAccessible(true);
                        List listFacto = (List) ZeusTransformUtils.preCheckCast(list.get(factories), List.class, "jaldalix.plugin.cloudgame");
                        // If FACTORY is not in the list, index is -1 and set throws; the outer
                        // catch only prints the trace.
                        final int index = listFacto.indexOf(ObjectTypeAdapter.class.getField("FACTORY").get(null));
                        listFacto.set(index, CustomObjectTypeAdapter.FACTORY);
                        break;
                    }
                }
            } else {
                GsonBuilder gsonBuilder = new GsonBuilder();
                Class toNumberPolicyClass = ZeusTransformUtils.forName("com.google.gson.ToNumberPolicy", "jaldalix.plugin.cloudgame");
                Field longOrDoubleField = toNumberPolicyClass.getField("LONG_OR_DOUBLE");
                setObjectToNumberStrategyMethod.setAccessible(true);
                // With LONG_OR_DOUBLE, numbers read into untyped targets such as Object or Map
                // values become Long when integral and Double otherwise, e.g. 3 becomes 3L and 3.5
                // becomes 3.5d.
                setObjectToNumberStrategyMethod.invoke(gsonBuilder, longOrDoubleField.get(null));
                gson = gsonBuilder.create();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, after printing the trace, when the ToNumberStrategy class or the method is
     * absent, which selects the fallback branch.
     */
    private static Method getObjectToNumberStrategyMethod() {
        Method setObjectToNumberStrategyMethod = null;
        try {
            setObjectToNumberStrategyMethod = GsonBuilder.class.getDeclaredMethod("setObjectToNumberStrategy",
                    ZeusTransformUtils.forName("com.google.gson.ToNumberStrategy", "jaldalix.plugin.cloudgame"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return setObjectToNumberStrategyMethod;
    }

    public static String toJson(Object object) {
        String json = gson.toJson(object);
        return json;
    }

    /**
     * Only JsonSyntaxException becomes null; other runtime exceptions from Gson reach the caller.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            T result = (T) gson.fromJson(json, clazz);
            return result;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Primitives.wrap lets a primitive class such as int.class cast through Integer. Bytes are
     * decoded with the platform default charset, any exception yields null, and the stream is not
     * closed here.
     */
    public static <T> T fromJson(InputStream input, Class<T> clazz) {
        try {
            JsonReader reader = new JsonReader(new InputStreamReader(input));
            T object = Primitives.wrap(clazz).cast(gson.fromJson(reader, clazz));
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the Class overload, any exception, not only a syntax error, yields null.
     */
    public static <T> T fromJson(String json, Type type) {
        Type type1 = (Type) ZeusTransformUtils.wrapperContextForParams(type, Type.class, "jaldalix.plugin.cloudgame");
        try {
            T result = (T) gson.fromJson(json, type1);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
