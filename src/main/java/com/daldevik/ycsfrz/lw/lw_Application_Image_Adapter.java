package com.daldevik.ycsfrz.lw;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 申请图片缩略图网格: 每格显示一张图片(imagebean 中的图片字节)。
 */
public class lw_Application_Image_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<lw_ApplicationImageActivity.imagebean> list;
    private Context context;

    public lw_Application_Image_Adapter(List<lw_ApplicationImageActivity.imagebean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView iv = new ImageView(context);
        iv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (120 * context.getResources().getDisplayMetrics().density)));
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setPadding(4, 4, 4, 4);
        return new RecyclerView.ViewHolder(iv) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        byte[] b = list.get(position).getBitmapbyte();
        ((ImageView) holder.itemView).setImageBitmap(BitmapFactory.decodeByteArray(b, 0, b.length));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
