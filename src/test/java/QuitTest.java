import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import processing.event.KeyEvent;

/**
 * Q ends the program, so the sketch runs in a process of its own.
 */
class QuitTest {

  @TempDir
  Path dir;

  /** Starts flola on the data copy in args[0] and holds Q down for a few frames. */
  public static void main(String[] args) throws Exception {
    // This runs in the child process that the test starts.
    SketchDriver s = new SketchDriver(Paths.get(args[0]));
    // Q is held for 500 ms, so that several frames see it.
    s.keyAction(KeyEvent.PRESS, 'q', 'Q');
    Thread.sleep(500);
    s.keyAction(KeyEvent.RELEASE, 'q', 'Q');
    // If Q did not end the program, it exits with 3 after 10 s, so an exit value of 0 shows that Q
    // ended it.
    Thread.sleep(10000);
    System.exit(3);
  }

  @Test
  void qClosesTheFpsWriterThePlayerAndMinimAndEndsTheProgram() throws Exception {
    SketchDriver.copyData(dir, 1);
    Path output = dir.resolve("output.txt");
    String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
    // With an empty save file, no FPS is restored, so no writer was ever opened.
    for (String saved : new String[] {"0", ""}) {
      Files.writeString(dir.resolve("data/savefps.txt"), saved);
      // The same Java and class path, so the child can find QuitTest and the sketch.
      Process program = new ProcessBuilder(
          java, "-cp", System.getProperty("java.class.path"), "QuitTest", dir.toString())
          .redirectErrorStream(true).redirectOutput(output.toFile()).start();
      assertTrue(program.waitFor(30, TimeUnit.SECONDS));
      assertEquals(0, program.exitValue());
      String log = Files.readString(output);
      // These lines must appear in this order. A failure shows the last 2000 characters of the
      // log.
      assertTrue(log.contains("dispose()(APPLICATION.dispose())\n"
          + "void  Rajikase.closeAudioPlayer()\nvoid  MP3Filer.closeAudioPlayer()"),
          log.substring(Math.max(0, log.length() - 2000)));
    }
  }
}
