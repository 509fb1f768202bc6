/*
 * Shows and logs how hardware key events arrive. dispatchKeyEvent hands every event to
 * keyListener, which closes the screen on back. For any other key it refreshes the action-bar
 * icons, builds a multi-line description in lastEventText and runs TaskRunner 7 on the UI thread.
 * onCreate inflates activity_test_keyboard with its keyboards and loading text hidden, and opens
 * HardwareKeyboardTrace.txt for appending. writeLog adds timestamped entries to that file, and
 * onDestroy logs lastMessage before closing the writer and stream.
 */
package com.zalbevel.emulator.menu_test;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbevel.emulator.R;
import com.zalbevel.emulator.custom_views.TerminalView;
import com.zalbevel.emulator.hardware_key_handler.KeyConverter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import actionbar.ActionBarController;
import app.connection.TaskRunner;
import app.dialogs.ZalbeVelUtil;
import app.dialogs.TerminalActivity;
import config.ConfigurationManager;
import ui.emulator.KeyEventListener;

@SuppressWarnings("deprecation")
public class ActivityKeyboardConfig extends TerminalActivity {
    public TextView outputView;
    public String lastMessage;
    public String lastEventText;
    public long lastEventTime = 0L;

    /**
     * Formats log timestamps as date and time to the millisecond, in the default locale.
     */
    public SimpleDateFormat timestampFormat;
    public FileOutputStream logStream;
    /**
     * Either stream field stays null if opening the trace file fails, and writeLog and onDestroy
     * check for null before use.
     */
    public BufferedWriter logWriter;

    public ActionBarController actionBarMenu;
    public ConfigurationManager settings;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        settings = ConfigurationManager.INSTANCE;
        settings.configureScreen(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_keyboard);
        actionBarMenu = new ActionBarController(this, R.menu.actionbar_menu_back, true);
        actionBarMenu.showStatusMessage(143, true);
        setupPresenter(actionBarMenu, false);

        // Focus goes to the small view, which has KeyEventListener variant 0 attached.
        View nothing = findViewById(R.id.small);
        nothing.requestFocus();
        nothing.setOnKeyListener(new KeyEventListener(this, 0));

        ((TextView) findViewById(R.id.loading)).setVisibility(View.GONE);
        outputView = (TextView) findViewById(R.id.keyboard_test_output);
        outputView.setText(settings.getString2(182));
        outputView.setMovementMethod(new ScrollingMovementMethod());
        // Text size is given in sp, while the padding below is in raw pixels.
        outputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        outputView.setGravity(Gravity.START);
        outputView.setPadding(14, 1, 0, 4);
        // lastMessage must not be null by the time onDestroy passes it to writeLog, which calls
        // trim on it.
        lastMessage = "";
        lastEventText = "";

        ((RelativeLayout) findViewById(R.id.keyboards)).setVisibility(View.INVISIBLE);
        // The hidden keyboards keep their space, so the output no longer sits above them.
        ((RelativeLayout.LayoutParams) outputView.getLayoutParams()).removeRule(RelativeLayout.ABOVE);

        // The file name is appended with no separator, so the directory string needs a trailing
        // one.
        String filePath = ZalbeVelUtil.getZalbeVelDir() + "HardwareKeyboardTrace.txt";
        File logFile = new File(filePath);
        timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

        try {
            // createNewFile runs only for a missing file. The stream then opens in append mode, so
            // each session's entries follow the earlier ones.
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            logStream = new FileOutputStream(logFile, true);
            // The writer encodes with the platform default charset and buffers its output. Text
            // reaches the file only on flush, on close or when the buffer fills.
            logWriter = new BufferedWriter(new OutputStreamWriter(logStream));
        } catch (IOException e) {
            // On failure only a stack trace is printed. Fields not yet assigned stay null, and
            // logging is then skipped.
            e.printStackTrace();
        }
    }

    @Override
    public final void onDestroy() {
        // The last message is logged before the writer is flushed and closed. writeLog skips it
        // when it is blank or the writer is null.
        writeLog(lastMessage);
        try {
            if (logWriter != null) {
                logWriter.flush();
                // Closing the BufferedWriter also closes the OutputStreamWriter and logStream
                // beneath it. The later logStream.close then has no effect on the already closed
                // FileOutputStream.
                logWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (logStream != null) {
                logStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Names the three KeyEvent action constants; any other value gives ACTION_???.
     */
    public static String actionName(int action) {
        switch (action) {
            case KeyEvent.ACTION_DOWN:
                return "ACTION_DOWN";
            case KeyEvent.ACTION_UP:
                return "ACTION_UP";
            case KeyEvent.ACTION_MULTIPLE:
                return "ACTION_MULTIPLE";
            default:
                return "ACTION_???";
        }
    }

    /**
     * Appends ", NAME" for each set flag in a fixed order, then cuts the leading ", ". With
     * META_SHIFT_ON (0x1) and META_CTRL_ON (0x1000), state 4097 gives "SHIFT, CTRL", or
     * "1000000000001: SHIFT, CTRL" when withInt is true. META is tested with META_META_MASK, so a
     * left, right or generic meta bit each count.
     */
    public static String metaStateName(int state, boolean withInt) {
        StringBuilder builder = new StringBuilder().append((state & KeyEvent.META_CAPS_LOCK_ON) != 0 ? ", CAPS" : "").append((state & KeyEvent.META_SHIFT_ON) != 0 ? ", SHIFT" : "").append((state & KeyEvent.META_CTRL_ON) != 0 ? ", CTRL" : "").append((state & KeyEvent.META_ALT_ON) != 0 ? ", ALT" : "").append((state & KeyEvent.META_FUNCTION_ON) != 0 ? ", FUNCTION" : "").append((state & KeyEvent.META_META_MASK) != 0 ? ", META" : "").append((state & KeyEvent.META_SCROLL_LOCK_ON) != 0 ? ", SCROLL_LOCK" : "").append((state & KeyEvent.META_NUM_LOCK_ON) != 0 ? ", NUM_LOCK" : "").append((state & KeyEvent.META_SYM_ON) != 0 ? ", SYM" : "");
        String bonus = builder.toString();
        // When none of the listed flags is set, including state 0, the result is "0" whatever
        // withInt is, with no binary prefix.
        if (bonus.isEmpty()) {
            return "0";
        }
        if (withInt) {
            return Integer.toBinaryString(state) + ": " + bonus.substring(2);
        }
        return bonus.substring(2);
    }

    /**
     * message must not be null, because trim is called on it. A blank message or a missing writer
     * writes nothing.
     */
    public final void writeLog(String message) {
        if (message.trim().isEmpty() || logWriter == null) {
            return;
        }
        // The time is taken when the entry is written, not when the key event happened.
        String timestamp = timestampFormat.format(Calendar.getInstance(TimeZone.getDefault()).getTime());
        try {
            // Each entry is one "--- timestamp | message" line followed by a dashed separator
            // line, held in the writer's buffer until it is flushed.
            logWriter.write("--- " + timestamp + " | " + message);
            logWriter.newLine();
            logWriter.write("------------------------------------------------------");
            logWriter.newLine();
        } catch (IOException e) {
            // Write errors are printed and dropped, so one failed entry does not stop later ones.
            e.printStackTrace();
        }
    }

    public final TerminalView.RawKeyListener keyListener = new TerminalView.RawKeyListener() {

        @Override
        public void onSendKey(KeyEvent keyEvent, boolean isBackKey) {
            // dispatchKeyEvent sends both the down and the up of back here, so each of them calls
            // finish.
            if (isBackKey) {
                finish();
            } else {
                // Icons are refreshed for every non-back event, down and up alike, using the
                // KeyConverter singleton and the action-bar frame's context.
                actionBarMenu.showIcons(KeyConverter.getInstance().convert(actionBarMenu.actionBarFrame.getContext(), keyEvent));

                int keyCode = keyEvent.getKeyCode();
                String keyName = "";
                // Only the codes listed below get a name. Any other key code leaves keyName empty
                // and the Key line blank.
                switch (keyCode) {
                    // movements
                    case KeyEvent.KEYCODE_DPAD_RIGHT:        // 22
                        keyName = "KEYCODE_DPAD_RIGHT";
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:        // 21
                        keyName = "KEYCODE_DPAD_LEFT";
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:            // 19
                        keyName = "KEYCODE_DPAD_UP";
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:        // 20
                        keyName = "KEYCODE_DPAD_DOWN";
                        break;
                    // other
                    case KeyEvent.KEYCODE_DEL:                // 67
                        keyName = "KEYCODE_DEL";
                        break;
                    case KeyEvent.KEYCODE_ESCAPE:            // 111
                        keyName = "KEYCODE_ESCAPE";
                        break;
                    case KeyEvent.KEYCODE_CTRL_LEFT:        // 113
                        keyName = "KEYCODE_CTRL_LEFT";
                        break;
                    case KeyEvent.KEYCODE_CTRL_RIGHT:        // 114
                        keyName = "KEYCODE_CTRL_RIGHT";
                        break;
                    case KeyEvent.KEYCODE_SPACE:            // 62
                        keyName = "KEYCODE_SPACE";
                        break;
                    case KeyEvent.KEYCODE_SHIFT_LEFT:        // 59
                        keyName = "KEYCODE_SHIFT_LEFT";
                        break;
                    case KeyEvent.KEYCODE_SHIFT_RIGHT:        // 60
                        keyName = "KEYCODE_SHIFT_RIGHT";
                        break;
                    case KeyEvent.KEYCODE_TAB:                // 61
                        keyName = "KEYCODE_TAB";
                        break;
                    case KeyEvent.KEYCODE_PAGE_DOWN:        // 93
                        keyName = "KEYCODE_PAGE_DOWN";
                        break;
                    case KeyEvent.KEYCODE_PAGE_UP:            // 92
                        keyName = "KEYCODE_PAGE_UP";
                        break;
                    case KeyEvent.KEYCODE_ALT_LEFT:            // 57
                        keyName = "KEYCODE_ALT_LEFT";
                        break;
                    case KeyEvent.KEYCODE_ALT_RIGHT:        // 58
                        keyName = "KEYCODE_ALT_RIGHT";
                        break;
                    case KeyEvent.KEYCODE_ENTER:            // 66
                        keyName = "KEYCODE_ENTER";
                        break;
                    case KeyEvent.KEYCODE_REFRESH:            // 285
                        keyName = "KEYCODE_REFRESH";
                        break;
                    case KeyEvent.KEYCODE_F1:
                        keyName = "KEYCODE_F1";
                        break;
                    case KeyEvent.KEYCODE_F2:
                        keyName = "KEYCODE_F2";
                        break;
                    case KeyEvent.KEYCODE_F3:
                        keyName = "KEYCODE_F3";
                        break;
                    case KeyEvent.KEYCODE_F4:
                        keyName = "KEYCODE_F4";
                        break;
                    case KeyEvent.KEYCODE_F5:
                        keyName = "KEYCODE_F5";
                        break;
                    case KeyEvent.KEYCODE_F6:
                        keyName = "KEYCODE_F6";
                        break;
                    case KeyEvent.KEYCODE_F7:
                        keyName = "KEYCODE_F7";
                        break;
                    case KeyEvent.KEYCODE_F8:
                        keyName = "KEYCODE_F8";
                        break;
                    case KeyEvent.KEYCODE_F9:
                        keyName = "KEYCODE_F9";
                        break;
                    case KeyEvent.KEYCODE_F10:
                        keyName = "KEYCODE_F10";
                        break;
                    case KeyEvent.KEYCODE_F11:
                        keyName = "KEYCODE_F11";
                        break;
                    case KeyEvent.KEYCODE_F12:
                        keyName = "KEYCODE_F12";
                        break;
                    // volume
                    case KeyEvent.KEYCODE_VOLUME_UP:        // 24
                        keyName = "KEYCODE_VOLUME_UP";
                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:        // 25
                        keyName = "KEYCODE_VOLUME_DOWN";
                        break;
                    // power
                    case KeyEvent.KEYCODE_POWER:            // 26
                        keyName = "KEYCODE_POWER";
                        break;
                    // program keys
                    case KeyEvent.KEYCODE_SETTINGS:            // 176
                        keyName = "KEYCODE_SETTINGS";
                        break;
                    case KeyEvent.KEYCODE_PROG_RED:            // 183
                        keyName = "KEYCODE_PROG_RED";
                        break;
                    case KeyEvent.KEYCODE_PROG_GREEN:        // 184
                        keyName = "KEYCODE_PROG_GREEN";
                        break;
                    case KeyEvent.KEYCODE_PROG_YELLOW:        // 185
                        keyName = "KEYCODE_PROG_YELLOW";
                        break;
                    case KeyEvent.KEYCODE_PROG_BLUE:        // 186
                        keyName = "KEYCODE_PROG_BLUE";
                        break;
                    case KeyEvent.KEYCODE_SCROLL_LOCK:        // 116
                        keyName = "KEYCODE_SCROLL_LOCK";
                        break;
                    case KeyEvent.KEYCODE_SYSRQ:            // 120
                        keyName = "KEYCODE_SYSRQ";
                        break;
                    case KeyEvent.KEYCODE_BUTTON_1:            // 188
                        keyName = "KEYCODE_BUTTON_1";
                        break;
                    case KeyEvent.KEYCODE_BUTTON_2:            // 189
                        keyName = "KEYCODE_BUTTON_2";
                        break;
                    case KeyEvent.KEYCODE_BUTTON_3:            // 190
                        keyName = "KEYCODE_BUTTON_3";
                        break;
                    case KeyEvent.KEYCODE_BUTTON_4:            // 191
                        keyName = "KEYCODE_BUTTON_4";
                        break;
                    case KeyEvent.KEYCODE_BUTTON_5:            // 192
                        keyName = "KEYCODE_BUTTON_5";
                        break;
                    case KeyEvent.KEYCODE_BUTTON_6:            // 193
                        keyName = "KEYCODE_BUTTON_6";
                        break;
                    case KeyEvent.KEYCODE_BUTTON_7:            // 194
                        keyName = "KEYCODE_BUTTON_7";
                        break;
                    case KeyEvent.KEYCODE_BUTTON_8:            // 195
                        keyName = "KEYCODE_BUTTON_8";
                        break;
                    case KeyEvent.KEYCODE_BUTTON_9:            // 196
                        keyName = "KEYCODE_BUTTON_9";
                        break;
                    case KeyEvent.KEYCODE_BUTTON_10:        // 197
                        keyName = "KEYCODE_BUTTON_10";
                        break;
                    case KeyEvent.KEYCODE_BUTTON_11:        // 198
                        keyName = "KEYCODE_BUTTON_11";
                        break;
                    case KeyEvent.KEYCODE_BUTTON_12:        // 199
                        keyName = "KEYCODE_BUTTON_12";
                        break;
                    case KeyEvent.KEYCODE_BUTTON_13:        // 200
                        keyName = "KEYCODE_BUTTON_13";
                        break;
                    case KeyEvent.KEYCODE_BUTTON_14:        // 201
                        keyName = "KEYCODE_BUTTON_14";
                        break;
                    case KeyEvent.KEYCODE_BUTTON_15:        // 202
                        keyName = "KEYCODE_BUTTON_15";
                        break;
                    case KeyEvent.KEYCODE_BUTTON_16:        // 203
                        keyName = "KEYCODE_BUTTON_16";
                        break;
                    case KeyEvent.KEYCODE_SLEEP:            // 223
                        keyName = "KEYCODE_SLEEP";
                        break;
                    case KeyEvent.KEYCODE_SEARCH:            // 84
                        keyName = "KEYCODE_SEARCH";
                        break;
                    case KeyEvent.KEYCODE_INSERT:            // 124
                        keyName = "KEYCODE_INSERT";
                        break;
                    case KeyEvent.KEYCODE_FORWARD_DEL:        // 112
                        keyName = "KEYCODE_FORWARD_DEL";
                        break;
                    case KeyEvent.KEYCODE_SOFT_LEFT:        // 1
                        keyName = "KEYCODE_SOFT_LEFT";
                        break;
                    case KeyEvent.KEYCODE_SOFT_RIGHT:        // 2
                        keyName = "KEYCODE_SOFT_RIGHT";
                        break;
                    case KeyEvent.KEYCODE_SOFT_SLEEP:        // 276
                        keyName = "KEYCODE_SOFT_SLEEP";
                        break;
                }

                // normalizeMetaState adds the generic bit when only a left or right modifier bit
                // is set and removes undefined bits. So pressing only left shift still shows SHIFT
                // below.
                int meta = KeyEvent.normalizeMetaState(keyEvent.getMetaState());
                // Numbers appear in decimal and hex, and flags in binary with a b suffix; Enter,
                // for example, shows Keycode 66 (0x42). A key with no character has getUnicodeChar
                // 0 and shows 0 (0x0).
                lastEventText = "\n---\n"
                        + "DeviceID  : " + keyEvent.getDeviceId() + "\n"
                        + "Action    : " + actionName(keyEvent.getAction()) + "\n"
                        // flags
                        + "Flags     : " + Integer.toBinaryString(keyEvent.getFlags()) + "b\n"
                        // display label
                        + "DisplayLab: " + keyEvent.getDisplayLabel() + "\n"
                        // hardware meta state
                        + "MetaState : " + metaStateName(meta, false) + "\n"
                        + "Unicode   : " + keyEvent.getUnicodeChar() + " (0x" + Integer.toHexString(keyEvent.getUnicodeChar()) + ")\n"
                        // hardware
                        + "Scancode  : " + keyEvent.getScanCode() + " (0x" + Integer.toHexString(keyEvent.getScanCode()) + ")\n"
                        + "Keycode   : " + keyEvent.getKeyCode() + " (0x" + Integer.toHexString(keyEvent.getKeyCode()) + ")\n"
                        + "Key       : " + keyName + "\n";
                // The description is passed on only through lastEventText. TaskRunner variant 7 is
                // then run on the UI thread with this activity.
                runOnUiThread(new TaskRunner(ActivityKeyboardConfig.this, 7));
            }
        }
    };

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event, down and up and back included, goes straight to keyListener.
        // super.dispatchKeyEvent is not called, and returning true reports the event as handled.
        boolean back = event.getKeyCode() == KeyEvent.KEYCODE_BACK;
        keyListener.onSendKey(event, back);
        return true;
    }

    @Override
    public final void onMenuItemLongClick(MenuItem item) {
        super.onMenuItemLongClick(item);

        // After the superclass handles the long click, the screen always closes.
        finish();
    }

}
