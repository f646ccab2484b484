package dev.j_a.ide.lsp.lsp4j

import java.util.Comparator

import org.eclipse.lsp4j.Location

/**
 * Comparator to order a set of locations.
 * Guarantees consistent output.
 */
object LocationComparator : Comparator<Location> {
    override fun compare(o1: Location?, o2: Location?): Int {
        if (o1 === o2) return 0
        // Nulls sort last. Otherwise locations are ordered by URI string, then by range, so
        // sorting is deterministic.
        if (o1 == null) return 1
        if (o2 == null) return -1
        val uriDiff = o1.uri.compareTo(o2.uri)
        if (uriDiff != 0) return uriDiff
        return Ranges.compareTo(o1.range, o2.range)
    }
}
