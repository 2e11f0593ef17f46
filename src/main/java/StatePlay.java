/**
 * Playing state, held as one shared instance. Pause and stop halt the player and move to
 * StatePause or StateStop. Prev and next switch tracks while staying in this state. Play is
 * refused, and a slider move cues and resumes.
 */
public class StatePlay implements State {

  //　唯一のインスタンスを生成。
  private static final String stateName = "StatePlay";
  private static State statePlay = new StatePlay();

  //　外部からのインスタンス生成を抑止するためprivate。
  private StatePlay() { }

  //　アクセサも作っておく。
  public static State getInstance() {
    System.out.println("State StatePlay.getInstance()");
    return statePlay;
  }

  //　固有処理。
  public String getStateName() {
    System.out.println("String StatePlay.getStateName()=>" + stateName);
    return stateName;
  }
  public void prev(Rajikase rjk){
    System.out.println("void StatePlay.prev()");
    rjk.rawpause();
    rjk.play2prev();
    // Plays either way, so with no previous file the current track restarts from the start that
    // play2prev rewound it to.
    rjk.rawplay();
  }
  public void stop_(Rajikase rjk){
    System.out.println("void StatePlay.stop_()");
    rjk.rawpause();   //先にPauseしないと、Rewind後にまだ再生中のplayerが1バッファ進む
    rjk.rawrewind();
    rjk.setState(StateStop.getInstance());
  }
  public void pause(Rajikase rjk){
    System.out.println("void StatePlay.pause()");
    rjk.rawpause();
    rjk.setState(StatePause.getInstance());
  }
  public void play (Rajikase rjk){
    System.out.println("Forbidden: void StatePlay.play()");
  }
  public void next (Rajikase rjk){
    System.out.println("void StatePlay.next()");
    rjk.rawpause();
    // play2next starts the new file itself and switches to StateStop when there is no next file
    // and no repeat.
    rjk.play2next();  //play2nextでStatePlayのまま次の曲を読みに行く
  }
  public void slider (Rajikase rjk){
    System.out.println("void StatePlay.slider()");
    rjk.setCue();
    rjk.rawplay();    //再生中のSlider操作はcueしてからplayして再生再開
  }
}
