package com.daldevik.ycsfrz.Utils;

import com.daldevik.ycsfrz.Activity_Main;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class U_City_Code {

	private JSONObject jsonObject;

	/**
	 * Parsing runs in the constructor, so every new instance reads the asset again.
	 * Activity_Main.main_Activity must be set before this runs.
	 */
	public U_City_Code() {
		this.initJsonData();
		this.initDatas();
	}

	ArrayList<Province_Module> Province_l = new ArrayList<Province_Module>();

	/**
	 * 从assets文件夹中读取省市地址json数据
	 */
	private void initJsonData() {
		try {
			StringBuffer sb = new StringBuffer();
			// city.json is decoded as gb2312. Any failure is only printed and leaves jsonObject
			// null.
			InputStream is = Activity_Main.main_Activity.getAssets().open("city.json");
			int len = -1;
			byte[] buf = new byte[is.available()];
			while ((len = is.read(buf)) != -1) {
				sb.append(new String(buf, 0, len, "gb2312"));
			}
			is.close();
			jsonObject = new JSONObject(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析json数据模块 封装二级联动實體類.
	 */

	private void initDatas() {

		try {
			// Expected shape: citylist holds provinces {p, i, c}. Each city in c is {n, i, a}, and
			// each county in a is {s, i}. A missing "c" or "a" just leaves that list empty.
			JSONArray jsonP = jsonObject.getJSONArray("citylist");
			for (int i = 0; i < jsonP.length(); i++) {
				JSONObject jsonP_i = jsonP.getJSONObject(i);
				JSONArray jsonC = null;
				try {
					if (jsonP_i.has("c")) {
						jsonC = jsonP_i.getJSONArray("c");
					} else {
						jsonC = null;
					}
				} catch (Exception e) {
					jsonC = null;
				}

				// 读取省数据
				String Province_name = jsonP_i.getString("p");
				String Province_code = jsonP_i.getString("i");
				Province_Module Province_o = new Province_Module(Province_name, Province_code);
				// 将省数据保存到arraylist中
				if (jsonC != null) {
					for (int j = 0; j < jsonC.length(); j++) {
						JSONObject jsonC_j = jsonC.getJSONObject(j);
						JSONArray jsonA = null;
						try {
							if (jsonC_j.has("a")) {
								jsonA = jsonC_j.getJSONArray("a");
							} else {
								jsonA = null;
							}
						} catch (Exception e) {
							jsonA = null;
						}
						// 读取市数据
						String Municipal_name = jsonC_j.getString("n");
						String Municipal_code = jsonC_j.getString("i");
						Municipal_Module Municipal_o = new Municipal_Module(Municipal_name, Municipal_code);
						// 将市数据保存到arraylist中
						if (jsonA != null) {
							for (int k = 1; k < jsonA.length() + 1; k++) {
								JSONObject jsonA_i = jsonA.getJSONObject(k - 1);
								// 读取县数据
								String County_name = jsonA_i.getString("s");
								String County_code = jsonA_i.getString("i");
								County_Module County_o = new County_Module(County_name, County_code);
								// 将县数据保存到arraylist中
								Municipal_o.County_l.add(County_o);
							}
						}

						Province_o.Municipal_l.add(Municipal_o);
					}
				}

				Province_l.add(Province_o);
			}

		} catch (JSONException e) {
			// A JSONException stops parsing, but provinces added before it stay in Province_l.
			e.printStackTrace();
		}

		// The parsed tree is dropped after parsing; only the lists are kept.
		jsonObject = null;
	}

	/**
	 * 把省、市、县的名称与代码放入 map (Method_General.cityMap)
	 */
	public void Get_cityMap(java.util.Map<String, String> map) {
		for (Province_Module p : Province_l) {
			map.put(p.Province.name, p.Province.code);
			for (Municipal_Module m : p.Municipal_l) {
				map.put(m.Municipal.name, m.Municipal.code);
				for (County_Module c : m.County_l)
					map.put(c.County.name, c.County.code);
			}
		}
	}

	/**
	 * 根据城市代码返回城市名称
	 * 
	 * @param code 六位城市代码
	 * @return 市县名称，代码长度不为6时返回null
	 */
	public String GetCityName(String code) {
		// A null code throws. Lookup goes by prefix: for "110105" the province key is "110000",
		// the city key "110100" and the county key "110105".
		if (code.length() != 6) {
			return null;
		}
		ArrayList<Municipal_Module> Municipal_l = null;

		String str_City = "";
		String str_Municipal = "";
		String str_Country = "";

		String bit_1, bit_2, bit_3;
		int Province_n = -1;
		int Municipal_n = -1;

		bit_1 = code.substring(0, 2) + "0000";
		bit_2 = code.substring(0, 4) + "00";
		bit_3 = code.substring(0, 6);
		// 在省级遍历
		for (int i = 0; i < Province_l.size(); i++) {
			if (Province_l.get(i).Province.code.equals(bit_1)) {
				Province_n = i;
				str_City = Province_l.get(i).Province.name;
				break;
			}
		}

		if (Province_n >= 0) {
			Municipal_l = Province_l.get(Province_n).Municipal_l;
			for (int i = 0; i < Municipal_l.size(); i++) {
				if (Municipal_l.get(i).Municipal.code.equals(bit_2)) {
					Municipal_n = i;
					str_Municipal = Municipal_l.get(i).Municipal.name;
					break;
				}
				// A city-level entry whose code equals the full six digits is used as the county
				// name.
				if (Municipal_l.get(i).Municipal.code.equals(bit_3)) {
					str_Country = Municipal_l.get(i).Municipal.name;
					break;
				}
			}
		}
		if (Municipal_n >= 0) {
			Municipal_Module Municipal_s = Municipal_l.get(Municipal_n);
			for (int i = 0; i < Municipal_s.County_l.size(); i++) {

				if(Municipal_s.County_l.get(i).County.code.equals(bit_3))
				{
					str_Country=Municipal_s.County_l.get(i).County.name;
					break;
				}
			}
		}

		// 合成地址字符串
		String str_Address = str_City + str_Municipal + str_Country;
		// Only the city and county names are returned, without the province. Parts that don't
		// match stay "", so an unknown code gives "".
		return str_Municipal+str_Country;
	}

	public class Province_Module {
		City_Module Province;
		ArrayList<Municipal_Module> Municipal_l = new ArrayList<Municipal_Module>();

		public Province_Module(String Name, String Code) {
			super();
			Province = new City_Module(Name, Code);
		}

	}

	public class Municipal_Module {
		City_Module Municipal;
		ArrayList<County_Module> County_l = new ArrayList<County_Module>();

		public Municipal_Module(String Name, String Code) {
			super();
			Municipal = new City_Module(Name, Code);
		}
	}

	public class County_Module {
		City_Module County;

		public County_Module(String Name, String Code) {
			super();
			County = new City_Module(Name, Code);
		}
	}

	public class City_Module {
		public String name;
		public String code;

		public City_Module(String Name, String Code) {
			super();
			this.name = Name;
			this.code = Code;
		}
	}
}
