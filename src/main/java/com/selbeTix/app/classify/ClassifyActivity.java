/*
 * Category screen built from the phone layout. initView finds the tab strip, pager and back
 * button, initEvent wires the back button, and initData requests the category names. When the
 * response arrives, it is parsed with fastjson, and on the UI thread one ClassifyFragment is built
 * per name. The fragments are bound to the pager through an adapter whose page titles are those
 * names, and the tab strip is linked to the pager. A failed request, or a response without a type
 * list, shows a network-error toast instead.
 */
package com.selbeTix.app.classify;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.alibaba.fastjson.JSON;
import com.google.android.material.tabs.TabLayout;
import com.selbeTix.app.R;
import com.selbeTix.app.base.BaseActivity;
import com.selbeTix.app.classify.adapter.ClassifyFragmentAdapter;
import com.selbeTix.app.classify.entity.ClassifyTabBean;
import com.selbeTix.app.http.HttpByteToString;
import com.selbeTix.app.http.HttpsApiClient_selbetix;

import java.util.ArrayList;
import java.util.List;

public class ClassifyActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ClassifyActivity";
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ImageView mBackImg;

    private List<Fragment> fragments = new ArrayList<>();
    private ClassifyFragmentAdapter mClassifyFragmentAdapter;


    @Override
    protected int bindPhoneLayout() {
        return R.layout.activity_classify;
    }

    @Override
    protected int bindPadLayout() {
        return 0;
    }

    @Override
    protected void initView() {
        mTabLayout = findViewById(R.id.classify_tab_tl);
        // A height of 0 hides the selected-tab underline.
        mTabLayout.setSelectedTabIndicatorHeight(0);

        mViewPager = findViewById(R.id.classify_content_vp);

        mBackImg = findViewById(R.id.classify_back_img);
    }

    @Override
    protected void initEvent() {
        mBackImg.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mClassifyFragmentAdapter = new ClassifyFragmentAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        // The request is asynchronous, so tabs appear only once its callback posts initTabLayout
        // to the UI thread.
        getTabsFromServer();
    }

    @Override
    protected void netConnected() {

    }

    @Override
    protected void netDisconnected() {

    }

    @Override
    public void onClick(View v) {
        // Only the back image is registered with this listener, so any other id falls to default
        // and does nothing.
        switch (v.getId()) {
            case R.id.classify_back_img:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Touches views, so it must run on the UI thread. Fragments and titles are matched by index:
     * with three names, three fragments are added, getCount returns 3, and fragment 1 shows under
     * tabs.get(1).
     */
    private void initTabLayout(List<String> tabs) {
        for (int i = 0; i < tabs.size(); i++) {
            fragments.add(new ClassifyFragment());
        }
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Returns the stored fragment for the position rather than creating a new one.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position);
            }
        });
        Log.d(TAG, "initTabLayout:--" + tabs.size());
        // setupWithViewPager builds the tabs from the adapter's page titles, so it has to follow
        // setAdapter.
        mTabLayout.setupWithViewPager(mViewPager);
        // An empty category list leaves no tab to select.
        if (mTabLayout.getTabCount() > 0) mTabLayout.getTabAt(0).select();
    }

    private void getTabsFromServer() {
        HttpsApiClient_selbetix.getInstance().other_type_list(
                new ApiCallback() {
                    @Override
                    public void onFailure(ApiRequest apiRequest, Exception e) {
                        // The callback may run off the UI thread, so the toast is posted to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ClassifyActivity.this, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                        String result = HttpByteToString.getResultString(apiResponse);
                        Log.d(TAG, "onResponse: ---" + result);

                        ClassifyTabBean bean = JSON.parseObject(result, ClassifyTabBean.class);
                        // An error status leaves no body, so no bean; either way no tabs came.
                        if (bean == null || bean.getTypeList() == null) {
                            // Reuses the failure path with a null exception; onFailure never reads
                            // the exception, so the user sees the same toast.
                            onFailure(apiRequest, null);
                            return;
                        }

                        // The lambda captures the parsed bean so the tabs can be built from it on
                        // the UI thread.
                        runOnUiThread(() -> {
                            initTabLayout(bean.getTypeList());
                        });
                    }
                });
    }


}
