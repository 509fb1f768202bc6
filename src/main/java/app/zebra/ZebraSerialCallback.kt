package app.zebra

interface ZebraSerialCallback {
    fun onSuccess(result: String?)
    fun onDebugStatus(status: String?)
    fun onError(errorMsg: String?)
}
