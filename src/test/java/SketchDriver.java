import static org.junit.jupiter.api.Assertions.fail;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import processing.awt.PSurfaceAWT;
import processing.core.PApplet;
import processing.core.PImage;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/**
 * Starts flola on a copy of data/, as its main does, and drives it as a user does: mouse and key
 * events posted to the sketch, the frames that it draws read back.
 */
public class SketchDriver implements AutoCloseable {

  // Points inside the controls, where UILayer places them and clear of their labels.
  static final int[] PREV = {55, 13};
  static final int[] STOP = {115, 13};
  static final int[] PAUSE = {175, 13};
  static final int[] PLAY = {235, 13};
  static final int[] NEXT = {295, 13};
  static final int[] REPEAT = {355, 13};
  static final int[] REPEAT_ALL = {455, 13};
  static final int[] FPS_LIST = {455, 53};
  static final int[] SHOW_FPS = {515, 53};
  static final int SLIDER_X = 10;
  static final int SLIDER_WIDTH = 290;
  static final int SLIDER_Y = 50;

  /**
   * These flags pass between the test thread and the animation thread that runs post().
   */
  private volatile boolean _isShotWanted;
  private volatile PImage _shot;

  final flola app = new flola();
  final Frame frame;
  private final File[] _tracks;

  /**
   * Copies data/ into dir, each sample track written the given number of times over, so that it
   * lasts that many times longer on the null device, which plays faster than real time.
   */
  static Path copyData(Path dir, int trackRepeats) throws IOException {
    Files.createDirectories(dir.resolve("data/mp3"));
    for (String name : new String[] {"icon.png", "savefps.txt"}) {
      Files.copy(Paths.get("data", name), dir.resolve("data").resolve(name));
    }
    for (File track : new File("data/mp3").listFiles(new MP3FileFilter())) {
      byte[] once = Files.readAllBytes(track.toPath());
      // For example, a 1 MB track with 20 repeats becomes 20 MB.
      byte[] all = new byte[once.length * trackRepeats];
      for (int i = 0; i < trackRepeats; i++) {
        System.arraycopy(once, 0, all, i * once.length, once.length);
      }
      Files.write(dir.resolve("data/mp3").resolve(track.getName()), all);
    }
    return dir;
  }

  SketchDriver(Path dir) throws Exception {
    _tracks = dir.resolve("data/mp3").toFile().listFiles(new MP3FileFilter());
    // --sketch-path makes the sketch's dataPath point into the copy.
    PApplet.runSketch(new String[] {"--sketch-path=" + dir, "flola"}, app);
    // Waiting for more than two frames means setup is done before the listener and the window are
    // taken.
    waitFor("the sketch to start", () -> app.frameCount > 2);
    app.registerMethod("post", this);
    // The default AWT renderer's native object is a SmoothCanvas, which holds the frame.
    frame = ((PSurfaceAWT.SmoothCanvas) app.getSurface().getNative()).getFrame();
  }

  /** The title that the window shows while the file of this index in data/mp3 is loaded. */
  String title(int fileIndex) {
    String name = _tracks[fileIndex].getName();
    // For example, "song.mp3" gives "song - flola".
    return name.substring(0, name.length() - ".mp3".length()) + " - flola";
  }

  String state() {
    return app.rjk.getStateName();
  }

  int position() {
    return app.rjk.getAudioPlayer().position();
  }

  int length() {
    return app.rjk.getAudioPlayer().length();
  }

  void click(int[] at) {
    click(at[0], at[1]);
  }

  /** Moves the mouse to the point, then presses and releases the left button there. */
  void click(int x, int y) {
    mouse(MouseEvent.MOVE, x, y);
    mouse(MouseEvent.PRESS, x, y);
    mouse(MouseEvent.RELEASE, x, y);
  }

  void mouse(int action, int x, int y) {
    // The event is queued and handled on the animation thread, so its effect shows only in later
    // frames.
    app.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, x, y, PApplet.LEFT, 1));
  }

  /** A key typed: pressed and released. */
  void key(char key, int keyCode) {
    keyAction(KeyEvent.PRESS, key, keyCode);
    keyAction(KeyEvent.RELEASE, key, keyCode);
  }

  void keyAction(int action, char key, int keyCode) {
    app.postEvent(new KeyEvent(null, System.currentTimeMillis(), action, 0, key, keyCode));
  }

  void waitFor(String what, BooleanSupplier condition) {
    waitFor(what, condition, 10000);
  }

  void waitFor(String what, BooleanSupplier condition, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out waiting for " + what);
      }
      // Polls every millisecond. fail throws, which ends the wait.
      LockSupport.parkNanos(1000000);
    }
  }

  /** Waits until the sketch has drawn this many more frames. */
  void frames(int n) {
    // The target is fixed before waiting, from the count at the time of the call.
    int until = app.frameCount + n;
    waitFor(n + " frames", () -> app.frameCount >= until);
  }

  /** The first position of the player that differs from this one. */
  int positionAfter(int position) {
    waitFor("the position to move from " + position, () -> position() != position);
    return position();
  }

  void waitForTitle(int fileIndex) {
    waitForTitle(fileIndex, 10000);
  }

  void waitForTitle(int fileIndex, long millis) {
    waitFor("the title of file " + fileIndex, () -> title(fileIndex).equals(frame.getTitle()), millis);
  }

  void waitForState(String state) {
    waitFor(state, () -> state.equals(state()));
  }

  /** Registered with the sketch: runs after each frame is drawn, and keeps it when asked to. */
  public void post() {
    if (_isShotWanted) {
      try {
        // Taken after the frame is drawn, so the shot holds the GUI as well.
        _shot = app.get();
        _isShotWanted = false;
      } catch (ArrayIndexOutOfBoundsException e) {
        // Resized while the frame was drawn: the next frame is kept instead.
      }
    }
  }

  /** The next frame that the sketch draws, as it goes to the window. */
  PImage drawnFrame() {
    // Cleared first, so that a shot kept earlier is never returned.
    _shot = null;
    _isShotWanted = true;
    waitFor("a drawn frame", () -> _shot != null);
    return _shot;
  }

  boolean isBlack(int[] at) {
    return isBlack(drawnFrame().get(at[0], at[1]));
  }

  static boolean isBlack(int rgb) {
    return (rgb & 0xFFFFFF) == 0;
  }

  @Override
  public void close() throws Exception {
    // The short sleep lets a frame in progress finish before the frame is disposed on the AWT
    // event thread.
    app.getSurface().stopThread();
    Thread.sleep(300);
    EventQueue.invokeAndWait(frame::dispose);
  }
}
