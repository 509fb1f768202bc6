/*
 * Maps names to fixed int identifiers, with one public static final field per name, in
 * alphabetical order and with values that rise along the list. Most fields are inline constants.
 * Seven are blank finals set in the static block, so their values are read at runtime rather than
 * copied into callers.
 */
package fr.daltevio.libraries.scanner;

/**
 * The class is final and has a private constructor, so it only carries static fields and cannot be
 * subclassed or instantiated from outside.
 */
public final class StringIds {
    public static final int abc_action_bar_home_description = 2131820544;
    public static final int abc_action_bar_up_description = 2131820545;
    public static final int abc_action_menu_overflow_description = 2131820546;
    public static final int abc_action_mode_done = 2131820547;
    public static final int abc_activity_chooser_view_see_all = 2131820548;
    public static final int abc_activitychooserview_choose_application = 2131820549;
    public static final int abc_capital_off = 2131820550;
    public static final int abc_capital_on = 2131820551;
    public static final int abc_menu_alt_shortcut_label = 2131820552;
    public static final int abc_menu_ctrl_shortcut_label = 2131820553;
    public static final int abc_menu_delete_shortcut_label = 2131820554;
    public static final int abc_menu_enter_shortcut_label = 2131820555;
    public static final int abc_menu_function_shortcut_label = 2131820556;
    public static final int abc_menu_meta_shortcut_label = 2131820557;
    public static final int abc_menu_shift_shortcut_label = 2131820558;
    public static final int abc_menu_space_shortcut_label = 2131820559;
    public static final int abc_menu_sym_shortcut_label = 2131820560;
    public static final int abc_prepend_shortcut_label = 2131820561;
    public static final int abc_search_hint = 2131820562;
    public static final int abc_searchview_description_clear = 2131820563;
    public static final int abc_searchview_description_query = 2131820564;
    public static final int abc_searchview_description_search = 2131820565;
    public static final int abc_searchview_description_submit = 2131820566;
    public static final int abc_searchview_description_voice = 2131820567;
    public static final int abc_shareactionprovider_share_with = 2131820568;
    public static final int abc_shareactionprovider_share_with_application = 2131820569;
    public static final int abc_toolbar_collapse_description = 2131820570;
    public static final int accessibility_service_description = 2131820571;
    public static final int accessibility_service_label = 2131820572;
    public static final int app_name = 2131820592;
    public static final int bt_pairing_utility = 2131820616;
    /**
     * Like the other six fields without an initializer, this is a blank final. Its value,
     * 2131820617, comes from the static block and is one above bt_pairing_utility. It is not a
     * constant expression, so it cannot be a switch case label.
     */
    public static final int cancel;
    public static final int copy = 2131820662;
    public static final int exit;
    public static final int expand_button_title = 2131820675;
    public static final int hear_beep = 2131820685;
    public static final int library_name;
    public static final int not_set = 2131820759;
    public static final int ok;
    public static final int please_connect_nfc = 2131820766;
    public static final int preference_copied = 2131820767;
    public static final int press_to_bond;
    /**
     * The numbers jump here: press_to_bond is 2131820768 and this field is 2131821063, a gap of
     * 295 values that no field in this class uses.
     */
    public static final int scan_again;
    public static final int search_menu_title = 2131821066;
    public static final int service_running;
    public static final int status_bar_notification_info_overflow = 2131821070;
    public static final int summary_collapsed_preference_list = 2131821072;
    public static final int unknown_mac_address = 2131821091;
    public static final int v7_preference_off = 2131821092;
    public static final int v7_preference_on = 2131821093;

    static {
        // Each of the seven blank finals must be assigned exactly once in this block, or the class
        // will not compile. These assignments run when the class is first initialized.
        cancel = 2131820617;
        exit = 2131820674;
        library_name = 2131820698;
        ok = 2131820760;
        press_to_bond = 2131820768;
        scan_again = 2131821063;
        service_running = 2131821068;
    }

    /**
     * Private and empty, so no instance can be created from outside.
     */
    private StringIds() {
    }
}
