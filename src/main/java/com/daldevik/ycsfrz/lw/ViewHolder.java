package com.daldevik.ycsfrz.lw;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daldevik.ycsfrz.R;

/**
 * 消息列表(lw_sms_item)的一行: 类型、发送者、消息正文、日期。
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    TextView number_one, number_two, number_three, number_four;

    public ViewHolder(View itemView) {
        super(itemView);
        number_one = (TextView) itemView.findViewById(R.id.number_one);
        number_two = (TextView) itemView.findViewById(R.id.number_two);
        number_three = (TextView) itemView.findViewById(R.id.number_three);
        number_four = (TextView) itemView.findViewById(R.id.number_four);
    }
}
