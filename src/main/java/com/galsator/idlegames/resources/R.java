package com.galsator.idlegames.resources;

public final class R {
    private R() {
    }

    public static final class layout {
        private layout() {
        }

        public static final int thumbsup_list_iteam_layout = 0x7f030000;
        public static final int thumbsup_page_layout = 0x7f030001;
    }

    public static final class id {
        private id() {
        }

        public static final int thumbsup_close = 0x7f020000;
        public static final int thumbsup_iteam_button = 0x7f020001;
        public static final int thumbsup_iteam_icon = 0x7f020002;
        public static final int thumbsup_layout_bg = 0x7f020003;
        public static final int thumbsup_list_content = 0x7f020004;
        public static final int thumbsup_note1 = 0x7f020005;
        public static final int thumbsup_note2 = 0x7f020006;
        public static final int thumbsup_tittle_bg = 0x7f020007;
        public static final int thumbsup_tittle_note = 0x7f020008;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int icon = 0x7f010000;
        public static final int thumbsup_close = 0x7f010001;
        public static final int thumbsup_list_iteam_bg = 0x7f010002;
    }
}
