/*
 * Adapts the deprecated s3.model ProgressListener to com.obs.event.ProgressListener. Each incoming
 * event is copied into a legacy ProgressEvent with the same event code and byte count, then
 * forwarded. With a null wrapped listener, events are dropped.
 */
package com.obs.services.s3.model;

/**
 * 实现com.obs.event.ProgressListener接口，回调进度事件
 */
public class LegacyS3ProgressListener implements com.obs.event.ProgressListener {
    private final ProgressListener listener;

    public LegacyS3ProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    public ProgressListener unwrap() {
        return this.listener;
    }

    @Override
    public void progressChanged(com.obs.event.ProgressEvent progressEvent) {
        if (this.listener != null) {
            this.listener.progressChanged(this.transform(progressEvent));
        }
    }

    /**
     * Builds a new legacy event on every callback.
     */
    private ProgressEvent transform(com.obs.event.ProgressEvent event) {
        return new ProgressEvent(event.getEventCode(), event.getBytesTransferred());
    }
}
