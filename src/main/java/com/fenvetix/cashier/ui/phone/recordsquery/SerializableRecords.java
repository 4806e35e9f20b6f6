package com.fenvetix.cashier.ui.phone.recordsquery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of trade records with the paging state and, per deal type, the day's success totals.
 */
public class SerializableRecords implements Serializable {
    /** The successful trades of one deal type: how many and their amount (fen). */
    public static class TransTotal implements Serializable {
        /**
         * Count and amount are kept as the strings the server sends.
         */
        private String dealTypeName;
        private String successCount;
        private String successAmount;

        public String getDealTypeName() {
            return dealTypeName;
        }

        public void setDealTypeName(String dealTypeName) {
            this.dealTypeName = dealTypeName;
        }

        public String getSuccessCount() {
            return successCount;
        }

        public void setSuccessCount(String successCount) {
            this.successCount = successCount;
        }

        public String getSuccessAmount() {
            return successAmount;
        }

        public void setSuccessAmount(String successAmount) {
            this.successAmount = successAmount;
        }
    }

    /**
     * The paging fields stay 0 on a new page, as does the empty page used when a query returns
     * none.
     */
    private int totalPage;
    private int prePage;
    private int totalCount;
    /**
     * Both lists start empty. Their elements must be Serializable for the page to travel in an
     * Intent, and RecordDetail and TransTotal both are.
     */
    private List<RecordDetail> recordDetailList = new ArrayList<RecordDetail>();
    private List<TransTotal> transTotalList = new ArrayList<TransTotal>();

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    /** The page these records are from. */
    public int getPrePage() {
        return prePage;
    }

    public void setPrePage(int prePage) {
        this.prePage = prePage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<RecordDetail> getRecordDetailList() {
        return recordDetailList;
    }

    /**
     * Passing null replaces the empty default, after which the getter returns null.
     */
    public void setRecordDetailList(List<RecordDetail> recordDetailList) {
        this.recordDetailList = recordDetailList;
    }

    public List<TransTotal> getTransTotalList() {
        return transTotalList;
    }

    public void setTransTotalList(List<TransTotal> transTotalList) {
        this.transTotalList = transTotalList;
    }
}
