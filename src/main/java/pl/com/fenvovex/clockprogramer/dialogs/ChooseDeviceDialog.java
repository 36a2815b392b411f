/*
 * Lets the user pick a device type from a spinner filled with the devices string array, and turns
 * the chosen row into a device id from CommonUtils. Cancel dismisses on its own. The add button
 * only runs the listener the caller passes in and does not dismiss.
 */
package pl.com.fenvovex.clockprogramer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class ChooseDeviceDialog extends Dialog {

	private Spinner mSpinnerDevices;
	private CustomTextView mCancel;
	private CustomTextView mAdd;

	public ChooseDeviceDialog(final Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_choose_device);
		// The views are looked up first because initEvents and bindData both use them.
		initControls();
		initEvents();
		bindData();
	}
	
	private void bindData() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),R.layout.spinner_row_layout,
			 	R.id.tvTitle, getContext().getResources().getStringArray(R.array.devices));
		mSpinnerDevices.setAdapter(adapter);
	}

	private void initControls() {
		mCancel = findViewById(R.id.tvCancel);
		mAdd = findViewById(R.id.tvAdd);
		mSpinnerDevices = findViewById(R.id.spinnerDevice);
	}
	
	private void initEvents() {
		mCancel.setOnClickListener(onCancelClickListener);
	}
	
	/**
	 * As a field initializer, this is assigned right after super(context) and before the rest of
	 * the constructor body, so initEvents never attaches null.
	 */
	private final View.OnClickListener onCancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			dismiss();
		}
	};

	public void setOnAddClickListener(final View.OnClickListener onClickListener) {
		mAdd.setOnClickListener(onClickListener);
	}
	
	// Maps the spinner position to the device type id
	public int getSelectedDeviceType() {
		switch (mSpinnerDevices.getSelectedItemPosition()) {
			case 0:
                return CommonUtils.PCZ_521_ID;
			case 1:
				return CommonUtils.PCZ_522_ID;
			case 2:
                return CommonUtils.PCZ_524_ID;
			case 3:
                return CommonUtils.PCZ_525_ID;
			case 4:
                return CommonUtils.PCZ_526_ID;
            case 5:
                return CommonUtils.PCZ_527_ID;
            case 6:
                return CommonUtils.PCZ_528_ID;
            case 7:
                return CommonUtils.PCZ_529_ID;
		}
		// Any other position, including -1 when nothing is selected, yields 0.
		return 0;
	}
}
