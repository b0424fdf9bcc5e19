package com.lanretro.rpc;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.ArrayMap;
import android.util.Pair;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.lanretro.symlog.SymLog;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The RPC Service should be inherited to provide APIs which can be bound by clients for using,
 * with {@link com.lanretro.rpc.RpcService.Api}, and to provide the trusted keys, with
 * {@link #getTrustedPublicKeys()}.
 * <p>
 * The subclass of the RPC Service should be declared in the manifest file with an intent filter
 * for the action {@link RpcService#INTENT_ACTION_SERVICE}.
 * <pre>
 * &lt;service android:name=".SampleApi" android:exported="true"&gt;
 *   &lt;intent-filter&gt;
 *     &lt;action android:name="rpc.intent.action.RPC_SERVICE_BIND" /&gt;
 *   &lt;/intent-filter&gt;
 * &lt;/service&gt;
 * </pre>
 * Clients send requests and receive results with {@link Message} via {@link Messenger}. Each
 * request carries a {@link android.app.PendingIntent} which lets the service check the sender.
 * <ol>
 * <li>Client binds to the service and sends requests.</li>
 * <li>For each request, the sender package is checked for whether it is trusted. If it is not,
 * a reply with the result code {@link #NOT_TRUSTED} is returned to the client.</li>
 * <li>Service looks up the API by name and invokes it with the arguments of the request. The API
 * returns its result(s) via {@link ApiResponse}.</li>
 * </ol>
 */
public abstract class RpcService extends Service {
  private static final String TAG = "rpc.RpcService";

  public static final String INTENT_ACTION_SERVICE = "rpc.intent.action.RPC_SERVICE_BIND";

  /**
   * Failure codes are negative. The client treats 0 as success.
   */
  public static final int SERVICE_NOT_FOUND = -1;
  public static final int API_NOT_FOUND = -2;
  public static final int API_INVALID_ARGS = -3;
  public static final int API_ACCESS_ERROR = -4;
  public static final int API_INVOKE_ERROR = -5;
  public static final int NOT_TRUSTED = -6;
  public static final int DISCONNECTED = -7;

  /**
   * Get all trusted public keys.
   * The keys are X509 encoded.
   *
   * @return keys of all trusted packages. it is a list of byte array.
   */
  @MainThread
  @Nullable
  abstract protected List<byte[]> getTrustedPublicKeys();

  /**
   * Get all {@link Api} handlers.
   *
   * @return all apis are implemented by the subclass of this RPC service.
   */
  @MainThread
  @NonNull
  abstract protected List<Object> getApiHandlers();

  /**
   * Callback through which an API handler returns its result(s).
   */
  public interface ApiResponse {
    /**
     * Callback to handle the returned data of a RPC
     *
     * @param code the result of the RPC
     * @param arg_or_result the result of the RPC, or null if there is none.
     * @param completed whether the RPC completed
     * @return true if the response has been sent.
     */
    @MainThread
    boolean onResponse(int code, @Nullable JsonElement arg_or_result, boolean completed);
  }

  // Target we publish for clients to send request messages to. This will notify our Handler
  // when messages are received.
  private final Messenger messenger = new Messenger(new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      // The sender package is read from the request's PendingIntent, and the trust decision rests
      // on it.
      String senderPackage = RpcMessage.getPendingIntentPackage(msg);
      SymLog.d(TAG, "handleMessage: what=" + msg.what + " senderPackageName=" + senderPackage);
      // Only what 1 (request) is handled. Other codes get no reply.
      if (msg.what == 1) {
        // Built lazily on the first request, so getTrustedPublicKeys() is called once per service
        // instance.
        if (trustChecker == null) {
          trustChecker = new Trustor(getApplicationContext(), getTrustedPublicKeys(),
              isTrustCheckEnabled());
        }
        if (!trustChecker.shouldTrust(senderPackage)) {
          SymLog.w(TAG, "handleMessage: not trusted " + senderPackage);
          RpcMessage.reply(msg, NOT_TRUSTED, null, true);
        } else {
          handleRequest(msg);
        }
      }
      return true;
    }
  }));

  private Map<String, Pair<Object, Method>> apiHandlerMap;
  private Trustor trustChecker;

  /**
   * For testing purpose, disable trust checking.
   */
  @VisibleForTesting
  boolean isTrustCheckEnabled() {
    // Tests may override this to return false.
    return true;
  }

  void handleRequest(Message msg) {
    // Built once, on the first trusted request.
    if (apiHandlerMap == null) {
      apiHandlerMap = buildApiMap(getApiHandlers());
    }
    PendingCall call = PendingCall.create(this, msg);
    // on error, create() has already replied to the client
    if (call != null) {
      // Added before invoking, because a handler may respond synchronously, and a completed
      // response removes the call from this list.
      pendingCalls.add(call);
      call.invoke();
    }
  }

  /**
   * Calls that have been invoked and wait for their last response.
   */
  private final List<PendingCall> pendingCalls = new ArrayList<PendingCall>();

  private void cancelAllCalls() {
    for (PendingCall call : pendingCalls) {
      call.release();
    }
    pendingCalls.clear();
  }

  private void cancelCall(PendingCall call) {
    call.release();
    pendingCalls.remove(call);
  }

  /**
   * Keeps a copy of the request message so replies can still be sent after the handler returns.
   */
  private static class PendingCall implements ApiResponse {
    private final String methodName;
    private Message message;
    private Pair<Object, Method> handler;
    private JsonArray args;
    private RpcService service;

    private PendingCall(
        @NonNull RpcService service, @NonNull Message message,
        @NonNull Pair<Object, Method> handler, @NonNull String methodName,
        @NonNull JsonArray args) {
      this.methodName = methodName;
      this.service = service;
      // A copy is taken because the framework recycles the original once handleMessage returns.
      this.message = Message.obtain(message);
      this.handler = handler;
      this.args = args;
    }

    /**
     * Returns null after replying API_NOT_FOUND or API_INVALID_ARGS with done set.
     */
    static PendingCall create(RpcService service, Message msg) {
      String methodName = RpcMessage.getName(msg);
      Pair<Object, Method> handler = service.apiHandlerMap.get(methodName);
      if (handler == null) {
        SymLog.w(TAG, "create: api handler not found for " + methodName);
        RpcMessage.reply(msg, API_NOT_FOUND, null, true);
        return null;
      }
      JsonArray apiArgs = RpcMessage.getApiArgs(msg);
      if (apiArgs == null) {
        SymLog.w(TAG, "create: args not found for " + methodName);
        RpcMessage.reply(msg, API_INVALID_ARGS, null, true);
        return null;
      }
      return new PendingCall(service, msg, handler, methodName, apiArgs);
    }

    void invoke() {
      try {
        // the invocation is processed in main thread; the handler replies through this callback
        handler.second.invoke(handler.first, args, this);

      } catch (IllegalAccessException ill) {
        SymLog.e(TAG, "invoke: failed to access method " + methodName);
        RpcMessage.reply(message, API_ACCESS_ERROR, null, true);
        // The error is replied as final, and the call is released and removed.
        service.cancelCall(this);
      } catch (InvocationTargetException ine) {
        SymLog.e(TAG, "invoke: failed to invoke method " + methodName
            + " " + ine.getCause());
        RpcMessage.reply(message, API_INVOKE_ERROR, null, true);
        service.cancelCall(this);
      }
    }

    /**
     * After release, onResponse returns false, so late responses, for example after unbind, are
     * dropped.
     */
    void release() {
      service = null;
      message.recycle();
      message = null;
      handler = null;
      args = null;
    }

    /**
     * Callback when processed the result(s) of a function call.
     *
     * @param status result status of the call.
     * @param arg the result of the call, or null if there is none.
     * @param completed whether no more result available
     * @return true if the result has been sent to the client
     */
    @Override
    public boolean onResponse(int status, @Nullable final JsonElement arg, boolean completed) {
      if (Looper.myLooper() != Looper.getMainLooper()) {
        throw new IllegalStateException("not in main thread");
      }
      // The call was cancelled or already completed.
      if (service == null) {
        SymLog.w(TAG, "onResponse: pending response has been recycled for method " + methodName);
        return false;
      }

      boolean replied = RpcMessage.reply(message, status, arg, completed);
      // the reply failed, or no more result to send
      if (!replied || completed) {
        // release the variables used by the service to process the call
        service.cancelCall(this);
      }
      return replied;
    }
  }

  @NonNull
  Map<String, Pair<Object, Method>> buildApiMap(List<Object> apiObjs) {
    // With duplicate API names, a later put replaces an earlier one. getDeclaredMethods has no
    // fixed order and skips inherited methods.
    Map<String, Pair<Object, Method>> map = new ArrayMap<String, Pair<Object, Method>>();
    for (Object obj : apiObjs) {
      Method[] methods = obj.getClass().getDeclaredMethods();
      for (Method m : methods) {
        if (m.isAnnotationPresent(Api.class)) {
          Api api = m.getAnnotation(Api.class);
          SymLog.d(TAG, "getApiMap: name=" + api.name());
          map.put(api.name(), new Pair<Object, Method>(obj, m));
        }
      }
    }
    return map;
  }

  /**
   * Annotation to a method serves as an API.
   * <p>
   * The annotated method should have 2 arguments. The first one must be a JsonArray obj, which
   * contains the arguments passed from the peer in order, and the second one is an
   * {@link ApiResponse} obj, via which the API handler can return the result to the peer.
   */
  @Retention(RetentionPolicy.RUNTIME)
  @Target({ElementType.METHOD})
  public @interface Api {
    // Matched against the apiName a client passes to callApi.
    String name();
  };

  @Override
  @Nullable
  public IBinder onBind(Intent intent) {
    SymLog.d(TAG, "onBind: " + this + " " + intent);
    return messenger.getBinder();
  }

  @Override
  public void onCreate() {
    SymLog.d(TAG, "onCreate: " + this);
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    SymLog.d(TAG, "onDestroy: " + this);
    super.onDestroy();
  }

  @Override
  public boolean onUnbind(Intent intent) {
    SymLog.d(TAG, "onUnbind: " + this + " " + intent);
    // Every in-flight call is released, so handler responses arriving afterwards are dropped.
    cancelAllCalls();
    return super.onUnbind(intent);
  }

}
