/*
 * Checks the player's rules on one sketch shared by every test here. The sketch is started once on
 * a data copy whose tracks are repeated 20 times, and closed after the last test. Because the
 * tests share that sketch, each one puts back what it changes: the repeat flags are cleared, and
 * the sketch is left stopped.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules that the jobs rest on, on the parts of one running sketch.
 */
class RulesTest {

  @TempDir
  static Path dir;

  static SketchDriver s;

  @BeforeAll
  static void start() throws Exception {
    s = new SketchDriver(SketchDriver.copyData(dir, 20));
  }

  @AfterAll
  static void close() throws Exception {
    s.close();
  }

  @Test
  void nextAndPreviousIndexFollowTheRepeatMode() {
    UILayer ui = s.app.uilayer;
    // A second filer on the same folder, starting at index 0; the assertions expect two files, at
    // 0 and 1.
    MP3Filer filer = new MP3Filer(s.app.minim, s.app.dataPath(""), ui.slider, ui);
    try {
      // No repeat: they stop at the last and at the first file.
      assertEquals(1, filer.getNextMP3FileIndex());
      // Asked again at the last file, it stays at 1 instead of wrapping.
      assertEquals(1, filer.getNextMP3FileIndex());
      assertEquals(0, filer.getPrevMP3FileIndex());
      assertEquals(0, filer.getPrevMP3FileIndex());
      // Repeat_All: they wrap at both ends.
      ui.isRepeatAll = true;
      // From 0, previous wraps round to the last index, 1.
      assertEquals(1, filer.getPrevMP3FileIndex());
      assertEquals(0, filer.getNextMP3FileIndex());
      assertEquals(1, filer.getNextMP3FileIndex());
      // Repeat: they stay on the file.
      ui.isRepeatAll = false;
      ui.isRepeat = true;
      assertEquals(1, filer.getNextMP3FileIndex());
      assertEquals(1, filer.getPrevMP3FileIndex());
      ui.isRepeat = false;
      ui.isRepeatAll = true;
      assertEquals(0, filer.getPrevMP3FileIndex());
    } finally {
      // Cleared even on failure, so the shared UILayer carries no repeat mode into later tests.
      ui.isRepeat = false;
      ui.isRepeatAll = false;
    }
  }

  @Test
  void commandsThatTheStateForbidsAreIgnored() {
    // Pause while stopped is ignored, as the checks below show.
    s.click(SketchDriver.STOP);
    s.click(SketchDriver.PAUSE);
    s.frames(3);
    assertEquals("StateStop", s.state());
    assertEquals(0, s.position());
    assertFalse(s.app.rjk.getAudioPlayer().isPlaying());

    s.click(SketchDriver.PLAY);
    s.waitForState("StatePlay");
    s.click(SketchDriver.PLAY);
    s.frames(3);
    assertEquals("StatePlay", s.state());
    assertTrue(s.app.rjk.getAudioPlayer().isPlaying());

    s.click(SketchDriver.PAUSE);
    s.waitForState("StatePause");
    s.frames(2);
    int held = s.position();
    s.click(SketchDriver.PAUSE);
    s.frames(3);
    assertEquals("StatePause", s.state());
    assertEquals(held, s.position());
    // Ends in Stop, so later tests start from the same state.
    s.click(SketchDriver.STOP);
    s.waitForState("StateStop");
  }

  @Test
  void theFpsListIndexStepsBy30FpsAndAnUnknownIndexGives30() {
    for (int index = 0; index < 8; index++) {
      // Index 0 gives 30 and index 7 gives 240.
      assertEquals((index + 1) * 30, s.app.uilayer.dd(index));
    }
    assertEquals(30, s.app.uilayer.dd(8));
  }

  @Test
  void millisecondsShowAsHoursMinutesSecondsAndMilliseconds() {
    MillisecToHMSSFormat format = new MillisecToHMSSFormat();
    // 3723456 ms is 3600000 (1 h) + 120000 (2 min) + 3000 (3 s) + 456 ms.
    format.setMillisec(3723456);
    assertEquals("01:02:03 456", format.getHMSS());
  }
}
