/*
 * Implements the security module as a standard COMMON_SECURITY module that runs device commands
 * through the inherited execute method. getSecurityRandom runs with the default timeout and throws
 * NullPointerException on a null response. getDeviceInfo allows 15 seconds and copies twelve
 * fields of the reply into a GetDeviceInfo, from the CSN and KSN through the version strings to
 * the extended info.
 */
package com.newland.me.security;

import com.newland.me.command.security.GetDeviceInfoCommand;
import com.newland.me.command.security.GetDeviceInfoCommand.GetDeviceInfoResponse;
import com.newland.me.command.security.GetRandomCommand;
import com.newland.me.command.security.GetRandomCommand.GetRandomResponse;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.security.GetDeviceInfo;
import com.newland.mtype.module.common.security.SecurityModule;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.DeviceService;

import java.util.concurrent.TimeUnit;

/**
 * 安全模块实现
 */
public class SecurityModuleImpl extends AbstractModule implements SecurityModule {

    public SecurityModuleImpl(DeviceService deviceService) {
        super(deviceService);
    }

    @Override
    public String getExModuleType() {
        return null;
    }


    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_SECURITY;
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public byte[] getSecurityRandom() {
        // The random bytes are returned as the device sent them; a missing response is reported as
        // NullPointerException instead of null.
        GetRandomResponse response = (GetRandomResponse) super.execute(new GetRandomCommand());
        if (null == response) {
            throw new NullPointerException("response is null!");
        }
        return response.getRandom();
    }

    @Override
    public GetDeviceInfo getDeviceInfo() {
        // The longer 15-second wait applies only to this query. The response's values are passed
        // straight into the GetDeviceInfo constructor in a fixed argument order.
        GetDeviceInfoResponse response = (GetDeviceInfoResponse) super.execute(new GetDeviceInfoCommand(), 15, TimeUnit.SECONDS);


        return new GetDeviceInfo(response.getCsn(), response.getKsn(), (response.getAppVersion()), response.getBootVersion(), response.getFirmwareVersion(), response.getHardwareVersion(), response.getProductModel(), response.getVendor(), response.getCustomerSn(), response.getPinpadVersion()
                , response.getSecurityVersion(), response.getExtendInfo());
    }
}
