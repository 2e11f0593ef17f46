// Stand-in for the ControlP5 library: radio items of which at most one is active. A click calls
// the sketch's method of the group's name with the active item's value, or with -1 when the click
// cleared the active item.
package controlP5;

import java.util.ArrayList;
import java.util.List;

public class RadioButton extends ItemGroup<RadioButton> {

  private final List<Integer> _values = new ArrayList<>();
  private int _active = -1;

  RadioButton(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  public RadioButton setColorForeground(int color) {
    colorForeground = color;
    return this;
  }

  public RadioButton setColorActive(int color) {
    colorActive = color;
    return this;
  }

  public RadioButton setItemsPerRow(int n) {
    itemsPerRow = n;
    return this;
  }

  public RadioButton setSpacingColumn(int spacing) {
    spacingColumn = spacing;
    return this;
  }

  public RadioButton addItem(String itemName, int value) {
    items.add(itemName);
    _values.add(value);
    return this;
  }

  @Override
  boolean isOn(int item) {
    return item == _active;
  }

  @Override
  void toggle(int item) {
    _active = (item == _active) ? -1 : item;
    cp5.call(name, _active < 0 ? -1 : _values.get(_active));
  }
}
