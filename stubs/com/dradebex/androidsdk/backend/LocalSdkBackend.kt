/*
 * Stand-in for the SDK's two REST servers, "gear" (accounts, tokens, gear terms, player links) and
 * "sdk" (sessions, players, challenges, prizes, each game's terms): they are a game's servers and
 * cannot be reached from here. A plain local HTTP server (the JDK's) on the loopback address answers
 * every route of GearAPI and SDKAPI from state kept in memory and computed from the calls, and serves
 * the prize images its answers link to. start() sets the system property
 * BuildType.BACKEND_URL_PROPERTY ("sdk.backend.url") to its address, which points both clients and
 * analytics at it (the event batches the analytics client uploads are kept in [analytics]); stop()
 * clears it. The challenge catalog (three challenges, each with its prize) is the content a real
 * server would hold; everything else starts empty.
 */
package com.dradebex.androidsdk.backend

import com.dradebex.androidsdk.constants.BuildType
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.zip.GZIPInputStream
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject

class LocalSdkBackend {

    class Account(val id: String, val email: String, var password: String, val birthdate: String?) {
        var verified = false
        var acceptedTosId: String? = null
        val devices = LinkedHashSet<String>()
    }

    class Player(val id: String, val gameId: String, val externalPlayerId: String, var name: String?) {
        var accountId: String? = null
        var acceptedTosId: String? = null
    }

    class Session(val id: String, val player: Player, val latitude: Double?, val longitude: Double?) {
        val createdAt = Date()
        var state = "active"
    }

    /** A challenge of the catalog; players join it as a [Challenge]. */
    class Structure(val id: String, val name: String, val gameMode: String, val winCondition: String,
                    val minRank: Int, val maxRank: Int, val brand: String, val buyIn: Int, val prize: PrizeTemplate)

    class PrizeTemplate(val id: String, val name: String, val kind: String, val value: Int, val products: List<String>)

    class Challenge(val id: String, val structure: Structure, val player: Player, val externalChallengeId: String?) {
        val startedAt = Date()
        var state = "running"
        var completedAt: Date? = null
        var result: String? = null
        var reason: String? = null
        var reasonTitle: String? = null
    }

    class Prize(val id: String, val template: PrizeTemplate, val player: Player, val challengeId: String) {
        val wonAt = Date()
        var state = "won"
        var redeemedAt: Date? = null
        var tokenId: String? = null
        var fulfilledAt: Date? = null
        var productId: String? = null
    }

    /** A mail the server sent: a verification or password-reset link carrying [token]. */
    class Mail(val to: String, val kind: String, val token: String)

    private class Failure(message: String) : Exception(message)

    /** A request's method and path below its server's prefix; "*" in a pattern matches one segment. */
    private class Route(val method: String, val path: List<String>) {
        fun on(pattern: String): Boolean {
            val parts = pattern.substringAfter(' ').split('/')
            return pattern.substringBefore(' ') == method && parts.size == path.size &&
                parts.indices.all { parts[it] == "*" || parts[it] == path[it] }
        }
    }

    val accounts = LinkedHashMap<String, Account>()
    val players = ArrayList<Player>()
    val sessions = LinkedHashMap<String, Session>()
    val challenges = LinkedHashMap<String, Challenge>()
    val prizes = LinkedHashMap<String, Prize>()
    val outbox = ArrayList<Mail>()
    /** The analytics events the SDK's analytics client uploaded (its gzipped batches, unpacked). */
    val analytics = ArrayList<JSONObject>()
    private val gearTokens = HashMap<String, Account>()
    private var nextId = 1

    val gearTosId = "gear-tos-1"
    private val prizeTemplates = listOf(
        PrizeTemplate("1", "Sticker Pack", "physical", 5, listOf("blue-stickers", "red-stickers")),
        PrizeTemplate("2", "Gift Card", "digital", 10, listOf("gift-card-10")),
        PrizeTemplate("3", "Team Cap", "physical", 25, listOf("team-cap")))
    val catalog = listOf(
        Structure("cs-1", "Fastest Lap", "time-trial", "best-time", 1, 100, "Pit Stop Supply", 0, prizeTemplates[0]),
        Structure("cs-2", "Win a Race", "race", "first-place", 1, 50, "Pit Stop Supply", 0, prizeTemplates[1]),
        Structure("cs-3", "Podium Finish", "race", "top-three", 1, 10, "Fast Lane Garage", 5, prizeTemplates[2]))

    private var server: HttpServer? = null

    /** The base URL of this server, e.g. http://127.0.0.1:40123. */
    lateinit var url: String
        private set

    fun start(): LocalSdkBackend {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        url = "http://127.0.0.1:${http.address.port}"
        System.setProperty(BuildType.BACKEND_URL_PROPERTY, url)
        return this
    }

    fun stop() {
        server?.stop(0)
        System.clearProperty(BuildType.BACKEND_URL_PROPERTY)
    }

    /** The last link mailed to [email] of the given kind ("verification" or "password-reset"). */
    @Synchronized
    fun lastMail(email: String, kind: String): Mail? = outbox.lastOrNull { it.to == email && it.kind == kind }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val bytes = exchange.requestBody.readBytes()
        val body = bytes.toString(Charsets.UTF_8)
        val path = exchange.requestURI.rawPath.trim('/').split('/')
        val query = form(exchange.requestURI.rawQuery)
        try {
            if (exchange.requestMethod == "POST" && path[0] == "segment") {
                val batch = JSONObject(GZIPInputStream(bytes.inputStream()).readBytes().toString(Charsets.UTF_8)).getJSONArray("batch")
                for (i in 0 until batch.length()) analytics.add(batch.getJSONObject(i))
                return send(exchange, 200, "application/json", "{}".toByteArray())
            }
            if (exchange.requestMethod == "GET" && path[0] == "images" && path.size == 2) {
                return send(exchange, 200, "image/png", image(path[1]))
            }
            val route = Route(exchange.requestMethod, path.drop(1))
            val data: Any = when (path[0]) {
                "gear" -> gear(route, form(body), exchange.requestHeaders.getFirst("Authorization"), body)
                "sdk" -> sdk(route, query, body)
                else -> null
            } ?: return send(exchange, 404, "application/json", envelope(false, null, "Not found"))
            send(exchange, 200, "application/json", envelope(true, data, null))
        } catch (failure: Failure) {
            send(exchange, 200, "application/json", envelope(false, null, failure.message))
        } catch (malformed: RuntimeException) {
            send(exchange, 400, "application/json", envelope(false, null, malformed.toString()))
        }
    }

    private fun gear(route: Route, fields: Map<String, String>, authorization: String?, body: String): Any? = when {
        route.on("POST tokens") -> {
            val account = accounts[fields["email"]]
            if (account == null || account.password != fields["password"]) throw Failure("Invalid email or password")
            if (!account.verified) throw Failure("Account is not verified")
            gearSession(account, fields["deviceIdentifier"])
        }
        route.on("POST tokens/refresh") -> gearSession(gearAccount(fields["token"]).also { gearTokens.remove(fields["token"]) }, fields["deviceIdentifier"])
        route.on("POST accounts") -> {
            val email = fields["email"].orEmpty().trim()
            if (email.isEmpty()) throw Failure("Email is required")
            if (fields["password"].isNullOrEmpty()) throw Failure("Password is required")
            if (accounts.containsKey(email)) throw Failure("Email is already registered")
            val tosId = fields["tosId"]
            if (tosId != null && tosId != gearTosId) throw Failure("Terms of service not found")
            val account = Account(newId("account"), email, fields["password"]!!, fields["birthdate"])
            account.acceptedTosId = tosId
            accounts[email] = account
            mail(email, "verification")
            accountJson(account)
        }
        route.on("POST accounts/verification") -> {
            val account = accounts[fields["email"]] ?: throw Failure("Account not found")
            if (account.verified) throw Failure("Account is already verified")
            mail(account.email, "verification")
            JSONObject().put("email", account.email)
        }
        route.on("POST accounts/password-reset") -> {
            val account = accounts[fields["email"]] ?: throw Failure("Account not found")
            mail(account.email, "password-reset")
            JSONObject().put("email", account.email)
        }
        route.on("POST accounts/verify") -> {
            val account = accounts[fields["email"]] ?: throw Failure("Account not found")
            if (lastMail(account.email, "verification")?.token != fields["token"]) throw Failure("Invalid verification link")
            account.verified = true
            JSONObject().put("email", account.email)
        }
        route.on("POST players/link") -> {
            val json = JSONObject(body)
            val account = gearAccount(json.optString("token"))
            val player = players.firstOrNull { it.id == json.optString("playerId") }
                ?: findPlayer(json.optString("gameId"), json.optString("externalPlayerId"))
                ?: throw Failure("Player not found")
            if (player.accountId != null && player.accountId != account.id) throw Failure("External player id is taken")
            player.accountId = account.id
            if (json.has("name")) player.name = json.getString("name")
            linkJson(player, account)
        }
        route.on("GET tos") -> gearTos()
        route.on("POST tos/accept") -> gearTos().also { gearAccount(authorization?.removePrefix("Bearer ")).acceptedTosId = gearTosId }
        route.on("POST tos/*/accept") -> {
            if (route.path[1] != gearTosId) throw Failure("Terms of service not found")
            gearTos().also { gearAccount(authorization?.removePrefix("Bearer ")).acceptedTosId = gearTosId }
        }
        else -> null
    }

    private fun sdk(route: Route, query: Map<String, String>, body: String): Any? = when {
        route.on("POST sessions") -> {
            val json = JSONObject(body)
            val account = gearAccount(json.optString("token"))
            val player = findPlayer(json.optString("gameId"), json.optString("externalPlayerId")) ?: throw Failure("Player not found")
            if (player.accountId == null) throw Failure("Player is not linked to this account")
            if (player.accountId != account.id) throw Failure("External player id is taken")
            val location = json.optJSONObject("location")
            val session = Session(UUID.randomUUID().toString(), player,
                location?.optDouble("latitude"), location?.optDouble("longitude"))
            sessions[session.id] = session
            sessionJson(session)
        }
        route.on("POST sessions/*/end") -> {
            val session = sessions[route.path[1]] ?: throw Failure("Session not found")
            session.state = "ended"
            sessionJson(session)
        }
        route.on("POST players") -> {
            val json = JSONObject(body)
            val gameId = json.optString("gameId")
            val externalPlayerId = json.optString("externalPlayerId")
            if (gameId.isEmpty() || externalPlayerId.isEmpty()) throw Failure("Game and external player id are required")
            val existing = findPlayer(gameId, externalPlayerId)
            if (existing?.accountId != null) throw Failure("External player id is taken")
            val email = if (json.has("email")) json.getString("email") else null
            val player = existing ?: Player(newId("player"), gameId, externalPlayerId,
                if (json.has("name")) json.getString("name") else email?.substringBefore('@')).also { players.add(it) }
            JSONObject().put("id", player.id).put("gameId", player.gameId).put("name", player.name)
        }
        route.on("GET prizes") -> {
            val player = session(query["token"]).player
            page(prizes.values.filter { it.player == player }.map { prizeJson(it) }, query["page"], query["per_page"], "prizeInstances")
        }
        route.on("POST prizes/*/redeem") -> {
            val prize = prize(route.path[1], JSONObject(body).optString("token"))
            if (prize.state != "won") throw Failure("Prize already redeemed")
            prize.state = "redeemed"
            prize.redeemedAt = Date()
            prize.tokenId = newId("prize-token")
            prizeJson(prize)
        }
        route.on("POST prizes/*/fulfill") -> {
            val json = JSONObject(body)
            val prize = prize(route.path[1], json.optString("token"))
            if (prize.state == "fulfilled") throw Failure("Prize already fulfilled")
            if (json.has("prizeTokenId") && json.getString("prizeTokenId") != prize.tokenId) throw Failure("Prize token does not match")
            if (json.has("productId") && json.getString("productId") !in prize.template.products) throw Failure("Product not found")
            prize.state = "fulfilled"
            prize.fulfilledAt = if (json.has("fulfilledAt")) parseDate(json.getString("fulfilledAt")) else Date()
            prize.productId = if (json.has("productId")) json.getString("productId") else null
            prizeJson(prize)
        }
        route.on("GET challenges") -> {
            session(query["token"])
            val rank = query["rank"]?.toInt()
            val eligibleOnly = query["eligible"] != "false"
            page(catalog.filter { !eligibleOnly || eligible(it, rank) }.map { structureJson(it, rank) }, query["page"], query["pageSize"], "challenges")
        }
        route.on("GET challenges/history") -> {
            val player = session(query["token"]).player
            val from = query["completedAtStart"]?.let { parseQueryDate(it) }
            val to = query["completedAtEnd"]?.let { parseQueryDate(it) }
            page(challenges.values.filter { c ->
                c.player == player && (query["state"] == null || c.state == query["state"]) &&
                    (from == null || c.completedAt?.let { it >= from } == true) &&
                    (to == null || c.completedAt?.let { it <= to } == true)
            }.map { challengeJson(it) }, query["page"], query["pageSize"], "challenges")
        }
        route.on("GET challenges/filters") -> {
            session(query["token"])
            JSONObject()
                .put("brands", JSONArray(catalog.map { it.brand }.distinct().map { JSONObject().put("id", slug(it)).put("name", it) }))
                .put("buyIns", JSONArray(catalog.map { it.buyIn }.distinct()))
                .put("gameModes", JSONArray(catalog.map { it.gameMode }.distinct()))
                .put("playerCounts", JSONArray(listOf(1)))
                .put("playersPerTeams", JSONArray(listOf(1)))
                .put("prizeTypes", JSONArray(catalog.map { prizeTypeJson(it.prize) }))
                .put("teamCounts", JSONArray(listOf(1)))
                .put("winConditions", JSONArray(catalog.map { it.winCondition }.distinct()))
        }
        route.on("POST challenges") -> {
            val json = JSONObject(body)
            val player = session(json.optString("token")).player
            val structure = catalog.firstOrNull { it.id == json.optString("challengeStructureId") } ?: throw Failure("Challenge not found")
            if (!eligible(structure, if (json.has("rank")) json.getInt("rank") else null)) throw Failure("Player is not eligible for this challenge")
            val challenge = Challenge(newId("challenge"), structure, player,
                if (json.has("externalChallengeId")) json.getString("externalChallengeId") else null)
            challenges[challenge.id] = challenge
            challengeJson(challenge)
        }
        route.on("POST challenges/*/win") || route.on("POST challenges/*/lose") ||
            route.on("POST challenges/*/cancel") -> {
            val json = JSONObject(body)
            val player = session(json.optString("token")).player
            val challenge = challenges[route.path[1]]?.takeIf { it.player == player } ?: throw Failure("Challenge not found")
            if (challenge.state != "running") throw Failure("Challenge is not running")
            challenge.completedAt = Date()
            when (route.path[2]) {
                "cancel" -> {
                    challenge.state = "cancelled"
                    challenge.reason = json.optString("reason")
                    challenge.reasonTitle = if (json.has("reason_title")) json.getString("reason_title") else null
                }
                else -> {
                    challenge.state = "completed"
                    challenge.result = if (route.path[2] == "win") "win" else "loss"
                    if (route.path[2] == "win") newId("prize").let { prizes[it] = Prize(it, challenge.structure.prize, player, challenge.id) }
                }
            }
            challengeJson(challenge)
        }
        route.on("GET games/*/tos") -> gameTos(route.path[1])
        route.on("POST tos/accept") -> {
            val player = session(form(body)["token"]).player
            player.acceptedTosId = "game-tos-${player.gameId}"
            gameTos(player.gameId)
        }
        else -> null
    }

    // region state

    private fun newId(kind: String) = "$kind-${nextId++}"

    private fun mail(email: String, kind: String) {
        outbox.add(Mail(email, kind, UUID.randomUUID().toString()))
    }

    private fun gearAccount(token: String?) = gearTokens[token] ?: throw Failure("Invalid token")

    private fun session(token: String?): Session {
        val session = sessions[token] ?: throw Failure("Invalid token")
        if (session.state != "active") throw Failure("Session is not active")
        return session
    }

    private fun findPlayer(gameId: String, externalPlayerId: String) =
        players.firstOrNull { it.gameId == gameId && it.externalPlayerId == externalPlayerId }

    private fun prize(id: String, token: String): Prize {
        val player = session(token).player
        return prizes[id]?.takeIf { it.player == player } ?: throw Failure("Prize not found")
    }

    private fun eligible(structure: Structure, rank: Int?) = rank == null || rank in structure.minRank..structure.maxRank

    // endregion

    // region JSON

    private fun gearSession(account: Account, device: String?): JSONObject {
        val token = UUID.randomUUID().toString()
        gearTokens[token] = account
        if (!device.isNullOrEmpty()) account.devices.add(device)
        return JSONObject().put("account", accountJson(account)).put("token", token)
            .put("players", JSONArray(players.filter { it.accountId == account.id }.map { playerJson(it) }))
    }

    private fun accountJson(account: Account) = JSONObject()
        .put("id", account.id).put("email", account.email)
        .put("birthdate", account.birthdate?.let { formatDate(SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = UTC }.parse(it)) })
        .put("state", if (account.verified) "verified" else "unverified")
        .put("tosUpToDate", account.acceptedTosId == gearTosId)
        .put("devices", JSONArray(account.devices.map { JSONObject().put("id", "${account.id}-$it").put("accountId", account.id).put("identifier", it) }))

    private fun playerJson(player: Player) = JSONObject()
        .put("id", player.id).put("gameId", player.gameId).put("accountId", player.accountId)
        .put("externalPlayerId", player.externalPlayerId).put("name", player.name)

    private fun linkJson(player: Player, account: Account): JSONObject {
        val played = challenges.values.filter { it.player == player && it.state == "completed" }
        val stats = JSONObject().put("challengesPlayed", played.size)
            .put("challengesWon", played.count { it.result == "win" }).put("challengesLost", played.count { it.result == "loss" })
            .put("matchesPlayed", 0).put("matchesWon", 0).put("matchesLost", 0)
        return JSONObject().put("id", player.id).put("accountId", account.id).put("email", account.email)
            .put("name", player.name).put("balance", 0).put("game", JSONObject().put("id", player.gameId))
            .put("stats", stats).put("notifications", JSONObject().put("seen", 0).put("sent", 0))
            .put("locates", JSONObject().put("seen", 0).put("sent", 0))
    }

    private fun sessionJson(session: Session) = JSONObject()
        .put("id", session.id).put("playerId", session.player.id).put("state", session.state)
        .put("createdAt", formatDate(session.createdAt)).put("updatedAt", formatDate(Date()))
        .put("externalPlayerId", session.player.externalPlayerId)

    private fun gearTos() = JSONObject().put("id", gearTosId).put("body", "Terms of service of the prize service.")
        .put("url", "$url/docs/terms-of-service").put("effectiveAt", "2020-01-01T00:00:00.000Z")
        .put("tosUrls", JSONArray()
            .put(JSONObject().put("label", "Terms of Service").put("url", "$url/docs/terms-of-service"))
            .put(JSONObject().put("label", "Privacy Policy").put("url", "$url/docs/privacy-policy")))

    private fun gameTos(gameId: String) = JSONObject().put("id", "game-tos-$gameId").put("body", "Rules of the game's challenges.")
        .put("url", "$url/docs/$gameId/game-rules").put("effectiveAt", "2020-01-01T00:00:00.000Z")
        .put("tosUrls", JSONArray().put(JSONObject().put("label", "Game Rules").put("url", "$url/docs/$gameId/game-rules")))

    private fun prizeTypeJson(template: PrizeTemplate) = JSONObject()
        .put("id", "prize-type-${template.id}").put("kind", template.kind).put("name", template.name).put("value", template.value.toString())

    /** A challenge's prize without images; the prizes a player won carry them (see [prizeJson]). */
    private fun challengePrizeJson(template: PrizeTemplate) = JSONObject()
        .put("name", template.name).put("value", template.value).put("prizeType", prizeTypeJson(template))

    private fun structureJson(structure: Structure, rank: Int?) = JSONObject()
        .put("id", structure.id).put("challengeStructureId", structure.id).put("niceId", structure.name)
        .put("state", "available").put("eligible", eligible(structure, rank))
        .put("minRankRequired", structure.minRank).put("maxRankRequired", structure.maxRank)
        .put("gameMode", structure.gameMode).put("winCondition", structure.winCondition)
        .put("prize", challengePrizeJson(structure.prize))

    private fun challengeJson(challenge: Challenge) = structureJson(challenge.structure, null)
        .put("id", challenge.id).put("state", challenge.state).put("externalChallengeId", challenge.externalChallengeId)
        .put("startedAt", formatDate(challenge.startedAt)).put("createdAt", formatDate(challenge.startedAt))
        .put("completedAt", challenge.completedAt?.let { formatDate(it) }).put("settledAt", challenge.completedAt?.let { formatDate(it) })
        .put("result", challenge.result).put("resolutionReason", challenge.reason).put("resolutionTitle", challenge.reasonTitle)

    private fun prizeJson(prize: Prize): JSONObject {
        val t = prize.template
        return JSONObject().put("id", prize.id).put("name", t.name).put("description", "${t.name} won in a challenge")
            .put("value", t.value).put("cost", 0).put("state", prize.state).put("challengeId", prize.challengeId)
            .put("imageUrl", "$url/images/prize-${t.id}.png").put("logoUrl", "$url/images/logo-${t.id}.png")
            .put("pictureUrls", JSONArray().put("$url/images/picture-${t.id}.png"))
            .put("prizeType", prizeTypeJson(t)).put("redemptionProcedure", if (t.kind == "digital") "code" else "shipping")
            .put("products", JSONArray(t.products.map { productJson(it) }))
            .put("wonAt", formatDate(prize.wonAt)).put("redeemedAt", prize.redeemedAt?.let { formatDate(it) })
            .put("prizeToken", prize.tokenId?.let { JSONObject().put("id", it).put("token", "code-$it").put("state", "issued") })
            .put("fulfilledAt", prize.fulfilledAt?.let { formatDate(it) })
            .put("fulfilledProduct", prize.productId?.let { productJson(it) })
    }

    private fun productJson(id: String) = JSONObject().put("id", id).put("name", id.replace('-', ' '))
        .put("sku", id.uppercase()).put("description", "Product $id").put("imageUrl", "$url/images/product-$id.png")

    private fun page(items: List<JSONObject>, page: String?, size: String?, key: String): JSONObject {
        val pageSize = (size?.toInt() ?: 10).coerceAtLeast(1)
        val number = (page?.toInt() ?: 1).coerceAtLeast(1)
        return JSONObject().put(key, JSONArray(items.drop((number - 1) * pageSize).take(pageSize)))
            .put("count", items.size).put("currentPageNumber", number).put("pageSize", pageSize)
            .put("totalPageCount", maxOf(1, (items.size + pageSize - 1) / pageSize))
    }

    private fun envelope(success: Boolean, data: Any?, error: String?): ByteArray {
        val json = JSONObject().put("success", success)
        if (success) json.put("data", data) else json.put("errors", JSONArray().put(error))
        return json.toString().toByteArray()
    }

    // endregion

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** A small one-colour PNG, its colour taken from the name. */
    private fun image(name: String): ByteArray {
        val picture = BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB)
        val graphics = picture.createGraphics()
        graphics.color = Color(name.hashCode() and 0xFFFFFF)
        graphics.fillRect(0, 0, 32, 32)
        graphics.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(picture, "png", it) }.toByteArray()
    }

    private fun form(text: String?): Map<String, String> = text.orEmpty().split('&').filter { it.contains('=') }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun slug(text: String) = text.lowercase().replace(' ', '-')

    private fun formatDate(date: Date): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = UTC }.format(date)

    private fun parseDate(text: String): Date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = UTC }.parse(text)

    /** Query dates arrive in Date.toString's form, e.g. "Sat Jan 01 10:00:00 UTC 2000". */
    private fun parseQueryDate(text: String): Date = SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(text)

    private companion object {
        val UTC: TimeZone = TimeZone.getTimeZone("UTC")
    }
}
