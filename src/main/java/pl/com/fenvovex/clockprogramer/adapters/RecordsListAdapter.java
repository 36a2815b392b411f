/*
 * Backs a flat list of RecordModel rows, each drawn by RecordRowListView. Every row receives the
 * shared change and touch listeners and the two flags for showing days and end time. Each mutator
 * changes the list and then calls notifyDataSetChanged. Records are identified by getPos, both for
 * item ids and for matching in update.
 */
package pl.com.fenvovex.clockprogramer.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import pl.com.fenvovex.clockprogramer.listeners.RecordChangeListener;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;
import pl.com.fenvovex.clockprogramer.views.RecordRowListView;

public class RecordsListAdapter extends BaseAdapter {

    private boolean showDays;
    private boolean showEndTime;

    private Context mContext;
    private List<RecordModel> listAdapter;
    private RecordChangeListener mRecordChangeListener;
    private View.OnTouchListener mOnTouchListener;

    public RecordsListAdapter(Context context, List<RecordModel> listAdapter, RecordChangeListener recordChangeListener, View.OnTouchListener onTouchListener) {
        // By default, days are shown and the end time is hidden.
        this(context, listAdapter, recordChangeListener, onTouchListener, true, false);
    }

    public RecordsListAdapter(Context context, List<RecordModel> listAdapter, RecordChangeListener recordChangeListener, View.OnTouchListener onTouchListener, boolean showDays, boolean showEndTime) {
        this.showDays = showDays;
        this.showEndTime = showEndTime;
        mContext = context;
        // The adapter keeps this list object itself, so add, remove and sort change it directly;
        // updateList instead switches to a copy.
        this.listAdapter = listAdapter;
        this.mRecordChangeListener = recordChangeListener;
        this.mOnTouchListener = onTouchListener;
    }

    public void setShowDays(boolean showDays, boolean showEndTime) {
            this.showDays = showDays;
            this.showEndTime = showEndTime;
            notifyDataSetChanged();
    }

    public void addRecord(RecordModel recordModel) {
        // Duplicates are detected with contains, that is with equals. The list is redrawn even
        // when nothing was added.
        if (!this.listAdapter.contains(recordModel)) {
            this.listAdapter.add(recordModel);
        }
        notifyDataSetChanged();
    }

    public void updateList(List<RecordModel> listAdapter) {
        this.listAdapter = new ArrayList<>(listAdapter);
        notifyDataSetChanged();
    }

    public void removePos(int position) {
        // The index refers to the list's current order, which sortByDate may have changed since
        // the row was bound.
        listAdapter.remove(position);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        public CustomTextView mTxtTitle ;
        public ImageView mIvDel ;
        public ImageView mIvState ;
    }


    @Override
    public int getCount() {
        return listAdapter.size();
    }

    public void sortByDate() {
        // Each record becomes a date in the current year with month, day, hour and minute
        // replaced and seconds cleared. For example, 605 minutes becomes 10:05:00.000. The month
        // goes straight into Calendar.MONTH, which counts January as 0.
        Collections.sort(listAdapter, (r1, r2) -> {
            Calendar cal1 = Calendar.getInstance();
            cal1.set(Calendar.MONTH, r1.getDays().getMonth());
            cal1.set(Calendar.DAY_OF_MONTH, r1.getDays().getDay());
            cal1.set(Calendar.HOUR_OF_DAY, r1.getTimeMinutes() / 60);
            cal1.set(Calendar.MINUTE, r1.getTimeMinutes() % 60);
            cal1.set(Calendar.SECOND, 0);
            cal1.set(Calendar.MILLISECOND, 0);
            long date1 = cal1.getTime().getTime();

            Calendar cal2 = Calendar.getInstance();
            cal2.set(Calendar.MONTH, r2.getDays().getMonth());
            cal2.set(Calendar.DAY_OF_MONTH, r2.getDays().getDay());
            cal2.set(Calendar.HOUR_OF_DAY, r2.getTimeMinutes() / 60);
            cal2.set(Calendar.MINUTE, r2.getTimeMinutes() % 60);
            cal2.set(Calendar.SECOND, 0);
            cal2.set(Calendar.MILLISECOND, 0);
            long date2 = cal2.getTime().getTime();

            // All dates share the current year, so only month, day and time decide the order,
            // ascending. Comparing the longs and returning -1, 0 or 1 avoids casting a difference
            // to int.
            return (date1 > date2 ? 1 : (date1 == date2 ? 0 : -1));

        } );
        notifyDataSetChanged();
    }

    /**
     * Every record whose pos equals the new record's pos is replaced. If none matches, the list is
     * unchanged but still redrawn. Any exception during the scan is logged rather than thrown.
     */
    public void update(int position, RecordModel recordModel) {
        try {
            for (int i = 0; i < listAdapter.size(); ++i) {
                if (listAdapter.get(i).getPos() == recordModel.getPos()) {
                    listAdapter.set(i, recordModel);
                }
            }
        } catch (Exception e) {
            Log.e("RcordsListAdapter", "error update", e);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        if (v == null) {
            // A new row is built only when the list gives no recycled view; otherwise the recycled
            // one is rebound.
            v = new RecordRowListView(mContext);
        }
        ((RecordRowListView)v).bindData(listAdapter.get(position), mRecordChangeListener, position, mOnTouchListener, showDays, showEndTime);
        return v;
    }




    @Override
    public RecordModel getItem(int position) {
        return listAdapter.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The record's pos serves as its id, the same key update matches on.
        return listAdapter.get(position).getPos();
    }

}
