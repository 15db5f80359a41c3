package tallatec.editor;

import tallatec.model.CGObject;

import java.awt.Color;
import java.awt.Graphics2D;

import org.jgraph.graph.VertexRenderer;

/**
 * For symbolic marks that must be added on vertices
 */

public class TallatecVertexRenderer
    extends VertexRenderer {

  protected void paintDecorations(Graphics2D g) {
    // The view's cell must be a TallatecGraphCell, or the cast throws.
    CGObject cog = ((TallatecGraphCell) this.view.getCell()).getCGObject();

    Boolean pinnedValue = (Boolean) cog.getPropertyValue("PINNED");
    // A missing PINNED or ALWAYS_DISPLAYED value counts as false.
    boolean pinned = ((pinnedValue != null) && pinnedValue.booleanValue());

    Boolean displayedValue = (Boolean) cog.getPropertyValue("ALWAYS_DISPLAYED");
    boolean displayed = ((displayedValue != null) && displayedValue.booleanValue());

    int h = getHeight();
    int w = getWidth();

    if (pinned) {
      g.setColor(Color.black);
      g.fillOval(1, 1, 8, 4);
      g.drawLine(6, 5, 9, 9);
      // The line ends depend on the height only, with integer division. For h=40 it runs from
      // (32,40) to (27,33).
      g.drawLine( (3 * h + 9) / 4, h, (3 * (h - 7) + 9) / 4, h - 7);
      g.setColor(Color.red);
      g.fillOval(2, 2, 7, 3);
      };

    // Badges sit in a 15x10 box at the top right. Counts 1 to 9 shift it 5 pixels right: with
    // w=100 the box and digit start at x=90.
    int p = w - 15;
    Integer nb_missing_edges = (Integer) cog.getPropertyValue("MISSING_EDGES");
    // Any nonzero count, negative ones included, draws the badge.
    if ((nb_missing_edges != null) && (nb_missing_edges.intValue() != 0)) {
      int n = nb_missing_edges.intValue();
      if ((n < 10) && (n > 0)) p+= 5;
      g.setColor(Color.orange);
      g.fillRect(p, 0, 15, 10);
      g.setColor(Color.black);
      g.drawString(n + "", p, 9);
    };

    if (displayed) {
      // Attention il s'agit du cas dit du gros oeil où la relation est forcée à
      // être affichée et à ne pas être réduite à un lien
      g.setColor(Color.orange);
      // The eye uses the same p, so it covers the missing-edges badge when both apply.
      g.fillRect(p, 0, 15, 10);
      // l'image de l'oeil est tout simplement codée en dur (Graphics fillArc drawArc inclus)
      g.setColor(Color.black);
      g.drawArc(p + 1, 1, 10, 6, 0, 180);
      g.drawArc(p + 1, 2, 10, 5, 180, 360);
      g.setColor(Color.darkGray);
      g.fillOval(p + 4, 2, 5, 5);
      g.setColor(Color.white);
      g.fillOval(p + 5 + 1, 4, 1, 1 + 1);
    };
  }
}
