/*
 * Uploads a log file from the rclog folder on external storage, in two ways. log_upload takes the
 * first name returned by listing the folder, Base64-encodes the file's bytes and sends them inside
 * an errorlog_upload XML request to the DynamicInvoke web service method, ignoring the reply.
 * web_sqyy instead picks the first name containing rclog and posts it to the interface API on a
 * worker thread. It reports the outcome through a Handler created on the calling thread, so that
 * thread needs a Looper, and the dialogs the handler shows need it to be the main thread. get_f
 * runs the same lookup as web_sqyy and returns only the Base64 text.
 */
package com.daldevik.ycsfrz.lw;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.Utils.Base64.Base64Encoder;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.Element;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;
import com.daldevik.ycsfrz.Utils.XmlUtil;
import com.daldevik.ycsfrz.Utils.lw_ZProgressHUD;
import com.daldevik.ycsfrz.xml_utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;

public class lw_TxtLog {

    /*
     *  日志读取 上传
     */

    SortedMap<String, String> param_sbrz = new TreeMap<String, String>();
    /**
     * Created in web_sqyy; it is dismissed either by the handler or by the runnable for the
     * no-file case.
     */
    lw_ZProgressHUD progressHUD_sbrz;
    /**
     * Recreated on each web_sqyy call on the calling thread; the worker thread only posts and
     * sends to it.
     */
    public Handler mHandler_web_api_sbrz;
    // 上传日志文件
    public void log_upload(){

        // 获取文件
        String logfn = Environment.getExternalStorageDirectory()+ File.separator + "rclog/";
        // getFileName returns null when the folder is missing or cannot be listed, and a null or
        // empty list ends the upload silently. File.list gives no fixed order, so index 0 can name
        // any file in the folder.
        String[] UserHistory_filename = getFileName(logfn);
        if (UserHistory_filename == null || UserHistory_filename.length == 0) {
            return;
        }
        String txt = "";
            // 组织路径
        logfn = Environment.getExternalStorageDirectory() + File.separator + "rclog/" + UserHistory_filename[0];
        File txtfile=new File(logfn);
        txt = readFile(logfn);

        // 转base64
        String b64 = Base64Encoder.encode(readFileToByteArray(txtfile),false);

        HashMap<String, String> param = new HashMap<String, String>();

        // Builds Request > data(code=errorlog_upload, group=account name) > no, holding filename,
        // modular, filepath, filedata (the Base64 content), filesrcdata and fileuser (login name).
        Element xmlData = new Element("Request");//创建根节点
        Element child = new Element("data");
        child.addProperty("code", "errorlog_upload");
        child.addProperty("group", Activity_Main.MG.get_ACCOUNT_name());
        xmlData.addChild(child);
        Element data = new Element("no");
        child.addChild(data);
        Element filename = new Element("filename");
        filename.setNodeText(UserHistory_filename[0]);
        data.addChild(filename);
        Element modular = new Element("modular");
        modular.setNodeText("用户错误日志");
        data.addChild(modular);
        Element filepath = new Element("filepath");
        filepath.setNodeText("");
        data.addChild(filepath);
        Element filedata = new Element("filedata");
        filedata.setNodeText(b64);
        data.addChild(filedata);
        Element filesrcdata = new Element("filesrcdata");
        filesrcdata.setNodeText("");
        data.addChild(filesrcdata);
        Element fileuser = new Element("fileuser");
        fileuser.setNodeText(Activity_Main.MG.get_Login_name());
        data.addChild(fileuser);


        param.put("Xml", XmlUtil.elementToXml(xmlData));//将xml转成String并装入WebService的参数里

        // This address is built from get_type_two_Service_port. The callback body is empty, so
        // this upload reports neither success nor failure.
        String postIP = Activity_Main.MG.get_type_two_Service_port() + "/webandroid.asmx";//WebService主机地址
        String methodName = "DynamicInvoke";
        WebServiceUtils.callWebService(postIP, methodName, param, new WebServiceUtils.WebServiceCallBack() {
            @Override
            public void callBack(String remoteIP, String result, String error) // 回调函数，在这里获取返回信息
            {
            }});
    }

    /**
     * Returns File.list for the path: null if the path is not a directory or cannot be listed,
     * otherwise bare names without the folder.
     */
    public static String[] getFileName(String path2){
        //1.明确目录  路径
        File f=new File(path2);
        //2.获取目录下所有文件的名称
        String[] fileName=f.list();
        //3.返回数组
        return fileName;
    }

    /**
     * Joins the lines with nothing between them, because readLine drops line endings: lines a and
     * b give ab. On any exception it prints the message and returns the text read so far, which is
     * empty if the file could not be opened.
     */
    public String readFile(String file_path) {
        String result = "";
        try
        {
            File file = new File(file_path);
            //1.创建字符输入流对象
            FileReader fileReader = new FileReader(file);
            //2.创建缓冲字符输入流对象
            BufferedReader bufferedReader = new BufferedReader(fileReader);

            //3.拼接读取的数据
            String line = null;
            while ((line = bufferedReader.readLine()) != null)
            {
                result+=line;
            }

        } catch (Exception e)
        {
            System.out.println(e.getMessage());
        }
        return result;

    } // END readFile

    /**
     * Copies the file in chunks of up to 1024 bytes, so a 2500-byte file takes reads of 1024, 1024
     * and 452. If opening or reading fails, it prints the stack trace and returns null; the
     * finally block closes both streams after the result array has been produced.
     */
    public byte[] readFileToByteArray(File file) {
        FileInputStream in = null;
        ByteArrayOutputStream out = null;
        byte[] buf;
        try
        {
            in = new FileInputStream(file);//创建输入流
            out = new ByteArrayOutputStream();//创建输出流

            //创建缓存大小
            buf = new byte[1024];//创建字节数组
            int len;   //接收读取的内容
            while ((len = in.read(buf))!=-1)
            {//循环读取
                out.write(buf, 0, len);//写出文件
            }
            //返回读取的内容
            return out.toByteArray();
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }finally
        {
            if (in != null)
            {
                try {
                    in.close();//关闭输入流
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (out != null)
            {
                try {
                    out.close();//关闭输出流
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * The handler must exist before the worker thread starts, since the thread posts and sends to
     * it.
     */
    public void web_sqyy()// 上传接口
    {
        /*
         * 这种情况下，
         * 需要弹出一个模式对话框通知正在连接
         */

        MyLog.i("","");

        progressHUD_sbrz = lw_ZProgressHUD.getInstance(Activity_Main.main_Activity);
        String uploadprompt = "";
        uploadprompt = "正在上传,请稍后...";


        progressHUD_sbrz.setMessage(uploadprompt);
        progressHUD_sbrz.show();

        mHandler_web_api_sbrz = new Handler() {
            //重写消息处理方法
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    String ret_sbrz = (String) msg.obj;
                    progressHUD_sbrz.dismissWithSuccess("");

                    if (ret_sbrz != null) {
                        // A reply that does not parse into BaseDto is wrapped as Code 700 with the
                        // raw reply as Msg, so it ends in the failure dialog showing that text.
                        BaseDto jm = (BaseDto) JsonUtils.GetObject(ret_sbrz, BaseDto.class);
                        if (jm == null) {
                            jm = new BaseDto();

                            jm.Code = 700;
                            jm.Msg = ret_sbrz;
                        }

                        // Code 200 counts as success; any other code is logged with its Msg, and
                        // Msg is shown in the failure dialog.
                        if (jm.Code == 200) {

                            new AlertDialog.Builder(Activity_Main.main_Activity)
                                    .setMessage("")
                                    .setPositiveButton("", null).show();

                        } else {
                            String iret = "上报日志失败,Code:" + jm.Code;
                            iret = iret + "" + jm.Msg;

                            MyLog.i("",  iret);

                            new AlertDialog.Builder(Activity_Main.main_Activity)
                                    .setTitle("上报日志失败")
                                    .setMessage(jm.Msg)
                                    .setPositiveButton("", null).show();

                        }
                    } else {

                        // A null reply is reported as a connection timeout.
                        MyLog.i("","");

                        new AlertDialog.Builder(Activity_Main.main_Activity)
                                .setTitle("上报日志失败")
                                .setMessage("连接超时,稍后再试")
                                .setPositiveButton("", null).show();
                    }
                }
            }
        };

        /**
         * 开子线程 进行网络访问操作
         */
        new Thread(new Runnable() {
            public void run() {
                String logfn = Environment.getExternalStorageDirectory()+ File.separator + "rclog/";
                String[] UserHistory_filename = getFileName(logfn);

                int i = -1;
                // Picks the first listed name containing rclog; a null listing runs the loop zero
                // times and leaves i at -1.
                for (int j = 0; UserHistory_filename != null && j < UserHistory_filename.length; j++){
                    if (UserHistory_filename[j].indexOf("rclog") >= 0){
                        i = j;
                        break;
                    }
                }
                if (i == -1){
                    // 对话框须在主线程显示
                    mHandler_web_api_sbrz.post(new Runnable() {
                        @Override
                        public void run() {
                            progressHUD_sbrz.dismissWithFailure();
                            new AlertDialog.Builder(Activity_Main.main_Activity)
                                    .setTitle("上报日志失败")
                                    .setMessage("没有找到需要上传的日志")
                                    .setPositiveButton("", null).show();
                        }
                    });
                    return;
                }
                logfn = Environment.getExternalStorageDirectory() + File.separator + "rclog/" + UserHistory_filename[i];

                File txtfile=new File(logfn);
                // The File argument selects the static readFile(File) overload, which returns
                // bytes, rather than the String overload.
                String b64 =  Base64Encoder.encode(readFile(txtfile),false);


                // Carries the same six fields as log_upload, with modular left empty here.
                xml_utils xml_data = new xml_utils("errorlog_upload",Activity_Main.MG.get_ACCOUNT_name() );

                xml_data.no_add("filename",UserHistory_filename[i]);
                xml_data.no_add("modular","");
                xml_data.no_add("filepath","");
                xml_data.no_add("filedata",b64);
                xml_data.no_add("filesrcdata","");
                xml_data.no_add("fileuser",Activity_Main.MG.get_Login_name());


                // param_sbrz is a field, so each call overwrites the same three keys; as a
                // TreeMap, its text form lists them sorted as action, jsondata, obname.
                param_sbrz.put("action", "interface");
                param_sbrz.put("obname", "invoke");
                param_sbrz.put("jsondata", xml_data.get_String());

                // The map is logged only when its text is under 500 characters, so a large
                // filedata keeps it out of the log.
                if (param_sbrz.toString().length()<500) // 只打印较短的参数
                {
                    MyLog.i("", param_sbrz.toString());
                }
                String url_upload_text =Activity_Main.MG.get_type_two_Service_port()+"/api/Interfaces/Interface" ;

                MyLog.i("", url_upload_text);

                // The reply, null or not, is passed to the handler unchanged.
                String ret_sbrz = WebServiceUtils.HttpRequest(url_upload_text, param_sbrz, "UTF-8", "POST");

                Message msg = new Message();
                msg.what = 0;
                msg.obj = ret_sbrz;
                //主要:通过handler发送消息给主线程
                mHandler_web_api_sbrz.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Returns null when the path is not a regular file or when reading fails; otherwise it returns
     * the whole content, read 1024 bytes at a time.
     */
    private static byte[] readFile(File file) {
        byte[] buffer = null;
        if (file.isFile()) {
            try {
                FileInputStream is = new FileInputStream(file);
                buffer = new byte[1024];
                ByteArrayOutputStream bops = new ByteArrayOutputStream();
                int n = -1;
                while((n=is.read(buffer))!=-1){
                    bops.write(buffer, 0, n);
                }
                buffer = bops.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                buffer = null;
            }
        } else {
            System.out.println("文件不存在！");
        }
        return buffer;
    }

    /**
     * Uses the same rclog name lookup as web_sqyy; returns an empty string when no name matches,
     * otherwise the Base64 text of that file.
     */
    public static String get_f() // 上传接口
    {
        String logfn = Environment.getExternalStorageDirectory()+ File.separator + "rclog/";
        String[] UserHistory_filename = getFileName(logfn);

        int i = -1;
        for (int j = 0; UserHistory_filename != null && j < UserHistory_filename.length; j++){
            if (UserHistory_filename[j].indexOf("rclog") >= 0){
                i = j;
                break;
            }
        }
        if (i == -1) {
            return "";
        }

        logfn = Environment.getExternalStorageDirectory() + File.separator + "rclog/" + UserHistory_filename[i];

        File txtfile=new File(logfn);
        String txt = Base64Encoder.encode(readFile(txtfile),false);

        return txt;
    }
}
