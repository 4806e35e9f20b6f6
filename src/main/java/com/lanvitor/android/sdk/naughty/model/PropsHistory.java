package com.lanvitor.android.sdk.naughty.model;

import java.util.Map;

/**
 * The module and props a React Native screen was opened with.
 */
public class PropsHistory {
    public enum OperateType {
        MODULE_ENTER
    }

    /**
     * Milliseconds since the epoch, set only by the full constructor. The empty constructor leaves
     * it 0 and every other field null.
     */
    private long timestamp;
    private String name;
    private String router;
    private String branch;
    private String version;
    private Map<String, Object> props;
    private OperateType operateType;

    public PropsHistory() {
    }

    /**
     * There are no setters, so a record keeps what it was built with.
     */
    public PropsHistory(OperateType operateType, String name, String router, String branch, String version, Map<String, Object> props) {
        this.timestamp = System.currentTimeMillis();
        this.operateType = operateType;
        this.name = name;
        this.router = router;
        this.branch = branch;
        this.version = version;
        this.props = props;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return name;
    }

    public String getRouter() {
        return router;
    }

    public String getBranch() {
        return branch;
    }

    public String getVersion() {
        return version;
    }

    public Map<String, Object> getProps() {
        return props;
    }

    public OperateType getOperateType() {
        return operateType;
    }
}
