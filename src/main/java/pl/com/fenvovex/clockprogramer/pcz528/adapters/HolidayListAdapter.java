/*
 * Backs a ListView of HolidayDate rows drawn by DateHolidayRowListView, editing the caller's list
 * in place. Unlike the other list adapters, it keeps the list sorted by calendar day. Both
 * addRecord and update re-sort before calling notifyDataSetChanged, so positions always refer to
 * the sorted order.
 */
package pl.com.fenvovex.clockprogramer.pcz528.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.com.fenvovex.clockprogramer.pcz528.model.HolidayDate;
import pl.com.fenvovex.clockprogramer.pcz528.views.DateHolidayRowListView;

public class HolidayListAdapter extends BaseAdapter {

    private Context mContext;
    private List<HolidayDate> listAdapter;
    private DateHolidayRowListView.HolidayDateChangeListener holidayDateChangeListener;
    private View.OnTouchListener mOnTouchListener;

    public HolidayListAdapter(Context context, List<HolidayDate> list, DateHolidayRowListView.HolidayDateChangeListener dateChangeListener, View.OnTouchListener onTouchListener) {
        mContext = context;
        listAdapter = list;
        holidayDateChangeListener = dateChangeListener;
        mOnTouchListener = onTouchListener;
    }


    /**
     * A duplicate, judged by HolidayDate.equals, skips both the insert and the sort, but the list
     * is still refreshed.
     */
    public void addRecord(HolidayDate holidayDate) {
        if (!listAdapter.contains(holidayDate)) {
            listAdapter.add(holidayDate);
            // Sorts on the key month*31+day, which gives each date its own slot while day stays
            // within 1..31. For example, month 3 day 14 gives 3*31+14=107 and month 4 day 1 gives
            // 4*31+1=125, so the first sorts ahead of the second even though its day is larger.
            Collections.sort(listAdapter, new Comparator<HolidayDate>() {
                @Override
                public int compare(HolidayDate holidayDate, HolidayDate t1) {
                    return holidayDate.month * 31 + holidayDate.day - (t1.month * 31 + t1.day);
                }
            });
        }
        notifyDataSetChanged();
    }

    /**
     * pos indexes the sorted list, as shown, not the order in which entries were added.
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
    public HolidayDate getItem(int position) {
        return listAdapter.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions in sorted order, so they change after any insert, update or removal.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null)
            view = new DateHolidayRowListView(mContext);
        ((DateHolidayRowListView) view).bindData(listAdapter.get(position), holidayDateChangeListener, position, mOnTouchListener);
        return view;
    }

    /**
     * After set, the re-sort can move the edited entry away from pos, so a caller holding pos must
     * not assume it still points at that entry.
     */
    public void update(HolidayDate holidayDate, int pos) {
        listAdapter.set(pos, holidayDate);
        Collections.sort(listAdapter, new Comparator<HolidayDate>() {
            @Override
            public int compare(HolidayDate holidayDate, HolidayDate t1) {
                return holidayDate.month * 31 + holidayDate.day - (t1.month * 31 + t1.day);
            }
        });
        notifyDataSetChanged();
    }
}
