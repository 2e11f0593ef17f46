// Stand-in for the ControlP5 library: the event handed to the sketch's controlEvent(ControlEvent).
package controlP5;

public class ControlEvent {

  private final Controller<?> _source;

  ControlEvent(Controller<?> source) {
    _source = source;
  }

  public boolean isFrom(Controller<?> controller) {
    return _source == controller;
  }
}
