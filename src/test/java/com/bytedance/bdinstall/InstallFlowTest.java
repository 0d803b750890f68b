/*
 * Tests of the install flow as the app starts it: the shared threads, the start, the device
 * token's way to TokenCache and the preferences, and the retries after a failure.
 */
package com.bytedance.bdinstall;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import installserver.InstallServer;
import ms.bz.bd.util.LazySingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the install flow under Robolectric against a local InstallServer, with a DeviceIdProvider
 * that counts its calls and returns the mutable deviceId field. Each test starts with the static
 * token cleared and a fresh server. Work runs on the install looper; tests wait for it with
 * drainInstallLooper, or poll with waitUntil when the result appears later. The retry tests stop
 * the server but keep its port. They then restart it on that port and release the retry with
 * either a connectivity broadcast or an advance of the shadow clock.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallFlowTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Counts getDeviceId calls, which the tests read as the number of attempts the flow made to
     * register.
     */
    private final AtomicInteger idRequests = new AtomicInteger();
    private InstallServer server;
    /**
     * Read on every getDeviceId call, so a test can change it between starts. The error-answer
     * test sets it to null.
     */
    private String deviceId = "device-1";

    @Before
    public void setUp() throws Exception {
        // The token is static and outlives a test, so it is cleared here; waitForToken relies on
        // it starting null.
        TokenCache.deviceToken = null;
        // Port 0 lets the server take a free port; tests read it back from getDomain.
        server = new InstallServer(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private InstallController controller(boolean retryOnNetworkReady) {
        // The last argument decides whether a failed request also waits for the network to come
        // back; the two other flags are false in every config these tests build.
        ServerConfig config = new ServerConfig(ServerUrls.fromDomain(server.getDomain()), false, false, retryOnNetworkReady);
        return new InstallController(context, config, new DeviceIdProvider() {
            @Override
            public String getDeviceId(Context context) {
                // Counted before returning, so an attempt that ends in an error answer still
                // counts.
                idRequests.incrementAndGet();
                return deviceId;
            }
        });
    }

    /**
     * Waits on the test thread until the install looper has run everything due by now.
     */
    private static void drainInstallLooper() throws InterruptedException {
        // The handler runs messages in order, so this latch opens only after every message already
        // due ahead of it has run. Delayed messages that are not yet due are not waited for.
        final CountDownLatch done = new CountDownLatch(1);
        ExecutorHelper.getHandler().post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // Fails the test if the looper stays blocked for 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * Waits up to 5 s for what the install looper does on its own thread.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 200 tries of 25 ms give the 5 s limit. On timeout it returns quietly, so the assertions
        // that follow must catch a condition that never became true.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
    }

    private static void waitForToken() throws InterruptedException {
        waitUntil(() -> TokenCache.deviceToken != null);
    }

    @Test
    public void sharedThreadsRunWorkWhereTheySay() throws Exception {
        final List<String> threads = new ArrayList<>();
        // Two counts, one for each of executeOnWorker and executeCached.
        final CountDownLatch ran = new CountDownLatch(2);
        Runnable record = new Runnable() {
            @Override
            public void run() {
                // The two runs can happen on different threads at the same time, so the list is
                // locked.
                synchronized (threads) {
                    threads.add(Thread.currentThread().getName());
                }
                ran.countDown();
            }
        };
        ExecutorHelper.executeOnWorker(record);
        ExecutorHelper.executeCached(record);
        assertTrue(ran.await(10, TimeUnit.SECONDS));
        assertEquals(2, threads.size());
        // Only checks that neither run used the test thread, not that the two runs used different
        // threads.
        assertTrue(!threads.contains(Thread.currentThread().getName()));
        assertEquals("value", ExecutorHelper.submitToWorker(new Callable<String>() {
            @Override
            public String call() {
                return "value";
            }
        }).get(10, TimeUnit.SECONDS));

        Looper looper = ExecutorHelper.getLooper();
        // The install looper's thread is named bd_install; the order string below depends on that
        // name.
        assertEquals("bd_install", looper.getThread().getName());
        assertSame(looper, ExecutorHelper.getHandler().getLooper());
        // getHandler hands back one handler on every call.
        assertSame(ExecutorHelper.getHandler(), ExecutorHelper.getHandler());

        // From another thread runOnLooper posts; on the looper it runs inline, before the post
        // that follows it.
        final List<String> order = new ArrayList<>();
        ExecutorHelper.runOnLooper(new Runnable() {
            @Override
            public void run() {
                order.add("outer on " + Thread.currentThread().getName());
                ExecutorHelper.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        order.add("posted");
                    }
                });
                ExecutorHelper.runOnLooper(new Runnable() {
                    @Override
                    public void run() {
                        order.add("inline");
                    }
                });
            }
        });
        // The first drain waits for the outer runnable. That runnable queues "posted" behind the
        // first drain's marker, so a second drain is needed before "posted" is in the list.
        drainInstallLooper();
        drainInstallLooper();
        // "inline" comes before "posted", which shows that runOnLooper ran its runnable at once on
        // the looper thread instead of posting it.
        assertEquals("[outer on bd_install, inline, posted]", order.toString());
    }

    @Test
    public void lazySingletonCreatesOnceUnderConcurrentGet() throws Exception {
        // Counts create calls; more than one would mean that two threads each built an instance.
        final AtomicInteger created = new AtomicInteger();
        final LazySingleton<Object> holder = new LazySingleton<Object>() {
            @Override
            protected Object create(Object... objects) {
                created.incrementAndGet();
                return new Object();
            }
        };
        final Object[] got = new Object[8];
        // Holds all eight threads until every one has started, so their first get calls start as
        // close together as possible.
        final CountDownLatch go = new CountDownLatch(1);
        Thread[] threads = new Thread[got.length];
        for (int i = 0; i < threads.length; i++) {
            final int index = i;
            threads[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        go.await();
                    } catch (InterruptedException e) {
                        return;
                    }
                    got[index] = holder.get();
                }
            });
            threads[i].start();
        }
        go.countDown();
        for (Thread thread : threads) {
            // A bounded join: a stuck thread leaves its slot null, and the assertSame below
            // reports it.
            thread.join(10000);
        }
        // Exactly one create despite eight concurrent first gets, and every thread received that
        // one object.
        assertEquals(1, created.get());
        for (Object object : got) {
            assertSame(got[0], object);
        }
    }

    @Test
    public void startRegistersTheDeviceOnceAndSpreadsTheToken() throws Exception {
        InstallController controller = controller(true);
        controller.start();
        // A second start must not register again; idRequests stays at 1 below.
        controller.start();
        waitForToken();
        // Drains so that work the looper still has queued is done before the checks.
        drainInstallLooper();
        String token = TokenCache.deviceToken;
        assertNotNull(token);
        assertEquals(1, idRequests.get());
        // The same token is stored under device_token in BlogConfig's preferences.
        assertEquals(token, BlogConfig.instance.getPreferences(context).getString("device_token", null));
        // A successful start leaves no network listener registered.
        assertTrue(controller.networkWatcher.listeners.isEmpty());

        // The server gives the same device the same token and a new device a new one.
        TokenCache.deviceToken = null;
        controller(true).start();
        waitForToken();
        // Same device id and same server, so the same token comes back.
        assertEquals(token, TokenCache.deviceToken);
        TokenCache.deviceToken = null;
        // A different device id must get a token different from the first.
        deviceId = "device-2";
        controller(true).start();
        waitForToken();
        assertNotNull(TokenCache.deviceToken);
        assertTrue(!token.equals(TokenCache.deviceToken));
    }

    @Test
    public void blogConfigIsOneObjectWithItsOwnPreferences() {
        // instance and blogInstance are the same object.
        assertSame(BlogConfig.instance, BlogConfig.blogInstance);
        ServerConfig other = new ServerConfig(ServerUrls.fromDomain(server.getDomain()), false, false, false);
        BlogConfig.instance.getPreferences(context).edit().putString("k", "blog").commit();
        // A key written through BlogConfig's preferences is not visible through another
        // ServerConfig's, so the two use separate stores.
        assertNull(other.getPreferences(context).getString("k", null));
    }

    @Test
    public void sharedValueStoreTellsOnlyTheListenersOfTheKey() {
        final List<String> heard = new ArrayList<>();
        SharedValueStore store = SharedValueStore.getInstance(context);
        store.addListener("a", new SharedValueStore.ValueListener() {
            @Override
            public void onValueChanged(String value) {
                heard.add("a=" + value);
            }
        });
        store.addListener("b", new SharedValueStore.ValueListener() {
            @Override
            public void onValueChanged(String value) {
                heard.add("b=" + value);
            }
        });
        // Only the listener for "a" hears this; the listener for "b" stays silent.
        store.put("a", "1");
        // getInstance returns the same store again for the same context.
        assertSame(store, SharedValueStore.getInstance(context));
        assertEquals("[a=1]", heard.toString());
    }

    @Test
    public void networkFailureRetriesWhenTheNetworkIsBack() throws Exception {
        // Keeps the port so a restarted server answers on the domain the controller already uses.
        // The regex drops everything up to the last colon, so "host:1234" gives 1234.
        int port = Integer.parseInt(server.getDomain().replaceAll(".*:", ""));
        server.stop();
        InstallController controller = controller(true);
        controller.start();
        // Polls until the failed attempt has added a network listener, then drains the looper
        // before counting.
        waitUntil(() -> !controller.networkWatcher.listeners.isEmpty());
        drainInstallLooper();
        // One failure leaves exactly one listener.
        assertEquals(1, controller.networkWatcher.listeners.size());
        assertNull(TokenCache.deviceToken);

        server = new InstallServer(port);
        // Sends the connectivity change the watcher listens for. Receivers run on the main looper,
        // which Robolectric advances only when it is idled.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        waitForToken();
        drainInstallLooper();
        assertNotNull(TokenCache.deviceToken);
        // Two id requests, the failed first attempt and the retry after the broadcast; the
        // listener is gone once the token arrives.
        assertEquals(2, idRequests.get());
        assertTrue(controller.networkWatcher.listeners.isEmpty());
    }

    @Test
    public void withoutNetworkRetryTheWorkerWaitsForItsDelay() throws Exception {
        int port = Integer.parseInt(server.getDomain().replaceAll(".*:", ""));
        server.stop();
        InstallController controller = controller(false);
        controller.start();
        // Waits until the first attempt has asked for the id, so it has failed before the checks
        // run.
        waitUntil(() -> idRequests.get() > 0);
        drainInstallLooper();
        // With retryOnNetworkReady false, a failure adds no network listener.
        assertTrue(controller.networkWatcher.listeners.isEmpty());
        server = new InstallServer(port);
        // Advancing the shadow clock by 10 s lets the delayed retry run against the restarted
        // server.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        waitForToken();
        assertNotNull(TokenCache.deviceToken);
    }

    @Test
    public void errorAnswerIsRetriedAfterItsLongerDelayWithoutListener() throws Exception {
        // A null device id is what makes the first attempt get an error answer in this test.
        deviceId = null;
        InstallController controller = controller(true);
        controller.start();
        waitUntil(() -> idRequests.get() > 0);
        drainInstallLooper();
        // Unlike a network failure, an error answer adds no network listener even with
        // retryOnNetworkReady on.
        assertTrue(controller.networkWatcher.listeners.isEmpty());
        assertNull(TokenCache.deviceToken);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        drainInstallLooper();
        // 10 s is not yet enough for this retry; the id count is still 1 after draining.
        assertEquals(1, idRequests.get());
        deviceId = "device-3";
        // Another 50 s, 60 s in all, lets the retry run, this time with a valid id, so the count
        // reaches 2.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(50));
        waitForToken();
        assertNotNull(TokenCache.deviceToken);
        assertEquals(2, idRequests.get());
    }
}
