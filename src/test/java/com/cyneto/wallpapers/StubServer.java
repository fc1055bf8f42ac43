package com.cyneto.wallpapers;

import java.io.File;
import java.net.Socket;

import org.junit.rules.ExternalResource;

/**
 * Runs the server stand-in (stubs/server/server.py) for a test class or a start, and stops it after.
 * The JVM reaches it through the settings in target/server (pom.xml's serverArgs). A server that
 * is already running (started by hand, see README) is used as it is and left running.
 */
public class StubServer extends ExternalResource {

    private Process process;

    @Override
    public void before() throws Exception {
        if (listening()) {
            return;
        }
        // The folder of the certificate that this JVM trusts (pom.xml's serverArgs).
        File dir = new File(System.getProperty("javax.net.ssl.trustStore", "target/server/x")).getParentFile();
        process = new ProcessBuilder("python3", "stubs/server/server.py", "--cert", dir.getPath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "server.log")).start();
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(100);
        }
        if (!listening()) {
            throw new IllegalStateException("the server stand-in did not start, see " + dir + "/server.log");
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (Exception no) {
            return false;
        }
    }

    @Override
    public void after() {
        if (process != null) {
            // Waits until the port is closed, so that the next test class does not take a server that
            // is about to go for one that is running.
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
