package io.unico.liveness.sdk;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int backgroundAlpha = 2130903106;
        public static final int backgroundColor = 2130903107;
        public static final int closeIcon = 2130903168;
        public static final int cornerRadius = 2130903203;
        public static final int geometryType = 2130903290;
        public static final int gradientColor = 2130903292;
        public static final int letterSpacing = 2130903390;
        public static final int ozCenterHintStyle = 2130903480;
        public static final int ozDialogStyle = 2130903481;
        public static final int ozFrameStyle = 2130903482;
        public static final int ozToolbarStyle = 2130903483;
        public static final int ozVersionTextStyle = 2130903484;
        public static final int strokeColorFaceInFrame = 2130903573;
        public static final int strokeColorFaceOutOfFrame = 2130903574;
        public static final int strokeWidth = 2130903575;
        public static final int style = 2130903576;
        public static final int textSize = 2130903615;
        public static final int versionTextAlpha = 2130903670;
        public static final int versionTextColor = 2130903671;
        public static final int versionTextSize = 2130903672;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int ic_default_close = 2131165379;
        public static final int oz_default_logo = 2131165399;

        private drawable() {
        }
    }

    public static final class string {
        public static final int action_blink_go = 2131755140;
        public static final int action_head_down_go = 2131755144;
        public static final int action_head_left_go = 2131755145;
        public static final int action_head_right_go = 2131755146;
        public static final int action_head_up_go = 2131755147;
        public static final int action_hint_OK_intermediate = 2131755148;
        public static final int action_hint_blink = 2131755149;
        public static final int action_hint_blink_or_underexposed_face = 2131755150;
        public static final int action_hint_blur = 2131755151;
        public static final int action_hint_bright_background = 2131755152;
        public static final int action_hint_dark_background = 2131755153;
        public static final int action_hint_license_check_after_capture = 2131755154;
        public static final int action_hint_low_confidence = 2131755155;
        public static final int action_hint_mask_or_glasses = 2131755156;
        public static final int action_hint_move_away = 2131755157;
        public static final int action_hint_move_closer = 2131755158;
        public static final int action_hint_no_face = 2131755159;
        public static final int action_hint_no_face_and_dark = 2131755160;
        public static final int action_hint_nonuniform_lighting = 2131755161;
        public static final int action_hint_not_centered = 2131755162;
        public static final int action_hint_not_central_x = 2131755163;
        public static final int action_hint_not_central_y = 2131755164;
        public static final int action_hint_not_frontal_down = 2131755165;
        public static final int action_hint_not_frontal_left_right = 2131755166;
        public static final int action_hint_not_frontal_up = 2131755167;
        public static final int action_hint_object_on_face = 2131755168;
        public static final int action_hint_object_or_blur = 2131755169;
        public static final int action_hint_object_or_light_or_shadow_on_face = 2131755170;
        public static final int action_hint_object_or_overexposed_face = 2131755171;
        public static final int action_hint_object_or_underexposed_face = 2131755172;
        public static final int action_hint_overexposed_face = 2131755173;
        public static final int action_hint_overexposed_face_and_background = 2131755174;
        public static final int action_hint_overexposed_face_and_dark_background = 2131755175;
        public static final int action_hint_smile = 2131755176;
        public static final int action_hint_smile_later = 2131755177;
        public static final int action_hint_too_close = 2131755178;
        public static final int action_hint_too_far = 2131755179;
        public static final int action_hint_too_many_faces = 2131755180;
        public static final int action_hint_underexposed_face = 2131755181;
        public static final int action_repeat = 2131755183;
        public static final int action_scan_go = 2131755184;
        public static final int action_smile_go = 2131755186;
        public static final int action_zoom_in_go = 2131755187;
        public static final int action_zoom_out_go = 2131755188;
        public static final int alert_dialog_fail_action_title = 2131755189;
        public static final int camera_configuration_not_supported = 2131755198;
        public static final int camera_error = 2131755199;
        public static final int demo_folder_link_hint = 2131755220;
        public static final int license_disables_liveness_error = 2131755253;
        public static final int look_at_screen = 2131755254;
        public static final int more_than_one_face = 2131755256;
        public static final int network_upload_status_done = 2131755257;
        public static final int network_upload_status_done_image = 2131755258;
        public static final int network_upload_status_failed = 2131755259;
        public static final int network_upload_status_failed_image = 2131755260;
        public static final int network_upload_status_processing = 2131755261;
        public static final int network_upload_status_processing_image = 2131755262;
        public static final int no_front_camera_error = 2131755264;
        public static final int no_main_camera_error = 2131755265;
        public static final int number_of_attempts_exhausted = 2131755266;
        public static final int oz_gp_unavailable_error = 2131755267;
        public static final int preparing_timeout = 2131755268;
        public static final int sdk_name = 2131755271;
        public static final int unknown_error = 2131755289;

        private string() {
        }
    }

    public static final class id {
        public static final int centerHint = 2131296395;
        public static final int clearButton = 2131296403;
        public static final int frame_view = 2131296489;
        public static final int ib_close = 2131296509;
        public static final int ll_antiscam = 2131296559;
        public static final int logText = 2131296561;
        public static final int logo = 2131296562;
        public static final int lottie_antiscam = 2131296563;
        public static final int lottie_view = 2131296565;
        public static final int oval = 2131296607;
        public static final int preview = 2131296622;
        public static final int previewX = 2131296624;
        public static final int rectangle = 2131296644;
        public static final int scrollView = 2131296672;
        public static final int status_bar = 2131296722;
        public static final int toolbar = 2131296757;
        public static final int tv_antiscam = 2131296764;
        public static final int tv_title = 2131296766;
        public static final int versionText = 2131296774;
        public static final int viewLog = 2131296776;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_action = 2131492892;
        public static final int activity_log = 2131492897;

        private layout() {
        }
    }

    public static final class raw {
        public static final int accessories = 2131689472;
        public static final int antiscam_flashing = 2131689473;
        public static final int arrow_down = 2131689474;
        public static final int arrow_left = 2131689475;
        public static final int arrow_right = 2131689476;
        public static final int arrow_up = 2131689477;
        public static final int close_eye = 2131689478;
        public static final int fade_down = 2131689479;
        public static final int fade_left = 2131689480;
        public static final int fade_right = 2131689481;
        public static final int fade_up = 2131689482;
        public static final int from_smile = 2131689485;
        public static final int isrgrootx1 = 2131689486;
        public static final int light_off = 2131689487;
        public static final int light_on = 2131689488;
        public static final int open_eye = 2131689489;
        public static final int open_eye_wide = 2131689490;
        public static final int to_smile = 2131689491;
        public static final int zoom_in = 2131689492;
        public static final int zoom_out = 2131689493;

        private raw() {
        }
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int center_hint_background_color = 2131034163;
        public static final int color_surface = 2131034180;
        public static final int flash_color = 2131034215;
        public static final int gradient_primary_color = 2131034219;
        public static final int gradient_secondary_color = 2131034220;
        public static final int green = 2131034223;
        public static final int icons_color = 2131034226;
        public static final int outside_background_color = 2131034247;
        public static final int oval_stroke_color = 2131034248;
        public static final int primary_color = 2131034249;
        public static final int red = 2131034258;
        public static final int text_color = 2131034276;
        public static final int version_text_color = 2131034298;
        public static final int white = 2131034300;

        private color() {
        }
    }

    public static final class style {
        public static final int Sdk_Main_Theme = 2131820737;
        public static final int Sdk_Text_Primary = 2131820738;
        public static final int Sdk_Text_Version = 2131820739;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] OzCenterHintCustomization = {16842902, 16842903, 16842904, 2130903390, 2130903576, 2130903615};
        public static final int OzCenterHintCustomization_android_textColor = 2;
        public static final int OzCenterHintCustomization_android_textStyle = 1;
        public static final int OzCenterHintCustomization_android_typeface = 0;
        public static final int OzCenterHintCustomization_letterSpacing = 3;
        public static final int OzCenterHintCustomization_style = 4;
        public static final int OzCenterHintCustomization_textSize = 5;
        public static final int[] OzDialogCustomization = {2130903576};
        public static final int OzDialogCustomization_style = 0;
        public static final int[] OzFaceFrameCustomization = {2130903106, 2130903107, 2130903203, 2130903290, 2130903292, 2130903573, 2130903574, 2130903575};
        public static final int OzFaceFrameCustomization_backgroundAlpha = 0;
        public static final int OzFaceFrameCustomization_backgroundColor = 1;
        public static final int OzFaceFrameCustomization_cornerRadius = 2;
        public static final int OzFaceFrameCustomization_geometryType = 3;
        public static final int OzFaceFrameCustomization_gradientColor = 4;
        public static final int OzFaceFrameCustomization_strokeColorFaceInFrame = 5;
        public static final int OzFaceFrameCustomization_strokeColorFaceOutOfFrame = 6;
        public static final int OzFaceFrameCustomization_strokeWidth = 7;
        public static final int[] OzStyle = {2130903480, 2130903481, 2130903482, 2130903483, 2130903484};
        public static final int OzStyle_ozCenterHintStyle = 0;
        public static final int OzStyle_ozDialogStyle = 1;
        public static final int OzStyle_ozFrameStyle = 2;
        public static final int OzStyle_ozToolbarStyle = 3;
        public static final int OzStyle_ozVersionTextStyle = 4;
        public static final int[] OzToolbarCustomization = {16842904, 16842964, 2130903168};
        public static final int OzToolbarCustomization_android_background = 1;
        public static final int OzToolbarCustomization_android_textColor = 0;
        public static final int OzToolbarCustomization_closeIcon = 2;
        public static final int[] OzVersionTextCustomization = {16842902, 16842903, 2130903576, 2130903670, 2130903671, 2130903672};
        public static final int OzVersionTextCustomization_android_textStyle = 1;
        public static final int OzVersionTextCustomization_android_typeface = 0;
        public static final int OzVersionTextCustomization_style = 2;
        public static final int OzVersionTextCustomization_versionTextAlpha = 3;
        public static final int OzVersionTextCustomization_versionTextColor = 4;
        public static final int OzVersionTextCustomization_versionTextSize = 5;

        private styleable() {
        }
    }
}
