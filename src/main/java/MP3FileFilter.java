/*
 * Accepts names ending in lowercase ".mp3"; the match is case-sensitive.
 */
import java.io.File;
import java.io.FilenameFilter;

public class MP3FileFilter
implements FilenameFilter {
  public boolean accept(File dir, String name){
    if (name.endsWith(".mp3")) {
      return true;
    }else{
      return false;
    }
  }
}
