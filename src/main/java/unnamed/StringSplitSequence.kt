/*
 * Produces the index ranges between separators found by a supplied finder, like a split that
 * returns ranges instead of substrings. Each iterator computes one range ahead in calcNext and
 * caches it in nextRange with nextState, so hasNext and next can be called in any order. The
 * finder gets the input and a search start and returns the separator's index and length, or null
 * when none is left; a positive limit caps the number of ranges.
 */
package unnamed

// Lazily yields the ranges of the input between the matches reported by the finder
class StringSplitSequence(
    private val input: CharSequence,
    private val startIndex: Int,
    private val limit: Int,
    private val finder: (CharSequence, Int) -> Pair<Int, Int>?
) : Sequence<IntRange> {
    override fun iterator() = object : Iterator<IntRange> {
        var nextState: Int = -1 // -1 for unknown, 0 for done, 1 for continue
        // An out-of-range start is clamped, so -3 becomes 0 and a start past the end yields one
        // empty range.
        var currentStartIndex: Int = startIndex.coerceIn(0, input.length)
        var nextSearchIndex: Int = currentStartIndex
        var counter: Int = 0
        
        override fun hasNext(): Boolean {
            if (nextState == -1) calcNext()
            return nextState == 1
        }
        
        override fun next(): IntRange {
            if (nextState == -1) calcNext()
            if (nextState == 0) throw NoSuchElementException()
            val result = nextRange as IntRange
            
            nextRange = null
            nextState = -1
            return result
        }
        
        private var nextRange: IntRange? = null
        private fun calcNext() {
            when {
                // A negative search index means the final range has already been handed out.
                nextSearchIndex < 0 -> {
                    nextState = 0
                    nextRange = null
                    return
                }
                
                // With limit 2, the second call bumps counter to 2 and returns the whole rest as
                // the last range; the index passes the end only after a zero-length match at the
                // end.
                limit > 0 && ++counter >= limit || nextSearchIndex > input.length -> {
                    nextRange = currentStartIndex..input.lastIndex
                    nextSearchIndex = -1
                }
                
                else -> {
                    val foundRange = finder(input, nextSearchIndex)
                    if (foundRange != null) {
                        val (index: Int, length: Int) = foundRange
                        nextRange = currentStartIndex until index
                        currentStartIndex = index + length
                        // After a zero-length match, searching one step further keeps the finder
                        // from matching the same spot again.
                        nextSearchIndex = currentStartIndex + if (length == 0) 1 else 0
                    } else {
                        nextRange = currentStartIndex..input.lastIndex
                        nextSearchIndex = -1
                    }
                }
            }
            nextState = 1
        }
    }
}
