/**
 * Paused state, held as one shared instance. Play resumes from the current position and moves to
 * StatePlay. Stop, prev and next leave the player rewound and paused and move to StateStop. Pause
 * is refused with a log line, and a slider move cues the player without starting it.
 */
public class StatePause implements State {

  //　唯一のインスタンスを生成。
  private static final String stateName = "StatePause";
  private static State statePause = new StatePause();

  //　外部からのインスタンス生成を抑止するためprivate。
  private StatePause() { }

  //　アクセサも作っておく。
  public static State getInstance() {
    System.out.println("State StatePause.getInstance()");
    return statePause;
  }

  //　固有処理。
  public String getStateName() {
    System.out.println("String StatePause.getStateName()=>" + stateName);
    return stateName;
  }
  public void prev(Rajikase rjk){
    System.out.println("void StatePause.prev()");
    // pause2prev may load nothing, in which case the current file is rewound and the state still
    // becomes stop.
    rjk.pause2prev();
    rjk.rawrewind();
    rjk.rawpause();
    rjk.setState(StateStop.getInstance());
  }
  public void stop_(Rajikase rjk){
    System.out.println("void StatePause.stop_()");
    rjk.rawrewind();
    rjk.rawpause();
    rjk.setState(StateStop.getInstance());
  }
  public void pause(Rajikase rjk){
    System.out.println("Forbidden: void StatePause.pause()");
  }
  public void play (Rajikase rjk){
    System.out.println("void StatePause.play()");
    rjk.rawplay();
    rjk.setState(StatePlay.getInstance());
  }
  public void next (Rajikase rjk){
    System.out.println("void StatePause.next()");
    rjk.pause2next();
    rjk.rawrewind();
    rjk.rawpause();
    rjk.setState(StateStop.getInstance());
  }
  public void slider (Rajikase rjk){
    System.out.println("void StatePause.slider()");
    rjk.setCue();
  }
}
