package com.lanvitor.fengche.lib.base.interfaces;

import com.lanvitor.fengche.lib.base.model.CarColorUserStatus;
import com.lanvitor.fengche.lib.base.retrofit.StandRespS;

import java.util.List;

import retrofit2.Response;

/**
 * Screen of one dictionary list, such as colours or stock statuses.
 */
public interface IColorStatus {
    void showLoading();

    void hideEmpty();

    void showError();

    void showEmpty();

    void showStatusInput();

    void hideInput();

    /**
     * Shows the free-text input for a colour not in the list.
     */
    void showColorInput();

    void onSuccess(Response<StandRespS<List<CarColorUserStatus>>> response);
}
