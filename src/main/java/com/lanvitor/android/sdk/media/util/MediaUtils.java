/*
 * Checks how many pictures and videos are selected against their limits and returns a bit mask,
 * 0x1 for pictures and 0x10 for videos, so either or both can be tested with a bitwise AND.
 */
package com.lanvitor.android.sdk.media.util;

import com.lanvitor.android.sdk.media.core.model.MediaEntity;

import java.util.List;

/**
 * 一些拍照常用数据格式处理函数
 */
public class MediaUtils {
    public static final int EXCEED_NOT = 0;
    public static final int EXCEED_MAX_PICTURE = 1;//掩码:00000001
    public static final int EXCEED_MAX_VIDEO = 0x10;//掩码:00010000
    public static final int EXCEED_MAX_PICTURE_AND_VIDEO = 0x11;//掩码:00010001

    /**
     * 媒体选择是否超出规定最大值
     */
    public static int isExceddMaxNumber(List<MediaEntity> selectedPictureList,
                                        List<MediaEntity> selectedVideoList,
                                        int maxPictureNumber, int maxVideoNumber) {

        int result = EXCEED_NOT;

        // With both limits at zero, both bits come back whatever the list sizes are.
        if (maxPictureNumber == 0 && maxVideoNumber == 0)
            return EXCEED_MAX_PICTURE_AND_VIDEO;

        // Reaching the limit counts as exceeding it, and a limit of zero skips that kind. For
        // example, 3 pictures with limit 3 and 1 video with limit 5 give 0x1.
        if (selectedPictureList.size() >= maxPictureNumber && maxPictureNumber > 0)
            result |= EXCEED_MAX_PICTURE;

        if (selectedVideoList.size() >= maxVideoNumber && maxVideoNumber > 0)
            result |= EXCEED_MAX_VIDEO;

        return result;
    }
}
