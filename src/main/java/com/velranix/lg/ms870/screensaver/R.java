package com.velranix.lg.ms870.screensaver;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int background=0x7f050001;
        public static final int transparent=0x7f050000;
    }
    public static final class drawable {
        public static final int ic_action_search=0x7f020000;
        public static final int ic_launcher=0x7f020001;
    }
    public static final class id {
        public static final int videoStopButton=0x7f070001;
        public static final int videoView=0x7f070000;
    }
    public static final class layout {
        public static final int blank=0x7f030000;
        public static final int video=0x7f030001;
    }
    public static final class raw {
        public static final int screensaver=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int process_name=0x7f060001;
    }
}
