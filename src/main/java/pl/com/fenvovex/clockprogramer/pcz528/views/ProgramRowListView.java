/*
 * Shows one program entry as a list row with a 1-based "record" title and an on/off icon. bindData
 * stores the program, its position and the owner's listener. Tapping the delete icon reports
 * onDelete to the owner directly. Tapping elsewhere on the row opens a ProgramDialog whose results
 * pass through the inner listener, which updates the stored program and then forwards the change.
 * bindData must run before any tap, because onClick uses the stored program and listener.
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

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.pcz528.dialogs.ProgramDialog;
import pl.com.fenvovex.clockprogramer.pcz528.model.Program;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class ProgramRowListView extends LinearLayout {
    private final String TAG = ProgramRowListView.class.getSimpleName();
    private ProgramChangeListener programChangeListener;
    private Program program;
    private CustomTextView mTxtTitle;
    private ImageView mIvDel;
    private ImageView mIvState;
    /**
     * This is the zero-based list index from bindData. It is handed to the dialog and echoed in
     * every callback.
     */
    private int pos;


    public ProgramRowListView(Context context) {
        super(context);
        init();
    }

    public ProgramRowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        // Inflating into this view with attachToRoot set to true makes the row layout's children
        // direct descendants, so initControls can find them.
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
        // One listener handles both targets. A tap on the delete icon is matched by its id, and
        // every other tap counts as a tap on the row.
        mIvDel.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ivDel) {
                // There is no null check here, so tapping the delete icon before bindData has set
                // a listener throws NullPointerException.
                programChangeListener.onDelete(program,pos);
            } else {
                Log.d(TAG, program.toString());

                ProgramDialog dialog = new ProgramDialog(getContext(), listener);
                dialog.bindData(program,pos);
                dialog.show();
            }
        }
    };

    public void bindData(Program program, ProgramChangeListener programChangeListener,
                         int position,
                         OnTouchListener onTouchListener) {
        if(onTouchListener!=null)
        {
            this.setOnTouchListener(onTouchListener);
        }

        pos = position;

        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.font_small));
        mTxtTitle.setTypeface(null, Typeface.NORMAL);
        // The position shown is one-based: position 0 is labelled with "1", and position 4 with
        // "5".
        String title = String.format(getContext().getString(R.string.record), String.valueOf(position + 1));
        mTxtTitle.setText(title);

        // The icon is chosen again on every bind, so a reused row never keeps the previous
        // program's state.
        if (program.stateOn) {
            mIvState.setImageResource(R.drawable.ic_on);
        } else {
            mIvState.setImageResource(R.drawable.ic_off);
        }

        this.program = program;
        this.programChangeListener = programChangeListener;
    }

    private String getTimeFromInt(int time) {

        String hour = String.valueOf(time / 60);
        int min = time % 60;
        String minute = min < 10 ? "0" + min : String.valueOf(min);

        return " " + hour + ":" + minute;
    }

    public interface ProgramChangeListener {
        void onNew(Program program);

        void onUpdate(Program program, int pos);

        void onDelete(Program program, int pos);
    }

    ProgramChangeListener listener = new ProgramChangeListener() {
        @Override
        public void onNew(Program program) {

        }

        @Override
        public void onUpdate(Program program, int pos) {
            // Storing the edited program before forwarding means the on/off icon is not refreshed
            // here. The next tap, however, opens the dialog with the edited values.
            ProgramRowListView.this.program = program;
            if(programChangeListener!=null) {
                programChangeListener.onUpdate(ProgramRowListView.this.program,pos);
            }
        }

        @Override
        public void onDelete(Program program, int pos) {
            // The owner is told only if bindData supplied a listener. A deletion confirmed in the
            // dialog is otherwise dropped.
            if(programChangeListener!=null) {
                programChangeListener.onDelete(program,pos);
            }
        }
    };
}
