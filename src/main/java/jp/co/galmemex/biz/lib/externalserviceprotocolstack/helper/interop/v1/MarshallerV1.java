package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.common.Marshaller;

import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonNull;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

/**
 * Protocol version 1: the JSON types, null, boolean, int, long, double and string.
 */
public class MarshallerV1 extends Marshaller {

    @Override
    public JsonObject marshall(Object value) {
        if (value == null) {
            return typed("null", JsonNull.INSTANCE);
        } else if (value instanceof Boolean) {
            return typed("boolean", JsonElementKt.JsonPrimitive((Boolean) value));
        } else if (value instanceof Integer) {
            return typed("int", JsonElementKt.JsonPrimitive((Integer) value));
        } else if (value instanceof Long) {
            return typed("long", JsonElementKt.JsonPrimitive((Long) value));
        } else if (value instanceof Double) {
            return typed("double", JsonElementKt.JsonPrimitive((Double) value));
        } else if (value instanceof String) {
            return typed("string", JsonElementKt.JsonPrimitive((String) value));
        }
        throw new IllegalArgumentException("No type of protocol version " + version() + " for " + value.getClass().getName());
    }

    @Override
    public Object unmarshall(JsonObject json) {
        String type = typeOf(json);
        if (type.equals("null")) {
            return null;
        }
        JsonPrimitive value = valueOf(json);
        switch (type) {
            case "boolean":
                return requireNonNull(JsonElementKt.getBooleanOrNull(value), json);
            case "int":
                return requireNonNull(JsonElementKt.getIntOrNull(value), json);
            case "long":
                return requireNonNull(JsonElementKt.getLongOrNull(value), json);
            case "double":
                return requireNonNull(JsonElementKt.getDoubleOrNull(value), json);
            case "string":
                return requireString(value, json);
        }
        throw new IllegalArgumentException("Unknown type of protocol version " + version() + ": " + json);
    }

    protected int version() {
        return 1;
    }

    protected static String requireString(JsonPrimitive value, JsonObject json) {
        if (!value.isString()) {
            throw new IllegalArgumentException("Value does not fit its type: " + json);
        }
        return value.getContent();
    }

    protected static <T> T requireNonNull(T value, JsonObject json) {
        if (value == null) {
            throw new IllegalArgumentException("Value does not fit its type: " + json);
        }
        return value;
    }
}
