/*
 * Plain data holder for a status, a version, a recommand flag, a message and a list of per-channel
 * settings. Each ChannelInfo carries a channel id and ad and trial flags. The getters and setters
 * only read and write fields; nothing is validated or derived.
 */
package com.tencent.app.ocr.model;

import java.util.List;

public class AppInfo {
    private int status;
    private String version;
    private boolean recommand;
    private String message;
    private List<ChannelInfo> channel;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isRecommand() {
        return recommand;
    }

    public void setRecommand(boolean recommand) {
        this.recommand = recommand;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<ChannelInfo> getChannel() {
        return channel;
    }

    public void setChannel(List<ChannelInfo> channel) {
        this.channel = channel;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing AppInfo. Its fields stay
     * null and false until they are set.
     */
    public class ChannelInfo {
        private String channelId;
        private boolean ad;
        private boolean trial;

        public String getChannelId() {
            return channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public boolean isAd() {
            return ad;
        }

        public void setAd(boolean ad) {
            this.ad = ad;
        }

        public boolean isTrial() {
            return trial;
        }

        public void setTrial(boolean trial) {
            this.trial = trial;
        }
    }
}
