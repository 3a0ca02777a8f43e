/*
 * Stand-in for the external service of another BIZ app (another APK, bound over AIDL; not in this repository).
 * It speaks the protocol of externalserviceprotocolstack:
 * - hello: the highest protocol version both sides support (1 to 3 here), 0 when they share none;
 * - invoke(funcName, paramJSON), parameters and result marshalled for that version:
 *   "echo" answers its parameter "message";
 *   "reverseInvoke" calls the client back (reverseInvoke) with the function named by its parameter "funcName" and
 *   its other parameters, and answers with the client's result;
 *   any other name answers with an IllegalArgumentException.
 * Its binder is reached as one of another process: calls go through transact(), so requests and results are
 * written to and read from Parcels.
 */
package externalservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.IExternalService;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.IExternalServiceClientCallback;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.common.Marshaller;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.MarshallerV1;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v2.MarshallerV2;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.HelloRequest;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.HelloResult;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.InvokeResult;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

public class ExternalServiceStandIn extends Service {
    private static final int MIN_PROTOCOL_VERSION = 1;
    private static final int MAX_PROTOCOL_VERSION = 3;

    private final Object lock = new Object();
    private IExternalServiceClientCallback client;
    private int usingProtocolVersion;

    private final IExternalService.Stub service = new IExternalService.Stub() {
        @Override
        public void hello(IExternalServiceClientCallback callback, HelloRequest request, HelloResult result) {
            int version = Math.min(request.maxProtocolVersion, MAX_PROTOCOL_VERSION);
            if (version < Math.max(request.minProtocolVersion, MIN_PROTOCOL_VERSION)) {
                version = 0;
            }
            synchronized (lock) {
                client = callback;
                usingProtocolVersion = version;
            }
            result.usingProtocolVersion = version;
        }

        @Override
        public InvokeResult invoke(String funcName, String paramJSON) {
            try {
                IExternalServiceClientCallback callback;
                Marshaller marshaller;
                synchronized (lock) {
                    callback = client;
                    marshaller = usingProtocolVersion == 1 ? new MarshallerV1() : new MarshallerV2();
                }
                Map<String, Object> params = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> entry : ((JsonObject) Json.Default.parseToJsonElement(paramJSON)).entrySet()) {
                    params.put(entry.getKey(), marshaller.unmarshall((JsonObject) entry.getValue()));
                }
                switch (funcName) {
                    case "echo":
                        return new InvokeResult(marshaller.formatInvokeResult(marshaller.marshall(params.get("message"))));
                    case "reverseInvoke": {
                        String reverseFuncName = (String) params.remove("funcName");
                        Map<String, JsonElement> reverseParams = new LinkedHashMap<>();
                        for (Map.Entry<String, Object> entry : params.entrySet()) {
                            reverseParams.put(entry.getKey(), marshaller.marshall(entry.getValue()));
                        }
                        return callback.reverseInvoke(reverseFuncName, new JsonObject(reverseParams).toString());
                    }
                }
                throw new IllegalArgumentException("Function '" + funcName + "' not found.");
            } catch (Exception e) {
                return new InvokeResult(e);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.onTransact(code, data, reply, flags);
            }
        };
    }
}
