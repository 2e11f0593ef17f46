/*
 * Plays audio through the Rajikase player object and draws its frequency spectrum as colored bars
 * arranged around the window center. setup builds Minim, the GUI layer, the player and the inner
 * SoundVisualizer in that order, because the visualizer needs the player's AudioPlayer. Each draw
 * frame clears to backgroundColor and applies the current frame rate. It then updates the GUI and
 * player, rebuilds the FFT when the player reports a newly loaded file, and renders the bars. Key,
 * mouse and GUI callbacks forward to the player or GUI layer. The visualizer shares the outer fft
 * and backgroundColor fields.
 */
import controlP5.ControlEvent;

import ddf.minim.AudioPlayer;
import ddf.minim.Minim;
import ddf.minim.analysis.FFT;

import processing.core.PApplet;
import processing.core.PImage;

public class flola extends PApplet {

    /**
     * Window size used only when the full-screen flag in settings is false.
     */
    private final int WINDOW_WIDTH = 600;
    private final int WINDOW_HEIGHT = 600;

    Rajikase rjk;
    Minim minim;
    SoundVisualizer sv;
    /**
     * Starts at 0 and is overwritten every frame by the visualizer's bgcol after background() has
     * already run, so a new colour from setBGColor shows one frame later.
     */
    int backgroundColor;

    /**
     * Default of 30 is replaced by restoreMaxFps in setup and by dropdown selections; draw applies
     * it with frameRate on every frame.
     */
    int f_p_s = 30;

    UILayer uilayer;

    /**
     * Created in setup_ and replaced in refreshFFT so its size always matches the current player's
     * buffer, which forward(mix) requires.
     */
    FFT fft;


    public void settings() {
        // The flag is fixed at false, so the windowed branch runs; full screen would open on
        // display 2. Both branches use the FX2D renderer.
        boolean flgFullScreen = false;
        if (flgFullScreen) {
            fullScreen(FX2D, 2);
        } else {
            size(WINDOW_WIDTH, WINDOW_HEIGHT, FX2D);
        }
    }

    public void setup() {
        minim = new Minim(this);
        // backgroundColor is still 0 here, and f_p_s is still the default of 30.
        uilayer = new UILayer(this, backgroundColor, f_p_s, surface);
        uilayer.makeGUI();

        // Read only after makeGUI, so the restored value replaces the default before the first
        // frame.
        f_p_s = uilayer.restoreMaxFps();

        rjk = new Rajikase(minim, dataPath(""), uilayer);
        // The visualizer takes the player's AudioPlayer, so it must be built after rjk, and setup_
        // must run before the first draw because update uses fft.
        sv = new SoundVisualizer(rjk.getAudioPlayer());
        sv.setup_();
    }
    
    public void draw() {
        // Polling the key here quits on q or Q independently of the keyPressed handler.
        if (keyPressed) {
            if ('q' == key || 'Q' == key) {
                exit();
            }
        }

        boolean isLoadFile = false;
        background(backgroundColor);

        frameRate(f_p_s);

        uilayer.update();

        // A true result means a new file was loaded; the FFT is rebuilt so its buffer size and
        // sample rate match the new player before update calls forward on it.
        isLoadFile = rjk.update(frameCount, millis());
        if (isLoadFile) {
            sv.refreshFFT(rjk.getAudioPlayer());
        }
        sv.update();
    }

    public void keyPressed() {
        println("keyPressed()");

        // Arrow keys arrive as CODED with the direction in keyCode.
        if (CODED == key) {
            if (LEFT == keyCode) {
                rjk.prev();
            } else if (RIGHT == keyCode) {
                rjk.next();
            }
        }else if (' ' == key) {
            println("keyPressed()>SPACE");
            // Space toggles playback. StatePlay pauses, and StatePause or StateStop plays; any
            // other state name is only logged as an error.
            String sn = rjk.getStateName();
            if ("StatePlay" == sn) {
                println("keyPressed()>SPACE>rjk.getStateName()=>" + sn);
                rjk.pause();
            } else if ("StatePause" == sn) {
                println("keyPressed()>SPACE>rjk.getStateName()=>" + sn);
                rjk.play();
            } else if ("StateStop" == sn) {
                println("keyPressed()>SPACE>rjk.getStateName()=>" + sn);
                rjk.play();
            } else {
                println("keyPressed()>SPACE>rjk.getStateName()=>" + sn);
                println("app.keyPressed()>SPACE:ERROR");
            }
        } else if ('a' == key || 'A' == key) {
            // A and D mirror the left and right arrow keys, and S cycles the visualizer's hue
            // drift.
            rjk.prev();
        } else if ('d' == key || 'D' == key) {
            rjk.next();
        } else if ('s' == key || 'S' == key) {
            sv.toggleColorSlide();
        }
    }

    public void mousePressed() {
        println("mousePressed()");

        // The slider gets this applet's event before rjk.slider() reacts to the click.
        uilayer.slider.updateInternalEvents(this);

        rjk.slider();
    }

    public void mouseMoved() {
        uilayer.mseMoved();
    }

    public void dispose() {
        println("dispose()(APPLICATION.dispose())");

        // Shutdown order: close the FPS writer and audio player, stop Minim, then stop and dispose
        // the sketch itself.
        uilayer.closeMaxFpsWriter(); 

        rjk.closeAudioPlayer();
        minim.stop(); 
        super.stop(); 
        super.dispose();
    }

    public void setWindowSettings() {
        // Pins the window to the top-left corner, keeps it above other windows and allows
        // resizing; the visualizer re-detects orientation every frame, so resizing is handled.
        surface.setAlwaysOnTop(true);
        surface.setResizable(true);
        surface.setLocation(0, 0);
        // The path is relative to the working directory, not resolved through dataPath.
        PImage icon = loadImage(".//data//icon.png");
        surface.setIcon(icon);
    }




    /**
     * GUI handlers: each logs the click and forwards to the matching player method.
     */
    public void prev() {
        println("PREV clicked.");
        rjk.prev();
    }

    public void stop_() {
        println("STOP clicked.");
        rjk.stop_();
    }

    public void pause() {
        println("PAUSE clicked.");
        rjk.pause();
    }

    public void play() {
        println("PLAY clicked.");
        rjk.play();
    }

    public void next() {
        println("NEXT clicked.");
        rjk.next();
    }

    public void radioButton(int n) {
        println("REPEAT or REPEAT_ALL clicked.");
        // n is passed unchanged to the GUI layer, which handles the repeat mode.
        uilayer.radioButton(n);
    }

    public void dropdown(int n) {
        println("DROPDOWN selected.");
        // The GUI layer maps the selected index to a frame rate, which draw applies on its next
        // call.
        f_p_s = uilayer.dd(n);
    }

    public void controlEvent(ControlEvent theEvent) {
        // Every ControlP5 event is handed to the GUI layer.
        uilayer.ctrEvent(theEvent);
    }


    /**
     * Draws thinned FFT bands as bars in up to four directions, using HSB colour and additive
     * blending. Coordinates are in scaled units where 100 is half the short window side; cx and cy
     * convert them to pixels relative to the center.
     */
    class SoundVisualizer {
        /**
         * Opaque black in ARGB form.
         */
        int bgcol = 0xFF000000;
        /**
         * Set each frame by detectVerticalHorizontal and read by getLongSidePercent.
         */
        float shortSide;
        float longSide;

        private AudioPlayer _player;
        private WindowOrientation _wo;

        /**
         * Only every 20th FFT band is drawn. With a 1024-sample buffer, specSize is 513, giving
         * 513/20 = 25 bars.
         */
        private final int _THINNING_BAND = 20;
        /**
         * Per setMode, 101 is the cross layout with bottom bars only and no hue drift.
         */
        private final int _MODE = 101;
        /**
         * Alpha on the 0–100 HSB scale set in update.
         */
        private int _alpha = 50;
        /**
         * Distance from the center where bars start. 0 (star) grows bars out from the center; 100
         * (cross) starts them at the short-axis edges and grows them inward.
         */
        private float _baseline = 0f;

        /**
         * Small shifts in scaled units that offset bars from the exact grid positions.
         */
        private float _offset = 1.25f;
        private float _balancealign = 0.1f;

        private boolean _isColorSlide = false;
        private boolean _isColorBlend = false;
        private boolean _isBottom = false;
        private boolean _isLeft = false;
        private boolean _isUp = false;
        private boolean _isRight = false;

        /**
         * Reverses the direction of the hue drift when colour sliding is on.
         */
        private boolean _invColorSlide = false;

        SoundVisualizer(AudioPlayer player) {
            _player = player;
        }

        /**
         * Backgroundを描く色を変える。
         * @param col
         */
        public void setBGColor(int col) {
            bgcol = col;
        }

        private void setShuriken() {
            _baseline = 0f;
        }

        private void setChross() {
            _baseline = 100f;
        }

        private void setUBLR() {
            _isBottom = true;
            _isLeft = true;
            _isUp = true;
            _isRight = true;
        }

        private void setUB() {
            _isBottom = true;
            _isLeft = false;
            _isUp = true;
            _isRight = false;
        }

        private void setLR() {
            _isBottom = false;
            _isLeft = true;
            _isUp = false;
            _isRight = true;
        }

        private void setColorBlend(boolean isColorBlend) {
            if (isColorBlend) {
                // Half-transparent bars overlap under ADD blending; otherwise the alpha is 100,
                // fully opaque.
                _alpha = 50;
            } else {
                _alpha = 100;
            }
        }
        /**
         * モードをセットする。
         * @param mode
         * 1~3は星型、4~6は十字、101~105は十字の一方向だけ。
         * 1未満の値は1として扱う。
         */
        private void setMode(int mode) {
            // 星型
            // 上下左右と、色味の変化、ブレンドをコントロールする。
            if (1 > mode) {
                mode = 1;
            }

            // Values clamped from below 1 become 1. Unlisted values such as 7 or 50 fall to
            // default, which matches 101. Every case sets both colour flags, so the call after the
            // switch always picks an alpha.
            switch (mode) {
                case 1 :
                    setShuriken();
                    setUBLR();
                    _isColorSlide = true;
                    _isColorBlend = true;
                    break;
                case 2 :
                    setShuriken();
                    setUB();
                    _isColorSlide = true;
                    _isColorBlend = false;
                    break;
                case 3 :
                    setShuriken();
                    setLR();
                    _isColorSlide = true;
                    _isColorBlend = false;
                    break;

                // 十字
                case 4 :
                    setChross();
                    setUBLR();
                    _isColorSlide = true;
                    _isColorBlend = true;
                    break;
                case 5 :
                    setChross();
                    setUB();
                    _isColorSlide = true;
                    _isColorBlend = true;
                    break;
                case 6 :
                    setChross();
                    setLR();
                    _isColorSlide = true;
                    _isColorBlend = true;
                    break;

                case 101: // 十字、下だけ
                    setChross();
                    _isBottom = true;
                    _isLeft = false;
                    _isUp = false;
                    _isRight = false;
                    _isColorSlide = false;
                    _isColorBlend = false;
                    break;
                case 102: // 十字、下だけ、COLOR
                    setChross();
                    _isBottom = true;
                    _isLeft = false;
                    _isUp = false;
                    _isRight = false;
                    _isColorSlide = true;
                    _isColorBlend = false;
                    break;

                case 103: // 十字、左だけ、COLOR
                    setChross();
                    _isBottom = false;
                    _isLeft = true;
                    _isUp = false;
                    _isRight = false;
                    _isColorSlide = true;
                    _isColorBlend = false;
                    break;
                case 104: // 十字、上だけ、COLOR
                    setChross();
                    _isBottom = false;
                    _isLeft = false;
                    _isUp = true;
                    _isRight = false;
                    _isColorSlide = true;
                    _isColorBlend = false;
                    break;
                case 105: // 十字、右だけ、COLOR
                    setChross();
                    _isBottom = false;
                    _isLeft = false;
                    _isUp = false;
                    _isRight = true;
                    _isColorSlide = true;
                    _isColorBlend = false;
                    break;

                // デフォルト
                default:
                    setChross();
                    _isBottom = true;
                    _isLeft = false;
                    _isUp = false;
                    _isRight = false;
                    _isColorSlide = false;
                    _isColorBlend = false;
                    break;
            }
            setColorBlend(_isColorBlend);
        }



        public void setup_() {
            // CORNERS makes rect take two opposite corners, which every rect call in update relies
            // on.
            rectMode(CORNERS);

            // Sized from the player's buffer size and sample rate, then mode 101 is applied.
            fft = new FFT(_player.bufferSize(), _player.sampleRate());
            setMode(_MODE);
        }

        public void refreshFFT(AudioPlayer p) {
            // Called after a new file loads so later forward calls match the new buffer.
            _player = p;
            fft = new FFT(
                    _player.bufferSize(),
                    _player.sampleRate());
        }
        
        /**
         * 単純色相変化。
         * @param h
         * @return
         */
        public float colorSlide(float h) {
            float res = 0;
            // millis()/10 is integer division, so hue moves 1 degree per 10 ms and wraps at 360.
            // For example, h=350 at 2500 ms gives 600 % 360 = 240.
            res = h + millis() / 10;
            res %= 360;
            return res;
        }

        public float colorSlideInv(float h) {
            float res = 0;
            // The difference is usually negative, and Java's % keeps that sign, so abs maps it
            // back into 0–360. For example, h=30 at 2500 ms gives -220, which becomes 220.
            res = h - millis() / 10;
            res %= 360;
            return abs(res);
        }

        public void toggleColorSlide() {
            // Each call steps off → forward drift → reverse drift → off.
            if (_isColorSlide) {
                if (_invColorSlide) {
                    _isColorSlide = false;
                    _invColorSlide = false;
                } else {
                    _invColorSlide = true;
                }
            } else {
                _isColorSlide = true;
            }
        }

        public void update() {
            stroke(255);

            // mix is the combined left and right channels of the current buffer.
            fft.forward(_player.mix);

            int specSize = fft.specSize();
            // specSize / THINNING_BAND の結果を specSize にして...。
            specSize /= _THINNING_BAND;

            // Re-checked every frame because the window can be resized.
            detectVerticalHorizontal();
            // Pushes the visualizer's colour to the outer sketch for the next frame's
            // background().
            backgroundColor = bgcol;
            fill(0xFFFFFFFF);
            // Paired with popMatrix so the centering translate does not leak into later drawing;
            // colour mode is restored to RGB before the pop.
            pushMatrix();
            // 座標原点を画面の中央に持っていく。
            translate(width / 2, height / 2);
            // HSV変換スタート。
            colorMode(HSB, 360, 100, 100, 100);
            // 加算合成。
            blendMode(ADD);
            for (int i=0; i < specSize; i++) {
                // Spreads hue across the bars. With 25 bars, i=5 gives 72 degrees before any
                // drift.
                float h = map(i, 0, specSize, 0, 360);
                // 色相を考慮する。
                if (_isColorSlide) {
                    if (_invColorSlide) {
                        h = colorSlideInv(h);
                    } else {
                        h = colorSlide(h);
                    }
                }
                noStroke();
                fill(h, 100, 100, _alpha); // SATURATION:100 VALUE 100 透明度 _alpha
                // specSizeに対してiが収まっているところからデータを掴みとる。
                float fftband = fft.getBand(i*_THINNING_BAND) * (i + 1);

                // 棒の最大値
                if (200 < fftband) {
                    // The band amplitude is multiplied by i+1 before this cap, so higher bars are
                    // boosted. 200 units is the full short-axis span, enough for an edge bar to
                    // reach the opposite edge.
                    fftband = 200;
                }

                // 下
                if (_isBottom) {
                    // Bars are spread from -95 to 95 and are 5 units wide. With baseline 100 and
                    // fftband 50, a bar runs from cy(-100), the bottom edge, to cy(-50), halfway
                    // up.
                    float xa = map(i, 0, specSize, -95, 95);
                    rect(
                            cx(xa + _offset + _balancealign),
                            cy(-_baseline),
                            cx(xa + 5 + _offset + _balancealign),
                            cy(fftband - _baseline));
                }

                // 左。-で。100中心で左に線が伸びる。
                if (_isLeft) {
                    // Same layout rotated: with baseline 100, the bar starts at cx(-100), the left
                    // edge, and grows toward the center.
                    float ya = map(i, 0, specSize, 95, -95);
                    rect(
                            cx(-_baseline),
                            cy(ya - _offset),
                            cx(fftband - _baseline),
                            cy(ya - 5 - _offset));
                }

                // 上。
                if (_isUp) {
                    // Starts at cy(baseline), the top edge when baseline is 100, and grows
                    // downward by fftband.
                    float xb = map(i, 0, specSize, 95, -95);
                    rect(
                            cx(xb - 2.5f + _offset),
                            cy(_baseline),
                            cx(xb - 5 - 2.5f + _offset),
                            cy(_baseline - fftband));
                }

                // 右。+で。100中心で右に線が伸びる。
                if (_isRight) {
                    // Starts at cx(baseline), the right edge when baseline is 100, and grows left
                    // by fftband.
                    float yb = map(i, 0, specSize, -95, 95);
                    rect(
                            cx(_baseline),
                            cy(yb + 2.5f - _offset + _balancealign),
                            cx(_baseline - fftband),
                            cy(yb + 5 + 2.5f - _offset + _balancealign));
                }
            }
            colorMode(RGB, 255);
            popMatrix();
        }

        // 画面モード毎の設定値を取得する。
        private float getLongSidePercent() {
            // Gives the scaled value that reaches half the long side when 100 reaches half the
            // short side, i.e. 100·long/short. A 600×400 window gives 150; a square gives 100.
            float tgt = 100 / (shortSide / 2) * (longSide / 2);
            println("shortSide=" + shortSide + " ,longSide=" + longSide + " ,tgt=" + tgt);
            return tgt;
        }

        // スケーリングされたxを返す
        private float cx(float x) {
            println("cx");
            float res;
            // In a vertical window x runs along the short side, so 100 maps to width/2. Otherwise
            // the long-side value is used; at 600×400, x=95 maps to 95/150·300 = 190 px.
            if (WindowOrientation.VERTICAL == _wo) {
                if (0 <= x) {
                    res = map(x,
                        0, 100,
                        0, width/2);
                } else {
                    res = map(x,
                        -100, 0,
                        -width/2, 0);
                }
            } else {
                float tgt = getLongSidePercent();
                if (0 <= x) {
                    // 0≦＋≦100 -> 0＜画面中央
                    res = map(x,
                        0, tgt,
                        0, width/2);
                } else {
                    // -100≦－＜0 -> 画面中央＞0
                    res = map(x,
                        -tgt, 0,
                        -width/2, 0);
                }
            }
            return res;
        }

        // スケーリングされたyを返す
        private float cy(float y) {
            println("cy");
            float res = 0;
            // Positive y maps upward, to negative screen y. In a vertical window y is the long
            // axis; at 400×600, tgt is 150 and y=-100 maps to 100 px below center.
            if (WindowOrientation.VERTICAL == _wo) {
                float tgt = getLongSidePercent();
                if (0 <= y) {
                    // 0≦＋≦100 -> 画面中央＞0
                    println("cy.vertical.plus");
                    res = map(y,
                        0,
                        tgt,
                        0, -height/2);
                } else {
                    // -100≦－＜0 -> 0＜画面中央
                    println("cy.vertical.minus");
                    res = map(y,
                        -tgt,
                        0,
                        height/2, 0);
                }
            } else {
                if (0 <= y) {
                    // 0≦＋≦100 -> 画面中央＞0
                    println("cy.horizontal.plus");
                    res = map(y,
                        0,
                        100,
                        0, -height/2);
                } else {
                    // -100≦－＜0 -> 0＜画面中央
                    println("cy.horizontal.minus");
                    res = map(y,
                        -100,
                        0,
                        height/2, 0);
                }
            }
            return res;
        }

        /**
         * 縦長か横長かを判定して変数の値を設定する。
         */
        private void detectVerticalHorizontal() {
            println("detectVerticalHorizontal");
            // A square window gets SQUARE_, but cx and cy only test for VERTICAL, so it scales
            // like a horizontal one, with tgt at 100.
            if (height > width) {
                _wo = WindowOrientation.VERTICAL;
                println("detect->VERTICAL");
                shortSide = width;
                longSide = height;
            } else if(height < width) {
                _wo = WindowOrientation.HORIZONTAL;
                println("detect->HORIZONTAL");
                shortSide = height;
                longSide = width;
            } else {
                _wo = WindowOrientation.SQUARE_;
                println("detect->SQUARE_");
                shortSide = height;
                longSide = width;
            }
        }

    }


    static public void main(String[] passedArgs) {
        String[] appletArgs = new String[] { "flola" };
        // Passed arguments follow the sketch class name, so PApplet.main receives the class name
        // first.
        if (passedArgs != null) {
            PApplet.main(concat(appletArgs, passedArgs));
        } else {
            PApplet.main(appletArgs);
        }
    }


}
