/*
 * Shows one holiday-date entry as a list row, built from the shared record_row_layout with a
 * tinted date icon. bindData stores the item, its list position and the owner's listener. Tapping
 * the delete icon reports onDelete to the owner directly. Tapping the row opens a
 * HolidayDateDialog that reports back through the inner listener, which updates the stored item
 * and then forwards the change. bindData must run before any tap, because onClick uses the stored
 * item and listener.
 */
package pl.com.fenvovex.clockprogramer.pcz528.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.pcz528.dialogs.HolidayDateDialog;
import pl.com.fenvovex.clockprogramer.pcz528.model.HolidayDate;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class DateHolidayRowListView extends LinearLayout {
    private final String TAG = DateHolidayRowListView.class.getSimpleName();
    private HolidayDateChangeListener holidayDateChangeListener;
    private HolidayDate holidayDate;
    private CustomTextView mTxtTitle;
    private ImageView mIvDel;
    private ImageView mIvState;
    /**
     * This is the list index passed in by bindData. It is handed to the dialog and returned
     * unchanged in every callback, so the owner knows which row changed.
     */
    private int pos;


    public DateHolidayRowListView(Context context) {
        super(context);
        init();
    }

    public DateHolidayRowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        // Attaching the inflated layout to this view lets the findViewById calls in initControls
        // resolve its children.
        LayoutInflater.from(getContext()).inflate(R.layout.record_row_layout, this, true);

        initControls();
        initEvents();
    }

    private void initControls() {
        mTxtTitle = findViewById(R.id.tvTitle);
        mIvDel = findViewById(R.id.ivDel);
        mIvState = findViewById(R.id.ivState);

        mIvState.setImageResource(R.drawable.ic_date_range);
        mIvState.setColorFilter(ContextCompat.getColor(getContext(),R.color.color_green_dark));
    }

    private void initEvents() {
        setOnClickListener(onClickListener);
        // The same listener serves both the row and the delete icon. onClick tells them apart by
        // view id.
        mIvDel.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ivDel) {
                // There is no null check here, unlike in the inner listener, so a tap before
                // bindData has supplied a listener throws NullPointerException.
                holidayDateChangeListener.onDelete(holidayDate,pos);
            } else {
                Log.d(TAG, holidayDate.toString());

                HolidayDateDialog dialog = new HolidayDateDialog(getContext(), listener);
                dialog.bindData(holidayDate,pos);
                dialog.show();
            }
        }
    };

    public void bindData(HolidayDate holidayDate, HolidayDateChangeListener holidayDateChangeListener,
                         int position,
                         OnTouchListener onTouchListener) {
        // A null touch listener leaves any previously set one in place, which matters if this row
        // view is bound again.
        if(onTouchListener!=null)
        {
            this.setOnTouchListener(onTouchListener);
        }

        pos = position;

        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.font_small));
        mTxtTitle.setTypeface(null, Typeface.NORMAL);
        // The title text comes from the item itself and depends on the row position.
        mTxtTitle.setText(holidayDate.getTitle(position));

        this.holidayDate = holidayDate;
        this.holidayDateChangeListener = holidayDateChangeListener;
    }

    public interface HolidayDateChangeListener {
        void onNew(HolidayDate holidayDate);

        void onUpdate(HolidayDate holidayDate, int position);

        void onDelete(HolidayDate holidayDate, int position);
    }

    /**
     * Sits between the dialog and the owner. The dialog's results pass through here, so the row's
     * state can be refreshed before the owner hears of them.
     */
    HolidayDateChangeListener listener = new HolidayDateChangeListener() {
        @Override
        public void onNew(HolidayDate holidayDate) {

        }

        @Override
        public void onUpdate(HolidayDate holidayDate, int pos) {
            // Storing the edited value first means a later tap opens the dialog with the updated
            // date, not the one originally bound.
            DateHolidayRowListView.this.holidayDate = holidayDate;
            if(holidayDateChangeListener!=null) {
                holidayDateChangeListener.onUpdate(DateHolidayRowListView.this.holidayDate,pos);
            }
        }

        @Override
        public void onDelete(HolidayDate holidayDate, int pos) {
            if(holidayDateChangeListener!=null) {
                holidayDateChangeListener.onDelete(holidayDate,pos);
            }
        }
    };
}
