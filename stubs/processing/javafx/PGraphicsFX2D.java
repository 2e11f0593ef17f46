// Stand-in for Processing's FX2D renderer, which needs JavaFX. It is not a renderer of its own:
// it hands all drawing and the window to the core's Java2D renderer.
package processing.javafx;

import processing.awt.PGraphicsJava2D;

public class PGraphicsFX2D extends PGraphicsJava2D {
}
