/*
 * Lists the logged-in user's application records and opens the thumbnail grid for the one tapped.
 * initTitleView loads the layout, and initView sends a select_application_record request with the
 * login name as uid. The reply's JSON array is mapped by GsonUtil into application_record beans,
 * appended to data, and shown through application_record_Adapter. A tap copies that record's
 * filepath into the static filepath field before starting lw_ApplicationImageActivity. Both
 * lw_ApplicationImageActivity and lw_ApplicationSingleImageActivity read that field when they
 * build their requests, so it must be set first.
 */
package com.daldevik.ycsfrz.lw;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.Element;
import com.daldevik.ycsfrz.Utils.GsonUtil;
import com.daldevik.ycsfrz.Utils.ItemClickSupport;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;
import com.daldevik.ycsfrz.Utils.XmlUtil;
import com.daldevik.ycsfrz.Utils.lw_ZProgressHUD;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class lw_ApplicationRecordActivity extends lw_BaseActivity {
    GsonUtil gsonUtil = new GsonUtil();
    String methodName = "DynamicInvoke";
    private RecyclerView recyclerView = null;
    /**
     * The adapter and the click handler share this list, so a tap indexes the same records the
     * list shows. Records are appended, never cleared.
     */
    private ArrayList<application_record> data = new ArrayList<>();
    /**
     * Static so later activities can read it; it holds the path of the last tapped record and is
     * null until the first tap.
     */
    static String filepath;
    static int singimageposition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initTitleView(Bundle savedInstanceState) {
        setContentView(R.layout.lw_application_record);
        initView();
        initTitleBar();
        setMidTxt("申请记录查询");
    }

    @Override
    protected void onClickLeftBtn() {
        finish();
    }

    /**
     * Sets up a vertical list, fills the empty-state text, then sends the request. The list fills
     * in only from the asynchronous callback.
     */
    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.application_record_view);
        TextView textView = (TextView) findViewById(R.id.application_record_null);
        // Only the text of the empty-state view is set here; this method never hides or shows that
        // view.
        textView.setText("你没有申请记录！");
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        final HashMap<String, String> recordmap = new HashMap<>();
        Element rootElement = new Element("Request");
        Element ele_data = new Element("data");
        // The data element carries three attributes, modular_code, code and group, and its no
        // child holds a single uid element.
        ele_data.addProperty("modular_code", "Application_Record");
        ele_data.addProperty("code", "select_application_record");
        ele_data.addProperty("group", Activity_Main.MG.get_ACCOUNT_name());
        rootElement.addChild(ele_data);
        Element ele_no = new Element("no");
        ele_data.addChild(ele_no);
        Element ele_uid = new Element("uid");
        // The login name from Activity_Main.MG is sent as uid.
        ele_uid.setNodeText(Activity_Main.MG.get_Login_name());
        ele_no.addChild(ele_uid);
        recordmap.put("Xml", XmlUtil.elementToXml(rootElement));

        String soapActiong = Activity_Main.MG.get_type_two_Service_port() + "/webandroid.asmx";
        // The URL is plain HTTP on port 9090 of the configured host, as in the thumbnail grid.
        String endPoint = "http://" + Activity_Main.MG.get_type_IP() + ":9090/webandroid.asmx";

        final lw_ZProgressHUD progressHUD = lw_ZProgressHUD.getInstance(lw_ApplicationRecordActivity.this);
        progressHUD.setMessage("加载中");
        progressHUD.show();

        WebServiceUtils.callWebService(endPoint, methodName, recordmap, new WebServiceUtils.WebServiceCallBack() {
            @Override
            public void callBack(Element result) {
                try {
                    // Same three-property check as the other screens, but here both non-exception
                    // failure branches also show a toast.
                    if (result.getPropertyCount() == 3) {
                        Element dataChildValue = result.getChild(0);
                        Element root = new Element();
                        String xml = dataChildValue.getChild(0).toString();
                        root = XmlUtil.xmlToElement(xml);
                        if (root.getChild(0).getChild(1).getNodeText() != null) {
                            final String msgNo = root.getChild(0).getChild(0).getNodeText();   //设置标志
                            String msg = root.getChild(0).getChild(1).getNodeText();
                            String filedata = root.getChild(1).getChild(0).getNodeText();

                            // filedata must be a JSON array string; anything else throws
                            // JSONException, which the general catch turns into a toast and
                            // finish.
                            JSONArray picarray = new JSONArray(filedata);
                            List<application_record> records = new ArrayList<application_record>();
                            for (int i = 0; i < picarray.length(); i++) {
                                JSONObject json = (JSONObject) picarray.get(i);
                                // Each array entry is turned back into a string and parsed into an
                                // application_record. Entries that GsonUtil returns as null are
                                // skipped.
                                application_record application_record = gsonUtil.gsonToBean(json.toString(), application_record.class);
                                if (application_record != null) {
                                    records.add(application_record);
                                } else {
                                }
                            }
                            // The records are appended to the field rather than kept in the local
                            // list, because the click handler below indexes the field.
                            data.addAll(records);
                            application_record_Adapter mAdapter = new application_record_Adapter(data, lw_ApplicationRecordActivity.this);
                            // The HUD is dismissed as a success before the adapter is attached,
                            // even when records is empty.
                            progressHUD.dismiss();
                            recyclerView.setAdapter(mAdapter);
                            final ItemClickSupport itemClickSupport = ItemClickSupport.addTo(recyclerView);
                            itemClickSupport.setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                                @Override
                                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                                    // The tapped adapter position is shifted down by one before
                                    // indexing data; for example, position 3 reads data.get(2).
                                    filepath = data.get(position - 1).getFilepath();
                                    // filepath is assigned just above, before the grid starts,
                                    // because the grid reads it at once in its initView.
                                    Intent intent = new Intent(lw_ApplicationRecordActivity.this,
                                        lw_ApplicationImageActivity.class);
                                    lw_ApplicationRecordActivity.this.startActivity(intent);
                                }
                            });
                        } else {
                            Toast.makeText(lw_ApplicationRecordActivity.this, "读取申请记录失败", Toast.LENGTH_SHORT).show();
                            progressHUD.dismissWithFailure();
                        }
                    } else {
                        Toast.makeText(lw_ApplicationRecordActivity.this, "读取申请记录失败", Toast.LENGTH_SHORT).show();
                        progressHUD.dismissWithFailure();
                    }
                } catch (FileNotFoundException ex) {
                    // A FileNotFoundException is reported with its own toast, then the activity
                    // finishes and the HUD closes as a failure.
                    Toast.makeText(lw_ApplicationRecordActivity.this, "连接无线网失败", Toast.LENGTH_SHORT).show();
                    finish();
                    progressHUD.dismissWithFailure();
                } catch (Exception ex) {
                    Toast.makeText(lw_ApplicationRecordActivity.this, "读取申请记录失败", Toast.LENGTH_SHORT).show();
                    progressHUD.dismissWithFailure();
                    finish();
                }
            }
        });
    }

    /**
     * Gson fills this bean by matching field names to the keys of each JSON record. Of its
     * getters, only getFilepath is called in this file.
     */
    class application_record {
        private String id;
        private String uid;
        private String typeid;
        private String typename;
        private String remarks;
        private String thumbnailpath;
        private String filepath;
        private String state;
        private String indate;
        private String reviewdate;

        public String getTypename() {
            return typename;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getTypeid() {
            return typeid;
        }

        public void setTypeid(String typeid) {
            this.typeid = typeid;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public String getThumbnailpath() {
            return thumbnailpath;
        }

        public void setThumbnailpath(String thumbnailpath) {
            this.thumbnailpath = thumbnailpath;
        }

        public String getFilepath() {
            return filepath;
        }

        public void setFilepath(String filepath) {
            this.filepath = filepath;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getIndate() {
            return indate;
        }

        public void setIndate(String indate) {
            this.indate = indate;
        }

        public String getReviewdate() {
            return reviewdate;
        }

        public void setReviewdate(String reviewdate) {
            this.reviewdate = reviewdate;
        }
    }

}
