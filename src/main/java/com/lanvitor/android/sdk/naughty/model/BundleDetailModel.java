package com.lanvitor.android.sdk.naughty.model;

import java.util.List;

/**
 * One published version of a bundle, from the bundle server's history.
 */
public class BundleDetailModel {
    private String name;
    private String version;
    private String branch;
    private String createdAt;
    private String state;
    /**
     * This is not the same as state. BundleDetailActivity fills status with the row's action label
     * on every row.
     */
    private String status;
    private String repository;
    private String miniRepository;
    private List<String> hosts;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRepository() {
        return repository;
    }

    public void setRepository(String repository) {
        this.repository = repository;
    }

    public String getMiniRepository() {
        return miniRepository;
    }

    public void setMiniRepository(String miniRepository) {
        this.miniRepository = miniRepository;
    }

    /**
     * The list is joined with commas, so [a, b] gives "a,b", and a missing list gives null. The
     * setter takes the list, so the getter and setter types differ.
     */
    public String getHosts() {
        return hosts == null ? null : android.text.TextUtils.join(",", hosts);
    }

    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }
}
