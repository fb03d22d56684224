/*
 * Shows the user's click-watch course records in a vertical list. The list is set up empty first,
 * then filled from a network reply. The reply is parsed on the callback thread and applied on the
 * UI thread. A failed request and a reply without course_record each get their own toast, and the
 * list stays empty in both cases. The screen does not react to network changes.
 */
package com.selbeTix.app.record;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.alibaba.fastjson.JSON;
import com.selbeTix.app.R;
import com.selbeTix.app.base.BaseActivity;
import com.selbeTix.app.common.CommonConstant;
import com.selbeTix.app.http.HttpByteToString;
import com.selbeTix.app.http.HttpsApiClient_selbetix;
import com.selbeTix.app.record.adapter.LookListAdapter;
import com.selbeTix.app.record.bean.ClickLookListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 点视记录：列出用户看过的点视课，点击一门后由 LookListAdapter 以 "booDS" 返回它的 isbn
 */
public class ClickLookListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private LookListAdapter adapter;

    @Override
    protected int bindPhoneLayout() {
        return R.layout.activity_click_look_list;
    }

    @Override
    protected int bindPadLayout() {
        return R.layout.activity_click_look_list;
    }

    @Override
    protected void initView() {
        // Top padding equal to the status bar height keeps the content below the status bar. The
        // null check allows a layout that lacks this view.
        ViewGroup viewGroup = getWindow().getDecorView().findViewById(R.id.click_look_list_view);
        if (viewGroup != null) {
            viewGroup.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        recyclerView = findViewById(R.id.click_look_list_recycler);
        ImageView backImg = findViewById(R.id.click_look_list_back_img);
        // Back simply finishes the activity. No result is set here.
        backImg.setOnClickListener(v -> finish());
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The layout manager and the empty adapter are set before the request, so the list can be
        // updated as soon as the reply arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LookListAdapter(this, new ArrayList<>());
        recyclerView.setAdapter(adapter);
        HttpsApiClient_selbetix.getInstance().other_btCourseList(CommonConstant.user_id, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                runOnUiThread(() -> Toast.makeText(ClickLookListActivity.this, "网络异常，请检查您的网络！", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                // Decoding and JSON parsing happen on the callback thread, and only the UI work
                // below is posted.
                String resultString = HttpByteToString.getResultString(request, response);
                ClickLookListBean bean = JSON.parseObject(resultString, ClickLookListBean.class);
                runOnUiThread(() -> {
                    // A body that does not parse to a bean, or a bean without course_record,
                    // counts as a failed request.
                    if (bean == null || bean.getCourse_record() == null) {
                        Toast.makeText(ClickLookListActivity.this, "请求失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Copying means the footer entry goes into a new list and not into the parsed
                    // bean's list. An empty record list still shows the footer.
                    List<ClickLookListBean.RecordBean> list = new ArrayList<>(bean.getCourse_record());
                    // 适配器把最后一项显示为底部布局，因此末尾补一项
                    list.add(new ClickLookListBean.RecordBean());
                    adapter.setData(list);
                });
            }
        });
    }

    /**
     * No action on connect or disconnect. A list that failed to load stays empty until the screen
     * is opened again.
     */
    @Override
    protected void netConnected() {

    }

    @Override
    protected void netDisconnected() {

    }
}
