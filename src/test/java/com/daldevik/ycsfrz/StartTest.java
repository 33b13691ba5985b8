package com.daldevik.ycsfrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startUpShowsTheServersModulesAndTheTabsOpen() throws Exception {
        Host host = new Host();
        Map<String, Object> row = TestServer.store().one("modules", "areacode", "", "code", "36", "position", "sy");
        row.put("name", "账户余额");
        Activity_Main main = host.start();
        assertTrue(host.until(() -> host.texts().contains("[账户余额]")));
        assertTrue(host.texts().contains("[养老金查询]"));
        // the located city, set by the start-up screen, is the one the app reads
        assertEquals("110100", Activity_Main.MG.GPS_city_id);
        main.onTabSelected(1);
        assertTrue(host.until(() -> main.f_all != null && host.texts().contains("城乡居民养老保险\n[审核认证]")));
        main.onTabSelected(3);
        assertTrue(host.until(() -> main.f_personal != null && main.f_personal.getView() != null));
        // a configuration change builds the main screen anew in the same process
        host.stack.get(0).recreate();
        assertTrue(host.until(() -> Activity_Main.main_Activity != main && host.texts().contains("[养老金查询]")));
    }
}
