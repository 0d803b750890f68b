/*
 * Runs the install flow for one server: start runs StartTask on the install looper, and each
 * worker then runs through message 1235 and NetReadyTask until it is finished. It joins the
 * device token's listeners: DeviceTokenStore saves it, TokenReceiver copies it into TokenCache.
 */
package com.bytedance.bdinstall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class InstallController {
    final ServerConfig config;
    final Environment environment;
    final NetworkWatcher networkWatcher;
    final Handler handler;
    final AtomicBoolean started = new AtomicBoolean(false);

    public InstallController(Context context, ServerConfig config, DeviceIdProvider deviceIdProvider) {
        Context application = context.getApplicationContext();
        this.config = config;
        this.environment = new Environment(application, deviceIdProvider);
        this.environment.configListeners.add(new DeviceTokenStore(application, BlogConfig.instance));
        SharedValueStore.getInstance(application).addListener("device_token", new TokenReceiver());
        new DeviceTokenRegistrar(application);
        this.networkWatcher = new NetworkWatcher(application);
        this.handler = new Handler(ExecutorHelper.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1235) {
                    new NetReadyTask(InstallController.this, (InstallWorker) msg.obj).run();
                    return true;
                }
                return false;
            }
        });
    }

    public void start() {
        ExecutorHelper.runOnLooper(new StartTask(this));
    }

    void runWorker(InstallWorker worker) {
        handler.obtainMessage(1235, worker).sendToTarget();
    }

    /**
     * What the workers need from the app: its context, the source of the device id, and the
     * listeners that take the device token.
     */
    static final class Environment {
        final Context context;
        final DeviceIdProvider deviceIdProvider;
        final List<ConfigListener> configListeners = new ArrayList<>();

        Environment(Context context, DeviceIdProvider deviceIdProvider) {
            this.context = context;
            this.deviceIdProvider = deviceIdProvider;
        }
    }

    /**
     * Tells its listeners, on the install looper, when the system reports the network connected.
     * Listeners are held weakly; their workers keep them alive.
     */
    static final class NetworkWatcher extends BroadcastReceiver {
        final List<WeakReference<Listener>> listeners = new ArrayList<>();

        interface Listener {
            void onNetworkReady();
        }

        NetworkWatcher(Context context) {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                ExecutorHelper.runOnLooper(new ObserverNotifier(this));
            }
        }

        void addListener(Listener listener) {
            listeners.add(new WeakReference<>(listener));
        }

        void removeListener(Listener listener) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Listener held = listeners.get(i).get();
                if (held == null || held == listener) {
                    listeners.remove(i);
                }
            }
        }
    }
}
