package com.dradebex.androidsdk.service

import com.dradebex.androidsdk.factory.VsResponseAdapter.VsResponse
import com.dradebex.androidsdk.model.player.LinkPlayerToAccountBody
import com.dradebex.androidsdk.model.player.LinkPlayerToAccountResponse
import com.dradebex.androidsdk.model.player.PlayerCreateBody
import com.dradebex.androidsdk.model.player.PlayerCreationResponse

import io.reactivex.Flowable

/**
 * Thin wrapper over the REST clients held in RESTService; RESTService.initApi must have run before
 * any call here.
 */
object PlayerService {

    /**
     * Create a new VersusSDK Player
     * @param playerCreateBody (PlayerCreateBody) - The PlayerCreateBody needed to create a Player
     * @return Flowable<VsResponse<PlayerCreationResponse>>
     */
    @JvmStatic
    fun createPlayer(playerCreateBody: PlayerCreateBody): Flowable<VsResponse<PlayerCreationResponse>> {
        // The sdk getter throws RestServiceInitializationException when no client is set, so the
        // !! never sees null here.
        return RESTService.sdk!!.playerCreate(playerCreateBody = playerCreateBody)
    }

    /**
     * Link a possibly existing Gear account to be associated with an existing SDK Player
     * @param linkPlayerBody (LinkPlayerToAccountBody) - The body that will be used to associate a Gear account to a SDK Player
     * @return Flowable<VsResponse<LinkPlayerToAccountResponse>>
     */
    @JvmStatic
    fun linkPlayerToAccount(linkPlayerBody: LinkPlayerToAccountBody): Flowable<VsResponse<LinkPlayerToAccountResponse>> {
        // Goes through the gear client, not sdk, so it needs RESTService.gear to be initialized.
        return RESTService.gear!!.linkPlayerToAccount(linkPlayerBody = linkPlayerBody)
    }
}
