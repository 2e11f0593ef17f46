/*
 * Builds the player's controlP5 control strip on the flola sketch and keeps the chosen maximum
 * frame rate in a small text file. makeGUI fills the widget fields, so it must run before update
 * or restoreMaxFps. update is meant to run every frame: it copies the sketch's background colour,
 * recolours labels with its complement, may draw the frame rate, and hides the GUI after a pause
 * in mouse movement, while mseMoved shows it again. A dropdown index reaches fpsSwitchCase through
 * dd or restoreMaxFps, which turns it into a frame rate and, if a writer is open, saves the index.
 */
import controlP5.CheckBox;
import controlP5.ControlEvent;
import controlP5.ControlP5;
import controlP5.RadioButton;
import controlP5.ScrollableList;
import controlP5.Slider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

import processing.core.PSurface;

//UI関連の処理
// ＊＊＊＊＊＊＊＊＊＊
public class UILayer {

  /**
   * Appended after " - " to every title set by setWindowTitle.
   */
  private final String  _APPNAME = "flola";

  /**
   * The same relative path is read and written; the file holds a dropdown index, not a frame rate.
   */
  private final String  _SAVEFPS_PATH = ".//data/savefps.txt";

  private final int _FPS_TEXT_SIZE = 24;

  // 上部GUIの基準位置とサイズ
  private final int _BTN_PREV_POSITION_X = 10;
  /**
   * Shared by the first row; the second row (slider, dropdown, checkbox) sits at y = 10 + 20 + 10
   * = 40.
   */
  private final int _BTNS_POSITION_Y = 10;
  private final int _BTNS_SIZE_X = 50;
  private final int _BTNS_SIZE_Y = 20;
  private final int _BTNS_MARGIN = 10;

  // 2500 ms (=秒数 * 1000)
  private final int _INTERVAL_MS_FOR_GUI_HIDE = 2500; 

  /**
   * Labels only: fpsSwitchCase maps position i in this list to 30 * (i + 1) frames per second, so
   * the order must match its cases.
   */
  private final String[] _MAXFPSARRAY = {
    "MAX  30 FPS", 
    "MAX  60 FPS", 
    "MAX  90 FPS", 
    "MAX 120 FPS", 
    "MAX 150 FPS", 
    "MAX 180 FPS", 
    "MAX 210 FPS", 
    "MAX 240 FPS"
  };

  //GUI ======================================================================
  private ControlP5             _cp5;
  /**
   * The widget fields are filled by makeGUI and stay null until it has run.
   */
  private RadioButton           _radibtn;
  /**
   * Its range is 0 to 100 until setSliderMax changes the top.
   */
  public Slider                 slider; 
  private ScrollableList        _scrLblLst;
  private CheckBox              _checkbox;

  // 親クラスのflolaインスタンスを保持
  private flola                 _app;
  private PSurface              _surface;

  // チェックボックス 
  public boolean    flgFPSShow = false;
  // リピート
  public boolean    isRepeat = false;
  /**
   * Set only by radioButton, which never leaves both repeat flags true.
   */
  public boolean    isRepeatAll = false;

  // 内部変数====
  private int _backgroundColor;
  /**
   * True from the moment dd opens a writer until maxFpsWriterCommonRoutine has written one index
   * and closed it.
   */
  private boolean _isExsistMaxFpsWriter = false;
  /**
   * Starts from the constructor argument and is replaced by every fpsSwitchCase call.
   */
  private int _f_p_s;
  // 最後にマウスが動いた時刻(ms)
  private int _lastmillsMousemoved = 0;
  /**
   * Mirrors whether _cp5 is shown, so hide and show are only called on a change.
   */
  private boolean _isGUIShow = true;




  private BufferedReader  _maxFpsReader;
  /**
   * Created afresh by each dd call that finds no open writer.
   */
  private PrintWriter     _maxFpsWriter;

  // コンストラクタ
  public UILayer(flola app,
                 int backgroundColor, 
                 int f_p_s,
                 PSurface surface) {

    this._app                = app;
    this._backgroundColor  = backgroundColor;
    this._f_p_s              = f_p_s;
    this._surface            = surface;

    // Runs during construction, so the surface and the app's image loading must already work.
    setWindowSettings();
  }

  // メンバーメソッド
  // ａｌｌ）画面更新
  public void update() {
    // 背景色の更新チェック
    _backgroundColor = _app.backgroundColor;

    // GUIの更新============ 
    _radibtn.setColorLabel(complementary_color(_backgroundColor));
    // Labels are recoloured on every frame because update rereads the sketch's backgroundColor
    // each time.
    slider.setColorLabel(complementary_color(_backgroundColor));
    _checkbox.setColorLabel(complementary_color(_backgroundColor));

    // FPSも表示/非表示
    showFps(flgFPSShow);

    // GUIも透過・非表示
    toggleGUIShowHide();

  }

  // ａｌｌ）ウィンドウタイトルの変更
  public void setWindowTitle(String title) {
    final int size = title.length();
    // 右から4文字を省いて,
    final int cut_length_from_last = 4;
    // Drops the last four characters, e.g. "song.mp3" gives "song" and the title "song - flola"; a
    // title shorter than four characters makes substring throw.
    title = title.substring(0, size - cut_length_from_last);
    _surface.setTitle(title + " - " + _APPNAME);
  }

  public void setWindowSettings() {
    // メインウィンドウを常に最上位に
    _surface.setAlwaysOnTop(true);

    // メインウィンドウをリサイズ可能に
    _surface.setResizable(true);
    // メインウィンドウの位置をデフォルトに
    _surface.setLocation(0, 0);

    _surface.setIcon(_app.loadImage(".//data//icon.png"));
  }

  // ａｌｌ）GUIを表示
  public ControlP5 makeGUI() {
    // Each call builds a fresh ControlP5 and overwrites the widget fields.
    _cp5 = new ControlP5(_app);

    _cp5.setFont(_app.createFont("Arial", 9));

    //= prevボタン作成 ================================================
    _cp5.addButton("prev")
    .setLabel("prev")
    .setPosition(_BTN_PREV_POSITION_X, _BTNS_POSITION_Y)
    .setSize(_BTNS_SIZE_X, _BTNS_SIZE_Y);

    //= stopボタン作成 ================================================
    _cp5.addButton("stop_")
    .setLabel("stop")
    .setPosition(BtnsPositionX(2), _BTNS_POSITION_Y)
    .setSize(_BTNS_SIZE_X, _BTNS_SIZE_Y);

    //= pauseボタン作成 ================================================
    _cp5.addButton("pause")
    .setLabel("pause")
    .setPosition(BtnsPositionX(3), _BTNS_POSITION_Y)
    .setSize(_BTNS_SIZE_X, _BTNS_SIZE_Y);

    //= playボタン作成 ================================================
    _cp5.addButton("play")
    .setLabel("play")
    .setPosition(BtnsPositionX(4), _BTNS_POSITION_Y)
    .setSize(_BTNS_SIZE_X, _BTNS_SIZE_Y);

    //= nextボタン作成 ============================================
    _cp5.addButton("next")
    .setLabel("next")
    .setPosition(BtnsPositionX(5), _BTNS_POSITION_Y)
    .setSize(_BTNS_SIZE_X, _BTNS_SIZE_Y);

    //= radioButton作成 ================================================
    _radibtn = _cp5.addRadioButton("radioButton")
    .setPosition(BtnsPositionX(6), _BTNS_POSITION_Y)
    // element size
    .setSize(_BTNS_SIZE_X, _BTNS_SIZE_Y)
    .setColorForeground(_app.color(120))
    .setColorActive(_app.color(255))
    .setColorLabel(complementary_color(_backgroundColor))
    .setItemsPerRow(5)
    .setSpacingColumn(_BTNS_SIZE_X)
    .addItem("Repeat", 1)
    .addItem("Repeat_All", 2);

    //= Slider作成  ================================================
    slider = _cp5.addSlider("time")
    .setPosition(_BTN_PREV_POSITION_X, _BTNS_POSITION_Y + _BTNS_SIZE_Y + _BTNS_MARGIN)
    .setSize(BtnsPositionX(6) - _BTNS_MARGIN - _BTN_PREV_POSITION_X, _BTNS_SIZE_Y)
    .setRange(0.0f, 100.0f)
    .setColorLabel(complementary_color(_backgroundColor));

    // Dropdown item i corresponds to fpsSwitchCase case i.
    List lstMaxFps = Arrays.asList(_MAXFPSARRAY);

    // With buttons 60 px apart, the dropdown starts at BtnsPositionX(6) + 50 = 360; the slider to
    // its left spans x 10 to 300 (width 310 - 10 - 10 = 290), and the checkbox follows at 360 +
    // 100 + 10 = 470.
    _scrLblLst = _cp5.addScrollableList("dropdown")
    .setPosition(BtnsPositionX(6) + _BTNS_SIZE_X, _BTNS_POSITION_Y + _BTNS_SIZE_Y + _BTNS_MARGIN)
    .setSize(100, 100)
    .setBarHeight(20)
    .setItemHeight(20)
    .addItems(lstMaxFps)
    .setType(ScrollableList.DROPDOWN)
    // スクロールリストのキャプションを「FPS」に
    .setCaptionLabel("FPS")
    // スクロールリストの開閉状態を設定
    .setOpen(false);

    //checkbox作成
    _checkbox = _cp5.addCheckBox("checkbox")
    .setPosition(BtnsPositionX(6) + _BTNS_SIZE_X + 100 + _BTNS_MARGIN, _BTNS_POSITION_Y + _BTNS_SIZE_Y + _BTNS_MARGIN)
    .setSize(_BTNS_SIZE_X, _BTNS_SIZE_Y)
    .setColorLabel(complementary_color(_backgroundColor))
    .addItem("Show_FPS", 0);

    return _cp5;
  }

  public int restoreMaxFps() {

    _maxFpsReader = _app.createReader(_SAVEFPS_PATH);
    String line = null;
    int x = 0;

    try {

      // Every line is parsed, so with several lines the last one decides x and the dropdown value.
      while ((line = _maxFpsReader.readLine ()) != null) {

        // Only the text before the first double space is parsed, e.g. "3" or "3  extra" both give
        // 3.
        String pieces[] = flola.split(line, "  ");

        x = Integer.parseInt(pieces[0]);

        // Valid indexes are 0 to 7 for the eight labels; any other index is logged and still left
        // in x.
        if ((0 <= x) && (_MAXFPSARRAY.length-1 >= x))  {
          _scrLblLst.setValue(x);
        } else {
          System.out.println("FUSEI!");
        }
      }  

      // ここまできたら、テキストファイルは終端記号を見つけたということだから...
      _maxFpsReader.close();
    } 

    catch (IOException e) {
      e.printStackTrace();
    } 

    catch (NumberFormatException e) {
      // A line that is not a number ends reading, with x holding the last good index, or 0 if
      // there was none.
      e.printStackTrace();
    }

    // x stays 0 (30 FPS) if the file has no lines or its first line is no number, and an index
    // outside the list also gives 30 FPS; nothing is written here unless dd has opened a writer.
    return fpsSwitchCase(x);
  }


  /**
   * Reacts only to the checkbox; other events are ignored.
   */
  public void ctrEvent(ControlEvent theEvent) {

    if (theEvent.isFrom(_checkbox)) {
      System.out.println("SHOW_FPS clicked.");
      // The flag ends up as the state of the last item; with the single Show_FPS item that is its
      // own tick (1 checked, 0 not).
      for (int i=0; _checkbox.getArrayValue ().length>i; i++) {
        int n = (int)_checkbox.getArrayValue ()[i];
        if (n == 1) {
          flgFPSShow = true;
        } else {
          flgFPSShow = false;
        }
      }
      return;
    }
  }

  /**
   * checked is the value given to addItem, 1 for Repeat and 2 for Repeat_All; any other value
   * clears both flags.
   */
  public void radioButton(int checked) {
    System.out.println("void UILayer.radioButton()");

    switch(checked) {
    case 1:
      System.out.println("REPEAT clicked.");
      isRepeat = true;
      isRepeatAll = false;
      break;
    case 2:
      System.out.println("REPEAT_ALL clicked.");
      isRepeat = false;
      isRepeatAll = true;
      break;
    default:
      System.out.println("!(REPEAT and REPEAT_ALL) clicked.");
      isRepeat = false;
      isRepeatAll = false;
      break;
    }
  }

  public void closeMaxFpsWriter() {
    // No writer exists when no FPS was chosen and none was restored from the file.
    if (_maxFpsWriter != null) {
      _maxFpsWriter.close();
    }
  }

  /**
   * Opens the writer before mapping, so fpsSwitchCase saves the index; e.g. dd(3) writes "3" and
   * returns 120.
   */
  public int dd(int n) {
    // 選択されたFPSをファイルに書き出すため、ライターを用意する
    if (!_isExsistMaxFpsWriter) {
      _maxFpsWriter = _app.createWriter(_SAVEFPS_PATH);
      _isExsistMaxFpsWriter = true;
    }

    return fpsSwitchCase(n);
  }

  /**
   * Maps n to 30 * (n + 1) for 0 to 7 and to 30 otherwise, e.g. 5 gives 180; n itself, not the
   * rate, is passed on for saving.
   */
  private int fpsSwitchCase(int n) {
    switch(n) {
    case 0:
      _f_p_s = 30;
      maxFpsWriterCommonRoutine(n);
      break;
    case 1:
      _f_p_s = 60;
      maxFpsWriterCommonRoutine(n);
      break;
    case 2:
      _f_p_s = 90;
      maxFpsWriterCommonRoutine(n);
      break;
    case 3:
      _f_p_s=120;
      maxFpsWriterCommonRoutine(n);
      break;
    case 4:
      _f_p_s=150;
      maxFpsWriterCommonRoutine(n);
      break;
    case 5:
      _f_p_s=180;
      maxFpsWriterCommonRoutine(n);
      break;
    case 6:
      _f_p_s=210;
      maxFpsWriterCommonRoutine(n);
      break;
    case 7:
      _f_p_s=240;
      maxFpsWriterCommonRoutine(n);
      break;
    default:
      _f_p_s = 30;
      maxFpsWriterCommonRoutine(n);
      break;
    }

    return _f_p_s;
  }

  /**
   * Writes at most once per opened writer: after print, flush and close the flag is cleared, so a
   * later save needs another dd call.
   */
  private void maxFpsWriterCommonRoutine(int m) {
    if (_isExsistMaxFpsWriter) { 
      _maxFpsWriter.print(m);

      //フラッシュ
      _maxFpsWriter.flush();
      // 出力ファイルを閉じる
      _maxFpsWriter.close();
      // ファイル出力後のフラグ操作
      _isExsistMaxFpsWriter = false;
    }
  }

  /**
   * Greys are inverted, e.g. (40,40,40) becomes (215,215,215); other colours have each channel
   * reflected through max + min, e.g. (200,100,50) with s = 250 becomes (50,150,200), so channels
   * stay between min and max.
   */
  private int complementary_color(int inputcolor) {
    int r=0, g=0, b=0;
    r = (int)_app.red(inputcolor);
    g = (int)_app.green(inputcolor);
    b = (int)_app.blue(inputcolor);
    if (r == g && g == b) {
      r = 255 - r;
      g = 255 - g;
      b = 255 - b;
    } else {
      int[] values = {
        r, g, b
      };
      // The loop starts at index 1 because both extremes begin as the red value.
      int max = values[0], min = values[0]; // 一番大きい色,一番小さい色
      for (int index=1; 3>index; index++) {
        max = Math.max(max, values[index]);
        min  =Math.min(min, values[index]);
      }
      // 色相環は180で折り返す
      int s = max + min;
      r = s - r;
      g = s - g;
      b = s - b;
    }
    return _app.color(r, g, b);
  }

  private void showFps(boolean flgFPSShow) {
    if (flgFPSShow) {
      _app.fill(complementary_color(_backgroundColor));
      _app.textSize(_FPS_TEXT_SIZE);
      // Draws the sketch's measured frame rate, not the cap in _f_p_s, near the top-left corner.
      _app.text(_app.frameRate+"fps", 0, 20);
    }
  }

  // N番目のボタンのX座標を返す
  private int BtnsPositionX(int BtnNumber) {
    // Button N sits N - 1 slots of 50 + 10 px after x = 10, e.g. N = 2 gives 70 and N = 6 gives
    // 310.
    return _BTN_PREV_POSITION_X + (_BTNS_MARGIN + _BTNS_SIZE_X) * (BtnNumber - 1);
  }

  public void setSliderMax(float max) {
    // Only the upper bound changes; the lower stays at 0 from makeGUI.
    slider.setMax(max);
  }

  // ＊＊＊＊＊＊＊＊＊＊
  // MouseMovedイベントをCallされたことの通知
  // GUIが最後に非表示にされた後、mouseが動いた時
  public void mseMoved() {
    // チェックはループ内
    if (!_isGUIShow) {
      // GUIを表示する
      guiShow();
    }

    // 現在のミリ秒を保持する
    _lastmillsMousemoved = _app.millis();
  }

  // ＊＊＊＊＊＊＊＊＊＊
  // ミリ秒チェックをし、特定のミリ秒経過 かつ GUI表示状態ならGUIを非表示にする
  private void toggleGUIShowHide() {
    // INTERVAL_MS_FOR_GUI_HIDEミリ秒経過したら...
    if (_INTERVAL_MS_FOR_GUI_HIDE < (_app.millis() - _lastmillsMousemoved)) {
      // GUI表示状態なら...
      if (_isGUIShow) {
        // GUIを非表示に変更する
        guiHide();
      }
    }
  }
  // ＊＊＊＊＊＊＊＊＊＊
  // GUIを非表示にする
  private void guiHide() {
    // Hides every controller at once; as _lastmillsMousemoved starts at 0, this first happens
    // about 2.5 s after start if the mouse never moves.
    _cp5.hide();
    _isGUIShow = false;
  }

  private void guiShow() {
    // Called from mseMoved only after a hide, and the idle timer restarts right after.
    _cp5.show();
    _isGUIShow = true;
  }
}
