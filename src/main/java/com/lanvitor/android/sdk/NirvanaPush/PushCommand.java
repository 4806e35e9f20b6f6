package com.lanvitor.android.sdk.NirvanaPush;

/**
 * Result of a push command (2021 registered, 2022 stopped) of one plugin: its status (200 done,
 * 400 failed), the result (the registration ID for 2021), and an error message and extra if any.
 */
public final class PushCommand {
    private final int command;
    private final int pluginCode;
    private final int status;
    private final String result;
    private final String errorMessage;
    private final Object extra;

    /**
     * Every field is final and set only here. status is meant to be compared with the 200 and 400
     * codes, and this class defines no constants for them.
     */
    public PushCommand(int command, int pluginCode, int status, String result, String errorMessage, Object extra) {
        this.command = command;
        this.pluginCode = pluginCode;
        this.status = status;
        this.result = result;
        this.errorMessage = errorMessage;
        this.extra = extra;
    }

    public int getCommand() {
        return command;
    }

    public int getPluginCode() {
        return pluginCode;
    }

    public int getStatus() {
        return status;
    }

    public String getResult() {
        return result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Object getExtra() {
        return extra;
    }
}
