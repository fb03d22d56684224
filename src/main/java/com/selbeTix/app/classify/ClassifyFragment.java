/*
 * Page fragment that ClassifyActivity creates once for each category tab. BaseFragment inflates
 * its phone layout and passes the root to initView, which finds the list RecyclerView. It
 * implements IClassifyView, so it can serve as the view for a ClassifyPresenter.
 */
package com.selbeTix.app.classify;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selbeTix.app.R;
import com.selbeTix.app.base.BaseFragment;

public class ClassifyFragment extends BaseFragment implements IClassifyView {

    private RecyclerView mRecyclerView;


    @Override
    protected int bindPhoneLayout() {
        return R.layout.fragment_classify_content_layout;
    }

    @Override
    protected int bindPadLayout() {
        return 0;
    }

    @Override
    protected void initView(View view) {
        // Searches the inflated root because the fragment's own getView is not set until
        // onCreateView returns.
        mRecyclerView = view.findViewById(R.id.frag_classify_content_rv);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void getDataSuccess() {

    }

    @Override
    public void getDataFail() {

    }

    @Override
    public void netError() {

    }
}
