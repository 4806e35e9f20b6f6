/*
 * Implements the file-storage module as a standard COMMON_FILEIO module. Each call sends one
 * record command through the inherited execute method. Records are set up by initializeRecord with
 * a total length and two search fields, each given as an offset and length. Fetch and update then
 * find a record by the values of those two fields. Only initializeRecord catches failures, turning
 * them into false. The other calls read the result straight from the cast response, so a null
 * response surfaces as NullPointerException on the getter call.
 */
package com.newland.me.storage;

import com.newland.me.command.storage.GetRecordCount;
import com.newland.me.command.storage.GetRecordCount.GetRecordCountResponse;
import com.newland.me.command.storage.QueryRecord;
import com.newland.me.command.storage.QueryRecord.QueryRecordResponse;
import com.newland.me.command.storage.SearchRecord;
import com.newland.me.command.storage.UpdateRecord;
import com.newland.me.command.storage.UpdateRecord.UpdateRecordResponse;
import com.newland.me.command.storage.WriteRecord;
import com.newland.me.command.storage.WriteRecord.WriteRecordResponse;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.storage.Storage;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.DeviceService;

/**
 * 文件读写模块实现
 */
public class StorageModuleImpl extends AbstractModule implements Storage {
    private DeviceLogger logger = DeviceLoggerFactory.getLogger(StorageModuleImpl.class);


    public StorageModuleImpl(DeviceService deviceService) {
        super(deviceService);
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_FILEIO;
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }


    /**
     * The record layout goes to the device in a single command. For example, recordLength 64 with
     * field one at offset 0 for 8 bytes and field two at offset 8 for 4 bytes describes records
     * keyed by bytes 0–7 and 8–11.
     */
    @Override
    public boolean initializeRecord(String recordName, int recordLength, int searchFieldOneOffset, int searchFieldOneLength, int searchFieldTwoOffset,
                                    int searchFieldTwoLength) {
        // Any exception from execute, including a timeout or an error reply, is reported as false.
        // The cause is not kept, so callers cannot tell one failure from another.
        try {
            super.execute(new SearchRecord(recordName, recordLength, searchFieldOneOffset, searchFieldOneLength, searchFieldTwoOffset, searchFieldTwoLength));
        } catch (Exception e) {
            //命令执行出错时返回 false
            return false;
        }
        return true;
    }

    /**
     * The StorageResult comes from the device's reply and is not checked here, so callers must
     * inspect it to see whether the write took effect.
     */
    @Override
    public StorageResult addRecord(String recordName, byte[] content) {
        WriteRecordResponse qpresponse = (WriteRecordResponse) super.execute(new WriteRecord(recordName, content));
        return qpresponse.getResult();
    }

    /**
     * The record is looked up by the two search field values, with searchFieldTwoLen giving the
     * length of the second one. The returned bytes are the record content as the device sent it.
     */
    @Override
    public byte[] fetchRecord(String recordName, int searchFieldTwoLen, String searchFieldOneValue, String searchFieldTwoValue) {
        QueryRecordResponse qpresponse = (QueryRecordResponse) super.execute(new QueryRecord(recordName, searchFieldTwoLen, searchFieldOneValue, searchFieldTwoValue));
        return qpresponse.getContent();

    }

    @Override
    public int fetchRecordCount(String recordName) {
        GetRecordCountResponse qpresponse = (GetRecordCountResponse) super.execute(new GetRecordCount(recordName));
        return qpresponse.getCount();
    }

    /**
     * Takes the same lookup arguments as fetchRecord plus the new content. The device's
     * StorageResult is passed back unchanged.
     */
    @Override
    public StorageResult updateRecord(String recordName, int searchFieldTwoLen, String searchFieldOneValue, String searchFieldTwoValue, byte[] content) {
        UpdateRecordResponse qpresponse = (UpdateRecordResponse) super.execute(new UpdateRecord(recordName, searchFieldTwoLen, searchFieldOneValue, searchFieldTwoValue,content));
        return qpresponse.getResult();
    }


}
