/*
 * Starts the backends' stand-in, in a JVM of its own, when the test run starts, waits until it
 * listens, and stops it when the run ends (surefire's "listener" property names this class).
 */
package standin;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.net.Socket;

public class StartWithTests extends RunListener {
    private Process server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Dstandin.keystore=" + System.getProperty("standin.keystore"),
                "-Dstandin.ip=" + BackendStandIn.ADDRESS,
                "-cp", classPath, BackendStandIn.class.getName())
                .redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket(BackendStandIn.ADDRESS, 443)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("the backend stand-in did not start");
    }

    @Override
    public void testRunFinished(Result result) {
        if (server != null) server.destroy();
    }
}
