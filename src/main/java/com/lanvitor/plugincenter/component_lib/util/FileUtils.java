package com.lanvitor.plugincenter.component_lib.util;

import java.io.File;

public class FileUtils {

    /**
     * A null path gives false, not an exception; directories count as existing.
     */
    public static boolean fileIsExists(String path) {
        return path != null && new File(path).exists();
    }
}
