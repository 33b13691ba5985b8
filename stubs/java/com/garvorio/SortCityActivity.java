package com.garvorio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the EasySideBar city picker's screen (started by EasySideBarBuilder): the located
 * city, the hot cities and all cities grouped by first character in pinyin order, an index bar
 * (the builder's index items, then the groups) that jumps to each section, and a search box that
 * narrows the list. A tap returns the city as extra "selected"; back returns "空".
 */
public class SortCityActivity extends Activity {
    static final String TITLE = "title", INDEX_COLOR = "indexColor", HOT = "hot", INDEX = "index",
            LOCATION = "location", OFFSET = "offset", CITIES = "cities";

    private String location;
    private String[] index, cities;
    private List<String> hot;
    private int indexColor;
    private ListView list;
    private LinearLayout bar;
    private final List<String> rows = new ArrayList<String>();
    private final List<Boolean> heads = new ArrayList<Boolean>();

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() { return rows.size(); }

        @Override
        public Object getItem(int i) { return rows.get(i); }

        @Override
        public long getItemId(int i) { return i; }

        @Override
        public boolean areAllItemsEnabled() { return false; }

        @Override
        public boolean isEnabled(int i) { return !heads.get(i); }

        @Override
        public View getView(int i, View v, ViewGroup parent) {
            TextView t = v == null ? new TextView(SortCityActivity.this) : (TextView) v;
            boolean head = heads.get(i);
            t.setText(rows.get(i));
            t.setPadding(dp(16), dp(head ? 4 : 12), dp(16), dp(head ? 4 : 12));
            t.setTextSize(head ? 13 : 16);
            t.setTextColor(head ? Color.GRAY : Color.BLACK);
            t.setBackgroundColor(head ? 0xFFEEEEEE : Color.WHITE);
            return t;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        location = in.getStringExtra(LOCATION);
        index = in.getStringArrayExtra(INDEX);
        cities = in.getStringArrayExtra(CITIES);
        hot = in.getStringArrayListExtra(HOT);
        indexColor = in.getIntExtra(INDEX_COLOR, Color.BLUE);
        int offset = dp(in.getIntExtra(OFFSET, 0));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout top = new LinearLayout(this);
        top.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(this), title = new TextView(this);
        back.setText("返回");
        back.setPadding(dp(16), dp(12), dp(16), dp(12));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        title.setText(in.getStringExtra(TITLE));
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        top.addView(back);
        top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        top.addView(new View(this), new LinearLayout.LayoutParams(dp(56), 1));
        root.addView(top);

        EditText search = new EditText(this);
        search.setHint("输入城市名查询");
        search.setSingleLine(true);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }

            @Override
            public void onTextChanged(CharSequence s, int a, int b, int c) { }

            @Override
            public void afterTextChanged(Editable s) {
                show(s.toString().trim());
            }
        });
        root.addView(search);

        FrameLayout body = new FrameLayout(this);
        list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("selected", rows.get(position)));
                finish();
            }
        });
        body.addView(list);
        bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setPadding(0, offset, 0, offset);
        body.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        show("");
    }

    /** Fills the list: with a query only the cities holding it, else all sections and the index bar. */
    private void show(String q) {
        rows.clear();
        heads.clear();
        bar.removeAllViews();
        if (q.length() > 0) {
            for (String c : cities) if (c.contains(q)) add(c, false);
        } else {
            List<List<String>> first = Arrays.asList(Collections.singletonList(location), hot);
            for (int i = 0; i < index.length && i < first.size(); i++) section(index[i], first.get(i));
            String[] sorted = cities.clone();
            Arrays.sort(sorted, Collator.getInstance(Locale.CHINA));
            List<String> group = new ArrayList<String>();
            for (int i = 0; i < sorted.length; i++) {
                group.add(sorted[i]);
                if (i == sorted.length - 1 || sorted[i + 1].charAt(0) != sorted[i].charAt(0)) {
                    section(sorted[i].substring(0, 1), group);
                    group = new ArrayList<String>();
                }
            }
        }
        bar.setVisibility(q.length() > 0 ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /** A header and its cities in the list, and its label in the index bar. */
    private void section(String label, List<String> items) {
        final int pos = rows.size();
        add(label, true);
        for (String s : items) add(s, false);
        TextView t = new TextView(this);
        t.setText(label);
        t.setTextSize(12);
        t.setTextColor(indexColor);
        t.setGravity(Gravity.CENTER);
        t.setPadding(dp(8), 0, dp(8), 0);
        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.setSelection(pos);
            }
        });
        bar.addView(t, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1));
    }

    private void add(String text, boolean head) {
        rows.add(text);
        heads.add(head);
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent().putExtra("selected", "空"));
        finish();
    }
}
