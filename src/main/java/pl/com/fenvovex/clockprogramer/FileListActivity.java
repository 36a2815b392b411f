/*
 * Lists saved files of one kind, backup or configuration, in an expandable list, optionally
 * limited to one device's directory. Intent extras pick the kind and the device. onCreate turns
 * the kind into a folder path and then builds the list. Only one group is kept open at a time, and
 * a storage-permission grant rebuilds the list.
 */
package pl.com.fenvovex.clockprogramer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import pl.com.fenvovex.clockprogramer.adapters.FileExpandableListAdapter;
import pl.com.fenvovex.clockprogramer.file.FileMenager;
import pl.com.fenvovex.clockprogramer.model.FileModel;
import pl.com.fenvovex.clockprogramer.utils.NavigationUtils;
import pl.melraro.utils.PermissionUtils;

public class FileListActivity extends Activity {

    private ExpandableListView mElvFileList;

    /**
     * Null means no filter, so every file in the folder is shown.
     */
    private String mDirName = null;
    /**
     * Stays 0 when the extra is absent.
     */
    private int mType;
    private String mPath;

    FileExpandableListAdapter mAdapter;
    private int mPreviousExpandPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);

        // The result is not waited for: the list is built right away, and a later grant rebuilds
        // it in onRequestPermissionsResult.
        checkPermissionStorage();

        initControls();
        initEvents();
        setFromIntentData(getIntent());

        // Any other type leaves mPath null, and bindData then shows nothing.
        switch (mType) {
            case NavigationUtils.FILE_BACKUP:
                mPath = FileMenager.PATH_TO_BACKUP;
                break;

            case NavigationUtils.FILE_CONF:
                mPath = FileMenager.PATH_TO_CONF;
                break;
        }

        bindData();
    }

    private void initControls() {
        mElvFileList = findViewById(R.id.elvFileList);
    }

    private void initEvents() {
        mElvFileList.setOnGroupExpandListener(onGroupExpandListener);
    }

    private void setFromIntentData(Intent intent) {
        if (intent.hasExtra("extra_device_name")) {
            mDirName = intent.getStringExtra("extra_device_name");
        }

        if (intent.hasExtra("extra_file_type")) {
            mType = intent.getIntExtra("extra_file_type", NavigationUtils.FILE_CONF);
        }
    }

    private void bindData() {
        if (mPath == null) {
            return;
        }

        final List<FileModel> filesList = FileMenager.getFiles(mPath);

        // A new adapter is built on each call, so a rebind replaces the old list instead of adding
        // to it.
        mAdapter = new FileExpandableListAdapter(this, new ArrayList<>(), new ArrayList<>(), mPath);

        for (FileModel fileModel : filesList) {
            if (mDirName != null) {
                // The match ignores case, so the name "Clock1" keeps files whose dir is "clock1".
                if (mDirName.equalsIgnoreCase(fileModel.getDir())) {
                    mAdapter.addItem(fileModel);
                }
            } else {
                mAdapter.addItem(fileModel);
            }
        }
        mElvFileList.setAdapter(mAdapter);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {

        @Override
        public void onGroupExpand(int groupPosition) {
            // mPreviousExpandPos starts at 0, so the first expansion of group 2 collapses group 0
            // (no effect if it is closed) and records 2. Expanding the same group again skips the
            // collapse.
            if (groupPosition != mPreviousExpandPos) {
                mElvFileList.collapseGroup(mPreviousExpandPos);
            }
            mPreviousExpandPos = groupPosition;
        }
    };

    public boolean checkPermissionStorage() {
        return PermissionUtils.checkAndGetStoragePermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionUtils.PERMISSION_REQUEST_STORAGE:
                // Only a grant reloads the files. A denial still ends the permission processing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    bindData();
                }
                PermissionUtils.setPermissionStorageProcessingFinish();
                break;

        }
    }
}
