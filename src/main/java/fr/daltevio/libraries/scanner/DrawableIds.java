/*
 * Maps each name to a fixed int, with one public static final field per name, in a class that
 * cannot be instantiated. Most values are written inline and so are compile-time constants. The
 * last five are blank finals, filled in by the static block when the class is initialized. Names
 * run in alphabetical order and the values rise with them, with gaps where no name is declared
 * here. Callers only read the fields, and nothing in the class changes after initialization.
 */
package fr.daltevio.libraries.scanner;

/**
 * The class is final and its constructor is private, so it can only hold static fields: it cannot
 * be subclassed, and no instance can be created from outside.
 */
public final class DrawableIds {
    /**
     * A field initialized with a literal, like this one, is a constant expression, so javac copies
     * its value into every class that reads it. A caller compiled against an older value keeps
     * that value until it is recompiled, and reading the field does not trigger initialization of
     * this class.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230762;
    public static final int abc_action_bar_item_background_material = 2131230763;
    public static final int abc_btn_borderless_material = 2131230764;
    public static final int abc_btn_check_material = 2131230765;
    public static final int abc_btn_check_material_anim = 2131230766;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230767;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230768;
    public static final int abc_btn_colored_material = 2131230769;
    public static final int abc_btn_default_mtrl_shape = 2131230770;
    public static final int abc_btn_radio_material = 2131230771;
    public static final int abc_btn_radio_material_anim = 2131230772;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230773;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230774;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230775;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230776;
    public static final int abc_cab_background_internal_bg = 2131230777;
    public static final int abc_cab_background_top_material = 2131230778;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230779;
    public static final int abc_control_background_material = 2131230780;
    public static final int abc_dialog_material_background = 2131230781;
    public static final int abc_edit_text_material = 2131230782;
    public static final int abc_ic_ab_back_material = 2131230783;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230784;
    public static final int abc_ic_clear_material = 2131230785;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230786;
    public static final int abc_ic_go_search_api_material = 2131230787;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230788;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230789;
    public static final int abc_ic_menu_overflow_material = 2131230790;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230791;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230792;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230793;
    public static final int abc_ic_search_api_material = 2131230794;
    public static final int abc_ic_voice_search_api_material = 2131230795;
    public static final int abc_item_background_holo_dark = 2131230796;
    public static final int abc_item_background_holo_light = 2131230797;
    public static final int abc_list_divider_material = 2131230798;
    public static final int abc_list_divider_mtrl_alpha = 2131230799;
    public static final int abc_list_focused_holo = 2131230800;
    public static final int abc_list_longpressed_holo = 2131230801;
    public static final int abc_list_pressed_holo_dark = 2131230802;
    public static final int abc_list_pressed_holo_light = 2131230803;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230804;
    public static final int abc_list_selector_background_transition_holo_light = 2131230805;
    public static final int abc_list_selector_disabled_holo_dark = 2131230806;
    public static final int abc_list_selector_disabled_holo_light = 2131230807;
    public static final int abc_list_selector_holo_dark = 2131230808;
    public static final int abc_list_selector_holo_light = 2131230809;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230810;
    public static final int abc_popup_background_mtrl_mult = 2131230811;
    public static final int abc_ratingbar_indicator_material = 2131230812;
    public static final int abc_ratingbar_material = 2131230813;
    public static final int abc_ratingbar_small_material = 2131230814;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230815;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230816;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230817;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230818;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230819;
    public static final int abc_seekbar_thumb_material = 2131230820;
    public static final int abc_seekbar_tick_mark_material = 2131230821;
    public static final int abc_seekbar_track_material = 2131230822;
    public static final int abc_spinner_mtrl_am_alpha = 2131230823;
    public static final int abc_spinner_textfield_background_material = 2131230824;
    public static final int abc_star_black_48dp = 2131230825;
    public static final int abc_star_half_black_48dp = 2131230826;
    public static final int abc_switch_thumb_material = 2131230827;
    public static final int abc_switch_track_mtrl_alpha = 2131230828;
    public static final int abc_tab_indicator_material = 2131230829;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230830;
    public static final int abc_text_cursor_material = 2131230831;
    public static final int abc_text_select_handle_left_mtrl = 2131230832;
    public static final int abc_text_select_handle_middle_mtrl = 2131230833;
    public static final int abc_text_select_handle_right_mtrl = 2131230834;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230835;
    public static final int abc_textfield_default_mtrl_alpha = 2131230836;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230837;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230838;
    public static final int abc_textfield_search_material = 2131230839;
    public static final int abc_vector_test = 2131230840;
    /**
     * Values are not contiguous across the table. abc_vector_test is 2131230840 and this entry is
     * 2131230845, so the four numbers between them belong to no field here.
     */
    public static final int barcode_example_icon = 2131230845;
    public static final int btn_checkbox_checked_mtrl = 2131230847;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230848;
    public static final int btn_checkbox_unchecked_mtrl = 2131230849;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230850;
    public static final int btn_radio_off_mtrl = 2131230851;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230852;
    public static final int btn_radio_on_mtrl = 2131230853;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230854;
    public static final int default_banner = 2131230860;
    public static final int gradient_title = 2131230867;
    public static final int ic_arrow_down_24dp = 2131230877;
    /**
     * MipmapIds declares a field with this same name but with the value 2131623936, so the class
     * qualifier decides which number a caller gets.
     */
    public static final int ic_launcher = 2131230885;
    /**
     * From here through notify_panel_notification_icon_bg the values run without a break, from
     * 2131230928 to 2131230940: thirteen fields on consecutive numbers.
     */
    public static final int nfc_warning = 2131230928;
    public static final int notification_action_background = 2131230929;
    public static final int notification_bg = 2131230930;
    public static final int notification_bg_low = 2131230931;
    public static final int notification_bg_low_normal = 2131230932;
    public static final int notification_bg_low_pressed = 2131230933;
    public static final int notification_bg_normal = 2131230934;
    public static final int notification_bg_normal_pressed = 2131230935;
    public static final int notification_icon_background = 2131230936;
    public static final int notification_template_icon_bg = 2131230937;
    public static final int notification_template_icon_low_bg = 2131230938;
    public static final int notification_tile_bg = 2131230939;
    public static final int notify_panel_notification_icon_bg = 2131230940;
    public static final int preference_list_divider_material = 2131230942;
    public static final int tooltip_frame_dark = 2131230955;
    public static final int tooltip_frame_light = 2131230956;
    /**
     * This field and the four after it are blank finals. They have no initializer and take their
     * values in the static block below, so they are not constant expressions. They cannot serve as
     * switch case labels or annotation arguments, and reading one forces this class to be
     * initialized first.
     */
    public static final int unlink_honeywell;
    public static final int unpair_budgie;
    public static final int unpair_honeywell;
    public static final int unpair_zebra;
    public static final int unpair_zebra_rs5100;

    static {
        // Java requires each blank final to be assigned exactly once here, so dropping or
        // repeating an assignment is a compile error. The values keep the ascending sequence,
        // continuing from tooltip_frame_light at 2131230956 with 2131230957.
        unlink_honeywell = 2131230957;
        unpair_budgie = 2131230958;
        unpair_honeywell = 2131230959;
        unpair_zebra = 2131230960;
        // 2131230961 is the largest value in the table, four above unlink_honeywell at 2131230957.
        unpair_zebra_rs5100 = 2131230961;
    }

    /**
     * The empty private constructor blocks instantiation from outside. With no instance members,
     * the static fields are the only use of the class.
     */
    private DrawableIds() {
    }
}
