package tallatec.editor;

/**
 * Layout parameter editor with apply and revert-to-last-applied semantics.
 */
public interface JGraphLayoutSettings {
    /**
     * Revert changes made to parameters, i.e. return to the values
     * at the last apply.
     *
     */
    void revert();

    /**
     * Apply changes made to parameters.
     *
     */
    void apply();
}
