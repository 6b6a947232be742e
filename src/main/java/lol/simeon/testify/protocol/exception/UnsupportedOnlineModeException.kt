/*
 * A protocol exception whose fixed message reports a server's request for online-mode encryption.
 */
package lol.simeon.testify.protocol.exception

class UnsupportedOnlineModeException :
    ProtocolException(
        "The server requested online-mode encryption. Testify v1 supports offline/local servers only.",
    )
