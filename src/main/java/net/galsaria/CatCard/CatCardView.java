/*
 * A memory card game drawn on a SurfaceView: twelve positions in a 4x3 grid hold six picture
 * pairs, and a player turns two cards at a time looking for matches. A background thread runs
 * run(), which applies any scene change waiting in init, draws one frame into a fixed 480x800
 * buffer and sleeps 30 ms. Touches arrive on the UI thread in onTouchEvent, which turns cards,
 * scores matches, adds star and heart effects and requests scene changes through init. Scenes go
 * from title to play to clear and back to title, and the stage number is saved to
 * SharedPreferences on each clear. setWH must supply the real screen size before touches can be
 * scaled, and four MediaPlayers give the sound effects.
 */
package net.galsaria.CatCard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Implements SurfaceHolder.Callback so that creating the surface starts the render thread, and
 * Runnable so that the view itself is that thread's body; the hosting context must be a
 * CatCardGame, since the constructor casts it.
 */
public class CatCardView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private static final int S_TITLE = 0; // タイトル表示
    private static final int S_PLAY = 1; // プレイ中
    private static final int S_CLEAR = 2; // ステージクリア表示
    private static final int S_GAMEOVER = 3; // ゲームオーバー表示

    /**
     * Real screen size in pixels, set through setWH; onTouchEvent divides by these to map touches
     * into the 480x800 buffer, so they must be nonzero before the first tap in play.
     */
    static int screenWidth;
    static int screenHeight;

    /**
     * Static, so it outlives any one view; it is loaded from and saved to the "stage" preference,
     * and wraps from MAX_STAGE back to 1.
     */
    private static int stage = 1; // ステージ
    private static int MAX_STAGE = 5; // 最高ステージ数
    private static Random rand = new Random(); // 乱数作成

    private Bitmap star;
    private Thread thread; // スレッドのインスタンス
    private Bitmap[] bmp = new Bitmap[18]; // ビットマップ
    private int scene = S_TITLE; // ゲームの状態
    /**
     * Scene requested for run() to switch to; run() sets it to -1 once applied, so any value of 0
     * or more is a pending request, and only run() changes scene itself.
     */
    private int init = S_TITLE; // 初期化
    private String message = ""; // メッセージ

    /**
     * Pairs matched in the current deal; six pairs use every card and finish the stage.
     */
    private int score = 0;
    
    private boolean drawFlg = true;

    // スレッドの描画許可フラグ
    private boolean screenFlg = true;
    // スレッドの開放フラグ
    private boolean destroyFlg = false;

 // トランプ絵カード:7枚
    Bitmap[] pict = new Bitmap[7];

    /**
     * Index into openCard: 0 while waiting for the first card of a pair, 1 for the second,
     * wrapping back to 0 after each second card.
     */
    int count = 0;

    /**
     * Grid positions, 0 to 11, of the first and second card of the pair now being turned.
     */
    int[] openCard = new int[2];// 引いたカードの位置
    /**
     * 0 shows the back, 1 means turned in the current pair, 2 means matched and left face up.
     */
    int[] stat = new int[12]; // ポジションの状態
    int[] card = new int[12]; // カード絵の番号
    /**
     * Animation offset in pixels for each position, grown by 3 per frame while a card is turning.
     */
    int[] cardState = new int[12]; //カードの状態

    // カードのめくりフラグ
    int[] cardStateFlg = new int[12]; //    0:初期値, 1:めくり中, -99:めくり終了

    // カード座標
    int[] x = new int[12];
    /**
     * Top-left corners of the twelve positions in buffer units, filled row by row in the
     * constructor, so position n is at row n/3 and column n%3.
     */
    int[] y = new int[12];

    // カードの表裏ともサイズは同じ
    int cardWidth = 140;
    int cardHeight = 170;
    /**
     * Gap before and between columns; rows use a fixed 10-pixel gap instead, both here and in
     * onTouchEvent.
     */
    int margin = 15;

    private int dx = 0;

    //ハートのクラス
    ArrayList<Hart> harts = new ArrayList<Hart>();

    //スターのクラス
    ArrayList<Star> stars = new ArrayList<Star>();

    private Context context;
    private MediaPlayer[] mSePlayer ;
    
    private CatCardGame catCardGame;

    Bitmap back;// 裏面
    Bitmap backgland;// 背景
    Bitmap top; //タイトル
    Bitmap playButton;
    private Bitmap red;
    private Bitmap grenn;
    private Bitmap blue;
    private Bitmap yellow;
    Bitmap maru; //クリア画面
    Bitmap retry; //リトライ

    private SurfaceHolder holder;

    // コンストラクタ
    public CatCardView(Context context) {
        super(context);
        // Throws ClassCastException unless the view is created by a CatCardGame, whose ad methods
        // onTouchEvent calls.
        catCardGame = (CatCardGame)context;
        this.context = context;
        int i;
        int k = 0;
        int xx;
        int yy;

        drawFlg = true;
        // SharedPreferencesに保存されたデータを読み込む
        SharedPreferences pref = context.getSharedPreferences("PreferencesEx",
                Context.MODE_PRIVATE);
        // Restores the stage saved by run() or by the dialog below, falling back to 1 when nothing
        // has been saved.
        stage = pref.getInt("stage", 1); // 引数2つ目はkeyがない場合に返される値

        // --- リソース読み込み
        back = readBitmap(context, "backcard");
        backgland = readBitmap(context, "backgland");

        // Face pictures are looked up by the names "r0" to "r6", so a pict index equals the
        // picture number stored in card[].
        for (i = 0; i < 7; i++) {
            pict[i] = readBitmap(context, "r" + i);
        }
        
        top = BitmapFactory.decodeResource(context.getResources(), R.drawable.top);
        playButton = BitmapFactory.decodeResource(context.getResources(), R.drawable.playbutton);  
        red = BitmapFactory.decodeResource(context.getResources(), R.drawable.red);  
        grenn = BitmapFactory.decodeResource(context.getResources(), R.drawable.grenn);
        blue = BitmapFactory.decodeResource(context.getResources(), R.drawable.blue);
        yellow = BitmapFactory.decodeResource(context.getResources(), R.drawable.yellow);
        maru = BitmapFactory.decodeResource(context.getResources(), R.drawable.maru);
        retry = BitmapFactory.decodeResource(context.getResources(), R.drawable.retry);  
        
        // カード位置の設定
        k = 0;

        // Rows get y = 180*i + 10, which is 10, 190, 370 and 550; columns get x = 15 + 155*j,
        // which is 15, 170 and 325. onTouchEvent's hit test uses the same boundaries.
        for (i = 0; i < 4; i++) {

            yy = (cardHeight + 10) * i + 10;

            for (int j = 0; j < 3; j++) {
                xx = margin + (cardWidth + margin) * j;
                x[k] = xx;
                y[k] = yy;
                k++;
            }
        }
        
        // Deals the first hand before the surface exists, so run() has card values to draw on its
        // first play frame.
        shuffle();
        
        // holderについて設定
        holder = getHolder();
        holder.addCallback(this);
        // Fixes the drawing buffer at 480x800 whatever the screen size; all drawing uses these
        // units, and touches are scaled into them.
        holder.setFixedSize(480, 800);
        
        // サウンドプレーヤ
        try {
            //効果音ファイルの読み込み
            mSePlayer = new MediaPlayer[4];
            mSePlayer[0] = MediaPlayer.create(context, R.raw.sound);
            mSePlayer[1] = MediaPlayer.create(context, R.raw.goal);
            // playSeGame(1) uses index 1, which does not loop, while index 2 holds the same sound
            // with looping turned on below.
            mSePlayer[2] = MediaPlayer.create(context, R.raw.goal); //連続再生は別に
            mSePlayer[3] = MediaPlayer.create(context, R.raw.clear);
        } catch (Exception e) {
            Log.e("mSePlayer", "create NG");
        }
        
        //ループ設定
        mSePlayer[0].setLooping(false);
        mSePlayer[1].setLooping(false);
        mSePlayer[2].setLooping(true); 
        mSePlayer[3].setLooping(false);  
        
        //効果音　プレイスタート
        playSeGame(1);
        
        //ステージが２ステージ以上ならダイアログを表示させる
        if (stage > 1) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    context);
            alertDialogBuilder.setMessage("Continue the stage?");
            // Not cancelable, so the player must press one of the two buttons.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("Yes",
                    //現在のステージのまま続ける
                    new DialogInterface.OnClickListener() { 
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            alertDialogBuilder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            stage = 1;

                            // SharedPreferencesのオブジェクト取得
                            SharedPreferences pref = getContext().getSharedPreferences("PreferencesEx", Context.MODE_PRIVATE);

                            // エディタ取得
                            SharedPreferences.Editor editor = pref.edit();

                            // ステージ
                            editor.putInt("stage", stage);

                            editor.commit();
                            dialog.cancel();
                        }
                    });
            alertDialogBuilder.show();
        }
    

    } // コンストラクタ終了
    
    // カードの取り出し順をランダムで指定
    private void shuffle() {

        // Starts a new deal: score and count go to 0 and every position shows its back;
        // cardStateFlg is left as it is, since stat 0 draws the back whatever the flag holds.
        score = 0;
        count = 0;
        
        //カードを初期化
        for (int i = 0; i < 12; i++) {
            stat[i] = 0; // イメージがおかれていない状態
            cardState[i] = 0;
        }
        
        // Picks one of the seven pictures, 0 to 6, to leave out so that twelve slots hold exactly
        // six pairs; for example, notuse 2 gives 0,0,1,1,3,3,4,4,5,5,6,6 before the swap pass.
        int notuse = (int) (Math.random() * 7.0);// 絵カードの数が７枚からひとつカードを除外
        int k = 0;

        for (int i = 0; i < 7; i++) {
            // カード２枚に絵カード全部を格納
            if (i != notuse) {
                card[k] = i;
                card[k + 1] = i;
                k += 2;
            }
        }
        // カードシャッフル
        for (k = 0; k < 12; k++) {
            // Swaps each slot with a random slot, possibly itself; every picture still appears
            // exactly twice, because only the positions change.
            int no = (int) (Math.random() * 12.0);
            int work = card[k];
            card[k] = card[no];
            card[no] = work;
        }
        
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Asks run() to begin on the title scene, which the new thread applies on its first pass.
        init = S_TITLE;
        
        // A new thread is started on each surface creation; its loop runs only while screenFlg is
        // true.
        thread = new Thread(this);
        thread.start();
        
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("surfaceDestroyed"," 123");
        // スレッド描画フラグを停止
        screenFlg = false;
        if (destroyFlg) {
            thread = null;
            
          //リソースを解放する
            
            for (int i = 0; i <= 3; i++) {
                mSePlayer[i].release();
            }
            mSePlayer = null;
            
            //ビットマップを終了
            for (int i = 0; i < 18; i++) {
                bmp[i].recycle();
            }
            bmp = null;
        }

    }

    /**
     * Only turns the drawing flag back on; it starts no thread, which only surfaceCreated does.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // スレッド描画フラグ設定
        screenFlg = true;
    }

    @Override
    public void run() {
        Canvas canvas;
        int i;
        
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        
        // Each pass applies a pending scene change, draws one frame and sleeps 30 ms, so frames
        // come about every 30 ms plus drawing time.
        while (screenFlg) {

            if (init >= 0) {

                scene = init;
                init = -1;
                if (scene == S_TITLE) {
                    // Keeps stage between 1 and MAX_STAGE when returning to the title.
                    if (stage > MAX_STAGE)
                        stage = 1;
                    // initialize
                    message = "Touch Start"; 

                } else if (scene == S_PLAY) {

                    message = null;

                } else if (scene == S_CLEAR) {

                    // Advances the stage on clear, wrapping 5 back to 1; commit() writes
                    // synchronously, so the constructor's next read sees the new value.
                    if (stage < MAX_STAGE)
                        stage++;
                    else
                        stage = 1;
                    message = "Clear";

                    // SharedPreferencesのオブジェクト取得
                    SharedPreferences pref = getContext().getSharedPreferences(
                            "PreferencesEx", Context.MODE_PRIVATE);

                    // エディタ取得
                    SharedPreferences.Editor editor = pref.edit();

                    // ステージ
                    editor.putInt("stage", stage);
                    
                    editor.commit();
                    
                } else if (scene == S_GAMEOVER) {
                    // Saves the stage unchanged.
                    message = "Game Over";
                 // SharedPreferencesのオブジェクト取得
                    SharedPreferences pref = getContext().getSharedPreferences(
                            "PreferencesEx", Context.MODE_PRIVATE);

                    // エディタ取得
                    SharedPreferences.Editor editor = pref.edit();

                    // ステージ
                    editor.putInt("stage", stage);
                    
                    editor.commit();
                }

            }

            // 描画処理をオフスクリーン処理
            canvas = holder.lockCanvas();
            // pause() or surfaceDestroyed can clear screenFlg while this frame runs; the frame is
            // then skipped, and a canvas that was locked is still posted so the holder is not left
            // locked.
            if (screenFlg) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(30);

                if ( scene == S_TITLE) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.BLACK);
                    canvas.drawRect(new Rect(0, 0, 480, 800), paint); //画面が黒くなる
                    canvas.drawBitmap(top, 0, 0, null); //画面にバックを乗っける
                    // Centers the button horizontally, with its bottom 30 pixels above y = 750.
                    canvas.drawBitmap(playButton, (480 - playButton.getWidth()) / 2, 750 - playButton.getHeight() - 30, null); //イメージの位置

                    
                }

                // S_PLAY S_CLEAR
                if (scene == S_PLAY || scene == S_CLEAR) {

                    // The clear scene keeps drawing the board under the clear images.
                    try {
                        canvas.drawBitmap(backgland, 0, 0, null);
                    } catch (Exception e) {
                        Log.e("Hello", "例外出力", e);
                    }

                    // For each position, stat 0 draws the back; otherwise cardStateFlg drives the
                    // turn animation, and a card whose animation has ended draws its face at full
                    // size.
                    for (i = 0; i < 12; i++)
                    {
                       // cardStateFlg 1 squeezes the back image each frame by (140/2)/20 = 3
                       // pixels of cardState. Its left and right edges each move in by cardState;
                       // at cardState 30 it spans x+30 to x+110. From 0 it
                       // passes 69 to 72, then the next frame sets -99 and the face is drawn.
                       if ( stat[i] == 0) {
                            canvas.drawBitmap(back, x[i], y[i], null);
                        
                        }else if ( cardStateFlg[i] == 1 && cardState[i] < (cardWidth/2)) {
                               //カードを表向きにする
                               cardState[i] += (cardWidth/2)/20;
                               Rect src = new Rect(0, 0, (cardWidth) , cardHeight); //元
                               // The whole back is drawn into a rectangle that narrows equally
                               // from both sides around the card's center, which looks like a card
                               // turning on its vertical axis.
                               Rect dst = new Rect((x[i] + cardState[i]) , y[i] , (x[i] + cardWidth - cardState[i]) , y[i] + (cardHeight)); //変形
                               canvas.drawBitmap(back, src, dst, null); //表示
                                
                               }else if ( cardStateFlg[i] == 1 && cardState[i] >=(cardWidth/2)) {
                               //初期化
                               cardStateFlg[i] = -99;
                               // Resetting cardState to 0 lets the final branch draw the face at
                               // full width on every later frame.
                               cardState[i] = 0;
                              
                               }else if ( cardStateFlg[i] == 2 && cardState[i] < (cardWidth/2)){
                               //絵柄を縮めて表示する
                               cardState[i] += (cardWidth/2)/20;

                               Rect src = new Rect(0, 0, (cardWidth), cardHeight); //元
                               Rect dst = new Rect((x[i] + cardState[i]), y[i], (x[i] + cardWidth - cardState[i]) , y[i] + cardHeight); //変形
                               canvas.drawBitmap(pict[card[i]], src, dst, null); //表示
                                                               
                               }else {
                                   //初期化
                                   cardState[i] = 0;
                                   cardStateFlg[i] = -99;
               
                                   // cardState is 0 here, so the destination's right edge is x +
                                   // cardWidth and the face fills the full 140 by 170 pixels.
                                   Rect src = new Rect(0, 0, (cardWidth), cardHeight); //元
                                   Rect dst = new Rect((x[i] + cardState[i]) , y[i] , (x[i] + (cardWidth - cardState[i]*2)) , y[i] + cardHeight); //変形
                                   canvas.drawBitmap(pict[card[i]], src, dst, null);                           
                               }
                       }
                }

                if (scene == S_CLEAR) {

                    // メッセージをバックに乗せる
                    canvas.drawBitmap(maru, (480 - maru.getWidth()) / 2,  (600 - maru.getHeight()) / 2, null);
                    // The retry image sits 40 pixels below the bottom of the maru image, and both
                    // are centered within the top 600 pixels.
                    canvas.drawBitmap(retry, (480 - retry.getWidth()) / 2, (600 - maru.getHeight()) / 2 + 40 + maru.getHeight(), null);
                }

                // Effects are drawn in every scene, so hearts from a clear keep rising on the
                // title screen until they pass y -100 or a title tap clears them.
                drawhart(canvas);
                drawStar(canvas);
                
                //以上で作成した画像を表示する
                holder.unlockCanvasAndPost(canvas);
                
            } else if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }

            try {
                // An interrupted sleep is ignored, and the loop goes back to checking screenFlg.
                Thread.sleep(30L);
            } catch (Exception e) {

            }
        }
    } //run() 終了

    // タッチイベント
    
    public synchronized boolean onTouchEvent(MotionEvent event) {
        // Synchronized on the view, as drawhart and drawStar are, so adding hearts or stars here
        // never overlaps the render thread walking those lists. Only ACTION_DOWN is acted on, and
        // every event is reported as handled.
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            if (scene == S_TITLE) {

                // A title tap only requests play; clearing harts removes the hearts left over from
                // the last clear.
                init = S_PLAY;
                harts.clear();

            } else if (scene == S_PLAY) {
                
                int col;
                int row;
                int i;
                // The tap sound plays for every touch during play, including taps that miss every
                // card.
                playSeGame(0);
                
                int ix = (int) event.getX();
                int iy = (int) event.getY();

                // Scales the touch into buffer units; on a 1080x1920 screen, a tap at (540, 960)
                // becomes (240, 400), which the tests below place in column 1, row 2, position 7.
                ix = ix * 480 / screenWidth;
                iy = iy * 800 / screenHeight;

                // 指定範囲のタッチでカードを配り直す
                if (ix > 138 && ix < 203 && iy > 70 && iy < 95 ) {
                    // A tap at x 139 to 202, y 71 to 94 deals again; the same tap then goes on,
                    // and since that area lies in row 0, it can also turn card 0 or 1 of the new
                    // deal.
                    shuffle();
                }
                
                // At the start of a new pair, cards left at 1 by the last unmatched pair go back
                // to 0 and show their backs again, while matched cards at 2 stay face up.
                if (count == 0) {
                    for (i = 0; i < 12; i++) {
                        if (stat[i] == 1) {
                            stat[i] = 0;
                      
                        }
                    }
                }

                // Column bounds are 15, 170, 325 and 480, so a tap in the gap right of a card
                // counts as that card; for example, x 160 selects column 0 although card 0 ends at
                // 155.
                col = -1; // 横に十字

                // 横列位置
                if (ix > margin) {
                    col = 0;
                }
                if (ix > cardWidth + margin * 2) {
                    col = 1;
                }
                if (ix > cardWidth * 2 + margin * 3) {
                    col = 2;
                }

                if (ix > cardWidth * 3 + margin * 4) {
                    col = -1; // タッチミス
                }
                
                // Row bounds are 10, 190, 370, 550 and 720, matching four drawn rows of height 170
                // with 10-pixel gaps.
                row = -1;// 縦に十字

                // 縦列位置
                if (iy > 10) {
                    row = 0;
                }
                if (iy > cardHeight + 10 * 2) {
                    row = 1;

                }
                if (iy > cardHeight * 2 + 10 * 3) {
                    row = 2;

                }
                if (iy > cardHeight * 3 + 10 * 4){
                    row = 3;
                }
                
                if (iy > cardHeight * 4 + 10 * 4) {
                    row = -1; // タッチミス

                }

                if ((col >= 0) && (row >= 0)) {
                    int nn = row * 3 + col;
                    // A tap on a card already face up, at 1 or 2, is ignored and does not advance
                    // count.
                    if (stat[nn] == 0) {
                        openCard[count] = nn;
                        stat[nn] = 1; // 引いたカードは１にする
                        
                        //カードを回す処理
                        cardStateFlg[nn] = 1;
                        
                        
                        // Pictures are compared only when the second card of a pair is turned.
                        if (count == 1) {
                            // 2枚をひっくり返したかどうかをチェック

                            if (card[openCard[0]] == card[openCard[1]]) {
                                stat[openCard[0]] = 2; // カードの取得・・2はカードの取得は終了ということ
                                stat[openCard[1]] = 2;
                                playSeGame(1);
                                
                                score++;

                                // The margin is added once per column and once per row. For card 4
                                // the star origin is x = 140 + 15 + 70 = 225 and y = 170 + 15 + 85
                                // = 270.
                                for (i = 0; i <= 10; i++) {
                                    // Eleven passes each add two stars, 22 per match, from the
                                    // centers of both matched cards.
                                    stars.add(new Star(
                                            (openCard[0]%3) * cardWidth + (margin * (openCard[0]%3)) + (cardWidth/2),
                                            (openCard[0]/3) * cardHeight + (margin * (openCard[0]/3)) + (cardHeight/2)
                                            ));
                                    stars.add(new Star(
                                            (openCard[1]%3) * cardWidth + (margin * (openCard[1]%3)) + (cardWidth/2),
                                            ((openCard[1]/3) * cardHeight) + (margin * (openCard[1]/3)) + (cardHeight/2)
                                            ));
                                    Log.i("score",  score + "");
                                }
                            
                                // The second match asks the activity to load an interstitial,
                                // which the tap after a clear displays.
                                if (score == 2) {
                                // インタースティシャル広告の読み込み
                                    catCardGame.loadAdInterstitial();
                                }
                                
                                // Six matches use every card, so the stage is cleared; 51 hearts
                                // start from below the screen.
                                if (score >= 6) {

                                    for (i = 0; i <= 50; i++) {
                                        harts.add(new Hart());
                                    }
                                    
                                    // Handed to run() through init, like every change of scene.
                                    init = S_CLEAR; // ステージのクリアが選択された
                                    playSeGame(3);
                                }
                            }

                        }
                    
                        // count advances only on a card that this tap turns.
                        count++; // カウントを進める
                        if (count == 2)
                            count = 0; // カウンタを２で割り切れるようにする
                    }
                }

            } else if (scene == S_CLEAR) {

                // Returns to the title with a fresh deal, so the next play starts on a new board.
                init = S_TITLE;
                shuffle();
                
                // インタースティシャル広告の表示
                catCardGame.displayInterstitial();

            }
            break;
        default:
            break;
        } // switch ここまで
        
        return true;
    } //タッチイベント終了

    // ビットマップ読み込み
    private static Bitmap readBitmap(Context context, String name) {
        // Finds a drawable by name; getIdentifier returns 0 when no resource has that name.
        int res_id = context.getResources().getIdentifier(name, "drawable",
                context.getPackageName());
        return BitmapFactory.decodeResource(context.getResources(), res_id);
    } // ビットマップ読み込み
    
      // 乱数
    private static int rand(int num) {
        // The unsigned shift clears the sign bit, so the result runs from 0 to num-1; num must be
        // positive.
        return (rand.nextInt() >>> 1) % num;
    } // 乱数
    
    // 文字列変換
    private static String num2str(int num, int len) {
        String str;

        // Pads with leading zeros to len characters; num2str(7, 3) gives "007", and a number
        // already that long is returned unchanged.
        str = "" + num;
        while (str.length() < len) {
            str = "0" + str;
        }
        return str;
    } // 文字列変換

    // 画面のサイズを設定
    public static void setWH(int w, int h) {
        // Called by the host with the real screen size, so that onTouchEvent can scale touches.
        screenWidth = w;
        screenHeight = h;
    } // setWH

    /*
     * SEを鳴らす→複数プレイヤーで作成し、並行処理をする
     */ 
    public void playSeGame(int num) {
        // Does nothing once destroy() has cleared mSePlayer; seekTo(0) restarts a sound that is
        // already playing from its start, and any exception is ignored.
        if (mSePlayer != null) {
            try {
                mSePlayer[num].seekTo(0);
                mSePlayer[num].start();
            } catch (Exception e) {
            }
        }
        
    }

    public void stopSeGame(int num) {
        if (mSePlayer != null) {
            // After stop(), a MediaPlayer must be prepared again before start() can play it, so
            // prepare() keeps the player usable by playSeGame.
            if (mSePlayer[num].isPlaying())
                try {
                    mSePlayer[num].stop();
                    mSePlayer[num].prepare();
                } catch (Exception e) {
                }
        }
    }
    
    /*
     * アクティビティのライフサイクル
     */
    public void pause() {
        // Lets run() leave its loop; resume() only sets the flag back, and drawing starts again
        // when surfaceCreated starts a new thread.
        screenFlg = false; //スレッドが動くのを止める
        Log.i("--------surfacepause","false");
    }
    
    public void resume() {
        screenFlg = true;
        Log.i("---------surfaceresume","true" );
    }
    
    public void destroy() {
        // Sets destroyFlg so that surfaceDestroyed takes its release branch, then releases the
        // four players; playSeGame and stopSeGame check for null afterwards.
        destroyFlg = true;
        Log.i("---------surfacedestroy","true" );
        thread = null;
        //リソースを解放する
        for (int i = 0; i <= 3; i++) {
            mSePlayer[i].release();
        }
        mSePlayer = null;
    }
    
    //ハートの表示
    private synchronized void drawhart(Canvas canvas) {

        // Each frame moves every heart, draws a rotated copy of its color bitmap and removes
        // hearts at y -100 or above; remove(i--) keeps the index on the element that shifts into
        // the freed place.
        if ( harts.size() > 0 ) {
            for ( int i = 0; i < harts.size(); i++) {
                harts.get(i).move();
                int colorID = harts.get(i).getColorId();
                int hart_x = harts.get(i).getX();
                int hart_y = harts.get(i).getY();
                
                Matrix matrix = new Matrix();
                
                int deg = harts.get(i).getDeg();
                matrix.postRotate(deg);
                
            //色を変更する
                Bitmap hart2;
                // colorID comes from Hart's nextInt(4), 0 to 3; the default case falls back to
                // red.
                switch(colorID) {
                case 0:
                    // createBitmap with the rotation matrix and filtering builds a new bitmap for
                    // every heart on every frame.
                    hart2 = Bitmap.createBitmap(red, 0, 0, red.getWidth(), red.getHeight(), matrix, true);
                    break;
                case 1:
                   hart2 = Bitmap.createBitmap(grenn, 0, 0, grenn.getWidth(), grenn.getHeight(), matrix, true);
                    break;
                case 2:
                    hart2 = Bitmap.createBitmap(blue, 0, 0, blue.getWidth(), blue.getHeight(), matrix, true);
                    break;
                case 3:
                    hart2 = Bitmap.createBitmap(yellow, 0, 0, yellow.getWidth(), yellow.getHeight(), matrix, true);
                    break;
                default:
                    hart2 = Bitmap.createBitmap(red, 0, 0, red.getWidth(), red.getHeight(), matrix, true);
                    break;                   
                }
                                 
                
                //表示
                canvas.drawBitmap(hart2, hart_x, hart_y, null);

                if (hart_y <= -100) {
                    harts.remove(i--);
                }               
            }
        }
    } //drawhart
    
  //スターの表示
    private synchronized void drawStar(Canvas canvas) {

        if ( stars.size() > 0 ) {
            
            // The star bitmap is decoded again on each frame that has any stars.
            star = BitmapFactory.decodeResource(context.getResources(), R.drawable.star);
            
            for ( int i = 0; i < stars.size(); i++) {
                stars.get(i).move();
                
                int star_x = stars.get(i).getX();
                int star_y = stars.get(i).getY();
                
                Matrix matrix = new Matrix();
                
                int deg = stars.get(i).getDeg();
                matrix.postRotate(deg);
                
                Bitmap stars2;
                stars2 = Bitmap.createBitmap(star, 0, 0, star.getWidth(), star.getHeight(), matrix, true);

                
                //表示
                canvas.drawBitmap(stars2, star_x, star_y, null);

                // Each star lives 30 frames, about a second at the 30 ms sleep.
                if (stars.get(i).getTick() >= 30) {
                    stars.remove(i--);
                }               
            }
        }
        
        
    } //drawStar

    //ハートのクラス
    class Hart {
        /**
         * Rises from below the 800-pixel buffer while zigzagging sideways; drawhart calls move()
         * once per frame and removes the heart above y -100.
         */
        int tick = 0;
        int id = 0;
        /**
         * Starts 100 pixels below the bottom edge, so each heart enters from off screen.
         */
        int harty = 900;
        int hartx;
        int dx, dy;

        Hart() {
          //ハートの位置を決める
            Random rnd = new Random();
            hartx = rnd.nextInt(400);

        //ハートの色を決める
          id = rnd.nextInt(4);
        //ハートの動く方向を決める
          if (rnd.nextInt(2) == 0 ) {
              dx = 10;
          } else {
              dx = -10;
          }
          //ハートの上昇速度を決める
          dy = rnd.nextInt(18);
          // dy from 0 to 17 is remapped: 0 becomes 10, 1 stays 1 and 2 becomes 4, so the rising
          // speed is never 0 or 2 pixels per frame.
          if (dy < 3) {
              dy = dy * dy;
          }
          if (dy < 1 ) {
              dy = 10;
          }
          
        }
        
        void move() { 
            Random rnd = new Random();
            // Each frame picks one of five periods at random and reverses dx only if tick hits
            // that period's offset; for example, choice 0 can flip only at ticks 2, 12, 22 and so
            // on, which makes the side changes irregular.
            int choice = rnd.nextInt(5);
            
            if (choice == 0) {
                if (this.tick % 10 == 2)
                    dx = -dx;
            } 
            if (choice == 1) {
                if (this.tick % 20 == 2)
                    dx = -dx;
            } 
            if (choice == 2) {
                if (this.tick % 30 == 2)
                    dx = -dx;
            }
            if (choice == 3) {
                if (this.tick % 40 == 2)
                    dx = -dx;
            }
            if (choice == 4) {
                if (this.tick % 30 == 4)
                    dx = -dx;
            }
            if (choice == 5) {
                if (this.tick % 50 == 2)
                    dx = -dx;
            }
            // Rising means y decreases; after n frames the heart is at 900 - n*dy, so with dy 10
            // it reaches -100 after 100 frames.
            harty = harty - dy;
            hartx = hartx + dx;
            this.tick++;
        }

        int getColorId() {
          return id;
        }
        
        int getX() {
          return hartx;
        }
    
        int getY() {
          return harty;
        }
        
        int getDeg() {
            // The angle grows from 0 to 39 degrees and wraps; for a heart moving left, -tick%40
            // parses as (-tick)%40 and gives 0 to -39, so the tilt is mirrored.
            return (dx >= 0)? ( tick%40 ) : ( -tick%40 );
        }
        
    } //hart

    //スターのクラス
    class Star {
        int tick = 0;
        int starX = 0;
        int starY = 0;
        int dx, dy;

        /**
         * Starts at a card center and moves in a straight line at a random angle; the int cast
         * truncates toward zero, so at 30 degrees dx is 2 and dy is 4, and the speed is at most 5.
         */
        Star(int x, int y) {
            starX = x;
            starY = y;
            tick = 0; 
            Random rnd = new Random();
            //スターの動く方向を決める
            int deg = rnd.nextInt(360);
            dx = (int)(5 * Math.sin(Math.toRadians(deg)));
            dy = (int)(5 * Math.cos(Math.toRadians(deg)));
            Log.i("dx ,dy", dx + "," + dy);
            
            rnd.nextInt(18);
            rnd.nextInt(18);
          
        }
        
        void move() { 
            starX += dx;
            starY += dy;
            this.tick++;
        }

        int getX() {
          return starX;
        }
    
        int getY() {
          return starY;
        }
        
        int getDeg() {
            // Same sign rule as Hart.getDeg, with a 30-degree cycle instead of 40.
            return (dx >= 0)? ( tick%30 ) : ( -tick%30 );
        }
        
        int getTick() {
            // drawStar removes a star once this reaches 30.
            return tick;
        }
        
    } //Star

} //CatCardView class
