/*
 * The way in: a first start lands on the register screen.
 */
package com.obtetec.gettaxi;

import com.obtetec.gettaxi.login.ActivityRegister;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void firstStartGoesToRegister() throws Exception {
        assertTrue(StartApp.launch() instanceof ActivityRegister);
    }
}
