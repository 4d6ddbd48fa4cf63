package com.valrarix.live.lib.umeng.push;

public final class R {
    public static final class drawable {
        public static final int umeng_ic_launcher = 0x7f0200cc;
        public static final int umeng_push_notification_default_large_icon = 0x7f0200cd;
        public static final int umeng_push_notification_default_small_icon = 0x7f0200ce;
    }
    public static final class layout {
    	public static final int upush_notification = 0x7f04006e;
    }

    public static final class id {
        public static final int notification_large_icon1 = 0x7f110128;
        public static final int notification_large_icon2 = 0x7f11012a;
        public static final int notification_text = 0x7f110125;
        public static final int notification_title = 0x7f110124;
        public static final int upush_notification1 = 0x7f110127;
        public static final int upush_notification2 = 0x7f110129;
    }
}
