/*
 * Renders one schedule record as a list row with a title text, an on/off state icon and a delete
 * icon. bindData stores the record and the owner's RecordChangeListener. It then builds the title
 * from the record's times and from either its weekdays or its day and month, depending on the
 * device id in the application's device model. Tapping the delete icon forwards a delete to the
 * owner. Tapping elsewhere on the row opens a RecordDataDialog, whose results come back through
 * the inner listener, which updates the held record and passes changes on to the owner.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.text.DateFormatSymbols;
import java.util.ArrayList;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.dialogs.RecordDataDialog;
import pl.com.fenvovex.clockprogramer.listeners.RecordChangeListener;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;

public class RecordRowListView extends LinearLayout {
    private final String TAG = RecordRowListView.class.getSimpleName();

    private CustomTextView mTxtTitle;
    private ImageView mIvDel;
    private ImageView mIvState;
    private RecordChangeListener mRecordChangeListener;
    private RecordModel mRecordModel;
    private boolean showDays;
    private boolean showEndTime;

    /**
     * The row and its delete icon share this listener, so the view id decides the action. Both
     * branches read mRecordModel, so bindData must run before the row can be tapped, and the
     * delete branch also needs a non-null owner listener.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.ivDel) {
                mRecordChangeListener.onDeleteRecord(mRecordModel, mRecordModel.getPos());
            }
            else {
                Log.d(TAG, mRecordModel.toString());
                int deviceID = PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDeviceId();
                RecordDataDialog recordDataDialog = new RecordDataDialog(getContext(), listener, showEndTime, showDays);
                // The last argument is true for every device except PCZ_527_ID.
                recordDataDialog.bindData(mRecordModel, mRecordModel.getPos(), deviceID != CommonUtils.PCZ_527_ID);
                recordDataDialog.show();
            }
        }
    };

    /**
     * Sits between the dialog and the owner: an edit replaces the held record before being
     * forwarded. Both callbacks pass the held record's own position rather than the position
     * argument they receive.
     */
    RecordChangeListener listener = new RecordChangeListener() {
        @Override
        public void onUpdateRecordModel(RecordModel rowItem, int position) {
            mRecordModel = rowItem;
            if (mRecordChangeListener != null) {
                mRecordChangeListener.onUpdateRecordModel(mRecordModel, mRecordModel.getPos());
            }
        }

        @Override
        public void onNewRecordModel(RecordModel rowItem) {

        }

        @Override
        public void onDeleteRecord(RecordModel rowItem, int position) {
            if (mRecordChangeListener != null) {
                mRecordChangeListener.onDeleteRecord(mRecordModel, mRecordModel.getPos());
            }
        }
    };

    public RecordRowListView(Context context) {
        super(context);
        init();
    }

    public RecordRowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.record_row_layout, this, true);
        initControls();
        initEvents();
    }

    private void initControls() {
        mTxtTitle = findViewById(R.id.tvTitle);
        mIvDel = findViewById(R.id.ivDel);
        mIvState = findViewById(R.id.ivState);
    }

    private void initEvents() {
        setOnClickListener(onClickListener);
        mIvDel.setOnClickListener(onClickListener);
    }

    public void bindData(RecordModel recordModel, RecordChangeListener recordChangeListener, int pos, View.OnTouchListener onTouchListener, boolean showDays, boolean showEndTime) {
        this.showDays = showDays;
        this.showEndTime = showEndTime;
        String title;
        // A null touch listener leaves any listener set earlier in place rather than clearing it.
        if (onTouchListener != null) {
            setOnTouchListener(onTouchListener);
        }

        // The actual record is drawn in bold at the default font size, and every other record in
        // the smaller, normal font.
        if (recordModel.isActual()) {
            mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.font_def));
            mTxtTitle.setTypeface(null, Typeface.BOLD);
        }
        else {
            mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.font_small));
            mTxtTitle.setTypeface(null, Typeface.NORMAL);
        }

        title = createTitle(recordModel, showDays);

        mTxtTitle.setText(title);
        mRecordModel = recordModel;
        mRecordChangeListener = recordChangeListener;

        if (recordModel.isStateOn()) {
            mIvState.setImageResource(R.drawable.ic_on);
        }
        else {
            mIvState.setImageResource(R.drawable.ic_off);
        }
    }

    private String createTitle(RecordModel recordModel, boolean showDays) {
        Log.d(TAG, "createTitle(), recordModel: " + recordModel.toString());
        String title = "";
        int deviceID = PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDeviceId();
        // On PCZ_527_ID devices when days are not shown, the title holds day.month and the start
        // and end times. For example, day 3, month 5, and 450 and 1020 minutes give "3.5 - ", then
        // the hour label with " 7:30", then " - ", then the hour label with " 17:00". Otherwise
        // the title holds the days text, the start time and the record string filled with the
        // position.
        if (deviceID == CommonUtils.PCZ_527_ID && !showDays) {
            title = recordModel.getDays().getDay() + "." + recordModel.getDays().getMonth();
            title += " - ";
            title += getContext().getString(R.string.hour) + getTimeFromInt(recordModel.getTimeMinutes());
            title += " - ";
            title += getContext().getString(R.string.hour) + getTimeFromInt(recordModel.getTimeEndMinutes());
        }
        else {
            title = "" + getDay(recordModel.getDays());
            title += " - ";
            title += getContext().getString(R.string.hour) + getTimeFromInt(recordModel.getTimeMinutes());
            title += " - ";
            title += String.format(
                    getContext().getString(R.string.record),
                    String.valueOf(recordModel.getPos()));

        }
        return title;
    }

    private String getDay(RecordDays recordDays) {
        String strDays = "";
        ArrayList<String> arrayList = new ArrayList();
        int deviceID = PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDeviceId();
        // Except on PCZ_529_ID devices, set weekdays are collected in Monday-to-Sunday order, with
        // count holding how many are set. strDays is overwritten on each hit, so it ends as the
        // last set day's name.
        if (deviceID != CommonUtils.PCZ_529_ID) {
            int count = 0;
            if (recordDays.isMonday()) {
                count ++;
                strDays = getContext().getString(R.string.monday);
                arrayList.add(strDays);
            }
            if (recordDays.isTuesday()) {
                count ++;
                strDays = getContext().getString(R.string.tuesday);
                arrayList.add(strDays);
            }
            if (recordDays.isWednesday()) {
                count ++;
                strDays = getContext().getString(R.string.wednesday);
                arrayList.add(strDays);
            }
            if (recordDays.isThursday()) {
                count ++;
                strDays = getContext().getString(R.string.thursday);
                arrayList.add(strDays);
            }
            if (recordDays.isFriday()) {
                count ++;
                strDays = getContext().getString(R.string.fraiday);
                arrayList.add(strDays);
            }
            if (recordDays.isSaturday()) {
                count ++;
                strDays = getContext().getString(R.string.saturday);
                arrayList.add(strDays);
            }
            if (recordDays.isSunday()) {
                count ++;
                strDays = getContext().getString(R.string.sunday);
                arrayList.add(strDays);
            }

            // For PCZ_527_ID, all seven days collapse to a Monday-Sunday range, and any other
            // selection is joined with commas, e.g. Monday, Wednesday.
            if (deviceID == CommonUtils.PCZ_527_ID) {
                if (count == 7) {
                    strDays = getContext().getString(R.string.monday);
                    strDays += "-";
                    strDays += getContext().getString(R.string.sunday);
                }
                else {
                    strDays = TextUtils.join(", ", arrayList);
                }
            }
            else {
                // Here the range is chosen from the count alone, not from which days are set. Two
                // days show Saturday-Sunday, five show Monday-Friday and seven show Monday-Sunday.
                // Any other count keeps the last set day's name, or an empty string when no day is
                // set.
                if (count == 2) {
                    strDays = getContext().getString(R.string.saturday);
                    strDays += "-";
                    strDays += getContext().getString(R.string.sunday);
                }
                else if (count == 5) {
                    strDays = getContext().getString(R.string.monday);
                    strDays += "-";
                    strDays += getContext().getString(R.string.fraiday);
                }
                else if (count == 7) {
                    strDays = getContext().getString(R.string.monday);
                    strDays += "-";
                    strDays += getContext().getString(R.string.sunday);
                }
            }
        }
        else {
            // PCZ_529_ID records show the day number and the full month name, e.g. day 14 and
            // month 2 give "14.February" under an English locale.
            String month = getMonth(recordDays.getMonth());
            strDays = recordDays.getDay() + "." + month;
        }
        return strDays;
    }

    public String getMonth(int month) {
        // Values below 1 are clamped to the first month. The 1-based month indexes the default
        // locale's month names, so 3 reads the third entry.
        if (month < 1) {
            month = 1;
        }
        return new DateFormatSymbols().getMonths()[month-1];
    }

    private String getTimeFromInt(int minutes) {
        String text;
        // Formats minutes as a leading space, an unpadded hour and a two-digit minute, e.g. 65
        // becomes " 1:05" and 1020 becomes " 17:00".
        text =  " " + minutes / 60 + ":";
        if (minutes % 60 < 10) {
            text += "0" + minutes % 60;
        }
        else {
            text += minutes % 60;
        }
        return text;
    }
}
