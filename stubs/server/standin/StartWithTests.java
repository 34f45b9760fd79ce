/*
 * Starts the backends' stand-in when the test run starts and stops it when the run ends
 * (surefire's "listener" property names this class).
 */
package standin;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

public class StartWithTests extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        BackendStandIn.start();
    }

    @Override
    public void testRunFinished(Result result) {
        BackendStandIn.stop();
    }
}
