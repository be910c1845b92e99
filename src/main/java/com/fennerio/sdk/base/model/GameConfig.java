/*
 * A plain mutable holder for the game's app id, app key, channel and sub ids and the landscape
 * flag. Until a setter runs, the ids are 0, the key is "" and landscape is false.
 */
package com.fennerio.sdk.base.model;

/**
 * The game's base parameters, filled by LancSdk from lanc/game.properties.
 */
public class GameConfig {
    private int appId;
    private String appKey = "";
    /**
     * LTUtil.init sends this value as decimal text in its tag3 parameter.
     */
    private int channelId;
    private int subId;
    private boolean landscape;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }
}
