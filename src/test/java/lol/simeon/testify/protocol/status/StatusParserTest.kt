/*
 * Feeds StatusParser hand-written status JSON and checks each StatusResponse field. Fields the
 * document leaves out get fixed defaults, sample entries that cannot form a PlayerInfo are
 * dropped, and a description may be a plain string or a text component.
 */
package lol.simeon.testify.protocol.status

import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import lol.simeon.testify.core.model.PlayerInfo

class StatusParserTest {
    @Test
    fun `full status document fills every field`() {
        // The description is a component object, not a string, and the sample spans a line break.
        val raw = """{"version":{"name":"1.21.11","protocol":774},"players":{"online":2,"max":20,"sample":[
            {"name":"Alex","id":"853c80ef-3c37-49fd-aa49-938b674adae6"}]},
            "description":{"text":"Welcome"},"favicon":"data:image/png;base64,AA==","enforcesSecureChat":false}"""
        val status = StatusParser.parse(raw)

        assertEquals("1.21.11", status.version.name)
        assertEquals(774, status.version.protocol)
        assertEquals(2, status.players.online)
        assertEquals(20, status.players.max)
        assertEquals(listOf(PlayerInfo(UUID.fromString("853c80ef-3c37-49fd-aa49-938b674adae6"), "Alex")), status.players.sample)
        assertEquals("Welcome", status.description)
        assertEquals("data:image/png;base64,AA==", status.icon)
        assertEquals(false, status.hasSecureChat)
        // rawJson keeps the input exactly, including the line breaks and spaces inside it.
        assertEquals(raw, status.rawJson)
    }

    @Test
    fun `missing parts fall back to defaults`() {
        // An empty object gives name "unknown", protocol -1, zero players, an empty sample, an
        // empty description and null for icon and hasSecureChat.
        val status = StatusParser.parse("{}")

        assertEquals("unknown", status.version.name)
        assertEquals(-1, status.version.protocol)
        assertEquals(0, status.players.online)
        assertEquals(emptyList(), status.players.sample)
        assertEquals("", status.description)
        assertNull(status.icon)
        assertNull(status.hasSecureChat)
    }

    @Test
    fun `sample entries without a name or an id are skipped`() {
        // Both a name and an id are needed to build a PlayerInfo, so only the third entry
        // survives.
        val status = StatusParser.parse(
            """{"players":{"online":3,"max":3,"sample":[{"name":"NoId"},{"id":"069a79f4-44e9-4726-a5be-fca90e38aaf5"},
            {"name":"Steve","id":"069a79f4-44e9-4726-a5be-fca90e38aaf5"}]}}""",
        )

        assertEquals(listOf("Steve"), status.players.sample.map { it.name })
    }

    @Test
    fun `description may be a string or a component with text or translate`() {
        assertEquals("Plain", StatusParser.parse("""{"description":"Plain"}""").description)
        // When a component has both keys, its text wins over its translate key.
        assertEquals("Text", StatusParser.parse("""{"description":{"text":"Text","translate":"key"}}""").description)
        // A translate key is returned as it stands, not looked up.
        assertEquals("multiplayer.motd", StatusParser.parse("""{"description":{"translate":"multiplayer.motd"}}""").description)
    }
}
