package androidx.work;

/**
 * Work's resource ID file.
 */
public final class R {
    private R() {
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] FontFamily = {
            2130903304, 2130903305, 2130903306, 2130903307,
            2130903308, 2130903309};

        public static final int[] FontFamilyFont = {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130903302,
            2130903310, 2130903311, 2130903312, 2130903710};

        /**
         * The index of fontProviderAuthority attribute in the {@link #FontFamily} attribute array
         */
        public static final int FontFamily_fontProviderAuthority = 0;

        /**
         * The index of fontProviderCerts attribute in the {@link #FontFamily} attribute array
         */
        public static final int FontFamily_fontProviderCerts = 1;

        /**
         * The index of fontProviderFetchStrategy attribute in the {@link #FontFamily} attribute
         * array
         */
        public static final int FontFamily_fontProviderFetchStrategy = 2;

        /**
         * The index of fontProviderFetchTimeout attribute in the {@link #FontFamily} attribute
         * array
         */
        public static final int FontFamily_fontProviderFetchTimeout = 3;

        /**
         * The index of fontProviderPackage attribute in the {@link #FontFamily} attribute
         * array
         */
        public static final int FontFamily_fontProviderPackage = 4;

        /**
         * The index of fontProviderQuery attribute in the {@link #FontFamily} attribute
         * array
         */
        public static final int FontFamily_fontProviderQuery = 5;

        /**
         * The index of android_font attribute in the {@link #FontFamilyFont} attribute
         * array
         */
        public static final int FontFamilyFont_android_font = 0;

        /**
         * The index of android_fontWeight attribute in the {@link #FontFamilyFont} attribute
         * array
         */
        public static final int FontFamilyFont_android_fontWeight = 1;

        /**
         * The index of android_fontStyle attribute in the {@link #FontFamilyFont} attribute
         * array
         */
        public static final int FontFamilyFont_android_fontStyle = 2;

        /**
         * The index of android_ttcIndex attribute in the {@link #FontFamilyFont} attribute
         * array
         */
        public static final int FontFamilyFont_android_ttcIndex = 3;

        /**
         * The index of android_fontVariationSettings attribute in the {@link #FontFamilyFont}
         * attribute array
         */
        public static final int FontFamilyFont_android_fontVariationSettings = 4;

        /**
         * The index of font attribute in the {@link #FontFamilyFont} attribute
         * array
         */
        public static final int FontFamilyFont_font = 5;

        /**
         * The index of fontStyle attribute in the {@link #FontFamilyFont} attribute
         * array
         */
        public static final int FontFamilyFont_fontStyle = 6;

        /**
         * The index of fontVariationSettings attribute in the {@link #FontFamilyFont}
         * attribute array
         */
        public static final int FontFamilyFont_fontVariationSettings = 7;

        /**
         * The index of fontWeight attribute in the {@link #FontFamilyFont} attribute
         * array
         */
        public static final int FontFamilyFont_fontWeight = 8;

        /**
         * The index of ttcIndex attribute in the {@link #FontFamilyFont} attribute
         * array
         */
        public static final int FontFamilyFont_ttcIndex = 9;
    }

    /**
     * Style constants
     */
    public static final class style {
        private style() {
        }

        // Standard Notification text
        public static final int TextAppearance_Compat_Notification = 2131820864;
        public static final int TextAppearance_Compat_Notification_Info = 2131820865;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820867;
        public static final int TextAppearance_Compat_Notification_Time = 2131820870;
        public static final int TextAppearance_Compat_Notification_Title = 2131820872;
        public static final int Widget_Compat_NotificationActionContainer = 2131821046;
        public static final int Widget_Compat_NotificationActionText = 2131821047;
    }

    /**
     * String constants
     */
    public static final class string {
        private string() {
        }

        public static final int status_bar_notification_info_overflow = 2131755754;
    }

    /**
     * Layout constants
     */
    public static final class layout {
        private layout() {
        }

        // Standard Notification layouts
        public static final int notification_action = 2131427481;

        public static final int notification_action_tombstone = 2131427482;
        public static final int notification_template_custom_big = 2131427489;
        public static final int notification_template_icon_group = 2131427490;
        public static final int notification_template_part_chronometer = 2131427494;
        public static final int notification_template_part_time = 2131427495;
    }

    /**
     * Integer constants
     */
    public static final class integer {
        private integer() {
        }

        public static final int status_bar_notification_info_maxnum = 2131296274;
    }

    /**
     * ID Constants
     */
    public static final class id {
        private id() {
        }

        // Standard Notification IDs
        public static final int action_container = 2131230734;

        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_text = 2131230746;
        public static final int actions = 2131230747;
        public static final int async = 2131230761;
        public static final int blocking = 2131230783;
        public static final int chronometer = 2131230852;
        public static final int forever = 2131230946;
        public static final int icon = 2131230962;
        public static final int icon_group = 2131230963;
        public static final int info = 2131230981;
        public static final int italic = 2131230985;
        public static final int line1 = 2131231003;
        public static final int line3 = 2131231004;
        public static final int normal = 2131231049;
        public static final int notification_background = 2131231051;
        public static final int notification_main_column = 2131231052;
        public static final int notification_main_column_container = 2131231053;
        public static final int right_icon = 2131231145;
        public static final int right_side = 2131231146;
        public static final int text = 2131231237;
        public static final int text2 = 2131231238;
        public static final int time = 2131231249;
        public static final int title = 2131231252;
    }

    /**
     * Drawable constants
     */
    public static final class drawable {
        private drawable() {
        }

        public static final int notification_action_background = 2131165509;

        // Standard Notification drawables
        public static final int notification_bg = 2131165510;

        public static final int notification_bg_low = 2131165511;
        public static final int notification_bg_low_normal = 2131165512;
        public static final int notification_bg_low_pressed = 2131165513;
        public static final int notification_bg_normal = 2131165514;
        public static final int notification_bg_normal_pressed = 2131165515;
        public static final int notification_icon_background = 2131165516;
        public static final int notification_template_icon_bg = 2131165517;
        public static final int notification_template_icon_low_bg = 2131165518;
        public static final int notification_tile_bg = 2131165519;
        public static final int notify_panel_notification_icon_bg = 2131165520;
    }

    /**
     * Dimen constants
     */
    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131099762;
        public static final int compat_button_inset_vertical_material = 2131099763;
        public static final int compat_button_padding_horizontal_material = 2131099764;
        public static final int compat_button_padding_vertical_material = 2131099765;
        public static final int compat_control_corner_material = 2131099766;

        // work Notification dimens
        public static final int notification_action_icon_size = 2131099900;

        public static final int notification_action_text_size = 2131099901;
        public static final int notification_big_circle_margin = 2131099902;
        public static final int notification_content_margin_start = 2131099903;
        public static final int notification_large_icon_height = 2131099904;
        public static final int notification_large_icon_width = 2131099905;
        public static final int notification_main_column_padding_top = 2131099906;
        public static final int notification_media_narrow_margin = 2131099907;
        public static final int notification_right_icon_size = 2131099908;
        public static final int notification_right_side_padding_top = 2131099909;
        public static final int notification_small_icon_background_padding = 2131099910;
        public static final int notification_small_icon_size_as_large = 2131099911;
        public static final int notification_subtext_size = 2131099912;
        public static final int notification_top_pad = 2131099913;
        public static final int notification_top_pad_large_text = 2131099914;
    }

    /**
     * Color constants
     */
    public static final class color {
        private color() {
        }

        // work Notification colors
        public static final int notification_action_color_filter = 2131034332;

        public static final int notification_icon_bg_color = 2131034333;
        public static final int ripple_material_light = 2131034359;
        public static final int secondary_text_default_material_light = 2131034362;
    }

    /**
     * Boolean constants
     */
    public static final class bool {
        private bool() {
        }

        public static final int enable_system_job_service_default = 2130968583;

        public static final int enable_system_alarm_service_default = 2130968582;

        public static final int abc_action_bar_embed_tabs = 2130968576;
        public static final int workmanager_test_configuration = 2130968585;
    }

    public static final class attr {

        private attr() {
        }

        public static final int font = 2130903302;
        public static final int fontProviderAuthority = 2130903304;
        public static final int fontProviderCerts = 2130903305;
        public static final int fontProviderFetchStrategy = 2130903306;
        public static final int fontProviderFetchTimeout = 2130903307;
        public static final int fontProviderPackage = 2130903308;
        public static final int fontProviderQuery = 2130903309;
        public static final int fontStyle = 2130903310;
        public static final int fontWeight = 2130903312;
    }
}
