/*
 * Stand-in for the ESS server, which can't be had here: a small HTTP server on this machine that
 * answers the requests of com.id.ess.repositories.AccountRepository from its own state in memory,
 * the users given when it starts (userCode:password:employeeKey), who is signed in, and the
 * profile images saved per employee key.
 * By hand: see README.md. Tests start it in-process.
 */
package stubs

import com.google.gson.Gson
import com.id.ess.model.authentication.CommonRequestDto
import com.id.ess.model.authentication.CommonResponseDto
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/**
 * Keeps its state in memory and answers each account path from it: a login with a matching
 * password marks the user code as signed in, and only then does an otp request of type Login
 * return the employee key, until logout clears the mark. A changePassword whose current password
 * matches replaces the stored one. A POST stores a profile image under its employeeKey field, and
 * a GET fetches it by the last path segment, giving 404 if none is stored.
 */
class EssServer(port: Int, users: List<String>) {
    private class User(var password: String?, val employeeKey: String)

    private val users = users.map { it.split(":") }.associate { (code, password, key) -> code to User(password, key) }
    private val signedIn = mutableSetOf<String>()
    private val images = mutableMapOf<String, ByteArray>()
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress(port), 0)

    init {
        route("login") { dto, user ->
            if (user == null || user.password != dto.password) CommonResponseDto(null, "Invalid user code or password")
            else CommonResponseDto(SUCCESS, "Signed in").also { signedIn += dto.userCode!! }
        }
        route("otp") { dto, user ->
            if (user == null || dto.type != "Login" || dto.userCode !in signedIn) CommonResponseDto(null, "Sign in first")
            else CommonResponseDto(SUCCESS, "Verified", gson.toJson(mapOf("userCode" to dto.userCode, "employeeKey" to user.employeeKey)))
        }
        route("changePassword") { dto, user ->
            if (user == null || dto.type != "Change" || user.password != dto.currentPassword) CommonResponseDto(null, "Current password is incorrect")
            else CommonResponseDto(SUCCESS, "Password changed").also { user.password = dto.newPassword }
        }
        route("logout") { dto, _ ->
            CommonResponseDto(SUCCESS, if (signedIn.remove(dto.userCode)) "${dto.userCode} signed out" else "${dto.userCode} is not signed in")
        }
        server.createContext("/account/profileImage") { exchange ->
            if (exchange.requestMethod == "POST") {
                val boundary = "--" + exchange.requestHeaders.getFirst("Content-Type").substringAfter("boundary=")
                val parts = String(exchange.requestBody.readBytes(), Charsets.ISO_8859_1).split(boundary).drop(1).dropLast(1)
                    .map { it.split("\r\n\r\n", limit = 2) }
                    .associate { (head, content) -> head.substringAfter("name=\"").substringBefore('"') to content.removeSuffix("\r\n") }
                images[parts.getValue("employeeKey")] = parts.getValue("files").toByteArray(Charsets.ISO_8859_1)
                send(exchange, 200, gson.toJson(CommonResponseDto(SUCCESS, "Profile image saved")).toByteArray())
            } else {
                val image = images[exchange.requestURI.path.substringAfterLast('/')]
                send(exchange, if (image == null) 404 else 200, image ?: ByteArray(0))
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun route(path: String, handle: (CommonRequestDto, User?) -> CommonResponseDto) =
        server.createContext("/account/$path") { exchange ->
            val dto = gson.fromJson(exchange.requestBody.reader(), CommonRequestDto::class.java)
            send(exchange, 200, gson.toJson(handle(dto, users[dto.userCode])).toByteArray())
        }

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray) {
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    companion object {
        const val SUCCESS = "Success"
    }
}

/** Arguments: the port, then each user as userCode:password:employeeKey. */
fun main(args: Array<String>) {
    EssServer(args[0].toInt(), args.drop(1))
}
