package com.daldevik.ycsfrz.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 自有XML节点: 名称、属性(property)、文本和子节点; toString() 即XML文本.
 * 名称为空的节点不写标签, 只写其子节点.
 */
public class Element {
    private String name = "";
    private final Map<String, String> properties = new LinkedHashMap<>();
    private final ArrayList<Element> children = new ArrayList<>();
    private String nodeText;

    public Element() {
    }

    public Element(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addProperty(String key, String value) {
        properties.put(key, value);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public void addChild(Element child) {
        children.add(child);
    }

    public Element getChild(int index) {
        return children.get(index);
    }

    //按名称取第一个子节点,没有时返回null
    public Element getChild(String name) {
        for (Element e : children) {
            if (e.name.equals(name)) return e;
        }
        return null;
    }

    public void setNodeText(String text) {
        nodeText = text;
    }

    public String getNodeText() {
        return nodeText;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        boolean tag = name.length() > 0;
        if (tag) {
            sb.append('<').append(name);
            for (Map.Entry<String, String> p : properties.entrySet()) {
                sb.append(' ').append(p.getKey()).append("=\"").append(XmlUtil.escape(p.getValue())).append('"');
            }
            sb.append('>');
        }
        if (nodeText != null) sb.append(XmlUtil.escape(nodeText));
        for (Element e : children) sb.append(e);
        if (tag) sb.append("</").append(name).append('>');
        return sb.toString();
    }
}
