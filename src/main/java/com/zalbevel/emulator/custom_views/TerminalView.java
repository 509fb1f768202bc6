/*
 * Renders a fixed-size character terminal from two parallel row-major buffers (characters and
 * packed attribute ints) and turns key and touch input into calls on listeners. Screen content is
 * swapped in through updateScreen, reset, setCursor and clearScreen under screenLock, and onDraw
 * holds the same lock while it paints only the cells inside a viewport made of the committed
 * scroll position plus any drag offset still pending. Keys go through keyHandler, which in
 * three-letter mode holds letters back through textWatcher and a delayed LetterRunnable, converts
 * them and sends them on UP through sendKey. Touches either slide an on-screen keyboard, scroll
 * the viewport, or post tap and long-press runnables that report a buffer row and column. Both
 * constructors end in setup, which allocates the buffers and configures the paints; in grid mode
 * the font is applied only once the view gets a size.
 */
package com.zalbevel.emulator.custom_views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

import logging.Logger2;

import com.daltevio.library.json.zalbevel.process.ProcessMain;
import com.obvitro.common.LoggerService;
import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.R;
import com.zalbevel.emulator.custom_views.keyboard.ZalbeVelKeyboard;
import com.zalbevel.emulator.hardware_key_handler.KeyConverter;
import com.zalbevel.emulator.terminal_window.webview_window.WebViewLayout;

import config.ConfigurationManager;
import config.ProcessSession;

import app.keyboard.ScalingKeyboardView;
import app.terminal.TerminalWindow2;
import app.touch.TouchEventDispatcher;
import app.ui.TerminalViewTask;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TerminalView extends AppCompatEditText {

    /**
     * Row-major cell characters: the cell at row r, column c sits at r * columns + c; updateScreen
     * replaces the whole array, so drawing and tap lookups bound themselves by its length.
     */
    public char[] screenChars;
    /**
     * Packed attributes, indexed like screenChars: bits 0-3 are the foreground palette index, bits
     * 4-7 the background index, and the flag bits tested in drawScreen select bold, italic,
     * underline, inverse, conceal and a no-text cell.
     */
    public int[] screenAttrs;
    /**
     * Every text paint draws glyphs centred in the cell; cursorPaint and inverseCursorPaint fill
     * the cursor cell, and backgroundPaint fills each cell's background. applyFont gives all seven
     * the same size and horizontal scale so every style fits the same cell.
     */
    public final Paint normalPaint = new Paint();
    public final Paint boldPaint = new Paint();
    public final Paint italicPaint = new Paint();
    public final Paint boldItalicPaint = new Paint();
    public final Paint cursorPaint = new Paint();
    public final Paint inverseCursorPaint = new Paint();
    public final Paint backgroundPaint = new Paint();
    /**
     * Reused for every cell drawn, so a frame allocates no rectangles.
     */
    public final RectF cellRect = new RectF(0, 0, 0, 0);
    /**
     * Bounds of the first sample character; its height is the baseline offset from a row's top.
     * applyFont sets it in grid mode and clears it otherwise, and drawScreen then rebuilds it from
     * boldItalicPaint.
     */
    public Rect cellBounds;
    /**
     * Font size in density-independent units after applyFont, including any grid-fit change;
     * onSizeChanged restarts fitting from it.
     */
    public int fontSize;
    public String fontName;
    /**
     * Cell size captured on touch down and used to turn drag distance into whole cells; applyFont
     * and drawScreen use local variables of the same names instead.
     */
    public float cellWidth;
    public int cellHeight;

    /**
     * Only the first entry is ever measured (offset 0, count 1), so 'X' sets cell width and
     * baseline.
     */
    public static final char[] sampleChars = new char[] { 'X', 'e', 'E', 'Å', 'O', 'M' };

    /**
     * columns and rows are the full buffer size and are fixed at construction; visibleCols and
     * visibleRows count the cells that fit on screen, taken from the session in grid mode and
     * recomputed on every draw otherwise.
     */
    public final int columns;
    public final int rows;
    public int visibleCols;
    public int visibleRows;
    /**
     * Guards the buffer references, cursor, scroll state and paint changes; onDraw holds it for
     * the whole frame.
     */
    public final Object screenLock = new Object();
    /**
     * Cursor position in absolute buffer coordinates, not viewport coordinates.
     */
    public int cursorRow = 0;
    public int cursorCol = 0;
    /**
     * The cursor block is drawn only while both flags are true; blinkRunnable flips cursorVisible
     * every 800 ms.
     */
    public boolean blinkingCursor = true;
    public boolean cursorVisible = true;
    /**
     * Handler on the constructing thread's looper; the blink, long-press, click and letter
     * runnables are all posted to it.
     */
    public final Handler handler = new Handler();
    public final ConfigurationManager settings = ConfigurationManager.INSTANCE;
    /**
     * onDraw paints nothing while false; startBlink sets it and hide clears it.
     */
    public boolean shouldDraw;
    /**
     * Must be set before the first touch arrives, because onTouchEvent calls it on every DOWN, UP
     * and CANCEL.
     */
    public ZalbeVelKeyboard keyboard;
    /**
     * setup turns this on; while on, one-finger gestures drive keyboard slides and taps are not
     * reported.
     */
    public boolean keyboardSwipeEnabled;
    /**
     * Copy of the DOWN event, kept until a swipe direction is known and then replayed to the
     * chosen keyboard once.
     */
    public MotionEvent pendingDownEvent;
    /**
     * Static, so it is shared by all instances: null means no slide, true means the main keyboard
     * slides horizontally, false means the additional keyboard slides vertically.
     */
    public static Boolean slidingKeyboard;
    /**
     * longPressed is set when the long-press timer fires; longPressActive only when a click
     * listener exists; multiTouch when a second finger lands within 70 ms of the first.
     */
    public boolean longPressed;
    public boolean longPressActive;
    public boolean multiTouch;
    /**
     * Committed viewport origin in cells; the pending values are the live drag offset, added by
     * getViewPortRow and getViewPortCol and folded in on UP.
     */
    public int scrollRow;
    public int scrollCol;
    public int pendingColScroll;
    public int pendingRowScroll;
    /**
     * Touch anchor in view pixels, from the first pointer or, in two-finger mode, the second; tap
     * runnables read it when they run.
     */
    public int touchX;
    public int touchY;

    public WebViewLayout webWindow;

    /**
     * Keyboard that slides vertically when the swipe gesture chooses it; it may be null.
     */
    public ZalbeVelKeyboard additionalKeyboard;
    /**
     * scrollOnMove decides whether moves scroll; hasMoved suppresses tap detection on UP.
     */
    public boolean scrollOnMove;
    public boolean hasMoved;
    public long touchDownTime;
    public long lastDownTime;
    public int lastTouchX;
    public int lastTouchY;
    /**
     * Taken from the session's keepAlive flag; while set, moves skip the long-press restart
     * branch.
     */
    public boolean scrollLocked;
    /**
     * Pixel shift applied to every row: 3 for one font file name, plus charPaddingTop.
     */
    public int marginTopOffset;
    /**
     * Drag scrolling happens only while scrollAllowed is set; pointerScrollEnabled then chooses
     * between one-finger (false) and second-finger (true) scrolling.
     */
    public boolean scrollAllowed;
    public boolean pointerScrollEnabled;

    //----------------------------------------------------------------------------------------------

    public boolean ignoringKeys;
    /**
     * Extra pixels added to every row height, read from configuration and clamped to at least 0.
     */
    public int charPaddingTop;
    /**
     * Time of the last accepted single tap; an UP within 211 ms of it turns into a double tap.
     */
    public long lastClickTime;

    //----------------------------------------------------------------------------------------------

    public int getVisibleRows() {
        return visibleRows;
    }

    public int getVisibleCols() {
        return visibleCols;
    }

    /**
     * Also restarts drawing and blinking, and takes focus so hardware keys reach keyHandler.
     */
    public final void show() {
        LoggerService.loge("TerminalView", "multisession: showView(): " + sessionName);
        setVisibility(VISIBLE);
        startBlink();
        requestFocus();
    }

    /**
     * Stops drawing and cancels the pending task and the blink timer, so a hidden view does no
     * periodic work.
     */
    public final void hide() {
        LoggerService.loge("TerminalView", "multisession: hideView(): " + sessionName);
        setVisibility(View.GONE);
        setKeepScreenOn(false);
        removeCallbacks(pendingTask);
        shouldDraw = false;
        if (blinkingCursor)
            handler.removeCallbacks(blinkRunnable);
    }

    /**
     * Returns the session id (0 for the XML constructor) instead of the framework-assigned view
     * id.
     */
    @Override
    public int getId() {
        return terminalId;
    }

    public ZalbeVelKeyboard getKeyboard() {
        return keyboard;
    }

    public void setKeyboard(ZalbeVelKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    public void setAdditionalKeyboard(ZalbeVelKeyboard additionalKeyboard) {
        this.additionalKeyboard = additionalKeyboard;
    }

    public ZalbeVelKeyboard getAdditionalKeyboard() {
        return additionalKeyboard;
    }

    public int terminalId = 0;

    /**
     * True: cell size is the view size divided by fixed visible rows and columns, and the font is
     * stretched to fill the cell. False: cell size comes from font metrics and the visible counts
     * follow the view size.
     */
    public boolean gridMode;

    public WebViewLayout getWebViewWindow() {
        return webWindow;
    }

    public void setWebViewWindow(WebViewLayout webWindow) {
        this.webWindow = webWindow;
    }

    //==============================================================================================

    public final KeyConverter keyConverter = KeyConverter.getInstance();
    /**
     * Configuration root, read for slide options, character padding and cursor colour; the session
     * constructor takes it from the session, and setup otherwise creates a default.
     */
    public ProcessMain processMain;

    /**
     * Tracks text changes caused by three-letter keys and delays the pending key.
     */
    public final TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
        }

        public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
        }

        // Acts only when keyHandler has stored a pendingKey: it cancels the scheduled letter,
        // re-derives the key code from the last character typed, may flush the old key, and
        // schedules the new one after the converter's delay. lastText is updated for every change.
        public void afterTextChanged(Editable p1) {

            if (pendingKey != null) {

                //cancel, since this was activated by a key
                handler.removeCallbacks(letterRunnable);
                // Takes out the previously scheduled letter so it can either be replaced or sent
                // right away.
                PendingKey keyOld = letterRunnable.pending;
                synchronized (keyLock) {
                    letterRunnable.pending = null;
                }

                // Only the length is compared, so replacing one character with another (as when a
                // key cycles through its letters) counts as unchanged. Example: "ab" to "ac" is
                // unchanged, while "ab" to "abc" is changed.
                boolean textChanged = false;
                if (lastText.length() != p1.length())
                    textChanged = true;

                if (p1.length() > 0) {
                    // Example: 'a' (97) gives 97 - 68 = 29, and 'A' (65) gives 65 - 68 + 32 = 29,
                    // both KeyEvent.KEYCODE_A; 'z' (122) gives 54, KEYCODE_Z, so letters map to
                    // key codes regardless of case.
                    char newKey = p1.charAt(p1.length() - 1);
                    //maps the last typed character back to a key code
                    if (newKey > 95)
                        pendingKey.keyCode = newKey - 68;
                    else
                        pendingKey.keyCode = newKey - 68 + 32;
                }

                //text changed and there was a previous key: send the previous key unless both share a key group
                if (textChanged && keyOld != null) {
                    boolean keysAreSimilar = false;
                    // The first group holding either code decides: exactly one match means
                    // different groups and stops the search, two matches mean the keys share a
                    // group. Example: group {A,B,C} with old A and new B gives 2, so A is
                    // replaced; old A and new D gives 1, so A is sent. If both codes are equal the
                    // count is 1, so the old key is sent.
                    for (int[] keyGroup : KeyConverter.keyGroups) {
                        int counter = 0;
                        for (int key : keyGroup) {
                            if (key == keyOld.keyCode || key == pendingKey.keyCode) counter++;
                        }
                        if (counter == 1) break;
                        if (counter == 2) {
                            keysAreSimilar = true;
                            break;
                        }
                    }
                    // Subtracting 300 pushes the code below -111, so keyHandler treats it as a
                    // display code and adds 300 back. Example: 29 becomes -271, then 29 again with
                    // the event rebuilt; the event is already an UP, so it takes the sending path.
                    if (!keysAreSimilar)
                        keyHandler.onKey(null, keyOld.keyCode - 300, keyOld.keyEvent);
                }

                Logger2.logi("TerminalView", "eml: adding mLetterRunnable: " + keyConverter.getDelay() + " / " + pendingKey.keyCode);
                letterRunnable.setPending(pendingKey);
                handler.postDelayed(letterRunnable, keyConverter.getDelay());
            }
            lastText = p1.toString();
        }
    };
    /**
     * Guards LetterRunnable.pending, which textWatcher, keyHandler and the delayed run all read or
     * clear.
     */
    public final Object keyLock = new Object();
    public final LetterRunnable letterRunnable = new LetterRunnable();
    /**
     * Non-null makes textWatcher treat the next text change as coming from a three-letter key;
     * keyHandler sets it on a letter DOWN.
     */
    public PendingKey pendingKey;
    /**
     * Previous text content, used only for the length comparison in afterTextChanged.
     */
    public String lastText = "";
    /**
     * setup forces this off; when on, keys skip conversion and are also sent on DOWN and on
     * unconverted UP.
     */
    public boolean threeLetterDebug;

    /**
     * Key handling for hardware keys, the additional keyboards and the three-letter key mode.
     */
    public final View.OnKeyListener keyHandler = new View.OnKeyListener() {
        // Set by a valid DOWN and cleared by its UP: a further DOWN while it is set (auto-repeat)
        // is consumed without sending, and an UP with no DOWN before it is a double UP that can be
        // dropped.
        public boolean repeating = false;

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {

            // Order of checks: ignore until the first UP, spot the built-in keyboards, divert
            // three-letter letters, flush a pending letter, restore display codes, convert, then
            // arm on DOWN and send on UP.
            Logger2.logi("TerminalView", "charmap: OnKeyListener: " + keyCode);

            //ignores keys until the next UP event
            if (ignoringKeys) {
                LoggerService.logw("TerminalView", "charmap: IGNORING KEY: " + event.getAction());
                if (event.getAction() == KeyEvent.ACTION_UP) ignoringKeys = false;
                return false;
            }

            // Two device ids combined with one scan code mark the built-in keyboards: false for
            // the custom one, true for the virtual one, null for any other device. Non-null skips
            // conversion and the repeat checks.
            Boolean keyboardOverride;

            //additional built-in keyboards
            if ((event.getDeviceId() == 331 || event.getDeviceId() == 313)
                    && event.getScanCode() == 313) {

                //custom keyboard
                if (event.getDeviceId() == 331) {
                    Logger2.logi("TerminalView", "charmap: Nimbus CustomKeyboard detected");
                    keyboardOverride = false;
                }

                //virtual keyboard
                else {
                    Logger2.logi("TerminalView", "charmap: Nimbus VirtualKeyboard detected");
                    keyboardOverride = true;
                }
            }
            //for other keyboards
            else {

                // A letter DOWN from a three-letter device is stored and returns false, so the
                // edit text inserts the character and textWatcher takes over; its UP is consumed.
                if (keyConverter.isThreeLetterMode() &&
                        keyConverter.isThreeLetterDevice(event.getDeviceId()) &&
                        (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z)) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        pendingKey = new PendingKey(keyCode, event);
                    } else {
                        //UP events are not evaluated in this mode
                        return true;
                    }

                    //the key goes on to the text field and the text watcher
                    Logger2.logi("TerminalView", "charmap: ThreeLetterKeyMode: treat key: " + keyCode);
                    return false;
                }
                keyboardOverride = null;
            }

            // Any other key first sends the letter still waiting, so keys reach the listeners in
            // typing order; removing the callback first stops it from firing a second time.
            if (keyConverter.isThreeLetterMode()) {
                LetterRunnable letterRunnableTemp = letterRunnable;

                boolean pendingKeyExists;
                synchronized (keyLock) {
                    pendingKeyExists = letterRunnableTemp.pending != null;
                }

                if (pendingKeyExists) {

                    // Optionally, backspace while a letter is waiting is consumed without sending
                    // anything.
                    if (keyConverter.isBackspaceIgnored() && keyCode == KeyEvent.KEYCODE_DEL) {
                        LoggerService.loge("TerminalView", "charmap: ThreeLetterKeyMode: IGNORE BACKSPACE");
                        return true;
                    }

                    //sends the pending key before this one
                    handler.removeCallbacks(letterRunnable);
                    letterRunnable.run();
                }
            }

            //key codes below -111 are moved into the display range (+300)
            boolean isDisplay = keyCode < -111 && keyboardOverride == null;
            // Codes below -111 come back from LetterRunnable or textWatcher with 300 removed. The
            // event is rebuilt with the restored code, and the scan code is shifted by the same
            // offset so the pair stays consistent.
            if (isDisplay) {
                int displayKeyCode = keyCode + 300;
                int offset = displayKeyCode - event.getKeyCode();
                event = new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(), displayKeyCode, event.getRepeatCount(),
                        event.getMetaState(), event.getDeviceId(), event.getScanCode() + offset, event.getFlags(), event.getSource());
            }

            KeyConverter.KeyConversion konversion;
            // Ordinary keys go through the converter; built-in keyboards and debug mode wrap the
            // raw event unchanged.
            if (!threeLetterDebug && keyboardOverride == null) {
                LoggerService.logv("TerminalView", "charMap: getKey(): calling getKeyCode(): " + event.getKeyCode() + "->" + event.getScanCode());
                konversion = keyConverter.convert(getContext(), event, false);
            } else {
                konversion = new KeyConverter.KeyConversion(event);
            }

            LoggerService.logv("TerminalView", "charmap: getKey(): ACTION: " + event.getAction() + "   / keycode: " + konversion.keyCode + "    / scancode: " + event.getScanCode() + "    / deviceId: " + event.getDeviceId());

            //key listener mode forwards the event as it is
            if (keyConverter.isKeyListenerMode()) {
                // Key listener mode hands the raw event to the listener on both DOWN and UP and
                // sends no converted key.
                if (keyPressListener != null)
                    keyPressListener.onKeyEvent(event);
                return true;
            }

            // A DOWN sends nothing in normal mode; it only arms repeating, so each key is sent
            // once, on its UP. Built-in keyboard DOWNs return true without arming it.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                if (keyboardOverride == null) {
                    if (repeating) {
                        LoggerService.logw("TerminalView", "charmap: key repeating DOWN event: " + event.getKeyCode());
                        return true;
                    }

                    // A zero code means conversion found no key; returning false leaves the event
                    // to the system.
                    if (konversion.keyCode == 0 && !threeLetterDebug) {
                        LoggerService.logw("TerminalView", "charmap: key event invalid: " + event.getKeyCode());
                        repeating = false;
                        return false;
                    }

                    // Volume keys return false so the system still changes the volume.
                    if (isNonPrintableKey(TerminalView.this, konversion.keyCode) &&
                            (konversion.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || konversion.keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                        LoggerService.logv("TerminalView", "charmap: VOLUME button found and ignored");
                        return false;
                    }

                    repeating = true;
                    if (threeLetterDebug) sendKey(konversion, false, false);
                }
                //keys are sent on the UP event
                return true;
            }

            if (event.getAction() != KeyEvent.ACTION_UP) {
                LoggerService.logw("TerminalView", "charmap: UNKNOWN ACTION ");
                return false;
            }

            // A cancelled UP (for example after a focus change) must not send a key.
            if ((event.getFlags() & KeyEvent.FLAG_CANCELED) != 0 && !threeLetterDebug) {
                repeating = false;
                LoggerService.logw("TerminalView", "charmap: keyEvent was canceled");
                return false;
            }

            // The double-UP check skips built-in keyboards and display codes, because replayed
            // letters arrive as UP events with no DOWN before them.
            if (keyboardOverride == null && !isDisplay) {

                if (repeating || threeLetterDebug)
                    repeating = false;

                //otherwise this is a double up event
                else if (keyConverter.isDoubleUpIgnored()) {
                    LoggerService.logw("TerminalView", "charmap: ignoring key, double UP event: ");
                    return false;
                }
            }

            // The normalised meta state feeds only the character-map lookups in the logs below.
            int modifiedMetaState = KeyEvent.normalizeMetaState(konversion.metaState);
            int internDeviceId = konversion.deviceId;

            // A zero code on UP is logged in detail and left to the system; only debug mode still
            // sends it.
            if (konversion.keyCode == 0) {

                LoggerService.logw("TerminalView", "charmap:e: deviceID  : " + internDeviceId);
                LoggerService.logw("TerminalView", "charmap:e: flags     : " + Integer.toHexString(event.getFlags()) + " / " + Integer.toBinaryString(event.getFlags()));
                LoggerService.logw("TerminalView", "charmap:e: DisplayLab: " + event.getDisplayLabel());
                LoggerService.logw("TerminalView", "charmap:e: Characters: " + event.getCharacters());
                LoggerService.logw("TerminalView", "charmap:e: MetaState : " + Integer.toBinaryString(event.getMetaState()));
                LoggerService.logw("TerminalView", "charmap:e: source    : " + event.getSource());
                LoggerService.logw("TerminalView", "charmap:e: unicode   : " + event.getUnicodeChar());
                LoggerService.logw("TerminalView", "charmap:e: get()     : " + event.getKeyCharacterMap().get(event.getKeyCode(), modifiedMetaState));
                LoggerService.logw("TerminalView", "charmap:e: keycode   : " + event.getKeyCode() + " / " + konversion.keyCode);
                if (isDisplay) LoggerService.logw("TerminalView", "charmap:e: keycode  3: " + (keyCode + 300));
                LoggerService.logw("TerminalView", "charmap:e: scancode  : " + event.getScanCode());
                LoggerService.logw("TerminalView", "charmap:e: cancelled : " + event.isCanceled());
                if (threeLetterDebug) {
                    LoggerService.logv("TerminalView", "charmap:e: ThreeLetter Debug: SENDING KEY #1");
                    sendKey(konversion, true, false);
                }
                return false;
            }

            Logger2.logd("TerminalView", "charmap: deviceID  : " + internDeviceId);
            Logger2.logd("TerminalView", "charmap: flags     : " + Integer.toHexString(event.getFlags()) + " / " + Integer.toBinaryString(event.getFlags()));
            Logger2.logd("TerminalView", "charmap: DisplayLab: " + event.getDisplayLabel());
            Logger2.logd("TerminalView", "charmap: Characters: " + event.getCharacters());
            Logger2.logd("TerminalView", "charmap: MetaState : " + Integer.toBinaryString(event.getMetaState()));
            Logger2.logd("TerminalView", "charmap: source    : " + event.getSource());
            Logger2.logd("TerminalView", "charmap: unicode   : " + event.getUnicodeChar());
            Logger2.logd("TerminalView", "charmap: get()     : " + event.getKeyCharacterMap().get(event.getKeyCode(), modifiedMetaState));
            Logger2.logd("TerminalView", "charmap: keycode   : " + event.getKeyCode() + " / " + konversion.keyCode + " / 0x" + Integer.toHexString(konversion.keyCode));
            if (isDisplay) LoggerService.logw("TerminalView", "charmap: keycode  3: " + keyCode);
            Logger2.logd("TerminalView", "charmap: scancode  : " + event.getScanCode() + " / " + konversion.scanCode);
            LoggerService.logw("TerminalView", "charmap: cancelled : " + event.isCanceled());
            LoggerService.logw("TerminalView", "charmap: tracking  : " + event.isTracking());

            // Sends on UP; printable keys are always consumed, and non-printable volume keys on
            // one device manufacturer return false so the system can handle them.
            boolean nonPrintableKey = isNonPrintableKey(TerminalView.this, konversion.keyCode);
            sendKey(konversion, nonPrintableKey, false);
            if (!nonPrintableKey)
                return true;

            if ((konversion.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || konversion.keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                    && Build.MANUFACTURER.equals("Zebra Technologies")) {
                LoggerService.logv("TerminalView", "charmap: ignoring, (zebra) VOLUME button found");
                return false;
            }
            return true;
        }
    };

    /**
     * The view argument is unused. Codes above 256 are non-printable; otherwise letters, digits,
     * space characters and 32..127 are printable. Example: 65 is printable, 13 is not, 233 ('é')
     * is printable as a letter, 300 is not.
     */
    public static boolean isNonPrintableKey(TerminalView view, int keyCode) {

        //differentiate only between non printable and printable keys
        if (keyCode > 256 || !(Character.isLetterOrDigit(keyCode) || Character.isSpaceChar(keyCode) || (keyCode > 31 && keyCode < 128)))
            return true;

        //printable
        else
            return false;
    }

    /**
     * Handles a pending key, creates a delay mechanism. Triggers single input key
     * events when delay is reached or one instantly (before delay) when another
     * key is received.
     */
    public final class LetterRunnable implements Runnable {
        /**
         * Letter waiting to be sent; written under keyLock by setPending, by textWatcher and by
         * run.
         */
        public PendingKey pending;

        public final void setPending(final PendingKey key) {
            synchronized (keyLock) {
                pending = key;
            }
        }

        /**
         * Takes and clears the pending letter under the lock, then replays it to keyHandler
         * outside the lock with 300 subtracted, so it goes down the display-code UP path. Running
         * with nothing pending does nothing.
         */
        @Override
        public void run() {

            int keyCode;
            KeyEvent event;
            synchronized (keyLock) {
                if (pending == null) {
                    Logger2.logi("TerminalView", "eml: LetterRunnable: NULL");
                    keyCode = 0;
                    event = null;
                } else {
                    Logger2.logi("TerminalView", "eml: LetterRunnable RUNNING: " + pending.keyCode + " / " + pending.keyEvent.getKeyCode());
                    event = pending.keyEvent;
                    keyCode = pending.keyCode - 300;
                    pending = null;
                }
            }
            if (event != null)
                keyHandler.onKey(null, keyCode, event);
        }
    }

    /**
     * A three-letter key waiting to be sent, stored as UP event.
     */
    public static final class PendingKey {
        /**
         * Mutable because textWatcher overwrites it with the code derived from the typed
         * character.
         */
        public int keyCode;
        public final KeyEvent keyEvent;

        /**
         * The event is stored as an UP, because keyHandler sends keys only on UP.
         */
        public PendingKey(int keyCode, KeyEvent keyEvent) {
            this.keyCode = keyCode;
            this.keyEvent = KeyEvent.changeAction(keyEvent, KeyEvent.ACTION_UP);
        }
    }

    /**
     * onKeyPress receives every key from sendKey; onKeyEvent receives raw events only in key
     * listener mode.
     */
    public interface KeyPressListener {
        void onKeyPress(KeyConverter.KeyConversion key, boolean isNonPrintable, boolean isBackTouch);
        void onKeyEvent(KeyEvent event);
    }

    /**
     * Called only for conversions that carry a KeyEvent, so text committed by the input method
     * reaches only KeyPressListener.
     */
    public interface RawKeyListener {
        void onSendKey(KeyEvent event, boolean isBackTouch);
    }

    public RawKeyListener rawKeyListener;
    public KeyPressListener keyPressListener;

    public void setOnKeyPressListener(KeyPressListener keyPressListener) {
        this.keyPressListener = keyPressListener;
    }

    //----------------------------------------------------------------------------------------------

    public interface TerminalClickListener {
    }

    /**
     * The tap runnables cast this to TerminalWindow2, so a listener of any other class would throw
     * ClassCastException.
     */
    public TerminalClickListener clickListener;

    public void setOnTerminalViewClickListener(TerminalClickListener listener) {
        clickListener = listener;
    }

    public final Runnable singleClickRunnable = new Runnable() {
        @Override
        public void run() {
            if (clickListener == null)
                return;

            // Pixel to cell: row = touchY / cell height + viewport row. Example: touchY 95, height
            // 20 and viewport row 10 give row 14; touchX 130 with width 12.5 gives column
            // floor(10.4) = 10 plus the viewport column.
            int row = (touchY / getCharHeight()) + getViewPortRow();
            int col = (int) Math.floor(touchX / getCharWidth()) + getViewPortCol();

            // Ignores taps past the end of the buffer, for example below the last row.
            if (columns * row + col < screenChars.length) {
                // A single tap is reported with ACTION_DOWN.
                zalbeVelApi.logToFile("TerminalView", "Single click: r/c: " + row + " / " + col);
                ((TerminalWindow2) clickListener).onTerminalViewClick(MotionEvent.ACTION_DOWN, row, col);
            }
        }
    };

    public final Runnable doubleClickRunnable = new Runnable() {
        @Override
        public void run() {
            if (clickListener == null)
                return;

            int row = (touchY / getCharHeight()) + getViewPortRow();
            int col = (int) Math.floor(touchX / getCharWidth()) + getViewPortCol();

            if (columns * row + col < screenChars.length) {
                // Double taps and long presses are both reported with ACTION_UP.
                zalbeVelApi.logToFile("TerminalView", "Double click: r/c: " + row + " / " + col);
                ((TerminalWindow2) clickListener).onTerminalViewClick(MotionEvent.ACTION_UP, row, col);
            }
        }
    };
    public final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Set even without a listener, so later moves stop restarting the timer.
            longPressed = true;
            if (clickListener != null) {
                longPressActive = true;

                int row = (touchY / getCharHeight()) + getViewPortRow();
                int col = (int) Math.floor(touchX / getCharWidth()) + getViewPortCol();

                if (columns * row + col < screenChars.length) {
                    zalbeVelApi.logToFile("TerminalView", "Long press: r/c: " + row + " / " + col);
                    ((TerminalWindow2) clickListener).onTerminalViewClick(MotionEvent.ACTION_UP, row, col);
                }
            }
        }
    };

    //----------------------------------------------------------------------------------------------

    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Back released before the input method sees it becomes a KEYCODE_UNKNOWN key flagged as a
        // back touch and is consumed; Back DOWN still goes to the default handling.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            KeyConverter.KeyConversion conversionKey = new KeyConverter.KeyConversion(event);
            conversionKey.keyCode = KeyEvent.KEYCODE_UNKNOWN;
            sendKey(conversionKey, false, true);
            return true;
        } else
            return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public final boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Caps lock with no character is also given to keyHandler after normal dispatch, for both
        // DOWN and UP.
        boolean dispatched = super.dispatchKeyEventPreIme(event);
        //caps lock without a character is passed to the key handler as well
        if (event.getKeyCode() == KeyEvent.KEYCODE_CAPS_LOCK && event.getUnicodeChar() == 0) {
            keyHandler.onKey(null, event.getKeyCode(), event);
        }
        return dispatched;
    }

    /**
     * Keyboard that receives the touch events while sliding over the screen, or null.
     */
    private ZalbeVelKeyboard getDispatchKeyboard() {
        // Returns the main keyboard for a horizontal slide or the additional one for a vertical
        // slide, but only when the configuration allows that keyboard to slide using the screen.
        if (slidingKeyboard != null) {
            if (slidingKeyboard && processMain.keyboard.virtualKeyboard.slideUsingScreen)
                return keyboard;
            else if (!slidingKeyboard && processMain.keyboard.customKeyboard.slideUsingScreen)
                return additionalKeyboard;
        }

        return null;
    }

    /**
     * Forwards a touch event to the keyboard that slides using the screen.
     *
     * @param event
     * @return false if no keyboard takes the event
     */
    public final boolean dispatchKeyboardTouch(MotionEvent event) {

        // Returns false only when no keyboard is chosen; otherwise the event is consumed, even
        // when it goes through the fallback.
        ZalbeVelKeyboard dispatchKeyboard = getDispatchKeyboard();
        if (dispatchKeyboard == null)
            return false;

        int terminalViewWidth = getWidth();
        int terminalViewHeight = getHeight();
        int keyboardViewWidth = dispatchKeyboard.getWidth();
        int keyboardViewHeight = dispatchKeyboard.getHeight();

        try {
            // Scaling keyboards are shown and get precisely mapped coordinates; the main keyboard
            // gets a swapped mapping when it is as wide as this view, and otherwise only x is
            // rescaled; the additional keyboard gets a scaled mapping.
            if (dispatchKeyboard instanceof ScalingKeyboardView) {

                dispatchKeyboard.show();
                TouchEventDispatcher.INSTANCE.dispatchPrecisionTouch(dispatchKeyboard, event, terminalViewWidth, keyboardViewWidth, keyboardViewHeight);
            } else if (slidingKeyboard) {

                if (keyboardViewWidth == terminalViewWidth) {
                    TouchEventDispatcher.INSTANCE.dispatchSwappedTouch(dispatchKeyboard, event);
                } else {
                    // Only the widened keyboard width is cast, and y is fixed at 5. Example: x 540
                    // of 1080 with an 800-wide keyboard gives 0.5 * 920 = 460, and at the right
                    // edge x reaches 920, 15% past the keyboard.
                    event.setLocation((event.getX() / terminalViewWidth) * (int) (keyboardViewWidth + keyboardViewWidth * 0.15f), 5);
                    dispatchKeyboard.dispatchTouchEvent(event);
                }
            } else {
                ((View) additionalKeyboard.getParent()).setVisibility(View.VISIBLE);
                TouchEventDispatcher.INSTANCE.dispatchScaledTouch(dispatchKeyboard, event, terminalViewHeight, keyboardViewWidth, keyboardViewHeight);
            }
        } catch (IllegalArgumentException e) {
            // If mapping throws, a single-pointer copy of the first pointer is dispatched
            // directly, remapped first for scaling keyboards.
            MotionEvent synthesizedTouchEvent = MotionEvent.obtain(event.getDownTime(),
                    event.getEventTime(), event.getAction(), event.getX(0), event.getY(0),
                    event.getMetaState());
            if (dispatchKeyboard instanceof ScalingKeyboardView)
                ((ScalingKeyboardView) dispatchKeyboard).remapTouchEvent(synthesizedTouchEvent);
            dispatchKeyboard.dispatchTouchEvent(synthesizedTouchEvent);
        }

        return true;
    }

    /**
     * Every action returns true and the edit text's own touch handling is never called, so there
     * is no text selection or caret placement.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        int vX;
        int vY;
        int action = event.getActionMasked();
        // A second finger counts as a two-finger gesture only if it lands within this many
        // milliseconds of the first.
        int actionDelay = 70;

        switch (action) {
            case MotionEvent.ACTION_DOWN:

                // While the finger is down the keyboard ignores its own touches, so only touches
                // forwarded from here reach it.
                keyboard.setIgnoreTouchEvents(true);
                touchDownTime = System.currentTimeMillis();

                touchX = (int) event.getX();
                touchY = (int) event.getY();
                longPressed = hasMoved = longPressActive = multiTouch = false;
                // One-finger scrolling applies when scrolling is allowed and second-finger
                // scrolling is off.
                scrollOnMove = scrollAllowed && !pointerScrollEnabled;
                lastDownTime = System.currentTimeMillis();
                // A long press fires after 999 ms unless a move, an UP or a keyboard slide cancels
                // it.
                handler.postDelayed(longPressRunnable, 999);
                // Cell size is captured once here so move maths stays stable during the gesture.
                cellWidth = getCharWidth();
                cellHeight = getCharHeight();

                if (keyboardSwipeEnabled) {
                    // A copy is needed because the framework reuses the original event object
                    // after dispatch.
                    pendingDownEvent = MotionEvent.obtain(event);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:

                // An early second finger cancels any keyboard touch, moves the anchor to that
                // finger and switches to second-finger scrolling.
                if (System.currentTimeMillis() - touchDownTime < actionDelay) {
                    MotionEvent cancelledEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_CANCEL, event.getX(), event.getY(), 0);
                    dispatchKeyboardTouch(cancelledEvent);
                    multiTouch = true;

                    handler.removeCallbacks(longPressRunnable);
                    this.touchX = (int) event.getX(1);
                    this.touchY = (int) event.getY(1);
                    scrollOnMove = scrollAllowed && pointerScrollEnabled;
                }
                break;

            case MotionEvent.ACTION_MOVE:

                // Moves smaller than a cell keep the current pending offsets unchanged.
                int rowDiff = pendingRowScroll;
                int colDiff = pendingColScroll;

                boolean scrolled = false;
                if (multiTouch && event.getPointerCount() > 1) {

                    vY = (int) event.getY(1);
                    vX = (int) event.getX(1);
                } else {

                    vY = (int) event.getY();
                    vX = (int) event.getX();
                }

                // Content follows the finger, so dragging down lowers the row. Example: height 20,
                // touchY 100, now 165: 65 > 20, so rowDiff = -(65 / 20) = -3. Columns round up: a
                // 40 px drag left with width 12.5 gives ceil(3.2) = 4.
                if (vY - touchY > cellHeight) {
                    rowDiff = -1 * (((vY - touchY) / cellHeight));
                } else if (touchY - vY > cellHeight) {
                    rowDiff = ((touchY - vY) / cellHeight);
                }

                if (vX - touchX > cellWidth) {
                    colDiff = -1 * ((int) Math.ceil((vX - touchX) / cellWidth));
                } else if (touchX - vX > cellWidth) {
                    colDiff = ((int) Math.ceil((touchX - vX) / cellWidth));
                }

                // Only a real change of offset counts as scrolling or moving.
                if (colDiff != pendingColScroll || rowDiff != pendingRowScroll)
                    scrolled = true;

                // Swipe mode: more than 2 columns slides the main keyboard unless the additional
                // one is already sliding; within ±2 rows nothing happens; beyond that the
                // additional keyboard slides unless the main one already is.
                if (!multiTouch && keyboardSwipeEnabled) {

                    hasMoved = scrolled;

                    //horizontal swipe slides the main keyboard
                    if ((colDiff > 2 || colDiff < -2) && (slidingKeyboard == null || slidingKeyboard)) {

                        // The first qualifying move replays the saved DOWN so the keyboard sees a
                        // full gesture, and cancels the long press.
                        if (pendingDownEvent != null) {

                            keyboard.setIgnoreTouchEvents(false);
                            keyboard.setPreviewEnabled(false);

                            slidingKeyboard = true;
                            dispatchKeyboardTouch(pendingDownEvent);
                            pendingDownEvent = null;
                            handler.removeCallbacks(longPressRunnable);
                        }

                        dispatchKeyboardTouch(event);
                        return true;
                    }

                    //vertical swipe slides the additional keyboard
                    if (rowDiff <= 2 && rowDiff >= -2) {
                        // Vertical movement of up to two rows is consumed without starting a
                        // slide.
                        return true;
                    }

                    if (slidingKeyboard != null && slidingKeyboard) {
                        return true;
                    } else if (pendingDownEvent != null) {

                        keyboard.setIgnoreTouchEvents(false);
                        keyboard.setPreviewEnabled(false);

                        slidingKeyboard = false;
                        if (additionalKeyboard != null) {

                            boolean hasDispatchedKey = dispatchKeyboardTouch(pendingDownEvent);
                            if (hasDispatchedKey) {
                                // The additional keyboard is animated and its container shown only
                                // if it accepted the replayed DOWN.
                                additionalKeyboard.animateOut();
                                ((View) additionalKeyboard.getParent()).setVisibility(View.VISIBLE);
                            }
                        }
                        pendingDownEvent = null;
                        handler.removeCallbacks(longPressRunnable);
                    }
                    dispatchKeyboardTouch(event);
                    return true;

                } else if ((!scrollOnMove && !scrollLocked) || longPressActive) {

                    // Without scrolling, a move only restarts the long-press timer, so a long
                    // press fires 999 ms after the finger stops; moves after it has fired, or to
                    // the same pixel, are ignored.
                    if (longPressed) {
                        return true;
                    }

                    //restarts the long press timer while the finger moves
                    if (event.getPointerCount() == 1) {
                        int currentX = (int) event.getX();
                        int currentY = (int) event.getY();

                        if (lastTouchX == currentX && lastTouchY == currentY) {
                            return true;
                        }

                        lastTouchX = (int) event.getX();
                        lastTouchY = (int) event.getY();

                        handler.removeCallbacks(longPressRunnable);
                        handler.postDelayed(longPressRunnable, 999);
                    }
                    return true;
                }

                // The pending offset is shown at once through the viewport getters but is
                // committed only on UP.
                if (scrollOnMove && scrolled) {
                    pendingColScroll = colDiff;
                    pendingRowScroll = rowDiff;
                    hasMoved = true;
                    handler.removeCallbacks(longPressRunnable);
                    invalidate();
                }

                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                keyboard.setIgnoreTouchEvents(false);

                //Return Keyboard
                if (!multiTouch && keyboardSwipeEnabled) {
                    // Ends any keyboard slide with a synthetic UP so the keyboard releases its
                    // key, then restores previews and clears the slide direction.
                    MotionEvent mUpEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_UP, event.getX(), event.getY(), 0);
                    dispatchKeyboardTouch(mUpEvent);
                    mUpEvent.recycle();
                    keyboard.setPreviewEnabled(true);
                    slidingKeyboard = null;
                }

                // Taps count only without movement, second finger or swipe mode. Example: DOWN 0,
                // UP 100 schedules a single tap for 400 and records 100; a second UP at 280 is
                // within 211 ms, so the single tap is cancelled and a double tap is posted.
                if (!multiTouch && !hasMoved && !keyboardSwipeEnabled) {
                    long timeNow = System.currentTimeMillis();
                    if (timeNow - lastClickTime < 211) {
                        handler.removeCallbacks(singleClickRunnable);
                        handler.post(doubleClickRunnable);
                    } else if (timeNow - lastDownTime < 211) {
                        handler.postDelayed(singleClickRunnable, 300);
                        lastClickTime = timeNow;
                    }
                }
                // A release before the 999 ms ends the press: no long press follows.
                handler.removeCallbacks(longPressRunnable);

                //apply the pending scroll
                if (scrollOnMove) {

                    // Commits the drag, clamped to 0..columns - visibleCols. Example: 80 columns,
                    // 60 visible, 15 + 10 = 25 becomes 20. If more columns are visible than exist,
                    // the result is 0.
                    scrollCol += pendingColScroll;
                    if (scrollCol > columns - visibleCols)
                        scrollCol = columns - visibleCols;
                    if (scrollCol < 0)
                        scrollCol = 0;

                    scrollRow += pendingRowScroll;
                    if (scrollRow > rows - visibleRows)
                        scrollRow = rows - visibleRows;
                    if (scrollRow < 0)
                        scrollRow = 0;

                    pendingRowScroll = 0;
                    pendingColScroll = 0;
                }
                break;
        }

        return true;
    }

    /**
     * Recomputed after charPaddingTop or the font changes; the constructor calls it before setup
     * has read the padding.
     */
    public void setMarginTop(String fontName) {
        if (fontName != null && fontName.equals("lucidaconsole.ttf"))
            marginTopOffset = 3;
        else
            marginTopOffset = 0;
        marginTopOffset += charPaddingTop;
    }

    /**
     * Grid mode uses integer division of the view height. Example: 600 / 24 = 25, plus padding 2
     * gives 27. Otherwise the font line spacing is rounded up.
     */
    private int getCharHeight() {
        int space;
        if (gridMode)
            space = (int) Math.floor(getHeight() / visibleRows);
        else
            space = (int) Math.ceil(normalPaint.getFontSpacing());

        return space + charPaddingTop;
    }

    /**
     * Grid mode: view width / visible columns, truncated (1080 / 80 = 13). Otherwise the width of
     * 'X' in the normal paint.
     */
    private float getCharWidth() {
        if (gridMode)
            return (int) Math.floor(getWidth() / visibleCols);
        else
            return normalPaint.measureText(sampleChars, 0, 1);
    }

    /**
     * Committed row plus drag, clamped to 0..rows - visibleRows; the 0 bound wins when more rows
     * are visible than exist.
     */
    private int getViewPortRow() {
        int rowPos = scrollRow + pendingRowScroll;
        if (rowPos > rows - visibleRows)
            rowPos = rows - visibleRows;
        if (rowPos < 0)
            rowPos = 0;

        return rowPos;
    }

    private int getViewPortCol() {
        int colPos = scrollCol + pendingColScroll;
        if (colPos > columns - visibleCols)
            colPos = columns - visibleCols;

        return colPos < 0 ? 0 : colPos;
    }

    /**
     * Tells the input framework this view is not a text editor, although it still supplies an
     * input connection below.
     */
    @Override
    public final boolean onCheckIsTextEditor() {
        return false;
    }

    public TerminalViewTask pendingTask;

    /**
     * Text from the input method is sent character by character as conversions without a KeyEvent,
     * with newline sent as carriage return; suggestions are turned off on screens whose smallest
     * width is under 600 dp.
     */
    @Override
    public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {

        outAttrs.actionLabel = null;
        outAttrs.label = getContext().getString(R.string.app_name);
        outAttrs.imeOptions = EditorInfo.IME_ACTION_NONE;

        if (getResources().getConfiguration().smallestScreenWidthDp < 600) {
            outAttrs.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }

        return new BaseInputConnection(this, true) {

            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {

                for (int i = 0; i < text.length(); i++) {
                    KeyConverter.KeyConversion newKey = new KeyConverter.KeyConversion(null);
                    if (text.charAt(i) == '\n')
                        newKey.keyCode = '\r';
                    else
                        newKey.keyCode = text.charAt(i);

                    sendKey(newKey, false, false);
                }
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {

                // A single-character backspace becomes a DEL DOWN and UP pair, at most once per
                // 500 ms; the non-short-circuit & sends both. A second delete 200 ms later goes to
                // the default handling, and the timestamp updates whatever the lengths.
                if ((System.currentTimeMillis() - lastDeleteTime) > 500) {
                    lastDeleteTime = System.currentTimeMillis();
                    if (beforeLength == 1 && afterLength == 0) {
                        return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) & sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                    }
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    /**
     * setup sets this to the current time, so a delete within 500 ms of setup takes the default
     * path.
     */
    public long lastDeleteTime;

    public final void applyFont(int size, String fontName) {

        // Sizes outside 10..65 fall back to 20 before the density conversion; for example 20 at
        // density 2.0 gives 40 px.
        if (size > 65 || size < 10) {
            zalbeVelApi.logError("TerminalView", "Resetting font size to default (out of range): " + size);
            size = 20;
        }

        Resources resources = getContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int pixelsFont = (int) (size * displayMetrics.density);

        Typeface loadedNormal = null;
        Typeface loadedBold = null;

        // Fonts are loaded from the assets' fonts folder; a failed normal face skips the bold
        // lookup.
        if (fontName != null) {
            boolean errorLoading = false;

            try {
                loadedNormal = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
            } catch (Exception e) {
                zalbeVelApi.logInfo("TerminalView", "Failed to load font: " + fontName);
                errorLoading = true;
            }

            // If Logger2.getExtension of the name without its last suffix equals "bold", the file
            // is reused as the bold face. Otherwise a bold file name is built from that base,
            // ".bold.", and Logger2.getExtension(fontName).
            if (!errorLoading) {
                int index = fontName.lastIndexOf('.');
                String value = index > 0 ? fontName.substring(0, index) : fontName;
                if (Logger2.getExtension(value).equals("bold")) {
                    loadedBold = loadedNormal;
                } else {

                    StringBuilder bold = new StringBuilder();
                    index = fontName.lastIndexOf('.');
                    value = index > 0 ? fontName.substring(0, index) : fontName;
                    bold.append(value).append(".").append("bold").append(".").append(Logger2.getExtension(fontName));
                    try {
                        loadedBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + bold.toString());
                    } catch (Exception e) {
                        zalbeVelApi.logError("TerminalView", "Failed to load font: " + bold.toString());
                    }
                }
            }
        }

        // Fallbacks are the platform monospace face and a synthesised bold of the normal face.
        if (loadedNormal == null)
            loadedNormal = Typeface.MONOSPACE;

        if (loadedBold == null)
            loadedBold = Typeface.create(loadedNormal, Typeface.BOLD);

        Map<String, Typeface> fonts = new HashMap<>();
        fonts.put("normalFont", loadedNormal);
        fonts.put("boldFont", loadedBold);

        // The paints change under screenLock because onDraw reads them under the same lock.
        synchronized (screenLock) {
            cursorPaint.setTypeface(fonts.get("normalFont"));
            inverseCursorPaint.setTypeface(fonts.get("normalFont"));
            backgroundPaint.setTypeface(fonts.get("normalFont"));
            normalPaint.setTypeface(fonts.get("normalFont"));
            boldPaint.setTypeface(fonts.get("boldFont"));
            italicPaint.setTypeface(Typeface.create(fonts.get("normalFont"), Typeface.ITALIC));
            boldItalicPaint.setTypeface(Typeface.create(fonts.get("normalFont"), Typeface.BOLD_ITALIC));

            if (gridMode) {

                //Getting baseline cell height
                int cellHeight = getCharHeight();
                // Grid fitting grows the bold text size one pixel at a time until the sample
                // string's bounds reach the cell height (at most 100 steps), then steps back one
                // pixel. The bounds start empty, so the loop runs at least once.
                float cellWidth = getCharWidth();

                //Auto-resizing, so that the font fills the full cell height
                int counter = 0;
                Rect bounds = new Rect();
                boldPaint.setTextSize(pixelsFont);
                boldPaint.setUnderlineText(true);
                while (bounds.height() < cellHeight) {
                    if (counter++ < 100) {
                        boldPaint.setTextSize(++pixelsFont);
                        boldPaint.getTextBounds("Xg,MÅpQW", 0, 8, bounds);
                    } else {
                        break;
                    }
                }

                //Scaling, to make sure the width matches too
                boldPaint.setTextSize(--pixelsFont);
                // Horizontal scale moves in steps of 0.1 until the width of 'X' crosses the cell
                // width, then takes one more step down, so the glyph ends narrower than where it
                // crossed.
                float measuredWidth = boldPaint.measureText(sampleChars, 0, 1);
                if (measuredWidth > cellWidth) {
                    while (measuredWidth > cellWidth) {
                        boldPaint.setTextScaleX(boldPaint.getTextScaleX() - 0.1f);
                        measuredWidth = boldPaint.measureText(sampleChars, 0, 1);
                    }
                    boldPaint.setTextScaleX(boldPaint.getTextScaleX() - 0.1f);
                } else {
                    while (measuredWidth < cellWidth) {
                        boldPaint.setTextScaleX(boldPaint.getTextScaleX() + 0.1f);
                        measuredWidth = boldPaint.measureText(sampleChars, 0, 1);
                    }
                    boldPaint.setTextScaleX(boldPaint.getTextScaleX() - 0.1f);
                }
                // Bounds are taken after fitting so the baseline matches the fitted size.
                cellBounds = new Rect();
                boldPaint.getTextBounds(sampleChars, 0, 1, cellBounds);
                boldPaint.setUnderlineText(false);

                //Getting actual size
                size = (int) Math.floor(pixelsFont / displayMetrics.density);
            } else {
                cellBounds = null;
            }

            // All paints copy the bold paint's scale and the final pixel size, so every style
            // occupies the same cell.
            float scaleX = boldPaint.getTextScaleX();
            cursorPaint.setTextScaleX(scaleX);
            inverseCursorPaint.setTextScaleX(scaleX);
            backgroundPaint.setTextScaleX(scaleX);
            normalPaint.setTextScaleX(scaleX);
            italicPaint.setTextScaleX(scaleX);
            boldItalicPaint.setTextScaleX(scaleX);
            backgroundPaint.setTextSize(pixelsFont);
            cursorPaint.setTextSize(pixelsFont);
            inverseCursorPaint.setTextSize(pixelsFont);
            normalPaint.setTextSize(pixelsFont);
            boldPaint.setTextSize(pixelsFont);
            italicPaint.setTextSize(pixelsFont);
            boldItalicPaint.setTextSize(pixelsFont);
        }
        // In grid mode this is the fitted pixel size turned back into dp (54 px at density 2.0
        // gives 27), which onSizeChanged reuses.
        fontSize = size;
        this.fontName = fontName;

        setMarginTop(fontName);

        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {

        // The edit text's own drawing is never called, so only the cell grid appears.
        if (!shouldDraw)
            return;

        synchronized (screenLock) {
            drawScreen(canvas);
        }
    }

    public final void drawScreen(Canvas canvas) {

        // Cell size is recomputed on every frame so it follows font and view-size changes.
        float cellWidth = getCharWidth();
        int cellHeight = getCharHeight();

        // Null after a non-grid applyFont, so the baseline is measured again from the bold-italic
        // 'X'.
        if (cellBounds == null) {
            cellBounds = new Rect();
            boldItalicPaint.getTextBounds(sampleChars, 0, 1, cellBounds);
        }

        // Outside grid mode, visible counts follow the view. Example: (600 - 0) / 25 = 24 rows.
        if (!gridMode) {
            visibleRows = (getHeight() - marginTopOffset) / cellHeight;
            visibleCols = (int) Math.floor(getWidth() / cellWidth);
        }
        canvas.save();

        int viewportRow = getViewPortRow();
        int viewportCol = getViewPortCol();

        // pos moves through the buffer one row at a time; rows above the viewport are skipped, and
        // the loop stops after the last visible row or the last buffer row.
        for (int pos = 0, row = -1; pos < screenChars.length; pos += columns) {
            if (++row >= visibleRows + viewportRow || row >= rows) {
                break;
            } else if (row < viewportRow)
                continue;

            // Columns left of the viewport are skipped and the loop stops at its right edge.
            for (int col = 0; col < columns && col < visibleCols + viewportCol; col++) {

                if (col < viewportCol)
                    continue;

                int offset = pos + col;
                int attr = screenAttrs[offset];

                // Flag bits as laid out in screenAttrs; the colours are palette indices.
                boolean bold = (attr & 0x100) != 0;
                boolean italic = (attr & 0x200) != 0;
                boolean conceal = (attr & 0x2000) != 0;
                boolean underline = (attr & 0x400) != 0;
                boolean inverse = (attr & 0x1000) != 0;
                int fgColor = attr & 0x0F;
                int bgColor = (attr & 0xF0) >> 4;
                // The cursor cell is a solid block, in the inverse colour when the cell is
                // inverse, and no glyph is drawn in it.
                if (blinkingCursor && cursorVisible && row == cursorRow && col == cursorCol) {

                    cellRect.set((col - viewportCol) * cellWidth, (cellHeight * (row - viewportRow)), ((col - viewportCol + 1) * cellWidth), ((cellHeight * (row - viewportRow + 1)) + charPaddingTop));
                    canvas.drawRect(cellRect, inverse ? inverseCursorPaint : cursorPaint);

                } else {
                    int fg = colorFor(fgColor);
                    int bg = colorFor(bgColor);
                    // The XOR swap exchanges the two colours for normal cells, so fg then fills
                    // the background and bg colours the glyph. Example: indices fg 7, bg 0 give a
                    // background of colorFor(0) and text in colorFor(7); inverse cells skip the
                    // swap.
                    if (!inverse) {
                        fg ^= bg;
                        bg ^= fg;
                        fg ^= bg;
                    }
                    cellRect.set((col - viewportCol) * cellWidth,
                            marginTopOffset + (cellHeight * (row - viewportRow)),
                            ((col - viewportCol + 1) * cellWidth),
                            marginTopOffset + (cellHeight * (row - viewportRow + 1)));

                    // The background fill always happens, so concealed and no-text cells still
                    // show their colour.
                    backgroundPaint.setColor(fg);
                    canvas.drawRect(cellRect, backgroundPaint);

                    //cells with flag 0x80000 get no text
                    if ((attr & 0x80000) == 0) {

                        // Concealed cells draw a space in place of their character.
                        String text;
                        if (conceal)
                            text = " ";
                        else
                            text = String.valueOf(screenChars[offset]);

                        Paint paint;

                        // Baseline = height of 'X' + top padding + row top, with marginTopOffset
                        // added when drawing. Example: 18 + 0 + 25 * 3 = 93.
                        int baseline = cellBounds.height() + getPaddingTop() + (cellHeight * (row - viewportRow));
                        int left = (int) Math.floor(cellRect.left);
                        // The text is drawn at the cell centre because the text paints use centre
                        // alignment.
                        int paddingLeft = getPaddingLeft() + left + (int) (cellWidth / 2.0f);

                        if (bold && italic) {
                            paint = boldItalicPaint;
                            paint.setColor(bg);
                            paint.setUnderlineText(underline);
                            canvas.drawText(text, paddingLeft, baseline + marginTopOffset, paint);
                        } else {
                            paint = bold ? boldPaint : (italic ? italicPaint : normalPaint);
                            paint.setColor(bg);
                            paint.setUnderlineText(underline);
                            canvas.drawText(text, paddingLeft, baseline + marginTopOffset, paint);
                        }
                    }
                }
            }
        }
        canvas.restore();
    }

    //==============================================================================================

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {

        Logger2.logi("TerminalView", "screens: onSizeChanged: w/h, oldw/oldh: " + w + " / " + h + " ,  " + oldw + " / " + oldh);
        // In grid mode cell size depends on the view size, so the font is refitted, starting from
        // the last fitted size or 20.
        if (gridMode) {
            if (fontSize > 0)
                applyFont(fontSize, fontName);
            else
                applyFont(20, fontName);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Text of the session, used only in log messages.
     */
    public final String sessionName;

    /**
     * Takes the buffer size, id, palette and keepAlive from the session. Grid mode needs a
     * GRID_SIZE session with non-zero viewport dimensions; then the font is applied only at the
     * first size change.
     */
    public TerminalView(Context context, ProcessSession session) {
        super(context, null);
        pendingTask = new TerminalViewTask(this, 2);

        this.processMain = session.process;
        columns = session.screenWidth;
        rows = session.screenHeight;
        terminalId = session.sessionId;
        colorMap = session.ansiPalette;
        scrollLocked = session.keepAlive;
        sessionName = session.toString();

        // Grid mode needs a GRID_SIZE session with both grid dimensions non-zero.
        int terminalColumns = session.cellSize == CellSize.GRID_SIZE ? session.viewportColumns : 0;
        int terminalRows = session.cellSize == CellSize.GRID_SIZE ? session.viewportRows : 0;
        setMarginTop(this.fontName);

        if (terminalColumns == 0 || terminalRows == 0) {
            gridMode = false;
        } else {

            visibleRows = terminalRows;
            visibleCols = terminalColumns;
            gridMode = true;
            // In grid mode a second TerminalViewTask is posted 99 ms later, besides the one setup
            // posts.
            handler.postDelayed(new TerminalViewTask(this, 3), 99);
        }

        setup(session.fontSize, session.fontName);
    }

    /**
     * Layout-inflation constructor: an 80 x 24 buffer, no palette (so colorFor returns 0 for every
     * index), and font size 20 with the monospace face.
     */
    public TerminalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pendingTask = new TerminalViewTask(this, 0);

        columns = 80;
        rows = 24;
        sessionName = "n/a";

        setup(20, null);
    }

    public final void setup(int defaultFontSize, String fontName) {

        // Keeps a session's configuration if the constructor set one before calling setup.
        processMain = processMain != null ? processMain : new ProcessMain();
        zalbeVelApi = ZalbeVelApi.INSTANCE;

        threeLetterDebug = false;
        pendingColScroll = pendingRowScroll = 0;

        pendingTask = null;
        lastDeleteTime = System.currentTimeMillis();
        additionalKeyboard = null;
        slidingKeyboard = null;
        pointerScrollEnabled = false;
        keyboardSwipeEnabled = true;

        touchDownTime = 0;
        multiTouch = false;
        lastTouchY = 0;
        lastTouchX = 0;
        longPressed = false;
        // Starts by dropping keys until one is released.
        ignoringKeys = true;

        pendingKey = null;
        lastText = "";

        this.fontName = fontName;

        // Padding is read before any font is applied so getCharHeight includes it.
        charPaddingTop = processMain.display.telnetScreen.viewport.charPaddingTop;
        if (charPaddingTop < 0)
            charPaddingTop = 0;

        Logger2.logi("TerminalView", "screens: CharPaddingTop: " + charPaddingTop);

        // Posted on the main looper regardless of which thread constructs the view.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new TerminalViewTask(this, 1), 555);

        setInputType(InputType.TYPE_CLASS_TEXT);
        // The screen is drawn cell by cell from the view's origin: no edit-text frame or padding.
        setBackground(null);
        setPadding(0, 0, 0, 0);

        setFocusable(true);
        setFocusableInTouchMode(true);

        // The text watcher needs the edit text to receive real text, because three-letter mode
        // lets letter DOWNs through to it.
        setOnKeyListener(keyHandler);
        addTextChangedListener(textWatcher);

        inverseCursorPaint.setStyle(Paint.Style.FILL);
        String color = processMain.display.telnetScreen.inverseCursorColor;

        // An empty or unparsable configured cursor colour falls back to this value.
        String defaultColor = "#FF3C33";
        if (TextUtils.isEmpty(color))
            color = defaultColor;

        try {
            inverseCursorPaint.setColor(Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            LoggerService.loge("TerminalView", "screens: InverseCursorColor value erroneous: " + processMain.display.telnetScreen.inverseCursorColor);
            inverseCursorPaint.setColor(Color.parseColor(defaultColor));
        }

        cursorPaint.setColor(Color.GREEN);
        cursorPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setStyle(Paint.Style.FILL);
        // Anti-aliasing is off and text is centred on all text paints, to match the cell-centre x
        // in drawScreen.
        normalPaint.setAntiAlias(false);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        boldPaint.setAntiAlias(false);
        boldPaint.setTextAlign(Paint.Align.CENTER);
        italicPaint.setAntiAlias(false);
        italicPaint.setTextAlign(Paint.Align.CENTER);
        boldItalicPaint.setAntiAlias(false);
        boldItalicPaint.setTextAlign(Paint.Align.CENTER);

        // Fresh zero-filled buffers; outside grid mode clearScreen then fills them with spaces,
        // while in grid mode they stay zero.
        screenChars = new char[columns * rows];
        screenAttrs = new int[columns * rows];

        if (!gridMode) {
            applyFont(defaultFontSize, fontName);
            clearScreen();
        }

        // Only in the layout editor preview: writes sample text at indexes 3-14 of the first row.
        if (isInEditMode()) {
            screenChars[3] = 'H';
            screenChars[4] = 'e';
            screenChars[5] = 'l';
            screenChars[6] = 'l';
            screenChars[7] = 'o';
            screenChars[8] = ' ';
            screenChars[9] = 'W';
            screenChars[10] = 'o';
            screenChars[11] = 'r';
            screenChars[12] = 'l';
            screenChars[13] = 'd';
            screenChars[14] = '!';
        }

        startBlink();
    }

    /**
     * A null palette or an out-of-range index yields 0 instead of throwing.
     */
    public final int colorFor(int i) {
        try {
            return colorMap[i];
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Removing the blink callback before posting keeps a single blink timer running.
     */
    public final void startBlink() {
        shouldDraw = true;

        if (blinkingCursor) {
            handler.removeCallbacks(blinkRunnable);
            handler.postDelayed(blinkRunnable, 800);
        }
        invalidate();
    }

    public int[] colorMap;

    /**
     * Reposts itself every 800 ms while blinking is on; once it is off, the next run makes the
     * cursor visible and stops.
     */
    public final Runnable blinkRunnable = new Runnable() {
        public void run() {
            if (blinkingCursor) {
                cursorVisible = !cursorVisible;
                handler.postDelayed(this, 800);
            } else
                cursorVisible = true;
            invalidate();
        }
    };

    /**
     * Every sent key goes to both listeners; either one may be null.
     */
    public final void sendKey(KeyConverter.KeyConversion key, boolean isNonPrintable, boolean isBackTouch) {

        if (keyPressListener != null)
            keyPressListener.onKeyPress(key, isNonPrintable, isBackTouch);

        if (key.keyEvent != null && rawKeyListener != null)
            rawKeyListener.onSendKey(key.keyEvent, isBackTouch);
    }

    public ZalbeVelApi zalbeVelApi;

    //----------------------------------------------------------------------------------------------

    public final void updateScreen(char[] mDataBuffer, int[] mAttribBuffer) {
        // Shows the cursor steadily and restarts the blink timer, so the cursor stays visible
        // right after new content arrives.
        Logger2.logd("TerminalView", "screen DATA: " + String.valueOf(mDataBuffer));

        cursorVisible = true;
        handler.removeCallbacks(blinkRunnable);
        handler.postDelayed(blinkRunnable, 800);

        // The arrays are stored by reference, so a caller that writes into them later changes what
        // the next frame draws.
        synchronized (screenLock) {
            screenChars = mDataBuffer;
            screenAttrs = mAttribBuffer;
        }
        invalidate();
    }

    /**
     * Blank screen and home cursor, as after setup, for a session that connects again.
     */
    public final void reset() {
        // Replaces the buffers with zero-filled ones and zeroes the cursor, scroll and drag state
        // in one locked step.
        synchronized (screenLock) {
            screenChars = new char[columns * rows];
            screenAttrs = new int[columns * rows];
            cursorRow = cursorCol = scrollRow = scrollCol = 0;
            pendingRowScroll = pendingColScroll = 0;
        }
        invalidate();
    }

    public final void setCursor(int row, int col, int scrollRow, int scrollCol) {
        // Scroll values are absolute and replace the current ones; any drag still in progress is
        // discarded.
        synchronized (screenLock) {
            this.cursorRow = row;
            this.cursorCol = col;
            this.scrollRow = scrollRow;
            this.scrollCol = scrollCol;
            pendingRowScroll = pendingColScroll = 0;
        }
        invalidate();
    }

    //-------------------

    public void setBlinkingCursor(boolean enabled) {
        // Turning blinking off also hides the cursor, because the cursor is drawn only while both
        // flags are true.
        this.blinkingCursor = enabled;
        cursorVisible = enabled;
        handler.removeCallbacks(blinkRunnable);
        if (enabled)
            handler.postDelayed(blinkRunnable, 800);
    }

    /**
     * Fills with spaces and attribute 0 (palette index 0 for both colours); it does not redraw by
     * itself.
     */
    public final void clearScreen() {
        synchronized (screenLock) {
            Arrays.fill(screenChars, ' ');
            Arrays.fill(screenAttrs, 0);
        }
    }

    /**
     * The session constructor selects grid mode only with GRID_SIZE; FONT_SIZE keeps the
     * font-metric layout.
     */
    public enum CellSize {
        GRID_SIZE,
        FONT_SIZE
    }

}
