package pl.com.fenvovex.clockprogramer.pcz528.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import pl.com.fenvovex.clockprogramer.pcz528.model.Program;
import pl.com.fenvovex.clockprogramer.pcz528.views.ProgramRowListView;

/**
 * Backs a ListView of Program rows drawn by ProgramRowListView, editing the caller's list in
 * place. Entries keep the order in which they were added, since nothing here sorts. Each edit is
 * followed by notifyDataSetChanged.
 */
public class ProgramListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Program> listAdapter;
    private ProgramRowListView.ProgramChangeListener programChangeListener;
    private View.OnTouchListener mOnTouchListener;

    public ProgramListAdapter(Context context, List<Program> list, ProgramRowListView.ProgramChangeListener programChangeListener, View.OnTouchListener onTouchListener) {
        mContext = context;
        listAdapter = list;
        this.programChangeListener = programChangeListener;
        mOnTouchListener = onTouchListener;
    }

    public void addRecord(Program program) {
        // The contains check goes through Program.equals, so an equal program is not added twice,
        // but the list is still refreshed.
        if (!listAdapter.contains(program)) {
            listAdapter.add(program);
        }
        notifyDataSetChanged();
    }

    /**
     * List.remove(int) throws for a pos outside 0..size-1; later rows shift up by one.
     */
    public void removePos(int pos) {
        listAdapter.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listAdapter.size();
    }

    @Override
    public Program getItem(int position) {
        return listAdapter.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions and shift after a removal.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // The unchecked cast holds because this adapter only ever creates ProgramRowListView rows.
        if (view == null)
            view = new ProgramRowListView(mContext);
        ((ProgramRowListView) view).bindData(listAdapter.get(position), programChangeListener, position, mOnTouchListener);
        return view;
    }

    public void update(Program program, int pos) {
        listAdapter.set(pos, program);
        notifyDataSetChanged();
    }
}
