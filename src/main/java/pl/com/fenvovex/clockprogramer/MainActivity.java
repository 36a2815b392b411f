/*
 * Drives the clock-configuration screen by switching between three views: no data, the
 * new-configuration picker and the data view. A device model reaches the data view from an NFC tag
 * read, from a file path passed in the intent, or as a blank model for the type the user picks.
 * The isNfcCanRead flag decides whether an incoming tag intent is read as new data or is handled
 * only while the tag manager is in write mode. The application object holds the current device
 * model, which the data view binds again on resume and after a file is picked. On each resume a
 * single worker thread reads the country list from an asset and posts it to the application on the
 * main thread.
 */
package pl.com.fenvovex.clockprogramer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.fenvovex.clockprogramer.converter.device.Pcz529ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.utils.CommonWriterUtils;
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.utils.ReaderUtils;
import pl.com.fenvovex.clockprogramer.file.FileMenager;
import pl.com.fenvovex.clockprogramer.listeners.MainViewListener;
import pl.com.fenvovex.clockprogramer.listeners.NfcNewDataListener;
import pl.com.fenvovex.clockprogramer.model.Country;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.nfc.manger.NfcTagManager;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;
import pl.com.fenvovex.clockprogramer.utils.NavigationUtils;
import pl.com.fenvovex.clockprogramer.utils.PreferencesUtils;
import pl.com.fenvovex.clockprogramer.views.MainDataView;
import pl.com.fenvovex.clockprogramer.views.MainNewDataView;
import pl.com.fenvovex.clockprogramer.views.MainNoDataView;
import pl.melraro.utils.PermissionUtils;
import pl.melraro.utils.ToastUtils;

public class MainActivity extends Activity {

    private MainDataView mMainDataView;

    private MainNoDataView mMainNoDataView;

    private NfcTagManager mNfcTagManager;

    private final String TAG = MainActivity.class.getSimpleName();

    private MainNewDataView mMainNewDataView;

    /**
     * True means the next tag intent is resolved and the data view is shown; false while a model
     * is already on screen, so a tag is then handled only in write mode.
     */
    private boolean isNfcCanRead = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The NFC manager must exist before the launch intent is resolved below, and the views
        // must be found before listeners are set and data is bound; the permission check's result
        // is not used here.
        initNfcSource();
        initControls();
        initEvents();

        checkPermissionStorage();

        // A launch carrying extra_file_path opens a saved configuration; any other launch intent
        // goes to the NFC manager.
        if (getIntent() != null) {
            if (getIntent().hasExtra("extra_file_path")) {
                setDeviceActionFromFile(getIntent());
            } else {
                mNfcTagManager.resolveIntent(getIntent());
            }
        }
    }

    /**
     * Binds whatever model the application holds, so without storage permission the model held
     * before is shown. A missing extra or a null configuration throws before the views change, and
     * the toast is then the only effect.
     */
    private void setDeviceActionFromFile(Intent intent) {
        try {
            Uri fileUri = Uri.parse(intent.getStringExtra("extra_file_path"));

            if (checkPermissionStorage()) {
                // A file that is not a configuration gives null: shown as the error below.
                PczConfiguratorApp.setDeviceModel(Objects.requireNonNull(FileMenager.getConfFromFile(fileUri, this)));
            }
            isNfcCanRead = false;
            mMainDataView.setVisibility(View.VISIBLE);
            mMainNoDataView.setVisibility(View.GONE);
            mMainNewDataView.setVisibility(View.GONE);
            mMainDataView.bindData(((PczConfiguratorApp) getApplication()).getDeviceModel(), false);
        } catch (Exception e) {
            ToastUtils.showLongToast(this, getString(R.string.error_open_file));
        }
    }

    private void initControls() {
        mMainNoDataView = findViewById(R.id.mainNoDataView);
        mMainDataView = findViewById(R.id.mainDataView);
        mMainNewDataView = findViewById(R.id.mainNewDataView);
    }

    private void initEvents() {
    /*
    klasa odpowiedzialna za zmiane widoków i/lub akcje
     */
        mMainNoDataView.setMainViewListener(mainViewListener);
        mMainDataView.setMainViewListener(mainViewListener);
        mMainNewDataView.setMainViewListener(mainViewListener);
    }

    private void initNfcSource() {
        mNfcTagManager = new NfcTagManager(this, true);

        // On failure the listener is not registered, but mNfcTagManager stays non-null, so
        // onResume still enables foreground dispatch on it.
        if (!mNfcTagManager.initNfcSource(this.getClass())) {
            Toast.makeText(this, getString(R.string.nfc_not_supported), Toast.LENGTH_LONG).show();
            return;
        }
        mNfcTagManager.registerNfcNewDataListener(nfcNewDataListener);
    }

    /**
     * On a successful read the model is backed up to a file when storage permission is held, and
     * its serial number is saved in preferences as both arguments, with any failure there ignored;
     * reading then stops and the data view is shown.
     */
    NfcNewDataListener nfcNewDataListener = new NfcNewDataListener() {
        @Override
        public void onNfcNewDataListener(final DeviceModel deviceModel) {
        /*
        informacja, że się udało odczytać pszapa
         */
            if (checkPermissionStorage()) {
                FileMenager.createBackupToFile(MainActivity.this, deviceModel);
            }

            try {
                PreferencesUtils.addDevice(MainActivity.this, deviceModel.getSerialNumber(), deviceModel.getSerialNumber());
            } catch (Exception e) {

            }
            isNfcCanRead = false;
            mMainDataView.setVisibility(View.VISIBLE);
            mMainNoDataView.setVisibility(View.GONE);
            mMainDataView.bindData(deviceModel, false);
        }

        @Override
        public void onNfcNewWriteListener(final boolean isWritten) {
        }

        // Returns to the no-data view; isNfcCanRead keeps its value.
        @Override
        public void onError() {
        /*
        annuluje widok
         */
            mMainDataView.setVisibility(View.GONE);
            mMainNoDataView.setVisibility(View.VISIBLE);
        }
    };

    MainViewListener mainViewListener = new MainViewListener() {
        @Override
        public void onNewConfigurationClick() {
            // Reading is enabled again so a tag can fill the picker's place.
            isNfcCanRead = true;
            mMainDataView.setVisibility(View.GONE);
            mMainNoDataView.setVisibility(View.GONE);
            mMainNewDataView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onWriteToPcz(DeviceModel deviceModel) {
            // Only switches on write mode; the model argument is not passed on here. The next tag
            // intent is resolved in onNewIntent even while reads are blocked, because isWriteMode
            // is checked there.
            mNfcTagManager.setWrite(true);
        }

        @Override
        public void onReadFromPcz() {
            isNfcCanRead = true;
            mNfcTagManager.setRead();
        }

        // Builds a fresh model for the chosen type: 524 to 528 get setDefaultValue before their
        // name, while 521, 522 and 529 get only the name. An id matching no case keeps only its
        // device id.
        @Override
        public void onNewClearConf(int model) {
            DeviceModel deviceModel = new DeviceModel();
            deviceModel.setDeviceId(model);
            switch (model) {
                case CommonUtils.PCZ_521_ID:
                    deviceModel.setDevice(getString(R.string.pcz_521));
                    break;
                case CommonUtils.PCZ_522_ID:
                    deviceModel.setDevice(getString(R.string.pcz_522));
                    break;
                case CommonUtils.PCZ_524_ID:
                    deviceModel.setDefaultValue();
                    deviceModel.setDevice(getString(R.string.pcz_524));
                    break;
                case CommonUtils.PCZ_525_ID:
                    deviceModel.setDefaultValue();
                    deviceModel.setDevice(getString(R.string.pcz_525));
                    break;
                case CommonUtils.PCZ_526_ID:
                    deviceModel.setDefaultValue();
                    deviceModel.setDevice(getString(R.string.pcz_526));
                    break;
                case CommonUtils.PCZ_527_ID:
                    deviceModel.setDefaultValue();
                    deviceModel.setDevice(getString(R.string.pcz_527));
                    break;
                case CommonUtils.PCZ_528_ID:
                    deviceModel.setDefaultValue();
                    deviceModel.setDevice(getString(R.string.pcz_528));
                    break;
                case CommonUtils.PCZ_529_ID:
                    deviceModel.setDevice(getString(R.string.pcz_529));
                    break;
            }
            // Binding happens now with the new-configuration flag set, but the view switch is
            // posted 2000 ms later, while the navigation below starts at once.
            isNfcCanRead = false;
            mMainDataView.bindData(deviceModel, true);
            mMainDataView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMainDataView.setVisibility(View.VISIBLE);
                    mMainNoDataView.setVisibility(View.GONE);
                    mMainNewDataView.setVisibility(View.GONE);
                }
            }, 2000);
            // 527 and 528 each have their own screen, 524 to 526 share the astronomy screen, and
            // 521, 522, 529 or any other id go to the general screen.
            if (model == CommonUtils.PCZ_527_ID) {
                NavigationUtils.goToShowData527Activity(MainActivity.this);
            } else if (model == CommonUtils.PCZ_528_ID) {
                NavigationUtils.goToShowData528Activity(MainActivity.this);
            } else if (model == CommonUtils.PCZ_524_ID || model == CommonUtils.PCZ_525_ID || model == CommonUtils.PCZ_526_ID) {
                NavigationUtils.goToShowAstronomyDataActivity(MainActivity.this);
            } else {
                NavigationUtils.goToShowDataActivity(MainActivity.this);
            }

        }

        @Override
        public boolean checkStoragePermission() {
            return checkPermissionStorage();
        }
    };

    @Override
    public void onResume() {
        Log.d("TEST", "onResume");
        // The country list is reloaded on every resume and replaces the application's list each
        // time.
        fetchCountryData();
        if (mNfcTagManager != null) {
            mNfcTagManager.enableForegroundDispatch();
            mNfcTagManager.onResume();
        }
        // Rebinding from the application model lets changes made in the screens opened above show
        // up on return.
        if (mMainDataView.getVisibility() == View.VISIBLE) {
            mMainDataView.bindData(((PczConfiguratorApp) getApplication()).getDeviceModel(), false);
        }

        super.onResume();
    }

    /**
     * From the no-data view the activity closes; from either other view it returns to the no-data
     * view and allows tag reads again.
     */
    @Override
    public void onBackPressed() {
        if (mMainNoDataView.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else if (mMainNewDataView.getVisibility() == View.VISIBLE) {
            mMainNoDataView.setVisibility(View.VISIBLE);
            mMainNewDataView.setVisibility(View.GONE);
            isNfcCanRead = true;
        } else {
            mMainNoDataView.setVisibility(View.VISIBLE);
            mMainDataView.setVisibility(View.GONE);
            isNfcCanRead = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen configuration is not read from data here; the data view shows whatever model
        // the application holds.
        if (requestCode == NavigationUtils.FILE_LIST_REQUEST_CODE && resultCode == RESULT_OK) {
            isNfcCanRead = false;
            mMainDataView.setVisibility(View.VISIBLE);
            mMainNoDataView.setVisibility(View.GONE);
            mMainNewDataView.setVisibility(View.GONE);
            mMainDataView.bindData(((PczConfiguratorApp) getApplication()).getDeviceModel(), false);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d("TEST", "action " + intent.getAction());

        // isTagIntent stays true only when the intent carries no file path, and only then is the
        // intent handled as an NFC tag.
        boolean isTagIntent = true;
        if (intent.hasExtra("extra_file_path")) {
            setDeviceActionFromFile(intent);
            isTagIntent = false;
        }
        if (isTagIntent) {
            // While reads are allowed the data view is shown right after the tag is resolved;
            // onError switches back if the read fails. Otherwise a tag is used only in write mode
            // and is dropped in any other case.
            if (isNfcCanRead) {
                mNfcTagManager.resolveIntent(intent);
                mMainDataView.setVisibility(View.VISIBLE);
                mMainNoDataView.setVisibility(View.GONE);
                mMainNewDataView.setVisibility(View.GONE);
            } else {
                if (mNfcTagManager.isWriteMode()) {
                    mNfcTagManager.resolveIntent(intent);
                }
            }
        }
    }

    @Override
    public void onPause() {
        try {
            // Any exception is logged so that super.onPause still runs.
            mNfcTagManager.disableForegroundDispatch();
        } catch (Exception ex) {
            Log.e(TAG, "onPause(), error disableForegroundDispatch()", ex);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The country worker ends with the activity.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Encodes one 529 record built from the arguments, with the address turned into two bytes, and
     * logs each resulting byte in binary.
     */
    private void doTest(int address, boolean isActive, int monthNumber, int daysNumber, int minutesNumber) {
        ModelToBinaryDecoder decoder = new Pcz529ModelToBinaryDecoder();

        byte[] result;
        byte[] addressReceipt = CommonWriterUtils.ConvertIntTo2bytesHexaFormat(address);

        RecordModel recordModel = new RecordModel();
        recordModel.setStateOn(isActive);

        RecordDays recordDays = new RecordDays();
        recordDays.setMonth(monthNumber);
        recordDays.setDay(daysNumber);

        recordModel.setDays(recordDays);
        recordModel.setTimeMinutes(minutesNumber);

        String deviceName = ReaderUtils.convertIdToDevice(CommonUtils.PCZ_529_ID);
        Log.d("record-decode", "device " + deviceName);

        result = decoder.decodeRecord(deviceName, recordModel, addressReceipt);
        for (int i = 0; i < result.length; i++) {
           // Masking with 0xFF stops sign extension: the byte -1 logs as 11111111 rather than
           // thirty-two ones.
           Log.d("record-decode", Integer.toBinaryString(result[i] & 0xFF));
        }
    }

    public boolean checkPermissionStorage() {
        return PermissionUtils.checkAndGetStoragePermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // storage permission request
            case PermissionUtils.PERMISSION_REQUEST_STORAGE: {
                // An empty result array, as when the request is cancelled, counts as not granted;
                // in both cases the pending storage request is marked finished.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "PermissionUtils.PERMISSION_REQUEST_STORAGE granted");
                } else {
                    Log.e(TAG, "PermissionUtils.PERMISSION_REQUEST_STORAGE not granted");
                }
                PermissionUtils.setPermissionStorageProcessingFinish();
                break;
            }
        }
    }

    /**
     * With one thread, country loads from successive resumes run one after another in order;
     * onDestroy shuts the executor down.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper so the country list reaches the application on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    private void fetchCountryData() {
        executor.execute(() -> {
            List<Country> countryList;
            try {
                countryList = bindListOfPosition();
            } catch (IOException e) {
                // On a read failure the null becomes an empty list below, so the application's
                // countries are replaced with an empty list rather than kept.
                countryList = null;
                e.printStackTrace();
            }
            // countryList is assigned in two branches and so cannot be captured by the lambda;
            // this final copy can.
            ArrayList<Country> finalCountryList = new ArrayList<>(countryList == null ? Collections.emptyList() : countryList);
            handler.post(() -> PczConfiguratorApp.getInstance().setCountries(finalCountryList));
        });
    }

    /**
     * The try-with-resources closes the reader and, with it, the asset stream. The asset must hold
     * one JSON array, and each element is parsed on its own.
     */
    private ArrayList<Country> bindListOfPosition() throws IOException {
        JsonArray jsonArray;
        try (JsonReader reader = new JsonReader(new InputStreamReader(getAssets().open("location.txt")))) {
            jsonArray = JsonParser.parseReader(reader).getAsJsonArray();
        }
        ArrayList<Country> countries = new ArrayList<>();
        Gson gson = new Gson();
        for (JsonElement element : jsonArray) {
            // A malformed element is logged and skipped: an array of three with a bad middle
            // element gives two countries.
            try {
                Country country = gson.fromJson(element, Country.class);
                countries.add(country);
            } catch (Exception e) {
                Log.d("PARSE", "error parse", e);
            }
        }
        return countries;
    }
}
