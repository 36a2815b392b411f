/*
 * Compound button that inflates an icon and a text label and fills them from XML attributes. init
 * inflates, then looks up the children, then reads the attributes, and the lookups depend on that
 * order.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import pl.com.fenvovex.clockprogramer.R;

public class CustomButtonImageView extends RelativeLayout {

    private final String TAG = CustomButtonImageView.class.getSimpleName();

    private ImageView mIvIcon;

    private CustomTextView mTvText;

    /**
     * Only constructors that take attributes exist, so the view is made from XML or with an
     * explicit attribute set.
     */
    public CustomButtonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomButtonImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_custom_button_image, this, true);
        initControls();
        setAttr(context, attrs);
    }

    private void initControls() {
        mIvIcon = findViewById(R.id.ivIcon);
        mTvText = findViewById(R.id.tvText);
    }

    /**
     * Index 0 gives the icon and index 1 the label, and either is left as the layout defines it
     * when absent. Index 2 is a text size in pixels, defaulting to the offset_medium dimension,
     * and it is applied in pixels so no second scaling happens.
     */
    private void setAttr(Context ctx, AttributeSet attr) {
        TypedArray t = ctx.obtainStyledAttributes(attr, R.styleable.CustomButtonImageView);

        Drawable draw = t.getDrawable(0);
        String text = t.getString(1);
        int size = t.getDimensionPixelSize(2, getContext().getResources().getDimensionPixelSize(R.dimen.offset_medium));

        if (draw != null)
            mIvIcon.setImageDrawable(draw);

        if (text != null)
            mTvText.setText(text);


        mTvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        t.recycle();
    }

}
