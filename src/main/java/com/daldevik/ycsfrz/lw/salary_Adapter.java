package com.daldevik.ycsfrz.lw;

import android.content.Context;

import java.util.List;

/**
 * 养老金查询列表: 每行一个月的发放记录。
 */
public class salary_Adapter extends RecycleViewAdapter {

    public salary_Adapter(List<lw_SalaryActivity.salarybean> list, Context context) {
        super(list, context);
    }

    @Override
    protected String text(Object o) {
        lw_SalaryActivity.salarybean r = (lw_SalaryActivity.salarybean) o;
        return "发放月份：" + r.getFfmonth() + "\n应发金额：" + r.getWages() + "\n实发金额：" + r.getBtwages();
    }
}
