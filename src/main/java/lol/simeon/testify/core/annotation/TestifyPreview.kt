package lol.simeon.testify.core.annotation

/**
 * Marks low-level protocol API whose shape may still change between releases. It only documents
 * that; no opt-in is required to use what it marks.
 */
@MustBeDocumented
annotation class TestifyPreview
