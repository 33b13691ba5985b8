package com.daldevik.ycsfrz.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Element 与XML文本、应答JSON之间的转换
 */
public class XmlUtil {

    public static String elementToXml(Element element) {
        return element.toString();
    }

    //解析XML文本为Element树(属性含命名空间声明,名称保留前缀)
    public static Element xmlToElement(String xml) throws Exception {
        org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        return toElement(doc.getDocumentElement());
    }

    private static Element toElement(org.w3c.dom.Element node) {
        Element e = new Element(node.getTagName());
        NamedNodeMap attrs = node.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            e.addProperty(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        boolean leaf = true;
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE) {
                e.addChild(toElement((org.w3c.dom.Element) c));
                leaf = false;
            } else if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(c.getNodeValue());
            }
        }
        if (leaf) e.setNodeText(text.toString());
        return e;
    }

    //应答JSON(XML.toJSONObject所得)中的Response还原为XML文本; 没有Response时抛出JSONException
    public static String get_SYS_RequestToXml(JSONObject jsonObject) throws JSONException {
        return jsonToXml("Response", jsonObject.getJSONObject("Response"));
    }

    private static String jsonToXml(String name, Object value) throws JSONException {
        StringBuilder sb = new StringBuilder();
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) sb.append(jsonToXml(name, array.get(i)));
            return sb.toString();
        }
        sb.append('<').append(name).append('>');
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                sb.append(jsonToXml(key, object.get(key)));
            }
        } else if (value != JSONObject.NULL) {
            sb.append(escape(String.valueOf(value)));
        }
        return sb.append("</").append(name).append('>').toString();
    }

    //XML文本转为根节点
    public static Element setRootElement(String xml) throws JSONException {
        try {
            return xmlToElement(xml);
        } catch (Exception e) {
            throw new JSONException(e.toString());
        }
    }

    // 转义XML特殊字符
    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
