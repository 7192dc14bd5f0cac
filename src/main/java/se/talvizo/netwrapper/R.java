package se.talvizo.netwrapper;

public final class R {

	public static final class style {
		public static final int AppBaseTheme = 2131296268;
		public static final int AppTheme = 2131296397;
	}

	public static final class string {
		public static final int netwrapper_error_no_data = 2131099867;
		public static final int netwrapper_error_no_internet = 2131099868;
		public static final int netwrapper_error_out_of_memory = 2131099869;
		public static final int netwrapper_error_retry = 2131099870;
		public static final int netwrapper_loading_standard = 2131099871;
	}
	
	public static final class drawable {
		public static final int ic_launcher = 2130837818;
	}
}
