/*
 * Callback contract for voice events: raw messages, resets, final and partial recognition results,
 * status updates, speech requests and commands.
 */
package app.connection;

public interface VoiceEventListener {
    void onMessage(String message);
    void onReset();
    void onResult(String subTitle, String voiceMsg);
    void onStatus(int status, String voiceMsg, String str);
    void onSpeak(String title, String message, String extra);
    void onCommand(int action, int value, String title, String region);
    void onPartialResult(String subTitle);
}
