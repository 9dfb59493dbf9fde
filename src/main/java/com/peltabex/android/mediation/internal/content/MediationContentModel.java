/*
 * Holds one mediated content item read from JSON with Gson: its ad zone and two trigger action
 * names. Parsing goes through from, which turns Gson's syntax errors into IOException so the
 * caller's IOException handler covers them.
 */
package com.peltabex.android.mediation.internal.content;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

public final class MediationContentModel {

    static MediationContentModel from(JsonElement json, Gson gson) throws IOException {
        try {
            MediationContentModel model = gson.fromJson(json, MediationContentModel.class);
            return model;
        } catch (JsonSyntaxException e) {
            throw new IOException(e);
        }
    }

    /**
     * A no-argument constructor that Gson can use when it builds instances.
     */
    MediationContentModel() { }

    String getZone()
    {
        return zone;
    }

    public String getTriggerContentDismissedWithReward() {
        return triggerContentDismissedWithReward;
    }

    public String getTriggerContentClicked() {
        return triggerContentClicked;
    }

    /**
     * The JSON keys are given by SerializedName. Expose only matters when the Gson instance is set
     * to skip fields that lack it.
     */
    @SerializedName("zone")
    @Expose
    String zone;

    @SerializedName("trigger_content_dismissed_with_reward")
    @Expose
    String triggerContentDismissedWithReward;

    @SerializedName("trigger_content_clicked")
    @Expose
    String triggerContentClicked;
}
