package com.valrarix.live.lib.umeng.share;

public final class R {
	public static final class style {
		public static final int Theme_UMDefault = 0x7f0c0123;
		public static final int umeng_socialize_popup_dialog = 0x7f0c0176;
	}

	public static final class string {
		public static final int umeng_socialize_sharetodouban = 0x7f0a009b;
		public static final int umeng_socialize_sharetolinkin = 0x7f0a009c;
		public static final int umeng_socialize_sharetorenren = 0x7f0a009d;
		public static final int umeng_socialize_sharetosina = 0x7f0a009e;
		public static final int umeng_socialize_sharetotencent = 0x7f0a009f;
		public static final int umeng_socialize_sharetotwitter = 0x7f0a00a0;
	}

	public static final class layout {
		public static final int socialize_share_menu_item = 0x7f040069;
		public static final int umeng_socialize_oauth_dialog = 0x7f04006b;
		public static final int umeng_socialize_share = 0x7f04006c;
	}

	public static final class id {
		public static final int socialize_image_view = 0x7f110110;
		public static final int socialize_text_view = 0x7f110111;
		public static final int umeng_share_btn = 0x7f110115;
		public static final int umeng_socialize_follow = 0x7f110116;
		public static final int umeng_socialize_follow_check = 0x7f110117;
		public static final int progress_bar_parent = 0x7f110119;
		public static final int root = 0x7f11011a;
		public static final int webView = 0x7f110118;
		public static final int umeng_socialize_titlebar = 0x7f110112;
		public static final int umeng_back = 0x7f110114;
		public static final int umeng_title = 0x7f110113;
		public static final int umeng_share_icon = 0x7f110120;
		public static final int umeng_socialize_share_titlebar = 0x7f11011b;
		public static final int umeng_socialize_share_edittext = 0x7f11011c;
		public static final int umeng_socialize_share_word_num = 0x7f11011d;
		public static final int umeng_socialize_share_bottom_area = 0x7f11011e;
		public static final int umeng_image_edge = 0x7f11011f;
		public static final int umeng_web_title = 0x7f110121;
		public static final int umeng_del = 0x7f110122;
	}

	public static final class drawable {
		public static final int umeng_socialize_back_icon = 0x7f0200cf;
		public static final int umeng_socialize_btn_bg = 0x7f0200d0;
		public static final int umeng_socialize_copy = 0x7f0200d1;
		public static final int umeng_socialize_copyurl = 0x7f0200d2;
		public static final int umeng_socialize_delete = 0x7f0200d3;
		public static final int umeng_socialize_edit_bg = 0x7f0200d4;
		public static final int umeng_socialize_fav = 0x7f0200d5;
		public static final int umeng_socialize_menu_default = 0x7f0200d6;
		public static final int umeng_socialize_more = 0x7f0200d7;
		public static final int umeng_socialize_qq = 0x7f0200d8;
		public static final int umeng_socialize_qzone = 0x7f0200d9;
		public static final int umeng_socialize_share_music = 0x7f0200da;
		public static final int umeng_socialize_share_video = 0x7f0200db;
		public static final int umeng_socialize_share_web = 0x7f0200dc;
		public static final int umeng_socialize_sina = 0x7f0200dd;
		public static final int umeng_socialize_wechat = 0x7f0200de;
		public static final int umeng_socialize_wxcircle = 0x7f0200df;
	}
}
