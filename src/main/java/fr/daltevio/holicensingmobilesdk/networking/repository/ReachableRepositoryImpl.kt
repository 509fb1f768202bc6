/*
 * Asks the server whether it is reachable and turns any thrown error or unsuccessful response into
 * false.
 */
package fr.daltevio.holicensingmobilesdk.networking.repository

import fr.daltevio.holicensingmobilesdk.networking.api.ReachableApi

internal class ReachableRepositoryImpl(private val api: ReachableApi) : ReachableRepository {
    override suspend fun isReachable(): Boolean {
        return try {
            val response =  api.isReachable()
            if(response.isSuccessful){
                // A success code other than 200, such as 204, still counts as unreachable.
                response.raw().code == 200
            }else{
                throw IllegalStateException("Response is not a success : code = ${response.raw().code}")
            }
        }catch (e : Exception){
            e.printStackTrace()
            false
        }
    }
}
