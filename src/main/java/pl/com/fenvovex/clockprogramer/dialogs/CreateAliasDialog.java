/*
 * Collects one line of text, such as an alias, in an edit field inside a titleless dialog. The
 * caller sets the hint, input type and starting text and attaches the add listener. Inside that
 * listener it reads getText and can report a problem through setError. Cancel dismisses on its
 * own; add does not.
 */
package pl.com.fenvovex.clockprogramer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class CreateAliasDialog extends Dialog {
	
	private EditText mEtAlias;
	private CustomTextView mCancel;
	private CustomTextView mAdd;

	public CreateAliasDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_create_alias);
		initControls();
		initEvents();
	}
	
	public void bindData(String alias) {
		mEtAlias.setText(alias);
	}

	private void initControls() {
		mCancel = findViewById(R.id.tvCancel);
		mAdd = findViewById(R.id.tvAdd);
		mEtAlias = findViewById(R.id.etAlias);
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
	
	public void setHint(int hintEt) {
		mEtAlias.setHint(hintEt);		
	}
	
	/**
	 * Takes android.text.InputType flags; a number class, for example, brings up a numeric
	 * keyboard.
	 */
	public void setInputType(int InputType) {
		mEtAlias.setInputType(InputType);
	}
	
	public void setText(String value) {
		mEtAlias.setText(value);
	}
	
	public String getText() {
		return mEtAlias.getText().toString();
	}
	
	public void setError(String string) {
		// Focus moves to the field so the error message is shown against it.
		mEtAlias.setError(string);
		mEtAlias.requestFocus();
	}

	public void setOnAddClickListener(View.OnClickListener onClickListener) {
		mAdd.setOnClickListener(onClickListener);
	}
}
