package app.gallery;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.j_2;

import java.util.List;

import pager.FragmentPagerBase;
import viewer.MediaFragment;

/**
 * Creates one new MediaFragment per entry, each given its entry under the "item" key.
 */
public class MediaPagerAdapter extends FragmentPagerBase {

    private final List items;

    public MediaPagerAdapter(j_2 fm, List items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        // Every element must be Parcelable, or this cast fails.
        bundle.putParcelable("item", (Parcelable) this.items.get(position));
        Fragment fragment = new MediaFragment();
        fragment.H1(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
