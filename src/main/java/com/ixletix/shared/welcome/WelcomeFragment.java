/*
 * Shows a two-page intro carousel with a dot indicator. A nested adapter creates Intro1Fragment
 * for page 0 and Intro2Fragment for any other page through the child fragment manager. The root
 * view consumes every touch that reaches it.
 */
package com.ixletix.shared.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixletix.R;
import com.ixletix.shared.data.HealthDayData;
import com.ixletix.shared.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WelcomeFragment extends Fragment {

    private ViewPager viewPager;
    private DetailsFragmentPagerAdapter viewPagerAdapter;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base onCreateView returns null unless a layout id was passed to the Fragment
        // constructor, so the layout is normally inflated here.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_welcome, container, false);
        }

        viewPager = rootView.findViewById(R.id.viewpager);
        CirclePageIndicator indicator = rootView.findViewById(R.id.indicator);

        // Returning true consumes every touch that reaches the root, so touches do not fall
        // through to views behind this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        Date date = Calendar.getInstance().getTime();
        List<HealthDayData> days = new ArrayList<HealthDayData>();
        HealthDayData dayData = new HealthDayData();
        dayData.setName("Today");
        dayData.setDate(date);
        days.add(dayData);


        // The child fragment manager makes the intro pages belong to this fragment, so they are
        // removed along with it.
        viewPagerAdapter = new DetailsFragmentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        // A limit of 3 is larger than the two pages, so both stay loaded once created.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        indicator.setViewPager(viewPager);

        return rootView;
    }


    /**
     * mChildCount is fixed at 2, so the pager only ever asks for positions 0 and 1.
     */
    private class DetailsFragmentPagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager mFragmentManager;
        private int mChildCount;

        public DetailsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
            mChildCount = 2;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
               return  new Intro1Fragment();
            } else {
                return new Intro2Fragment();
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            return mChildCount;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        public Fragment findFragmentByPosition(ViewPager viewPager, int position) {
            // instantiateItem returns the fragment already held for that position, or creates one
            // through getItem when none exists.
            return (Fragment)this.instantiateItem(viewPager, position);
        }

    }


}
