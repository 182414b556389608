package me.rennodex.nexttrain;

import android.os.Looper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.net.ServerSocket;
import java.time.LocalTime;
import java.util.function.BooleanSupplier;

import irishrail.IrishRailStub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs a test class against the API stand-in in stubs/, its clock fixed at 08:00. */
abstract class AgainstStub {

    static IrishRailStub stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = new IrishRailStub(0, LocalTime.of(8, 0));
        System.setProperty("irishrail.url", stub.url());
    }

    @After
    public void pointAtStub() {
        System.setProperty("irishrail.url", stub.url());
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
        System.clearProperty("irishrail.url");
    }

    /** Points the app at a port where nothing listens, until the test ends. */
    static void pointAtClosedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("irishrail.url", "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    /** Runs the main looper until an AsyncTask's result shows. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
