/*
 * Lets the user pick a personal photo and saves it to the hosting activity, together with a
 * separately kept original. The image and its caption both open a two-item action sheet: the
 * camera item switches to the photo-taking screen and the album item starts photo selection.
 * set_bmp shows a chosen bitmap and also makes it the original, while set_bmp_yt replaces only the
 * original. On creation, any photo and original already on the activity are restored. The confirm
 * button writes both bitmaps and their byte forms back and then closes the activity.
 */
package com.daldevik.Activity.sbkzzsl;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.ActionSheetDialog;
import com.daldevik.ycsfrz.Utils.U_Get_Photo;

public class Fragment_sbkzzsl_zpxx extends Fragment {
    /**
     * Holds the latest created instance, so other code can call set_bmp or set_bmp_yt on the
     * fragment that is on screen.
     */
    public static Fragment_sbkzzsl_zpxx fragment;
    View view;
    Button qr;
    Bitmap bitmap;
    /**
     * Original-image counterpart of bitmap; set_bmp sets both, so the two differ only after
     * set_bmp_yt has run.
     */
    Bitmap bitmap_yt;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sbkzzsl_zpxx, container, false);
        fragment = this;
        qr = view.findViewById(R.id.button_qr);
        qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bitmap == null ){
                    Toast.makeText(Activity_sbkzzsl.activity,"请选择本人照片",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The shown photo is written to the activity before the original is checked, so
                // when the original is missing its toast appears with the photo already stored.
                Activity_sbkzzsl.activity.zpxx_bmp = bitmap;
                Activity_sbkzzsl.activity.zpxx_bmp_bt = U_Get_Photo.Bitmap2Bytes(bitmap);

                if(bitmap_yt == null ){
                    Toast.makeText(Activity_sbkzzsl.activity,"原图丢失,请重新选择",Toast.LENGTH_SHORT).show();
                    return;
                }
                Activity_sbkzzsl.activity.zpxx_bmp_yt = bitmap_yt;
                Activity_sbkzzsl.activity.zpxx_bmp_bt_yt = U_Get_Photo.Bitmap2Bytes(bitmap_yt);

                Toast.makeText(Activity_sbkzzsl.activity,"照片信息保存成功",Toast.LENGTH_SHORT).show();
                Activity_sbkzzsl.activity.a_close();
            }
        });
        view.findViewById(R.id.imageView14).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xzzp();
            }
        });
        ((TextView)view.findViewById(R.id.textView67)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xzzp();
            }
        });

        // set_bmp must run before set_bmp_yt because set_bmp also overwrites bitmap_yt; in this
        // order the stored original survives.
        if(Activity_sbkzzsl.activity.zpxx_bmp != null){
            set_bmp(Activity_sbkzzsl.activity.zpxx_bmp);
        }
        if(Activity_sbkzzsl.activity.zpxx_bmp_yt != null){
            set_bmp_yt(Activity_sbkzzsl.activity.zpxx_bmp_yt);
        }
        switch (Activity_sbkzzsl.activity.diqu){
            case "运城市临猗县":

                break;
            case "运城市盐湖区":

                break;
        }
        return view;
    }

    public void onResume() {
        super.onResume();
    }
    public void set_bmp(Bitmap bmp){
        bitmap = bmp;
        bitmap_yt = bmp;
        ImageView view1 = view.findViewById(R.id.imageView14);
        view1.setImageBitmap(bmp);
    }
    public void set_bmp_yt(Bitmap bmp){
        bitmap_yt = bmp;
    }

    private void xzzp(){
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(Activity_sbkzzsl.activity).builder();
        actionSheetDialog.setTitle("选择");
        actionSheetDialog.setCancelable(false);
        // Sheet items are added in array order, so the camera choice appears first; the switch
        // maps each label to its action.
        String[] items = new String[] {"拍照","从相册选取"};
        for (int i = 0; i < items.length; i++) {
            switch (items[i]) {
                case "从相册选取":
                    actionSheetDialog.addSheetItem(items[i], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            U_Get_Photo.Mode_Choice(Activity_sbkzzsl.activity);
                        }
                    });
                    break;
                case "拍照":
                    actionSheetDialog.addSheetItem(items[i], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            Activity_Main.main_Activity.A_switch(Activity_sbkzzsl_zp.class);
                        }
                    });
                    break;
            }
        }
        actionSheetDialog.show();
    }
}
