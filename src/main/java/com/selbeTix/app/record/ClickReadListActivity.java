/*
 * Shows the user's click-read book records in a vertical list, requested from user_readingReCord
 * when the screen opens. The reply is parsed with fastjson on the callback thread, and the result
 * or an error toast is applied on the UI thread. A network failure and a reply without
 * reading_record show different messages. In both cases the list stays empty.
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
import com.selbeTix.app.record.adapter.ReadListAdapter;
import com.selbeTix.app.record.bean.ClickReadListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 点读记录：列出用户读过的书，点击一本后由 ReadListAdapter 以 "booId" 返回它的 isbn
 */
public class ClickReadListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ReadListAdapter adapter;

    @Override
    protected int bindPhoneLayout() {
        return R.layout.activity_click_read_list;
    }

    @Override
    protected int bindPadLayout() {
        return R.layout.activity_click_read_list;
    }

    @Override
    protected void initView() {
        // Pads the root view down by the status bar height. The null check allows a layout without
        // this id.
        ViewGroup viewGroup = getWindow().getDecorView().findViewById(R.id.click_read_list_view);
        if (viewGroup != null) {
            viewGroup.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        recyclerView = findViewById(R.id.click_read_list_recycler);
        ImageView backImg = findViewById(R.id.click_read_list_back_img);
        // Back only finishes the activity. No result is set on this path.
        backImg.setOnClickListener(v -> finish());
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The list is ready before the request starts, so the reply just swaps in data through
        // setData.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReadListAdapter(this, new ArrayList<>());
        recyclerView.setAdapter(adapter);
        HttpsApiClient_selbetix.getInstance().user_readingReCord(CommonConstant.user_id, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                runOnUiThread(() -> Toast.makeText(ClickReadListActivity.this, "网络异常，请检查您的网络！", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                // The reply is decoded and parsed on the callback thread, and the bean is captured
                // for the UI lambda.
                String resultString = HttpByteToString.getResultString(request, response);
                ClickReadListBean bean = JSON.parseObject(resultString, ClickReadListBean.class);
                runOnUiThread(() -> {
                    // Both an unparsed body and a missing reading_record key lead to the retry
                    // toast.
                    if (bean == null || bean.getReading_record() == null) {
                        Toast.makeText(ClickReadListActivity.this, "请求失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A copy, so adding the footer leaves the bean's own list unchanged. With no
                    // records the list shows only the footer.
                    List<ClickReadListBean.RecordBean> list = new ArrayList<>(bean.getReading_record());
                    // 适配器把最后一项显示为底部布局，因此末尾补一项
                    list.add(new ClickReadListBean.RecordBean());
                    adapter.setData(list);
                });
            }
        });
    }

    /**
     * Network changes do nothing here, so a failed load is not retried automatically.
     */
    @Override
    protected void netConnected() {

    }

    @Override
    protected void netDisconnected() {

    }
}
