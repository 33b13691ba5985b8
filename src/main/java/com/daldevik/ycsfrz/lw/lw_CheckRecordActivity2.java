/*
 * Shows the logged-in user's history of check records in a vertical list with dividers.
 * initTitleView shows the HUD before loading the layout, and initView sends a select_check_recrod
 * request with the login name as idcard. The reply's JSON array is mapped by GsonUtil into
 * check_flow_bean objects, appended to data, and shown through RecycleViewAdapter. The HUD is kept
 * in a field because initTitleView, the web callback and onDestroy all use it.
 */
package com.daldevik.ycsfrz.lw;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.Element;
import com.daldevik.ycsfrz.Utils.GsonUtil;
import com.daldevik.ycsfrz.Utils.RecycleViewDivider;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;
import com.daldevik.ycsfrz.Utils.XmlUtil;
import com.daldevik.ycsfrz.Utils.lw_ZProgressHUD;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class lw_CheckRecordActivity2 extends lw_BaseActivity{

    /**
     * Created in initTitleView and used again by the web callback and onDestroy.
     */
    lw_ZProgressHUD progressHUD;
    GsonUtil gsonUtil = new GsonUtil();
    String methodName = "DynamicInvoke";
    private RecyclerView recyclerView = null;
    /**
     * The list given to the adapter; records are appended, never cleared.
     */
    private List<check_flow_bean> data = new ArrayList<>();
    String checktype;
    String checkway;
    String checkvoid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called from lw_BaseActivity.onCreate. The HUD is shown before the layout is set and stays up
     * until the web callback dismisses it.
     */
    @Override
    protected void initTitleView(Bundle savedInstanceState) {
        progressHUD = lw_ZProgressHUD.getInstance(this);
        progressHUD.setMessage("加载中");
        progressHUD.show();
        setContentView(R.layout.lw_check_record);
        initView();
        initTitleBar();
        setMidTxt("历史核查记录");
    }

    @Override
    protected void onClickLeftBtn() {
        finish();
    }
    /**
     * Sets up the list and its divider, then sends the request. The list fills in only from the
     * asynchronous callback.
     */
    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.check_record_view);
        TextView textView = (TextView) findViewById(R.id.check_record_null);
        textView.setText("你没有核查的记录！");
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // The divider draws the lw_divider_mileage drawable between rows of the vertical list.
        final RecycleViewDivider divider = new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, R.drawable.lw_divider_mileage);
        recyclerView.addItemDecoration(divider);
        HashMap<String, String> recordmap = new HashMap<>();
                Element recordelement = new Element("Request");
                Element no = new Element("data");
                // The data element carries modular_code, code and group attributes, and its no
                // child holds a single idcard element.
                no.addProperty("modular_code", "LSHCJL");
                no.addProperty("code","select_check_recrod");
                no.addProperty("group",Activity_Main.MG.get_ACCOUNT_name());
                recordelement.addChild(no);
                Element uid = new Element("no");
                no.addChild(uid);
                Element idcard = new Element("idcard");
                // The login name from Activity_Main.MG is sent as idcard.
                idcard.setNodeText(Activity_Main.MG.get_Login_name());
                uid.addChild(idcard);
                recordmap.put("Xml", XmlUtil.elementToXml(recordelement));

                // The call goes to the address from get_type_two_Service_port() plus
                // /webandroid.asmx.
                String soapActiong = Activity_Main.MG.get_type_two_Service_port() + "/webandroid.asmx";
                WebServiceUtils.callWebService(soapActiong, methodName, recordmap, new WebServiceUtils.WebServiceCallBack() {
                    @Override
                    public void callBack(Element result) {
                        try {
                            // Unlike the other screens, both non-exception failure branches here
                            // close the HUD with a plain dismiss and no toast, so the list simply
                            // stays empty.
                            if (result.getPropertyCount() == 3) {
                                Element dataChildValue = result.getChild(0);
                                Element root = new Element();
                                // The reply XML text is reparsed. Root child 0 holds status (its
                                // child 1 must have text), and child 0 of root child 1 holds the
                                // JSON array text.
                                String xml = dataChildValue.getChild(0).toString();
                                root = XmlUtil.xmlToElement(xml);
                                if (root.getChild(0).getChild(1).getNodeText() != null) {
                                    final String msgNo = root.getChild(0).getChild(0).getNodeText();   //设置标志
                                    String msg = root.getChild(0).getChild(1).getNodeText();
                                    String filedata = root.getChild(1).getChild(0).getNodeText();

                                    JSONArray picarray = new JSONArray(filedata);
                                    List<check_flow_bean> records = new ArrayList<check_flow_bean>();
                                    for (int i = 0; i < picarray.length(); i++) {
                                        JSONObject json = (JSONObject) picarray.get(i);
                                        // Each array entry is turned back into a string and parsed
                                        // into a check_flow_bean. Entries that GsonUtil returns as
                                        // null are skipped.
                                        check_flow_bean check_flow_bean = gsonUtil.gsonToBean(json.toString(), check_flow_bean.class);
                                        if (check_flow_bean != null) {
                                            records.add(check_flow_bean);
                                        } else {
                                        }
                                    }
                                    data.addAll(records);
                                    RecycleViewAdapter mAdapter = new RecycleViewAdapter(data,lw_CheckRecordActivity2.this);
                                    // The HUD is dismissed before the adapter is attached, and
                                    // this happens even when the array is empty.
                                    progressHUD.dismiss();
                                    recyclerView.setAdapter(mAdapter);
                                } else {
                                    progressHUD.dismiss();
                                }
                            } else {
                                progressHUD.dismiss();
                            }
                        } catch (FileNotFoundException ex) {
                            // A FileNotFoundException gets its own toast; the activity then
                            // finishes and the HUD closes as a failure.
                            Toast.makeText(lw_CheckRecordActivity2.this, "请连接无线网络", Toast.LENGTH_SHORT).show();
                            finish();
                            progressHUD.dismissWithFailure();

                        } catch (Exception ex) {
                            // Any other exception, for example bad JSON in filedata, shows a
                            // read-failure toast and closes the screen.
                            Toast.makeText(lw_CheckRecordActivity2.this, "读取历史记录失败", Toast.LENGTH_SHORT).show();
                            progressHUD.dismissWithFailure();
                            finish();
                        }
                    }
                });
    }
    /**
     * Closes the HUD as a failure whenever the screen is destroyed, so a HUD still showing when
     * the user leaves does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressHUD.dismissWithFailure();
        finish();
    }

    /**
     * Gson fills this bean by matching field names to the keys of each JSON record. It is public
     * and non-static, so each instance belongs to an enclosing activity object.
     */
    public class check_flow_bean {
        private String id;
        private String threshold;
        private String way;
        private String type;
        private String remarks;
        private String indate;
        private String checkvoid;

        public String getCheckvoid() {
            return checkvoid;
        }

        public void setCheckvoid(String checkvoid) {
            this.checkvoid = checkvoid;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getThreshold() {
            return threshold;
        }

        public void setThreshold(String threshold) {
            this.threshold = threshold;
        }

        public String getWay() {
            return way;
        }

        public void setWay(String way) {
            this.way = way;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public String getIndate() {
            return indate;
        }

        public void setIndate(String indate) {
            this.indate = indate;
        }
    }
}
