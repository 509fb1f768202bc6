package tasks

import com.zalbevel.coreapi.ZalbeVelApi
import com.zalbevel.emulator.events.UIEventScreenChanged
import org.greenrobot.eventbus.EventBus

/**
 * Runs on the API worker thread for each from_native_screen_change: takes the process's screen
 * from the engine and hands it to the terminal view as a UIEventScreenChanged.
 */
class ScreenChangeTask(
    val api: ZalbeVelApi,
    val processId: Int,
    val contentChanged: Boolean,
    val viewportChanged: Boolean
) : Runnable {

    override fun run() {
        val event = UIEventScreenChanged(processId, contentChanged, viewportChanged)
        event.contentData = api.getScreenChars(processId)
        event.contentAttributes = api.getScreenAttrs(processId)
        event.viewPortData = api.getViewportData(processId)
        EventBus.getDefault().post(event)
    }
}
