/*
 * Keeps the given resolver list as resolvers and calls c() on the storage argument once, during
 * construction.
 */
package app.modules

import k5.h_2

public class SamResolverProvider public constructor(
    storageManager: h_2,
    samWithReceiverResolvers: List<Any>,
) : ResolverRegistry {
    @JvmField
    val resolvers: Iterable<Any>

    init {
        this.resolvers = samWithReceiverResolvers
        storageManager.c()
    }
}
