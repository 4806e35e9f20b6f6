package com.lanvitor.android.sdk.pureshare.open.converter;

import android.text.TextUtils;

import com.lanvitor.android.sdk.pureshare.ShareConstructorParam;
import com.lanvitor.android.sdk.pureshare.model.ShareOperationType;

import java.util.ArrayList;
import java.util.List;

/**
 * 调用方给出的图片类操作名转换为分享面板“更多”一栏的操作（按给出的顺序）。
 * The picture operations of a car (beauty picture, multi picture, poster) need its carId.
 */
public class OperationsConverter {

    public static void convert(ShareConstructorParam.Builder builder, List<String> operations, String carId) {
        // Unlike ChannelsConverter, null input still sets an empty list on the builder.
        List<ShareOperationType> types = new ArrayList<>();
        if (operations != null) {
            for (String operation : operations) {
                // An empty carId drops the three car picture operations. SCCRecommendation is kept
                // either way.
                ShareOperationType type = toType(operation, !TextUtils.isEmpty(carId));
                // Duplicates keep their first position.
                if (type != null && !types.contains(type)) {
                    types.add(type);
                }
            }
        }
        builder.customMoreOperationTypes(types);
    }

    private static ShareOperationType toType(String operation, boolean hasCar) {
        if (operation == null) {
            return null;
        }
        switch (operation) {
            case "SCCBeautifyPicture":
                return hasCar ? ShareOperationType.SHARE_PHOTO : null;
            case "SCCMultiPicture":
                return hasCar ? ShareOperationType.SHARE_NINE_PHOTO : null;
            case "SCCPoster":
                return hasCar ? ShareOperationType.SHARE_POSTER : null;
            case "SCCRecommendation":
                return ShareOperationType.SHARE_THEME_CART;
            default:
                return null;
        }
    }
}
