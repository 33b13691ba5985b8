package com.daldevik.ycsfrz.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

//通用的RecyclerView ViewHolder，缓存控件
public class RViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Caches findViewById results by view id, so each lookup walks the item's views only once.
     */
    private SparseArray<View> mViews;
    private View mConvertView;
    private Context mContext;

    public RViewHolder(View itemView)
    {
        super(itemView);
        mConvertView = itemView;
        mViews = new SparseArray<>();
    }

    //直接把item的view传给构造方法
    public static RViewHolder get(Context context, ViewGroup parent, int layoutId, int position)
    {
        // Passing false leaves attaching to the RecyclerView, while the parent still supplies
        // layout params.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new RViewHolder(itemView);
    }

    //通过viewId获取控件
    public <T extends View> T getView(int viewId)
    {
        View view = mViews.get(viewId);
        // An id not in the layout stores and returns null, and the set methods then throw
        // NullPointerException.
        if (view == null)
        {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type throws ClassCastException at the caller.
        return (T) view;
    }

    public RecyclerView.ViewHolder setText(int viewId, String text)
    {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public RecyclerView.ViewHolder setImageResource(int viewId, int resId)
    {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public RecyclerView.ViewHolder setImageBitmap(int viewId, Bitmap bitmap)
    {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }


    public View getConvertView()
    {
        return mConvertView;
    }
}
