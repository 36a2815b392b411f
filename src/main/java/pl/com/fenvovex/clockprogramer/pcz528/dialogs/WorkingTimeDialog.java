/*
 * Offers a small modal text-entry dialog with Cancel and Add. The caller sets the hint, input type
 * and text, wires Add with setOnAddClickListener, then reads getText and can flag bad input with
 * setError. Cancel only dismisses, and Add does nothing until the caller sets its listener.
 */
package pl.com.fenvovex.clockprogramer.pcz528.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class WorkingTimeDialog extends Dialog {

    private CustomTextView mCancel;
    private CustomTextView mAdd;
    private EditText mEtWorkingTime;

    public WorkingTimeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the PIN dialog's layout, so the text field is the one that layout calls etAlias.
        setContentView(R.layout.dialog_pin);
        initControls();
        initEvents();
    }

    private void initControls() {
        mCancel = findViewById(R.id.tvCancel);
        mAdd = findViewById(R.id.tvAdd);
        mEtWorkingTime = findViewById(R.id.etAlias);
        // Entry is capped at five characters.
        mEtWorkingTime.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        mEtWorkingTime.setHint("");
    }

    private void initEvents() {
        mCancel.setOnClickListener(onCancelClickListener);
    }

    private View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public void bindData(String hint) {

    }

    public void setHint(int hintEt) {
        mEtWorkingTime.setHint(hintEt);
    }

    public void setInputType(int inputType) {
        mEtWorkingTime.setInputType(inputType);
    }

    public void setText(String str) {
        mEtWorkingTime.setText(str);
    }

    public String getText() {
        return mEtWorkingTime.getText().toString();
    }

    public void setError(String str) {
        // Focusing the field makes the error visible right away, next to the input.
        mEtWorkingTime.setError(str);
        mEtWorkingTime.requestFocus();
    }

    public void setOnAddClickListener(View.OnClickListener onAddClickListener) {
        // The dialog does not dismiss itself on Add, so the caller's listener must call dismiss
        // when the input is accepted.
        mAdd.setOnClickListener(onAddClickListener);
    }

}
