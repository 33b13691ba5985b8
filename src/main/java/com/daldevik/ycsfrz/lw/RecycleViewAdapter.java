package com.daldevik.ycsfrz.lw;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 历史核查记录列表: 每行一条核查记录 (行文字由 text 给出)。
 */
public class RecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<?> list;
    private Context context;

    public RecycleViewAdapter(List<?> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int p = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(p, p, p, p);
        return new RecyclerView.ViewHolder(tv) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(text(list.get(position)));
    }

    // 一行的文字
    protected String text(Object o) {
        lw_CheckRecordActivity2.check_flow_bean r = (lw_CheckRecordActivity2.check_flow_bean) o;
        return "核查时间：" + r.getIndate() + "\n核查类型：" + r.getType() + "\n核查方式：" + r.getWay()
                + "\n阈值：" + r.getThreshold() + "\n核查结果：" + r.getCheckvoid() + "\n备注：" + r.getRemarks();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
