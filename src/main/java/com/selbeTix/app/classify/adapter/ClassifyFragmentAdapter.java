/*
 * Supplies a pager with one ClassifyFragment per tab string, building each fragment fresh and
 * passing its tab in the arguments under the key "tab". The page count is the size of whatever
 * list setFragmentList last installed, which starts out empty.
 */
package com.selbeTix.app.classify.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selbeTix.app.classify.ClassifyFragment;

import java.util.ArrayList;
import java.util.List;

public class ClassifyFragmentAdapter extends FragmentStatePagerAdapter {

    private List<String> tabs = new ArrayList<>();

    public ClassifyFragmentAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    public void setFragmentList(List<String> tabs) {
        // Keeps the caller's list itself rather than a copy, and does not call
        // notifyDataSetChanged, so the pager is not told about the change here.
        this.tabs = tabs;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        ClassifyFragment classifyFragment = new ClassifyFragment();
        Bundle bundle = new Bundle();
        // A position outside the list throws from tabs.get, so getCount must match the installed
        // list.
        bundle.putString("tab",tabs.get(position));
        classifyFragment.setArguments(bundle);
        return classifyFragment;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }
}
