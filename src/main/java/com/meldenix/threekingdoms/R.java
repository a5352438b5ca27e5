package com.meldenix.threekingdoms;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int inside_webview_back_btn=0x7f070001;
        public static final int inside_webview_close_btn=0x7f070002;
        public static final int inside_webview_progress=0x7f070003;
        public static final int inside_webview_webview=0x7f070000;
    }
    public static final class layout {
        public static final int activity_inside_webview=0x7f030000;
    }
    public static final class raw {
        public static final int push=0x7f050000;
    }
    public static final class string {
        public static final int action_settings=0x7f060007;
        public static final int app_name=0x7f060000;
        public static final int back_btn_text=0x7f060003;
        public static final int close_btn_text=0x7f060002;
        public static final int hello_world=0x7f060008;
        public static final int longing_progress=0x7f060004;
        public static final int push_name=0x7f060001;
        public static final int title_activity_inside_webview=0x7f060006;
        public static final int update_notification=0x7f060005;
    }
    public static final class anim {
        public static final int slide_in_left=0x7f040000;
        public static final int slide_in_right=0x7f040001;
        public static final int slide_out_left=0x7f040002;
        public static final int slide_out_right=0x7f040003;
    }

}
