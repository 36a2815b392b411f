package pl.com.fenvovex.clockprogramer.listeners;

import pl.com.fenvovex.clockprogramer.model.RecordModel;

/**
 * Interface for receiving record edits; position is the record's pos.
 */
public interface RecordChangeListener {

    void onNewRecordModel(RecordModel recordModel);

    void onUpdateRecordModel(RecordModel recordModel, int position);

    void onDeleteRecord(RecordModel recordModel, int position);
}
