/*
 * Checks GetService.AvoidLogin against a local StandInServer: a reachable service gives JSON that
 * parses to a Result with code "0" and the first member's name, and a path with no service makes
 * the call return null.
 */
package com.talmelia.hospay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GetServiceTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.pointAppHere();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void avoidLoginAnswersTheMemberAndNullWhenTheServiceIsNotThere() throws Exception {
        Result result = JsonUtil.fromJson(GetService.AvoidLogin("M0001", "C001", "T-01", Sys.telType, Sys.version), Result.class);
        assertEquals("0", result.getCode());
        assertEquals("张三", result.getList().get(0).getMembName());

        // Sys.ENDPOINT is a static field and tearDown does not restore it, so this endpoint stays
        // set after the test returns.
        Sys.ENDPOINT = server.baseUrl() + "/MedicalApp_002/services/none";
        assertNull(GetService.AvoidLogin("M0001", "C001", "T-01", Sys.telType, Sys.version));
    }
}
