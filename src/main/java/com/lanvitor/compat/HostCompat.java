package com.lanvitor.compat;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Host keys that stand under more than one name: each key maps to its other names, which SCConfig fills with
 * the key's value when it saves a host map. The app has none yet.
 */
public class HostCompat {
    /**
     * This is a plain HashMap and is not thread-safe, so fill it before any host map is saved.
     */
    public static final Map<String, Set<String>> KEY_MAP = new HashMap<>();
}
