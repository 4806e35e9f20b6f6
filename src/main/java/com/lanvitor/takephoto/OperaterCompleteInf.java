package com.lanvitor.takephoto;

import java.util.List;

/**
 * The host's listener for the pictures the user took or chose, and for the list left after
 * editing the chosen pictures.
 */
public interface OperaterCompleteInf {
    /**
     * Paths of the pictures taken or chosen.
     */
    void operateSucess(List<String> paths);

    /**
     * Paths left after the user edited the chosen set.
     */
    void editSucces(List<String> paths);
}
