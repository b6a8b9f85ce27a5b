/*
 * Builds a switch as a fixed-size StackPane with the text centred and a square knob region pinned
 * to one side; colours and shapes come only from CSS style classes. The knob is as tall as the
 * switch minus a margin at top and bottom. The same margin pads the pane, so the knob sits that
 * far inside the edge.
 */
package jalvazo.com.ui;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

/**
 * The graphics of on/off switches; the style class gives them their look.
 */
public final class ToggleGraphics {

    private static final String KNOB_STYLE = "toggle-graphic-knob";

    private static final double KNOB_MARGIN = 2.0;

    private ToggleGraphics() {
        // not used
    }

    /**
     * A switch of the given size with the text in its middle and its knob at the right when on,
     * at the left when off; a disabled one is drawn dimmed.
     */
    public static Node getGraphic(double width, double height, boolean on, String text, boolean disabled,
            String styleClass) {
        final Region knob = new Region();
        // Example: height 20 gives a 16 by 16 knob; heights under 4 clamp to 0 rather than going
        // negative.
        final double knobSize = Math.max(0.0, height - 2.0 * KNOB_MARGIN);
        knob.setMinSize(knobSize, knobSize);
        knob.setMaxSize(knobSize, knobSize);
        knob.getStyleClass().add(KNOB_STYLE);
        StackPane.setAlignment(knob, on ? Pos.CENTER_RIGHT : Pos.CENTER_LEFT);

        // The label is added first, so the knob is drawn over it.
        final StackPane pane = new StackPane(new Label(text), knob);
        pane.setPadding(new Insets(KNOB_MARGIN));
        // Equal min, preferred and max sizes keep parent layouts from stretching or shrinking the
        // switch.
        pane.setMinSize(width, height);
        pane.setPrefSize(width, height);
        pane.setMaxSize(width, height);
        pane.setDisable(disabled);
        // With a null style class only the knob's own class applies.
        if (styleClass != null) {
            pane.getStyleClass().add(styleClass);
        }

        return pane;
    }
}
