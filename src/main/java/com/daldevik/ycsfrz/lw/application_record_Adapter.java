package com.daldevik.ycsfrz.lw;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 申请记录列表: 第0行为表头(记录数), 其后每行一条记录, 所以点击第 position 行对应记录 position-1。
 */
public class application_record_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<lw_ApplicationRecordActivity.application_record> list;
    private Context context;

    public application_record_Adapter(ArrayList<lw_ApplicationRecordActivity.application_record> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int p = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(p, p, p, p);
        if (viewType == 0) {
            // 表头不响应点击
            tv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        return new RecyclerView.ViewHolder(tv) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView tv = (TextView) holder.itemView;
        if (position == 0) {
            tv.setText("共" + list.size() + "条申请记录,点击记录查看申请图片");
            return;
        }
        lw_ApplicationRecordActivity.application_record r = list.get(position - 1);
        tv.setText("申请类型：" + r.getTypename() + "\n审核状态：" + r.getState() + "\n申请时间：" + r.getIndate()
                + "\n审核时间：" + r.getReviewdate() + "\n备注：" + r.getRemarks());
    }

    @Override
    public int getItemCount() {
        return list.size() + 1;
    }
}
