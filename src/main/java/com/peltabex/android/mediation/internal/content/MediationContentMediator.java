/*
 * Connects marketing content to an ad mediation SDK by way of FuseSDK. A content item's JSON model
 * is parsed and accepted only when its zone is one the SDK already knows. The ad for that zone is
 * then preloaded and later shown. The SDK's callbacks turn into content events: loaded through the
 * bus, displayed, reward granted, and dismissed. Two fields hold the one content being preloaded
 * and the one being shown. Each callback is acted on only while its field is set, and the
 * availability callback also needs a matching zone.
 */
package com.peltabex.android.mediation.internal.content;

import android.app.FragmentManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.squareup.otto.Bus;
import com.peltabex.android.logger.PeltabexLogger;
import com.peltabex.android.marketing.PeltabexBillboard;
import com.peltabex.android.marketing.PeltabexContentMediator;
import com.peltabex.android.marketing.internal.billboard.BillboardFragment;
import com.peltabex.android.marketing.internal.billboard.BillboardManagementActivity;
import com.peltabex.android.marketing.internal.content.MarketingContent;
import com.peltabex.android.marketing.internal.content.MarketingContentActions;
import com.peltabex.mediation.FuseSDK;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

public class MediationContentMediator extends PeltabexContentMediator<MediationContentModel> {

    public static final String LOG_TAG = MediationContentMediator.class.getSimpleName();

    private static final String CONTENT_PROVIDER = "fuse";

    private static final String DEBUG_SECRET = "_";

    // Rewarded ads are shown without the pre-roll and post-roll prompts
    private static final HashMap<String, String> sShowOptions = new HashMap<String, String>() {
        {
            // Boolean.toString gives the string "false", and this map goes with every
            // showAdForZoneID call.
            put("FuseRewardedAdOptionKey_ShowPreRoll", Boolean.FALSE.toString());
            put("FuseRewardedAdOptionKey_ShowPostRoll", Boolean.FALSE.toString());
        }
    };

    private PeltabexLogger mLogger;
    /**
     * Handed to markLoaded so that a successful preload is announced on this bus.
     */
    private Bus mBus;

    public MediationContentMediator(PeltabexLogger logger, Bus bus) {
        mLogger = logger;
        mBus = bus;
    }

    @Override
    public String getContentProvider() {
        return CONTENT_PROVIDER;
    }

    @Override
    public MediationContentModel buildContentModel(MarketingContent<MediationContentModel> content,
            MarketingContentActions.MarketingContentActionContext actionContext, JsonObject model) {
        // Stays null when parsing fails, so the zone check below also rejects content whose JSON
        // could not be read.
        MediationContentModel modelObject = null;

        try {
            modelObject = MediationContentModel.from(model, actionContext.mGson);
        } catch (IOException e) {
            mLogger.e(LOG_TAG, "Failed to parse content model", e);
        }

        final String[] adZones = FuseSDK.getKnownAdZones();
        // Example: if the known zones are ["a","b"] and the model's zone is "c", the result is
        // null. A null zone also fails, unless the SDK's list itself contains null.
        if (modelObject == null || adZones == null || adZones.length == 0 || !Arrays.asList(adZones).contains(modelObject.getZone())) {
            mLogger.e(LOG_TAG, "Failed to construct content model containing invalid zone");
            modelObject = null;
        }

        return modelObject;
    }

    @Override
    public View buildContentView(MarketingContent<MediationContentModel> content,
            MarketingContentActions.MarketingContentActionContext actionContext) {
        String zoneId = content.getContentModel().getZone();
        // Only one preload runs at a time. A second request while one is pending is dropped, not
        // queued, so that content is never marked loaded. Null is always returned because the SDK
        // renders the ad itself.
        if (mPreloadingContent == null) {
            mPreloadingContent = content;
            FuseSDK.preloadAdForZoneID(zoneId);
        } else {
            mLogger.w(LOG_TAG, "Failed to build content because other content is being loaded");
        }
        return null;
    }

    @Override
    public void startManagement(PeltabexBillboard.AttachParameters params,
            MarketingContent<MediationContentModel> content, Context context) {
        BillboardManagementActivity.start(params, content, context);
    }

    @Override
    public void displayContent(MarketingContent<MediationContentModel> content, FragmentManager fragmentManager,
            BillboardFragment fragment) {
        // Only one ad is shown at a time. The slot is cleared only in onAdWillClose, so another
        // display is refused until that callback comes.
        if (mDisplayingContent == null) {
            mDisplayingContent = content;
            String zoneId = content.getContentModel().getZone();
            FuseSDK.showAdForZoneID(zoneId, sShowOptions);
        } else {
            mLogger.w(LOG_TAG, "Failed to display content because other content is currently displayed");
        }
    }

    @Override
    public void hideContent(MarketingContent<MediationContentModel> content, FragmentManager fragmentManager,
            BillboardFragment fragment) {
    }

    public void onAdAvailabilityResponse(boolean available, String adZone, int error) {
        mLogger.i(LOG_TAG, "onAdAvailabilityResponse available=" + available + " adZone=" + adZone + " error=" + error);
        // The callback is matched to the pending preload by zone. A reply for another zone leaves
        // the preload waiting for its own.
        if (mPreloadingContent != null) {
            final String zoneId = mPreloadingContent.getContentModel().getZone();
            if (zoneId.equals(adZone)) {
                // Success needs the flag, an error code of 0 and a fresh availability check with
                // the SDK all to agree.
                if (available && error == 0 && FuseSDK.isAdAvailableForZoneID(zoneId)) {
                    mPreloadingContent.markLoaded(mBus);
                } else {
                    mLogger.w(LOG_TAG, "Failed to load mediated content");
                }
                // The slot is cleared whether loading worked or not, so a new buildContentView can
                // start a preload.
                mPreloadingContent = null;
            } else {
                mLogger.w(LOG_TAG,
                        "Discarded onAdAvailabilityResponse due to zone mismatch with preloading mediated content");
            }
        } else {
            mLogger.w(LOG_TAG,
                    "Unexpected onAdAvailabilityResponse received while no content preload is in progress");
        }
    }

    public void onAdFailedToDisplay() {
        mLogger.w(LOG_TAG, "onAdFailedToDisplay");
    }

    public void onAdDidShow() {
        mLogger.i(LOG_TAG, "onAdDidShow");
        if (mDisplayingContent != null) {
            mDisplayingContent.executeActions("content_displayed");
        } else {
            mLogger.w(LOG_TAG,
                    "Unexpected onAdDidShow received while no content show is in progress");
        }
    }

    public void onRewardedAdCompleteWithObject() {
        mLogger.i(LOG_TAG, "onRewardedAdCompleteWithObject");
        if (mDisplayingContent != null) {
            // Records the reward so that onAdWillClose can choose the reward-specific dismiss
            // action.
            mDisplayingContent.markRewardGranted();
        } else {
            mLogger.w(LOG_TAG,
                    "Unexpected onRewardedAdCompleteWithObject received while no content is displayed");
        }
    }

    public void onAdWillClose() {
        mLogger.i(LOG_TAG, "onAdWillClose");
        if (mDisplayingContent != null) {
            String action = null;
            // Example: if a reward was granted and the trigger is "x", then "x" runs. With no
            // reward, or with a null or empty trigger, "content_dismissed" runs.
            if (mDisplayingContent.isRewardGranted()) {
                action = mDisplayingContent.getContentModel().getTriggerContentDismissedWithReward();
            }
            if (TextUtils.isEmpty(action)) {
                action = "content_dismissed";
            }
            mDisplayingContent.executeActions(action);
            // Freeing the slot here is what lets displayContent show the next ad.
            mDisplayingContent = null;
        } else {
            mLogger.w(LOG_TAG,
                    "Unexpected onAdWillClose received while no content is displayed");
        }
    }

    /**
     * Null means idle. These are set by buildContentView and displayContent and cleared by the SDK
     * callbacks above.
     */
    private MarketingContent<MediationContentModel> mPreloadingContent = null;
    private MarketingContent<MediationContentModel> mDisplayingContent = null;
}
