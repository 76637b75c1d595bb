/*
 * Fixed table of int identifiers, one per name, with no methods. Values rise strictly in listing
 * order and no two names share a value, and names are listed in string order, so a new entry keeps
 * both rules only if its number falls in an unused gap between its neighbours. Most fields are
 * compile-time constants that javac copies into any class that reads them, so changing one means
 * recompiling those readers. Three are assigned in the static block instead and are read from this
 * class at run time.
 */
package app.base.ids;

/**
 * Declared final so no subclass can hide these names; every member is static, so nothing here
 * needs an instance.
 */
public final class ViewIds {
    /**
     * The four upper-case names come first because string order puts capitals before lower case;
     * their values 2131296257 and 2131296258, then 2131296266 and 2131296267, leave seven unused
     * numbers between the pairs.
     */
    public static final int BOTTOM_END = 2131296257;
    public static final int BOTTOM_START = 2131296258;
    public static final int TOP_END = 2131296266;
    public static final int TOP_START = 2131296267;
    /**
     * Starts a run of 33 consecutive values, 2131296268 through 2131296300, with no gaps.
     */
    public static final int accessibility_action_clickable_span = 2131296268;
    /**
     * The 32 numbered entries run 0 to 31 but are listed and valued in string order, not numeric
     * order: _1 is 2131296270, _10 is 2131296271 and _2 only comes at 2131296281, so a value
     * cannot be found by adding the suffix to a base.
     */
    public static final int accessibility_custom_action_0 = 2131296269;
    public static final int accessibility_custom_action_1 = 2131296270;
    public static final int accessibility_custom_action_10 = 2131296271;
    public static final int accessibility_custom_action_11 = 2131296272;
    public static final int accessibility_custom_action_12 = 2131296273;
    public static final int accessibility_custom_action_13 = 2131296274;
    public static final int accessibility_custom_action_14 = 2131296275;
    public static final int accessibility_custom_action_15 = 2131296276;
    public static final int accessibility_custom_action_16 = 2131296277;
    public static final int accessibility_custom_action_17 = 2131296278;
    public static final int accessibility_custom_action_18 = 2131296279;
    public static final int accessibility_custom_action_19 = 2131296280;
    public static final int accessibility_custom_action_2 = 2131296281;
    public static final int accessibility_custom_action_20 = 2131296282;
    public static final int accessibility_custom_action_21 = 2131296283;
    public static final int accessibility_custom_action_22 = 2131296284;
    public static final int accessibility_custom_action_23 = 2131296285;
    public static final int accessibility_custom_action_24 = 2131296286;
    public static final int accessibility_custom_action_25 = 2131296287;
    public static final int accessibility_custom_action_26 = 2131296288;
    public static final int accessibility_custom_action_27 = 2131296289;
    public static final int accessibility_custom_action_28 = 2131296290;
    public static final int accessibility_custom_action_29 = 2131296291;
    public static final int accessibility_custom_action_3 = 2131296292;
    public static final int accessibility_custom_action_30 = 2131296293;
    public static final int accessibility_custom_action_31 = 2131296294;
    public static final int accessibility_custom_action_4 = 2131296295;
    public static final int accessibility_custom_action_5 = 2131296296;
    public static final int accessibility_custom_action_6 = 2131296297;
    public static final int accessibility_custom_action_7 = 2131296298;
    public static final int accessibility_custom_action_8 = 2131296299;
    public static final int accessibility_custom_action_9 = 2131296300;
    /**
     * Values jump from 2131296300 to 2131296305 here; gaps like this recur through the table and
     * are where numbers for inserted names would have to come from.
     */
    public static final int action_bar = 2131296305;
    public static final int action_bar_activity_content = 2131296306;
    public static final int action_bar_container = 2131296307;
    public static final int action_bar_root = 2131296308;
    public static final int action_bar_spinner = 2131296309;
    public static final int action_bar_subtitle = 2131296310;
    public static final int action_bar_title = 2131296311;
    public static final int action_container = 2131296316;
    public static final int action_context_bar = 2131296317;
    public static final int action_divider = 2131296321;
    public static final int action_image = 2131296326;
    public static final int action_menu_divider = 2131296330;
    public static final int action_menu_presenter = 2131296331;
    public static final int action_mode_bar = 2131296332;
    public static final int action_mode_bar_stub = 2131296333;
    public static final int action_mode_close_button = 2131296334;
    public static final int action_text = 2131296339;
    public static final int actions = 2131296341;
    /**
     * Blank final with no initializer: Java requires the static block below to assign it exactly
     * once, and because it is not initialized by a constant expression it is not inlined into
     * other classes and cannot serve as a switch case label.
     */
    public static final int activity_appbar_layout_id;
    public static final int activity_chooser_view_content = 2131296343;
    public static final int activity_tablayout_id = 2131296345;
    /**
     * Also a blank final set in the static block; its value 2131296346 sits between
     * activity_tablayout_id at 2131296345 and add at 2131296347, keeping the ascending order.
     */
    public static final int activity_toolbar_id;
    public static final int add = 2131296347;
    public static final int alertTitle = 2131296389;
    public static final int async = 2131296425;
    public static final int auto = 2131296426;
    public static final int blocking = 2131296454;
    public static final int bottom = 2131296488;
    public static final int buttonPanel = 2131296517;
    public static final int cancel_button = 2131296547;
    public static final int center = 2131296572;
    public static final int checkbox = 2131296579;
    public static final int checked = 2131296580;
    public static final int chip = 2131296581;
    public static final int chip1 = 2131296582;
    public static final int chip2 = 2131296583;
    public static final int chip3 = 2131296584;
    public static final int chip_group = 2131296585;
    public static final int chronometer = 2131296593;
    public static final int clear_text = 2131296602;
    public static final int confirm_button = 2131296614;
    public static final int container = 2131296615;
    public static final int content = 2131296617;
    public static final int contentPanel = 2131296618;
    public static final int coordinator = 2131296621;
    public static final int custom = 2131296624;
    public static final int customPanel = 2131296625;
    public static final int cut = 2131296626;
    public static final int date_picker_actions = 2131296628;
    public static final int decor_content_parent = 2131296643;
    public static final int default_activity_button = 2131296644;
    public static final int design_bottom_sheet = 2131296650;
    public static final int design_menu_item_action_area = 2131296651;
    public static final int design_menu_item_action_area_stub = 2131296652;
    public static final int design_menu_item_text = 2131296653;
    public static final int design_navigation_view = 2131296654;
    public static final int dialog_button = 2131296655;
    public static final int dropdown_menu = 2131296666;
    public static final int edit_query = 2131296668;
    public static final int end = 2131296671;
    public static final int expand_activities_button = 2131296679;
    public static final int expanded_menu = 2131296680;
    public static final int fade = 2131296699;
    public static final int fill = 2131296707;
    public static final int filled = 2131296710;
    public static final int fixed = 2131296720;
    public static final int floating = 2131296721;
    public static final int forever = 2131296722;
    public static final int ghost_view = 2131296735;
    public static final int ghost_view_holder = 2131296736;
    public static final int gone = 2131296743;
    public static final int group_divider = 2131296744;
    public static final int home = 2131296751;
    public static final int icon = 2131296754;
    public static final int icon_group = 2131296755;
    public static final int id_loading_layout = 2131296756;
    public static final int image = 2131296758;
    public static final int info = 2131296798;
    public static final int italic = 2131296855;
    public static final int item_touch_helper_previous_elevation = 2131296859;
    public static final int labeled = 2131296862;
    public static final int largeLabel = 2131296864;
    public static final int left = 2131296868;
    public static final int line1 = 2131296870;
    public static final int line3 = 2131296871;
    public static final int listMode = 2131296874;
    public static final int list_item = 2131296875;
    public static final int loading_layout_icon = 2131296885;
    public static final int loading_layout_progressbar = 2131296886;
    public static final int loading_layout_textview = 2131296887;
    public static final int masked = 2131296965;
    public static final int message = 2131296985;
    public static final int mini = 2131296987;
    public static final int month_grid = 2131296992;
    public static final int month_navigation_bar = 2131296997;
    public static final int month_navigation_fragment_toggle = 2131296998;
    public static final int month_navigation_next = 2131296999;
    public static final int month_navigation_previous = 2131297000;
    public static final int month_title = 2131297004;
    /**
     * Twenty consecutive values, 2131297005 through 2131297024, cover the entries from here to
     * mtrl_picker_title_text.
     */
    public static final int mtrl_calendar_day_selector_frame = 2131297005;
    public static final int mtrl_calendar_days_of_week = 2131297006;
    public static final int mtrl_calendar_frame = 2131297007;
    public static final int mtrl_calendar_main_pane = 2131297008;
    public static final int mtrl_calendar_months = 2131297009;
    public static final int mtrl_calendar_selection_frame = 2131297010;
    public static final int mtrl_calendar_text_input_frame = 2131297011;
    public static final int mtrl_calendar_year_selector_frame = 2131297012;
    public static final int mtrl_card_checked_layer_id = 2131297013;
    public static final int mtrl_child_content_container = 2131297014;
    public static final int mtrl_internal_children_alpha_tag = 2131297015;
    public static final int mtrl_picker_fullscreen = 2131297016;
    public static final int mtrl_picker_header = 2131297017;
    public static final int mtrl_picker_header_selection_text = 2131297018;
    public static final int mtrl_picker_header_title_and_selection = 2131297019;
    public static final int mtrl_picker_header_toggle = 2131297020;
    public static final int mtrl_picker_text_input_date = 2131297021;
    public static final int mtrl_picker_text_input_range_end = 2131297022;
    public static final int mtrl_picker_text_input_range_start = 2131297023;
    public static final int mtrl_picker_title_text = 2131297024;
    public static final int multiply = 2131297026;
    public static final int navigation_header_container = 2131297028;
    public static final int none = 2131297031;
    public static final int normal = 2131297032;
    public static final int notification_background = 2131297033;
    public static final int notification_main_column = 2131297034;
    public static final int notification_main_column_container = 2131297035;
    public static final int off = 2131297036;
    public static final int on = 2131297037;
    public static final int outline = 2131297042;
    public static final int parallax = 2131297049;
    public static final int parentPanel = 2131297051;
    public static final int parent_matrix = 2131297052;
    public static final int password_toggle = 2131297053;
    public static final int pin = 2131297077;
    /**
     * Values jump from 2131297077 at pin to 2131297171 here, leaving 93 numbers unused.
     */
    public static final int progress_circular = 2131297171;
    public static final int progress_horizontal = 2131297172;
    public static final int radio = 2131297183;
    public static final int right = 2131297209;
    public static final int right_icon = 2131297210;
    public static final int right_side = 2131297211;
    public static final int rounded = 2131297214;
    public static final int row_index_key = 2131297215;
    public static final int save_non_transition_alpha = 2131297217;
    public static final int save_overlay_view = 2131297218;
    public static final int scale = 2131297219;
    public static final int screen = 2131297220;
    public static final int scrollIndicatorDown = 2131297222;
    public static final int scrollIndicatorUp = 2131297223;
    public static final int scrollView = 2131297224;
    public static final int scrollable = 2131297226;
    public static final int search_badge = 2131297227;
    public static final int search_bar = 2131297228;
    public static final int search_button = 2131297229;
    public static final int search_close_btn = 2131297230;
    public static final int search_edit_frame = 2131297231;
    public static final int search_go_btn = 2131297236;
    public static final int search_mag_icon = 2131297244;
    public static final int search_plate = 2131297250;
    public static final int search_src_text = 2131297251;
    public static final int search_voice_btn = 2131297268;
    public static final int select_dialog_listview = 2131297270;
    public static final int selected = 2131297271;
    public static final int shortcut = 2131297285;
    public static final int slide = 2131297298;
    public static final int smallLabel = 2131297299;
    public static final int snackbar_action = 2131297300;
    public static final int snackbar_text = 2131297301;
    public static final int spacer = 2131297304;
    public static final int split_action_bar = 2131297305;
    public static final int src_atop = 2131297308;
    public static final int src_in = 2131297309;
    public static final int src_over = 2131297310;
    public static final int start = 2131297312;
    public static final int stretch = 2131297320;
    public static final int submenuarrow = 2131297329;
    public static final int submit_area = 2131297330;
    public static final int swipe_refresh_layout = 2131297408;
    public static final int tabMode = 2131297409;
    /**
     * These eight values run from 2131297411 to 2131297419 with 2131297415 unused, between
     * tag_accessibility_pane_title and tag_screen_reader_focusable.
     */
    public static final int tag_accessibility_actions = 2131297411;
    public static final int tag_accessibility_clickable_spans = 2131297412;
    public static final int tag_accessibility_heading = 2131297413;
    public static final int tag_accessibility_pane_title = 2131297414;
    public static final int tag_screen_reader_focusable = 2131297416;
    public static final int tag_transition_group = 2131297417;
    public static final int tag_unhandled_key_event_manager = 2131297418;
    public static final int tag_unhandled_key_listeners = 2131297419;
    public static final int test_checkbox_android_button_tint = 2131297430;
    public static final int test_checkbox_app_button_tint = 2131297431;
    public static final int text = 2131297432;
    public static final int text2 = 2131297433;
    public static final int textSpacerNoButtons = 2131297435;
    public static final int textSpacerNoTitle = 2131297436;
    /**
     * Eight consecutive values, 2131297438 through 2131297445, run from here to
     * textinput_suffix_text.
     */
    public static final int text_input_end_icon = 2131297438;
    public static final int text_input_start_icon = 2131297439;
    public static final int textinput_counter = 2131297440;
    public static final int textinput_error = 2131297441;
    public static final int textinput_helper_text = 2131297442;
    public static final int textinput_placeholder = 2131297443;
    public static final int textinput_prefix_text = 2131297444;
    public static final int textinput_suffix_text = 2131297445;
    public static final int time = 2131297454;
    public static final int title = 2131297464;
    public static final int titleDividerNoCustom = 2131297468;
    public static final int title_template = 2131297471;
    public static final int toolbar_title_appname = 2131297473;
    public static final int toolbar_title_view = 2131297474;
    public static final int top = 2131297475;
    public static final int topPanel = 2131297476;
    public static final int touch_outside = 2131297478;
    public static final int transition_current_scene = 2131297491;
    public static final int transition_layout_save = 2131297492;
    public static final int transition_position = 2131297493;
    public static final int transition_scene_layoutid_cache = 2131297494;
    public static final int transition_transform = 2131297495;
    /**
     * Third blank final; its value 2131297497 fills the slot after transition_transform at
     * 2131297495 and before unchecked at 2131297498, leaving 2131297496 unused.
     */
    public static final int tv_empty_tips;
    public static final int unchecked = 2131297498;
    public static final int uniform = 2131297499;
    public static final int unlabeled = 2131297500;
    public static final int up = 2131297501;
    /**
     * Jumps from 2131297501 to 2131297565, leaving 63 values unused; the last entries below are
     * likewise spaced apart.
     */
    public static final int view_offset_helper = 2131297565;
    public static final int view_type_empty_builder = 2131297566;
    public static final int view_type_header_builder = 2131297567;
    public static final int view_type_loadmore_builder = 2131297568;
    public static final int visible = 2131297604;
    public static final int withinBounds = 2131297641;
    public static final int wrap_content = 2131297643;

    static {
        // Runs once during class initialization, which the first read of one of these three fields
        // triggers; a class that reads only the inlined constants never causes it to run. Each
        // blank final must be assigned here exactly once or compilation fails.
        activity_appbar_layout_id = 2131296342;
        activity_toolbar_id = 2131296346;
        tv_empty_tips = 2131297497;
    }
}
