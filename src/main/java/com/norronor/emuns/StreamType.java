package com.norronor.emuns;

/**
 * The form the projected map is streamed to the device in.
 */
public enum StreamType {
    Image("image"), H264("h264");

    public final String type;

    StreamType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
