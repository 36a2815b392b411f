/*
 * Groups FileModel entries into an expandable list by directory, with one group per distinct
 * directory and that directory's files as its children. mGroups, mGroupsPath and mChildren are
 * parallel lists indexed by group position. addItem grows all three together, and the delete
 * callback shrinks all three at the same index. Row views receive childActionInterface and call
 * back with a group position and either a child position or -1. The callback deletes the file or
 * directory through FileMenager and updates the lists only when that delete succeeds.
 */
package pl.com.fenvovex.clockprogramer.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

import pl.com.fenvovex.clockprogramer.file.FileMenager;
import pl.com.fenvovex.clockprogramer.model.FileModel;
import pl.com.fenvovex.clockprogramer.views.FileChildRowView;
import pl.com.fenvovex.clockprogramer.views.FileGroupRowView;

public class FileExpandableListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private ArrayList<String> mGroups;
    private String mPathDir;

    private ArrayList<String> mGroupsPath;
    private ArrayList<ArrayList<FileModel>> mChildren;

    public FileExpandableListAdapter(Context context, ArrayList<String> groups, ArrayList<ArrayList<FileModel>> children, String fPath) {
        mContext = context;
        this.mGroups = groups;
        this.mGroupsPath = new ArrayList<>();
        this.mChildren = children;
        mPathDir = fPath;
    }



    public interface ChildActionInterface {
        void onChildDelete(int groupPos, int position);
    }
    /**
     * Shared by every row view. Group rows pass -1 as position, as getGroupView does, to ask for
     * the whole directory; child rows pass their index. A failed delete only logs, so the
     * on-screen list still shows the file.
     */
    ChildActionInterface childActionInterface = new ChildActionInterface() {
        @Override
        public void onChildDelete(int groupPos, int position) {
            // position -1 means the whole group directory is deleted
            if (position != -1) {

                // Both bounds are checked before indexing, so a stale position from a row that has
                // since shifted does nothing.
                if(mChildren.size()>groupPos && mChildren.get(groupPos).size()>position) {
                    if(FileMenager.deleteFile(mPathDir,mChildren.get(groupPos).get(position)))  {

                        mChildren.get(groupPos).remove(position);
                        notifyDataSetChanged();
                    } else {
                        Log.d("RemoveFile", mChildren.get(groupPos).get(position).toString() + "not delete");

                    }
                }
            } else {
                // The directory path is the base directory joined with the group's stored path by
                // "/".
                if (FileMenager.deleteFile(mPathDir+ "/" + mGroupsPath.get(groupPos)))  {
                    // Removing the same index from all three lists keeps them aligned for later
                    // positions.
                    mGroups.remove(groupPos);
                    mGroupsPath.remove(groupPos);
                    mChildren.remove(groupPos);
                    notifyDataSetChanged();

                } else {
                    Log.d("RemoveFile", mGroups.get(groupPos).toString() + "not delete");

                }
            }
        }
    };


    /**
     * Example: items with dirs "a", "b", "a" give groups [a, b] and children [[a1, a3], [b1]]. The
     * group name and the path entry are the same dir string.
     */
    public void addItem(FileModel listItem) {
        if (!mGroups.contains(listItem.getDir())) {
            mGroups.add(listItem.getDir());
            mGroupsPath.add(listItem.getDir());

        }
        int index = mGroups.indexOf(listItem.getDir());
        // A newly added group is last, so its index equals the number of child lists and one empty
        // list is appended to reach it; an existing group already has its list.
        if (mChildren.size() < index + 1) {
            mChildren.add(new ArrayList<>());
        }
        mChildren.get(index).add(listItem);
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list afterwards.
     */
    public void clear() {
        mChildren.clear();
        mGroups.clear();
        mGroupsPath.clear();
    }

    public ArrayList<FileModel> getChilderOfGroup(int groupPosition) {
        return mChildren.get(groupPosition);
    }


    @Override
    public FileModel getChild(int groupPosition, int childPosition) {
        return mChildren.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent) {
        FileModel item = getChild(groupPosition, childPosition);
        FileChildRowView rowView = (FileChildRowView) v;

        if (rowView == null) {
            rowView = new FileChildRowView(mContext);
        }

        rowView.bindData(item,groupPosition, childPosition, childActionInterface);

        return rowView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildren.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id comes from the path string's hashCode, so equal paths give equal ids wherever the
        // group sits.
        return mGroupsPath.get(groupPosition).hashCode();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
        String item = getGroup(groupPosition);
        FileGroupRowView rowView = (FileGroupRowView) v;

        if (rowView == null) {
            rowView = new FileGroupRowView(mContext);
        }
        // -1 as the child position marks this row's delete action as deleting the whole group.
        rowView.bindData(item, isExpanded, mGroupsPath.get(groupPosition) ,groupPosition, -1, childActionInterface);

        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }



    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Replaces only the child lists; groups, paths and the view stay as they were until a refresh.
     */
    public void setChildren(ArrayList<ArrayList<FileModel>> children) {
        mChildren = children;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;

    }



}
