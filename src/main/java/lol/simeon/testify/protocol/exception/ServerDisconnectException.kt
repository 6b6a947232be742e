/*
 * Carries the server's disconnect reason and embeds its message in the exception text.
 */
package lol.simeon.testify.protocol.exception

import lol.simeon.testify.core.model.DisconnectReason

class ServerDisconnectException(val reason: DisconnectReason) :
    ProtocolException("Server disconnected the bot: ${reason.message}")
