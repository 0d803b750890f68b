/*
 * Example: starts the install flow for the application against the install server stand-in and
 * prints the device token it hands out and the value saved in BlogConfig's preferences.
 */
package com.bytedance.bdinstall;

import android.content.Context;

import installserver.InstallServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InstallExample {
    @Test
    public void registerDevice() throws Exception {
        // Sends Robolectric's captured log output to the console, so InstallLog lines that fall
        // back to android.util.Log show up beside the printed results.
        ShadowLog.stream = System.out;
        InstallServer server = new InstallServer(0);
        Context context = RuntimeEnvironment.getApplication();
        // Passing true as the last argument means a worker that failed for want of network retries
        // once the network is back. ServerConfig keeps neither of the two false flags.
        ServerConfig config = new ServerConfig(ServerUrls.fromDomain(server.getDomain()), false, false, true);
        // The provider returns one fixed id, and StartupWorker sends it as "device_id" in the
        // register request body.
        InstallController controller = new InstallController(context, config, new DeviceIdProvider() {
            @Override
            public String getDeviceId(Context context) {
                return "device-0001";
            }
        });
        // start only posts StartTask to the install looper and returns at once, so the token
        // arrives later on another thread.
        controller.start();
        // Polls at most 100 times with 50 ms between checks, about 5 seconds in all. It stops
        // early as soon as TokenCache.deviceToken is non-null.
        for (int i = 0; i < 100 && TokenCache.deviceToken == null; i++) {
            Thread.sleep(50);
        }
        System.out.println("server: " + server.getDomain());
        System.out.println("TokenCache.deviceToken: " + TokenCache.deviceToken);
        // Reads "device_token" from the preferences file named after the server's domain, and
        // prints null if nothing was saved.
        System.out.println("saved in BlogConfig.instance's preferences: "
                + BlogConfig.instance.getPreferences(context).getString("device_token", null));
        server.stop();
    }
}
