package com.lanvitor.android.sdk.scmedia.cache.proxy.download;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

/**
 * Stops a prefetch once the given percent of the file is there (it goes on from there when
 * played).
 */
public class PercentCancelDownloadListener extends SimpleDownloadListener {
    private final int percent;

    public PercentCancelDownloadListener(int percent) {
        this.percent = percent;
    }

    @Override
    public void progress(DownloadTask task, long currentOffset) {
        BreakpointInfo info = task.getInfo();
        // Multiplying both sides keeps this in integer math: at 30 percent of 1000 bytes it
        // cancels from offset 300 on. It never cancels at 100 percent or more, or while the length
        // is unknown (0 or less).
        if (percent < 100 && info != null && info.getTotalLength() > 0
                && info.getTotalOffset() * 100 >= info.getTotalLength() * percent) {
            task.cancel();
        }
    }
}
