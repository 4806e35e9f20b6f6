package com.lanvitor.takephoto.camera;

import java.util.List;

/**
 * An editor (stickers, blur) saved the edited picture; the first path is the new file.
 */
public interface EditSuccessInf {
    /**
     * Receivers read only the first path, so the list must not be empty.
     */
    void editSuccess(List<String> paths);
}
