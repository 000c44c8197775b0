/*
 * Checks sanitizePrefix. Characters that file names forbid and control characters are removed, the
 * result is cut to 32 characters, blanks at either end are stripped, and null gives the default
 * prefix.
 */
package com.ralrofen.progressrenderer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ProgressRendererSettingsTest {
    @Test
    void prefixesLoseForbiddenAndControlCharactersAreCutAt32AndStripped() {
        assertEquals("abcdefghijk", ProgressRendererSettings.sanitizePrefix(" a/b\\c:d*e?f\"g<h>i|j\tk "));
        assertEquals("x".repeat(32), ProgressRendererSettings.sanitizePrefix("x".repeat(40)));
        // 30 spaces plus abcd is 34 characters. Cutting to 32 leaves the spaces and ab, and
        // stripping gives ab, so the cut comes before the strip.
        assertEquals("ab", ProgressRendererSettings.sanitizePrefix(" ".repeat(30) + "ab" + "cd"));
        assertEquals("progress_", ProgressRendererSettings.sanitizePrefix(null));
    }
}
