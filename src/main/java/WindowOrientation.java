// ==============================================================================
// 　画面のOrientationを表す「列挙型」
public enum  WindowOrientation {
  /**
   * Three constants in declaration order, so their ordinals run 0 to 2.
   */
  VERTICAL, HORIZONTAL, SQUARE_
} // ==============================================================================
