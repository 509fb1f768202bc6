package app.remotedisplay

/**
 * Error answer sent to the remote display page as JSON, e.g. {"error":1002} when the socket fails.
 */
class ErrorResponse(val error: Int)
