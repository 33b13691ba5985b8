/*
 * Shows one picture full screen and moves between pictures by a numeric index, using previous/next
 * buttons or a horizontal fling. Every index change calls initView, which builds a "downimage" XML
 * request carrying the index and sends it to the DynamicInvoke method of the service on port 9090.
 * The reply is parsed, and each returned filedata value goes to WebServiceUtils.downloadImage with
 * the shared ImageView and progress HUD. The button handlers and onFling all read and change the
 * same holderposition2 field.
 */
package com.daldevik.ycsfrz.lw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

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
import java.util.List;

public class lw_ImageFullScreenActivity extends lw_BaseActivity implements GestureDetector.OnGestureListener{

    /**
     * Receives every touch passed in from onTouchEvent; of the listener methods, only onFling acts
     * on them.
     */
    GestureDetector detector;

    /**
     * Shown by initView before each request and dismissed here only on a parse failure; on success
     * it is passed on to downloadImage.
     */
    lw_ZProgressHUD progressHUD;
    private ImageView imageView;
    /**
     * Web service method name, used both for the request and for the image download.
     */
    String methodName="DynamicInvoke";
    /**
     * Copied once from the static lw_ApplicationImageActivity.holderposition when this object is
     * built, so later changes to that static do not reach it. The handlers only decrement it while
     * it is above 0.
     */
    int holderposition2=lw_ApplicationImageActivity.holderposition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initTitleView(Bundle savedInstanceState) {
        // The layout must be set before initView runs, because initView looks up the ImageView in
        // it.
        setContentView(R.layout.lw_imagedown_fullscreen);
        progressHUD=lw_ZProgressHUD.getInstance(this);
        initView();
        // Declared final so the click listeners and the delayed re-enable runnables can refer to
        // the button.
        final Button previous_picture= (Button) findViewById(R.id.previous_picture);
        final Button next_picture= (Button) findViewById(R.id.next_picture);
        previous_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled and re-enabled 1000 ms later on the main thread, which
                // limits taps to one request per second.
                previous_picture.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        previous_picture.setEnabled(true);
                    }
                }, 1000);
                // Stepping back from index 1 loads picture 0; pressing again at 0 only shows a
                // toast.
                if (holderposition2>0){
                    holderposition2=holderposition2-1;
                    initView();
                }else if (holderposition2==0){
                    Toast.makeText(lw_ImageFullScreenActivity.this,"前面没有照片了",Toast.LENGTH_SHORT).show();
                }
            }
        });
        next_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next_picture.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        next_picture.setEnabled(true);
                    }
                }, 1000);
                // This holds for every index the decrement paths leave, so each accepted tap
                // advances by one and requests again.
                if (holderposition2>=0){
                    holderposition2=holderposition2+1;
                    initView();
                }
            }
        });

        // The activity is also the listener, so flings arrive at onFling below.
        detector = new GestureDetector(this,this);

        initTitleBar();
        setMidTxt("上传原图查看");
    }

    @Override
    protected void onClickLeftBtn() {
        finish();
    }

    /**
     * Rebuilds the whole request from the current holderposition2 on each call and looks up the
     * ImageView again.
     */
    private void initView() {
        imageView= (ImageView) findViewById(R.id.imagedown_fullscreen_image);
        HashMap<String, String> downmap = new HashMap<>();
        Element body = new Element("Request");
        Element data = new Element("data");
        data.addProperty("code", "downimage");
        data.addProperty("group", Activity_Main.MG.get_ACCOUNT_name());
        body.addChild(data);

        Element no = new Element("no");
        data.addChild(no);

        Element filename = new Element("filename");
        // Sent as empty text; only filepath and filedata carry values in this request.
        filename.setNodeText("");
        no.addChild(filename);

        Element modular = new Element("modular");
        modular.setNodeText("");
        no.addChild(modular);

        Element filepath = new Element("filepath");
        // A backslash and "src" are appended, so a stored path "A\B" is sent as "A\B\src".
        filepath.setNodeText(lw_ApplicationRecordActivity.filepath+"\\src");
        no.addChild(filepath);

        Element filedata = new Element("filedata");
        // The index is sent as decimal text, so index 3 is sent as "3".
        filedata.setNodeText(""+holderposition2);
        no.addChild(filedata);

        Element filesrcdata = new Element("filesrcdata");
        filesrcdata.setNodeText("");
        no.addChild(filesrcdata);

        Element fileuser = new Element("fileuser");
        fileuser.setNodeText("");
        no.addChild(fileuser);

        downmap.put("Xml", XmlUtil.elementToXml(body));
        String url_two = Activity_Main.MG.get_type_two_Service_port() + "/webandroid.asmx";
        final String ipurl = "http://" + Activity_Main.MG.get_type_IP() + ":9090/webandroid.asmx";
        progressHUD.setMessage("加载中");
        progressHUD.show();

        WebServiceUtils.callWebService(ipurl, methodName, downmap, new WebServiceUtils.WebServiceCallBack() {
            @Override
            public void callBack(String result) {
                String s = result.toString();
                Document doc = null;
                try {
                    doc = DocumentHelper.parseText(s);
                    org.dom4j.Element rootElt = doc.getRootElement();
                    org.dom4j.Element result1 = rootElt.element("result");
                    List<org.dom4j.Element> results = result1.elements();
                    for (org.dom4j.Element e : results) {
                        // The error text is shown, but parsing then carries on into the data
                        // element.
                        if (e.getName().equals("errorinformation")){
                            String s1 = e.getStringValue();
                            Toast.makeText(lw_ImageFullScreenActivity.this, s1, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Each filedata found under each "no" element starts its own download into the
                    // same ImageView.
                    org.dom4j.Element data2 = rootElt.element("data");
                    List<org.dom4j.Element> datas = data2.elements();
                    for (org.dom4j.Element e : datas) {
                        if (e.getName().equals("no")) {
                            List<org.dom4j.Element> nos = e.elements();
                            for (org.dom4j.Element e2 : nos) {
                                if (e2.getName().equals("filedata")) {
                                    String ywh = e2.getText();
                                    WebServiceUtils.downloadImage(ywh, ipurl, methodName,imageView,progressHUD);
                                }
                            }
                        }
                    }
                } catch (DocumentException e) {
                    e.printStackTrace();
                    // The HUD shown before the call is closed here, because no download will be
                    // started.
                    progressHUD.dismiss();
                    Toast.makeText(lw_ImageFullScreenActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Decodes the whole array; null input returns null, and BitmapFactory also returns null for
     * bytes it cannot decode.
     */
    public Bitmap getBitmapFromByte(byte[] temp) {
        if (temp != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
            return bitmap;
        } else {
            return null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch the activity receives goes to the gesture detector, and its result is
        // returned.
        return detector.onTouchEvent(event);

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
                           float arg3) {
        // arg0 is where the fling started and arg1 where it ended; arg2 and arg3 are the x and y
        // velocities.
        float x1=arg0.getX();
        float x2=arg1.getX();
        float y1=arg0.getY();
        float y2=arg1.getY();
        // Minimum travel in pixels. For example, x1=300 and x2=250 give 50 > 20, a right-to-left
        // swipe that moves to the next picture.
        final float x=20;
// 从右向左滑
        if (x1-x2>x&&Math.abs(arg2)>0)
        {
            // Same step as the next button, but with no one-second lockout.
            if (holderposition2>=0) {

                holderposition2 = holderposition2 + 1;
                initView();
            }
        }
// 从左向右滑
        else if (x2-x1>x&&Math.abs(arg2)>0)
        {
            // Same rule as the previous button: stop at index 0 and show a toast.
            if (holderposition2>0){
                holderposition2=holderposition2-1;
                initView();
            }else if (holderposition2==0){
                Toast.makeText(lw_ImageFullScreenActivity.this,"前面没有照片了",Toast.LENGTH_SHORT).show();
            }
        }
        else if (y1-y2>x&&Math.abs(arg3)>0)
        {
        }
        else if (y2-y1>x&&Math.abs(arg3)>0)
        {
        }
        // Returns false whether or not the fling changed the picture.
        return false;
    }
}
