package com.daldevik.ycsfrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateTest {
    /** The login is saved and the next start logs in by itself; a log-out is saved too. */
    @Test
    public void savedLoginSurvivesARestartUntilLogOut() throws Exception {
        Host host = new Host();
        host.start();
        host.login("110101196001011233", "123456");

        Host again = new Host();
        again.start();
        Method_General mg = Activity_Main.MG;
        assertTrue(again.until(() -> mg.csi_data.size() == 2));
        assertEquals("110101196001011233", mg.get_Login_name());
        assertEquals("http://127.0.0.1:6788", mg.get_type_two_Service_port());

        mg.PPD_Cancel();
        new Host().start();
        assertEquals("", Activity_Main.MG.get_Login_name());
        assertEquals(0, Activity_Main.MG.csi_data.size());
    }
}
