package com.quavifen.circlemenu;

public final class R {
    public static final class styleable {
        public static final int CircleImageView_name = 0;
        public static final int[] CircleImageView = {2130772032};
        public static final int CircleLayout_circleBackground = 0;
        public static final int CircleLayout_firstChildPosition = 1;
        public static final int CircleLayout_isRotating = 2;
        public static final int CircleLayout_speed = 3;
        public static final int[] CircleLayout = {2130772033, 2130772034, 2130772035, 2130772036};
    }
}
