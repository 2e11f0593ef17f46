// Stand-in for the ControlP5 library: a dropdown list. A click on its bar opens or closes the
// list, the mouse wheel scrolls it, and a click on an item selects it and calls the sketch's
// method of the list's name with the item's index.
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;

public class ScrollableList extends Controller<ScrollableList> {

  /** setType's value for a list that opens and closes under its bar. */
  public static final int DROPDOWN = 1;

  private final List<String> _items = new ArrayList<>();
  private int _barHeight = 10;
  private int _itemHeight = 10;
  private int _type = DROPDOWN;
  private boolean _isOpen = true;
  private int _scroll = 0;
  private int _selected = -1;

  ScrollableList(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  public ScrollableList setBarHeight(int h) {
    _barHeight = h;
    return this;
  }

  public ScrollableList setItemHeight(int h) {
    _itemHeight = h;
    return this;
  }

  public ScrollableList addItems(List<?> items) {
    for (Object item : items) {
      _items.add(String.valueOf(item));
    }
    return this;
  }

  public ScrollableList setType(int type) {
    _type = type;
    return this;
  }

  public ScrollableList setCaptionLabel(String caption) {
    return setLabel(caption);
  }

  public ScrollableList setOpen(boolean open) {
    _isOpen = open;
    return this;
  }

  /**
   * Selects the item at this index, as a click on it does.
   */
  public ScrollableList setValue(float value) {
    _selected = (int) value;
    _isOpen = _type != DROPDOWN;
    cp5.call(name, _selected);
    return this;
  }

  /** How many items fit under the bar. */
  private int rows() {
    return (height - _barHeight) / _itemHeight;
  }

  private int shownItems() {
    if (!_isOpen) {
      return 0;
    }
    return Math.min(_items.size() - _scroll, rows());
  }

  @Override
  boolean inside(int mx, int my) {
    return within(mx, my, x, y, width, _barHeight + shownItems() * _itemHeight);
  }

  @Override
  void click(int mx, int my) {
    if (my < y + _barHeight) {
      _isOpen = !_isOpen || _type != DROPDOWN;
    } else {
      setValue(_scroll + (my - y - _barHeight) / _itemHeight);
    }
  }

  @Override
  void wheel(int count) {
    _scroll = PApplet.constrain(_scroll + count, 0, Math.max(0, _items.size() - rows()));
  }

  @Override
  void draw(PApplet app) {
    app.fill(COLOR_BACKGROUND);
    app.rect(x, y, width, _barHeight);
    app.fill(colorLabel);
    app.text(_selected >= 0 ? _items.get(_selected) : label, x + 4, y + _barHeight / 2f);
    for (int i = 0; i < shownItems(); i++) {
      int item = _scroll + i;
      int top = y + _barHeight + i * _itemHeight;
      app.fill(item == _selected ? COLOR_FOREGROUND : COLOR_BACKGROUND);
      app.rect(x, top, width, _itemHeight - 1);
      app.fill(colorLabel);
      app.text(_items.get(item), x + 4, top + _itemHeight / 2f);
    }
  }
}
