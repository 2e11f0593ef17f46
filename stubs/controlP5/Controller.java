// Stand-in for the ControlP5 library: what its controls have in common, a name, a label, a place
// on the sketch and a label colour.
package controlP5;

import processing.core.PApplet;

public abstract class Controller<T extends Controller<T>> {

  static final int COLOR_BACKGROUND = 0xFF1E3246;
  static final int COLOR_FOREGROUND = 0xFF3C82BE;

  final ControlP5 cp5;
  final String name;
  String label;
  int x;
  int y;
  int width;
  int height;
  int colorLabel = 0xFFFFFFFF;

  Controller(ControlP5 cp5, String name) {
    this.cp5 = cp5;
    this.name = name;
    this.label = name;
  }

  @SuppressWarnings("unchecked")
  T self() {
    return (T) this;
  }

  /**
   * This stub truncates the position to whole pixels, while ControlP5 keeps float positions.
   */
  public T setPosition(float x, float y) {
    this.x = (int) x;
    this.y = (int) y;
    return self();
  }

  public T setSize(int width, int height) {
    this.width = width;
    this.height = height;
    return self();
  }

  public T setLabel(String label) {
    this.label = label;
    return self();
  }

  public T setColorLabel(int color) {
    colorLabel = color;
    return self();
  }

  boolean inside(int mx, int my) {
    return within(mx, my, x, y, width, height);
  }

  /** Whether the point lies in the rectangle of this corner and size. */
  static boolean within(int mx, int my, int left, int top, int w, int h) {
    return mx >= left && mx < left + w && my >= top && my < top + h;
  }

  void press(PApplet app) {
  }

  void click(int mx, int my) {
  }

  void wheel(int count) {
  }

  abstract void draw(PApplet app);
}
