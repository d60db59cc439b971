/*
 * Reads untyped JSON values into plain Java values: arrays become lists, objects become maps in
 * key order, and strings, booleans and nulls stay as they are. Numbers become Long when written as
 * whole numbers and Double otherwise. FACTORY hands out this adapter only when the raw type is
 * Object, so typed fields keep Gson's own adapters. The Gson passed to the factory is kept for
 * writing.
 */
package jaldalix.optional.cloudgame;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Object adapter that reads integral numbers as Long and the others as Double; used in place of Gson's
 * ObjectTypeAdapter where Gson has no number strategy of its own.
 */
public final class CustomObjectTypeAdapter extends TypeAdapter<Object> {

    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            return type.getRawType() == Object.class ? (TypeAdapter<T>) new CustomObjectTypeAdapter(gson) : null;
        }
    };

    private final Gson gson;

    private CustomObjectTypeAdapter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        switch (token) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) {
                    // Each element is read by this same method, so nested arrays and objects come
                    // back as nested lists and maps.
                    list.add(read(in));
                }
                in.endArray();
                return list;
            case BEGIN_OBJECT:
                Map<String, Object> map = new LinkedTreeMap<>();
                in.beginObject();
                while (in.hasNext()) {
                    map.put(in.nextName(), read(in));
                }
                in.endObject();
                return map;
            case STRING:
                return in.nextString();
            case NUMBER:
                // The literal text of the number is taken rather than a parsed double, so whole
                // numbers keep full long precision.
                String number = in.nextString();
                // Text with no point and no exponent is tried as a long: "42" gives 42L and "-5"
                // gives -5L, while "4.0" and "1e3" go straight to Double (4.0 and 1000.0).
                if (number.indexOf('.') < 0 && number.indexOf('e') < 0 && number.indexOf('E') < 0) {
                    try {
                        return Long.parseLong(number);
                    } catch (NumberFormatException ignore) {
                        // too large for a long: read as a double below
                    }
                }
                // A whole number past the long range, such as "9223372036854775808", fails
                // parseLong and lands here as 9.223372036854776E18.
                return Double.parseDouble(number);
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            default:
                throw new IllegalStateException("unexpected token " + token);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        // The adapter is chosen by the value's runtime class, so a String or a Map is written the
        // way Gson normally writes it.
        TypeAdapter<Object> adapter = (TypeAdapter<Object>) gson.getAdapter(value.getClass());
        // Only a bare Object resolves back to this adapter. It is written as {} because calling
        // write again would recurse without end.
        if (adapter instanceof CustomObjectTypeAdapter) {
            out.beginObject();
            out.endObject();
            return;
        }
        adapter.write(out, value);
    }
}
