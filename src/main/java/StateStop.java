/**
 * Stopped state, held as one shared instance. Play starts the player from its current position and
 * moves to StatePlay. Prev and next load the neighbouring file without playing it and stay
 * stopped. Stop and pause are refused, and a slider move only sets the cue, so a later play starts
 * there.
 */
public class StateStop implements State {

  //　唯一のインスタンスを生成。
  private static final String stateName = "StateStop";
  private static State stateStop = new StateStop();

  //　外部からのインスタンス生成を抑止するためprivate。
  private StateStop() { }

  //　アクセサも作っておく。
  public static State getInstance() {
    System.out.println("State StateStop.getInstance()");
    return stateStop;
  }

  //　固有処理。
  public String getStateName() {
    System.out.println("String StateStop.getStateName()=>" + stateName);
    return stateName;
  }
  public void prev(Rajikase rjk){
    System.out.println("void StateStop.prev()");
    rjk.stop2prev();
  }
  public void stop_(Rajikase rjk){
    System.out.println("Forbidden: void StateStop.stop_()");
  }
  public void pause(Rajikase rjk){
    System.out.println("Forbidden: void StateStop.pause()");
  }
  public void play (Rajikase rjk){
    System.out.println("void StateStop.play()");
    rjk.rawplay();
    rjk.setState(StatePlay.getInstance());
  }
  public void next (Rajikase rjk){
    System.out.println("void StateStop.next()");
    rjk.stop2next();
  }
  public void slider (Rajikase rjk){
    System.out.println("void StateStop.slider()");
    rjk.setCue();
  }
}
