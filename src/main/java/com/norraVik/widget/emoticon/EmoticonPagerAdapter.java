/*
 * Supplies the emoticon panel's pages. Each position becomes a new EmoticonFragment tied to the
 * panel, with the position passed as its key_type argument. The page count is fixed at
 * construction.
 */
package com.norraVik.widget.emoticon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norraVik.activity.BaseActivity;

class EmoticonPagerAdapter extends FragmentStatePagerAdapter {

    private EmoticonPanel panel;
    private int pageCount;

    EmoticonPagerAdapter(BaseActivity baseActivity, EmoticonPanel listener, int size) {
        super(baseActivity.getSupportFragmentManager());
        this.panel = listener;
        pageCount = size;
    }

    @Override
    public Fragment getItem(int position) {
        EmoticonFragment emoticonFragment = new EmoticonFragment(panel);
        Bundle bundle = new Bundle();
        // The page position doubles as the fragment type: page 0 small faces, page 1 emoji, page 2
        // the list whose first item uses a special view.
        bundle.putInt("key_type",position);
        emoticonFragment.setArguments(bundle);
        return emoticonFragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
