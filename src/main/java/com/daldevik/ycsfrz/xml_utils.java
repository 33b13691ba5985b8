/*
 * Builds an XML request string from a code, a group and a map of child elements that go inside
 * <no>. Values are escaped, but map keys are used as element names as they are.
 */
package com.daldevik.ycsfrz;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class xml_utils {
    String code="";
    String group="";
    /**
     * A HashMap gives no fixed order for the children, and adding an existing key replaces its
     * value.
     */
    Map<String,String> no = new HashMap<>();
    public xml_utils(String code,String group)
    {
        this.code = code;
        this.group = group;
    }
    public void no_add(String Key,String Value)
    {
        no.put(Key,Value);
    }
    public String get_String()
    {
        String b_1 ="";
        Iterator iter = no.entrySet().iterator(); // map 转set 并遍历赋 values 给 value
        while(iter.hasNext()){
            Map.Entry entry = (Map.Entry)iter.next();
            String k =(String)entry.getKey();//键
            String v = (String) entry.getValue();//值
            // Keys are not escaped, so each key must already be a valid XML element name.
            b_1 = b_1+"<"+k+">"+escape(v)+"</"+k+">";
        }
        // For example, code "A", group "B" and {id=1} give <Request><data code='A'
        // group='B'><no><id>1</id></no></data></Request>.
        String bt = "<Request><data code='[code]' group='[group]'><no>[no]</no></data></Request>";
        bt = bt.replace("[code]",escape(code));
        bt = bt.replace("[group]",escape(group));
        bt = bt.replace("[no]",b_1);
        return  bt;
    }

    // 转义XML特殊字符
    private static String escape(String s)
    {
        // A null value is written as the text null, not as an empty element.
        if (s == null) return "null";
        return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;")
                .replace("'","&apos;").replace("\"","&quot;");
    }
}
