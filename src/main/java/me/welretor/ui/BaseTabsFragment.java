/*
 * Hosts a swipeable set of child fragments, one per entry of the list that subclasses return from
 * getTabsForPager. Each entry pairs a fragment class with the Bundle passed to it as arguments.
 * onCreateView inflates the pager layout, builds a PagerAdapter over the child fragment manager
 * and wires it to both the ViewPager and the tab strip, which also forwards page changes back to
 * the adapter. Page selection records the selected position, and onDestroy tears the pages down
 * through hideViewPager.
 */
package me.welretor.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

public abstract class BaseTabsFragment extends BaseFragment {

    /**
     * Filled in onCreate, while onCreateView asks getTabsForPager again for the list the adapter
     * actually uses.
     */
    private List<Pair<Class<?>, Bundle>> mTabs;

    public static final String TAB_TITLE = "tabTitle";
    private ViewPager mViewPager;
    private PagerAdapter mTabsAdapter;
    private PagerSlidingTabStrip mPageIndicator;
    private int mSelectedFragmentPosition;
    private Menu mMenu;
    private MenuInflater mMenuInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this flag onCreateOptionsMenu is not called for this fragment, so the menu
        // rebuild in onPageSelected would have nothing to refresh.
        setHasOptionsMenu(true);

        mTabs = getTabsForPager();
        setSelectedFragmentPosition(0);
    }

    /**
     * Rebuilds the tag FragmentPagerAdapter gives the page it adds at a position, from the pager's
     * view id and the item id, which by default equals the position; hideViewPager relies on this
     * to find existing pages.
     */
    public static String makeFragmentName(int index) {
        return "android:switcher:" + R.id.pager + ":" + index;
    }

    /**
     * Does nothing before onCreateView has set the pager. Otherwise it hides and empties the
     * pager, then removes each page fragment the child manager still holds under its pager tag;
     * positions with no fragment yet are skipped.
     */
    public void hideViewPager() {
        if (mViewPager != null) {
            mViewPager.setVisibility(View.GONE);
            mViewPager.removeAllViews();

            // Every page of the pager's adapter is checked.
            int tabCount = getTabsAdapter().getCount();
            for (int i = 0; i < tabCount; i++) {

                // Looked up and removed through the child manager, which holds these pages.
                Fragment fragment = getChildFragmentManager().findFragmentByTag(makeFragmentName(i));
                if (fragment != null) {
                    getChildFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_singlepane_empty, container, false);

        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mViewPager.setVisibility(View.VISIBLE);

        // The adapter gets the child fragment manager so its pages are nested in this fragment and
        // can be found again by hideViewPager.
        setTabsAdapter(new PagerAdapter(getChildFragmentManager(), getActivity(), getTabsForPager()));
        mViewPager.setAdapter(getTabsAdapter());

        mPageIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.pager_indicator);
        mPageIndicator.setVisibility(View.VISIBLE);
        mPageIndicator.setViewPager(mViewPager);
        // The adapter is also the page-change listener, so swipes and tab taps both reach
        // onPageSelected.
        mPageIndicator.setOnPageChangeListener(getTabsAdapter());
        mPageIndicator.setThemeColor(UIUtils.getPrimaryColor(getActivity()));

        return view;
    }

    public abstract List<Pair<Class<?>, Bundle>> getTabsForPager();

    public class PagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        private final Context mContext;
        private List<Pair<Class<?>, Bundle>> mTabs;

        public PagerAdapter(FragmentManager fm, FragmentActivity activity, List<Pair<Class<?>, Bundle>> pages) {
            super(fm);
            mContext = activity;
            mTabs = pages;
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The base adapter calls this only when no fragment is tagged for this position yet;
            // the class is created by name with the tab's Bundle as its arguments.
            return Fragment.instantiate(mContext, mTabs.get(position).first.getName(), mTabs.get(position).second);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the TAB_TITLE entry of each tab's Bundle, so every tab needs a
            // non-null Bundle; a missing entry gives a null title.
            return mTabs.get(position).second.getString(TAB_TITLE);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The menu is rebuilt only when both the menu and inflater fields are non-null;
            // otherwise only the position is recorded.
            setSelectedFragmentPosition(position);
            if (mMenu != null) {
                if (mMenuInflater != null) {
                    onCreateOptionsMenu(mMenu, mMenuInflater);
                }
            }
        }

    }

    public PagerAdapter getTabsAdapter() {
        return mTabsAdapter;
    }

    public void setTabsAdapter(PagerAdapter tabsAdapter) {
        this.mTabsAdapter = tabsAdapter;
    }

    public void switchToPage(int pageId) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(pageId);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        hideViewPager();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public int getSelectedFragmentPosition() {
        return mSelectedFragmentPosition;
    }

    public void setSelectedFragmentPosition(int selectedFragmentPosition) {
        this.mSelectedFragmentPosition = selectedFragmentPosition;
    }

}
