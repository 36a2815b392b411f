/*
 * Shows a titleless confirmation dialog with a title line and two text buttons whose labels and
 * click actions the caller supplies. Neither button dismisses the dialog on its own, so each
 * listener passed in must call dismiss itself when needed.
 */
package pl.com.fenvovex.clockprogramer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class AcceptingDialog extends Dialog {

    private CustomTextView mTvTitle;
    private CustomTextView mCancel;
    private CustomTextView mAdd;

	public AcceptingDialog(Context context) {
		super(context);
		// The window feature has to be requested before setContentView, or Android throws at
		// runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_accepting);
		initControls();
	}
	
	public void bindData(String hintEt) {

	}

	private void initControls() {
        mCancel = findViewById(R.id.tvCancel);
        mAdd = findViewById(R.id.tvAdd);
        mTvTitle = findViewById(R.id.tvTitle);
	}
	
	/**
	 * Shares the signature of Dialog.setTitle(int), so it replaces it and writes the string
	 * resource into the layout's title view, because the window title is hidden.
	 */
	public void setTitle(int string) {
		mTvTitle.setText(string);
	}

	public void setOnAddClickListener(View.OnClickListener onClickListener) {
		mAdd.setOnClickListener(onClickListener);
	}

	/**
	 * The int is a string resource id that replaces the add button's label.
	 */
	public void setOnAddClickListener(View.OnClickListener onClickListener,int text) {
        mAdd.setText(text);
		mAdd.setOnClickListener(onClickListener);
	}
	
	public void onCancelClickListener(View.OnClickListener onClickListener) {
		mCancel.setOnClickListener(onClickListener);
	}

    public void onCancelClickListener(View.OnClickListener onClickListener,int text) {
        mCancel.setText(text);
        mCancel.setOnClickListener(onClickListener);
    }
}
