package com.sydevo.android.upgrade;

/**
 * A newer package as the server describes it: where to get it, what to show, and the size and MD5
 * hashes (whole file, first and last 4096 bytes) to check it against.
 */
public class DownloadInfo {
    private final String url;
    private final String label;
    private final long fileSize;
    private final String fileHash;
    private final String headHash;
    private final String tailHash;

    public DownloadInfo(String url, String label, long fileSize, String fileHash, String headHash, String tailHash) {
        this.url = url;
        this.label = label;
        this.fileSize = fileSize;
        this.fileHash = fileHash;
        this.headHash = headHash;
        this.tailHash = tailHash;
    }

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileHash() {
        return fileHash;
    }

    public String getHeadHash() {
        return headHash;
    }

    public String getTailHash() {
        return tailHash;
    }
}
