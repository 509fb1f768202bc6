/*
 * Supplies RandomProvider with the calling thread's generator instead of creating a new Random.
 */
package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import randombase.RandomProvider

/**
 * Provides the current thread's [ThreadLocalRandom].
 */
class JdkRandomProvider : RandomProvider()
{
    override fun createRandom(): Random
    {
        return ThreadLocalRandom.current()
    }
}
