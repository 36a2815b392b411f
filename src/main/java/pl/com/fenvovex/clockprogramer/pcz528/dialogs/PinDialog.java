/*
 * Single text-field dialog with Cancel and Add buttons. The owner sets hint, input type and text,
 * supplies the Add handler through setOnAddClickListener, reads the entry with getText, and can
 * flag bad input with setError.
 */
package pl.com.fenvovex.clockprogramer.pcz528.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class PinDialog extends Dialog {
    private CustomTextView mCancel, mAdd;
    private EditText mEtPin;

    public PinDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pin);

        initControls();
        initEvents();

    }

    private void initControls() {
        mCancel = findViewById(R.id.tvCancel);
        mAdd = findViewById(R.id.tvAdd);
        mEtPin = findViewById(R.id.etAlias);
    }

    /**
     * Only Cancel is wired here, so Add does nothing until setOnAddClickListener is called.
     */
    private void initEvents() {
        mCancel.setOnClickListener(onCancelClickListener);
    }

    public void bindData(final String text) {
    }

    public void setHint(int resource) {
        mEtPin.setHint(resource);
    }

    public void setInputType(int type) {
        mEtPin.setInputType(type);
    }

    public void setText(String text) {
        mEtPin.setText(text);
    }

    public String getText() {
        return mEtPin.getText().toString();
    }

    /**
     * Focus is moved to the field so its error indicator is brought to the user's attention.
     */
    public void setError(String text) {
        mEtPin.setError(text);
        mEtPin.requestFocus();
    }


    /**
     * Nothing here closes the dialog on Add, so the supplied handler must dismiss it once the
     * input is accepted.
     */
    public void setOnAddClickListener(View.OnClickListener onClickListener) {
        mAdd.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // cancel, not dismiss, so the owner's cancel listener hears of it
            cancel();
        }
    };
}
