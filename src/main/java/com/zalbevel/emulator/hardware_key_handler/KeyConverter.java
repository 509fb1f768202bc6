package com.zalbevel.emulator.hardware_key_handler;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obvitro.common.LoggerService;

import app.dialogs.TerminalActivity;
import app.dialogs.UiActionTask;
import app.dialogs.ZalbeVelUtil;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Turns hardware key events into the keys sent to the host, following the device's char map from
 * _tnx_charMaps.jcf (blocked keys, remaps, special keys with their action bar icons, three-letter
 * keys). Without a char map, keys go through Android's own character map.
 */
public final class KeyConverter {

    /** Letter keys that share one phone key in three-letter mode (ABC, DEF, ... WXYZ). */
    public static final int[][] keyGroups = {
            {29, 30, 31}, {32, 33, 34}, {35, 36, 37}, {38, 39, 40},
            {41, 42, 43}, {44, 45, 46, 47}, {48, 49, 50}, {51, 52, 53, 54}
    };

    private static final int ALT_MASK = KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON | KeyEvent.META_ALT_RIGHT_ON;
    private static final int CTRL_MASK = KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON | KeyEvent.META_CTRL_RIGHT_ON;
    private static final long DOUBLE_PRESS_MS = 400;

    /** The converter of the loaded profile; set when the profile loads. */
    public static KeyConverter current;

    public final JsonHardWareModel model;
    public boolean keyListenerMode;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public JsonSpecialKeys lastSpecialKey;
    public long lastSpecialKeyTime;

    /**
     * One converted key. keyCode is a Unicode character when asChar is true, else an Android key
     * code; 0 means no key.
     */
    public static final class KeyConversion {
        public int keyCode;
        public int scanCode;
        public int metaState;
        public int deviceId;
        public int modifiers;
        public Boolean asChar;
        public final KeyEvent keyEvent;

        public KeyConversion(KeyEvent event) {
            keyEvent = event;
            if (event != null) {
                keyCode = event.getKeyCode();
                scanCode = event.getScanCode();
                metaState = event.getMetaState();
                deviceId = event.getDeviceId();
                modifiers = metaState & (ALT_MASK | CTRL_MASK);
            }
        }

        @Override
        public final String toString() {
            return "key: " + keyCode + ", scan: " + scanCode + ", meta: 0x" + Integer.toHexString(metaState) + ", char: " + asChar;
        }
    }

    public KeyConverter(String charMapName, String deviceType) {
        model = loadModel(ZalbeVelUtil.getApplicationDir() + "_tnx_charMaps.jcf", charMapName, deviceType);
        if (model != null && model.specialKeys != null) {
            for (JsonSpecialKeys key : model.specialKeys) {
                if (key.icon != null && key.label != null) key.icon.label = key.label;
                // the bar draws an icon in its colour
                if (key.icon != null && key.icon.color != null) key.icon.selectedIndex = Color.parseColor(key.icon.color);
            }
        }
    }

    public static KeyConverter getInstance() {
        if (current == null) current = new KeyConverter("", "");
        return current;
    }

    /**
     * The char maps file holds a list of hardware models, either as the whole file or as the first
     * list in it. The model named charMapName (model or description) for deviceType is taken.
     */
    private static JsonHardWareModel loadModel(String path, String charMapName, String deviceType) {
        if (charMapName == null || charMapName.isEmpty() || !new File(path).isFile()) return null;
        try (Reader reader = new FileReader(path)) {
            JsonElement root = JsonParser.parseReader(reader);
            JsonArray list = null;
            if (root.isJsonArray()) {
                list = root.getAsJsonArray();
            } else if (root.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject().entrySet()) {
                    if (entry.getValue().isJsonArray()) {
                        list = entry.getValue().getAsJsonArray();
                        break;
                    }
                }
            }
            if (list == null) return null;
            Gson gson = new Gson();
            for (JsonElement element : list) {
                JsonHardWareModel candidate = gson.fromJson(element, JsonHardWareModel.class);
                boolean named = charMapName.equals(candidate.model) || charMapName.equals(candidate.description);
                boolean typed = deviceType == null || deviceType.isEmpty() || deviceType.equals(candidate.deviceType);
                if (named && typed) return candidate;
            }
        } catch (Exception e) {
            LoggerService.logError("KeyConverter", "charmap: cannot read " + path + ": " + e.getMessage());
        }
        return null;
    }

    public final boolean isEnabled() {
        return model != null;
    }

    public final int getDelay() {
        return model == null ? 0 : model.threeLetterKeyDelay;
    }

    public final boolean isThreeLetterMode() {
        return model != null && model.threeLetterKeyDevices != null && model.threeLetterKeyDevices.length > 0;
    }

    public final boolean isThreeLetterDevice(int deviceId) {
        if (!isThreeLetterMode()) return false;
        for (Integer id : model.threeLetterKeyDevices) {
            if (id != null && (id == deviceId || id == -1)) return true;
        }
        return false;
    }

    public final boolean isBackspaceIgnored() {
        return model != null && model.threeLetterKeyBSFix;
    }

    public final boolean isKeyListenerMode() {
        return keyListenerMode;
    }

    public final boolean isDoubleUpIgnored() {
        return model != null && model.ignoreDoubleKeyUp;
    }

    /**
     * Converts the event and returns the action bar icons as they stand after it.
     */
    public final JsonIcon[] convert(Context context, KeyEvent event) {
        convert(context, event, false);
        return getIconState(context, event);
    }

    public final KeyConversion convert(Context context, KeyEvent event, boolean fromActivity) {
        KeyConversion conversion = new KeyConversion(event);
        if (event == null) return conversion;

        JsonFilters filter = findFilter(event.getDeviceId());
        JsonSpecialKeys special = findSpecialKey(event);
        if (special != null) {
            // the activity consumes special keys, so whichever sees one first updates it
            updateSpecialKey(special, event);
            postIcons(context, 0);
            // and again once the double-press window it opened has closed
            if (special.icon != null && special.icon.pending) postIcons(context, DOUBLE_PRESS_MS);
            conversion.keyCode = 0;
            return conversion;
        }
        if (filter != null) {
            if (contains(filter.blockKeyCodeMap, event.getKeyCode()) || contains(filter.blockScanCodeMap, event.getScanCode())) {
                conversion.keyCode = 0;
                return conversion;
            }
            if (filter.remaps != null) {
                for (JsonKeyRemap remap : filter.remaps) {
                    if (remaps(remap, event)) {
                        if (remap.keyCode != null) conversion.keyCode = remap.keyCode;
                        if (remap.outMetaState != null && !remap.outMetaState.isEmpty()) {
                            conversion.metaState = parseMetaState(remap.outMetaState);
                        } else if (remap.convertWhenOutMetaStateIsBlank) {
                            conversion.metaState = 0;
                        }
                        break;
                    }
                }
            }
        }

        // Special keys that are on add their modifier to the key.
        conversion.metaState |= activeMetaState();
        conversion.modifiers = conversion.metaState & (ALT_MASK | CTRL_MASK);

        if (filter == null || filter.android2Unicode) {
            KeyEvent mapped = conversion.keyCode == event.getKeyCode() ? event : new KeyEvent(event.getAction(), conversion.keyCode);
            int unicode = mapped.getUnicodeChar(conversion.metaState & ~(ALT_MASK | CTRL_MASK));
            if (unicode != 0 && (unicode & KeyCharacterMap.COMBINING_ACCENT) == 0) {
                conversion.keyCode = unicode;
                conversion.asChar = Boolean.TRUE;
            } else {
                conversion.asChar = Boolean.FALSE;
            }
        }

        // A latched special key lasts for one key only.
        if (!fromActivity && event.getAction() == KeyEvent.ACTION_UP && conversion.keyCode != 0) {
            handler.post(new KeyConverterRunnable(this, 1));
            postIcons(context, 0);
        }
        return conversion;
    }

    /**
     * Shows the icons on the bar of the key's screen after the state changes posted before it.
     */
    private void postIcons(Context context, long delay) {
        if (context instanceof TerminalActivity && ((TerminalActivity) context).actionBar != null) {
            handler.postDelayed(new UiActionTask(20, ((TerminalActivity) context).actionBar, getIconState(context, null)), delay);
        }
    }

    public final JsonIcon[] getIconState(Context context, KeyEvent event) {
        ArrayList<JsonIcon> icons = new ArrayList<>();
        if (model != null && model.specialKeys != null) {
            for (JsonSpecialKeys key : model.specialKeys) {
                if (key.icon == null) continue;
                if (event != null && key.icon.onWhenKeyCodeMap != null && contains(key.icon.onWhenKeyCodeMap, event.getKeyCode())) {
                    key.icon.toggled = event.getAction() == KeyEvent.ACTION_DOWN;
                }
                icons.add(key.icon);
            }
        }
        return icons.toArray(new JsonIcon[0]);
    }

    /**
     * The double-press window of a special key has closed.
     */
    public static void handleScheduledAction(KeyConverter converter) {
        if (converter.model == null || converter.model.specialKeys == null) return;
        for (JsonSpecialKeys key : converter.model.specialKeys) {
            if (key.icon != null) key.icon.pending = false;
        }
    }

    /**
     * After an ordinary key, latched special keys go off; locked ones stay.
     */
    public static void handleDefaultAction(KeyConverter converter) {
        if (converter.model == null || converter.model.specialKeys == null) return;
        for (JsonSpecialKeys key : converter.model.specialKeys) {
            // (JsonIcon.latched is the bar's: the icon's view is attached)
            if (key.icon != null && (key.icon.toggleMode || key.icon.toggleModeDouble) && !key.icon.locked) {
                key.icon.toggled = false;
            }
        }
    }

    private JsonFilters findFilter(int deviceId) {
        if (model == null || model.filters == null) return null;
        JsonFilters any = null;
        for (JsonFilters filter : model.filters) {
            if (String.valueOf(deviceId).equals(filter.deviceId)) return filter;
            if ("-1".equals(filter.deviceId)) any = filter;
        }
        return any;
    }

    private JsonSpecialKeys findSpecialKey(KeyEvent event) {
        if (model == null || model.specialKeys == null) return null;
        for (JsonSpecialKeys key : model.specialKeys) {
            if (key.deviceId != 0 && key.deviceId != -1 && key.deviceId != event.getDeviceId()) continue;
            boolean scan = (key.scanCode != 0 && key.scanCode == event.getScanCode())
                    || (key.scanCodes != null && containsBoxed(key.scanCodes, event.getScanCode()));
            boolean code = key.keyCodes != null && containsBoxed(key.keyCodes, event.getKeyCode());
            if (scan || code) return key;
        }
        return null;
    }

    /**
     * Toggle keys change when pressed, so the bar shows the change at once; a second press within
     * the double-press window locks a toggleModeDouble key. Other special keys are on while held.
     */
    private void updateSpecialKey(JsonSpecialKeys key, KeyEvent event) {
        JsonIcon icon = key.icon;
        if (icon == null) return;
        if (!icon.toggleMode && !icon.toggleModeDouble) {
            icon.toggled = event.getAction() == KeyEvent.ACTION_DOWN;
            icon.held = icon.toggled;
            return;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) return;
        long now = event.getEventTime();
        if (icon.toggleModeDouble && icon.pending && lastSpecialKey == key && now - lastSpecialKeyTime < DOUBLE_PRESS_MS) {
            icon.locked = true;
            icon.toggled = true;
            icon.pending = false;
        } else if (icon.toggled) {
            icon.toggled = false;
            icon.locked = false;
        } else {
            icon.toggled = true;
            if (icon.toggleModeDouble) {
                icon.pending = true;
                handler.postDelayed(new KeyConverterRunnable(this, 0), DOUBLE_PRESS_MS);
            }
        }
        lastSpecialKey = key;
        lastSpecialKeyTime = now;
    }

    private int activeMetaState() {
        int meta = 0;
        if (model == null || model.specialKeys == null) return meta;
        for (JsonSpecialKeys key : model.specialKeys) {
            if (key.icon != null && key.icon.toggled && key.mode != null) meta |= parseMetaState(key.mode);
        }
        return meta;
    }

    private boolean remaps(JsonKeyRemap remap, KeyEvent event) {
        if (remap.scanCode == null || remap.scanCode != event.getScanCode()) return false;
        if (remap.inMetaState == null || remap.inMetaState.isEmpty()) return true;
        int wanted = parseMetaState(remap.inMetaState);
        return (event.getMetaState() & wanted) == wanted;
    }

    /**
     * Meta state names joined by '|', '+' or spaces (SHIFT, ALT, CTRL, SYM, FUNCTION, CAPS, NUM),
     * or a number.
     */
    public static int parseMetaState(String names) {
        int meta = 0;
        for (String name : names.toUpperCase(Locale.ROOT).split("[|+, ]+")) {
            switch (name) {
                case "": break;
                case "SHIFT": meta |= KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON; break;
                case "ALT": meta |= KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON; break;
                case "CTRL": meta |= KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON; break;
                case "SYM": meta |= KeyEvent.META_SYM_ON; break;
                case "FUNCTION": meta |= KeyEvent.META_FUNCTION_ON; break;
                case "CAPS": meta |= KeyEvent.META_CAPS_LOCK_ON; break;
                case "NUM": meta |= KeyEvent.META_NUM_LOCK_ON; break;
                default:
                    try {
                        meta |= Integer.decode(name);
                    } catch (NumberFormatException e) {
                        LoggerService.logError("KeyConverter", "charmap: unknown meta state: " + name);
                    }
            }
        }
        return meta;
    }

    private static boolean contains(int[] values, int value) {
        if (values == null) return false;
        for (int v : values) {
            if (v == value) return true;
        }
        return false;
    }

    private static boolean containsBoxed(Integer[] values, int value) {
        for (Integer v : values) {
            if (v != null && v == value) return true;
        }
        return false;
    }
}
