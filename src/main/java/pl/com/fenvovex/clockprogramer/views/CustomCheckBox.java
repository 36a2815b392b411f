/*
 * Checkbox-like row that inflates an icon and a label, flips its state on each click, swaps the
 * icon background to match and reports the new state to one optional listener. Calling setChecked
 * directly changes the state and icon without notifying the listener.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import pl.com.fenvovex.clockprogramer.R;

public class CustomCheckBox extends LinearLayout {


    private ImageView mIvIcon;

    private CustomTextView mTvText;

    private boolean mChecked;

    private OnCheckedChangeListener mChangeListener;

    /**
     * Skips init, so nothing is inflated and no click handling is attached.
     */
    public CustomCheckBox(Context context) {
        super(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_custom_checkbox, this, true);

        mTvText = findViewById(R.id.tvText);
        mIvIcon = findViewById(R.id.ivCheckBox);

        // Only the flag is reset; the icon keeps whatever the layout sets until setChecked runs.
        mChecked = false;

        setAttr(context, attrs);

        setOnClickListener(onClickListener);
    }

    /**
     * Reuses the CustomButtonImageView styleable. Index 1 is the label and index 2 a pixel text
     * size defaulting to font_small; the icon at index 0 is not read.
     */
    private void setAttr(Context ctx, AttributeSet attr) {
        TypedArray t = ctx.obtainStyledAttributes(attr, R.styleable.CustomButtonImageView);
        String text = t.getString(1);
        int size = t.getDimensionPixelSize(2, getContext().getResources().getDimensionPixelSize(R.dimen.font_small));
        if (text != null)
            mTvText.setText(text);
        mTvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        t.recycle();
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        if(mChecked){
            mIvIcon.setBackgroundResource(R.drawable.checkbox_check);
        }else{
            mIvIcon.setBackgroundResource(R.drawable.checkbox_uncheck);
        }
    }

    public boolean isChecked(){
        return mChecked;
    }

    /**
     * The listener receives the state after the flip, so a click on an unchecked box reports true.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            setChecked(!mChecked);
            if (mChangeListener != null)
                mChangeListener.onCheckedChange(mChecked);
        }
    };

    /**
     * Holds one listener; a new call replaces it, and null stops notifications.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener){
        mChangeListener = onCheckedChangeListener;
    }

    public interface OnCheckedChangeListener{
        public void onCheckedChange(boolean checked);
    }
}
