package android.support.v7.cardview;

/**
 * Each nested class groups int values of one kind: colors, styleable arrays with their indices,
 * dimensions, styles and attributes.
 */
public final class R {

    static public final class color {

        public static final int cardview_dark_background = 2131034155;
        public static final int cardview_light_background = 2131034156;
        public static final int cardview_shadow_end_color = 2131034157;
        public static final int cardview_shadow_start_color = 2131034158;
    }

    static public final class styleable {

        /**
         * The CardView_* constants below are indices into this array, not attribute values.
         * Reordering the array requires updating every index.
         */
        public static final int[] CardView = { 0x0101013f, 0x01010140, 2130903134, 2130903135, 2130903136, 2130903137, 2130903138, 2130903139, 2130903203, 2130903204, 2130903205, 2130903206, 2130903207 };
        /**
         * Slot 1 holds 0x01010140 and slot 0 holds 0x0101013f, matching the minWidth index of 0
         * below.
         */
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        /**
         * Slot 8 holds 2130903203, the same value as attr.contentPadding. Indices 8 to 12 follow
         * contentPadding, Bottom, Left, Right, Top in that order.
         */
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;
    }

    static public final class dimen {

        public static final int cardview_compat_inset_shadow = 2131099725;
        public static final int cardview_default_elevation = 2131099726;
        public static final int cardview_default_radius = 2131099727;
    }

    static public final class style {

        public static final int Base_CardView = 2131623948;
        public static final int CardView = 2131624131;
        public static final int CardView_Dark = 2131624132;
        public static final int CardView_Light = 2131624133;
    }

    /**
     * Values here match entries of styleable.CardView. cardViewStyle (2130903140) is not in that
     * array, so it has no CardView_* index.
     */
    static public final class attr {

        public static final int cardBackgroundColor = 2130903134;
        public static final int cardCornerRadius = 2130903135;
        public static final int cardElevation = 2130903136;
        public static final int cardMaxElevation = 2130903137;
        public static final int cardPreventCornerOverlap = 2130903138;
        public static final int cardUseCompatPadding = 2130903139;
        public static final int cardViewStyle = 2130903140;
        public static final int contentPadding = 2130903203;
        public static final int contentPaddingBottom = 2130903204;
        public static final int contentPaddingLeft = 2130903205;
        public static final int contentPaddingRight = 2130903206;
        public static final int contentPaddingTop = 2130903207;
    }

}
