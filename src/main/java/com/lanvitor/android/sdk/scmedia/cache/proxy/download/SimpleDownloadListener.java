/*
 * Gives every DownloadListener4 callback an empty body, so subclasses such as
 * DownloadTransformListener and the proxy cache's anonymous listener override only the callbacks
 * they use. Callbacks left alone ignore their event.
 */
package com.lanvitor.android.sdk.scmedia.cache.proxy.download;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4;
import com.liulishuo.okdownload.core.listener.assist.Listener4Assist;

import java.util.List;
import java.util.Map;

public abstract class SimpleDownloadListener extends DownloadListener4 {
    @Override
    public void taskStart(DownloadTask task) {

    }

    @Override
    public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {

    }

    @Override
    public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {

    }

    @Override
    public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4Assist.Listener4Model model) {

    }

    @Override
    public void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset) {

    }

    /**
     * Both subclasses override this to follow the whole task's progress in bytes.
     */
    @Override
    public void progress(DownloadTask task, long currentOffset) {

    }

    @Override
    public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info) {

    }

    /**
     * Both subclasses rely on this end-of-task callback, which carries the cause, to report the
     * result or release a waiting request.
     */
    @Override
    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener4Assist.Listener4Model model) {

    }
}
