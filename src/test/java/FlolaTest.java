import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Robot;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import ddf.minim.Minim;

import processing.core.PApplet;
import processing.core.PImage;
import processing.event.MouseEvent;

/**
 * One test for each job of the player, through the sketch as its main starts it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FlolaTest {

  /**
   * JUnit gives each test method a new directory, so every test starts on its own copy of data/.
   */
  @TempDir
  Path dir;

  /**
   * Runs before this class's other tests. Started after all of them in the same JVM, the window was
   * now and then left at the centred place that Processing gives it before setup; started alone,
   * or first, it was at 0,0 every time.
   */
  @Test
  @Order(1)
  void startOpensTheWindowWithTheFirstFileStoppedAndTheSavedFps() throws Exception {
    SketchDriver.copyData(dir, 1);
    // The file holds an index into the FPS list, not a rate: index 3 gives (3 + 1) * 30 = 120 FPS.
    Files.writeString(dir.resolve("data/savefps.txt"), "3");
    try (SketchDriver s = new SketchDriver(dir)) {
      Frame frame = s.frame;
      assertEquals(s.title(0), frame.getTitle());
      assertEquals("StateStop", s.state());
      // 120 is the rate for the saved index 3.
      assertEquals(120, s.app.f_p_s);
      assertTrue(frame.isAlwaysOnTop());
      assertTrue(frame.isResizable());
      assertEquals(600, s.app.width);
      assertEquals(600, s.app.height);
      assertEquals(1, frame.getIconImages().size());
      Image icon = frame.getIconImages().get(0);
      assertEquals(32, icon.getWidth(null));

      // A move shows the GUI, which hides again once the mouse has rested for 2 seconds.
      s.mouse(MouseEvent.MOVE, 300, 300);
      for (int[] at : new int[][] {SketchDriver.PREV, SketchDriver.STOP, SketchDriver.PAUSE,
          SketchDriver.PLAY, SketchDriver.NEXT, SketchDriver.REPEAT, SketchDriver.REPEAT_ALL,
          {SketchDriver.SLIDER_X + SketchDriver.SLIDER_WIDTH - 5, SketchDriver.SLIDER_Y},
          SketchDriver.FPS_LIST, SketchDriver.SHOW_FPS}) {
        // Within 2 seconds, before the GUI hides again.
        s.waitFor("a control drawn at " + at[0] + "," + at[1], () -> !s.isBlack(at), 2000);
      }
      // Without a window manager, AWT's record of the frame's place is only where it was last told
      // to go, so the place is read off the screen: the play button shows at its own place.
      Robot screen = new Robot();
      s.waitFor("the window at 0,0 on the screen", () -> !SketchDriver.isBlack(
          screen.getPixelColor(SketchDriver.PLAY[0], SketchDriver.PLAY[1]).getRGB()), 2000);
    }

    // A saved index outside the list, or no number, starts at 30 FPS.
    for (String saved : new String[] {"9", "x"}) {
      Files.writeString(dir.resolve("data/savefps.txt"), saved);
      try (SketchDriver s = new SketchDriver(dir)) {
        // "9" lies outside indices 0 to 7, and "x" is not a number.
        assertEquals(30, s.app.f_p_s);
      }
    }
  }

  @Test
  void playPauseAndStopButtonsFollowTheState() throws Exception {
    // Twenty copies make the track long enough to be paused halfway through.
    SketchDriver.copyData(dir, 20);
    try (SketchDriver s = new SketchDriver(dir)) {
      s.click(SketchDriver.PLAY);
      s.waitForState("StatePlay");
      // Waiting for a third keeps the pause well before the end, where the next track would load.
      s.waitFor("a third of the track played", () -> s.position() > s.length() / 3);

      s.click(SketchDriver.PAUSE);
      s.waitForState("StatePause");
      // Two frames let the pause take effect before the held position is read.
      s.frames(2);
      int held = s.position();
      Thread.sleep(300);
      assertEquals(held, s.position());

      s.click(SketchDriver.PLAY);
      s.waitForState("StatePlay");
      // This waits for the position to move, so the check below fails only if the position went
      // backwards.
      int resumed = s.positionAfter(held);
      assertTrue(resumed > held, "resumed at " + resumed + ", held at " + held);

      s.click(SketchDriver.STOP);
      s.waitForState("StateStop");
      s.frames(2);
      assertEquals(0, s.position());
      assertFalse(s.app.rjk.getAudioPlayer().isPlaying());
    }
  }

  @Test
  void prevAndNextButtonsAndKeysChangeTheTrackInEachState() throws Exception {
    // Forty copies, so no track ends while the buttons are being tried.
    SketchDriver.copyData(dir, 40);
    try (SketchDriver s = new SketchDriver(dir)) {
      // While stopped, they only load.
      s.click(SketchDriver.NEXT);
      s.waitForTitle(1);
      s.frames(2);
      assertFalse(s.app.rjk.getAudioPlayer().isPlaying());
      s.click(SketchDriver.PREV);
      s.waitForTitle(0);
      // Arrow keys come as CODED, with the arrow in the key code.
      s.key((char) PApplet.CODED, PApplet.RIGHT);
      s.waitForTitle(1);
      s.key((char) PApplet.CODED, PApplet.LEFT);
      s.waitForTitle(0);
      s.key('d', 'D');
      s.waitForTitle(1);
      s.key('a', 'A');
      s.waitForTitle(0);
      assertEquals("StateStop", s.state());
      assertFalse(s.app.rjk.getAudioPlayer().isPlaying());

      // While playing, the loaded track goes on playing, well before the playing one ends.
      s.click(SketchDriver.PLAY);
      s.waitForState("StatePlay");
      s.click(SketchDriver.NEXT);
      s.waitForTitle(1, 1000);
      s.waitFor("the next track playing", () -> s.app.rjk.getAudioPlayer().isPlaying(), 1000);
      s.click(SketchDriver.PREV);
      s.waitForTitle(0, 1000);
      s.waitFor("the previous track playing", () -> s.app.rjk.getAudioPlayer().isPlaying(), 1000);
      assertEquals("StatePlay", s.state());

      // From pause, they end in Stop.
      s.click(SketchDriver.PAUSE);
      s.waitForState("StatePause");
      s.click(SketchDriver.NEXT);
      s.waitForTitle(1);
      s.waitForState("StateStop");
      s.click(SketchDriver.PLAY);
      // Play and pause at once, so the track is paused close to its start.
      s.click(SketchDriver.PAUSE);
      s.waitForState("StatePause");
      s.click(SketchDriver.PREV);
      s.waitForTitle(0);
      s.waitForState("StateStop");
      assertEquals(0, s.position());

      // Each change closed the player that it replaced.
      Field sources = Minim.class.getDeclaredField("sources");
      sources.setAccessible(true);
      assertEquals(1, ((List<?>) sources.get(s.app.minim)).size());
    }
  }

  @Test
  void spaceTogglesPlayAndPause() throws Exception {
    SketchDriver.copyData(dir, 20);
    try (SketchDriver s = new SketchDriver(dir)) {
      s.key(' ', ' ');
      s.waitForState("StatePlay");
      s.key(' ', ' ');
      s.waitForState("StatePause");
      s.key(' ', ' ');
      s.waitForState("StatePlay");
      assertTrue(s.app.rjk.getAudioPlayer().isPlaying());
    }
  }

  @Test
  void aClickOnTheTimeSliderCuesTheTrackThere() throws Exception {
    // A long track makes the 2% tolerance below span many milliseconds.
    SketchDriver.copyData(dir, 40);
    try (SketchDriver s = new SketchDriver(dir)) {
      int length = s.length();

      // Stopped: the track is cued, the slider follows and shows the position; play starts there.
      s.click(sliderX(0.5), SketchDriver.SLIDER_Y);
      // The tolerance is a fiftieth of the track, or 2%.
      s.waitFor("the cue", () -> Math.abs(s.position() - length / 2) < length / 50);
      s.frames(2);
      int cued = s.position();
      assertEquals(cued, s.app.uilayer.slider.getValue(), 1);
      // For example, 3723456 ms shows as "01:02:03 456".
      assertEquals(String.format("%02d:%02d:%02d %03d", cued / 3600000, cued / 60000 % 60,
          cued / 1000 % 60, cued % 1000), label(s.app.uilayer.slider));
      s.click(SketchDriver.PLAY);
      s.waitForState("StatePlay");
      assertTrue(s.positionAfter(cued) > cued);
      s.waitFor("the slider to follow", () -> s.app.uilayer.slider.getValue() > cued);

      // Playing: play goes on from the clicked place.
      s.click(sliderX(0.25), SketchDriver.SLIDER_Y);
      // The cue is to a quarter. Play may run on for up to 500 ms, so the bound is three tenths.
      s.waitFor("the cue back", () -> s.position() < length * 3 / 10, 500);
      assertEquals(s.title(0), s.frame.getTitle());
      assertEquals("StatePlay", s.state());
      // Returns only once the position moves, which shows that play went on.
      s.positionAfter(s.position());

      // Paused: the track is cued and held there.
      s.click(SketchDriver.PAUSE);
      s.waitForState("StatePause");
      s.click(sliderX(0.75), SketchDriver.SLIDER_Y);
      s.waitFor("the cue", () -> Math.abs(s.position() - length * 3 / 4) < length / 50);
      int held = s.position();
      Thread.sleep(200);
      assertEquals(held, s.position());
    }
  }

  @Test
  void repeatKeepsTheTrackAndRepeatAllWrapsUntilCleared() throws Exception {
    // A single copy, so the track reaches its end quickly on the null device.
    SketchDriver.copyData(dir, 1);
    try (SketchDriver s = new SketchDriver(dir)) {
      s.click(SketchDriver.REPEAT);
      // With repeat on, next stays on the same file.
      s.click(SketchDriver.NEXT);
      s.frames(3);
      assertEquals(s.title(0), s.frame.getTitle());
      s.click(SketchDriver.PLAY);
      // An array, so that the lambda can raise it. A restart shows as a drop of more than half the
      // track below the furthest position seen.
      int[] furthest = {0};
      s.waitFor("the track to start again", () -> {
        furthest[0] = Math.max(furthest[0], s.position());
        return s.position() < furthest[0] - s.length() / 2;
      });
      s.waitFor("the track to play again", () -> s.app.rjk.getAudioPlayer().isPlaying());
      assertEquals(s.title(0), s.frame.getTitle());
      assertEquals("StatePlay", s.state());
      s.click(SketchDriver.STOP);
      s.waitForState("StateStop");

      s.click(SketchDriver.REPEAT_ALL);
      // With repeat-all on, prev from the first file wraps to the last one, which is index 1.
      s.click(SketchDriver.PREV);
      s.waitForTitle(1);
      s.click(SketchDriver.NEXT);
      s.waitForTitle(0);

      // A click on the active item clears it: next stops at the last file.
      s.click(SketchDriver.REPEAT_ALL);
      s.click(SketchDriver.NEXT);
      s.waitForTitle(1);
      s.click(SketchDriver.NEXT);
      s.frames(3);
      assertEquals(s.title(1), s.frame.getTitle());
    }
  }

  @Test
  void theEndOfATrackPlaysTheNextAndTheLastEndsInStop() throws Exception {
    SketchDriver.copyData(dir, 1);
    try (SketchDriver s = new SketchDriver(dir)) {
      s.click(SketchDriver.PLAY);
      // Reached only when the first track has played to its end.
      s.waitForTitle(1);
      s.waitForState("StateStop");
      assertEquals(s.title(1), s.frame.getTitle());
      assertEquals(0, s.position());
    }
  }

  @Test
  void theFpsListSetsTheFrameRateAndSavesTheChoice() throws Exception {
    SketchDriver.copyData(dir, 1);
    try (SketchDriver s = new SketchDriver(dir)) {
      s.click(SketchDriver.FPS_LIST);
      // The third item, "MAX  90 FPS", under the 20 px bar, in 20 px rows.
      s.click(SketchDriver.FPS_LIST[0], 60 + 2 * 20 + 10);
      // Index 2 gives (2 + 1) * 30 = 90.
      s.waitFor("90 FPS", () -> s.app.f_p_s == 90);
      // The saved value is the list index, not the rate.
      assertEquals("2", Files.readString(dir.resolve("data/savefps.txt")));
      // frameRate is a running estimate, so it is awaited above 40 rather than at 90.
      s.waitFor("the frame rate to rise", () -> s.app.frameRate > 40);
    }
  }

  @Test
  void showFpsDrawsTheFrameRateAtTheTopLeftWhileChecked() throws Exception {
    SketchDriver.copyData(dir, 1);
    try (SketchDriver s = new SketchDriver(dir)) {
      s.frames(2);
      assertFalse(fpsTextShown(s));
      s.click(SketchDriver.SHOW_FPS);
      s.waitFor("the frame rate drawn", () -> fpsTextShown(s));
      s.click(SketchDriver.SHOW_FPS);
      s.waitFor("the frame rate gone", () -> !fpsTextShown(s));
    }
  }

  @Test
  void theGuiHidesWhileTheMouseRestsAndShowsWhenItMoves() throws Exception {
    SketchDriver.copyData(dir, 1);
    try (SketchDriver s = new SketchDriver(dir)) {
      s.mouse(MouseEvent.MOVE, 300, 300);
      // The GUI may hide no sooner than 2 seconds after this move.
      long moved = System.currentTimeMillis();
      s.waitFor("the GUI drawn", () -> !s.isBlack(SketchDriver.PLAY), 2000);
      s.waitFor("the GUI to hide", () -> s.isBlack(SketchDriver.PLAY));
      assertTrue(System.currentTimeMillis() - moved >= 2000);
      s.mouse(MouseEvent.MOVE, 310, 300);
      s.waitFor("the GUI to show", () -> !s.isBlack(SketchDriver.PLAY));
    }
  }

  @Test
  void theSpectrumBarsSlideTheirColoursAndFollowTheWindow() throws Exception {
    // A long track with repeat-all keeps the bars moving through every check below.
    SketchDriver.copyData(dir, 20);
    try (SketchDriver s = new SketchDriver(dir)) {
      s.click(SketchDriver.REPEAT_ALL);
      s.click(SketchDriver.PLAY);
      s.waitForState("StatePlay");

      // S cycles the colour slide: off, forward, reverse, off.
      for (boolean sliding : new boolean[] {false, true, true, false}) {
        assertEquals(sliding, coloursSlide(s));
        s.key('s', 'S');
        s.frames(2);
      }

      // The bars follow the next track, and stand on the centred square of the window's short
      // side, wide or tall.
      s.click(SketchDriver.NEXT);
      s.waitForTitle(1);
      for (int[] size : new int[][] {{800, 400}, {400, 800}}) {
        // setSize sizes the whole frame, so the insets are added to give the canvas exactly
        // size[0] by size[1]. This runs on the AWT event thread.
        Insets insets = s.frame.getInsets();
        EventQueue.invokeAndWait(() -> {
          s.frame.setSize(size[0] + insets.left + insets.right,
              size[1] + insets.top + insets.bottom);
          s.frame.validate();
        });
        s.waitFor("the window's new size", () -> s.app.width == size[0] && s.app.height == size[1]);
        s.waitFor("the bars to fit " + size[0] + "x" + size[1],
            () -> barsFit(s.drawnFrame(), size[0], size[1]));
      }
    }
  }

  private static int sliderX(double part) {
    // For example, 0.25 gives 10 + 72 = 82.
    return SketchDriver.SLIDER_X + (int) (SketchDriver.SLIDER_WIDTH * part);
  }

  private static String label(Object controller) throws Exception {
    // The label field is not public, so it is read by reflection.
    Field label = Class.forName("controlP5.Controller").getDeclaredField("label");
    label.setAccessible(true);
    return (String) label.get(controller);
  }

  /** The top of the frame rate's text shows above the buttons. */
  private static boolean fpsTextShown(SketchDriver s) {
    PImage drawn = s.drawnFrame();
    for (int x = 0; x < 150; x++) {
      for (int y = 0; y < 10; y++) {
        if (!SketchDriver.isBlack(drawn.get(x, y))) {
          return true;
        }
      }
    }
    return false;
  }

  /** Whether the hue of the bars' bright pixels near the bottom changes over 200 ms or more. */
  private static boolean coloursSlide(SketchDriver s) throws InterruptedException {
    // Four frames taken 200 ms apart, so any two of them lie 200 to 600 ms apart.
    List<PImage> drawn = new ArrayList<>();
    for (int i = 0; i < 4; i++) {
      drawn.add(s.drawnFrame());
      Thread.sleep(200);
    }
    // A row 3 px above the bottom, where the bars stand.
    int y = s.app.height - 3;
    for (int i = 0; i < drawn.size(); i++) {
      for (int j = i + 1; j < drawn.size(); j++) {
        for (int x = 0; x < s.app.width; x++) {
          float[] a = hsb(drawn.get(i).get(x, y));
          float[] b = hsb(drawn.get(j).get(x, y));
          // Hue wraps around at 1, so 0.95 and 0.05 lie min(0.9, 0.1) = 0.1 apart. Dim pixels are
          // left out by the brightness test.
          float hueStep = Math.abs(a[0] - b[0]);
          if (a[2] > 0.5f && b[2] > 0.5f && Math.min(hueStep, 1 - hueStep) > 0.03f) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private static float[] hsb(int rgb) {
    // The result holds hue, saturation and brightness, each from 0 to 1.
    return Color.RGBtoHSB(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF, null);
  }

  /**
   * Whether the bars, below the GUI, stand on the bottom of the square of the window's short side
   * that is centred in the window, and spread over more than half of it.
   */
  private static boolean barsFit(PImage drawn, int width, int height) {
    int side = Math.min(width, height);
    int minX = width;
    int maxX = -1;
    int maxY = -1;
    // Rows above 70 hold the GUI, so they are skipped.
    for (int y = 70; y < height; y++) {
      for (int x = 0; x < width; x++) {
        if (!SketchDriver.isBlack(drawn.get(x, y))) {
          minX = Math.min(minX, x);
          maxX = Math.max(maxX, x);
          maxY = Math.max(maxY, y);
        }
      }
    }
    // For 800x400: side 400, bottom 400, and the bars lie within x 200 to 599. For 400x800: bottom
    // 600, x 0 to 399.
    int bottom = height / 2 + side / 2;
    return maxY >= bottom - 3 && maxY < bottom && minX >= (width - side) / 2
        && maxX < (width + side) / 2 && maxX - minX > side / 2;
  }
}
