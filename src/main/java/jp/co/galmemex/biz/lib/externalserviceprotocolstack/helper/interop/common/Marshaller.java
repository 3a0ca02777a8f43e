package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.common;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonNull;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

/**
 * Turns values into the JSON of the protocol and back. Each value crosses as an object naming its type,
 * {"type": "int", "value": 1}; which types exist depends on the protocol version (see its subclasses).
 * A function's result crosses as {"result": value}.
 */
public abstract class Marshaller {
    protected static final String KEY_TYPE = "type";
    protected static final String KEY_VALUE = "value";
    protected static final String KEY_RESULT = "result";

    /**
     * @param value the value to send (null is sent as the type "null")
     * @return the value as typed JSON
     * @throws IllegalArgumentException the protocol version has no type for the value
     */
    public abstract JsonObject marshall(Object value);

    /**
     * @param json a value as typed JSON
     * @return the value
     * @throws IllegalArgumentException the type is unknown or the value does not fit it
     */
    public abstract Object unmarshall(JsonObject json);

    /**
     * @param result a marshalled result
     * @return the resultJSON of an InvokeResult
     */
    public String formatInvokeResult(JsonObject result) {
        Map<String, JsonElement> content = new LinkedHashMap<>();
        content.put(KEY_RESULT, result);
        return new JsonObject(content).toString();
    }

    protected static JsonObject typed(String type, JsonElement value) {
        Map<String, JsonElement> content = new LinkedHashMap<>();
        content.put(KEY_TYPE, kotlinx.serialization.json.JsonElementKt.JsonPrimitive(type));
        if (value != JsonNull.INSTANCE) {
            content.put(KEY_VALUE, value);
        }
        return new JsonObject(content);
    }

    protected static String typeOf(JsonObject json) {
        return primitive(json, KEY_TYPE).getContent();
    }

    protected static JsonPrimitive valueOf(JsonObject json) {
        return primitive(json, KEY_VALUE);
    }

    private static JsonPrimitive primitive(JsonObject json, String key) {
        JsonElement element = json.get(key);
        if (!(element instanceof JsonPrimitive) || element == JsonNull.INSTANCE) {
            throw new IllegalArgumentException("'" + key + "' is missing in " + json);
        }
        return (JsonPrimitive) element;
    }
}
