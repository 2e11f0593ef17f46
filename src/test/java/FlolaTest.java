import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test for each job of the player, through the sketch as its main starts it.
 */
class FlolaTest {

  @TempDir
  Path dir;

  @Test
  void startOpensTheWindowWithTheFirstFileStoppedAndTheSavedFps() throws Exception {
    SketchDriver.copyData(dir, 1);
    Files.writeString(dir.resolve("data/savefps.txt"), "3");
    try (SketchDriver s = new SketchDriver(dir)) {
      Frame frame = s.frame;
      assertEquals(s.title(0), frame.getTitle());
      assertEquals("StateStop", s.state());
      assertEquals(120, s.app.f_p_s);
      assertEquals(new Point(0, 0), frame.getLocation());
      assertTrue(frame.isAlwaysOnTop());
      assertTrue(frame.isResizable());
      assertEquals(600, s.app.width);
      assertEquals(600, s.app.height);
      assertEquals(1, frame.getIconImages().size());
      Image icon = frame.getIconImages().get(0);
      assertEquals(32, icon.getWidth(null));

      s.mouse(processing.event.MouseEvent.MOVE, 300, 300);
      s.frames(3);
      BufferedImage screen = s.screen();
      for (int[] at : new int[][] {SketchDriver.PREV, SketchDriver.STOP, SketchDriver.PAUSE,
          SketchDriver.PLAY, SketchDriver.NEXT, SketchDriver.REPEAT, SketchDriver.REPEAT_ALL,
          {SketchDriver.SLIDER_X + SketchDriver.SLIDER_WIDTH - 5, SketchDriver.SLIDER_Y},
          SketchDriver.FPS_LIST, SketchDriver.SHOW_FPS}) {
        assertFalse(SketchDriver.isBlack(screen.getRGB(at[0], at[1])), "a control at " + at[0] + "," + at[1]);
      }
    }
  }
}
