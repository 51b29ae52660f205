package com.ixderen.swipelibrary;

public final class R {
    public static final class string {
        public static final int app_name = 2131558432;
        public static final int swipe_content_tag = 2131558446;
    }
}
