/**
 * Playback actions that each state applies to a Rajikase, plus the state's name.
 */
public interface State {
  public String getStateName();
  public void prev    (Rajikase rjk);
  public void stop_   (Rajikase rjk);
  public void pause   (Rajikase rjk);
  public void play    (Rajikase rjk);
  public void next    (Rajikase rjk);
  public void slider  (Rajikase rjk);
}
