// Stand-in for the UC game SDK, a sign-in and billing service that is not rebuilt here. Each call
// answers as the SDK's events would, posted to the main looper for every registered receiver's
// @Subscribe(event = N) methods: 1 init, 4 login, 13/14 logout, 15 exit, 7/8 pay. The billing
// answers unpaid (8) unless a test has called setPaid(true).
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UCGameSdk {

    private static final String TAG = "UCGameSdk";
    private static final UCGameSdk sdk = new UCGameSdk();
    private static boolean paid = false;

    private final List<SDKEventReceiver> receivers = new ArrayList<SDKEventReceiver>();
    private boolean initialized = false;
    private String sid = null;

    public static UCGameSdk defaultSdk() {
        return sdk;
    }

    /** Only a test calls this: later orders answer paid (event 7). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        Log.i(TAG, "initSdk " + params);
        initialized = true;
        send(1, null);
    }

    public void login(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        check(activity);
        // Login in this stub shows no sign-in screen and answers at once with a random UUID as the
        // sid. The UC SDK shows its own login screen, and the sid comes from that sign-in.
        sid = UUID.randomUUID().toString();
        send(4, sid);
    }

    public void logout(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        check(activity);
        send(sid == null ? 14 : 13, null);
        sid = null;
    }

    public void exit(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        check(activity);
        send(15, "exit");
    }

    public void pay(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        check(activity);
        require(params, "amount", "cpOrderId", "accountId", "sign");
        Log.i(TAG, "pay " + params);
        OrderInfo order = new OrderInfo((String) params.get("cpOrderId"),
                Float.parseFloat(String.valueOf(params.get("amount"))), 0, "");
        // Pay in this stub shows no payment screen and answers at once. In the UC SDK, the outcome
        // follows what the user does in its payment screen.
        send(paid ? 7 : 8, order);
    }

    public void submitRoleData(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        check(activity);
        require(params, "roleId", "roleName", "roleLevel", "zoneId", "zoneName", "roleCTime");
        Log.i(TAG, "submitRoleData " + params);
    }

    public void switchAccountCallback(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        check(activity);
        Log.i(TAG, "switchAccountCallback " + params);
    }

    /**
     * Delivers an event as the SDK's own screens would send it (2 init failed, 5 login failed,
     * 16 exit cancelled, 23 account switched). Only a test or the start calls this.
     */
    public void send(final int event, final Object arg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SDKEventReceiver receiver : new ArrayList<SDKEventReceiver>(receivers)) {
                    for (Method method : receiver.getClass().getDeclaredMethods()) {
                        Subscribe subscribe = method.getAnnotation(Subscribe.class);
                        if (subscribe == null || subscribe.event() != event) {
                            continue;
                        }
                        try {
                            method.setAccessible(true);
                            method.invoke(receiver, method.getParameterTypes().length == 0
                                    ? new Object[0] : new Object[] { arg });
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        });
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (!initialized) {
            throw new AliNotInitException();
        }
    }

    private static void require(SDKParams params, String... keys) {
        for (String key : keys) {
            if (params.get(key) == null) {
                throw new IllegalArgumentException(key + " is missing");
            }
        }
    }
}
