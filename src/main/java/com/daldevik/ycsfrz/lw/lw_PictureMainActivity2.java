/*
 * Fetches the account's application types from a web service and, depending on the first type's
 * id, builds either a three-photo ID-card form or a two-photo remote-check form. Each photo button
 * records its slot in buttonflag and opens a camera-or-album sheet. onActivityResult then chains
 * the picked image through cropping and shows the cropped file in the slot buttonflag names,
 * marking it in that slot's testbitmap flag. On submit, every filled slot is JPEG-compressed and
 * length-prefixed, and the pieces are concatenated in full and in reduced size. Both are
 * Base64-encoded into static fields together with the reason text and the first application type,
 * and then lw_PictureLotActivity is started.
 */
package com.daldevik.ycsfrz.lw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.daldevik.Activity.Face_Activity;
import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.ActionSheetDialog;
import com.daldevik.ycsfrz.Utils.Base64.Base64Encoder;
import com.daldevik.ycsfrz.Utils.Element;
import com.daldevik.ycsfrz.Utils.GsonUtil;
import com.daldevik.ycsfrz.Utils.ImageUtils;
import com.daldevik.ycsfrz.Utils.PhotoUtil;
import com.daldevik.ycsfrz.Utils.StatusBarCompatUtils;
import com.daldevik.ycsfrz.Utils.UriPathUtils;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;
import com.daldevik.ycsfrz.Utils.XmlUtil;
import com.daldevik.ycsfrz.Utils.lw_ZProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class lw_PictureMainActivity2 extends Activity implements View.OnClickListener {
    private static final String TAG = lw_PictureMainActivity2.class.getSimpleName();
    private Button sfzzmbutton,sfzfmbutton,sfzsqclbutton;
    private ImageView sfzzm,sfzfm,sqcl;
    /**
     * Output file for the crop step: assigned when a camera (1) or album (2) result arrives, and
     * read back when the crop result (3) arrives, so it must persist between those two callbacks.
     */
    private String path;
    /**
     * Each is 0 until a cropped bitmap has been decoded into its slot, then 1. Nothing in this
     * class sets them back to 0. The submit handlers test these flags rather than the image views.
     */
    private int testbitmap1,testbitmap2,testbitmap3;
    /**
     * Starts at a value matching no slot, so a crop result that arrives before any slot button was
     * pressed is shown nowhere. onClick sets it to 1, 2 or 3.
     */
    public  int buttonflag=88;
    String s_url;
    String methodName="DynamicInvoke";
    /**
     * Static, like the fields below, so the values set on submit remain reachable through the
     * class after this screen starts the next one. Set to the first element of data.
     */
    static application_type application;
    /** 申请原因 **/
    static  String  edit_text_sqcl;
    /**
     * Base64 of the concatenated full-size length-prefixed JPEGs; the field below holds the same
     * chain built from the reduced copies.
     */
    static String sqclbytestring;
    static String sqclbytestringshort;
    /**
     * Filled from the response's data array by gsonUtil. In this class only getId is consulted,
     * and only on the first element.
     */
    public class application_type {
        /** ID  **/
        private String id;
        /** 申请名称  **/
        private String typename;
        /** 备注  **/
        private String remarks;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTypename() {
            return typename;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

    }
    /**
     * One Intent object is reused for every submit; setClass overwrites its target each time.
     */
    private Intent intent = new Intent();
    /**
     * Replaced wholesale by the parsed list in initTypeView's callback; both submit handlers read
     * element 0.
     */
    private  ArrayList<application_type> data = new ArrayList<>();
    private GsonUtil gsonUtil = new GsonUtil();
    private ArrayList<lw_ApplicationRecordActivity.application_record> data_application = new ArrayList<>();



    /**
     * Allocates an array whose length is the sum of the two lengths, then copies bt1 to the front
     * and bt2 right after it. For example, [1,2] and [3] give [1,2,3]. Either argument being null
     * throws a NullPointerException from .length.
     */
    public static byte[] byteMerger(byte[] bt1, byte[] bt2){
        byte[] bt3 = new byte[bt1.length+bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }
    /**
     * Compresses at JPEG quality 30. Closing a ByteArrayOutputStream has no effect on its buffer,
     * so toByteArray still returns the full output after close.
     */
    public static byte[] getBitmapByte(Bitmap bitmap){
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
        try
        {
            out.flush();
            out.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
    /*
     * 加码：bitmap转换报文的方法
     * 图片长度+图片内容
     */
    public static byte[] byteIntContent(Bitmap bitmap)
    {
        // The prefix is computed from the compressed length, not from the bitmap's size, so a
        // reader can split a concatenation of these records. For example, a 5000-byte JPEG yields
        // intToBytes(5000) followed by those 5000 bytes.
        byte[] by= null;
        by	= getBitmapByte(bitmap);
        byte[] bt1 = Face_Activity.intToBytes(by.length);
        byte[] bt2 =by;
        return byteMerger(bt1, bt2);

    }

    /**
     * No layout is set here: the content view is chosen only after the server reply, so until then
     * the activity shows no content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompatUtils.compat(this, Color.BLACK);
            initTypeView();
    }
    /**
     * Builds a Request element with a data child carrying code select_application_type and the
     * account group, plus an empty no child, serialised as the Xml parameter.
     */
    protected void initTypeView()
    {
        HashMap<String, String> rpcConfigs = new HashMap<String, String>();
        Element element = new Element("Request");
        Element dataNode = new Element("data");
        dataNode.addProperty("code", "select_application_type");
        dataNode.addProperty("group", Activity_Main.MG.get_ACCOUNT_name());
        element.addChild(dataNode);
        dataNode.addChild(new Element("no"));
        rpcConfigs.put("Xml", XmlUtil.elementToXml(element));

        s_url=Activity_Main.MG.get_type_two_Service_port()+"/webandroid.asmx";
        // The progress overlay stays up until the callback dismisses it on every path.
        final lw_ZProgressHUD dht=lw_ZProgressHUD.getInstance(this);
        dht.setMessage("加载中");
        dht.show();
        WebServiceUtils.callWebService(s_url, methodName, rpcConfigs, new WebServiceUtils.WebServiceCallBack() {
            @Override
            public void callBack(String result) {
                JSONObject jsonObject = null;
                try {
                    // The XML reply is converted to JSON. A head/head node text of exactly "0" is
                    // treated as success; any other text finishes the activity.
                    jsonObject = XML.toJSONObject(result);
                    Element element= XmlUtil.setRootElement(XmlUtil.get_SYS_RequestToXml(jsonObject));
                    boolean set_type;
                    if ("0".equals(element.getChild("head").getChild("head").getNodeText()))
                        {set_type=true;}
                    else{set_type=false;}
                    if (set_type)
                    {
                        if(dht!=null) dht.dismiss();
                        // Parsed from Response.data into application_type objects, replacing the
                        // field list.
                        data = gsonUtil.jsonObjectToObject(jsonObject.getJSONObject("Response").get("data"), new TypeToken<ArrayList<application_type>>() {
                        });
                        if (data.size()>0)
                        {
                            // Only the first type decides the form: id "1" builds the ID-card form
                            // with three photos, and any other id builds the remote-check form
                            // with two photos.
                            if (data.get(0).getId().equals("1"))
                            {
                                initIdCardView();
                            }else{
                                initRemoteView();
                            }
                        }else{
                            // With an empty list the activity is not finished, unlike the failure
                            // branches, so it stays open with no layout set.
                            Toast.makeText(lw_PictureMainActivity2.this,"没有申请结果！", Toast.LENGTH_LONG).show();
                        }
                    }
                    else{
                        if(dht!=null) dht.dismiss();
                            Toast.makeText(lw_PictureMainActivity2.this,"无法获取申请类型！", Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(lw_PictureMainActivity2.this,"无法获取申请类型 ！", Toast.LENGTH_LONG).show();
                    if(dht!=null) dht.dismiss();
                    finish();
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Binds all three image slots and their buttons to this activity's onClick, so every slot goes
     * through the shared buttonflag and onActivityResult path.
     */
    protected void initIdCardView()
    {
        setContentView(R.layout.lw_picture_idcard);
        sfzzm = (ImageView) findViewById(R.id.sfz_zm_image);
        sfzfm = (ImageView) findViewById(R.id.sfz_fm_image);
        sqcl = (ImageView) findViewById(R.id.sfz_sqcl_image);
        sfzzmbutton = (Button) findViewById(R.id.sfz_zm_button);
        sfzzmbutton.setOnClickListener(this);
        sfzfmbutton = (Button) findViewById(R.id.sfz_fm_button);
        sfzfmbutton.setOnClickListener(this);
        sfzsqclbutton = (Button) findViewById(R.id.sfz_sqcl_button);
        sfzsqclbutton.setOnClickListener(this);

        // 设置标题
        TextView titleView = (TextView) findViewById(R.id.mid_txt);
        titleView.setText("修改身份证号");
        Button leftBtn = (Button) findViewById(R.id.left_btn);

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final   Button buttonlotimage=(Button) findViewById(R.id.sumbit_image);
        buttonlotimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps cannot start the next screen twice. It is
                // re-enabled when validation fails, and onResume re-enables it after returning.
                buttonlotimage.setEnabled(false);

                // Requires all three slots to have received a cropped image. The casts below rely
                // on those slots having been filled through setImageBitmap.
                if (testbitmap1 == 1 && testbitmap2 == 1 && testbitmap3 == 1)
                {   Bitmap image_bitmap1=((BitmapDrawable)sfzzm.getDrawable()).getBitmap();
                    Bitmap image_bitmap2=((BitmapDrawable)sfzfm.getDrawable()).getBitmap();
                    Bitmap image_bitmap3=((BitmapDrawable)sqcl.getDrawable()).getBitmap();
                    byte[] image_b1=null,image_b2=null,image_b3=null,sqtp=null;
                    byte[] image_cy=null;
                    // Two chains grow slot by slot: image_b1, then image_b2, then image_b3 for the
                    // full images, and image_cy, then sqtp for the reduced copies. With JPEG sizes
                    // of 100, 200 and 300 bytes, image_b3 ends as prefix(100), 100 bytes,
                    // prefix(200), 200 bytes, prefix(300), 300 bytes. The else branches start a
                    // chain afresh if an earlier slot yielded no bitmap.
                    if(image_bitmap1!=null) {
                        Bitmap image_cy_bitmap1=ImageUtils.decodeSampledBitmapFromBitmap(image_bitmap1,200,200);
                        image_b1=byteIntContent(image_bitmap1);
                        image_cy=byteIntContent(image_cy_bitmap1);
                    }
                    if(image_bitmap2!=null) {
                        Bitmap image_cy_bitmap2=ImageUtils.decodeSampledBitmapFromBitmap(image_bitmap2,200,200);
                        if(image_b1!=null){image_b2=byteMerger(image_b1,byteIntContent(image_bitmap2));}else{image_b2=byteIntContent(image_bitmap2);}
                        if(image_cy!=null){image_cy=byteMerger(image_cy,byteIntContent(image_cy_bitmap2));}else{image_cy=byteIntContent(image_cy_bitmap2);}
                    }
                    if(image_bitmap3!=null) {
                        Bitmap image_cy_bitmap3=ImageUtils.decodeSampledBitmapFromBitmap(image_bitmap3,200,200);
                        if(image_b2!=null){image_b3=byteMerger(image_b2,byteIntContent(image_bitmap3));}else{image_b3=byteIntContent(image_bitmap3);}
                        if(image_cy!=null){sqtp=byteMerger(image_cy,byteIntContent(image_cy_bitmap3));}else{sqtp=byteIntContent(image_cy_bitmap3);}
                    }
                    // Only the exact empty string is rejected; whitespace-only text passes. The
                    // images are already encoded by this point, and a rejection discards that
                    // work.
                    edit_text_sqcl = ((EditText)findViewById(R.id.idcard_sqcl_explain)).getText().toString();
                    if (!"".equals(edit_text_sqcl)){
                        application = data.get(0);
                        sqclbytestring = Base64Encoder.encode(image_b3, false);
                        sqclbytestringshort = Base64Encoder.encode(sqtp, false);
                        // On this path the button stays disabled; onResume enables it again when
                        // the user comes back.
                        startActivity(intent.setClass(lw_PictureMainActivity2.this, lw_PictureLotActivity.class));
                    }else{
                        buttonlotimage.setEnabled(true);
                        // Both dialog buttons only show a toast and dismiss, and the form keeps
                        // its images and flags.
                        new AlertDialog.Builder(lw_PictureMainActivity2.this).setIcon(R.mipmap.icon)
                                .setMessage("您的申请原因没有填").setNegativeButton("取消",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(lw_PictureMainActivity2.this, "点击了取消按钮", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(lw_PictureMainActivity2.this, "点击了确定的按钮", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        }).create().show();

                    }
                }else{
                    buttonlotimage.setEnabled(true);
                    new AlertDialog.Builder(lw_PictureMainActivity2.this).setIcon(R.mipmap.icon)
                            .setMessage("您选择的照片不够3张").setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(lw_PictureMainActivity2.this, "点击了取消按钮", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(lw_PictureMainActivity2.this, "点击了确定的按钮", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            }
        });
    }

    /**
     * Only the back-side and material slots are bound here, so sfzzm and the first slot button
     * stay unbound and testbitmap1 is not consulted by this form's submit.
     */
    protected void initRemoteView()
    {
        setContentView(R.layout.lw_picture_remote);
        sfzfm = (ImageView) findViewById(R.id.sfz_fm_image);
        sqcl = (ImageView) findViewById(R.id.sfz_sqcl_image);
        sfzfmbutton = (Button) findViewById(R.id.sfz_fm_button);
        sfzfmbutton.setOnClickListener(this);
        sfzsqclbutton = (Button) findViewById(R.id.sfz_sqcl_button);
        sfzsqclbutton.setOnClickListener(this);

        // 设置标题
        TextView titleView = (TextView) findViewById(R.id.mid_txt);
        titleView.setText("申请远程认证核查");
        Button leftBtn = (Button) findViewById(R.id.left_btn);

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final   Button buttonlotimage=(Button) findViewById(R.id.ychc_sumbit_image);
        buttonlotimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonlotimage.setEnabled(false);
                // Requires only slots 2 and 3. The chains below start from slot 2 instead of slot
                // 1, and are otherwise built as in the ID-card form.
                if (testbitmap2 == 1 && testbitmap3 == 1)
                {   Bitmap image_bitmap2=((BitmapDrawable)sfzfm.getDrawable()).getBitmap();
                    Bitmap image_bitmap3=((BitmapDrawable)sqcl.getDrawable()).getBitmap();
                    byte[] image_b2=null,image_b3=null,sqtp=null;
                    byte[] image_cy= null;
                    if(image_bitmap2!=null) {
                        Bitmap image_cy_bitmap2=ImageUtils.decodeSampledBitmapFromBitmap(image_bitmap2,200,200);
                        image_b2=byteIntContent(image_bitmap2);
                        image_cy=byteIntContent(image_cy_bitmap2);
                    }
                    if(image_bitmap3!=null) {
                        Bitmap image_cy_bitmap3=ImageUtils.decodeSampledBitmapFromBitmap(image_bitmap3,200,200);
                        if(image_b2!=null){image_b3=byteMerger(image_b2,byteIntContent(image_bitmap3));}else{image_b3=byteIntContent(image_bitmap3);}
                        if(image_cy!=null){sqtp=byteMerger(image_cy,byteIntContent(image_cy_bitmap3));}else{sqtp=byteIntContent(image_cy_bitmap3);}
                    }
                    // Reads the same explanation field id as the ID-card layout, so both layouts
                    // must define idcard_sqcl_explain.
                    edit_text_sqcl = ((EditText)findViewById(R.id.idcard_sqcl_explain)).getText().toString();
                    if (!"".equals(edit_text_sqcl)){
                        application = data.get(0);
                        sqclbytestring = Base64Encoder.encode(image_b3, false);
                        sqclbytestringshort = Base64Encoder.encode(sqtp, false);
                        startActivity(intent.setClass(lw_PictureMainActivity2.this, lw_PictureLotActivity.class));
                    }else{
                        buttonlotimage.setEnabled(true);
                        new AlertDialog.Builder(lw_PictureMainActivity2.this).setIcon(R.mipmap.icon)
                                .setMessage("您的申请原因没有填").setNegativeButton("取消",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(lw_PictureMainActivity2.this, "点击了取消按钮", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(lw_PictureMainActivity2.this, "点击了确定的按钮", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        }).create().show();

                    }
                }else{
                    buttonlotimage.setEnabled(true);
                    new AlertDialog.Builder(lw_PictureMainActivity2.this).setIcon(R.mipmap.icon)
                            .setMessage("您选择的照片不够2张").setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(lw_PictureMainActivity2.this, "点击了取消按钮", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(lw_PictureMainActivity2.this, "点击了确定的按钮", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Each button stores its slot number before opening the picker. The crop result arrives
        // later in onActivityResult and is routed by this value, so the order matters.
        if (view.getId()==R.id.sfz_zm_button)
        {
            buttonflag=1;
            options();
        }
        if(view.getId()==R.id.sfz_fm_button)
        {
            buttonflag=2;
            options();
        }
        if(view.getId()==R.id.sfz_sqcl_button)
        {
            buttonflag=3;
            options();
        }

    }
    /**
     * Results form a chain: code 1 (camera) and code 2 (album) both start cropping into a freshly
     * generated path, and code 3 (crop result) decodes that path into the current slot. Here data
     * is the result Intent, not the field list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 用户没有进行有效的设置操作，返回
        File oldFile = null;
        // A cancelled picker or crop leaves the slot, its flag and path unchanged.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (requestCode == 1) {// 拍照
            // Matches the value of Environment.MEDIA_MOUNTED. The camera image is looked for under
            // external storage when it is mounted, and under app-private files otherwise.
            if ("mounted".equals(Environment.getExternalStorageState())) {
                oldFile = new File(Environment.getExternalStorageDirectory()  + PhotoUtil.imageName);
                if (!oldFile.exists()) {
                    oldFile = new File(Environment.getExternalStorageDirectory()  + PhotoUtil.imageName);
                }
            } else {
                oldFile = new File(getFilesDir()  + PhotoUtil.imageName);
                if (!oldFile.exists()) {
                    oldFile = new File(getFilesDir()  + PhotoUtil.imageName);
                }
            }
            // A new crop destination is generated for every camera result and stored in the field,
            // because the later code-3 result carries no path of its own.
            path = PhotoUtil.getPath(this);
            if (TextUtils.isEmpty(path)) {
                Log.e(TAG, "随机生成的用于存放剪辑后的图片的地址失败");
                return;
            }
            Uri uri = UriPathUtils.getUri(this, path);
//对照片进行截取
            PhotoUtil.startPhotoZoom(this, Uri.fromFile(oldFile), uri);
        }
        // Placed after the camera branch so a camera result without intent data still goes on to
        // cropping. Album results with null data stop here; the crop result is read from path.
        if (data == null && requestCode != 3)
        {
        return;
        }
        if (requestCode == 2) {// 从相册选取
            // The album branch also overwrites path; the picked image's Uri comes from the result
            // Intent and is the crop source.
            path = PhotoUtil.getPath(this);
            if (TextUtils.isEmpty(path)) {
                Log.e(TAG, "随机生成的用于存放剪辑后的图片的地址失败");
                return;
            }
            Uri uri = UriPathUtils.getUri(this, path);
            PhotoUtil.startPhotoZoom(this, data.getData(), uri);
        }


        // A null decode leaves the slot and its flag untouched. With buttonflag still 88, the
        // bitmap is decoded and then dropped.
        if (requestCode == 3) {
            /** 裁剪后的图片回传时，显示到当前选择的图片框中 */
            Bitmap bitmap = PhotoUtil.convertToBitmap(path);
            if (bitmap != null) {
                if(buttonflag==1){
                    testbitmap1=1;
                    sfzzm.setImageBitmap(bitmap);
                }else if(buttonflag==2){
                    testbitmap2=1;
                    sfzfm.setImageBitmap(bitmap);
                }else if(buttonflag==3){
                    testbitmap3=1;
                    sqcl.setImageBitmap(bitmap);
                }
            }
        }

        // Reached only when no branch returned early, so cancelled or data-less results skip the
        // superclass call.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 系统选择照片或者拍照
     */
    protected void options() {
        // Not cancelable, so the user must pick a source. Either choice hands off to PhotoUtil,
        // and its result comes back through onActivityResult.
        ActionSheetDialog dialog = new ActionSheetDialog(this).builder();
        dialog.setTitle("选择");
        dialog.setCancelable(false);
        dialog.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        PhotoUtil.photograph(lw_PictureMainActivity2.this);
                    }
                }).addSheetItem("从相册选取", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // 选择相册
                        PhotoUtil.selectPictureFromAlbum(lw_PictureMainActivity2.this);
                    }
                }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the next screen, the submit button is usable again.
        View submit = findViewById(R.id.sumbit_image);
        // findViewById returns null for ids absent from the inflated layout. Only one of the two
        // layouts is ever set, and on the first resume none is set yet, so each id is checked
        // before use.
        if (submit != null) submit.setEnabled(true);
        submit = findViewById(R.id.ychc_sumbit_image);
        if (submit != null) submit.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
