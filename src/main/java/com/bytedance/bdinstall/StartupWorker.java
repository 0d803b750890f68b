/*
 * First step of the install flow: registers the device with the install server and hands the
 * device token it returns to the config listeners. A server that cannot be reached is a network
 * failure (type 1), retried soon; an error answer is retried later.
 */
package com.bytedance.bdinstall;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class StartupWorker extends InstallWorker {
    private final ServerConfig config;
    private final InstallController.Environment environment;
    /**
     * Volatile so that isFinished, called from another thread, sees the write made by the thread
     * that ran doWork.
     */
    private volatile boolean finished;

    StartupWorker(ServerConfig config, InstallController.Environment environment) {
        this.config = config;
        this.environment = environment;
    }

    @Override
    WorkResult doWork() {
        String token;
        try {
            JSONObject body = new JSONObject();
            // The body holds only the device id from the environment's provider.
            body.put("device_id", environment.deviceIdProvider.getDeviceId(environment.context));
            HttpURLConnection connection = (HttpURLConnection) new URL(config.urls.registerUrl).openConnection();
            // A connect or read that takes over 10 s throws an IOException, which returns failure
            // type 1 with a 10000 ms retry delay.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            // Any answer other than 200, such as 500, is failure type 2 with a 60000 ms delay;
            // type 1 comes only from an IOException.
            if (code != HttpURLConnection.HTTP_OK) {
                InstallLog.info("register answered " + code);
                return new WorkResult(false, 2, 60000);
            }
            try (InputStream in = connection.getInputStream()) {
                // getString throws JSONException when the answer is not JSON or lacks
                // "device_token", and that returns type 2 as well.
                token = new JSONObject(readAll(in)).getString("device_token");
            }
        } catch (IOException e) {
            InstallLog.info("register failed: " + e);
            return new WorkResult(false, 1, 10000);
        } catch (JSONException e) {
            InstallLog.info("register answer unreadable: " + e);
            return new WorkResult(false, 2, 60000);
        }
        // finished becomes true only here, after a token was read. Every failure path returns
        // before this line, so isFinished stays false and the worker is run again.
        finished = true;
        // Each config listener, in the order added, gets the token together with
        // BlogConfig.instance; InstallController adds DeviceTokenStore here.
        for (ConfigListener listener : environment.configListeners) {
            listener.onConfigLoaded(token, BlogConfig.instance);
        }
        return new WorkResult(true, 0, 0);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1. All bytes are decoded as UTF-8 only at the end, so a
        // multi-byte character split across two reads still decodes correctly.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    @Override
    boolean isFinished() {
        return finished;
    }

    @Override
    boolean needsNetwork() {
        // Always true, since every run contacts the server.
        return true;
    }
}
