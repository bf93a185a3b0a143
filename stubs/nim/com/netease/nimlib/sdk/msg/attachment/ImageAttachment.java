// Stand-in for the NetEase IM SDK (not served): image attachment: local file path, thumbnail path and pixel size (read from the file's header).
package com.netease.nimlib.sdk.msg.attachment;

public class ImageAttachment implements MsgAttachment {
    private final String path;
    private final String thumbPath;
    private final int width;
    private final int height;

    public ImageAttachment(String path, String thumbPath, int width, int height) {
        this.path = path;
        this.thumbPath = thumbPath;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
