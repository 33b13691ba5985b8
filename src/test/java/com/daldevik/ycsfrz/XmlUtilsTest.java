package com.daldevik.ycsfrz;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XmlUtilsTest {
    @Test
    public void requestCarriesCodeGroupAndEscapedValues() {
        xml_utils x = new xml_utils("select_salary", "acc<1>");
        x.no_add("idcard", "a&b'");
        assertEquals("<Request><data code='select_salary' group='acc&lt;1&gt;'><no><idcard>a&amp;b&apos;</idcard></no></data></Request>",
                x.get_String());
    }
}
