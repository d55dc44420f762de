/*
 * Deprecated callback for legacy progress events. LegacyS3ProgressListener forwards converted
 * events to it.
 */
package com.obs.services.s3.model;

/**
 * com.obs.services.s3.model.ProgressEvent 和 com.obs.services.s3.model.ProgressListener监听事件
 *
 * @deprecated 由com.obs.event.ProgressListener取代
 */
@Deprecated
public interface ProgressListener {
    void progressChanged(ProgressEvent progressEvent);
}
