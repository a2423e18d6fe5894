package com.firebase.ui.common;

public final class R {

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131624123;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296267;
    }

    public static final class layout {
        public static final int notification_action = 2131361858;
        public static final int notification_action_tombstone = 2131361859;
        public static final int notification_template_custom_big = 2131361866;
        public static final int notification_template_icon_group = 2131361867;
        public static final int notification_template_part_chronometer = 2131361871;
        public static final int notification_template_part_time = 2131361872;
    }

    public static final class id {
        public static final int action_container = 2131230739;
        public static final int action_divider = 2131230742;
        public static final int action_image = 2131230743;
        public static final int action_text = 2131230752;
        public static final int actions = 2131230753;
        public static final int async = 2131230765;
        public static final int blocking = 2131230771;
        public static final int chronometer = 2131230789;
        public static final int forever = 2131230837;
        public static final int icon = 2131230852;
        public static final int icon_group = 2131230853;
        public static final int info = 2131230858;
        public static final int italic = 2131230860;
        public static final int line1 = 2131230867;
        public static final int line3 = 2131230868;
        public static final int normal = 2131230891;
        public static final int notification_background = 2131230893;
        public static final int notification_main_column = 2131230894;
        public static final int notification_main_column_container = 2131230895;
        public static final int right_icon = 2131230926;
        public static final int right_side = 2131230927;
        public static final int text = 2131230985;
        public static final int text2 = 2131230986;
        public static final int time = 2131230998;
        public static final int title = 2131230999;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165343;
        public static final int notification_bg = 2131165344;
        public static final int notification_bg_low = 2131165345;
        public static final int notification_bg_low_normal = 2131165346;
        public static final int notification_bg_low_pressed = 2131165347;
        public static final int notification_bg_normal = 2131165348;
        public static final int notification_bg_normal_pressed = 2131165349;
        public static final int notification_icon_background = 2131165350;
        public static final int notification_template_icon_bg = 2131165351;
        public static final int notification_template_icon_low_bg = 2131165352;
        public static final int notification_tile_bg = 2131165353;
        public static final int notify_panel_notification_icon_bg = 2131165354;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099728;
        public static final int compat_button_inset_vertical_material = 2131099729;
        public static final int compat_button_padding_horizontal_material = 2131099730;
        public static final int compat_button_padding_vertical_material = 2131099731;
        public static final int compat_control_corner_material = 2131099732;
        public static final int notification_action_icon_size = 2131099798;
        public static final int notification_action_text_size = 2131099799;
        public static final int notification_big_circle_margin = 2131099800;
        public static final int notification_content_margin_start = 2131099801;
        public static final int notification_large_icon_height = 2131099802;
        public static final int notification_large_icon_width = 2131099803;
        public static final int notification_main_column_padding_top = 2131099804;
        public static final int notification_media_narrow_margin = 2131099805;
        public static final int notification_right_icon_size = 2131099806;
        public static final int notification_right_side_padding_top = 2131099807;
        public static final int notification_small_icon_background_padding = 2131099808;
        public static final int notification_small_icon_size_as_large = 2131099809;
        public static final int notification_subtext_size = 2131099810;
        public static final int notification_top_pad = 2131099811;
        public static final int notification_top_pad_large_text = 2131099812;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034213;
        public static final int notification_icon_bg_color = 2131034214;
        public static final int ripple_material_light = 2131034225;
        public static final int secondary_text_default_material_light = 2131034227;
    }

    public static final class attr {
        public static final int font = 2130903206;
        public static final int fontProviderAuthority = 2130903208;
        public static final int fontProviderCerts = 2130903209;
        public static final int fontProviderFetchStrategy = 2130903210;
        public static final int fontProviderFetchTimeout = 2130903211;
        public static final int fontProviderPackage = 2130903212;
        public static final int fontProviderQuery = 2130903213;
        public static final int fontStyle = 2130903214;
        public static final int fontWeight = 2130903215;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689766;
        public static final int TextAppearance_Compat_Notification_Info = 2131689767;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689769;
        public static final int TextAppearance_Compat_Notification_Time = 2131689772;
        public static final int TextAppearance_Compat_Notification_Title = 2131689774;
        public static final int Widget_Compat_NotificationActionContainer = 2131689892;
        public static final int Widget_Compat_NotificationActionText = 2131689893;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130903208, 2130903209, 2130903210, 2130903211, 2130903212, 2130903213};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130903206, 2130903214, 2130903215};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
