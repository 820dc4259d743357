/*
 * Feeds a ViewPager2 one page per list entry, each page a new MediaFragment that reads its entry
 * from the arguments bundle. FragmentStateAdapter owns the fragments it gets and may destroy and
 * re-create them, so a page depends only on its position and the list.
 */
package adapter;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

import viewer.MediaFragment;

/**
 * Creates one new MediaFragment per entry, each given its entry under the "item" key.
 */
public class ImagePagerAdapter extends FragmentStateAdapter {

    /**
     * Kept as given, not copied.
     */
    private final List items;

    public ImagePagerAdapter(FragmentActivity activity, List items) {
        super(activity);
        this.items = items;
    }

    @Override
    public Fragment createFragment(int position) {
        Bundle bundle = new Bundle();
        // Every element must be Parcelable, or this cast fails.
        bundle.putParcelable("item", (Parcelable) this.items.get(position));
        Fragment fragment = new MediaFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getItemCount() {
        // The page count follows the list's size at the time of the call.
        return items.size();
    }
}
