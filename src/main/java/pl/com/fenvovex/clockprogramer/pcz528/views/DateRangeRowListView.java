/*
 * Shows one date-range entry as a list row with a tinted date icon, using the shared row layout.
 * bindData stores the range, its position and the owner's listener. Tapping the row opens a
 * RangeDateDialog whose results come back through the inner listener. That listener stores an
 * edited range and forwards updates and deletions to the owner. The delete icon is hidden and gets
 * no click listener, so the row itself is the only tap target.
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
import pl.com.fenvovex.clockprogramer.pcz528.dialogs.RangeDateDialog;
import pl.com.fenvovex.clockprogramer.pcz528.model.DateRange;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class DateRangeRowListView extends LinearLayout {
    private final String TAG = DateRangeRowListView.class.getSimpleName();
    private RangeDateChangeListener rangeDateChangeListener;
    private DateRange dateRange;
    private CustomTextView mTxtTitle;
    private ImageView mIvDel;
    private ImageView mIvState;
    /**
     * This list index is passed to the dialog and reported back in the callbacks to identify the
     * row.
     */
    private int pos;


    public DateRangeRowListView(Context context) {
        super(context);
        init();
    }

    public DateRangeRowListView(Context context, AttributeSet attrs) {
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

        mIvState.setImageResource(R.drawable.ic_date_range);
        mIvState.setColorFilter(ContextCompat.getColor(getContext(),R.color.color_green_dark));

        // INVISIBLE, unlike GONE, keeps the icon's space in the layout, so the title lines up with
        // rows that do show a delete icon.
        mIvDel.setVisibility(View.INVISIBLE);
    }

    private void initEvents() {
        setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ivDel) {
                rangeDateChangeListener.onDeleteRecord(dateRange,pos);
            } else {
                Log.d(TAG, dateRange.toString());

                RangeDateDialog dialog = new RangeDateDialog(getContext(), listener);
                dialog.bindData(dateRange,pos);
                dialog.show();
            }
        }
    };

    public void bindData(DateRange dateRange, RangeDateChangeListener rangeDateChangeListener,
                         int position,
                         OnTouchListener onTouchListener) {
        // The touch listener is replaced only when a new one is given. A null argument keeps
        // whatever was set before.
        if(onTouchListener!=null)
        {
            this.setOnTouchListener(onTouchListener);
        }

        pos = position;

        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.font_small));
        mTxtTitle.setTypeface(null, Typeface.NORMAL);
        // The row label is derived by the range itself from the list position.
        mTxtTitle.setText(dateRange.getTitle(position));

        this.dateRange = dateRange;
        this.rangeDateChangeListener = rangeDateChangeListener;
    }

    public interface RangeDateChangeListener {
        void onNew(DateRange dateRange);

        void onUpdate(DateRange dateRange, int position);

        void onDeleteRecord(DateRange dateRange, int position);
    }

    RangeDateChangeListener listener = new RangeDateChangeListener() {
        @Override
        public void onNew(DateRange dateRange) {

        }

        @Override
        public void onUpdate(DateRange dateRange, int pos) {
            // Replacing the stored range means the next tap on this row opens the dialog with the
            // edited dates.
            DateRangeRowListView.this.dateRange = dateRange;
            if(rangeDateChangeListener!=null) {
                rangeDateChangeListener.onUpdate(DateRangeRowListView.this.dateRange,pos);
            }
        }

        @Override
        public void onDeleteRecord(DateRange dateRange, int pos) {
            if(rangeDateChangeListener!=null) {
                // This forwards the range stored in the row, not the dialog's argument, together
                // with the dialog's position.
                rangeDateChangeListener.onDeleteRecord(DateRangeRowListView.this.dateRange,pos);
            }
        }
    };
}
