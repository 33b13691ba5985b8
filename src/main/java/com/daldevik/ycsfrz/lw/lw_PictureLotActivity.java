/*
 * Sends a file-upload request as soon as the screen is built and shows the result in a text view.
 * The request takes its modular, filedata and filesrcdata values from static fields of
 * lw_PictureMainActivity2, so those must be set before this screen opens. The reply's
 * result/issuccessful value picks the success or failure text, and the progress HUD is dismissed
 * in each of those branches and on a parse failure.
 */
package com.daldevik.ycsfrz.lw;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.Element;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;
import com.daldevik.ycsfrz.Utils.XmlUtil;
import com.daldevik.ycsfrz.Utils.lw_ZProgressHUD;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

import java.util.HashMap;
import java.util.Iterator;

public class lw_PictureLotActivity extends lw_BaseActivity {

    /**
     * Holds the service URL built in initView.
     */
    String s_url;
    String methodName="DynamicInvoke";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initTitleView(Bundle savedInstanceState) {
        // The layout must be set before initView, which looks up the result TextView in it.
        setContentView(R.layout.lw_filesumbit);
        initView();
        initTitleBar();
        setMidTxt("文件上传结果");
    }

    @Override
    protected void onClickLeftBtn() {
        finish();
    }

    private void initView() {
        // Declared final so the web service callback can write the result into it.
        final TextView filesubmit_result= (TextView) findViewById(R.id.filesubmit_result);
        HashMap<String,String> submitmap_two=new HashMap<>();
        //封装请求数据
        Element body=new Element("Request");
        Element data=new Element("data");
        data.addProperty("code","file-upload");
        data.addProperty("group",Activity_Main.MG.get_ACCOUNT_name());
        body.addChild(data);
        com.daldevik.ycsfrz.Utils.Element no=new com.daldevik.ycsfrz.Utils.Element("no");
        data.addChild(no);
        com.daldevik.ycsfrz.Utils.Element filename=new com.daldevik.ycsfrz.Utils.Element("filename");
        filename.setNodeText("");
        no.addChild(filename);
        com.daldevik.ycsfrz.Utils.Element modular=new com.daldevik.ycsfrz.Utils.Element("modular");
        // The module comes from the type name of lw_PictureMainActivity2.application.
        modular.setNodeText(lw_PictureMainActivity2.application.getTypename());
        no.addChild(modular);
        com.daldevik.ycsfrz.Utils.Element filepath=new com.daldevik.ycsfrz.Utils.Element("filepath");
        filepath.setNodeText("");
        no.addChild(filepath);
        com.daldevik.ycsfrz.Utils.Element filedata=new com.daldevik.ycsfrz.Utils.Element("filedata");
        // filedata takes the short string, and filesrcdata below takes the full one.
        filedata.setNodeText(lw_PictureMainActivity2.sqclbytestringshort);
        no.addChild(filedata);
        com.daldevik.ycsfrz.Utils.Element filesrcdata=new com.daldevik.ycsfrz.Utils.Element("filesrcdata");
        filesrcdata.setNodeText(lw_PictureMainActivity2.sqclbytestring);
        no.addChild(filesrcdata);
        com.daldevik.ycsfrz.Utils.Element fileuser=new com.daldevik.ycsfrz.Utils.Element("fileuser");
        // The user sent is the logged-in user's name.
        fileuser.setNodeText(Activity_Main.MG.get_Login_name());
        no.addChild(fileuser);
        //获取xml
        String submit = XmlUtil.elementToXml(body);
        submitmap_two.put("Xml",submit);

        String url_two = Activity_Main.MG.get_type_two_Service_port() + "/webandroid.asmx";
        s_url = url_two;
        lw_ZProgressHUD progressHUD=lw_ZProgressHUD.getInstance(this);
        progressHUD.setMessage("加载中");
        // The HUD stays up until the callback finds issuccessful or parsing fails.
        progressHUD.show();
        WebServiceUtils.callWebService(s_url, methodName, submitmap_two, new WebServiceUtils.WebServiceCallBack() {
            @Override
            public void callBack(String result) {
                String s=result.toString();
                Document doc = null;
                try {
                    doc = DocumentHelper.parseText(s);
                    org.dom4j.Element rootElt = doc.getRootElement();
                    org.dom4j.Element result1= rootElt.element("result");
                    Iterator<org.dom4j.Element> iterator = result1.elementIterator();
                    while (iterator.hasNext()) {
                        org.dom4j.Element e = (org.dom4j.Element) iterator.next();

                        if (e.getName().equals("issuccessful")){
                            String s1 = e.getStringValue();
                            // The match is exact and case-sensitive, so "true" or "TRUE" go to the
                            // failure branch.
                            if (s1.equals("True")) {
                                filesubmit_result.setText("文件上传成功");
                                lw_ZProgressHUD.getInstance(lw_PictureLotActivity.this).dismiss();
                            } else {
                                // The error text is read straight from the result element rather
                                // than from the loop, and is appended after the failure message.
                                String errorinformation = result1.element("errorinformation").getStringValue();
                                filesubmit_result.setText("文件上传失败" + errorinformation);
                                lw_ZProgressHUD.getInstance(lw_PictureLotActivity.this).dismiss();

                            }
                        }
                    }
                } catch (DocumentException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed shows the failure text without any detail.
                    filesubmit_result.setText("文件上传失败");
                    lw_ZProgressHUD.getInstance(lw_PictureLotActivity.this).dismiss();
                }
            }
        });

    }
}
