/*
 * Immutable holder of the user a restore is for, plus the service payload, meta and character id.
 * toString leaves out both JSON payloads and prints only the two ids.
 */
package com.callalin.platform.store.billing;

import org.json.JSONObject;

/**
 * Whose purchases a restore is for, and what promotion purchases found on the way carry.
 */
public class RestoreInfo {
    private final String userId;
    private final JSONObject servicePayload;
    private final JSONObject meta;
    private final String characterId;

    /**
     * The JSON objects are kept by reference, not copied.
     */
    public RestoreInfo(String userId, JSONObject servicePayload, JSONObject meta, String characterId) {
        this.userId = userId;
        this.servicePayload = servicePayload;
        this.meta = meta;
        this.characterId = characterId;
    }

    public String getUserId() {
        return userId;
    }

    public JSONObject getServicePayload() {
        return servicePayload;
    }

    public JSONObject getMeta() {
        return meta;
    }

    public String getCharacterId() {
        return characterId;
    }

    @Override
    public String toString() {
        return "userId:" + userId + ", characterId:" + characterId;
    }
}
