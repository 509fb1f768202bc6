/*
 * Drives the action bar's menu button. A tap builds a popup menu from a menu resource or from a
 * supplied list of entries. A long hold, when LongPressTouchListener is attached, shows an
 * alternate resource menu instead. Both paths pass the menu through prepareMenu, which disables,
 * hides and retitles items, and both share one item listener. That listener keeps the check state
 * of list entries and turns each choice into a keyboard-control or title-bar event on the default
 * EventBus, or into a call on actionListener. The entries list is shared with the caller, and its
 * visible flags carry the checked choice from one popup to the next.
 */
package actionbar;

import org.greenrobot.eventbus.EventBus;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.zalbevel.emulator.R;
import com.zalbevel.emulator.events.UIEventKeyboardControl;
import com.zalbevel.emulator.events.UIEventTitleBarMenuClicked;
import com.zalbevel.emulator.select_pph.SelectPPH;

import config.ConfigurationManager;

import java.util.ArrayList;
import java.util.LinkedList;

public final class ActionBarMenu implements View.OnClickListener {
    /**
     * Base context that every popup menu here wraps with the popup menu style.
     */
    public final Activity activity;

    /**
     * Menu resource that a tap inflates when there is no entry list; 0 makes a tap show nothing.
     */
    public int defaultMenuRes;

    /**
     * Time of the last touch-down, written and read by LongPressTouchListener to tell a hold from
     * a tap.
     */
    public long lastDownTime;

    public final ImageView menuButton;

    /**
     * When non-null, tap menus are built from these entries instead of a resource, and each
     * entry's visible flag records whether it is the checked one.
     */
    public final ArrayList<MenuEntry> menuEntries;

    /**
     * Resource for the long-hold menu; 0 makes the long-hold runnable fall back to onClick.
     */
    public int menuResId;

    /**
     * LongPressTouchListener posts this with a delay and removes it on an early release or cancel,
     * so it runs only after a full hold.
     */
    public final Runnable longPressRunnable = new Runnable() {
        @Override
        public final void run() {
            ActionBarMenu actionBar = ActionBarMenu.this;
            int resId = actionBar.menuResId;
            ImageView anchor = actionBar.menuButton;
            if (resId == 0) {
                actionBar.onClick(anchor);
                return;
            }
            ContextThemeWrapper wrapper = new ContextThemeWrapper(actionBar.activity, R.style.popupMenuStyle);
            PopupMenu menu = new PopupMenu(wrapper, anchor);
            menu.getMenuInflater().inflate(actionBar.menuResId, menu.getMenu());
            actionBar.prepareMenu(menu.getMenu());
            menu.setOnMenuItemClickListener(actionBar.menuItemClickListener);
            menu.show();
        }
    };

    /**
     * Receives the back item and the title-bar keyboard item; while null, those items are consumed
     * with no effect.
     */
    public MenuItemListener actionListener;
    public int itemCount;

    public final PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public final boolean onMenuItemClick(MenuItem menuItem) {
            ActionBarMenu actionBar = ActionBarMenu.this;
            // With an entry list the menu acts as a single choice, and tapping the already checked
            // item returns at once without posting anything. Example: entries 5 and 7, with 7
            // checked; tapping 5 marks entry 5 visible and entry 7 not, then falls through to post
            // a title-bar event for 5.
            if (actionBar.menuEntries != null) {
                if (menuItem.isChecked()) {
                    return true;
                }
                // Only the selected entry stays checked
                int n = actionBar.menuEntries.size();
                for (int i = 0; i < n; i++) {
                    MenuEntry me = actionBar.menuEntries.get(i);
                    me.visible = me.id == menuItem.getItemId();
                }
                menuItem.setChecked(true);
            }
            // Each keyboard item builds a UIEventKeyboardControl with its own fixed three
            // integers, and the shared post at the end sends it. The other branches return before
            // reaching that post.
            int itemId = menuItem.getItemId();
            UIEventKeyboardControl keyboardControlEvent;
            if (itemId == R.id.popup_close_custom_keyboard) {
                keyboardControlEvent = new UIEventKeyboardControl(0, 0, 0);
            } else if (itemId == R.id.popup_open_custom_keyboard) {
                keyboardControlEvent = new UIEventKeyboardControl(1, 0, 0);
            } else if (itemId == R.id.popup_close_virtual_keyboard) {
                keyboardControlEvent = new UIEventKeyboardControl(0, 1, 0);
            } else if (itemId == R.id.popup_open_virtual_keyboard) {
                keyboardControlEvent = new UIEventKeyboardControl(1, 1, 0);
            } else if (itemId == R.id.popup_toggle_virtual_keyboard) {
                keyboardControlEvent = new UIEventKeyboardControl(2, 1, 0);
            } else if (itemId == R.id.popup_toggle_custom_keyboard) {
                keyboardControlEvent = new UIEventKeyboardControl(2, 0, 0);
            } else if (itemId == R.id.popup_next_custom_keyboard) {
                keyboardControlEvent = new UIEventKeyboardControl(3, 0, 1);
            } else if (itemId == R.id.popup_next_virtual_keyboard) {
                keyboardControlEvent = new UIEventKeyboardControl(3, 1, 3);
            } else if (itemId == R.id.popup_back) {
                // The back item is reported through the long-click callback, not the click one.
                MenuItemListener listener = actionBar.actionListener;
                if (listener != null) {
                    listener.onMenuItemLongClick(menuItem);
                }
                return true;
            } else if (itemId == R.id.popup_titlebar_toggle_keyboard) {
                MenuItemListener listener = actionBar.actionListener;
                if (listener != null) {
                    listener.onMenuItemClick(menuItem);
                }
                return true;
            } else {
                // Any other item is passed on to registered listeners
                UIEventTitleBarMenuClicked clicked = new UIEventTitleBarMenuClicked(menuItem.getItemId(),
                        (String) menuItem.getTitle());
                EventBus.getDefault().post(clicked);
                return true;
            }
            EventBus.getDefault().post(keyboardControlEvent);
            return true;
        }
    };

    /**
     * Item ids that prepareMenu hides; null means none.
     */
    public int[] hiddenItemIds = null;

    /**
     * Item ids that prepareMenu disables; null means none.
     */
    public int[] disabledItemIds = null;

    @SuppressLint({"ClickableViewAccessibility"})
    public ActionBarMenu(Activity activity, FrameLayout parent) {
        // Starts from the terminal-window resource for taps, then sets the test menu for long
        // holds and adds the touch listener that detects them; the click listener from the
        // delegated constructor stays in place.
        this(activity, parent, R.menu.actionbar_menu_terminal_window);
        LinkedList<String> pendingSteps = SelectPPH.pendingSteps;
        this.menuResId = R.menu.actionbar_menu_test_terminal_window;
        this.menuButton.setOnTouchListener(new LongPressTouchListener(this));
    }

    public ActionBarMenu(Activity activity, FrameLayout parent, int defaultMenuRes) {
        this.activity = activity;
        this.defaultMenuRes = defaultMenuRes;
        this.menuEntries = null;
        this.menuResId = 0;
        ImageView menuButton = (ImageView) parent.findViewById(R.id.actionbar_button_menu);
        this.menuButton = menuButton;
        menuButton.setOnClickListener(this);
        this.actionListener = null;
    }

    /**
     * Leaves defaultMenuRes and menuResId at 0 and actionListener null, and attaches no touch
     * listener, so only a tap opens a menu, built from the entries.
     */
    public ActionBarMenu(Activity activity, FrameLayout parent, ArrayList<MenuEntry> entries) {
        this.activity = activity;
        this.menuEntries = entries;
        ImageView menuButton = (ImageView) parent.findViewById(R.id.actionbar_button_menu);
        this.menuButton = menuButton;
        menuButton.setOnClickListener(this);
    }

    /**
     * Visits only the menu's top-level items. An id found in disabledItemIds is disabled and one
     * found in hiddenItemIds is hidden, each checked on its own, so an id in both lists is both
     * disabled and hidden; each scan stops at its first match. Known ids then take their titles
     * from ConfigurationManager by numeric key, and every other item keeps its inflated title.
     */
    public final void prepareMenu(Menu menu) {
        ConfigurationManager cfgman = ConfigurationManager.INSTANCE;
        int n = menu.size();
        for (int i = 0; i < n; i++) {
            MenuItem item = menu.getItem(i);
            int id = item.getItemId();
            int[] disabledIds = this.disabledItemIds;
            if (disabledIds != null) {
                int length = disabledIds.length;
                int k = 0;
                while (true) {
                    if (k < length) {
                        if (disabledIds[k] == id) {
                            menu.getItem(i).setEnabled(false);
                            break;
                        }
                        k++;
                    } else {
                        break;
                    }
                }
            }
            int[] hiddenIds = this.hiddenItemIds;
            if (hiddenIds != null) {
                int length2 = hiddenIds.length;
                int k = 0;
                while (true) {
                    if (k < length2) {
                        if (hiddenIds[k] == id) {
                            menu.getItem(i).setVisible(false);
                            break;
                        }
                        k++;
                    } else {
                        break;
                    }
                }
            }
            if (id == R.id.popup_titlebar_process_list) {
                item.setTitle(cfgman.getString(106));
            } else if (id == R.id.popup_titlebar_toggle_keyboard) {
                item.setTitle(cfgman.getString(246));
            } else if (id == R.id.popup_titlebar_scan) {
                item.setTitle(cfgman.getString(238));
            } else if (id == R.id.popup_titlebar_disconnect_all) {
                item.setTitle(cfgman.getString(107));
            } else if (id == R.id.popup_test_menu) {
                item.setTitle(cfgman.getString(139));
            } else if (id == R.id.popup_main_menu) {
                item.setTitle(cfgman.getString(138));
            } else if (id == R.id.popup_calibrate) {
                item.setTitle(cfgman.getString(151));
            } else if (id == R.id.popup_titlebar_font_change) {
                item.setTitle(cfgman.getString(186));
            } else if (id == R.id.popup_reconnect_printer) {
                item.setTitle(cfgman.getString(259));
            } else if (id == R.id.popup_test_capture_state) {
                item.setTitle(cfgman.getString(185));
            } else if (id == R.id.popup_back) {
                item.setTitle(cfgman.getString(191));
            }
        }
    }

    @Override
    public final void onClick(View v) {
        Activity context = this.activity;
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.popupMenuStyle);
        PopupMenu popup = new PopupMenu(ctw, this.menuButton);
        if (this.menuEntries == null) {
            // With neither an entry list nor a default resource, no menu is shown.
            if (this.defaultMenuRes == 0) {
                return;
            }
            popup.getMenuInflater().inflate(this.defaultMenuRes, popup.getMenu());
            prepareMenu(popup.getMenu());
        } else {
            Menu menu = popup.getMenu();
            ConfigurationManager configman = ConfigurationManager.INSTANCE;
            String backTitle = configman.getString(191);
            // Entries are added in list order, and the running index also serves as each item's
            // order, so getItem(itemsetn - 1) fetches the item just added.
            int itemsetn = 0;
            for (MenuEntry me : this.menuEntries) {
                menu.add(0, me.id, itemsetn, me.label);
                itemsetn++;
                MenuItem menuItem = menu.getItem(itemsetn - 1);
                // Only entries with an id above -1 take part in the single choice. An entry whose
                // label equals the back title stays uncheckable; that title uses key 191, the same
                // key prepareMenu uses for popup_back.
                if (me.id > -1) {
                    menuItem.setCheckable(!menuItem.getTitle().equals(backTitle));
                    menuItem.setChecked(me.visible);
                }
            }
        }
        popup.setOnMenuItemClickListener(this.menuItemClickListener);
        popup.show();
    }
}
