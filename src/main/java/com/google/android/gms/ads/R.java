package com.google.android.gms.ads;

public final class R {

	public static final class string {
		public static final int accept = 2131099872;
		public static final int auth_google_play_services_client_facebook_display_name = 2131099877;
		public static final int auth_google_play_services_client_google_display_name = 2131099878;
		public static final int common_google_play_services_api_unavailable_text = 2131099667;
		public static final int common_google_play_services_enable_button = 2131099668;
		public static final int common_google_play_services_enable_text = 2131099669;
		public static final int common_google_play_services_enable_title = 2131099670;
		public static final int common_google_play_services_install_button = 2131099671;
		public static final int common_google_play_services_install_text_phone = 2131099672;
		public static final int common_google_play_services_install_text_tablet = 2131099673;
		public static final int common_google_play_services_install_title = 2131099674;
		public static final int common_google_play_services_invalid_account_text = 2131099675;
		public static final int common_google_play_services_invalid_account_title = 2131099676;
		public static final int common_google_play_services_network_error_text = 2131099677;
		public static final int common_google_play_services_network_error_title = 2131099678;
		public static final int common_google_play_services_notification_ticker = 2131099679;
		public static final int common_google_play_services_restricted_profile_text = 2131099680;
		public static final int common_google_play_services_restricted_profile_title = 2131099681;
		public static final int common_google_play_services_sign_in_failed_text = 2131099682;
		public static final int common_google_play_services_sign_in_failed_title = 2131099683;
		public static final int common_google_play_services_unknown_issue = 2131099684;
		public static final int common_google_play_services_unsupported_text = 2131099685;
		public static final int common_google_play_services_unsupported_title = 2131099686;
		public static final int common_google_play_services_update_button = 2131099687;
		public static final int common_google_play_services_update_text = 2131099688;
		public static final int common_google_play_services_update_title = 2131099689;
		public static final int common_google_play_services_updating_text = 2131099690;
		public static final int common_google_play_services_updating_title = 2131099691;
		public static final int common_google_play_services_wear_update_text = 2131099692;
		public static final int common_open_on_phone = 2131099693;
		public static final int common_signin_button_text = 2131099694;
		public static final int common_signin_button_text_long = 2131099695;
		public static final int create_calendar_message = 2131099884;
		public static final int create_calendar_title = 2131099885;
		public static final int decline = 2131099886;
		public static final int store_picture_message = 2131099905;
		public static final int store_picture_title = 2131099906;
	}

	public static final class style {
		public static final int Theme_IAPTheme = 2131296517;
	}

	public static final class dimen {
	}

	public static final class raw {
	}

	public static final class drawable {
		public static final int common_full_open_on_phone = 2130837771;
		public static final int common_google_signin_btn_icon_dark = 2130837772;
		public static final int common_google_signin_btn_icon_dark_disabled = 2130837773;
		public static final int common_google_signin_btn_icon_dark_focused = 2130837774;
		public static final int common_google_signin_btn_icon_dark_normal = 2130837775;
		public static final int common_google_signin_btn_icon_dark_pressed = 2130837776;
		public static final int common_google_signin_btn_icon_light = 2130837777;
		public static final int common_google_signin_btn_icon_light_disabled = 2130837778;
		public static final int common_google_signin_btn_icon_light_focused = 2130837779;
		public static final int common_google_signin_btn_icon_light_normal = 2130837780;
		public static final int common_google_signin_btn_icon_light_pressed = 2130837781;
		public static final int common_google_signin_btn_text_dark = 2130837782;
		public static final int common_google_signin_btn_text_dark_disabled = 2130837783;
		public static final int common_google_signin_btn_text_dark_focused = 2130837784;
		public static final int common_google_signin_btn_text_dark_normal = 2130837785;
		public static final int common_google_signin_btn_text_dark_pressed = 2130837786;
		public static final int common_google_signin_btn_text_light = 2130837787;
		public static final int common_google_signin_btn_text_light_disabled = 2130837788;
		public static final int common_google_signin_btn_text_light_focused = 2130837789;
		public static final int common_google_signin_btn_text_light_normal = 2130837790;
		public static final int common_google_signin_btn_text_light_pressed = 2130837791;
		public static final int common_ic_googleplayservices = 2130837792;
		public static final int common_plus_signin_btn_icon_dark = 2130837793;
		public static final int common_plus_signin_btn_icon_dark_disabled = 2130837794;
		public static final int common_plus_signin_btn_icon_dark_focused = 2130837795;
		public static final int common_plus_signin_btn_icon_dark_normal = 2130837796;
		public static final int common_plus_signin_btn_icon_dark_pressed = 2130837797;
		public static final int common_plus_signin_btn_icon_light = 2130837798;
		public static final int common_plus_signin_btn_icon_light_disabled = 2130837799;
		public static final int common_plus_signin_btn_icon_light_focused = 2130837800;
		public static final int common_plus_signin_btn_icon_light_normal = 2130837801;
		public static final int common_plus_signin_btn_icon_light_pressed = 2130837802;
		public static final int common_plus_signin_btn_text_dark = 2130837803;
		public static final int common_plus_signin_btn_text_dark_disabled = 2130837804;
		public static final int common_plus_signin_btn_text_dark_focused = 2130837805;
		public static final int common_plus_signin_btn_text_dark_normal = 2130837806;
		public static final int common_plus_signin_btn_text_dark_pressed = 2130837807;
		public static final int common_plus_signin_btn_text_light = 2130837808;
		public static final int common_plus_signin_btn_text_light_disabled = 2130837809;
		public static final int common_plus_signin_btn_text_light_focused = 2130837810;
		public static final int common_plus_signin_btn_text_light_normal = 2130837811;
		public static final int common_plus_signin_btn_text_light_pressed = 2130837812;
	}

	public static final class color {
		public static final int common_action_bar_splitter = 2131427360;
		public static final int common_google_signin_btn_text_dark = 2131427441;
		public static final int common_google_signin_btn_text_dark_default = 2131427361;
		public static final int common_google_signin_btn_text_dark_disabled = 2131427362;
		public static final int common_google_signin_btn_text_dark_focused = 2131427363;
		public static final int common_google_signin_btn_text_dark_pressed = 2131427364;
		public static final int common_google_signin_btn_text_light = 2131427442;
		public static final int common_google_signin_btn_text_light_default = 2131427365;
		public static final int common_google_signin_btn_text_light_disabled = 2131427366;
		public static final int common_google_signin_btn_text_light_focused = 2131427367;
		public static final int common_google_signin_btn_text_light_pressed = 2131427368;
		public static final int common_plus_signin_btn_text_dark = 2131427443;
		public static final int common_plus_signin_btn_text_dark_default = 2131427369;
		public static final int common_plus_signin_btn_text_dark_disabled = 2131427370;
		public static final int common_plus_signin_btn_text_dark_focused = 2131427371;
		public static final int common_plus_signin_btn_text_dark_pressed = 2131427372;
		public static final int common_plus_signin_btn_text_light = 2131427444;
		public static final int common_plus_signin_btn_text_light_default = 2131427373;
		public static final int common_plus_signin_btn_text_light_disabled = 2131427374;
		public static final int common_plus_signin_btn_text_light_focused = 2131427375;
		public static final int common_plus_signin_btn_text_light_pressed = 2131427376;
	}

	public static final class attr {
		public static final int adSize = 2130772003;
		public static final int adSizes = 2130772004;
		public static final int adUnitId = 2130772005;
		public static final int ambientEnabled = 2130772191;
		public static final int buttonSize = 2130772224;
		public static final int cameraBearing = 2130772176;
		public static final int cameraTargetLat = 2130772177;
		public static final int cameraTargetLng = 2130772178;
		public static final int cameraTilt = 2130772179;
		public static final int cameraZoom = 2130772180;
		public static final int circleCrop = 2130772174;
		public static final int colorScheme = 2130772225;
		public static final int imageAspectRatio = 2130772173;
		public static final int imageAspectRatioAdjust = 2130772172;
		public static final int liteMode = 2130772181;
		public static final int mapType = 2130772175;
		public static final int scopeUris = 2130772226;
		public static final int uiCompass = 2130772182;
		public static final int uiMapToolbar = 2130772190;
		public static final int uiRotateGestures = 2130772183;
		public static final int uiScrollGestures = 2130772184;
		public static final int uiTiltGestures = 2130772185;
		public static final int uiZoomControls = 2130772186;
		public static final int uiZoomGestures = 2130772187;
		public static final int useViewLifecycle = 2130772188;
		public static final int zOrderOnTop = 2130772189;
	}

	public static final class id {
		public static final int adjust_height = 2131492915;
		public static final int adjust_width = 2131492916;
		public static final int auto = 2131492928;
		public static final int dark = 2131492929;
		public static final int hybrid = 2131492917;
		public static final int icon_only = 2131492925;
		public static final int light = 2131492930;
		public static final int none = 2131492880;
		public static final int normal = 2131492876;
		public static final int satellite = 2131492918;
		public static final int standard = 2131492926;
		public static final int terrain = 2131492919;
		public static final int wide = 2131492927;
		public static final int wrap_content = 2131492890;
	}

	public static final class integer {
		public static final int google_play_services_version = 2131361798;
	}

	public static final class layout {
	}

	public static final class styleable {
		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
		public static final int AdsAttrs_adUnitId = 2;
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int MapAttrs_ambientEnabled = 16;
		public static final int MapAttrs_cameraBearing = 1;
		public static final int MapAttrs_cameraTargetLat = 2;
		public static final int MapAttrs_cameraTargetLng = 3;
		public static final int MapAttrs_cameraTilt = 4;
		public static final int MapAttrs_cameraZoom = 5;
		public static final int MapAttrs_liteMode = 6;
		public static final int MapAttrs_mapType = 0;
		public static final int MapAttrs_uiCompass = 7;
		public static final int MapAttrs_uiMapToolbar = 15;
		public static final int MapAttrs_uiRotateGestures = 8;
		public static final int MapAttrs_uiScrollGestures = 9;
		public static final int MapAttrs_uiTiltGestures = 10;
		public static final int MapAttrs_uiZoomControls = 11;
		public static final int MapAttrs_uiZoomGestures = 12;
		public static final int MapAttrs_useViewLifecycle = 13;
		public static final int MapAttrs_zOrderOnTop = 14;
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;

		public static final int[] AdsAttrs = { 2130772003, 2130772004,
				2130772005 };
		public static final int[] LoadingImageView = { 2130772172, 2130772173,
				2130772174 };
		public static final int[] MapAttrs = { 2130772175, 2130772176,
				2130772177, 2130772178, 2130772179, 2130772180, 2130772181,
				2130772182, 2130772183, 2130772184, 2130772185, 2130772186,
				2130772187, 2130772188, 2130772189, 2130772190, 2130772191 };
		public static final int[] SignInButton = { 2130772224, 2130772225,
				2130772226 };
	}
}
