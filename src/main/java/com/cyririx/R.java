package com.cyririx;

public final class R {

    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int circleCrop = 2130771973;
        public static final int imageAspectRatio = 2130771972;
        public static final int imageAspectRatioAdjust = 2130771971;
    }

    public static final class array {
        public static final int servers = 2131099648;
    }

    public static final class bool {
        public static final int isTablet = 2131034112;
    }

    public static final class drawable {
        public static final int bg = 2130837504;
        public static final int btn_no = 2130837505;
        public static final int btn_ok = 2130837506;
        public static final int btn_yes = 2130837507;
        public static final int camera_btn = 2130837508;
        public static final int capture_btn = 2130837509;
        public static final int dialog_background = 2130837510;
        public static final int fb_btn = 2130837511;
        public static final int gallery_btn = 2130837512;
        public static final int ic_launcher = 2130837513;
        public static final int instagram_btn = 2130837514;
        public static final int logo = 2130837515;
        public static final int next_btn = 2130837516;
        public static final int prev_btn = 2130837517;
        public static final int save_btn = 2130837518;
        public static final int share_btn = 2130837519;
        public static final int skin1 = 2130837520;
        public static final int skin10 = 2130837521;
        public static final int skin11 = 2130837522;
        public static final int skin12 = 2130837523;
        public static final int skin13 = 2130837524;
        public static final int skin14 = 2130837525;
        public static final int skin15 = 2130837526;
        public static final int skin2 = 2130837527;
        public static final int skin3 = 2130837528;
        public static final int skin4 = 2130837529;
        public static final int skin5 = 2130837530;
        public static final int skin6 = 2130837531;
        public static final int skin7 = 2130837532;
        public static final int skin8 = 2130837533;
        public static final int skin9 = 2130837534;
        public static final int swap_camera_btn = 2130837535;
        public static final int twiter_btn = 2130837536;
        public static final int unityads_background_button_pause = 2130837537;
        public static final int unityads_icon_play = 2130837538;
        public static final int unityads_icon_speaker_base = 2130837539;
        public static final int unityads_icon_speaker_triangle = 2130837540;
        public static final int unityads_icon_speaker_waves = 2130837541;
    }

    public static final class dimen {
        public static final int gridItemSize = 2131165184;
    }

    public static final class id {
        public static final int NextImageView = 2131361808;
        public static final int PrevImageView = 2131361807;
        public static final int adView = 2131361805;
        public static final int adjust_height = 2131361792;
        public static final int adjust_width = 2131361793;
        public static final int adsdkContent = 2131361800;
        public static final int blackContainerR = 2131361795;
        public static final int button_camera = 2131361803;
        public static final int button_gallery = 2131361802;
        public static final int captureButton = 2131361809;
        public static final int captureLinearLayout = 2131361804;
        public static final int containerR = 2131361796;
        public static final int facebookImageView = 2131361814;
        public static final int image = 2131361799;
        public static final int imageContentRelativeLayout = 2131361810;
        public static final int imageView = 2131361797;
        public static final int image_logo = 2131361801;
        public static final int instagramImageView = 2131361816;
        public static final int none = 2131361794;
        public static final int photographyImageView = 2131361811;
        public static final int saveGalleryImageView = 2131361817;
        public static final int shareImageView = 2131361818;
        public static final int shareLayout = 2131361813;
        public static final int skinSelectorRelativeLayout = 2131361812;
        public static final int swapCameraImageView = 2131361806;
        public static final int tekst = 2131361798;
        public static final int twitterImageView = 2131361815;
        public static final int unityAdsAudioToggleView = 2131361829;
        public static final int unityAdsMuteButtonSpeakerWaves = 2131361819;
        public static final int unityAdsMuteButtonSpeakerX = 2131361820;
        public static final int unityAdsPauseButton = 2131361821;
        public static final int unityAdsVideoBufferingText = 2131361824;
        public static final int unityAdsVideoCountDown = 2131361825;
        public static final int unityAdsVideoSkipText = 2131361823;
        public static final int unityAdsVideoTimeLeftPrefix = 2131361826;
        public static final int unityAdsVideoTimeLeftSuffix = 2131361828;
        public static final int unityAdsVideoTimeLeftText = 2131361827;
        public static final int unityAdsVideoView = 2131361822;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131230720;
    }

    public static final class layout {
        public static final int activity_cmsinterstitial = 2130903040;
        public static final int custom_progress_dialog = 2130903041;
        public static final int grid_item = 2130903042;
        public static final int home_activity = 2130903043;
        public static final int overlay_skin = 2130903044;
        public static final int photo_show_activity = 2130903045;
        public static final int unityads_button_audio_toggle = 2130903046;
        public static final int unityads_button_pause = 2130903047;
        public static final int unityads_view_video_paused = 2130903048;
        public static final int unityads_view_video_play = 2130903049;
    }

    public static final class string {
        public static final int CMSfromServer = 2130968577;
        public static final int ImageSavedToGalleryMessage = 2130968578;
        public static final int accept = 2130968579;
        public static final int app_name = 2130968580;
        public static final int auth_google_play_services_client_facebook_display_name = 2130968581;
        public static final int auth_google_play_services_client_google_display_name = 2130968582;
        public static final int banner_get_it = 2130968583;
        public static final int cameraNotFound = 2130968584;
        public static final int cantCreateDirectory = 2130968585;
        public static final int cmsCurrentTimeAddress = 2130968586;
        public static final int cmsGetAllAdvertsAddress = 2130968587;
        public static final int cmsGetCrossPromotions = 2130968588;
        public static final int cmsGetOptionAddress = 2130968589;
        public static final int cmsIdsForGroupAddress = 2130968590;
        public static final int cmsSendEventsAddress = 2130968591;
        public static final int cmsVersionName = 2130968592;
        public static final int cms_app_exit = 2130968593;
        public static final int cms_app_start = 2130968594;
        public static final int cms_banner = 2130968595;
        public static final int cms_click = 2130968596;
        public static final int cms_save_or_share = 2130968597;
        public static final int cms_stickeez = 2130968598;
        public static final int common_google_play_services_unknown_issue = 2130968576;
        public static final int create_calendar_message = 2130968599;
        public static final int create_calendar_title = 2130968600;
        public static final int decline = 2130968601;
        public static final int deletePhoto = 2130968602;
        public static final int failedToOpenCamera = 2130968603;
        public static final int fb_not_installed = 2130968604;
        public static final int getImageFromGalleryError = 2130968605;
        public static final int imageAlreadySaved = 2130968606;
        public static final int imageSaved = 2130968607;
        public static final int instagram_not_installed = 2130968608;
        public static final int processingDialogMessage = 2130968609;
        public static final int store_picture_message = 2130968610;
        public static final int store_picture_title = 2130968611;
        public static final int twitter_not_installed = 2130968612;
        public static final int unityads_buffering_text = 2130968613;
        public static final int unityads_default_video_length_text = 2130968614;
        public static final int unityads_lib_name = 2130968615;
        public static final int unityads_mute_character = 2130968616;
        public static final int unityads_skip_video_prefix = 2130968617;
        public static final int unityads_skip_video_suffix = 2130968618;
        public static final int unityads_skip_video_text = 2130968619;
        public static final int unityads_tap_to_continue = 2130968620;
        public static final int unityads_video_end_prefix = 2130968621;
        public static final int unityads_video_end_suffix = 2130968622;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
        public static final int Theme_FullScreen = 2131296258;
        public static final int Theme_IAPTheme = 2131296259;
        public static final int Theme_Transparent = 2131296260;
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] LoadingImageView = {R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
    }
}
