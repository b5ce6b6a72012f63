/*
 * Supplies one HomeToysListFragment page per room category to a ViewPager, titled with the
 * category's name. Every fragment is built up front in the constructor from the category ids. The
 * page count is fixed at the list size when the adapter is created.
 */
package com.pridatra.catchtoy.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pridatra.catchtoy.bean.HomeRoomCategoryEntity;
import com.pridatra.catchtoy.fragment.HomeToysListFragment;

import java.util.ArrayList;
import java.util.List;

public class RoomCategoryPagerAdapter extends FragmentPagerAdapter {
    private int count;
    private Context context;
    private List<HomeRoomCategoryEntity> roomCategories;
    private List<HomeToysListFragment> fragments;

    public RoomCategoryPagerAdapter(Context context, FragmentManager fm, List<HomeRoomCategoryEntity> roomCategories) {
        super(fm);
        this.context = context;
        this.roomCategories = roomCategories;
        // Taken once here, so categories added to the list later change neither the page count nor
        // the set of fragments.
        this.count = roomCategories.size(); //分类个数

        //依据游戏分类个数建立相应个数的Fragment
        fragments = new ArrayList<>();
        for (HomeRoomCategoryEntity category: roomCategories) {
            //加入新的fragment
            fragments.add(HomeToysListFragment.newInstance(category.getId()));
        }

    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return roomCategories.get(position).getName();
    }

    @Override
    public int getCount() {
        return count;
    }
}
