package com.garvorio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the EasySideBar city picker: start() opens SortCityActivity over the given cities;
 * the pick comes back to the starting Activity's onActivityResult with request code 17 as extra
 * "selected" ("空" when the user backs out).
 */
public class EasySideBarBuilder {
    public static final int REQUEST_CODE = 17;
    private Context context;
    private Intent intent;

    public EasySideBarBuilder(Context context) {
        this.context = context;
        intent = new Intent(context, SortCityActivity.class);
    }

    public EasySideBarBuilder setTitle(String title) {
        intent.putExtra(SortCityActivity.TITLE, title);
        return this;
    }

    public EasySideBarBuilder setIndexColor(int color) {
        intent.putExtra(SortCityActivity.INDEX_COLOR, color);
        return this;
    }

    public EasySideBarBuilder setHotCityList(List<String> hotCities) {
        intent.putStringArrayListExtra(SortCityActivity.HOT, new ArrayList<String>(hotCities));
        return this;
    }

    public EasySideBarBuilder setIndexItems(String[] indexItems) {
        intent.putExtra(SortCityActivity.INDEX, indexItems);
        return this;
    }

    public EasySideBarBuilder setLocationCity(String city) {
        intent.putExtra(SortCityActivity.LOCATION, city);
        return this;
    }

    /** Top and bottom margin of the index bar, in dp. */
    public EasySideBarBuilder setMaxOffset(int dp) {
        intent.putExtra(SortCityActivity.OFFSET, dp);
        return this;
    }

    public EasySideBarBuilder setCityList(String[] cities) {
        intent.putExtra(SortCityActivity.CITIES, cities);
        return this;
    }

    public void start() {
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }
}
