/*
 * A plain mutable holder with setters and getters and no validation: every string stays null until
 * it is set, and targetJump starts false, so an unset banner opens no page.
 */
package com.mitetor.Bean;

/**
 * One notice banner: image at httpUrl + bgUrl, a title, and the page opened on tap when targetJump
 * is set.
 */
public class BannerItem {
    private String bgUrl;
    private String httpUrl;
    private String targetUrl;
    private String title;
    private boolean targetJump;

    public String getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isTargetJump() {
        return targetJump;
    }

    public void setTargetJump(boolean targetJump) {
        this.targetJump = targetJump;
    }
}
