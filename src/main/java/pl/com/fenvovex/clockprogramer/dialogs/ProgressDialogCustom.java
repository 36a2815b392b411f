/*
 * Progress dialog that starts as an indeterminate horizontal bar with a maximum of 100 and becomes
 * determinate on the first setProgress call; the back key can cancel it.
 */
package pl.com.fenvovex.clockprogramer.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogCustom extends ProgressDialog {
	
	public ProgressDialogCustom(Context context,String title) {
		super (context);
		setMessage(title);
        setIndeterminate(true);
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);		
		setCancelable(true);
		setMax(100);
	}
	
	@Override
	public void setProgress(int value) {
        setIndeterminate(false);
		super.setProgress(value);
	}
}
