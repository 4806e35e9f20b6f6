package com.lanvitor.android.jarvis.rn.bundle.manager.model;

import java.util.List;

/**
 * A bundle version as the bundle hub describes it.
 */
public class RNBundle {
    public String name;
    public String repository;
    public String miniRepository;
    public String repositoryZip;
    /**
     * branch and version are the pair RNBundleArg sends back to the hub.
     */
    public String branch;
    public String version;
    public List<String> hosts;
}
