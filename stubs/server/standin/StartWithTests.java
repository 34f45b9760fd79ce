/*
 * Starts the backends' stand-in, in a JVM of its own, when a test JVM starts its run, waits until
 * it says it is ready, and stops it when the run ends (surefire's "listener" property names this
 * class; each test class runs in a JVM of its own, so each meets a fresh stand-in).
 */
package standin;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class StartWithTests extends RunListener {
    private Process server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // the stand-in of the run before may still hold its ports for a moment: try again then
        for (int attempt = 0; attempt < 50; attempt++) {
            server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "-Dstandin.keystore=" + System.getProperty("standin.keystore"),
                    "-Dstandin.ip=" + BackendStandIn.ADDRESS,
                    "-cp", classPath, BackendStandIn.class.getName())
                    .redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            for (String line; (line = out.readLine()) != null; ) {
                if (line.equals("backend stand-in ready")) {
                    Thread copy = new Thread(() -> out.lines().forEach(System.out::println), "stand-in output");
                    copy.setDaemon(true);
                    copy.start();
                    return;
                }
                System.out.println(line);
            }
            server.waitFor();
            Thread.sleep(200);
        }
        throw new IllegalStateException("the backend stand-in did not start");
    }

    @Override
    public void testRunFinished(Result result) throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
    }
}
