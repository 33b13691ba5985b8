package com.daldevik.ycsfrz.lw;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 养老金查询列表: 每行一个月的发放记录。
 */
public class salary_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<lw_SalaryActivity.salarybean> list;
    private Context context;

    public salary_Adapter(List<lw_SalaryActivity.salarybean> list, Context context) {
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
        lw_SalaryActivity.salarybean r = list.get(position);
        ((TextView) holder.itemView).setText("发放月份：" + r.getFfmonth() + "\n应发金额：" + r.getWages()
                + "\n实发金额：" + r.getBtwages());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
