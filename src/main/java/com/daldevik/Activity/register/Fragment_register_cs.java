/*
 * Handles a city-choice step. Its next button moves on to the phone-number step, and its city
 * button opens a side-bar picker filled from the keys of Activity_Main.MG.Open_cityMap. The picked
 * city comes back through onActivityResult and is written into MG.city and MG.Select_city_id. An
 * empty id for the picked city falls back to the GPS city and its id.
 */
package com.daldevik.Activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.garvorio.EasySideBarBuilder;
import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.R;

import java.util.ArrayList;
import java.util.Map;

public class Fragment_register_cs extends Fragment {
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.register_new_fragment_cs, container, false);
        Button button =  (Button) view.findViewById(R.id.button_xyb);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity_register.QH_fragment(new Fragment_register_sjh());
            }
        });
        Button button_cs =  (Button) view.findViewById(R.id.gps_button_switching7);
        button_cs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open_city();
            }
        });
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    public void open_city(){
        ArrayList<String> cityList = new ArrayList<String>();
        // Only the map keys, the city names, become picker entries; the ids are looked up again
        // when a result arrives.
        for(Map.Entry<String,String> entry :Activity_Main.MG.Open_cityMap.entrySet()) {
            String key = entry.getKey();
            String s = entry.getValue();
            cityList.add(key);
        }
        String[] indexes_s = new String[] {"定位","开通"};
        String[] hotcities_s = new String[] {"临汾","运城","隰县","绛县","所有城市"};
        String[] city_s = cityList.toArray(new String[cityList.size()]);
        // The hot-city list and the full list are both built from the same open-city names, and
        // the current GPS city is passed as the location entry.
        new EasySideBarBuilder(view.getContext())
                .setTitle("城市选择")
                .setIndexColor(0xFF0095EE)
                .setHotCityList(cityList)
                .setIndexItems(indexes_s)
                .setLocationCity(Activity_Main.MG.GPS_city)
                .setMaxOffset(80)

                .setCityList(city_s)
                .start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 17 that carry an intent are handled; anything else leaves
        // the city selection unchanged.
        if (requestCode == 17 && data != null) {
            String selectedCity = data.getStringExtra("selected");
            // The picker can return a placeholder instead of a city, and that value ends handling
            // with no change.
            if(selectedCity.equals("空"))return;
            String cityid = Activity_Main.MG.Open_cityMap.get(selectedCity);
            // A name missing from the open-city map also leaves the selection unchanged.
            if(cityid==null)return;
            // An empty id marks a listed city without service. In that case the user is told so,
            // and both the city and its id are reset to the GPS values rather than left unchanged.
            if(cityid.length()<1){
                Toast.makeText(Activity_Main.main_Activity, "当前选择的城市未开通服务", Toast.LENGTH_SHORT).show();
                Activity_Main.MG.city = Activity_Main.MG.GPS_city;
                Activity_Main.MG.Select_city_id = Activity_Main.MG.GPS_city_id;

            }else{
                Activity_Main.MG.city = selectedCity;
                Activity_Main.MG.Select_city_id = cityid;
            }



        }
    }
}
