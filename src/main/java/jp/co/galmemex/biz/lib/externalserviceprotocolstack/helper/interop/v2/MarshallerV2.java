package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v2;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.MarshallerV1;

import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

/**
 * Protocol versions 2 and 3: the types of version 1 and the other Java primitives, byte, short, char and float,
 * so that each crosses as the type it was.
 */
public class MarshallerV2 extends MarshallerV1 {

    @Override
    public JsonObject marshall(Object value) {
        if (value instanceof Byte) {
            return typed("byte", JsonElementKt.JsonPrimitive((Byte) value));
        } else if (value instanceof Short) {
            return typed("short", JsonElementKt.JsonPrimitive((Short) value));
        } else if (value instanceof Character) {
            return typed("char", JsonElementKt.JsonPrimitive(String.valueOf(value)));
        } else if (value instanceof Float) {
            return typed("float", JsonElementKt.JsonPrimitive((Float) value));
        }
        return super.marshall(value);
    }

    @Override
    public Object unmarshall(JsonObject json) {
        switch (typeOf(json)) {
            case "byte": {
                int value = requireNonNull(JsonElementKt.getIntOrNull(valueOf(json)), json);
                if (value < Byte.MIN_VALUE || value > Byte.MAX_VALUE) {
                    throw new IllegalArgumentException("Value does not fit its type: " + json);
                }
                return (byte) value;
            }
            case "short": {
                int value = requireNonNull(JsonElementKt.getIntOrNull(valueOf(json)), json);
                if (value < Short.MIN_VALUE || value > Short.MAX_VALUE) {
                    throw new IllegalArgumentException("Value does not fit its type: " + json);
                }
                return (short) value;
            }
            case "char": {
                String value = requireString(valueOf(json), json);
                if (value.length() != 1) {
                    throw new IllegalArgumentException("Value does not fit its type: " + json);
                }
                return value.charAt(0);
            }
            case "float":
                return requireNonNull(JsonElementKt.getFloatOrNull(valueOf(json)), json);
        }
        return super.unmarshall(json);
    }

    @Override
    protected int version() {
        return 2;
    }
}
