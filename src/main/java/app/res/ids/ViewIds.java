/*
 * Declares a fixed set of named int constants and nothing else. Each field is a compile-time
 * constant, so Java copies its value into every class that reads it. A changed value therefore
 * takes effect in those classes only after they are recompiled.
 */
package app.res.ids;

public final class ViewIds {
    /**
     * Values rise strictly from top to bottom in step with the alphabetical order of the names, so
     * no two names share a value. Placing new entries in that order keeps a clash easy to spot.
     */
    public static final int action_bar = 2131296305;
    public static final int action_bar_activity_content = 2131296306;
    public static final int action_bar_container = 2131296307;
    public static final int action_bar_root = 2131296308;
    public static final int action_bar_spinner = 2131296309;
    public static final int action_bar_subtitle = 2131296310;
    public static final int action_bar_title = 2131296311;
    /**
     * Values are not contiguous: the numbers skipped between action_bar_title and
     * action_container, and at other gaps, are not named here.
     */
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
    public static final int activity_chooser_view_content = 2131296343;
    public static final int add = 2131296347;
    public static final int alertTitle = 2131296389;
    public static final int async = 2131296425;
    public static final int blocking = 2131296454;
    public static final int bottom = 2131296488;
    public static final int buttonPanel = 2131296517;
    public static final int checkbox = 2131296579;
    public static final int chronometer = 2131296593;
    public static final int content = 2131296617;
    public static final int contentPanel = 2131296618;
    public static final int custom = 2131296624;
    public static final int customPanel = 2131296625;
    public static final int decor_content_parent = 2131296643;
    public static final int default_activity_button = 2131296644;
    public static final int edit_query = 2131296668;
    public static final int end = 2131296671;
    public static final int expand_activities_button = 2131296679;
    public static final int expanded_menu = 2131296680;
    public static final int forever = 2131296722;
    public static final int group_divider = 2131296744;
    public static final int home = 2131296751;
    public static final int icon = 2131296754;
    public static final int icon_group = 2131296755;
    /**
     * The loading-layout names are split apart: this one sorts under id_, while its three
     * companions further down sort under loading_layout_ and hold consecutive values.
     */
    public static final int id_loading_layout = 2131296756;
    public static final int image = 2131296758;
    public static final int info = 2131296798;
    public static final int italic = 2131296855;
    public static final int item_touch_helper_previous_elevation = 2131296859;
    public static final int left = 2131296868;
    public static final int line1 = 2131296870;
    public static final int line3 = 2131296871;
    public static final int listMode = 2131296874;
    public static final int list_item = 2131296875;
    public static final int loading_layout_icon = 2131296885;
    public static final int loading_layout_progressbar = 2131296886;
    public static final int loading_layout_textview = 2131296887;
    public static final int message = 2131296985;
    public static final int multiply = 2131297026;
    public static final int none = 2131297031;
    public static final int normal = 2131297032;
    public static final int notification_background = 2131297033;
    public static final int notification_main_column = 2131297034;
    public static final int notification_main_column_container = 2131297035;
    public static final int parentPanel = 2131297051;
    public static final int progress_circular = 2131297171;
    public static final int progress_horizontal = 2131297172;
    public static final int radio = 2131297183;
    public static final int right = 2131297209;
    public static final int right_icon = 2131297210;
    public static final int right_side = 2131297211;
    public static final int screen = 2131297220;
    public static final int scrollIndicatorDown = 2131297222;
    public static final int scrollIndicatorUp = 2131297223;
    public static final int scrollView = 2131297224;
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
    public static final int shortcut = 2131297285;
    public static final int spacer = 2131297304;
    public static final int split_action_bar = 2131297305;
    public static final int src_atop = 2131297308;
    public static final int src_in = 2131297309;
    public static final int src_over = 2131297310;
    public static final int start = 2131297312;
    public static final int submenuarrow = 2131297329;
    public static final int submit_area = 2131297330;
    public static final int tabMode = 2131297409;
    public static final int tag_transition_group = 2131297417;
    public static final int tag_unhandled_key_event_manager = 2131297418;
    public static final int tag_unhandled_key_listeners = 2131297419;
    public static final int text = 2131297432;
    public static final int text2 = 2131297433;
    public static final int textSpacerNoButtons = 2131297435;
    public static final int textSpacerNoTitle = 2131297436;
    public static final int time = 2131297454;
    public static final int title = 2131297464;
    public static final int titleDividerNoCustom = 2131297468;
    public static final int title_template = 2131297471;
    public static final int top = 2131297475;
    public static final int topPanel = 2131297476;
    public static final int uniform = 2131297499;
    public static final int up = 2131297501;
    /**
     * The three view_type_ names hold consecutive values, and wrap_content follows well apart from
     * them.
     */
    public static final int view_type_empty_builder = 2131297566;
    public static final int view_type_header_builder = 2131297567;
    public static final int view_type_loadmore_builder = 2131297568;
    /**
     * This is the last and largest value, so any new name sorting after wrap_content belongs below
     * it.
     */
    public static final int wrap_content = 2131297643;
}
