/*
 * Shows one full image for the thumbnail tapped in the grid. initView builds the same downimage
 * request as lw_ApplicationImageActivity, taking filepath from
 * lw_ApplicationRecordActivity.filepath and putting lw_ApplicationImageActivity.holderposition
 * into filedata. It sends the request, and the callback Base64-decodes each returned filehandle
 * into a Bitmap for the ImageView. Both static fields must be set by earlier taps before this
 * activity starts.
 */
package com.daldevik.ycsfrz.lw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.Toast;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.Element;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;
import com.daldevik.ycsfrz.Utils.XmlUtil;
import com.daldevik.ycsfrz.Utils.lw_ZProgressHUD;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.util.HashMap;

public class lw_ApplicationSingleImageActivity extends lw_BaseActivity {
    String methodName = "DynamicInvoke";
    private ImageView imageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initTitleView(Bundle savedInstanceState) {
        setContentView(R.layout.lw_imagedown_single);
        initView();
        initTitleBar();
        setMidTxt("缩略图单张查询");
    }

    @Override
    protected void onClickLeftBtn() {
        finish();
    }

    private void initView() {
        imageView = (ImageView) findViewById(R.id.imagedown_imagesingle);

        HashMap<String, String> recordmap = new HashMap<>();
        Element rootElement = new Element("Request");
        Element ele_data = new Element("data");
        ele_data.addProperty("code", "downimage");
        ele_data.addProperty("group", Activity_Main.MG.get_ACCOUNT_name());
        rootElement.addChild(ele_data);
        Element ele_no = new Element("no");
        ele_data.addChild(ele_no);

        Element ele_filename = new Element("filename");
        ele_filename.setNodeText("");
        ele_no.addChild(ele_filename);

        Element ele_modular = new Element("modular");
        ele_modular.setNodeText("");
        ele_no.addChild(ele_modular);

        Element ele_filepath = new Element("filepath");
        ele_filepath.setNodeText(lw_ApplicationRecordActivity.filepath);
        ele_no.addChild(ele_filepath);

        Element ele_filedata = new Element("filedata");
        // The tapped grid position goes in as decimal text; for example, the third cell, position
        // 2, sends "2".
        ele_filedata.setNodeText(lw_ApplicationImageActivity.holderposition + "");
        ele_no.addChild(ele_filedata);

        Element ele_filesrcdata = new Element("filesrcdata");
        ele_filesrcdata.setNodeText("");
        ele_no.addChild(ele_filesrcdata);

        Element ele_fileuser = new Element("fileuser");
        ele_fileuser.setNodeText("");
        ele_no.addChild(ele_fileuser);

        recordmap.put("Xml", XmlUtil.elementToXml(rootElement));
        String soapActiong = Activity_Main.MG.get_type_two_Service_port() + "/webandroid.asmx";

        final lw_ZProgressHUD progressHUD = lw_ZProgressHUD.getInstance(lw_ApplicationSingleImageActivity.this);
        progressHUD.setMessage("加载中");
        progressHUD.show();

        WebServiceUtils.callWebService(soapActiong, methodName, recordmap, new WebServiceUtils.WebServiceCallBack() {
            @Override
            public void callBack(Element result) {
                try {
                    // The reply is accepted only when the result has exactly three properties;
                    // otherwise the HUD closes as a failure without a toast.
                    if (result.getPropertyCount() == 3) {
                        Element dataChildValue = result.getChild(0);
                        Element root = new Element();
                        // The reply XML text is taken from the first child of the first child and
                        // reparsed. Root child 0 holds status, and child 0 of root child 1 holds
                        // the JSON array text.
                        String xml = dataChildValue.getChild(0).toString();
                        root = XmlUtil.xmlToElement(xml);
                        if (root.getChild(0).getChild(1).getNodeText() != null) {
                            final String msgNo = root.getChild(0).getChild(0).getNodeText();   //设置标志
                            String msg = root.getChild(0).getChild(1).getNodeText();
                            String filedata = root.getChild(1).getChild(0).getNodeText();

                            JSONArray picarray = new JSONArray(filedata);
                            // Every entry is decoded and set on the same ImageView in turn, so
                            // with several entries the last one stays visible.
                            for (int i = 0; i < picarray.length(); i++) {
                                JSONObject json = (JSONObject) picarray.get(i);
                                String filehandle = (String) json.get("filehandle");
                                byte[] bitmapbyte = android.util.Base64.decode(filehandle, android.util.Base64
                                    .DEFAULT);
                                Bitmap bitmap = getBitmapFromByte(bitmapbyte);
                                imageView.setImageBitmap(bitmap);
                            }
                            // An empty array counts as a failure for the HUD, and the image view
                            // is left as it was.
                            if (picarray.length() > 0) progressHUD.dismiss(); else progressHUD.dismissWithFailure();
                        } else {
                            progressHUD.dismissWithFailure();
                        }
                    } else {
                        progressHUD.dismissWithFailure();
                    }
                } catch (FileNotFoundException ex) {
                    // A FileNotFoundException shows its own toast, finishes the activity and
                    // closes the HUD as a failure.
                    Toast.makeText(lw_ApplicationSingleImageActivity.this, "连接无线网失败", Toast.LENGTH_SHORT).show();
                    finish();
                    progressHUD.dismissWithFailure();
                } catch (Exception e) {
                    // Any other exception lands here, for example bad JSON, a missing filehandle
                    // key, or malformed Base64.
                    Toast.makeText(lw_ApplicationSingleImageActivity.this, "没有检索到该图片", Toast.LENGTH_SHORT).show();
                    finish();
                    progressHUD.dismissWithFailure();
                }
            }
        });
    }

    /**
     * Decodes the full byte array into a Bitmap and returns null for null input. BitmapFactory
     * also returns null for bytes it cannot decode.
     */
    public Bitmap getBitmapFromByte(byte[] temp) {
        if (temp != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
            return bitmap;
        } else {
            return null;
        }
    }
}
