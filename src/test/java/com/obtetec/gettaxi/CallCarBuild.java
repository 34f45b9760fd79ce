/*
 * The Robolectric runner of the call-car build's tests: the same app as the other tests, packed by
 * the build under the call-car application id (target/resources-callcar.ap_, named by
 * com/android/tools/test_config_callcar.properties), so TaxiApp.isCallCar() holds.
 */
package com.obtetec.gettaxi;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class CallCarBuild extends RobolectricTestRunner {

    public CallCarBuild(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        Properties properties = new Properties();
        try (InputStream in = CallCarBuild.class.getResourceAsStream("/com/android/tools/test_config_callcar.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties;
    }
}
