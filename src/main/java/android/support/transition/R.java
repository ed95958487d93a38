package android.support.transition;

/**
 * Constants in nested classes are compile-time ints, so classes compiled against them hold the
 * numbers themselves. Editing a value here alone does not change those classes.
 */
public final class R {

    /**
     * View id values, each distinct in this class, such as line1 at 2131230918 and line3 at
     * 2131230919. Any code that finds or tags views by these ids must use the same numbers.
     */
    static public final class id {

        public static final int action_container = 2131230734;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_text = 2131230743;
        public static final int actions = 2131230744;
        public static final int async = 2131230762;
        public static final int blocking = 2131230770;
        public static final int chronometer = 2131230801;
        public static final int forever = 2131230862;
        public static final int ghost_view = 2131230868;
        public static final int icon = 2131230883;
        public static final int icon_group = 2131230884;
        public static final int info = 2131230897;
        public static final int italic = 2131230899;
        public static final int line1 = 2131230918;
        public static final int line3 = 2131230919;
        public static final int normal = 2131230987;
        public static final int notification_background = 2131230989;
        public static final int notification_main_column = 2131230990;
        public static final int notification_main_column_container = 2131230991;
        public static final int parent_matrix = 2131231001;
        public static final int right_icon = 2131231012;
        public static final int right_side = 2131231013;
        public static final int save_image_matrix = 2131231016;
        public static final int save_non_transition_alpha = 2131231017;
        public static final int save_scale_type = 2131231018;
        public static final int tag_transition_group = 2131231067;
        public static final int tag_unhandled_key_event_manager = 2131231068;
        public static final int tag_unhandled_key_listeners = 2131231069;
        public static final int text = 2131231071;
        public static final int text2 = 2131231072;
        public static final int time = 2131231081;
        public static final int title = 2131231082;
        public static final int transition_current_scene = 2131231089;
        public static final int transition_layout_save = 2131231090;
        public static final int transition_position = 2131231091;
        public static final int transition_scene_layoutid_cache = 2131231092;
        public static final int transition_transform = 2131231093;
    }

}
