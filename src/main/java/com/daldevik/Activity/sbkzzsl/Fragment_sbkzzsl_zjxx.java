/*
 * Collects three document photos for the application and hands them to the hosting activity once
 * they pass an age-dependent completeness check. Each image view and its caption set img_id to a
 * slot number before starting photo selection. set_bmp later stores and shows the bitmap it
 * receives in the slot that img_id names, so img_id must be set before set_bmp is called. Bitmaps
 * already saved on the activity are shown again when the view is built. The confirm button copies
 * the current bitmaps and their byte forms back to the activity and then closes it.
 */
package com.daldevik.Activity.sbkzzsl;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.U_Get_Photo;

public class Fragment_sbkzzsl_zjxx extends Fragment {
    /**
     * Set to the latest created instance in onCreateView, so code that holds only the class can
     * reach the fragment whose slots are on screen.
     */
    public static Fragment_sbkzzsl_zjxx fragment;
    View view;
    Button qr;
    /**
     * One bitmap per slot: zjxx_hk_bmp is slot 1 (imageView14), zjxx_zm_bmp is slot 2
     * (imageView15) and zjxx_fm_bmp is slot 3 (imageView16).
     */
    public Bitmap zjxx_hk_bmp,zjxx_zm_bmp,zjxx_fm_bmp;
    /**
     * Slot that the next set_bmp call fills; -1 matches no case, so set_bmp ignores bitmaps until
     * a slot has been picked.
     */
    int img_id = -1;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sbkzzsl_zjxx, container, false);
        fragment = this;
        qr = view.findViewById(R.id.button_qr);
        qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ages up to 18 need all three photos; above 18 the slot 1 area is hidden and only
                // slots 2 and 3 are required. For example, age 18 with slot 1 empty stops here
                // with a toast, while age 19 with slot 1 empty passes.
                if ( Activity_sbkzzsl.activity.age <= 18) {
                    if (zjxx_hk_bmp == null) {
                        Toast.makeText(Activity_sbkzzsl.activity, "本人户口页不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (zjxx_zm_bmp == null) {
                        Toast.makeText(Activity_sbkzzsl.activity, "监护人身份证正面不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (zjxx_fm_bmp == null) {
                        Toast.makeText(Activity_sbkzzsl.activity, "监护人身份证反面不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if (zjxx_zm_bmp == null) {
                        Toast.makeText(Activity_sbkzzsl.activity, "人身份证正面不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (zjxx_fm_bmp == null) {
                        Toast.makeText(Activity_sbkzzsl.activity, "人身份证反面不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Each slot is copied only when filled, so an empty optional slot 1 leaves any
                // earlier value on the activity untouched; the byte array is stored next to its
                // bitmap.
                if (zjxx_hk_bmp != null) {
                    Activity_sbkzzsl.activity.zjxx_hk_bmp = zjxx_hk_bmp;
                    Activity_sbkzzsl.activity.zjxx_hk_bmp_bt = U_Get_Photo.Bitmap2Bytes(zjxx_hk_bmp);
                }
                if (zjxx_zm_bmp != null) {
                    Activity_sbkzzsl.activity.zjxx_zm_bmp = zjxx_zm_bmp;
                    Activity_sbkzzsl.activity.zjxx_zm_bmp_bt = U_Get_Photo.Bitmap2Bytes(zjxx_zm_bmp);
                }
                if (zjxx_fm_bmp != null) {
                    Activity_sbkzzsl.activity.zjxx_fm_bmp = zjxx_fm_bmp;
                    Activity_sbkzzsl.activity.zjxx_fm_bmp_bt = U_Get_Photo.Bitmap2Bytes(zjxx_fm_bmp);
                }
                Toast.makeText(Activity_sbkzzsl.activity, "证件信息保存成功", Toast.LENGTH_SHORT).show();
                Activity_sbkzzsl.activity.a_close();
            }
        });
        //年龄大于18岁时隐藏该区域
        if ( Activity_sbkzzsl.activity.age > 18){
            ((ConstraintLayout)view.findViewById(R.id.constraintLayout31)).setVisibility(View.GONE);
        }
        view.findViewById(R.id.imageView14).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the image and its caption choose slot 1, and the same pattern gives slots 2
                // and 3 below.
                img_id = 1;
                U_Get_Photo.Mode_Choice(Activity_sbkzzsl.activity);
            }
        });
        ((TextView)view.findViewById(R.id.textView67)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_id = 1;
                U_Get_Photo.Mode_Choice(Activity_sbkzzsl.activity);
            }
        });
        view.findViewById(R.id.imageView15).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_id = 2;
                U_Get_Photo.Mode_Choice(Activity_sbkzzsl.activity);
            }
        });
        ((TextView)view.findViewById(R.id.textView68)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_id = 2;
                U_Get_Photo.Mode_Choice(Activity_sbkzzsl.activity);
            }
        });

        view.findViewById(R.id.imageView16).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_id = 3;
                U_Get_Photo.Mode_Choice(Activity_sbkzzsl.activity);
            }
        });
        ((TextView)view.findViewById(R.id.textView72)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_id = 3;
                U_Get_Photo.Mode_Choice(Activity_sbkzzsl.activity);
            }
        });
        // Restoring reuses set_bmp by setting img_id first; afterwards img_id stays at the last
        // slot restored, for example 3 when a back photo existed, until the user taps a slot.
        if(Activity_sbkzzsl.activity.zjxx_hk_bmp != null){
            img_id = 1;
            set_bmp(Activity_sbkzzsl.activity.zjxx_hk_bmp);
        }
        if(Activity_sbkzzsl.activity.zjxx_zm_bmp != null){
            img_id = 2;
            set_bmp(Activity_sbkzzsl.activity.zjxx_zm_bmp);
        }
        if(Activity_sbkzzsl.activity.zjxx_fm_bmp != null){
            img_id = 3;
            set_bmp(Activity_sbkzzsl.activity.zjxx_fm_bmp);
        }
        return view;
    }

    public void onResume() {
        super.onResume();
    }
    public void set_bmp(Bitmap bmp){
        // Only 1, 2 and 3 are handled; any other img_id leaves both the fields and the views
        // unchanged.
        switch (img_id){
            case 1:
                zjxx_hk_bmp = bmp;
                ImageView view2 = view.findViewById(R.id.imageView14);
                view2.setImageBitmap(bmp);
                break;
            case 2:
                zjxx_zm_bmp = bmp;
                view2 = view.findViewById(R.id.imageView15);
                view2.setImageBitmap(bmp);
                break;
            case 3:
                zjxx_fm_bmp = bmp;
                view2 = view.findViewById(R.id.imageView16);
                view2.setImageBitmap(bmp);
                break;
        }
    }
}
