/*
 * Runs NFC foreground dispatch for one activity, reading a tag through NfcTagDecoder in read mode
 * or writing the application's DeviceModel through NfcWriter in write mode. Callers run
 * initNfcSource first, then enable and disable dispatch with the activity lifecycle, and pass each
 * tag intent to resolveIntent. setRead and setWrite pick the mode through the static mWrite flag
 * and show an instruction dialog. Decoder and writer callbacks update a progress dialog, ask for a
 * four-character PIN when needed, store decoded models in PczConfiguratorApp and notify the
 * registered NfcNewDataListeners. A write that fails while writing records makes the next tag open
 * an AcceptingDialog instead of starting a fresh write.
 */
package pl.com.fenvovex.clockprogramer.nfc.manger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.converter.NfcTagDecoder;
import pl.com.fenvovex.clockprogramer.converter.NfcWriter;
import pl.com.fenvovex.clockprogramer.converter.Pcz528ModelEncoder;
import pl.com.fenvovex.clockprogramer.converter.utils.PinUtils;
import pl.com.fenvovex.clockprogramer.dialogs.AcceptingDialog;
import pl.com.fenvovex.clockprogramer.dialogs.InfoDialog;
import pl.com.fenvovex.clockprogramer.dialogs.ProgressDialogCustom;
import pl.com.fenvovex.clockprogramer.listeners.DecodeErrorStatus;
import pl.com.fenvovex.clockprogramer.listeners.DecoderTagResultListener;
import pl.com.fenvovex.clockprogramer.listeners.NfcNewDataListener;
import pl.com.fenvovex.clockprogramer.listeners.WriteErrorStatus;
import pl.com.fenvovex.clockprogramer.listeners.WriteStatusChangeListener;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.pcz528.dialogs.PinDialog;

public class NfcTagManager {

	private static final String TAG = "NfcTagManager";

	/**
	 * Volatile because the callbacks below read it from the decoder, writer and executor threads
	 * as well as the UI thread.
	 */
	private volatile Activity mActivity;
	private NfcAdapter mAdapter;
	private PendingIntent mPendingIntent;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;
	private final NfcTagDecoder mNfcTagDecoder;
	private final NfcWriter mNfcWriter;
	private AlertDialog mInfoWriteDialog;
	/**
	 * Static, so the read or write mode is shared by every NfcTagManager instance: setWrite on one
	 * changes isWriteMode on all.
	 */
	private static boolean mWrite;
	private ProgressDialogCustom mProgressDialog;
	/**
	 * Set only by an ERROR_WHILE_WRITING_RECORDS write error and cleared by onWriteFinished; while
	 * true, a tag scanned in write mode goes to the AcceptingDialog.
	 */
	private boolean isInterruptedWriting = false;
	private List<NfcNewDataListener> mListeners;
	private boolean isShowAlert = true;
	/**
	 * Both dialog buttons write the current app model to the tag saved in mTag; this one passes
	 * false as the last argument and the continue button passes true.
	 */
	private final View.OnClickListener onCancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			mAcceptingDialog.dismiss();
			mNfcWriter.writeData(((PczConfiguratorApp) mActivity.getApplication()).getDeviceModel(), mTag, false);
		}
	};
	private final View.OnClickListener onContinuuingClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			mAcceptingDialog.dismiss();
			mNfcWriter.writeData(((PczConfiguratorApp) mActivity.getApplication()).getDeviceModel(), mTag, true);
		}
	};
	private final AcceptingDialog mAcceptingDialog;
	private boolean isShowWriteDialog = false;
	/**
	 * Holds the tag between readTag and the user's choice in the AcceptingDialog.
	 */
	private Tag mTag = null;
	DecoderTagResultListener decoderTagResultListener = new DecoderTagResultListener() {

		@Override
		public void onResult(final DeviceModel deviceModel) {
			// The app-wide model is replaced before any listener runs, so a listener that reads it
			// gets the new value.
			PczConfiguratorApp.setDeviceModel(deviceModel);
			if (mListeners != null) {
				for (NfcNewDataListener listener : mListeners) {
					listener.onNfcNewDataListener(deviceModel);
				}
			}
			dismissProgressDialog();
		}

		@Override
		public void onPinRequired(final DeviceModel deviceModel, List<byte[]> readsBlocks) {
			// Runs on the UI thread because it builds and shows a dialog; cancelling the dialog is
			// reported as a GENERAL decode error.
			mActivity.runOnUiThread(() -> {
				dismissProgressDialog();
				PinDialog pinDialog = new PinDialog(mActivity);
				pinDialog.setOnCancelListener(dialog -> {
					dialog.dismiss();
					onError(DecodeErrorStatus.GENERAL);

				});
				pinDialog.setOnAddClickListener(view -> {
					String pin = pinDialog.getText();
					// Only four-character PINs go further; anything else keeps the dialog open
					// with the pin_error message.
					if (pin.length() == 4) {
						// The hashed PIN is stored as the session PIN before canEncode is tried
						// with the blocks already read.
						int pinHash = PinUtils.hashPin(pin);
						PczConfiguratorApp.getInstance().setPinSession(pinHash);
						Pcz528ModelEncoder pcz528ModelEncoder = new Pcz528ModelEncoder();
						if (pcz528ModelEncoder.canEncode(deviceModel, readsBlocks)) {
							pinDialog.dismiss();
							final Handler handler = new Handler(Looper.getMainLooper());


							// A single-thread executor runs the decode off the UI thread and is
							// shut down right after the task is queued, so its thread ends once
							// the task is done.
							ExecutorService executor = Executors.newSingleThreadExecutor();

							Runnable[] runnable = {null};

							// decode the model off the UI thread, then deliver the result on the main looper
							executor.execute(() -> {
								// createAndShowProgrss posts itself to the UI thread, so calling
								// it from the worker thread is allowed.
								createAndShowProgrss(mActivity.getString(R.string.progress_read_device));
								DeviceModel decodedModel = pcz528ModelEncoder.encode(deviceModel, readsBlocks);
								PczConfiguratorApp.setDeviceModel(decodedModel);
								runnable[0] = () -> {
									onResult(decodedModel);
								};
								handler.post(runnable[0]);
							});
							// The worker thread ends once the decode has run.
							executor.shutdown();
						} else {
							// A rejected PIN leaves the dialog open so the user can try again.
							pinDialog.setError(mActivity.getResources().getString(R.string.pin_error_bad));
						}
					} else {
						pinDialog.setError(mActivity.getResources().getString(R.string.pin_error));

					}
				});
				pinDialog.show();

			});
		}

		@Override
		public void onTagReadProgressChange(final int value) {
			mActivity.runOnUiThread(() -> {
				Log.d("TEST", "progress read " + value);
				if (NfcTagManager.this.mProgressDialog != null) {
					// Reading fills the first half of the bar: a read value of 60 shows as 30.
					NfcTagManager.this.mProgressDialog.setProgress(value / 2);
				}
			});
		}

		@Override
		public void onTagDecodeProgressChange(final int value) {
			Log.d("TEST", "progress decode " + value);

			// Decoding fills the second half: a value of 60 shows as 80. Unlike the read update,
			// this call is not posted to the UI thread.
			if (NfcTagManager.this.mProgressDialog != null) {
				NfcTagManager.this.mProgressDialog.setProgress(value / 2 + 50);
			}
		}

		@Override
		public void onError(final DecodeErrorStatus status) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					switch (status) {
						case GENERAL:
							Toast.makeText(mActivity, mActivity.getString(R.string.not_read_data), Toast.LENGTH_LONG).show();
							break;
						case DEVICE_NOT_SUPPORTED:
							Toast.makeText(mActivity, mActivity.getString(R.string.device_not_supported), Toast.LENGTH_LONG).show();
							break;
						default:
							break;
					}
					// Any decode error stops reading and closes the progress dialog before
					// listeners get onError.
					mNfcTagDecoder.stopRead();
					dismissProgressDialog();
					if (mListeners != null) {
						for (NfcNewDataListener listener : mListeners) {
							listener.onError();
						}
					}
				}
			});
		}
	};
	WriteStatusChangeListener writeStatusChangeListener = new WriteStatusChangeListener() {

		@Override
		public void onWriteFinished() {
			Log.d("TEST", "write finish ");
			// UI is only touched while the activity is not finishing; the listener loop runs
			// regardless.
			if (mActivity != null && !mActivity.isFinishing()) {
				dismissProgressDialog();
				InfoDialog.showInfoDialog(mActivity, mActivity.getString(R.string.information),
						mActivity.getString(R.string.save_device_finish));
			}
			// If no listener was ever registered, mListeners is null and the loop's exception is
			// swallowed, so the mode reset below still runs.
			try {
				for (NfcNewDataListener listener : mListeners) {
					listener.onNfcNewWriteListener(true);
				}
			} catch (Exception e) {
			}
			// With false, setWrite only clears the flag and shows no dialog.
			setWrite(false);
			isInterruptedWriting = false;
		}

		@Override
		public void onProgressChange(final int percentage) {
			try {
				if (NfcTagManager.this.mProgressDialog != null) {
					boolean destroyed = false;
					// isDestroyed exists only from API 17, so older devices rely on isFinishing
					// alone.
					if (Build.VERSION.SDK_INT >= 17 && mActivity != null) {
						destroyed = mActivity.isDestroyed();
					}
					if (mActivity != null && !mActivity.isFinishing() && !destroyed) {
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								NfcTagManager.this.mProgressDialog.setProgress(percentage);
							}
						});
					} else {
						// With no usable activity, the progress is set directly on the calling
						// thread.
						NfcTagManager.this.mProgressDialog.setProgress(percentage);
					}
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onError(final WriteErrorStatus errorStatus) {
			Log.d("TEST", "error write " + errorStatus);
			dismissProgressDialog();
			boolean destroyed = false;
			if (Build.VERSION.SDK_INT >= 17 && mActivity != null) {
				destroyed = mActivity.isDestroyed();
			}
			if (mActivity != null && !mActivity.isFinishing() && !destroyed) {
				// For a wrong PIN the prompt is posted to the UI thread, so setWrite(false) below
				// runs first; a valid four-character PIN then calls setWrite(true), which shows
				// the write instructions and waits for the next tag.
				if (errorStatus == WriteErrorStatus.WRONG_PIN) {
					mActivity.runOnUiThread(() -> {
						PinDialog pinDialog = new PinDialog(mActivity);
						pinDialog.setOnAddClickListener(view -> {
							String pin = pinDialog.getText();

							if (pin.length() == 4) {
								int pinHash = PinUtils.hashPin(pin);
								PczConfiguratorApp.getInstance().setPinSession(pinHash);
								pinDialog.dismiss();
								setWrite(true);
							} else {
								pinDialog.setError(mActivity.getResources().getString(R.string.pin_error));

							}
						});
						pinDialog.show();

					});
				} else if (errorStatus != WriteErrorStatus.WRONG_DEVICE) {
					// Every other status except WRONG_DEVICE gets the general write-error message.
					InfoDialog.showInfoDialog(mActivity, mActivity.getString(R.string.information),
							mActivity.getString(R.string.save_device_finish_error));

				} else {
					InfoDialog.showInfoDialog(mActivity, mActivity.getString(R.string.information),
							mActivity.getString(R.string.record_not_for_this_device));
				}
			}
			if (mListeners != null) {
				for (NfcNewDataListener listener : mListeners) {
					listener.onNfcNewWriteListener(false);
				}
			}
			setWrite(false);
			// Only this status arms the continue-or-restart choice for the next tag; the flag is
			// left unchanged for other errors.
			if (errorStatus == WriteErrorStatus.ERROR_WHILE_WRITING_RECORDS) {
				isInterruptedWriting = true;
			}
		}
	};
	/**
	 * Closing the instruction dialog leaves write mode by clearing the flag directly, without
	 * going through setWrite.
	 */
	private final DialogInterface.OnClickListener onClickAlertListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			mWrite = false;
			dismissInfoWriteDialog();
		}
	};


	/**
	 * The AcceptingDialog is built here for the given activity, and the decoder and writer are
	 * bound to the two callback objects above.
	 */
	public NfcTagManager(Activity activity, boolean isShowAlert) {
		mActivity = activity;
		this.isShowAlert = isShowAlert;
		mNfcTagDecoder = new NfcTagDecoder();
		mNfcWriter = new NfcWriter();
		mNfcTagDecoder.setDecoderTagResultListener(decoderTagResultListener);
		mNfcWriter.setWriteStatusChangeListener(writeStatusChangeListener);
		mAcceptingDialog = new AcceptingDialog(mActivity);
		mAcceptingDialog.onCancelClickListener(onCancelClickListener);
		mAcceptingDialog.setOnAddClickListener(onContinuuingClickListener);
	}

	/**
	 * The list is created on the first registration; the same listener registered twice is
	 * notified twice.
	 */
	public void registerNfcNewDataListener(NfcNewDataListener listener) {
		if (mListeners == null) {
			mListeners = new ArrayList<>();
		}
		mListeners.add(listener);
	}

	public void unregisterNfcNewDataListener(NfcNewDataListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * @param cls the class extend Activity, which start when NFC tag is find
	 */
	public boolean initNfcSource(final Class<? extends Activity> cls) {
		// Without an NFC adapter it returns false, and every later method that checks mAdapter
		// does nothing.
		if ((mAdapter = NfcAdapter.getDefaultAdapter(mActivity)) == null) {
			return false;
		}
		// SINGLE_TOP makes a tag for an activity already on top arrive through onNewIntent rather
		// than a new instance. Mutable, since the foreground dispatch fills in the tag extras.
		Intent intent = new Intent(
				mActivity,
				cls).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mPendingIntent = PendingIntent.getActivity(mActivity, 0, intent, PendingIntent.FLAG_MUTABLE);
		IntentFilter tagDetected = new IntentFilter(
				NfcAdapter.ACTION_TAG_DISCOVERED);
		tagDetected.addCategory(Intent.CATEGORY_DEFAULT);
		IntentFilter ndefDetected = new IntentFilter(
				NfcAdapter.ACTION_NDEF_DISCOVERED);
		ndefDetected.addCategory(Intent.CATEGORY_DEFAULT);
		IntentFilter techDetected = new IntentFilter(
				NfcAdapter.ACTION_TECH_DISCOVERED);
		try {
			ndefDetected.addDataType(mActivity.getString(R.string.mime_type));
		} catch (IntentFilter.MalformedMimeTypeException e) {
			Log.e(TAG, "error", e);
		}
		// Three filters are used: the NDEF filter matches only the app's MIME type, and tech
		// discovery is limited to MifareClassic tags.
		mFilters = new IntentFilter[]{tagDetected, ndefDetected, techDetected};
		mTechLists = new String[][]{new String[]{MifareClassic.class.getName()}};

		// The turn-on-NFC prompt is shown only when the constructor asked for alerts.
		if (isShowAlert) {
			checkNfcIsTurnOn();
		}

		return true;
	}

	public void onResume() {
		if (mAdapter == null) {
			return;
		}
		if (mInfoWriteDialog != null) {
			mAdapter.isEnabled();
		}
	}

	/**
	 * When NFC is off, this offers to open the settings screen; when it is on, it shows the
	 * pending read or write instruction dialog if one was built and is not already showing.
	 */
	private void checkNfcIsTurnOn() {
		if (mAdapter == null) {
			return;
		}

		if (!mAdapter.isEnabled()) {
			// NFC disabled
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(R.string.information);
			builder.setMessage(R.string.nfc_turn_off_info);
			builder.setPositiveButton(R.string.turn_on, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_NFC_SETTINGS is used from API 16; older devices open the wireless
					// settings instead.
					if (Build.VERSION.SDK_INT >= 16) {
						Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
						mActivity.startActivity(intent);
					} else {
						Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						mActivity.startActivity(intent);
					}

				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
		} else {
			if (mInfoWriteDialog != null) {
				if (!mInfoWriteDialog.isShowing()) {
					this.isShowWriteDialog = true;
					this.mInfoWriteDialog.show();
				}
			}
		}
	}

	/**
	 * Needs initNfcSource to have run first so that the pending intent, filters and tech lists
	 * exist.
	 */
	public void enableForegroundDispatch() {
		Log.i(TAG, "enable");
		if (mAdapter != null) {
			mAdapter.enableForegroundDispatch(mActivity, mPendingIntent,
					mFilters, mTechLists);
		}
	}

	public void stopRead() {
		mNfcTagDecoder.stopRead();
	}

	public void stopWrite() {
		mNfcWriter.stopWrite();
	}

	/**
	 * Also closes any instruction dialog, since no tag can arrive while dispatch is off.
	 */
	public void disableForegroundDispatch() {
		Log.i(TAG, "disable");
		dismissInfoWriteDialog();
		if (mAdapter != null) {
			mAdapter.disableForegroundDispatch(mActivity);
		}
	}

	/**
	 * Replaces any instruction dialog with the read instructions and shows it now if NFC is on.
	 */
	public void setRead() {
		mWrite = false;
		if (mInfoWriteDialog != null) {
			dismissInfoWriteDialog();
		}
		mInfoWriteDialog = InfoDialog.getDialog(mActivity, mActivity.getString(R.string.information),
				mActivity.getString(R.string.info_about_read), onClickAlertListener);
		checkNfcIsTurnOn();
	}

	/**
	 * Passing true builds and shows the write instructions; passing false only clears the shared
	 * flag.
	 */
	public void setWrite(boolean write) {
		if (write) {
			if (mInfoWriteDialog != null) {
				dismissInfoWriteDialog();
			}
			mInfoWriteDialog = InfoDialog.getDialog(mActivity, mActivity.getString(R.string.information),
					mActivity.getString(R.string.info_about_write), onClickAlertListener);
			checkNfcIsTurnOn();
		}
		mWrite = write;
	}

	public boolean isWriteMode() {
		return mWrite;
	}

	/**
	 * All three discovery actions lead to readTag; any other action only closes the instruction
	 * dialog.
	 */
	public void resolveIntent(Intent intent) {

		Log.d(TAG, "resolveIntent");
		dismissInfoWriteDialog();
		String action = intent.getAction();
		Log.i(TAG, "action " + action);
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			Log.i(TAG, "ODczytano TAG");
			readTag(intent);
		} else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
			// Wyszkuianie i odczytywania urządzenia po zeskanowaniu NFC
			Log.i(TAG, "ODczytano TAG");
			readTag(intent);
		} else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
			Log.i(TAG, "ODczytano TAG");
			readTag(intent);

		}

	}

	/**
	 * The mode is taken from the shared mWrite flag when the tag arrives, not when dispatch was
	 * enabled.
	 */
	private void readTag(Intent intent) {
		final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (!mWrite) {
			mNfcTagDecoder.decode(tag);
			createAndShowProgrss(mActivity.getString(R.string.progress_read_device));

		} else {


			// After an interrupted write, the tag is kept and the user chooses how to resume
			// through the AcceptingDialog buttons.
			if (isInterruptedWriting == true) {
				this.mTag = tag;
				this.mAcceptingDialog.show();
			} else {


				mNfcWriter.writeData(
						((PczConfiguratorApp) mActivity.getApplication()).getDeviceModel(),
						tag, false);
			}

			// The write progress dialog is opened in both branches, including while the
			// AcceptingDialog waits for an answer.
			createAndShowProgrss(mActivity.getString(R.string.progress_write_device));
		}
	}

	/**
	 * Dismiss errors are logged and ignored so that callbacks arriving after the window is gone do
	 * not crash.
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				Log.e(TAG, "dissmissProgresDialog(), error dismiss progress dialog", e);
			}
		}
	}

	/**
	 * The dialog is created once, with the decode text, and then reused; only its message changes
	 * between read and write.
	 */
	private void createAndShowProgrss(final String text) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "creareAndShowProgress()");
				dismissProgressDialog();
				try {
					if (mProgressDialog == null) {

						mProgressDialog = new ProgressDialogCustom(mActivity,
								mActivity.getString(R.string.progress_decode_device));
					}
					mProgressDialog.setMessage(text);
				} catch (Exception e) {
					Log.e(TAG, "error");
					return;
				}
				try {
					if (!mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
					// Showing progress also closes the instruction dialog, because a tag is now
					// being handled.
					dismissInfoWriteDialog();
				} catch (Exception e) {
				}
			}
		});
	}

	private void dismissInfoWriteDialog() {
		Log.d(TAG, "dismissInfoWriteDialog()");
		if (mInfoWriteDialog != null) {
			Log.d(TAG, "dismissInfoWriteDialog(), dismiss");
			mInfoWriteDialog.dismiss();
			// Clearing the reference turns later calls into no-ops and lets setRead and setWrite
			// build a fresh dialog.
			mInfoWriteDialog = null;
		}
	}

}
