// Stand-in for the ControlP5 library: only the members that flola calls. It draws its controls on
// the sketch after each draw() and calls the sketch back by name when a control is clicked.
package controlP5;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.core.PFont;
import processing.event.MouseEvent;

public class ControlP5 {

  private final PApplet _app;
  private final List<Controller<?>> _controllers = new ArrayList<>();
  private PFont _font;
  private boolean _isVisible = true;
  private Controller<?> _pressed;

  public ControlP5(PApplet app) {
    _app = app;
    app.registerMethod("draw", this);
    app.registerMethod("mouseEvent", this);
  }

  public void setFont(PFont font) {
    _font = font;
  }

  public Button addButton(String name) {
    return add(new Button(this, name));
  }

  public RadioButton addRadioButton(String name) {
    return add(new RadioButton(this, name));
  }

  public Slider addSlider(String name) {
    return add(new Slider(this, name));
  }

  public ScrollableList addScrollableList(String name) {
    return add(new ScrollableList(this, name));
  }

  public CheckBox addCheckBox(String name) {
    return add(new CheckBox(this, name));
  }

  public void hide() {
    _isVisible = false;
  }

  public void show() {
    _isVisible = true;
  }

  boolean isVisible() {
    return _isVisible;
  }

  private <C extends Controller<?>> C add(C controller) {
    _controllers.add(controller);
    return controller;
  }

  /**
   * Called by the sketch after its draw(). The controls are drawn in a style of their own, and the
   * sketch's style is put back afterwards.
   */
  public void draw() {
    if (!_isVisible) {
      return;
    }
    _app.pushStyle();
    _app.blendMode(PApplet.BLEND);
    _app.colorMode(PApplet.RGB, 255);
    _app.rectMode(PApplet.CORNER);
    _app.noStroke();
    if (_font != null) {
      _app.textFont(_font);
    }
    _app.textAlign(PApplet.LEFT, PApplet.CENTER);
    for (Controller<?> c : _controllers) {
      c.draw(_app);
    }
    _app.popStyle();
  }

  /**
   * Called by the sketch for each mouse event, before its own mousePressed(). A control acts on
   * the release of a press that began on it; the slider follows the press and the drag.
   */
  public void mouseEvent(MouseEvent event) {
    if (!_isVisible) {
      return;
    }
    int mx = event.getX();
    int my = event.getY();
    switch (event.getAction()) {
      case MouseEvent.PRESS:
        _pressed = controllerAt(mx, my);
        // falls through: a press also acts as the first step of a drag
      case MouseEvent.DRAG:
        if (_pressed != null) {
          _pressed.press(_app);
        }
        break;
      case MouseEvent.RELEASE:
        if (_pressed != null && _pressed.inside(mx, my)) {
          _pressed.click(mx, my);
        }
        _pressed = null;
        break;
      case MouseEvent.WHEEL:
        Controller<?> c = controllerAt(mx, my);
        if (c != null) {
          c.wheel(event.getCount());
        }
        break;
      default:
        break;
    }
  }

  private Controller<?> controllerAt(int mx, int my) {
    for (int i = _controllers.size() - 1; i >= 0; i--) {
      if (_controllers.get(i).inside(mx, my)) {
        return _controllers.get(i);
      }
    }
    return null;
  }

  /**
   * Calls the sketch's public method of this name that takes as many arguments as given; a sketch
   * without one is left alone.
   */
  void call(String name, Object... args) {
    for (Method m : _app.getClass().getMethods()) {
      if (m.getName().equals(name) && m.getParameterCount() == args.length) {
        try {
          m.invoke(_app, args);
        } catch (InvocationTargetException e) {
          throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
          throw new RuntimeException(e);
        }
        return;
      }
    }
  }
}
