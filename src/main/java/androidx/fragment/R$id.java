/*
 * Holds fixed int identifier constants in a class with no instances.
 */
package androidx.fragment;

public final class R$id {
    public static final int fragment_container_view_tag = 2131362073;
    public static final int special_effects_controller_view_tag = 2131362434;
    public static final int visible_removing_fragment_view_tag = 2131362574;

    /**
     * Private, so only static constants are accessed.
     */
    private R$id() {
    }
}
