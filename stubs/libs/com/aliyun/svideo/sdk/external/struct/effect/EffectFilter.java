// Replaces com.aliyun.svideo.sdk.external.struct.effect.EffectFilter (Aliyun short-video SDK, not served).
// Plain stand-in, not rebuilt: a filter or animation effect by its folder path; nothing renders it.
// Java, because callers pass a null path and also use path as non-null (a Java platform type).
package com.aliyun.svideo.sdk.external.struct.effect;

public class EffectFilter {
    private final String path;
    private long startTime;
    private long duration;

    public EffectFilter(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
