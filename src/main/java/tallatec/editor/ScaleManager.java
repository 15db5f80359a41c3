package tallatec.editor;

/**
 * Source of the editor's zoom; TallatecEditor uses 1.0 without one.
 */
public interface ScaleManager {
    double getScale();

    void setScale(double scale);
}
