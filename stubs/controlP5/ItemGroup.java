// Stand-in for the ControlP5 library: a row-wise group of toggle items, each a box of the
// group's size with its name to the right; the radio button and the checkbox are built on it.
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;

abstract class ItemGroup<T extends ItemGroup<T>> extends Controller<T> {

  final List<String> items = new ArrayList<>();
  int itemsPerRow = 1;
  int spacingColumn = 0;
  int colorForeground = COLOR_BACKGROUND;
  int colorActive = COLOR_FOREGROUND;

  ItemGroup(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  abstract boolean isOn(int item);

  abstract void toggle(int item);

  private int itemX(int item) {
    return x + (item % itemsPerRow) * (width + spacingColumn);
  }

  private int itemY(int item) {
    return y + (item / itemsPerRow) * height;
  }

  int itemAt(int mx, int my) {
    for (int i = 0; i < items.size(); i++) {
      if (within(mx, my, itemX(i), itemY(i), width, height)) {
        return i;
      }
    }
    return -1;
  }

  @Override
  boolean inside(int mx, int my) {
    return itemAt(mx, my) >= 0;
  }

  @Override
  void click(int mx, int my) {
    toggle(itemAt(mx, my));
  }

  @Override
  void draw(PApplet app) {
    for (int i = 0; i < items.size(); i++) {
      app.fill(isOn(i) ? colorActive : colorForeground);
      app.rect(itemX(i), itemY(i), width, height);
      app.fill(colorLabel);
      app.text(items.get(i), itemX(i) + width + 4, itemY(i) + height / 2f);
    }
  }
}
