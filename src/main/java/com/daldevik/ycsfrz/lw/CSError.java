/*
 * Builds a downimage request tree with a fixed file path and serializes it to XML with XmlUtil. It
 * then shows a short toast and sets the layout's check_record_null text, all inside onCreate.
 */
package com.daldevik.ycsfrz.lw;

import android.app.Activity;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.Element;
import com.daldevik.ycsfrz.Utils.XmlUtil;

public class CSError extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // permitAll turns off every StrictMode thread check for the main thread, so disk or
        // network work started on it afterwards is neither logged nor blocked by the policy.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lw_check_record);
        TextView textView = (TextView) this.findViewById(R.id.check_record_null);
        // The tree has the same shape as the downimage requests in the image activities: Request,
        // then data with a code attribute, then no holding six text children in a fixed order.
        Element rootElement = new Element("Request");
        Element ele_data = new Element("data");
        ele_data.addProperty("code","downimage");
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
        // Here filepath is a literal, while the image activities copy it from
        // lw_ApplicationRecordActivity.filepath.
        ele_filepath.setNodeText("E:\\work\\image\\申请远程认证核查\\100000190001010000\\20170920\\115750");
        ele_no.addChild(ele_filepath);

        Element ele_filedata = new Element("filedata");
        // filedata is fixed at 1, where lw_ApplicationSingleImageActivity puts the tapped grid
        // position instead.
        ele_filedata.setNodeText("1");
        ele_no.addChild(ele_filedata);

        Element ele_filesrcdata = new Element("filesrcdata");
        ele_filesrcdata.setNodeText("");
        ele_no.addChild(ele_filesrcdata);

        Element ele_fileuser = new Element("fileuser");
        ele_fileuser.setNodeText("");
        ele_no.addChild(ele_fileuser);

        String xml = XmlUtil.elementToXml(rootElement);

        Toast.makeText(CSError.this,"成功",Toast.LENGTH_SHORT).show();
        textView.setText("程序执行成功");
    }

}
