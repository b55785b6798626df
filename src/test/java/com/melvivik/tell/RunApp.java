package com.melvivik.tell;

import java.io.File;
import java.io.IOException;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubserver.StubServer;

/**
 * The start: `mvn -B -q test-compile exec:java` starts the stub server (stubs/server) on 127.0.0.1, boots
 * the app under Robolectric (AppStart) and prints the screen it reaches. Native graphics, and so the screenshot, only where Robolectric ships them (x86).
 */
public class RunApp {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        String arch = System.getProperty("os.arch");
        boolean x86 = "amd64".equals(arch) || "x86_64".equals(arch);
        System.setProperty("robolectric.graphicsMode", x86 ? "NATIVE" : "LEGACY");
        StubServer server;
        try {
            server = StubServer.start(Integer.getInteger("stubserver.port", 8080), new File("stubs/server/data"),
                    new File(System.getProperty("stubserver.store", "target/stub-server-store")));
        } catch (IOException e) {
            throw new IllegalStateException("the stub server did not start", e);
        }
        Result result = JUnitCore.runClasses(AppStart.class);
        server.stop();
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.out.println("ran " + result.getRunCount() + ", failed " + result.getFailureCount());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
