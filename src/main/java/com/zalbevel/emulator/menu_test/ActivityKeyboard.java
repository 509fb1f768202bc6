/*
 * Lets the user test key handling for each page of the current profile. onCreate builds one
 * title-bar menu entry per page plus a back entry, sizes the keyboard arrays from that list and
 * posts KeyboardTask 0. init sets up the terminal view's listeners, places the side and additional
 * keyboard holders and posts KeyboardTask 1. Hardware keys go through hardwareKeyListener to
 * ZalbeVelApi test calls for the page in selectedId, and the returned text appears in testOutput.
 * Picking a page in the title bar arrives through EventBus, sets selectedId and calls
 * selectKeyboard.
 */
package com.zalbevel.emulator.menu_test;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.R;
import com.zalbevel.emulator.configuration.Profile;
import com.zalbevel.emulator.custom_views.AdditionalKeyboardView;
import com.zalbevel.emulator.custom_views.TerminalView;
import com.zalbevel.emulator.custom_views.keyboard.ZalbeVelKeyboard;
import com.zalbevel.emulator.events.UIEventTitleBarMenuClicked;
import com.zalbevel.emulator.hardware_key_handler.KeyConverter;

import java.util.ArrayList;
import java.util.Locale;

import actionbar.ActionBarController;
import actionbar.MenuEntry;
import app.dialogs.TerminalActivity;
import config.ConfigurationManager;
import config.ProcessSession;
import keyboard.style.StyleCache;
import ui.emulator.KeyboardLayoutTask;
import ui.emulator.KeyboardTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityKeyboard extends TerminalActivity {

    /**
     * Holds one keyboard per profile page. keyboardViews has one slot more, matching the menu size
     * with the back entry. Its slots may be null, and each use here checks for that.
     */
    public ZalbeVelKeyboard[] keyboards;
    public ZalbeVelKeyboard[] keyboardViews;

    public ActionBarController keyboardMenu;
    public Profile profile;

    public TextView testOutput;
    public TextView loadingView;

    public ConfigurationManager settings;

    public ZalbeVelApi api;

    public int selectedId;
    public int keyboardsWidth;
    public int additionalKeyboardHeight;
    public String lastResult;

    public FrameLayout mainKeyboardHolder;
    public RelativeLayout mainView;
    public RelativeLayout keyboardsView;
    public FrameLayout sideKeyboardHolder;
    public AdditionalKeyboardView additionalKeyboard;

    /**
     * Does nothing when the profile has no page for id. Otherwise id serves both as the page id
     * and as the index into keyboards and keyboardViews, so it must be below keyboards.length.
     */
    public final void selectKeyboard(int id) {
        final ZalbeVelKeyboard[] keyboards = this.keyboards;

        ProcessSession page = profile.getPage(id);
        if (page == null) {
            return;
        }

        StyleCache.instance.selectCache(id);
        // The additional keyboard is asked for only in landscape and only when the page has
        // useVirtualKeyboard set.
        boolean addKeyboard = (settings.landscape && page.useVirtualKeyboard);
        // Every keyboard except the chosen one gets animateIn and has its view hidden. The chosen
        // one gets animateOut and a visible view, so at most one of these views stays visible.
        for (int i = 0; i < keyboards.length; i++) {
            if (i == id) {
                continue;
            }
            keyboards[i].animateIn();
            if (keyboardViews[i] != null) {
                keyboardViews[i].setVisibility(View.INVISIBLE);
            }
        }
        keyboards[id].animateOut();
        if (keyboardViews[id] != null) {
            keyboardViews[id].setVisibility(View.VISIBLE);
        }

        // KeyboardLayoutTask applies the page layout 333 ms later, through the main holder's
        // message queue.
        mainKeyboardHolder.postDelayed(new KeyboardLayoutTask(this, id, addKeyboard, page), 333);
    }

    public final TerminalView.RawKeyListener terminalKeyListener = new TerminalView.RawKeyListener() {

        @Override
        public void onSendKey(KeyEvent keyEvent, boolean isBackKey) {
            // Raw key events only refresh the action-bar icons from the converted key and make no
            // API test call.
            keyboardMenu.showIcons(getKeyConverter().convert(ActivityKeyboard.this, keyEvent));
        }
    };

    public final TerminalView.KeyPressListener hardwareKeyListener = new TerminalView.KeyPressListener() {

        @Override
        public void onKeyPress(KeyConverter.KeyConversion kc, boolean release, boolean isBack) {
            // The back key closes the screen and is not tested.
            if (isBack) {
                finish();
            } else {
                // For example, key code 66 is logged as 66|42.
                api.logToFile("ActivityKeyboard", "charmap: Testing key: (" + selectedId + ") " + kc.keyCode + "|" + Integer.toHexString(kc.keyCode).toUpperCase(Locale.getDefault()));
                // any alt modifier
                if ((kc.metaState & 0x32) != 0) {
                    api.testNonCharKeyDown(selectedId, 8738);
                }
                // any ctrl modifier
                if ((kc.metaState & 0x7000) != 0) {
                    api.testNonCharKeyDown(selectedId, 8737);
                }

                // A non-null asChar from the converter decides the path. Otherwise a press takes
                // the char test and a release the non-char one: asChar null with release true
                // gives action false and testNonCharKeyDown.
                boolean action = kc.asChar == null ? !release : kc.asChar;
                if (action) {
                    lastResult = api.testCharKeyDown(selectedId, kc.keyCode);
                } else {
                    lastResult = api.testNonCharKeyDown(selectedId, kc.keyCode);
                }
                // setText must run on the UI thread. The lambda reads the lastResult field only
                // when it runs, so a later key can replace the value first.
                runOnUiThread(() -> testOutput.setText(lastResult));
            }
        }

        @Override
        public void onKeyEvent(KeyEvent keyEvent) {
            keyboardMenu.showIcons(getKeyConverter().convert(ActivityKeyboard.this, keyEvent));
        }
    };

    public static final int DEFAULT_INDEX = 0;

    public final void init() {
        final TerminalView terminalView = (TerminalView) findViewById(R.id.terminalView);
        terminalView.setOnKeyPressListener(hardwareKeyListener);
        terminalView.rawKeyListener = terminalKeyListener;
        terminalView.threeLetterDebug = false;
        terminalView.requestFocus();

        mainKeyboardHolder = (FrameLayout) findViewById(R.id.mainKeyboard);

        testOutput = (TextView) findViewById(R.id.keyboard_test_output);
        testOutput.setText("");
        sideKeyboardHolder = (FrameLayout) findViewById(R.id.side_keyboard_holder);
        // In landscape the side holder gets width 0 and full height. Unless the screen is locked,
        // it is aligned to the parent's end when ignoreSensor is set and to its start otherwise.
        // In portrait it is taken out of the layout with GONE.
        if (settings.landscape) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sideKeyboardHolder.getLayoutParams();
            lp.width = 0;
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            if (!settings.locked) {
                lp.addRule(settings.ignoreSensor ? RelativeLayout.ALIGN_PARENT_END : RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                sideKeyboardHolder.setLayoutParams(lp);
            }
        } else {
            sideKeyboardHolder.setVisibility(View.GONE);
        }

        additionalKeyboard = (AdditionalKeyboardView) findViewById(R.id.additional_keyboard_holder);
        additionalKeyboard.setVisibility(View.INVISIBLE);

        this.keyboardsView = (RelativeLayout) findViewById(R.id.keyboards);
        // Posting defers KeyboardTask 1 until the current main-thread work has finished.
        keyboardsView.post(new KeyboardTask(this, 1));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        settings = ConfigurationManager.INSTANCE;
        profile = settings.currentProfile;
        settings.configureScreen(this);

        super.onCreate(savedInstanceState);

        api = ZalbeVelApi.INSTANCE;

        setContentView(R.layout.activity_test_keyboard);

        ArrayList<MenuEntry> menuItems = new ArrayList<>();

        // one entry per page
        for (ProcessSession page : profile.pages) {
            menuItems.add(new MenuEntry(page.sessionId, page.name));
        }
        // The first page starts selected and its entry is marked visible. get(0) throws if the
        // profile has no pages, because the back entry is only added afterwards.
        selectedId = 0;
        MenuEntry entry = menuItems.get(selectedId);
        entry.visible = true;
        // back
        menuItems.add(new MenuEntry(R.id.popup_back, settings.getString2(191)));

        final int count = menuItems.size() - 1; // one keyboard per page, the back entry excluded
        keyboards = new ZalbeVelKeyboard[count];
        keyboardViews = new ZalbeVelKeyboard[menuItems.size()];
        keyboardMenu = new ActionBarController(this, menuItems);
        keyboardMenu.showStatusMessage(143, true);
        keyboardMenu.setKeyboardVisible(false);
        setupPresenter(keyboardMenu, false);

        loadingView = (TextView) findViewById(R.id.loading);
        final String loadingText = settings.getString2(184);
        loadingView.setText(loadingText);
        mainView = (RelativeLayout) findViewById(R.id.mainView);
        // Posted, so KeyboardTask 0 runs only after onCreate has returned.
        mainView.post(new KeyboardTask(this, 0));
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventTitleBarMenuClicked(UIEventTitleBarMenuClicked event) {
        int itemId = event.getMenuId();
        selectedId = itemId;
        // selectedId is set for every entry, the back entry included, but only page entries switch
        // keyboards.
        if (itemId != R.id.popup_back) {
            selectKeyboard(itemId);
        }
    }

    @Override
    public final void onDestroy() {
        // Unregistering depends on settings being set, which happens on the first line of
        // onCreate.
        if (settings != null) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public final void onMenuItemLongClick(MenuItem item) {
        super.onMenuItemLongClick(item);
        finish();
    }

}
