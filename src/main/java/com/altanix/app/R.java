package com.altanix.app;

public final class R {
  private R() {}

  public static final class color {
    public static int colorPrimary = 2131099718;

    public static int colorPrimaryDark = 2131099719;

    public static int iconBackground = 2131099851;

    public static int notification_icon_color = 2131100484;

    private color() {}
  }

  public static final class drawable {
    public static int assets_gif_customactivityindicator = 2131230862;

    public static int assets_icons_coinicon = 2131230863;

    public static int assets_icons_gem = 2131230864;

    public static int assets_images_acceptinviteavatar = 2131230865;

    public static int assets_images_accesstomedia = 2131230866;

    public static int assets_images_account_achievementsbannerbackground = 2131230867;

    public static int assets_images_account_mailboxbannerbackground = 2131230868;

    public static int assets_images_accountbabydog = 2131230869;

    public static int assets_images_achievementbanner = 2131230870;

    public static int assets_images_baby = 2131230871;

    public static int assets_images_birthicon = 2131230872;

    public static int assets_images_catpet = 2131230873;

    public static int assets_images_childborn = 2131230874;

    public static int assets_images_childexpecting = 2131230875;

    public static int assets_images_dogpet = 2131230876;

    public static int assets_images_feedbackstar = 2131230877;

    public static int assets_images_freepremiumbanner = 2131230878;

    public static int assets_images_hearts_groupofhearts = 2131230879;

    public static int assets_images_hearts_heartincorner = 2131230880;

    public static int assets_images_invitebanner = 2131230881;

    public static int assets_images_invitereminderavatar = 2131230882;

    public static int assets_images_invitezooavatar = 2131230883;

    public static int assets_images_otherpet = 2131230884;

    public static int assets_images_pandagem = 2131230885;

    public static int assets_images_partnerslogos_lblogosplash = 2131230886;

    public static int assets_images_partnerslogos_pregnancyandnewbornlogosplash = 2131230887;

    public static int assets_images_partnerslogos_stateofkidlogosplash = 2131230888;

    public static int assets_images_partnerslogos_superpharmlogosplash = 2131230889;

    public static int assets_images_partnerslogos_trepsilogosplash = 2131230890;

    public static int assets_images_partnerslogos_zoologosplash = 2131230891;

    public static int assets_images_popuppaywallredirectachievements = 2131230892;

    public static int assets_images_popuppaywallredirectalbums = 2131230893;

    public static int assets_images_popuppaywallredirectaudio = 2131230894;

    public static int assets_images_popuppaywallredirectfolder = 2131230895;

    public static int assets_images_popuppaywallredirectjournal = 2131230896;

    public static int assets_images_popuppaywallredirectmeasurement = 2131230897;

    public static int assets_images_popuppaywallredirectprofile = 2131230898;

    public static int assets_images_shinepanda_shinepandabanner = 2131230899;

    public static int assets_images_shinepanda_shinepandawithgems = 2131230900;

    public static int assets_images_sliderthumb = 2131230901;

    public static int assets_images_splashscreen = 2131230902;

    public static int assets_images_storemonthfreebanner = 2131230903;

    public static int assets_images_studiocarousel_slide0 = 2131230904;

    public static int assets_images_studiocarousel_slide1 = 2131230905;

    public static int assets_images_studiocarousel_slide2 = 2131230906;

    public static int assets_images_studiocarousel_slide3 = 2131230907;

    public static int assets_images_studiocarousel_slide4 = 2131230908;

    public static int assets_images_studiocarousel_slide5 = 2131230909;

    public static int assets_images_studiogenerating = 2131230910;

    public static int assets_images_welcomecarousel_daddyavatar = 2131230911;

    public static int assets_images_welcomecarousel_grandmaavatar = 2131230912;

    public static int assets_images_welcomecarousel_mediaeditingslide = 2131230913;

    public static int assets_images_welcomecarousel_secureslide = 2131230914;

    public static int assets_images_welcomecarousel_storageslide = 2131230915;

    public static int assets_images_welcomecarousel_timelineslide = 2131230916;

    public static int cross_icon = 2131230970;

    public static int data_extraction_rules = 2131230971;

    public static int imgly_icon_cancel = 2131231159;

    public static int imgly_icon_save = 2131231311;

    public static int lock_icon = 2131231641;

    public static int node_modules_reactnativegoogleplacesautocomplete_images_powered_by_google_on_white = 2131231680;

    public static int node_modules_reactnativetagsinput_assets_close = 2131231681;

    public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131231682;

    public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131231683;

    public static int panda_and_phone = 2131231697;

    public static int rn_edit_text_material = 2131231706;

    public static int rounded_button_background = 2131231707;

    public static int seal_free_trial = 2131231708;

    public static int splashscreen = 2131231710;

    public static int splashscreen_image = 2131231711;

    public static int unlock_all_stickers_background = 2131231716;

    private drawable() {}
  }

  public static final class id {
    public static int acceptButton = 2131361811;

    public static int actionBarTitleBox = 2131361856;

    public static int actionButton = 2131361857;

    public static int cancelButton = 2131361938;

    public static int closeButton = 2131361964;

    public static int contentHolder = 2131361993;

    public static int custom_stickers_container = 2131362010;

    public static int expandView = 2131362128;

    public static int grid = 2131362175;

    public static int image = 2131362201;

    public static int label = 2131362216;

    public static int rootView = 2131362383;

    public static int sealImageView = 2131362397;

    public static int subtitleTextView = 2131362465;

    public static int svgImageView = 2131362468;

    public static int tabBar = 2131362470;

    public static int titleTextView = 2131362512;

    private id() {}
  }

  public static final class integer {
    public static int react_native_dev_server_port = 2131427382;

    private integer() {}
  }

  public static final class layout {
    public static int custom_popup = 2131558440;

    public static int imgly_list_item_sticker = 2131558503;

    public static int imgly_panel_tool_sticker = 2131558528;

    public static int imgly_widget_actionbar = 2131558544;

    public static int list_item_unpaid_sticker = 2131558550;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131689472;

    public static int ic_launcher_foreground = 2131689473;

    public static int ic_launcher_round = 2131689474;

    private mipmap() {}
  }

  public static final class raw {
    public static int assets_fonts_montserratblack = 2131820544;

    public static int assets_fonts_montserratbold = 2131820545;

    public static int assets_fonts_montserratextrabold = 2131820546;

    public static int assets_fonts_montserratitalic = 2131820547;

    public static int assets_fonts_montserratlight = 2131820548;

    public static int assets_fonts_montserratmedium = 2131820549;

    public static int assets_fonts_montserratmediumitalic = 2131820550;

    public static int assets_fonts_montserratregular = 2131820551;

    public static int assets_fonts_montserratsemibold = 2131820552;

    public static int assets_fonts_montserratsemibolditalic = 2131820553;

    public static int assets_sounds_gems = 2131820554;

    public static int assets_sounds_shuffledone = 2131820555;

    public static int assets_sounds_shuffleproccess = 2131820556;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 2131820560;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 2131820561;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 2131820562;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 2131820563;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 2131820564;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 2131820565;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 2131820566;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 2131820567;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 2131820568;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 2131820569;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 2131820570;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 2131820571;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 2131820572;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 2131820573;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 2131820574;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 2131820575;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 2131820576;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 2131820577;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 2131820578;

    private raw() {}
  }

  public static final class string {
    public static int app_name = 2131886114;

    public static int default_web_client_id = 2131886204;

    public static int expo_runtime_version = 2131886265;

    public static int expo_splash_screen_resize_mode = 2131886266;

    public static int expo_splash_screen_status_bar_translucent = 2131886267;

    public static int expo_system_ui_user_interface_style = 2131886268;

    public static int facebook_app_id = 2131886272;

    public static int facebook_client_token = 2131886273;

    public static int fb_login_protocol_scheme = 2131886277;

    public static int gcm_defaultSenderId = 2131886279;

    public static int google_api_key = 2131886280;

    public static int google_app_id = 2131886281;

    public static int google_crash_reporting_api_key = 2131886282;

    public static int google_storage_bucket = 2131886283;

    public static int project_id = 2131886753;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 2131951626;

    public static int DialogDatePicker_Theme = 2131951895;

    public static int ResetEditText = 2131952252;

    public static int Theme_App_SplashScreen = 2131952463;

    private style() {}
  }

  public static final class xml {
    public static int network_security_config = 2132082697;

    private xml() {}
  }
}
