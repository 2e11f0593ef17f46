/*
 * Lists the .mp3 files of the mp3 subfolder under a data path once, at construction, and keeps a
 * current index into that array plus the player opened from it. loadFile closes the earlier player
 * before Minim opens the file at the given index. The prev and next index methods step the stored
 * index according to the repeat flags read from the UILayer on each call: repeat-all wraps around
 * at the ends, repeat keeps the index, and otherwise the index stops at the first or last file.
 * They store the new index as well as return it, so callers compare it with the index read
 * beforehand to learn whether anything changed.
 */
import controlP5.Slider;

import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

import java.io.File;

public class MP3Filer{
  private MP3FileFilter _fileFilter;
  private File[]        _mp3Files;
  private Minim         _minim;
  private AudioPlayer   _player;
  /**
   * Index of the file loaded last, also moved by the prev/next index methods before a load; starts
   * at 0.
   */
  private int           _mp3fileIndex = 0;
  private Slider        _slider;
  private UILayer       _uilayer;

  public MP3Filer(Minim minim,String datapath,Slider slider,UILayer uilayer){
    System.out.println("MP3Filer>Constractor");
    _minim = minim;
    _fileFilter = new MP3FileFilter();
    // The files keep whatever order listFiles returns; nothing here sorts them.
    _mp3Files   = new File(datapath + "/mp3").listFiles(_fileFilter);
    _slider     = slider;
    _uilayer    = uilayer;
  }
  /**
   * This closes the previous player, then replaces the current index and player. An index outside
   * the list throws ArrayIndexOutOfBoundsException.
   */
  public AudioPlayer loadFile(int mp3fileIndex){
    if(_player != null){
      _player.close();
    }
    _mp3fileIndex = mp3fileIndex;
    _player = _minim.loadFile(_mp3Files[_mp3fileIndex].getPath());
    System.out.println("AudioPlayer MP3Filer.loadFile(mp3fileIndex(=" + _mp3fileIndex + "))" );
    return _player;
  }
  public int getNumOfMP3Files(){
    int res = _mp3Files.length;
    System.out.println("int MP3Filer.getNumOfMP3Files()=>" + res );
    return res;
  }
  public String getMP3FileName(int mp3fileIndex){
    String res = _mp3Files[mp3fileIndex].getName();
    System.out.println("String MP3Filer.getMP3FileName()=>" + res );
    return res;
  }
  public int getMP3FileIndex(){
    int res = _mp3fileIndex;
    System.out.println("String MP3Filer.getMP3FileIndex()=>" + res );
    return res;
  }
  /**
   * With 3 files: at index 0, repeat-all gives 2 while repeat or no flag gives 0; at index 2 with
   * no flag it gives 1. Repeat-all is tested first, so it wins when both flags are set.
   */
  public int getPrevMP3FileIndex(){
    System.out.println("int MP3Filer.getPrevMP3FileIndex()");
    if(_uilayer.isRepeatAll) {
      System.out.println("int MP3Filer.getPrevMP3FileIndex()->isRepeatAll");
      if(isFirstFile(_mp3fileIndex)) {
        System.out.println("int MP3Filer.getPrevMP3FileIndex()->isRepeatAll->isFirstFile");
        _mp3fileIndex = getNumOfMP3Files() - 1;
      }else{
        System.out.println("int MP3Filer.getPrevMP3FileIndex()->isRepeatAll->!isFirstFile");
        _mp3fileIndex = _mp3fileIndex - 1;
      }
    }else if(_uilayer.isRepeat) {
      System.out.println("int MP3Filer.getPrevMP3FileIndex()->isRepeat");
      _mp3fileIndex = _mp3fileIndex;
    }else {
      System.out.println("int MP3Filer.getPrevMP3FileIndex()->!(isRepeat||isRepeatAll)");
      if(isFirstFile(_mp3fileIndex)) {
        System.out.println("int MP3Filer.getPrevMP3FileIndex()->!(isRepeat||isRepeatAll)->isFirstFile");
        _mp3fileIndex = _mp3fileIndex;
      }else{
        System.out.println("int MP3Filer.getPrevMP3FileIndex()->!(isRepeat||isRepeatAll)->!isFirstFile");
        _mp3fileIndex = _mp3fileIndex - 1;
      }
    }
    System.out.println("int MP3Filer.getPrevMP3FileIndex()=>"+_mp3fileIndex);
    return _mp3fileIndex;
  }
  /**
   * Forward twin of the previous-index rules: with 3 files at index 2, repeat-all wraps to 0 and
   * the other modes stay at 2.
   */
  public int getNextMP3FileIndex(){
    System.out.println("int MP3Filer.getNextMP3FileIndex()");
    if(_uilayer.isRepeatAll) {
      System.out.println("int MP3Filer.getNextMP3FileIndex()->isRepeatAll");
      if(isLastFile(_mp3fileIndex)){
        System.out.println("int MP3Filer.getNextMP3FileIndex()->isRepeatAll->isLastFile");
        _mp3fileIndex = 0;
      }else{
        System.out.println("int MP3Filer.getNextMP3FileIndex()->isRepeatAll->!isLastFile");
        _mp3fileIndex = _mp3fileIndex + 1;
      }
    }else if(_uilayer.isRepeat) {
      System.out.println("int MP3Filer.getNextMP3FileIndex()->isRepeat");
      _mp3fileIndex = _mp3fileIndex;
    }else {
      System.out.println("int MP3Filer.getNextMP3FileIndex()->!(isRepeat||isRepeatAll)");
      if(isLastFile(_mp3fileIndex)){
        System.out.println("int MP3Filer.getNextMP3FileIndex()->!(isRepeat||isRepeatAll)->isLastFile");
        _mp3fileIndex = _mp3fileIndex;
      }else{
        System.out.println("int MP3Filer.getNextMP3FileIndex()->!(isRepeat||isRepeatAll)->!isLastFile");
        _mp3fileIndex = _mp3fileIndex + 1;
      }
    }
    System.out.println("int MP3Filer.getNextMP3FileIndex()=>"+_mp3fileIndex);
    return _mp3fileIndex;
  }
  private boolean isFirstFile(int mp3fileIndex){
    if(mp3fileIndex == 0){
      System.out.println("boolean  MP3Filer.isFirstFile=>true");
      return true;
    }else{
      System.out.println("boolean  MP3Filer.isFirstFile=>false");
      return false;
    }
  }
  /**
   * Any index at or beyond length minus one counts as last, so with 3 files both 2 and 5 give
   * true.
   */
  public boolean isLastFile(int mp3fileIndex){
    if(_mp3Files.length-1 > mp3fileIndex){
      System.out.println("boolean  MP3Filer.isLastFile=>false");
      return false;
    }else{
      System.out.println("boolean  MP3Filer.isLastFile=>true");
      return true;
    }
  }
  /**
   * Requires an earlier loadFile; the field still refers to the closed player afterwards.
   */
  public void closeAudioPlayer(){
    System.out.println("void  MP3Filer.closeAudioPlayer()");
    _player.close();
  }
}
