/*
 * Shows the stored records for one selected day, or for one date on the PCZ-529, narrowed to a
 * minute range from the seek view, and lets the user add, edit and delete them. Each change of
 * day, date, range or records calls bindDataFilter. It hands a copy of the app's record list to a
 * single-thread worker, where filter picks and sorts the matching records, adds the record still
 * in force from an earlier day and marks the one now running. A runnable posted to the main thread
 * then loads the result into the adapter. Horizontal flings over the view or its list step the
 * selected day, and bindData sets the device type, which decides between day checkboxes and the
 * date picker and how records are matched.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.adapters.RecordsListAdapter;
import pl.com.fenvovex.clockprogramer.dialogs.RecordDataDialog;
import pl.com.fenvovex.clockprogramer.listeners.RecordChangeListener;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;

public class RecordsFiltringDataView extends LinearLayout {
    private final String TAG = RecordsFiltringDataView.class.getSimpleName();
    /**
     * Starts as the PCZ-521 and is replaced by the connected device's id in bindData; checkRecord,
     * checkRecordOnlyDay and filter branch on whether it is the PCZ-529.
     */
    private int DEVICE_ID = CommonUtils.PCZ_521_ID;

    /**
     * Minimum horizontal travel in pixels that onFling needs before it changes the day; the
     * constant below is the fling speed it needs, in pixels per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 20;
    private static final int SWIPE_THRESHOLD_VELOCITY = 20;

    private LinearLayout mLlAddRecord;
    private SeekView mSeekView;
    private DaysCheckView mDaysCheckView;
    private CustomDatePickerView mDatePicker;
    ListView mLvRecords;
    private RelativeLayout mRllProgress;

    /**
     * Selected minute range of the day, both ends inclusive; 0 and 1440 mean the whole day, and
     * only then does filter add the carried-over record and mark the running one.
     */
    private int mMin;
    private int mMax;

    /**
     * Added as a list header in place of rows whenever a filtered list is empty.
     */
    private CustomTextView mHeaderNoData;

    private RecordsListAdapter mAdapter;


    /**
     * On the PCZ-529 a new date in the picker refilters the list for that date.
     */
    CustomDatePickerView.DateChangeListener dateChangeListener = new CustomDatePickerView.DateChangeListener() {
        @Override
        public void onDateChangeListener(int day, int month) {
            bindDataFilter();
        }
    };


    public RecordsFiltringDataView(final Context context) {
        super(context);
        init();
    }

    public RecordsFiltringDataView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflation comes first because both later steps look up child views of the inflated layout.
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_records_data, this, true);
        initControls();
        initEvents();
    }

    private void initControls() {

        mLvRecords = findViewById(R.id.lvRecords);

        mSeekView = findViewById(R.id.seekView);
        mSeekView.setTimeFormat();
        // 1440 minutes is one whole day, the same upper bound mMax starts with.
        mSeekView.setMaxValue(60 * 24);
        mMax = 60 * 24;
        mLlAddRecord = findViewById(R.id.llAddRecord);
        mDaysCheckView = findViewById(R.id.llDays);

        mHeaderNoData = new CustomTextView(getContext());
        mHeaderNoData.setText(R.string.no_data);
        int padding = (int) getContext().getResources().getDimension(R.dimen.offset_medium);
        mHeaderNoData.setPadding(padding, padding, padding, padding);
        mHeaderNoData.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue_dark));


        mRllProgress = findViewById(R.id.rllProgress);

        // One detector serves both onTouchListener and onTouchEvent, so flings over rows and over
        // the rest of the view act alike.
        gdt = new GestureDetector(getContext(), new GestureListener());

        // The adapter starts empty and is filled by the first refilter.
        mAdapter = new RecordsListAdapter(getContext(), new ArrayList<RecordModel>(), recordChangeListener, onTouchListener);
        mLvRecords.setAdapter(mAdapter);


        mDatePicker = findViewById(R.id.datePicker);
    }

    private void initEvents() {
        mLlAddRecord.setOnClickListener(onClickListener);
        mSeekView.setOnDataSeekChange(onDataSeekChange);
        mDaysCheckView.setOnChangeDayInterface(onChangeDayInterface);

        setOnTouchListener(onTouchListener);

        mLvRecords.setOnTouchListener(onTouchListener);

        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts January as 0, so one is added before passing the month to the
        // picker.
        mDatePicker.bindData(now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH) + 1, dateChangeListener);
    }

    OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // Returns the detector's answer; false leaves the event to the touched view, so the
            // list keeps scrolling.
            if (gdt != null)
                return gdt.onTouchEvent(event);
            else return false;
        }
    };

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Returning true even without a fling keeps this view receiving the rest of the gesture
        // after ACTION_DOWN, which the detector needs to see a fling at all.
        gdt.onTouchEvent(event);

        return true;
    }

    GestureDetector gdt;

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            Log.e(TAG, "onFling () ");
            if (e1 != null && e2 != null) {

                // Only nearly horizontal flings count. Example: from x 300 to x 250 with 10 px
                // vertical travel and speed 500 is a swipe to the left and selects the next day,
                // while from 250 to 300 selects the previous one.
                if (Math.abs(e1.getY() - e2.getY()) < 30) {
                    if ((e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {

                        Log.e(TAG, "next");
                        mDaysCheckView.nextDay();

                        return true;

                    } else if ((e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {

                        Log.e(TAG, "prev");
                        mDaysCheckView.prevDay();

                        return true;
                    }
                }
            }
            return false;
        }

    }


    /**
     * Chooses the date picker for the PCZ-529 and the day checkboxes otherwise, and passes
     * showDays and showEndTime straight to the adapter before refiltering.
     */
    public void bindData(boolean showDays, boolean showEndTime) {
        DeviceModel deviceModel = PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel();

        mAdapter.setShowDays(showDays, showEndTime);

        DEVICE_ID = deviceModel.getDeviceId();
        if (DEVICE_ID == CommonUtils.PCZ_529_ID) {
            mDatePicker.setVisibility(VISIBLE);
            mDaysCheckView.setVisibility(GONE);
        } else {
            mDatePicker.setVisibility(GONE);
            mDaysCheckView.setVisibility(VISIBLE);
        }


        bindDataFilter();
    }

    ExecutorService executor = null;

    /**
     * Runs filter off the main thread for the selected day and keeps the progress overlay visible
     * until the posted update has loaded the result.
     */
    private void filteringDataByDayOfWeek(List<RecordModel> list) {
        // Each refilter shuts down the previous worker and drops its queued list update; a worker
        // that is still filtering posts its update anyway, so an update is applied only while its
        // worker is still the current one and an older result never overwrites a newer one.
        ExecutorService previous = executor;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }

        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }

        ExecutorService worker = executor = Executors.newSingleThreadExecutor();

        // Both days are read here on the main thread, so the worker uses the selection as it was
        // when the refilter started.
        final int day = mDaysCheckView.getDay();

        int actualDay = mDaysCheckView.acctualDay();

        // The worker gets its own list, so listeners may change the app's list while it runs; the
        // records themselves are shared, and filter's setActual changes them.
        List<RecordModel> items = new ArrayList<>(list);

        mRllProgress.setVisibility(VISIBLE);

        executor.execute(() -> {
            // Waits until an earlier run has ended, so two runs never write the shared position
            // and the records' actual flags at once. A newer run interrupts this wait.
            try {
                if (previous != null) previous.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return;
            }
            // filter overwrites this with the running record's index, or leaves -1 when there is
            // none.
            acktualRunningPos = -1;

            final List<RecordModel> newList = filter(day, actualDay, acktualRunningPos, items);


            Runnable uiUpdate = runnable = () -> {
                if (executor != worker) {
                    return;
                }
                mAdapter.updateList(newList);
                mLvRecords.removeHeaderView(mHeaderNoData);
                // An empty result shows the no-data header instead of rows.
                if (mAdapter.getCount() == 0) {
                    try {
                        mLvRecords.addHeaderView(mHeaderNoData);
                    } catch (Exception ex) {
                    }
                }
                mRllProgress.setVisibility(GONE);
                if (acktualRunningPos != -1) {
                    // The scroll is posted again so it runs after the list has handled the new
                    // data.
                    mLvRecords.post(new Runnable() {
                        @Override
                        public void run() {
                            mLvRecords.smoothScrollToPosition(acktualRunningPos);
                        }
                    });
                }
            };

            handler.post(uiUpdate);
        });
        // The worker's thread ends once this one run is done.
        executor.shutdown();

    }

    /**
     * Bound to the main looper, so the worker's updates run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The last posted update, kept so the next refilter can remove it before it runs.
     */
    Runnable runnable = null;

    /**
     * Returns the records of day sorted by start time, with day numbers 1 to 7, reading mMin, mMax
     * and DEVICE_ID. As its last step it stores the running record's index in acktualRunningPos.
     */
    private List<RecordModel> filter(int day, int actualDay, int actualPos, List<RecordModel> list) {
        List<RecordModel> receivedList = new ArrayList<>();

        Log.e("TEST", " MIN=" + mMin + ", min=" + mMax);
        boolean isFilteredSeek = false;
        // Any range narrower than the whole day turns off the carry-over and the running mark
        // below.
        if (mMin != 0)
            isFilteredSeek = true;
        if (mMax != 60 * 24)
            isFilteredSeek = true;

        RecordModel prevRecord = null;

        // Day 1 wraps to 7.
        int prevDay = day - 1;
        if (prevDay == 0)
            prevDay = 7;

        try {
            for (int i = 0; i < list.size(); i++) {

                // Every record is cleared first, so only the one found below stays marked.
                list.get(i).setActual(false);

                // Records without days match no day and are skipped.
                if (list.get(i).getDays() == null)
                    continue;

                if (checkRecord(list.get(i), day)) {
                    receivedList.add(list.get(i));

                }
                // Among the previous day's records (also those of this day), the latest start
                // time is kept as the candidate still in force at midnight.
                if (checkRecord(list.get(i), prevDay)) {

                    if (prevRecord != null) {
                        if (prevRecord.getTimeMinutes() < list.get(i).getTimeMinutes()) {
                            prevRecord = list.get(i);
                        }
                    } else
                        prevRecord = list.get(i);

                }
            }
        } catch (Exception ex) {
        }

        Collections.sort(receivedList, RecordModel.ASCENDING_TIME_COMPARATOR);

        if (!isFilteredSeek) {
            // the latest record of an earlier day is still in force at the start of this day; the
            // PCZ-529's records are for one date each, so it has no carry-over
            if (DEVICE_ID == CommonUtils.PCZ_529_ID) {
            } else if (receivedList.size() >= 1) {
                // A record at minute 0 already starts the day, so nothing is carried over then.
                // Example: today's first record at 360 and the previous day's latest at 1320 give
                // the list 1320, 360.
                if (prevRecord != null && receivedList.get(0).getTimeMinutes() > 0) {
                    receivedList.add(0, prevRecord);
                } else {
                    // If no matching record is found for prevDay, the search goes further back
                    // through getPrevRecord.
                    prevRecord = getPrevRecord(prevDay, list);
                    if (prevRecord != null && receivedList.get(0).getTimeMinutes() > 0) {
                        receivedList.add(0, prevRecord);
                    }
                }
            } else if (receivedList.size() == 0) {
                // A day with no records of its own shows only the one carried over from an earlier
                // day.
                if (prevRecord != null) {
                    receivedList.add(prevRecord);
                } else {
                    prevRecord = getPrevRecord(prevDay, list);
                    if (prevRecord != null)
                        receivedList.add(prevRecord);
                }
            }


            try {
                Calendar c = Calendar.getInstance();

                // Minutes since midnight, e.g. 9:30 gives 570.
                int minutes = c.get(Calendar.MINUTE) + c.get(Calendar.HOUR_OF_DAY) * 60;
                // For today, the last record starting at or before now is running. Example: list
                // 1320 (carried), 360, 720 at minute 570 gives index 1; at minute 300 it gives
                // index 0, the carried record.
                if (day == actualDay) {
                    actualPos = -1;

                    Log.d(TAG, "actual time: " + minutes);
                    for (int i = 0; i < receivedList.size(); i++) {

                        if (minutes >= receivedList.get(i).getTimeMinutes()) {
                            actualPos = i;
                        } else {

                            break;
                        }
                    }
                    if (actualPos != -1) {
                        receivedList.get(actualPos).setActual(true);
                    }
                } else {
                    // For another day, its first row is marked only if prevRecord also matches
                    // today and has started by now.
                    if (prevRecord != null && receivedList.size() > 0 && checkRecordOnlyDay(prevRecord, actualDay)) {

                        if ((prevRecord.getTimeMinutes() <= minutes)) {
                            receivedList.get(0).setActual(true);
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }

        // Stays -1, as passed in by the caller, when the range is narrowed or the shown day is not
        // today.
        acktualRunningPos = actualPos;
        return receivedList;

    }

    // Goes back day by day, up to a week, and returns the latest record of the first day that has any.
    private RecordModel getPrevRecord(int day, List<RecordModel> list) {
        RecordModel foundRecord = null;
        for (int i = 0; i < 7; i++) {

            // The first day checked is two before the shown one: called with 7 it checks 6, 5, 4,
            // 3, 2, 1 and last 7.
            day--;
            if (day == 0)
                day = 7;

            try {
                for (int j = 0; j < list.size(); j++) {
                    // Unlike checkRecord this ignores the minute range.
                    if (checkRecordOnlyDay(list.get(j), day)) {


                        if (foundRecord != null) {
                            if (foundRecord.getTimeMinutes() < list.get(j).getTimeMinutes()) {
                                foundRecord = list.get(j);
                            }
                        } else
                            foundRecord = list.get(j);
                    }
                }
            } catch (Exception ex) {
                // An exception ends the search with whatever has been found so far.
                break;
            }

            if (foundRecord != null)
                break;
            else
                continue;
        }

        return foundRecord;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            RecordDataDialog dialog = new RecordDataDialog(getContext(), recordChangeListener, false, true);

            int pos = ((PczConfiguratorApp) ((Activity) getContext()).getApplication()).getFirstItem();
            // When getFirstItem gives -1 the new record takes the number after the last one: 5
            // records give 6.
            if (pos == -1)
                pos = PczConfiguratorApp.getPczConfiguratorApp(getContext()).getRecords().size() + 1;


            // maxRecords of -1 means no limit; with maxRecords 6, number 6 opens the dialog and 7
            // shows the too-many toast.
            if (maxRecords == -1 || maxRecords >= pos) {
                int currDeviceId = PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDeviceId();
                boolean isEditSigParamText = true;
                // On the PCZ-527 the dialog opens with the signal parameter text not editable.
                if (currDeviceId == CommonUtils.PCZ_527_ID) {
                    isEditSigParamText = false;
                }
                dialog.bindData(String.format(getContext().getString(R.string.record), String.valueOf(pos)), pos, isEditSigParamText, false);
                dialog.show();
            } else {
                Toast.makeText(getContext(), R.string.add_weekly_to_much, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Shared by the add dialog and the adapter rows; keeps the app's record list, its
     * deleted-number set and its update flag in step with edits.
     */
    RecordChangeListener recordChangeListener = new RecordChangeListener() {

        @Override
        public void onUpdateRecordModel(final RecordModel recordModel, final int pos) {

            // Records are matched by getPos, their record number, not by list index; the loop does
            // not stop, so the last match wins.
            int posToUpdateDataModel = -1;
            for (int i = 0; i < PczConfiguratorApp.getPczConfiguratorApp(getContext()).getRecords().size(); i++) {
                if (recordModel.getPos() == PczConfiguratorApp.getPczConfiguratorApp(getContext()).getRecords().get(i).getPos()) {
                    posToUpdateDataModel = i;
                }
            }

            if (posToUpdateDataModel != -1) {
                PczConfiguratorApp app = ((PczConfiguratorApp) ((Activity) getContext()).getApplication());

                PczConfiguratorApp.getPczConfiguratorApp(getContext()).getRecords().set(posToUpdateDataModel, recordModel);
                // The flag makes setVisibility refilter the next time this view is shown.
                PczConfiguratorApp.getPczConfiguratorApp(getContext()).setUpdateList(true);

                PczConfiguratorApp.getPczConfiguratorApp(getContext()).getRecords().set(posToUpdateDataModel, recordModel);

                // Only the adapter row at pos changes and there is no refilter, so an edited
                // record keeps its row until the next refilter.
                mAdapter.update(pos, recordModel);
            }
        }

        @Override
        public void onNewRecordModel(final RecordModel recordModel) {
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).setUpdateList(true);
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getRecords().add(recordModel);
            // A new record's number leaves the deleted set, while a deletion adds it back.
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).removeDeletedItem(recordModel.getPos());
            bindDataFilter();
        }

        @Override
        public void onDeleteRecord(final RecordModel recordModel, final int pos) {
            int posToUpdateDataModel = -1;
            for (int i = 0; i < PczConfiguratorApp.getPczConfiguratorApp(getContext()).getRecords().size(); i++) {
                if (recordModel.getPos() == PczConfiguratorApp.getPczConfiguratorApp(getContext()).getRecords().get(i).getPos()) {
                    posToUpdateDataModel = i;
                }
            }

            if (posToUpdateDataModel != -1) {
                PczConfiguratorApp app = ((PczConfiguratorApp) ((Activity) getContext()).getApplication());

                PczConfiguratorApp.getPczConfiguratorApp(getContext()).getRecords().remove(posToUpdateDataModel);

                ((PczConfiguratorApp) ((Activity) getContext()).getApplication()).addDeletedItem(recordModel.getPos());

                PczConfiguratorApp.getPczConfiguratorApp(getContext()).setUpdateList(true);

            }

            // Refilters even when no record with that number was found.
            bindDataFilter();
        }
    };

    private final SeekView.OnDataSeekChange onDataSeekChange = new SeekView.OnDataSeekChange() {
        @Override
        public void onChangeValue(final int min, final int max) {
            // The new range applies to every later refilter until the seek view changes it again.
            mMin = min;
            mMax = max;
            bindDataFilter();
        }
    };


    private final DaysCheckView.OnChangeDayInterface onChangeDayInterface = new DaysCheckView.OnChangeDayInterface() {

        @Override
        public void onChangeDay(final int day) {

            bindDataFilter();

        }
    };

    /**
     * Index of the running record in the last filtered list, written by filter on the worker and
     * read by the posted update to scroll to it; -1 means none.
     */
    int acktualRunningPos = -1;
    /**
     * Upper limit on the record number the add button accepts; -1 means no limit.
     */
    public int maxRecords = -1;

    private void bindDataFilter() {
        // The no-data header is removed before each refilter; the list update posted by the worker
        // removes it again before adding it for an empty list, so an earlier update that still
        // runs can neither show it twice nor leave it above the records of a later list.
        mLvRecords.removeHeaderView(mHeaderNoData);
        filteringDataByDayOfWeek(PczConfiguratorApp.getRecords());
    }

    /**
     * Both range ends are inclusive. On the PCZ-529 the day argument is unused, and the record's
     * date must equal the picker's day and month.
     */
    private boolean checkRecord(RecordModel recordModel, int day) {
        if (DEVICE_ID != CommonUtils.PCZ_529_ID) {
            if (recordModel.getTimeMinutes() <= mMax && recordModel.getTimeMinutes() >= mMin) {
                if (recordModel.checkDay(day)) {
                    return true;
                }
            }
        } else {
            int bufDay = mDatePicker.getDayOfMonth();
            int bufMonth = mDatePicker.getMonth();

            if (recordModel.getTimeMinutes() <= mMax && recordModel.getTimeMinutes() >= mMin) {
                if (recordModel.getDays().getDay() == bufDay && recordModel.getDays().getMonth() == bufMonth) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same match as checkRecord without the minute range, used when looking for a record carried
     * over from an earlier day.
     */
    private boolean checkRecordOnlyDay(RecordModel recordModel, int day) {
        if (DEVICE_ID != CommonUtils.PCZ_529_ID) {
            if (recordModel.checkDay(day)) {
                return true;
            }
        } else {
            int bufDay = mDatePicker.getDayOfMonth();
            int bufMonth = mDatePicker.getMonth();

            if (recordModel.getDays().getDay() == bufDay && recordModel.getDays().getMonth() == bufMonth) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setVisibility(final int visibility) {
        // Refilters only when the view is shown and the app's update flag is set; the flag is
        // cleared first, so a later show does not refilter again.
        if (visibility == VISIBLE) {
            if (PczConfiguratorApp.getPczConfiguratorApp(getContext()).isUpdateList()) {
                PczConfiguratorApp.getPczConfiguratorApp(getContext()).setUpdateList(false);
                bindDataFilter();
            }
        }
        super.setVisibility(visibility);
    }


}
