package com.miberix.dacota.resources;

public final class R {
	public static final class style { 
		public static final int NotificationTextSecondary = 2131099648; public static final int NotificationText = 2131099662; public static final int NotificationTitle = 2131099663; public static final int ButtonBackground = 2131099664; public static final int NotificationTextShadow = 2131099665;
		public static final int Presage_Theme_Transparent = 2131099666;
	}
	public static final class string {
		public static final int app_name = 2130968595;
		public static final int kilobytes_per_second = 2130968596;
		public static final int notification_download_complete = 2130968597;
		public static final int notification_download_failed = 2130968598;
		public static final int state_completed = 2130968599;
		public static final int state_connecting = 2130968600;
		public static final int state_downloading = 2130968601;
		public static final int state_failed = 2130968602;
		public static final int state_failed_cancelled = 2130968603;
		public static final int state_failed_fetching_url = 2130968604;
		public static final int state_failed_sdcard_full = 2130968605;
		public static final int state_failed_unlicensed = 2130968606;
		public static final int state_fetching_url = 2130968607;
		public static final int state_idle = 2130968608;
		public static final int state_paused_by_request = 2130968609;
		public static final int state_paused_network_setup_failure = 2130968610;
		public static final int state_paused_network_unavailable = 2130968611;
		public static final int state_paused_roaming = 2130968612;
		public static final int state_paused_sdcard_unavailable = 2130968613;
		public static final int state_paused_wifi_disabled = 2130968614;
		public static final int state_paused_wifi_unavailable = 2130968615;
		public static final int state_unknown = 2130968616;
		public static final int text_button_cancel = 2130968617;
		public static final int text_button_cancel_verify = 2130968618;
		public static final int text_button_pause = 2130968619;
		public static final int text_button_resume = 2130968620;
		public static final int text_button_resume_cellular = 2130968621;
		public static final int text_button_wifi_settings = 2130968622;
		public static final int text_paused_cellular = 2130968623;
		public static final int text_paused_cellular_2 = 2130968624;
		public static final int text_validation_complete = 2130968625;
		public static final int text_validation_failed = 2130968626;
		public static final int text_verifying_download = 2130968627;
		public static final int time_remaining = 2130968628;
		public static final int time_remaining_notification = 2130968629;
	}
	public static final class layout {
		public static final int main = 2130903040;
		public static final int status_bar_ongoing_event_progress_bar = 2130903056;
	}
	public static final class id {
		public static final int approveCellular = 2131296285;
		public static final int buttonRow = 2131296288;
		public static final int cancelButton = 2131296284;
		public static final int description = 2131296313;
		public static final int downloaderDashboard = 2131296277;
		public static final int progressAsFraction = 2131296278;
		public static final int progressAsPercentage = 2131296279;
		public static final int progressAverageSpeed = 2131296281;
		public static final int progressBar = 2131296280;
		public static final int progressTimeRemaining = 2131296282;
		public static final int progress_bar = 2131296314;
		public static final int pauseButton = 2131296283;
		public static final int resumeOverCellular = 2131296289;
		public static final int splashImage = 2131296275;
		public static final int statusText = 2131296276;
		public static final int textPausedParagraph1 = 2131296286;
		public static final int textPausedParagraph2 = 2131296287;
		public static final int time_remaining = 2131296312;
		public static final int title = 2131296260;
		public static final int wifiSettingsButton = 2131296290;
	}
	public static final class drawable {
		public static final int notify_icon_big = 2130837536;
		public static final int notify_icon_small = 2130837537;
	}
}
