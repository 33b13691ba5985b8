package com.daldevik.Activity.sbkzzsl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.daldevik.Activity.Face_Activity;
import com.daldevik.ycsfrz.R;

/**
 * 社保卡照片拍照: 相机预览(竖屏), 拍照后裁出居中的 358x441 证件照, 连同原图直接交给
 * Fragment_sbkzzsl_zpxx.fragment(本界面经 A_switch 打开, 不返回结果)。
 */
@SuppressWarnings("deprecation")
public class Activity_sbkzzsl_zp extends Activity implements SurfaceHolder.Callback {
    Camera camera;
    Camera.CameraInfo info = new Camera.CameraInfo();
    boolean taking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sbkzzsl_zp);
        Face_Activity.verifyPermissions_Camera(this);
        ((SurfaceView) findViewById(R.id.surfaceView_zp)).getHolder().addCallback(this);
        findViewById(R.id.button_pz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera == null || taking) {
                    return;
                }
                taking = true;
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera c) {
                        set_photo(BitmapFactory.decodeByteArray(data, 0, data.length));
                    }
                });
            }
        });
    }

    /**
     * 原图按相机方向转正, 再按 358:441 取居中最大区域并缩放为证件照。
     */
    void set_photo(Bitmap bmp) {
        Matrix m = new Matrix();
        m.postRotate(info.orientation);
        Bitmap yt = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        int w = yt.getWidth(), h = yt.getHeight();
        int cw = Math.min(w, h * 358 / 441), ch = cw * 441 / 358;
        Bitmap zp = Bitmap.createScaledBitmap(Bitmap.createBitmap(yt, (w - cw) / 2, (h - ch) / 2, cw, ch), 358, 441, true);
        Fragment_sbkzzsl_zpxx.fragment.set_bmp(zp);
        Fragment_sbkzzsl_zpxx.fragment.set_bmp_yt(yt);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 有前置摄像头时用前置(本人自拍)
        int id = Camera.getNumberOfCameras() - 1;
        try {
            camera = Camera.open(id);
            Camera.getCameraInfo(id, info);
            camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - info.orientation) % 360 : info.orientation);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, "无法打开相机,请检查相机权限", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
