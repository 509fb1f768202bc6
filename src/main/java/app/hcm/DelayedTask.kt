/*
 * A Runnable that DataRequestCollector posts on its main-thread Handler. Code 0 unregisters the
 * receiver and reports "timeout"; any other code resends the data request.
 */
package app.hcm

class DelayedTask(
    owner: DataRequestCollector,
    code: Int
) : Runnable {

    val owner: DataRequestCollector
    val code: Int

    override fun run() {
        when (code) {
            0 -> {
                owner.context.unregisterReceiver(owner.receiver)
                owner.callback.onFailure("timeout")
            }

            else -> owner.sendDataRequest()
        }
    }

    /**
     * @param code 0 = stop, any other value = resend
     */

    init {
        this.owner = owner
        this.code = code
    }
}
