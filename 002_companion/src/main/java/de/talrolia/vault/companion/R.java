package de.talrolia.vault.companion;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int colorAccent = 2130771968;
        public static final int colorPrimary = 2130771969;
        public static final int colorPrimaryDark = 2130771970;
        public static final int ic_launcher_settings_background = 2130771971;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher_account_foreground = 2130837504;
        public static final int ic_launcher_background = 2130837505;
        public static final int ic_launcher_cloud_foreground = 2130837506;
        public static final int ic_launcher_file_foreground = 2130837507;
        public static final int ic_launcher_foreground = 2130837508;
        public static final int ic_launcher_headset_foreground = 2130837509;
        public static final int ic_launcher_laptop_foreground = 2130837510;
        public static final int ic_launcher_settings_foreground = 2130837511;
        public static final int ic_launcher_shopping_foreground = 2130837512;

        private drawable() {
        }
    }

    /**
     * Contains constants for all application icons.
     */
    public static final class mipmap {
        public static final int ic_airplane = 2130903040;
        public static final int ic_airplane_background = 2130903041;
        public static final int ic_airplane_foreground = 2130903042;
        public static final int ic_airplane_round = 2130903043;
        public static final int ic_backpack = 2130903044;
        public static final int ic_backpack_background = 2130903045;
        public static final int ic_backpack_foreground = 2130903046;
        public static final int ic_backpack_round = 2130903047;
        public static final int ic_battery = 2130903048;
        public static final int ic_battery_background = 2130903049;
        public static final int ic_battery_foreground = 2130903050;
        public static final int ic_battery_round = 2130903051;
        public static final int ic_body = 2130903052;
        public static final int ic_body_background = 2130903053;
        public static final int ic_body_foreground = 2130903054;
        public static final int ic_body_round = 2130903055;
        public static final int ic_buddha = 2130903056;
        public static final int ic_buddha_background = 2130903057;
        public static final int ic_buddha_foreground = 2130903058;
        public static final int ic_buddha_round = 2130903059;
        public static final int ic_checklist = 2130903060;
        public static final int ic_checklist_background = 2130903061;
        public static final int ic_checklist_foreground = 2130903062;
        public static final int ic_checklist_round = 2130903063;
        public static final int ic_coins = 2130903064;
        public static final int ic_coins_background = 2130903065;
        public static final int ic_coins_foreground = 2130903066;
        public static final int ic_coins_round = 2130903067;
        public static final int ic_crossed_eye = 2130903068;
        public static final int ic_crossed_eye_background = 2130903069;
        public static final int ic_crossed_eye_foreground = 2130903070;
        public static final int ic_crossed_eye_round = 2130903071;
        public static final int ic_crypto_currency = 2130903072;
        public static final int ic_crypto_currency_background = 2130903073;
        public static final int ic_crypto_currency_foreground = 2130903074;
        public static final int ic_crypto_currency_round = 2130903075;
        public static final int ic_diagram = 2130903076;
        public static final int ic_diagram_background = 2130903077;
        public static final int ic_diagram_foreground = 2130903078;
        public static final int ic_diagram_rising = 2130903079;
        public static final int ic_diagram_rising_background = 2130903080;
        public static final int ic_diagram_rising_foreground = 2130903081;
        public static final int ic_diagram_rising_round = 2130903082;
        public static final int ic_diagram_round = 2130903083;
        public static final int ic_dress = 2130903084;
        public static final int ic_dress_background = 2130903085;
        public static final int ic_dress_foreground = 2130903086;
        public static final int ic_dress_round = 2130903087;
        public static final int ic_euro = 2130903088;
        public static final int ic_euro_background = 2130903089;
        public static final int ic_euro_foreground = 2130903090;
        public static final int ic_euro_round = 2130903091;
        public static final int ic_footsteps = 2130903092;
        public static final int ic_footsteps_background = 2130903093;
        public static final int ic_footsteps_foreground = 2130903094;
        public static final int ic_footsteps_round = 2130903095;
        public static final int ic_fruits = 2130903096;
        public static final int ic_fruits_background = 2130903097;
        public static final int ic_fruits_foreground = 2130903098;
        public static final int ic_fruits_round = 2130903099;
        public static final int ic_heart_frequence = 2130903100;
        public static final int ic_heart_frequence_background = 2130903101;
        public static final int ic_heart_frequence_foreground = 2130903102;
        public static final int ic_heart_frequence_round = 2130903103;
        public static final int ic_hourglass = 2130903104;
        public static final int ic_hourglass_background = 2130903105;
        public static final int ic_hourglass_foreground = 2130903106;
        public static final int ic_hourglass_round = 2130903107;
        public static final int ic_human_brain = 2130903108;
        public static final int ic_human_brain_background = 2130903109;
        public static final int ic_human_brain_foreground = 2130903110;
        public static final int ic_human_brain_round = 2130903111;
        public static final int ic_key = 2130903112;
        public static final int ic_key_background = 2130903113;
        public static final int ic_key_foreground = 2130903114;
        public static final int ic_key_round = 2130903115;
        public static final int ic_launcher = 2130903116;
        public static final int ic_launcher_account = 2130903117;
        public static final int ic_launcher_account_background = 2130903118;
        public static final int ic_launcher_account_round = 2130903119;
        public static final int ic_launcher_background = 2130903120;
        public static final int ic_launcher_cloud = 2130903121;
        public static final int ic_launcher_cloud_background = 2130903122;
        public static final int ic_launcher_cloud_round = 2130903123;
        public static final int ic_launcher_file = 2130903124;
        public static final int ic_launcher_file_background = 2130903125;
        public static final int ic_launcher_file_round = 2130903126;
        public static final int ic_launcher_headset = 2130903127;
        public static final int ic_launcher_headset_background = 2130903128;
        public static final int ic_launcher_headset_round = 2130903129;
        public static final int ic_launcher_laptop = 2130903130;
        public static final int ic_launcher_laptop_background = 2130903131;
        public static final int ic_launcher_laptop_round = 2130903132;
        public static final int ic_launcher_round = 2130903133;
        public static final int ic_launcher_settings = 2130903134;
        public static final int ic_launcher_settings_round = 2130903135;
        public static final int ic_launcher_shopping = 2130903136;
        public static final int ic_launcher_shopping_background = 2130903137;
        public static final int ic_launcher_shopping_round = 2130903138;
        public static final int ic_lense = 2130903139;
        public static final int ic_lense_background = 2130903140;
        public static final int ic_lense_foreground = 2130903141;
        public static final int ic_lense_round = 2130903142;
        public static final int ic_masks = 2130903143;
        public static final int ic_masks_background = 2130903144;
        public static final int ic_masks_foreground = 2130903145;
        public static final int ic_masks_round = 2130903146;
        public static final int ic_math_computation = 2130903147;
        public static final int ic_math_computation_background = 2130903148;
        public static final int ic_math_computation_foreground = 2130903149;
        public static final int ic_math_computation_round = 2130903150;
        public static final int ic_metronom = 2130903151;
        public static final int ic_metronom_background = 2130903152;
        public static final int ic_metronom_foreground = 2130903153;
        public static final int ic_metronom_round = 2130903154;
        public static final int ic_muffin = 2130903155;
        public static final int ic_muffin_background = 2130903156;
        public static final int ic_muffin_foreground = 2130903157;
        public static final int ic_muffin_round = 2130903158;
        public static final int ic_music_symbol = 2130903159;
        public static final int ic_music_symbol_background = 2130903160;
        public static final int ic_music_symbol_foreground = 2130903161;
        public static final int ic_music_symbol_round = 2130903162;
        public static final int ic_road = 2130903163;
        public static final int ic_road_background = 2130903164;
        public static final int ic_road_foreground = 2130903165;
        public static final int ic_road_round = 2130903166;
        public static final int ic_weather = 2130903167;
        public static final int ic_weather_background = 2130903168;
        public static final int ic_weather_foreground = 2130903169;
        public static final int ic_weather_round = 2130903170;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2130968576;
        public static final int app_shared_uid_label = 2130968577;

        private string() {
        }
    }
}
