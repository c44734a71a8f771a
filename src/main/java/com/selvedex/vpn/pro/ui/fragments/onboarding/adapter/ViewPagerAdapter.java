/*
 * Feeds a ViewPager2 with one new ViewPagerItemFragment per OnboardVPData entry, passing that
 * entry in the fragment's arguments under "fragmentData", the key ViewPagerItemFragment reads
 * back.
 */
package com.selvedex.vpn.pro.ui.fragments.onboarding.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

import unnamed.KotlinIntrinsics;

public final class ViewPagerAdapter
extends FragmentStateAdapter {
    private final Fragment fa;
    /**
     * The list is held by reference, not copied, so getItemCount reflects the caller's list as it
     * changes.
     */
    private final List<OnboardVPData> list;

    public ViewPagerAdapter(Fragment fa, List<OnboardVPData> list) {
        super(fa);
        KotlinIntrinsics.checkNotNullParameter(fa, "fa");
        KotlinIntrinsics.checkNotNullParameter(list, "list");
        this.fa = fa;
        this.list = list;
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = new ViewPagerItemFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("fragmentData", list.get(position));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
