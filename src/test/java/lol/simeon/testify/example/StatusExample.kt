/*
 * Builds an address and version from the command-line arguments, runs one status ping through
 * StatusClient and prints the fields it returns.
 */
package lol.simeon.testify.example

import lol.simeon.testify.core.model.MinecraftVersion
import lol.simeon.testify.core.model.ServerAddress
import lol.simeon.testify.protocol.status.StatusClient

/**
 * Pings a server and prints its status. Arguments: host, port and version name, by default
 * localhost, 25565 and V1_21_11.
 */
fun main(args: Array<String>) {
    val address = ServerAddress(args.getOrElse(0) { "localhost" }, args.getOrNull(1)?.toInt() ?: 25565)
    // valueOf takes the enum constant's name, such as V26_1_2, not a release name like 26.1.2, and
    // throws IllegalArgumentException for any other string.
    val version = MinecraftVersion.valueOf(args.getOrElse(2) { MinecraftVersion.V1_21_11.name })
    val status = StatusClient().ping(address, version)

    println("Version: ${status.version.name} (protocol ${status.version.protocol})")
    println("Players: ${status.players.online}/${status.players.max} ${status.players.sample.map { it.name }}")
    println("Description: ${status.description}")
    println("Favicon: ${if (status.icon != null) "present" else "none"}")
    // hasSecureChat is null when the status document left the field out, so that case prints "not
    // stated" rather than false.
    println("Secure chat enforced: ${status.hasSecureChat ?: "not stated"}")
}
