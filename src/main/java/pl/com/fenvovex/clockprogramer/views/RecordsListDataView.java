/*
 * Shows the app's shared record list, keeping records that have days set, sorted by position, and
 * marks and scrolls to the record that is running now today. Records live in the list held by
 * PczConfiguratorApp. recordChangeListener is given to both the adapter and the add dialog; it
 * edits that shared list, raises the app's changed-list flag and refilters. Filtering runs on a
 * one-shot background executor and posts its result to the main thread, where only the newest run
 * may touch the adapter. Becoming visible also triggers a refilter.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.adapters.RecordsListAdapter;
import pl.com.fenvovex.clockprogramer.dialogs.RecordDataDialog;
import pl.com.fenvovex.clockprogramer.listeners.RecordChangeListener;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;

public class RecordsListDataView extends LinearLayout {
    private final String TAG = RecordsListDataView.class.getSimpleName();

    private LinearLayout mLlAddRecord;
    private ListView mLvRecords;
    private RelativeLayout mRllProgress;

    /**
     * Starts empty and is filled only by the posted result of a filter run or by single-row
     * updates from onUpdateRecordModel.
     */
    private RecordsListAdapter mAdapter;
    private CustomTextView mHeaderNoData;


    public RecordsListDataView(Context context) {
        super(context);
        init();
    }

    public RecordsListDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // init controlls
    protected void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Attaches the inflated children to this view, so findViewById in initControls finds them;
        // it must run before initControls.
        inflater.inflate(R.layout.view_records_list_data, this, true);
        initControls();
        initEvents();
    }

    /**
     * Init main controlls
     */
    private void initControls() {
        mLvRecords = findViewById(R.id.lvRecords);
        mLlAddRecord = findViewById(R.id.llAddRecord);
        // The no-data header is built in code rather than inflated. A filter run adds it only when
        // it yields no rows, and bindDataFilter removes it first, so it never stays above real
        // rows.
        mHeaderNoData = new CustomTextView(getContext());
        mHeaderNoData.setText(R.string.no_data);
        int padding = (int)getContext().getResources().getDimension(R.dimen.offset_medium);
        mHeaderNoData.setPadding(padding, padding, padding, padding);
        mHeaderNoData.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue_dark));
        mRllProgress = findViewById(R.id.rllProgress);

        // Passing recordChangeListener lets edits and deletions started from a row come back
        // through the same handlers as the add dialog.
        mAdapter = new RecordsListAdapter(getContext(), new ArrayList<>(), recordChangeListener, null);
        mLvRecords.setAdapter(mAdapter);
    }

    /**
     * Init main events
     */

    private void initEvents() {
        mLlAddRecord.setOnClickListener(onClickListener);
    }

    public void bindDataFilter(){
        mLvRecords.removeHeaderView(mHeaderNoData);
        filteringDataByDayOfWeek(getAcctualDay());
    }

    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            RecordDataDialog recordDataDialog = new RecordDataDialog(getContext(), recordChangeListener, false, true);
            // The new record's position is getFirstItem's value, or, when that is -1, one past the
            // current record count; e.g. 5 records give position 6. The same number fills the
            // dialog title through the record string.
            int iPos = ((PczConfiguratorApp)((Activity)getContext()).getApplication()).getFirstItem();
            if(iPos == -1){
                iPos = PczConfiguratorApp.getPczConfiguratorApp(getContext()).getRecords().size() + 1;
            }
            int deviceId = PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDeviceId();
            // The third argument is true for every device id except CommonUtils.PCZ_527_ID.
            recordDataDialog.bindData(String.format(getContext().getString(R.string.record),String.valueOf(iPos)), iPos, deviceId != CommonUtils.PCZ_527_ID,
                    false);
            recordDataDialog.show();
        }
    };

    RecordChangeListener recordChangeListener = new RecordChangeListener() {
        @Override
        public void onUpdateRecordModel(RecordModel recordModel, int index) {
            // Finds the shared-list index of the record with the same position. The loop does not
            // stop at a match, so with duplicate positions the last one wins. When nothing
            // matches, no state changes.
            int iPos = -1;
            for(int i = 0; i < PczConfiguratorApp.getPczConfiguratorApp(getContext()).getRecords().size(); i++){
                if(recordModel.getPos() == PczConfiguratorApp.getPczConfiguratorApp(getContext()).getRecords().get(i).getPos()){
                    iPos = i;
                }
            }
            if(iPos != -1){
                ((PczConfiguratorApp)((Activity)getContext()).getApplication()).getRecords().set(iPos, recordModel);
                PczConfiguratorApp.getPczConfiguratorApp(getContext()).getRecords().set(iPos, recordModel);
                // Flags the list as changed so the records view refilters when it is shown
                // again.
                PczConfiguratorApp.getPczConfiguratorApp(getContext()).setUpdateList(true);
                // index is the adapter row, not iPos, so the row is replaced in place without
                // refiltering; the highlighted record and sort order are recomputed only at the
                // next bindDataFilter.
                mAdapter.update(index, recordModel);
            }

        }

        @Override
        public void onNewRecordModel(RecordModel recordModel) {
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).setUpdateList(true);
            // The record is appended unsorted; filter sorts it into place by position.
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getRecords().add(recordModel);
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).removeDeletedItem(recordModel.getPos());
            bindDataFilter();
        }

        @Override
        public void onDeleteRecord(RecordModel recordModel, int index) {
            // Same last-match search as in onUpdateRecordModel.
            int iPos = -1;
            for(int i = 0; i < PczConfiguratorApp.getRecords().size(); i++){
                if(recordModel.getPos() == PczConfiguratorApp.getRecords().get(i).getPos()){
                    iPos = i;
                }
            }
            if(iPos != -1){

                ((PczConfiguratorApp)((Activity)getContext()).getApplication()).getRecords().remove(iPos);
                ((PczConfiguratorApp)((Activity)getContext()).getApplication()).addDeletedItem(recordModel.getPos());
                PczConfiguratorApp.getPczConfiguratorApp(getContext()).setUpdateList(true);
            }
            // Refilters even when no record matched, so the list is always rebuilt from the shared
            // data.
            bindDataFilter();

        }
    };

    @Override
    public void setVisibility(int visibility) {
        // Refilters each time it becomes visible, so it shows the model's records as they are
        // now. The changed-list flag is left to the records view, which clears it when shown.
        if(visibility == VISIBLE){
            bindDataFilter();
        }
        super.setVisibility(visibility);
    }


    /**
     * Executor of the current filter run. The posted UI runnable compares it by identity with its
     * own worker, so a newer run makes older results stale.
     */
    ExecutorService executor = null;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Latest posted UI runnable, kept so the next run can remove it from the handler before it
     * runs.
     */
    Runnable runnable = null;
    /**
     * Row to scroll to after filtering, or -1. Shared between the worker thread, where filter sets
     * it, and the main thread, where the posted runnable reads it.
     */
    int acktualRunningPos = -1;
    /**
     * Filtering acktual day of week
     */
    private void filteringDataByDayOfWeek(int acctualDay){
        // Shuts down any earlier filtering run; a worker that is still filtering posts its update
        // anyway, so an update is applied only while its worker is still the current one.
        ExecutorService previous = executor;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }

        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }

        // worker is this run's own executor, captured in a local; a later run overwrites the
        // executor field, which is what the stale check below detects.
        ExecutorService worker = executor = Executors.newSingleThreadExecutor();
        mRllProgress.setVisibility(View.VISIBLE);
        executor.execute(() -> {
            // Waits until an earlier run has ended, so two runs never write the shared position
            // and the records' actual flags at once. A newer run interrupts this wait.
            try {
                if (previous != null) previous.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return;
            }
            // Reset before filtering; filter() sets it on the worker thread and the posted
            // runnable reads it on the main thread.
            acktualRunningPos = -1;
            // filter changes the actual flags on the shared RecordModel objects, which is why runs
            // are serialised by the wait above.
            List<RecordModel> dataList = filter(acctualDay);
            Runnable uiRunnable = runnable = () -> {
                if (executor != worker) {
                    return;
                }
                mAdapter.updateList(dataList);
                // An empty result shows the no-data header. Any exception from addHeaderView is
                // ignored, and the progress view is still hidden.
                if(mAdapter.getCount() == 0){
                    try {
                        mLvRecords.addHeaderView(mHeaderNoData);
                    }
                    catch (Exception e){
                        ;
                    }
                }
                mRllProgress.setVisibility(View.GONE);
                if(acktualRunningPos != -1) {

                    // Posted to the list so the scroll runs after the list has taken the new data.
                    // The index matches a row because the header is added only when there are no
                    // rows.
                    mLvRecords.post(() -> {
                        mLvRecords.smoothScrollToPosition(acktualRunningPos);
                    });
                }
            };
            handler.post(uiRunnable);
        });
        // The worker's thread ends once this one run is done.
        executor.shutdown();

    }


    /**
     * Builds the list shown for the given day (1 Monday to 7 Sunday): every shared record that has
     * days, sorted by position, with the one running now flagged actual. It also stores that
     * record's index in acktualRunningPos. An absent shared list gives an empty result.
     */
    private List<RecordModel> filter(int acctualDay){
        List<RecordModel> items = new ArrayList<>();

        if(PczConfiguratorApp.getRecords() != null) {
            for (int i = 0; i < PczConfiguratorApp.getRecords().size(); i++) {
                // Every record's flag is cleared, including those skipped for having no days, so
                // at most one record ends up marked.
                PczConfiguratorApp.getRecords().get(i).setActual(false);
                if (PczConfiguratorApp.getRecords().get(i).getDays() != null)
                    items.add(PczConfiguratorApp.getRecords().get(i));
            }
        }
        Calendar calendar =  Calendar.getInstance();
        // Current time as minutes since midnight; e.g. 14:30 gives 870.
        int nowTime = calendar.get(Calendar.MINUTE) + calendar.get(Calendar.HOUR_OF_DAY)*60;
        int acctualIItems = -1;
        Log.d(TAG, "actual time: " + nowTime);

        // Sorted before the actual record is picked, so its index is the row the list scrolls to.
        Collections.sort(items, RecordModel.ASCENDING_POS_COMPARATOR);
        // Among records set for the given day whose time is not after now, keeps the one with the
        // latest time. At 870 with records at 480, 840 and 900, the one at 840 is picked. With
        // equal times the earlier one in position order stays, because the comparison is strict.
        for(int i = 0; i < items.size(); i++){
            if(items.get(i).checkDay(acctualDay)){
                if(nowTime >=items.get(i).getTimeMinutes()){
                    if(acctualIItems != -1) {
                        if (items.get(acctualIItems).getTimeMinutes() < items.get(i).getTimeMinutes()){
                            acktualRunningPos = i;
                            acctualIItems = i;
                        }

                    }
                    else{
                        acktualRunningPos = i;
                        acctualIItems = i;
                    }
                }
            }
        }
        // With no qualifying record, nothing is marked and the view does not scroll.
        if(acktualRunningPos!=-1){
            items.get(acktualRunningPos).setActual(true);
        }
        return items;
    }

    /**
     * Maps Calendar's Sunday-first DAY_OF_WEEK to 1 for Monday through 7 for Sunday, the numbering
     * passed to checkDay. The default of 1 applies only to a value outside the seven days.
     */
    private int getAcctualDay(){
        int selectDayOfWeek = 1;
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        switch (calendar.get(Calendar.DAY_OF_WEEK))
        {
            case Calendar.MONDAY:    selectDayOfWeek = 1;
                break;
            case Calendar.TUESDAY :  selectDayOfWeek = 2;
                break;
            case Calendar.WEDNESDAY:  selectDayOfWeek = 3;
                break;
            case Calendar.THURSDAY  :  selectDayOfWeek = 4;
                break;
            case Calendar.FRIDAY :  selectDayOfWeek = 5;
                break;
            case Calendar.SATURDAY :  selectDayOfWeek = 6;
                break;
            case Calendar.SUNDAY :  selectDayOfWeek = 7;
                break;
            default:
                break;
        }
        return selectDayOfWeek;
    }

}
