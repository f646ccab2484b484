/*
 * Covers three lsp4j helpers: turning a Command into execute-command params, counting work done
 * tokens from zero, and ordering Locations with LocationComparator.
 */
package dev.j_a.ide.lsp.lsp4j

import org.eclipse.lsp4j.Command
import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class Lsp4jTest {
    @Test
    fun `command as execute command params`() {
        // The command id and the argument list are expected to carry over unchanged. The title is
        // not checked.
        val params = Command("Run it", "run", listOf("a", 1)).asExecuteCommandParams()
        assertEquals("run", params.command)
        assertEquals(listOf("a", 1), params.arguments)
    }

    @Test
    fun `work done tokens are consecutive ints`() {
        val sequence = IntWorkDoneSequence()
        // The tokens come as the Int side of an Either, hence right, and three calls give 0, 1, 2.
        assertEquals(listOf(0, 1, 2), List(3) { sequence.nextToken().right })
    }

    @Test
    fun `locations are ordered by uri, start, then end, nulls last`() {
        fun location(uri: String, startLine: Int, startChar: Int, endLine: Int, endChar: Int) =
            Location(uri, Range(Position(startLine, startChar), Position(endLine, endChar)))

        // Each neighbouring pair differs first at a later key: start line, then start character,
        // then end, then uri. That shows every tie-breaker in turn.
        val ordered = listOf(
            location("file:///a", 0, 5, 9, 0),
            location("file:///a", 1, 0, 1, 2),
            location("file:///a", 1, 2, 1, 3),
            location("file:///a", 1, 2, 2, 0),
            location("file:///b", 0, 0, 0, 1),
        )
        // Sorting the reversed list forces the comparator to do real work before it can equal the
        // expected order.
        assertEquals(ordered, ordered.reversed().sortedWith(LocationComparator))
        // A null Location sorts after any non-null one, whichever side it is on.
        assertTrue(LocationComparator.compare(null, ordered[0]) > 0)
        assertTrue(LocationComparator.compare(ordered[0], null) < 0)
    }
}
