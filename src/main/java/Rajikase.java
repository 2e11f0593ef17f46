import controlP5.Slider;

import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

public class Rajikase{

  private final int    _INTERVAL_FRAMES_FOR_REPEAT = 100;  
  /**
   * The check passes only during the first 34 ms of each second counted from the sketch's start.
   */
  private final int _THRESHOLD_THINNING_MS         = 34;   //Thresholdで間引き。
  private Minim         _minim;
  private MP3Filer      _mp3filer;
  private AudioPlayer   _player;
  /**
   * Starts null and is set to the stop state in the constructor; every action method dereferences
   * it.
   */
  private State         _state = null;
  private Slider        _slider;
  private int           _lastPlayerPosition = 0;
  private int           _lastFrameCount     = 0;
  private int           _frameCount         = 0;
  private int           _millis             = 0;
  /**
   * Index read just before stepping in loadPrevFile or loadNextFile; an equal result after the
   * step means nothing new is loaded.
   */
  private int           _lastMP3FileIndex   = 0;  
  private MillisecToHMSSFormat _milsec2HMSS;
  private UILayer _uilayer;
  /**
   * Set by every loadFile and cleared by the next update, which returns true once for it.
   */
  private boolean _isLoadFile = false;

  public Rajikase(Minim minim,String datapath,UILayer uilayer){
    System.out.println("Rajikase>Constractor");
    _minim = minim;
    _uilayer = uilayer;
    _slider = _uilayer.slider;
    // Must be created before loadFile(0) below, which reads the file list, names and length
    // through it; that loadFile also raises _isLoadFile, so the first update returns true.
    _mp3filer = new MP3Filer(_minim,datapath,_slider,_uilayer);

    //初期のplayerを取得する
    _player = loadFile(0);
    //初期状態をStopにしておく
    _state = StateStop.getInstance();
    //スライダの位置を示すテキストを時刻表示に見えるように作っておく
    _milsec2HMSS = new MillisecToHMSSFormat();
  }
  /**
   * The end-of-play check runs before the slider update, so after next() loads a new file the
   * slider already shows the new player's position in this same call.
   */
  public boolean update(int frame_Count,int millis){
    //再生終了かどうかをチェック
    if(isFinishPlay()){
      //再生が終了していたら次を再生
      next();
    }
    _frameCount = frame_Count;
    _millis     = millis;
    //再生終了時もこれでroll backされる
    _uilayer.slider.setValue(_player.position());
    // Example: a position of 65,000 ms gives the label 00:01:05 000.
    _milsec2HMSS.setMillisec(_player.position());
    _uilayer.slider.setLabel(_milsec2HMSS.getHMSS());
    if(_isLoadFile){
      _isLoadFile = false;
      return true;
    }
    return false;
  }
  public void setState(State state){
    System.out.println("void Rajikase.setState(" + state.getStateName() + ")");
    _state  = state;
  }
  public String getStateName(){
    return _state.getStateName();
  }
  public int getPrevMP3FileIndex(){
    int res = _mp3filer.getPrevMP3FileIndex();
    System.out.println("int Rajikase.getPrevMP3FileIndex()=>" + res);
    return res;
  }
  /**
   * Returns null and loads nothing when the step leaves the index unchanged, as on the first file
   * without repeat-all or whenever repeat is on; callers then keep their current player.
   */
  public AudioPlayer loadPrevFile(){
    int prevMP3FileIndex = 0;
    _lastMP3FileIndex = _mp3filer.getMP3FileIndex();
    prevMP3FileIndex = getPrevMP3FileIndex();
    if(_lastMP3FileIndex == prevMP3FileIndex){
      System.out.println("AudioPlayer Rajikase.loadPrevFile()=>null");
      return null;
    }
    System.out.println("AudioPlayer Rajikase.loadPrevFile()=>loadFile(prevMP3FileIndex(=" + prevMP3FileIndex + "))");
    return loadFile(prevMP3FileIndex);
  }
  /**
   * When a file was loaded, MP3Filer has already closed the old player, so only the returned one
   * is kept.
   */
  public void stop2prev(){
    System.out.println("void Rajikase.stop2prev()");
    AudioPlayer p = loadPrevFile();
    if(p!=null){
      _player = p;
    }
  }
  public void pause2prev(){
    System.out.println("void Rajikase.pause2prev()");
    AudioPlayer p = loadPrevFile();
    if(p!=null){
      _player = p;
    }
  }
  /**
   * Pause and rewind happen before loading, so with no previous file the current track waits at
   * its start for the caller to play it again.
   */
  public void play2prev(){
    System.out.println("void Rajikase.play2prev()");
    rawpause();   //ここで一旦Pause.
    rawrewind();  //ここでRewindしておく
    AudioPlayer p = loadPrevFile();
    if(p!=null){
      _player = p;
    }
  }
  public void prev(){
    System.out.println("void Rajikase.prev()");
    _state.prev(this);
  }
  public void rawrewind(){
    System.out.println("void Rajikase.rawrewind()");
    _player.rewind();
  }
  public void stop_(){
    System.out.println("void Rajikase.stop_()");
    _state.stop_(this);
  }
  public void rawpause(){
    System.out.println("void Rajikase.rawpause()");
    _player.pause();
  }
  public void pause(){
    System.out.println("void Rajikase.pause()");
    _state.pause(this);
  }
  public void rawplay(){
    System.out.println("void Rajikase.rawplay()");
    _player.play();
  }
  public void play(){
    System.out.println("void Rajikase.play()");
    _state.play(this);
  }
  public void next(){
    System.out.println("void Rajikase.next()");
    _state.next(this);
  }
  /**
   * Leaves the state unchanged; a new file is loaded but not started.
   */
  public void stop2next(){
    System.out.println("void Rajikase.stop2next()");
    AudioPlayer p = loadNextFile();
    if(p==null){
      System.out.println("There isn't a next file.");
    }else{
      _player = p;
    }
  }
  public void pause2next(){
    System.out.println("void Rajikase.pause2next()");
    AudioPlayer p = loadNextFile();
    if(p==null){
      System.out.println("There isn't a next file.");
    }else{
      _player = p;
    }
  }
  public void play2next(){
    System.out.println("void Rajikase.play2next()");
    rawpause();   //ここで一旦Pause.
    rawrewind();  //ここでRewindしておく
    AudioPlayer p = loadNextFile();
    if(p==null){
      System.out.println("There isn't a next file.");
      // Repeat keeps the index, so no file loads and the current track, already rewound above,
      // plays again from its start.
      if(_uilayer.isRepeat){         //repeatだったらplayのまま
        rawplay();          //playのまま
      }else if(_uilayer.isRepeatAll){
        //repeat allな場合loadNextFileでloadFileしてるのでここでの処理はないはず。
      }else{
        // Assigns _state directly rather than through setState, leaving the last track paused at
        // its start.
        _state = StateStop.getInstance();
      }
    }else{
      _player = p;
      rawplay();          //Playの時に次を読んだ場合は続けて再生する
    }
  }
  public AudioPlayer loadNextFile(){
    //次のファイルがない時はlastMP3FileIndexとnextMP3FileIndexが等しくなる
    int nextMP3FileIndex = 0;
    _lastMP3FileIndex = _mp3filer.getMP3FileIndex();
    nextMP3FileIndex = getNextMP3FileIndex();
    if(_lastMP3FileIndex == nextMP3FileIndex){
      System.out.println("AudioPlayer Rajikase.loadNextFile()=>null(There isn't a next file.)");
      return null;
    }
    System.out.println("AudioPlayer Rajikase.loadNextFile()=>loadFile(nextMP3FileIndex(=" + nextMP3FileIndex + "))");
    return loadFile(nextMP3FileIndex);
  }
  public int getNextMP3FileIndex(){
    int res = _mp3filer.getNextMP3FileIndex();
    System.out.println("int Rajikase.getNextMP3FileIndex()=>" + res);
    return res;
  }
  /**
   * The slider holds a millisecond position as a float; the cast truncates, so 1234.9 cues to 1234
   * ms.
   */
  public void setCue(){
    System.out.println("void Rajikase.setCue()");
    _player.cue((int)_slider.getValue());
  }
  public void slider(){
    System.out.println("void Rajikase.slider()");
    _state.slider(this);
  }
  /**
   * Does not replace _player or touch _state; each caller assigns the returned player itself,
   * while the window title and slider maximum are set for the new file here.
   */
  public AudioPlayer loadFile(int mp3FileIndex){
    System.out.println("AudioPlayer Rajikase.loadFile()");
    AudioPlayer p = _mp3filer.loadFile(mp3FileIndex);
    _isLoadFile = true;
    //プレイヤーができたらuilayerにスライダーの最大値をセットすると同時にタイトルもセットする。
    _uilayer.setWindowTitle(_mp3filer.getMP3FileName(mp3FileIndex));
    _uilayer.setSliderMax(p.length());
    return p;
  }
  public float getPlayerLength(){
    float res = _player.length();
    System.out.println("float Rajikase.getPlayerLength()=>" + res);
    return res;
  }
  public AudioPlayer getAudioPlayer(){
    return _player;
  }
  public int getNumOfMP3Files(){
    int res = _mp3filer.getNumOfMP3Files();
    System.out.println("int Rajikase.getNumOfMP3Files()=>" + res);
    return res;
  }
  public void closeAudioPlayer(){
    System.out.println("void  Rajikase.closeAudioPlayer()");
    _mp3filer.closeAudioPlayer();
  }
  private boolean isFinishPlay(){
    //Play状態なのにプレイヤーが止まっていれば終了(Minimは曲の終わりでプレイヤーを止める。最後の位置は曲の長さに届かないことがある)
    if("StatePlay" == _state.getStateName() && !_player.isPlaying()){
      System.out.println("boolean Rajikase.isFinishPlay()=>true");
      return true;
    }
    return false;
  }
  private boolean ___TODODebuggingNOWisFinishPlay(){
    System.out.println("boolean Rajikase.___TODODebuggingNOWisFinishPlay=>????");
    if("StatePlay" == _state.getStateName()){       //状態がPlaying
      if(isThinning()){                             //まびき条件を満たす
        if(isPositionMoved()){                      //再生位置が前回のチェック時と変わっている
          //システム的に再生を続けている状態
          _lastPlayerPosition = _player.position();  //現在の位置を取得して
          return false;                             //再生途中なのでfalseを返す
        }else{
          return true;                              //前回と同じ再生位置だったらtrueを返す
        }
      }
    }
    return false;                                   //判定対象じゃないのでfalseを返す
  }
  private boolean isThinning(){
    if(_THRESHOLD_THINNING_MS > _millis % 1000){
      System.out.println("boolean Rajikase.isThinning()=>true");
      return true;
    }
    System.out.println("boolean Rajikase.isThinning()=>false");
    return false;
  }
  private boolean isPositionMoved(){
    if(_player.position() == _lastPlayerPosition){
      System.out.println("boolean Rajikase.isPositionMoved()=>false");
      System.out.println("_player.position():" + _player.position());
      System.out.println("_lastPlayerPosition:" + _lastPlayerPosition);
      System.out.println("");
      return false;
    }
    System.out.println("boolean Rajikase.isPositionMoved()=>true");
    System.out.println("_player.position():" + _player.position());
    System.out.println("_lastPlayerPosition:" + _lastPlayerPosition);
    System.out.println("");
    return true;
  }
}
