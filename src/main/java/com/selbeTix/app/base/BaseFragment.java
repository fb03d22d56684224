/*
 * Fragment counterpart of BaseActivity. onCreateView inflates the phone or pad layout without
 * attaching it to the container. It then runs initView with the inflated root, initEvent and
 * initData, in that order, before returning the root.
 */
package com.selbeTix.app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selbeTix.app.common.CommonConstant;
import com.selbeTix.app.common.DeviceTypeConstant;

public abstract class BaseFragment extends Fragment {

    protected BaseActivity mActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not extend BaseActivity, so
        // every host of these fragments must extend it.
        mActivity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view;
        // device type 1 is the phone layout, everything else uses the pad layout
        if (CommonConstant.CURRENT_DEVICE_TYPE == DeviceTypeConstant.DEVICE_TYPE_PHONE) {
            view = inflater.inflate(bindPhoneLayout(), container, false);
        } else {
            view = inflater.inflate(bindPadLayout(), container, false);
        }
        initView(view);
        initEvent();
        // Unlike the activity base, this passes the fragment's real saved state, which is null on
        // first creation.
        initData(savedInstanceState);
        return view;
    }

    protected abstract int bindPhoneLayout();

    protected abstract int bindPadLayout();

    protected abstract void initView(View view);

    protected abstract void initEvent();

    protected abstract void initData(Bundle savedInstanceState);


}
