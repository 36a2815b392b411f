/*
 * Feeds a ViewPager2 from a caller-built list of page fragments. createFragment hands back the
 * stored instance for each position rather than building a new one, so the list order is the page
 * order.
 */
package pl.com.fenvovex.clockprogramer.pcz528;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

import pl.com.fenvovex.clockprogramer.pcz528.page.BasePczFragment;

public class ViewPagerFragmentAdapter extends FragmentStateAdapter {

    /**
     * getFragments returns this same list, not a copy, so edits made through it change the pages
     * without notifying the pager.
     */
    private ArrayList<BasePczFragment> fragments = new ArrayList<>();

    public ViewPagerFragmentAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public BasePczFragment createFragment(int position) {
        return fragments.get(position);
    }

    /**
     * Does not call notifyDataSetChanged, so a page added after the pager has read the item count
     * is not announced to it.
     */
    public void addFragment(BasePczFragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    public ArrayList<BasePczFragment> getFragments() {
        return fragments;
    }
}
