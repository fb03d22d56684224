/*
 * Category book list: a horizontal strip of category names sits above a vertical, pageable list of
 * books. initData seeds the strip with "全部", then asks the server for the other category names;
 * once they arrive or the request fails, getListData fetches page num of the category at index pos
 * in tabData. Tapping a category resets num to 0, empties the list and fetches again, while
 * scrolling to the end increments num and fetches the next page. Books accumulate in bookBeans,
 * the list the adapter is given. An empty page appends an end marker and turns load-more off.
 */
package com.selbeTix.app.classify;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.selbeTix.app.R;
import com.selbeTix.app.base.BaseActivity;
import com.selbeTix.app.classify.adapter.ClassifyListAdapter;
import com.selbeTix.app.classify.adapter.ClassifyTypeAdapter;
import com.selbeTix.app.classify.entity.ClassifyBean;
import com.selbeTix.app.classify.entity.ClassifyTabBean;
import com.selbeTix.app.http.HttpByteToString;
import com.selbeTix.app.http.HttpsApiClient_selbetix;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

public class ClassifyListActivity extends BaseActivity {
    private static final String TAG = "ClassifyListActivity";
    private RecyclerView titleRv, listRv;
    private List<String> tabData = new ArrayList<>();
    private ImageView classifyBack;
    private ClassifyTypeAdapter typeAdapter;
    private ClassifyListAdapter listAdapter;
    private int pos = 0;
    private RefreshLayout refreshLayout;
    private int num = 0;
    private List<ClassifyBean.BookBean> bookBeans = new ArrayList<>();

    @Override
    protected int bindPhoneLayout() {
        return R.layout.activity_classify_list;
    }

    @Override
    protected int bindPadLayout() {
        // On the pad layout, AutoSize converts density against a height of 640 dp (isBaseOnWidth
        // is false) before the same layout is returned, so dp values scale with the screen height.
        AutoSizeCompat.autoConvertDensityOfCustomAdapt(getResources(), new CustomAdapt() {
            @Override
            public boolean isBaseOnWidth() {
                return false;
            }

            @Override
            public float getSizeInDp() {
                return 640;
            }
        });
        return R.layout.activity_classify_list;
    }

    @Override
    protected void initView() {
        // Pads the root down by the status bar height so content starts below the bar; if the id
        // is absent, nothing is padded.
        ViewGroup content = getWindow().getDecorView().findViewById(R.id.classify_view);
        if (content != null) {
            content.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        bookBeans.clear();
        classifyBack = findViewById(R.id.classify_iv_back);
        refreshLayout = findViewById(R.id.smartRe);
        titleRv = findViewById(R.id.classify_Rv_view);
        listRv = findViewById(R.id.classify_Rv_list);
        tabData.clear();
    }

    @Override
    protected void initEvent() {
        classifyBack.setOnClickListener(view -> onBackPressed());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // "全部" is always index 0 and server names are appended after it, so the initial pos of 0
        // requests it.
        tabData.add("全部");
        // Starts asynchronously, and its UI-thread runnable cannot run until this method returns,
        // so typeAdapter and listAdapter exist by the time the callback uses them.
        getTitleData();
        titleRv.setLayoutManager(new LinearLayoutManager(ClassifyListActivity.this, LinearLayoutManager.HORIZONTAL, false));
        typeAdapter = new ClassifyTypeAdapter(ClassifyListActivity.this, tabData);
        titleRv.setAdapter(typeAdapter);
        // Marks "全部" as selected, matching pos 0.
        typeAdapter.setThisPosition(0);

        listRv.setLayoutManager(new LinearLayoutManager(ClassifyListActivity.this, LinearLayoutManager.VERTICAL, false));
        listAdapter = new ClassifyListAdapter(ClassifyListActivity.this, bookBeans);
        listRv.setAdapter(listAdapter);

        // Only load-more is used; pull-to-refresh stays off.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
                    // Ends the footer animation after a 2000 ms delay, whether or not the request
                    // has completed by then.
                    refreshLayout.finishLoadMore(2000);
                    loadMoreData();
                }
        );


        // The lambda parameter shadows the field, hence ClassifyListActivity.this.pos. A switch
        // starts the new category over at page 0: num is reset and the list is emptied, and the
        // adapter is updated before the fetch.
        typeAdapter.setOnItemClickListener(pos -> {
            ClassifyListActivity.this.pos = pos;
            typeAdapter.setThisPosition(pos);
            typeAdapter.notifyDataSetChanged();
            num = 0;
            bookBeans.clear();
            listAdapter.setData(bookBeans);
            getListData();
        });
    }

    /**
     * num is incremented before the request. If that page fails while the category is unchanged,
     * getListData decrements it again: for example, 2 becomes 3, the request fails, and num is
     * back at 2.
     */
    private void loadMoreData() {
        num++;
        getListData();
    }

    @Override
    protected void netConnected() {

    }

    @Override
    protected void netDisconnected() {

    }

    private void getTitleData() {
        HttpsApiClient_selbetix.getInstance().other_type_list(new ApiCallback() {
            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {
                // Without the server tabs, "全部" alone is listed.
                runOnUiThread(() -> {
                    Toast.makeText(ClassifyListActivity.this, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
                    // The book list is still loaded for the current pos.
                    getListData();
                });
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                String result = HttpByteToString.getResultString(apiResponse);
                // Gson yields null for an empty body, and the check below routes that case to
                // onFailure.
                ClassifyTabBean bean = new Gson().fromJson(result, ClassifyTabBean.class);
                if (bean == null || bean.getTypeList() == null) {
                    onFailure(apiRequest, null);
                    return;
                }
                runOnUiThread(() -> {
                    // Appending after "全部" keeps its index at 0, so pos and the current selection
                    // stay valid.
                    tabData.addAll(bean.getTypeList());
                    typeAdapter.setData(tabData);
                    getListData();
                });
            }
        });
    }

    private void getListData() {
        // tabData.get(pos) is the category sent to the server, "全部" included.
        Log.d(TAG, "onResponse: --" + tabData.get(pos));
        // Records the category this request was made for, so the callbacks can tell whether the
        // user has switched since.
        int requestPos = pos;
        // num is sent as the page number in string form; for example, page 0 goes as "0".
        HttpsApiClient_selbetix.getInstance().book_allBookList(String.valueOf(num), tabData.get(pos), new ApiCallback() {
            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {
                runOnUiThread(() -> {
                    Toast.makeText(ClassifyListActivity.this, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
                    // The page did not come: the next load asks for it again.
                    if (requestPos == pos) num--;
                });
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                String result = HttpByteToString.getResultString(apiResponse);
                Log.d(TAG, "onResponse: --" + result);
                ClassifyBean bean = new Gson().fromJson(result, ClassifyBean.class);
                if (bean == null || bean.getBook() == null) {
                    // A null bean or book list takes the failure path, which decrements num only
                    // if the category is unchanged.
                    onFailure(apiRequest, null);
                    return;
                }
                runOnUiThread(() -> {
                    // A late page of the category shown before is dropped.
                    if (requestPos != pos) return;
                    // An empty page means the category has no more books.
                    if (bean.getBook().size() == 0) {
                        // no more pages: stop loading and append an end marker item
                        refreshLayout.setEnableLoadMore(false);
                        ClassifyBean.BookBean bookBean = new ClassifyBean.BookBean();
                        bookBean.setLastItem(true);
                        bookBeans.add(bookBean);
                        listAdapter.setData(bookBeans);
                    } else {
                        // Load-more is re-enabled on every non-empty page, because an earlier
                        // category may have run out and turned it off.
                        refreshLayout.setEnableLoadMore(true);
                        // Appends to the same list the adapter was given, then passes that list to
                        // setData again.
                        bookBeans.addAll(bean.getBook());
                        listAdapter.setData(bookBeans);
                    }

                });
            }
        });
    }
}
