/*
 * Builds a qiniu DnsManager with normal network info and three resolvers listed in order: DNSPod's
 * HTTP DNS resolver, the system's default resolver, and a resolver bound to one fixed server
 * address.
 */
package com.draranex.auction.utils;

import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.http.DnspodFree;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;

import java.io.IOException;
import java.net.InetAddress;

public class Utils {

    public static DnsManager getMyDnsManager(){
        // 得到dnspod的HTTP DNS解析resolver
        DnspodFree httpDnsResolver = new DnspodFree();
        // 得到系统的resolver
        IResolver systemResolver = AndroidDnsServer.defaultResolver();
        // 得到dnspod的解析resolver
        Resolver fixedIpResolver=null;
        try {
            // If this fails, fixedIpResolver stays null and a null entry is passed to DnsManager.
            fixedIpResolver = new Resolver(InetAddress.getByName("119.29.29.29"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The array order sets the order in which the resolvers are handed to DnsManager, with the
        // fixed-address resolver last.
        return new DnsManager(NetworkInfo.normal, new IResolver[]{httpDnsResolver, systemResolver, fixedIpResolver});

    }
}
