/*
 * Gives a view pager one page per fragment in the list, in list order. FragmentPagerAdapter calls
 * getItem only for positions it has no fragment for yet, so the list should hold one instance per
 * page.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {
    // 存放{@link Fragment}的集合
    private List<Fragment> fragments;

    public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    // 获取指定位置的条目
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    // 获取条目个数
    @Override
    public int getCount() {
        return fragments.size();
    }
}
