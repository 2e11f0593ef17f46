// Stand-in for the ControlP5 library: a horizontal slider over a range, filled to its value, with
// its label drawn inside.
package controlP5;

import processing.core.PApplet;

public class Slider extends Controller<Slider> {

  private float _min = 0;
  private float _max = 100;
  private float _value = 0;

  Slider(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  public Slider setRange(float min, float max) {
    _min = min;
    _max = max;
    return this;
  }

  public Slider setMax(float max) {
    _max = max;
    return this;
  }

  /**
   * Unlike ControlP5, whose setValue triggers the sketch's method, this stub only stores the
   * value.
   */
  public Slider setValue(float value) {
    _value = value;
    return this;
  }

  public float getValue() {
    return _value;
  }

  /**
   * While the mouse is pressed over the slider, its value follows the mouse's x over the range.
   */
  public void updateInternalEvents(PApplet app) {
    if (cp5.isVisible() && app.mousePressed && inside(app.mouseX, app.mouseY)) {
      _value = PApplet.map(app.mouseX, x, x + width, _min, _max);
    }
  }

  @Override
  void press(PApplet app) {
    updateInternalEvents(app);
  }

  @Override
  void draw(PApplet app) {
    app.fill(COLOR_BACKGROUND);
    app.rect(x, y, width, height);
    app.fill(COLOR_FOREGROUND);
    float filled = PApplet.map(PApplet.constrain(_value, _min, _max), _min, _max, 0, width);
    app.rect(x, y, filled, height);
    app.fill(colorLabel);
    app.text(label, x + 4, y + height / 2f);
  }
}
