/*
 * Lets a user try four ways of removing the background from one photo, and appends each result as
 * a new ImageView to the leibiao list. The photo comes from getButtonImage at start and can be
 * replaced from the gallery, which rescales it to 480 px wide. Every button works on the shared
 * bmp_ID_Photo_d and on whatever tolerance or rectangle values the EditTexts hold at click time.
 * processColour scans each row inward from both sides in a custom hue/saturation/max space and
 * whitens pixels that match the side colour. The Canny button feeds an edge map into cl_by, which
 * floods white inward from the sides until it meets an edge or an unlike colour. The two GrabCut
 * buttons segment the photo either from a user rectangle or from fixed seed strips.
 */
package com.daldevik.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.FileUtils;
import com.daldevik.ycsfrz.Utils.ImageUtils;
import com.daldevik.ycsfrz.Utils.NotificationUtil;
import com.daldevik.ycsfrz.Utils.StringEncryptionUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class Activity_cs_hsl extends Activity {
    /**
     * Always the activity itself, so anonymous listeners can call its private helpers and use it
     * as a Context for new views.
     */
    Activity_cs_hsl activity;
    Bitmap bmp_ID_Photo_d;
    /**
     * Every click appends one or more views here and nothing removes them, so earlier results stay
     * visible above newer ones.
     */
    LinearLayout leib;
    // 颜色容差 variance of yanse
    int YZ_H = 30;int YZ_S = 10;int YZ_L = 100;int YZ_H_i0 = 40;int YZ_S_i0 = 18;int YZ_L_i0 = 140;
    /**
     * The GrabCut rectangle, mirrored in editText17 to editText20; grabCutRect reads it back from
     * those fields before use, so edits made in the UI take effect.
     */
    int Rect_x = 0;int Rect_y = 0;int Rect_w = 0;int Rect_h = 0;
    /**
     * Low and high hysteresis thresholds passed to Imgproc.Canny; they have no EditText and stay
     * fixed.
     */
    int edge_l = 10;int edge_h = 100;

    /**
     * The constructor clamps H to 0..360, its second argument to 0..255 and its third to 0..100,
     * then stores the second in L and the third in S. For ARGB2HSL output this means L holds the
     * largest RGB channel and S the saturation percent, which is what hsl_distance compares.
     */
    class HSL{float H = 0;float S = 0;float L = 0;
        public HSL(float _h, float _s, float _l) {
            if(_h < 0){_h = 0;} else if (_h > 360) {_h = 360;}
            if(_s < 0){_s = 0;} else if (_s > 255) {_s = 255;}
            if(_l < 0){_l = 0;} else if (_l > 100) {_l = 100;}
            this.H = _h;this.L = _s;this.S = _l;
        }
    }
    /**
     * Unpacked 0..255 channels of one packed colour int, filled by PixelToARGB.
     */
    class ARGB{int A = 0;int R = 0;int G = 0;int B = 0;
        public ARGB(int _a,int _r,int _g,int _b){
            this.A = _a;this.R = _r;this.G = _g;this.B = _b;
        }
    }
    class my_colour{
        ARGB argb;
        HSL hsl;
        public my_colour(ARGB _argb,HSL _hsl) { this.argb = _argb;this.hsl = _hsl; }
        /**
         * Derives both views from one packed pixel, so cl_by can read raw channels (argb.R) and
         * HSL values from the same object.
         */
        public my_colour(int colour) {
            this.argb = PixelToARGB(colour);
            this.hsl = ARGB2HSL(this.argb);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_cs_hsl);
        activity = this;
        // 目标图片
        bmp_ID_Photo_d = getButtonImage("cshsl");
        ((TextView)this.findViewById(R.id.textView74)).setText("图片宽高 " + bmp_ID_Photo_d.getWidth() + " " + bmp_ID_Photo_d.getHeight());
        //功能性实现----------------------------------------------------------------------------------------------------------
        leib = (LinearLayout)this.findViewById(R.id.leibiao);
        //----手动添加图片
        ImageView imgbx2 = (ImageView)this.findViewById(R.id.image_sfz_box2);
        // Tapping the preview opens the gallery; the picked image arrives in onActivityResult and
        // replaces bmp_ID_Photo_d.
        imgbx2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage();
            }
        });
        // 推送测试
        Activity_Main.MG.notice_s("消息通知测试");
        // Fires a test notification each time onCreate runs, independent of any image processing.
        NotificationUtil.Notification_show("首次出现", "标题", "内容");
        //----添加颜色容差值
        ((EditText)this.findViewById(R.id.editText10)).setText("" + YZ_H);
        ((EditText)this.findViewById(R.id.editText11)).setText("" + YZ_S);
        ((EditText)this.findViewById(R.id.editText12)).setText("" + YZ_L);
        ((EditText)this.findViewById(R.id.editText13)).setText("" + YZ_H_i0);
        ((EditText)this.findViewById(R.id.editText14)).setText("" + YZ_S_i0);
        ((EditText)this.findViewById(R.id.editText15)).setText("" + YZ_L_i0);
        //----添加范围框
        this.Rect_x = 30;
        this.Rect_y = 30;
        // The default rectangle leaves a 30 px margin left, right and top and reaches the bottom
        // edge: for a 480x600 photo it is x 30, y 30, w 420, h 570, ending at column 450 and row
        // 600.
        this.Rect_w = bmp_ID_Photo_d.getWidth() - (this.Rect_x * 2);
        this.Rect_h = bmp_ID_Photo_d.getHeight() - this.Rect_y;
        ((EditText)this.findViewById(R.id.editText17)).setText("" + this.Rect_x);
        ((EditText)this.findViewById(R.id.editText18)).setText("" + this.Rect_y);
        ((EditText)this.findViewById(R.id.editText19)).setText("" + this.Rect_w);
        ((EditText)this.findViewById(R.id.editText20)).setText("" + this.Rect_h);
        //----hsl去背景
        Button btn_cl_bg_hsl = (Button)this.findViewById(R.id.button7);
        // Re-reads all six tolerances on every click, so values typed since the last run apply.
        // Each field must hold a plain integer, because Integer.parseInt throws
        // NumberFormatException on empty or non-numeric text.
        btn_cl_bg_hsl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 获取容差值
                Activity_cs_hsl.this.YZ_H_i0 = Integer.parseInt(((EditText)Activity_cs_hsl.this.findViewById(R.id.editText13)).getText().toString());
                Activity_cs_hsl.this.YZ_S_i0 = Integer.parseInt(((EditText)Activity_cs_hsl.this.findViewById(R.id.editText14)).getText().toString());
                Activity_cs_hsl.this.YZ_L_i0 = Integer.parseInt(((EditText)Activity_cs_hsl.this.findViewById(R.id.editText15)).getText().toString());
                Activity_cs_hsl.this.YZ_H = Integer.parseInt(((EditText)Activity_cs_hsl.this.findViewById(R.id.editText10)).getText().toString());
                Activity_cs_hsl.this.YZ_S = Integer.parseInt(((EditText)Activity_cs_hsl.this.findViewById(R.id.editText11)).getText().toString());
                Activity_cs_hsl.this.YZ_L = Integer.parseInt(((EditText)Activity_cs_hsl.this.findViewById(R.id.editText12)).getText().toString());
                //处理图片
                Bitmap now_bmp = activity.processColour(bmp_ID_Photo_d);
                //添加显示
                ImageView im2 = new ImageView(activity);
                im2.setImageBitmap(now_bmp);
                leib.addView(im2);
            }
        });
        // Loads the OpenCV native library. Every Mat in this class is built inside a click handler
        // or a helper those handlers call, so no Mat can be created before this line runs.
        OpenCVLoader.initDebug();
        //----grabcut去矩形背景
        Button btn_gcrct = (Button)this.findViewById(R.id.button8);
        // Runs rectangle-initialised GrabCut with the rectangle currently typed into editText17 to
        // editText20.
        btn_gcrct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //处理图片
                Bitmap now_bmp = activity.grabCutRect(bmp_ID_Photo_d);
                //添加显示
                ImageView im2 = new ImageView(activity);
                im2.setImageBitmap(now_bmp);
                leib.addView(im2);
            }
        });
        //----grabcut去矩形背景2
        Button btn_gcrct2 = (Button)this.findViewById(R.id.button6);
        // Adds two views: grabCut_2 first appends its seed mask, then this handler appends the
        // segmented result.
        btn_gcrct2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //处理图片
                Bitmap bitmap = activity.grabCut_2(bmp_ID_Photo_d);
                //添加显示
                ImageView im2 = new ImageView(activity);
                im2.setImageBitmap(bitmap);
                leib.addView(im2);
            }
        });
        //----cannay去背景
        Button btn_cannay = (Button)this.findViewById(R.id.button9);
        // Also refreshes the tolerances, because cl_by uses both sets while it walks the edge map.
        btn_cannay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 获取容差值
                Activity_cs_hsl.this.YZ_H_i0 = Integer.parseInt(((EditText)Activity_cs_hsl.this.findViewById(R.id.editText13)).getText().toString());
                Activity_cs_hsl.this.YZ_S_i0 = Integer.parseInt(((EditText)Activity_cs_hsl.this.findViewById(R.id.editText14)).getText().toString());
                Activity_cs_hsl.this.YZ_L_i0 = Integer.parseInt(((EditText)Activity_cs_hsl.this.findViewById(R.id.editText15)).getText().toString());
                Activity_cs_hsl.this.YZ_H = Integer.parseInt(((EditText)Activity_cs_hsl.this.findViewById(R.id.editText10)).getText().toString());
                Activity_cs_hsl.this.YZ_S = Integer.parseInt(((EditText)Activity_cs_hsl.this.findViewById(R.id.editText11)).getText().toString());
                Activity_cs_hsl.this.YZ_L = Integer.parseInt(((EditText)Activity_cs_hsl.this.findViewById(R.id.editText12)).getText().toString());

                // bitmapToMat fills this as RGBA, which is why the next conversion is RGBA2GRAY.
                Mat temp_before_mat = new Mat(bmp_ID_Photo_d.getHeight(), bmp_ID_Photo_d.getWidth(), CvType.CV_8UC4);
                Utils.bitmapToMat(bmp_ID_Photo_d, temp_before_mat);
                Mat temp_gray = new Mat();
                // bitmapToMat yields a 4-channel RGBA Mat. RGBA2GRAY reads it in that order and
                // drops alpha.
                Imgproc.cvtColor(temp_before_mat, temp_gray, Imgproc.COLOR_RGBA2GRAY); // 转灰度
                // Canny 边缘检测
                Mat edges = new Mat();
                // Produces a single-channel map where edge pixels are 255 and all others 0.
                Imgproc.Canny(temp_gray, edges, edge_l, edge_h);
                // 创建一个 Bitmap 对象来显示边缘检测结果
                Bitmap resultBmp = Bitmap.createBitmap(bmp_ID_Photo_d.getWidth(), bmp_ID_Photo_d.getHeight(), Bitmap.Config.ARGB_8888);
                // A one-channel Mat becomes a gray bitmap, so each pixel has R = G = B = 0 or 255;
                // cl_by relies on that by testing only the R channel.
                Utils.matToBitmap(edges, resultBmp);
                // cl_by copies the edge bitmap before it draws on it, so resultBmp itself is left
                // unchanged.
                Bitmap resultBmp2 = cl_by(bmp_ID_Photo_d,resultBmp);
                ImageView im2 = new ImageView(activity);
                im2.setImageBitmap(resultBmp2);
                leib.addView(im2);

                // Shows the raw edge map beneath the cleaned photo so the two can be compared.
                Bitmap temp_bitmap2 = Bitmap.createBitmap(bmp_ID_Photo_d.getWidth(), bmp_ID_Photo_d.getHeight(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(edges, temp_bitmap2);
                ImageView im3 = new ImageView(activity);
                im3.setImageBitmap(temp_bitmap2);
                leib.addView(im3);
            }
        });
    }
    //-----------------------------------------------------------------------------------------
    //----手动添加图片
    private void pickImage() {
        // ACTION_PICK with an image MIME type lets the user choose from any gallery app; the reply
        // comes back under REQUEST_CODE_PICK_IMAGE.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }
    public final int CROP_PHOTO = 23213;
    public final int REQUEST_CODE_PICK_IMAGE = 31312;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // CROP_PHOTO only logs on failure. Only the gallery pick changes state.
        switch (requestCode) {
            case CROP_PHOTO:
                if (resultCode != RESULT_OK) {
                    Log.i("tag", "失败");
                }
                break;
            case REQUEST_CODE_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    try {
                        //选定图片后返回
                        Uri imageUri = data.getData();
                        // The stream is closed in the finally block even when decoding throws, so
                        // a bad file does not leave it open.
                        InputStream in = getContentResolver().openInputStream(imageUri);
                        Bitmap picked;
                        try {
                            picked = BitmapFactory.decodeStream(in);
                        } finally {
                            if (in != null) in.close();
                        }
                        // decodeStream returns null for data it cannot decode; turning that into
                        // an IOException sends it down the same toast path as I/O errors.
                        if (picked == null) {
                            throw new IOException("image decode failed");
                        }
                        bmp_ID_Photo_d = picked;
                        int b_width = bmp_ID_Photo_d.getWidth();
                        // Scales to a fixed 480 px width while keeping the aspect ratio: a
                        // 1920x2560 pick gives ratio 0.25 and a 480x640 bitmap.
                        float bitmap_sx = (float) 480 / (float) b_width;
                        bmp_ID_Photo_d = scaleBitmap(bmp_ID_Photo_d,bitmap_sx);
                        ((TextView)this.findViewById(R.id.textView74)).setText("图片宽高 " + bmp_ID_Photo_d.getWidth() + " " + bmp_ID_Photo_d.getHeight());
                        ((ImageView)this.findViewById(R.id.image_sfz_box2)).setImageBitmap(bmp_ID_Photo_d);
                        //----添加范围框
                        this.Rect_x = 30;
                        this.Rect_y = 30;
                        // The rectangle is recomputed for the new size so that it matches the
                        // rescaled photo rather than the previous one.
                        this.Rect_w = bmp_ID_Photo_d.getWidth() - (this.Rect_x * 2);
                        this.Rect_h = bmp_ID_Photo_d.getHeight() - this.Rect_y;
                        ((EditText)this.findViewById(R.id.editText17)).setText("" + this.Rect_x);
                        ((EditText)this.findViewById(R.id.editText18)).setText("" + this.Rect_y);
                        ((EditText)this.findViewById(R.id.editText19)).setText("" + this.Rect_w);
                        ((EditText)this.findViewById(R.id.editText20)).setText("" + this.Rect_h);
                    }catch (Exception e){
                        // Any failure in the block, including a null Uri or a missing file, is
                        // logged and shown as a short toast; the previous photo stays in place.
                        e.printStackTrace();
                        Log.d("tag" , e.getMessage());
                        Toast.makeText(this,"程序崩溃",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Log.i("liang", "失败");
                }
                break;
        }
    }
    //----grabcut去矩形背景 grabcut_rect
    private Bitmap grabCutRect(Bitmap inputBitmap) {
        // Converts to three channels first because Imgproc.grabCut works on 8-bit 3-channel
        // images.
        Mat image = new Mat();
        org.opencv.android.Utils.bitmapToMat(inputBitmap, image);
        // 去掉透明通道，转为三通道
        Imgproc.cvtColor(image, image, Imgproc.COLOR_RGBA2RGB);
        // 定义一个矩形
        this.Rect_x = Integer.parseInt(((EditText)this.findViewById(R.id.editText17)).getText().toString());
        this.Rect_y = Integer.parseInt(((EditText)this.findViewById(R.id.editText18)).getText().toString());
        this.Rect_w = Integer.parseInt(((EditText)this.findViewById(R.id.editText19)).getText().toString());
        this.Rect_h = Integer.parseInt(((EditText)this.findViewById(R.id.editText20)).getText().toString());
        Rect roi = new Rect(this.Rect_x, this.Rect_y, this.Rect_w, this.Rect_h);  // 根据实际情况调整矩形大小
        // 定义一个二值掩码
        Mat mask = new Mat();
        // 创建背景和前景模型
        Mat background_model = new Mat();
        Mat foreground_model = new Mat();
        // With GC_INIT_WITH_RECT, GrabCut marks everything outside roi as definite background and
        // labels pixels inside it probable foreground or probable background. Comparing for
        // equality with GC_PR_FGD therefore yields 255 for kept pixels and 0 for everything else.
        // One iteration keeps this quick but coarse.
        Mat mPR_FGD = new Mat(1, 1, CvType.CV_8U, new Scalar(Imgproc.GC_PR_FGD));
        // 运行 GrabCut
        Imgproc.grabCut(image, mask, roi, background_model, foreground_model, 1, Imgproc.GC_INIT_WITH_RECT);
        // 将掩码二值化
        Core.compare(mask, mPR_FGD, mask, Core.CMP_EQ);
        // 生成结果图片
        Mat foreground = new Mat(image.size(), CvType.CV_8UC3, new Scalar(255, 255, 255));
        // Only masked pixels are copied, so the background ends up on the white canvas created
        // above.
        image.copyTo(foreground, mask);
        // 将结果 Mat 转换为 Bitmap
        Bitmap resultBitmap = Bitmap.createBitmap(bmp_ID_Photo_d.getWidth(), bmp_ID_Photo_d.getHeight(), Bitmap.Config.ARGB_8888);
        // The output bitmap takes its size from bmp_ID_Photo_d, which is the same bitmap passed
        // in, so its size matches the Mat.
        Utils.matToBitmap(foreground, resultBitmap);
        // 绘制矩形
        resultBitmap = drawRect(resultBitmap,this.Rect_x,this.Rect_y,this.Rect_w,this.Rect_h);
        return  resultBitmap;
    }
    /**
     * Draws in place on bmp, which must be mutable (Canvas requires it); the 1 px red outline
     * spans x..x+w and y..y+h, and the same bitmap is returned.
     */
    private Bitmap drawRect(Bitmap bmp,int x,int y,int w, int h){
        // 创建一个新的Canvas对象
        Canvas canvas = new Canvas(bmp);
        // 创建一个画笔对象
        Paint paint = new Paint();
        paint.setColor(0xFFFF0000); // 设置画笔颜色为红色
        paint.setStyle(Paint.Style.STROKE); // 设置画笔样式为描边
        paint.setStrokeWidth(1); // 设置线条宽度
        // 在Canvas上绘制矩形
        canvas.drawRect(x,y,x+w,y+h, paint);
        return bmp;
    }
    // 采集背景
    private Bitmap cl_by(Bitmap bmp_o, Bitmap bmp){
        // -> 确立基线,转成rgba
        Bitmap inputBitmap = bmp_o;
        // A new ARGB_8888 bitmap starts fully transparent; only pixels the scans walk over become
        // opaque white. Later it is laid over the original photo, so untouched pixels show
        // through.
        Bitmap backgroundBitmap = Bitmap.createBitmap(bmp_o.getWidth(),bmp_o.getHeight(),Bitmap.Config.ARGB_8888);
        // A working copy of the edge map that the scans draw on. Visited pixels turn white and
        // stop points turn black, and later rows read this state through cl_by_white.
        Bitmap returnBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
        int width = returnBitmap.getWidth();
        int height = returnBitmap.getHeight();
        // 匹配背景
        my_colour bg_pixel = new my_colour(returnBitmap.getPixel(0,0));
        // 终点颜色
        int endColor = returnBitmap.getPixel(width - 1, 0);

        // 原图 起点颜色
        my_colour input_pixel = new my_colour(inputBitmap.getPixel(0, 0));
        // 原图 终点颜色
        my_colour input_pixel_end = new my_colour(inputBitmap.getPixel(width - 1, 0));

        // 去底
        for (int y = 0; y < height; y++) {
            // The row's own left-edge colour serves as the reference only when it stays within the
            // looser _i0 tolerances of the top-left colour; otherwise the top-left colour is used.
            // This lets a gradual background drift down the image without drifting too far.
            my_colour oinput_pixel = new my_colour(inputBitmap.getPixel(0,y));
            HSL temp_hsl;
            // Example with defaults 40/18/140: a top-left of H 200, S 10, L 220 and a row edge of
            // H 215, S 20, L 180 differ by 15, 10 and 40, so the row edge is adopted as the
            // reference.
            boolean bool_relax = this.hsl_distance(input_pixel.hsl,oinput_pixel.hsl,YZ_H_i0,YZ_S_i0,YZ_L_i0);
            if(bool_relax){
                temp_hsl = ARGB2HSL(oinput_pixel.argb);
            }else{
                temp_hsl = ARGB2HSL(input_pixel.argb);
            }
            // Counts pixels cleared by the colour tests in this row; after two such pixels the row
            // stops. Longer runs rely on the row above already being light.
            int int_cl_by = 0;
            for (int x = 0; x < width; x++) {
                // 过线的顶
                my_colour pixel = new my_colour(returnBitmap.getPixel(x,y));
                // Any change of the edge map's R value from the top-left value marks an edge, so
                // the scan paints the point black and stops this row there.
                if(pixel.argb.R != bg_pixel.argb.R){
                    // 顶部区域
                    returnBitmap.setPixel(x,y,0xff000000);
                    break;
                }
                // 停止条件。如为分离区域
                HSL now_hsl = ARGB2HSL(PixelToARGB(inputBitmap.getPixel(x,y)));
                // 直线上的白色
                boolean bool_line_cl = cl_by_white(returnBitmap,x,y);
                // When the pixel above in the working copy is light (R at least 100), the pixel is
                // taken as background without colour tests. Row 0 has no pixel above, so it always
                // advances until it meets an edge, and from there the cleared area spreads
                // downward row by row.
                if(!bool_line_cl){
                    // Otherwise the photo pixel must match the row reference, or failing that the
                    // top-left colour, under the tighter YZ_H/YZ_S/YZ_L tolerances.
                    if(hsl_distance(temp_hsl,now_hsl,YZ_H,YZ_S,YZ_L)){
                        // 修改图像
                        returnBitmap.setPixel(x,y,0xffffffff);
                        int_cl_by ++;
                        if(int_cl_by >= 2) break;
                    }else {
                        // A pixel that matches neither colour is treated as the start of the
                        // subject: it is marked black, so rows below see a dark pixel above it,
                        // and the scan stops.
                        boolean bg_distance = hsl_distance(input_pixel.hsl, now_hsl, YZ_H, YZ_S, YZ_L);
                        if(!bg_distance){
                            // 背景区域
                            returnBitmap.setPixel(x,y,0xff000000);
                            break;
                        }else {
                            // 修改图像
                            returnBitmap.setPixel(x,y,0xffffffff);
                            int_cl_by ++;
                            if(int_cl_by >= 2) break;
                        }
                    }
                }
                //白色底框
                backgroundBitmap.setPixel(x,y,0xffffffff);
            }
        }
        //----------------------------------------------------------------------------------------
        // 去底
        for (int y = 0; y < height; y++) {
            // The right-hand pass repeats the left pass from the top-right colour, moving right to
            // left, and shares the same working copy and background mask.
            my_colour oinput_pixel = new my_colour(inputBitmap.getPixel(width - 1,y));
            HSL temp_hsl;
            boolean bool_relax = this.hsl_distance(input_pixel_end.hsl,oinput_pixel.hsl,YZ_H_i0,YZ_S_i0,YZ_L_i0);
            if(bool_relax){
                temp_hsl = ARGB2HSL(oinput_pixel.argb);
            }else{
                temp_hsl = ARGB2HSL(input_pixel_end.argb);
            }
            int int_cl_by = 0;
            // Pixels the left pass already whitened now read R 255 in the working copy. If the
            // top-left edge value was 0, they register as an edge here, so the right pass stops
            // where the left pass ended.
            for (int x = width - 1; x >= 0; x--) {
                // 过线的顶
                my_colour pixel = new my_colour(returnBitmap.getPixel(x,y));
                if(pixel.argb.R != bg_pixel.argb.R){
                    // 顶部区域
                    returnBitmap.setPixel(x,y,0xff000000);
                    break;
                }
                // 停止条件。如为背景 - 背景要接近黑色
                HSL now_hsl = ARGB2HSL(PixelToARGB(inputBitmap.getPixel(x,y)));
                // 直线上的白色
                boolean bool_line_cl = cl_by_white(returnBitmap,x,y);
                if(!bool_line_cl){
                    if(hsl_distance(temp_hsl,now_hsl,YZ_H,YZ_S,YZ_L)){
                        // 修改图像
                        returnBitmap.setPixel(x,y,0xffffffff);
                        int_cl_by ++;
                        if(int_cl_by >= 2) break;
                    }else {
                        boolean bg_distance = hsl_distance(input_pixel_end.hsl, now_hsl, YZ_H, YZ_S, YZ_L);
                        if(!bg_distance){
                            // 背景区域
                            returnBitmap.setPixel(x,y,0xff000000);
                            break;
                        }else {
                            // 修改图像
                            returnBitmap.setPixel(x,y,0xffffffff);
                            int_cl_by ++;
                            if(int_cl_by >= 2) break;
                        }
                    }
                }
                //白色底框
                backgroundBitmap.setPixel(x,y,0xffffffff);
            }
        }
        //----------------------------------------------------------------------------------------
        Bitmap returnBitmap_2 = cl_by_superposition(bmp_o,backgroundBitmap);
        return returnBitmap_2;
    }
    // 覆盖画面
    private Bitmap cl_by_superposition(Bitmap bmp_front,Bitmap bmp_back){
        // Copying first leaves bmp_front unchanged. drawBitmap with a default Paint blends source
        // over destination, so transparent pixels of bmp_back keep the front pixel and opaque ones
        // replace it.
        Bitmap now_bmp = bmp_front.copy(Bitmap.Config.ARGB_8888,true);
        Canvas canvas = new Canvas(now_bmp);
        canvas.drawBitmap(bmp_back,0,0,new Paint());
        return now_bmp;
    }
    // 上方是否为白
    private boolean cl_by_white(Bitmap bmp,int x,int y){
        // 保存图像的白色
        bmp.setPixel(x,y,0xffffffff);
        // Always whitens (x, y) in bmp before testing, so the next row sees this pixel as cleared.
        // It returns false only when a pixel above exists and its R channel is below 100.
        if(y > 0){
            // 上一行
            int up_pixel = bmp.getPixel(x, y - 1);
            HSL now_hsl = ARGB2HSL(PixelToARGB(up_pixel));
            ARGB argb = PixelToARGB(up_pixel);
            if(argb.R < 100){
                return false;
            }
        }

        return true;
    }
    //----grabcut去矩形背景 grabcut_rect
    private Bitmap grabCut_2(Bitmap inputBitmap) {
        // Uses a hand-built seed mask instead of a rectangle. The roi passed below is an empty
        // Rect, which GC_INIT_WITH_MASK ignores.
        Mat image = new Mat();
        org.opencv.android.Utils.bitmapToMat(inputBitmap, image);
        // 去掉透明通道，转为三通道
        Imgproc.cvtColor(image, image, Imgproc.COLOR_RGBA2RGB);
        // 定义一个矩形
        this.Rect_x = Integer.parseInt(((EditText)this.findViewById(R.id.editText17)).getText().toString());
        this.Rect_y = Integer.parseInt(((EditText)this.findViewById(R.id.editText18)).getText().toString());
        this.Rect_w = Integer.parseInt(((EditText)this.findViewById(R.id.editText19)).getText().toString());
        this.Rect_h = Integer.parseInt(((EditText)this.findViewById(R.id.editText20)).getText().toString());
        Rect roi = new Rect();

        Mat mask2 = new Mat();
        // Every pixel starts as probable foreground; the strips below override that with definite
        // labels.
        mask2.create(image.size(),CvType.CV_8UC1);
        mask2.setTo(new Scalar(Imgproc.GC_PR_FGD));
        // submat shares memory with mask2, so setTo on a sub-region writes straight into mask2.
        // The left strip is 50 columns by 400 rows of definite background. Every strip must lie
        // inside the image, which needs a width of at least 300 and a height of at least 400.
        Mat maskl = mask2.submat(new Rect(0,0,50,400));
        maskl.setTo(new Scalar(Imgproc.GC_BGD));
        Mat maskr = mask2.submat(new Rect(inputBitmap.getWidth() - 50,0,50,400));
        maskr.setTo(new Scalar(Imgproc.GC_BGD));
        // Definite-foreground block 300 wide along the bottom 50 rows, centred horizontally: for
        // width 480 it covers columns 90..389.
        Mat mask = mask2.submat(new Rect(inputBitmap.getWidth()/2 - 150,inputBitmap.getHeight() - 50,300,50));
        mask.setTo(new Scalar(Imgproc.GC_FGD));
        // Definite-foreground column 80 wide, starting 150 rows above the middle and running to
        // the bottom: for a 480x640 image it covers columns 200..279 and rows 170..639.
        Mat mask3 = mask2.submat(new Rect(inputBitmap.getWidth()/2 - 40,inputBitmap.getHeight()/2 - 150,80,inputBitmap.getHeight()/2 + 150));
        mask3.setTo(new Scalar(Imgproc.GC_FGD));

        // Shows the seed labels before GrabCut overwrites mask2, so the user can see the strips
        // that drove the result.
        Bitmap mask_show = this.draw_mask(mask2);
        ImageView im2 = new ImageView(activity);
        im2.setImageBitmap(mask_show);
        leib.addView(im2);

        // 创建背景和前景模型
        Mat background_model = new Mat();
        Mat foreground_model = new Mat();
        // Five iterations refine the seeded labels. The equality test then keeps only probable
        // foreground as 255, which turns the definite-foreground seed strips (label 1) into 0 as
        // well; applyMask puts those two strips back.
        Mat mPR_FGD = new Mat(1, 1, CvType.CV_8U, new Scalar(Imgproc.GC_PR_FGD));
        // 运行 GrabCut
        Imgproc.grabCut(image, mask2, roi, background_model, foreground_model, 5, Imgproc.GC_INIT_WITH_MASK);
        // 将掩码二值化
        Core.compare(mask2, mPR_FGD, mask2, Core.CMP_EQ);
        // 生成结果图片
        Mat foreground = new Mat(image.size(), CvType.CV_8UC3, new Scalar(255, 255, 255));
        image.copyTo(foreground, mask2);
        //----------------------------------------------------------------------------------------
        Bitmap resultBitmap = this.applyMask(inputBitmap,mask2);
        //---------------------------------------------------------------------------------------
        return  resultBitmap;
    }
    /**
     * Starts from a fully transparent overlay and paints white only where the binarised mask is 0.
     * The overlay is then laid over the input, so kept pixels show the original photo.
     */
    private Bitmap applyMask(Bitmap inputBitmap,Mat mask){
        Bitmap resultBitmap = Bitmap.createBitmap(inputBitmap.getWidth(),inputBitmap.getHeight(),Bitmap.Config.ARGB_8888);

        for (int h = 0; h < inputBitmap.getHeight(); h++) {
            for (int w = 0; w < inputBitmap.getWidth(); w++) {
                // Mat.get returns null outside the matrix; mapping that to 4 means such a pixel is
                // never whitened.
                double[] maskValue = (double[])mask.get(h, w);
                int bgd = (maskValue == null) ? 4 : (int)maskValue[0];
                // 这里将背景设置为白色
                // 第一层保护,底层边框要保留
                if(bgd == 0){
                    // These two nested bounds tests re-create the bottom and centre seed strips
                    // from grabCut_2. Pixels inside either strip stay visible even though the
                    // compare zeroed them.
                    int mask_x = inputBitmap.getWidth()/2 - 150;
                    int mask_y = inputBitmap.getHeight() - 50;
                    int mask_w = 300;
                    // The bounds are inclusive at the far side (w > mask_x + mask_w), so one extra
                    // column and row past each strip is also kept.
                    if((w<mask_x || w>mask_x + mask_w) || (h<mask_y || h>mask_y + 50)){
                        mask_x = inputBitmap.getWidth()/2 - 40;
                        mask_y = inputBitmap.getHeight()/2 - 150;
                        int mask_h = inputBitmap.getHeight()/2 + 150;
                        mask_w = 80;
                        if((w<mask_x || w>mask_x + mask_w) || (h<mask_y || h>mask_y + mask_h)){
                            resultBitmap.setPixel(w, h, Color.WHITE);
                        }
                    }
                }
            }
        }
        // Layers the white overlay onto the original; cl_by_superposition works on a copy, so
        // inputBitmap is not modified.
        resultBitmap = cl_by_superposition(inputBitmap,resultBitmap);
        return resultBitmap;
    }
    /**
     * Paints each GrabCut label as a distinct colour so a mask can be inspected as an image; the
     * output has the same size as the mask.
     */
    private Bitmap draw_mask(Mat mask){
        int rows = mask.rows();
        int cols = mask.cols();
        Bitmap resultBitmap = Bitmap.createBitmap(cols,rows,Bitmap.Config.ARGB_8888);

        for (int h = 0; h < resultBitmap.getHeight(); h++) {
            for (int w = 0; w < resultBitmap.getWidth(); w++) {
                double[] maskValue = (double[])mask.get(h, w);
                // A null read becomes 4, drawn white; any other unexpected label leaves the pixel
                // transparent.
                int bgd = (maskValue == null) ? 4 : (int)maskValue[0];
                switch (bgd){
                    case 0: // Imgproc.GC_BGD 确定背景
                        resultBitmap.setPixel(w, h, 0xffff0000);
                        break;
                    case 1: // Imgproc.GC_FGD 确定前景
                        resultBitmap.setPixel(w, h, 0xff0012ff);
                        break;
                    case 2: // Imgproc.GC_PR_BGD 可能背景
                        resultBitmap.setPixel(w, h, 0xff0000ff);
                        break;
                    case 3: // Imgproc.GC_PR_FGD 可能前景
                        resultBitmap.setPixel(w, h ,0xffae5da1);
                        break;
                    case 4: // 无掩码值
                        resultBitmap.setPixel(w, h, Color.WHITE);
                        break;
                    default:
                        break;
                }
            }
        }
        return resultBitmap;
    }
    //-----------------------------------------------------------------------------------------
    public Bitmap getButtonImage(String buttonId){
        // First tries an image file named after buttonId under a directory built from
        // FileUtils.getXmlPath and the JM result. When that yields null, it falls back to a mipmap
        // resource of the same name.
        Bitmap bmp = null;
        // 获取服务器端图片
        String sfz_image_path = FileUtils.getXmlPath(this.activity) + StringEncryptionUtils.JM(Activity_Main.MG.get_type_two_Service_port()) + "image/";
        bmp = ImageUtils.getImageBitmap(sfz_image_path + buttonId + ".jpg");
        if(bmp == null){
            // 默认图片
            int yz_bmp_id = (int)activity.getResources().getIdentifier(buttonId, "mipmap", "com.daldevik.ycsfrz");
            // getIdentifier returns 0 when no resource has that name, and decodeResource is then
            // asked for id 0.
            bmp = decodeResource(activity.getResources(),yz_bmp_id);
        }
        return bmp;
    }
    private Bitmap decodeResource(Resources resources, int id) {
        TypedValue value = new TypedValue();
        // The raw stream is opened only so that the TypedValue receives the resource's density; it
        // is closed straight away.
        InputStream raw = resources.openRawResource(id, value);
        try {
            raw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Setting the target density equal to the resource's own density stops BitmapFactory from
        // scaling for screen density, so the bitmap keeps its stored pixel size.
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(resources, id, opts);
    }
    /**
     * Encodes as JPEG at quality 70 into memory; the returned array holds the whole compressed
     * file.
     */
    byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 参数二：压缩质量
        bm.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        byte[] bytes = baos.toByteArray();
        return bytes;
    }
    public void a_close(){
        this.finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for every key, including Back, leaves the event unconsumed, so default
        // handling still runs after finish().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            a_close();
        }
        return false;
    }
    //----------------------------------------------------------------------------------------------
    private Bitmap processColour(Bitmap inputBitmap) {
        // Works on a mutable copy so that the input bitmap stays unchanged. Pixels whitened or
        // brightened earlier in a pass feed the colour tests for later pixels and rows.
        Bitmap returnBitmap = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = returnBitmap.getWidth();
        int height = returnBitmap.getHeight();
        // 匹配背景颜色
        // 起点颜色
        ARGB argb1 = PixelToARGB(returnBitmap.getPixel(0, 0));
        // Only the top-left and top-right references, hsl1 and hsl2, drive the scans below.
        HSL hsl1 = this.ARGB2HSL(argb1);
        HSL hsl1_2 = this.ARGB2HSL_2(argb1);
        // 终点颜色
        ARGB argb2 = PixelToARGB(returnBitmap.getPixel(width - 1, 0));
        HSL hsl2 = this.ARGB2HSL(argb2);
        HSL hsl2_2 = this.ARGB2HSL_2(argb2);
        // 中间颜色
        ARGB argb3 = PixelToARGB(returnBitmap.getPixel(0, height / 2));
        HSL hsl3 = this.ARGB2HSL(argb3);
        HSL hsl3_2 = this.ARGB2HSL_2(argb3);
        // 中间颜色
        ARGB argb4 = PixelToARGB(returnBitmap.getPixel(width - 1, height / 2));
        HSL hsl4 = this.ARGB2HSL(argb4);
        HSL hsl4_2 = this.ARGB2HSL_2(argb4);
        // 匹配容差区的颜色
        for (int y = 0; y < height; y++) {
            // 左边颜色
            ARGB nowargb1 = PixelToARGB(returnBitmap.getPixel(0, y));
            HSL nowhsl1 = this.ARGB2HSL(nowargb1);
            // 判断hsl距离
            HSL marhsl = null;
            // The looser _i0 tolerances decide whether this row's left-edge colour may serve as
            // the row reference; otherwise the top-left colour is used, as in cl_by.
            if (this.hsl_distance(hsl1, nowhsl1, this.YZ_H_i0, this.YZ_S_i0, this.YZ_L_i0)) {
                marhsl = this.ARGB2HSL(nowargb1);
            } else {
                marhsl = this.ARGB2HSL(argb1);
            }
            // Walks right from column 0, clearing pixels while they match either the row reference
            // or the top-left colour under the tighter tolerances.
            for (int x = 0; x < width; x++) {
                HSL nowhsl4 = this.ARGB2HSL(PixelToARGB(returnBitmap.getPixel(x, y)));
                // Near-white pixels always pass hsl_distance, so areas already turned white keep
                // the scan going.
                if (this.hsl_distance(marhsl, nowhsl4, this.YZ_H, this.YZ_S, this.YZ_L)) {
                    this.cl_white(returnBitmap, x, y, marhsl, hsl1);
                } else {
                    if (this.hsl_distance(hsl1, nowhsl4, this.YZ_H, this.YZ_S, this.YZ_L)) {
                        this.cl_white(returnBitmap, x, y, marhsl, hsl1);
                    } else {
                        // The first pixel matching neither colour is taken as the subject edge: it
                        // and its four neighbours are brightened, and the row stops.
                        this.brightenNeighbors(returnBitmap, x, y);
                        break;
                    }
                }
            }
        }
        // The right pass starts from the top-right colour and reads the output of the left pass.
        // On a row the left pass whitened completely, it walks all the way to column 0, because
        // white counts as near-white.
        for (int y = 0; y < height; y++) {
            // 右边颜色
            ARGB nowargb1 = PixelToARGB(returnBitmap.getPixel(width - 1, y));
            HSL nowhsl1 = this.ARGB2HSL(nowargb1);
            // 判断hsl距离
            HSL marhsl = null;
            if (this.hsl_distance(hsl2, nowhsl1, this.YZ_H_i0, this.YZ_S_i0, this.YZ_L_i0)) {
                marhsl = this.ARGB2HSL(nowargb1);
            } else {
                marhsl = this.ARGB2HSL(argb2);
            }
            // Mirrors the left scan, moving from the last column toward 0.
            for (int x = width - 1; x >= 0; x--) {
                HSL nowhsl4 = this.ARGB2HSL(PixelToARGB(returnBitmap.getPixel(x, y)));
                if (this.hsl_distance(marhsl, nowhsl4, this.YZ_H, this.YZ_S, this.YZ_L)) {
                    this.cl_white(returnBitmap, x, y, marhsl, hsl2);
                } else {
                    if (this.hsl_distance(hsl2, nowhsl4, this.YZ_H, this.YZ_S, this.YZ_L)) {
                        this.cl_white(returnBitmap, x, y, marhsl, hsl2);
                    } else {
                        this.brightenNeighbors(returnBitmap, x, y);
                        break;
                    }
                }
            }
        }
        //----------------------------------------------------------------------------------------
        return returnBitmap;
    }
    /**
     * Whitens (x, y) and also the pixel directly above it when that pixel matches the row colour
     * or the side's base colour. This fills in pixels the previous row's scan stopped before.
     */
    private void cl_white(Bitmap bmp,int x,int y,HSL now_hsl,HSL b_hsl){
        bmp.setPixel(x, y, Color.WHITE);
        if(y > 0) {
            // 上一行
            int up_pixel = bmp.getPixel(x, y - 1);
            HSL up_hsl = ARGB2HSL(PixelToARGB(up_pixel));
            // 颜色,基色色,底色差,左右起始边框
            if(this.hsl_distance(now_hsl, up_hsl, this.YZ_H, this.YZ_S, this.YZ_L)){
                bmp.setPixel(x, y - 1, Color.WHITE);
            }else if(this.hsl_distance(b_hsl, up_hsl, this.YZ_H, this.YZ_S, this.YZ_L)){
                bmp.setPixel(x, y - 1, Color.WHITE);
            }
        }
    }
    /**
     * Lightens the stop pixel by 50 per channel and each existing 4-neighbour by 100, capping at
     * 255 and keeping alpha. A stop pixel of (120, 80, 40) becomes (170, 130, 90), and a neighbour
     * of (120, 80, 40) becomes (220, 180, 140).
     */
    private void brightenNeighbors(Bitmap returnBitmap,int x,int y){
        ARGB nowargb = PixelToARGB(returnBitmap.getPixel(x, y));
        HSL nowhsl = this.ARGB2HSL(nowargb);
        // -------------------------------------------------------------------
        int _a = nowargb.A;int _r = nowargb.R + 50;
        if(_r > 255){_r = 255;}
        int _g = nowargb.G + 50;
        if(_g > 255){_g = 255;}
        int _b = nowargb.B + 50;
        if(_b > 255){_b = 255;}
        returnBitmap.setPixel(x,y,Color.argb(_a,_r,_g,_b));
        // -------------------------------------------------------------------
        if(y > 0) {
            // 上一行
            ARGB up_argb = PixelToARGB(returnBitmap.getPixel(x, y - 1));
            // The right neighbour is lightened too even though the left scan has just stopped
            // before it, so the right pass may later see a lighter pixel there.
            HSL up_hsl = this.ARGB2HSL(up_argb);
            // 直接改颜色
            int _up_a = up_argb.A;int _up_r = up_argb.R + 100;
            if(_up_r > 255){_up_r = 255;}
            int _up_g = up_argb.G + 100;
            if(_up_g > 255){_up_g = 255;}
            int _up_b = up_argb.B + 100;
            if(_up_b > 255){_up_b = 255;}
            returnBitmap.setPixel(x,y - 1,Color.argb(_up_a,_up_r,_up_g,_up_b));
        }
        // -------------------------------------------------------------------
        if(y < returnBitmap.getHeight() - 1){
            // 下一行
            ARGB up_argb = PixelToARGB(returnBitmap.getPixel(x, y + 1));
            HSL up_hsl = this.ARGB2HSL(up_argb);
            // 直接改颜色
            int _up_a = up_argb.A;int _up_r = up_argb.R + 100;
            if(_up_r > 255){_up_r = 255;}
            int _up_g = up_argb.G + 100;
            if(_up_g > 255){_up_g = 255;}
            int _up_b = up_argb.B + 100;
            if(_up_b > 255){_up_b = 255;}
            returnBitmap.setPixel(x,y + 1,Color.argb(_up_a,_up_r,_up_g,_up_b));
        }
        // -------------------------------------------------------------------
        if(x > 0){
            // 上一列
            ARGB up_argb = PixelToARGB(returnBitmap.getPixel(x - 1, y));
            HSL up_hsl = this.ARGB2HSL(up_argb);
            // 直接改颜色
            int _up_a = up_argb.A;int _up_r = up_argb.R + 100;
            if(_up_r > 255){_up_r = 255;}
            int _up_g = up_argb.G + 100;
            if(_up_g > 255){_up_g = 255;}
            int _up_b = up_argb.B + 100;
            if(_up_b > 255){_up_b = 255;}
            returnBitmap.setPixel(x - 1,y,Color.argb(_up_a,_up_r,_up_g,_up_b));
        }
        // -------------------------------------------------------------------
        if(x < returnBitmap.getWidth() - 1){
            // 下一列
            ARGB up_argb = PixelToARGB(returnBitmap.getPixel(x + 1, y));
            HSL up_hsl = this.ARGB2HSL(up_argb);
            // 直接改颜色
            int _up_a = up_argb.A;int _up_r = up_argb.R + 100;
            if(_up_r > 255){_up_r = 255;}
            int _up_g = up_argb.G + 100;
            if(_up_g > 255){_up_g = 255;}
            int _up_b = up_argb.B + 100;
            if(_up_b > 255){_up_b = 255;}
            returnBitmap.setPixel(x + 1,y,Color.argb(_up_a,_up_r,_up_g,_up_b));
        }
        // -------------------------------------------------------------------
    }
    // hsl距离判断
    private boolean hsl_distance(HSL rc,HSL hsl,int YZ_H,int YZ_S,int YZ_L){
        // Each component difference is a plain absolute value, with no wrap-around at 360, so hues
        // 355 and 5 differ by 350.
        float h_cz = rc.H - hsl.H;
        if(h_cz < 0){h_cz = -h_cz;}
        float s_cz = rc.S - hsl.S;
        if(s_cz < 0){s_cz = -s_cz;}
        float l_cz = rc.L - hsl.L;
        if(l_cz < 0){l_cz = -l_cz;}
        // All three differences must be within tolerance: H 200/S 50/L 180 against H 215/S 55/L
        // 100 gives 15, 5, 80, which passes with defaults 30/10/100.
        if(h_cz <= YZ_H && s_cz <= YZ_S && l_cz <= YZ_L){
            return true;
        }
        // 近白
        if(hsl.H == 0 && hsl.S == 0 && hsl.L > 200){
            // The second colour alone is also accepted when it is a bright gray. ARGB2HSL gives
            // any pixel with R = G = B hue 0 and saturation 0, with L equal to that channel value,
            // so (230, 230, 230) always matches.
            return true;
        }
        return false;
    }
    // 位图转参
    private ARGB PixelToARGB(int color) {
        // Uses the Color helpers to split a packed ARGB int into channels, each in 0..255.
        int red = Color.red(color); // 获取颜色的红色分量
        int green = Color.green(color); // 获取颜色的绿色分量
        int blue = Color.blue(color); // 获取颜色的蓝色分量
        int alpha = Color.alpha(color); // 获取颜色的透明度
        return new ARGB(alpha, red, green, blue);
    }
    // 正取HSL
    private HSL ARGB2HSL(ARGB argb) {
        // Computes hue in degrees, saturation as a percent of the largest channel, and passes the
        // largest channel as the third value.
        float H,S,L;
        float r,g,b,max,min,dReturn;
        dReturn=0.0f;
        r = (float) argb.R;
        g = (float) argb.G;
        b = (float) argb.B;

        // For gray pixels min equals max, so the hue divisions below are 0/0 and give NaN; the
        // dReturn check afterwards replaces that with 0.
        min = Math.min(r, Math.min(b, g));
        max = Math.max(r, Math.max(b, g));
        dReturn=max-min;
        if(max!=0){
            // Example (200, 100, 50): max 200, min 50, so the spread is 150 and S = 150 / 200 *
            // 100 = 75.
            S=(float) ((dReturn/max)*100f);
            // Continuing the example, red is largest, so H = (100 - 50) / 150 * 60 = 20. A
            // negative result, where blue exceeds green, wraps into 300..360 below.
            if(r==max){
                H=(g-b)/(max-min);
            }else if(g==max){
                H=2.0f+(b-r)/(max-min);
            }else{
                H=4.0f+(r-g)/(max-min);
            }
            H=H*60f;
            if(dReturn<=0)  H=0.0f;
            if(H<0)  H+=360.0f;
            // Passed as (H, max, S), so under HSL's constructor L holds max (200 in the example)
            // and S holds the percent (75).
            return new HSL(H, max, S);
        }else{
            // All-black pixels arrive here; the constructor clamps the -1 hue to 0, so black reads
            // as H 0, S 0, L 0.
            return new HSL(-1f, max, 0f);
        }
    }
    /**
     * A second conversion whose lightness is the mean of max and min and whose saturation is on a
     * 0..256 scale. Its results are stored in local variables only.
     */
    private HSL ARGB2HSL_2(ARGB color ) {
        if( color == null )
            return null;
        float r, g, b, max, min;
        float dreturn=0f;
        r = (float) color.R;
        g= (float)color.G;
        b=(float)color.B;

        min = Math.min( r, Math.min( b, g ) );
        max = Math.max( r, Math.max( b, g ) );
        float delta = max - min;
        float dsum = max + min;
        // For pure red (255, 0, 0): light 127.5 lies below 128, so sat = 255 * 256 / 255 = 256,
        // which is later capped to 255.
        float light = dsum / 2f;
        float sat;
        if(delta == 0f)
        {
            sat = 0f;
        }
        else
        {
            // 饱和度按亮度分段计算
            if(light < 128f)
            {
                sat = delta * 256f / dsum;
            }
            else
            {
                sat = delta * 256f / (512f - max - min);
            }
            // Each channel offset is its distance below max times 60, plus half the spread times
            // 360, divided by the spread. For pure red this gives 180, 240 and 240 for red, green
            // and blue.
            float half = delta * 360f / 2f;
            float red_f = ((max - r) * 360f / 6f + half) / delta;
            float green_f = ((max - g) * 360f / 6f + half) / delta;
            float blue_f = ((max - b) * 360f / 6f + half) / delta;
            // With red largest, hue = blue_f - green_f = 0 for pure red. Pure green gives red_f +
            // 120 - blue_f = 240 + 120 - 240 = 120.
            if(r==max)
            {
                dreturn = blue_f - green_f;
            }
            else if(g==max)
            {
                dreturn = red_f + 120f - blue_f;
            }
            else if(b==max)
            {
                dreturn = green_f + 240f - red_f;
            }
            else
            {
                dreturn = 0f;
            }
            // Folds the hue back into 0..360 before it reaches HSL's clamping.
            if(dreturn<0)dreturn+=360f;
            if(dreturn>=360f)dreturn-=360f;
            if(light>=256f)light=255;
            if(sat>=256f)sat=255;
        }
        // Passed as (hue, sat, light), so HSL's constructor puts sat into L and light into S,
        // within that constructor's clamps.
        return new HSL(dreturn, sat, light);
    }
    /**
     * Returns null for null input; otherwise returns a bitmap scaled by ratio on both axes.
     */
    private Bitmap scaleBitmap(Bitmap origin, float ratio) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(ratio, ratio);
        // Bitmap.createBitmap may hand back the source itself when no transform applies, as with
        // ratio 1.
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // equals on Bitmap compares identity here, so the source is returned unrecycled when it
        // was reused.
        if (newBM.equals(origin)) {
            return newBM;
        }
        // The source is recycled once a new bitmap exists, so callers must not draw origin after
        // this call; the picker replaces its only reference right away.
        origin.recycle();
        return newBM;
    }
}
