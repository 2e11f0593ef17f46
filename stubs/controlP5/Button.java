// Stand-in for the ControlP5 library: a button that calls the sketch's no-argument method of its
// name when it is clicked.
package controlP5;

import processing.core.PApplet;

public class Button extends Controller<Button> {

  Button(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  @Override
  void click(int mx, int my) {
    cp5.call(name);
  }

  @Override
  void draw(PApplet app) {
    app.fill(COLOR_FOREGROUND);
    app.rect(x, y, width, height);
    app.fill(colorLabel);
    app.text(label, x + 4, y + height / 2f);
  }
}
