package tallatec.editor.jgraph;

/**
 * The view of a ban vertex of the hierarchy editors (nature 19), drawn as an ellipse.
 */
public class BanView extends OvalView {

	/**
	 * Shares OvalView's shared renderer and ellipse perimeter. Only the class sets a ban vertex
	 * apart.
	 */
	public BanView(TallatecGraphCell cell) {
		super(cell);
	}
}
