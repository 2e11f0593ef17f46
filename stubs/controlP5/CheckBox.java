// Stand-in for the ControlP5 library: checkbox items that each toggle on a click, and then call
// the sketch's controlEvent(ControlEvent).
package controlP5;

import java.util.Arrays;

public class CheckBox extends ItemGroup<CheckBox> {

  private float[] _states = new float[0];

  CheckBox(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  public CheckBox addItem(String itemName, float value) {
    items.add(itemName);
    _states = Arrays.copyOf(_states, items.size());
    return this;
  }

  /**
   * One entry per item: 1 while it is checked, 0 while it is not.
   */
  public float[] getArrayValue() {
    return _states.clone();
  }

  @Override
  boolean isOn(int item) {
    return _states[item] == 1;
  }

  @Override
  void toggle(int item) {
    _states[item] = isOn(item) ? 0 : 1;
    cp5.call("controlEvent", new ControlEvent(this));
  }
}
