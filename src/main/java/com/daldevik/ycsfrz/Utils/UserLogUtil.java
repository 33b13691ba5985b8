package com.daldevik.ycsfrz.Utils;

import java.util.HashMap;

public class UserLogUtil {

    public static void insert_user_log(String sfzh, String modularName, String fwdz){
        HashMap<String, String> map = new HashMap<String,String>();
        // Builds <Request><data
        // code="insert_userlog"><no><idcard/><modularName/></no></data></Request> and sends it as
        // parameter Xml to DynamicInvoke. The reply is ignored.
        Element rdata = new Element("Request");
        Element data = new Element("data");
        data.addProperty("code", "insert_userlog");
        rdata.addChild(data);
        Element no = new Element("no");
        data.addChild(no);
        Element idcard = new Element("idcard");
        idcard.setNodeText(sfzh);
        no.addChild(idcard);
        Element parent = new Element("modularName");
        parent.setNodeText(modularName);
        no.addChild(parent);
        String xml = XmlUtil.elementToXml(rdata);
        map.put("Xml", xml);
        // fwdz is expected without a trailing slash, since "/webandroid.asmx" is appended
        // directly.
        String url = fwdz + "/webandroid.asmx";//webservices的地址
        WebServiceUtils.callWebService(url, "DynamicInvoke", map, new WebServiceUtils.WebServiceCallBack() {
            @Override
            public void callBack(String retData) {
            }
        });
    }

}
