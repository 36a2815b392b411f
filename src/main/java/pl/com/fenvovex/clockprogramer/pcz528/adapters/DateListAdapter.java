/*
 * Backs a ListView of DateRange rows, each drawn by a DateRangeRowListView that receives the
 * entry, its position, and the shared change and touch listeners. The adapter edits the list it
 * was given in place, so the caller's list and the shown rows are one data set. Each edit method
 * ends with notifyDataSetChanged, which makes the list redraw.
 */
package pl.com.fenvovex.clockprogramer.pcz528.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import pl.com.fenvovex.clockprogramer.pcz528.model.DateRange;
import pl.com.fenvovex.clockprogramer.pcz528.views.DateRangeRowListView;

public class DateListAdapter extends BaseAdapter {

    private Context mContext;
    private List<DateRange> listAdapter;
    private DateRangeRowListView.RangeDateChangeListener rangeDateChangeListener;
    private View.OnTouchListener mOnTouchListener;

    public DateListAdapter(Context context, List<DateRange> list, DateRangeRowListView.RangeDateChangeListener rangeDateChangeListener, View.OnTouchListener onTouchListener) {
        mContext = context;
        listAdapter = list;
        this.rangeDateChangeListener = rangeDateChangeListener;
        mOnTouchListener = onTouchListener;
    }


    /**
     * The contains check goes through DateRange.equals, so an equal range is not added a second
     * time, but the list is still refreshed.
     */
    public void addRecord(DateRange dateRange) {
        if (!listAdapter.contains(dateRange))
            listAdapter.add(dateRange);
        notifyDataSetChanged();
    }

    /**
     * List.remove(int) throws if pos is outside 0..size-1; rows after pos move up by one.
     */
    public void removePos(int pos) {
        listAdapter.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listAdapter.size();
    }

    @Override
    public DateRange getItem(int position) {
        return listAdapter.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so an id shifts whenever an earlier row is removed.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled view is cast without a check, which holds because this adapter only ever
        // creates DateRangeRowListView rows.
        if (view == null)
            view = new DateRangeRowListView(mContext);
        ((DateRangeRowListView) view).bindData(listAdapter.get(position), rangeDateChangeListener, position, mOnTouchListener);
        return view;

    }

    /**
     * Replaces the entry at pos in place; the order is unchanged because this list is never
     * sorted.
     */
    public void update(DateRange dateRange, int pos) {
        listAdapter.set(pos, dateRange);
        notifyDataSetChanged();
    }
}
