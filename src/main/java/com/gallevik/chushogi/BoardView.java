/*
 * Draws a chu shogi game onto a translucent SurfaceView: the board, highlighted squares, pieces,
 * the pieces each side is missing, both player icons, and an animation of the last move, with
 * optional sounds. The caller hands the game object to showCanvas, which copies the latest
 * position and highlight flags into local grids, counts missing pieces, chooses a sound and the
 * animation timing, and then calls surfaceDraw. surfaceDraw renders everything static into an
 * off-screen bitmap in a 1200-unit design space scaled by boardSize. A background thread started
 * in surfaceCreated copies that bitmap to the surface over and over and lets the AnimeFrame inner
 * class paint the moving piece on top according to elapsed time. The pauseRunning flag keeps that
 * thread from painting while showCanvas rewrites the shared state, and boardTouched maps a touch
 * back to rank and file through the same layout constants.
 */
package com.gallevik.chushogi;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Implements SurfaceHolder.Callback so the surface lifecycle starts and stops the drawing thread,
 * and Runnable so the view itself is that thread's body; the UI thread writes the grids and anim,
 * and the drawing thread reads them.
 */
public class BoardView extends SurfaceView implements SurfaceHolder.Callback, Runnable { // メインの描画クラス

    /**
     * Drawing thread, created anew in surfaceCreated and waited on in surfaceDestroyed.
     */
    private Thread mThread;
    /**
     * Surface canvas locked by run for one frame; AnimeFrame.movepiece scales this field directly,
     * which reaches the drawing because run passes this same canvas in as its argument.
     */
    private Canvas mCanvas;
    /**
     * Loop condition for run: set when the surface is created and cleared when it is destroyed,
     * which lets the thread fall out of its loop.
     */
    private boolean mIsAttached;
    private SurfaceHolder mHolder;
    /**
     * The "Options" preferences. Besides the reads in the constructor, surfaceDraw reads
     * "piecedesign" again for every piece to decide whether gote pieces are rotated.
     */
    private SharedPreferences dataStore2;

    /**
     * All sizes and offsets below are in a 1200-unit design space; surfaceDraw and movepiece scale
     * by boardSize/BOARD_SIZE, so with boardSize 600 every value here is halved on screen, and a
     * 100-unit square becomes 50 pixels.
     */
    private static final int ICON_SIZE = 184;
    private static final int BOARD_SIZE = 1200;
    private static final int PIECE_SIZE = 100;
    /**
     * One missing piece is drawn at full TAKENPIECE_SIZE (92); two are drawn as a pair of
     * TAKENPIECE_SIZE_S (80) copies, the second offset by 12, so the pair spans 92 units just like
     * a single piece.
     */
    private static final int TAKENPIECE_SIZE = 92;
    private static final int TAKENPIECE_SIZE_S = 80;
    /**
     * Fallback width and height for the off-screen bitmap while the view reports zero size; run
     * treats a bitmap no taller than this as not ready and keeps redrawing it until the view has a
     * real size.
     */
    private static final int SIZE_THRESHOLD = 100; // bitmap size must more than this value

    private static final int ICON_LEFT_BUFF = 0;
    private static final int ICON_TOP_BUFF = 0;
    /**
     * Works out to 0 + 1200 + 184 = 1384, the top of the strip below the board; the board itself
     * spans y 184 to 1384, so the full layout is 1568 units tall.
     */
    private static final int ICON_BOTTOM_BUFF = ICON_TOP_BUFF + BOARD_SIZE + ICON_SIZE;
    private static final int BOARD_LEFT_BUFF = 0;
    /**
     * The board starts below the 184-unit top strip that holds one player icon and one side's
     * missing pieces.
     */
    private static final int BOARD_TOP_BUFF = ICON_TOP_BUFF + ICON_SIZE;
    private static final int PIECE_LEFT_BUFF = 0;
    private static final int PIECE_TOP_1BUFF = BOARD_TOP_BUFF;
    /**
     * Piece rows use setheight + PIECE_TOP_1BUFF + PIECE_TOP_2BUFF - rank*100; with setheight 184
     * that is 184 + 184 + 916 - rank*100 = 1284 - rank*100, so rank 0 occupies y 1284 to 1384 (the
     * bottom row) and rank 11 occupies 184 to 284 (the top row).
     */
    private static final int PIECE_TOP_2BUFF = 916;
    /**
     * Missing pieces start right of the 184-unit player icon; their columns are 102 apart, so
     * column 9 begins at 184 + 918 = 1102 and ends at 1194, inside the 1200 width.
     */
    private static final int TAKENPIECE_LEFT_BUFF = 184;

    /**
     * surfaceDraw paints into the temp bitmap and only then assigns a copy to nonAnimBitmap, the
     * one the drawing thread reads, so the thread is kept apart from the bitmap while it is still
     * being painted.
     */
    private Bitmap nonAnimTempBitmap;
    private Bitmap nonAnimBitmap;

    private Paint paint;

    /**
     * Board image selected by the board design in setchushogiset; scaled to 1200 by 1200 on every
     * draw, so its own pixel size does not matter for layout.
     */
    private Bitmap chushogiBoard;

    /**
     * Images for positive piece codes, filled by setchushogiset; pieceNumToBitmap maps each code
     * to one of these fields.
     */
    public Bitmap senteChunin, senteOugyo, senteSyugyo, senteHisya, senteRyuma,
        senteRyuou, senteShishi, senteHonou, senteHensya, senteKakugyou,
        senteMouko, senteKirin, senteHouou, senteKyousya, senteMouhyou,
        senteDousyou, senteGinsyou, senteKinsyou, senteOusyou, senteSuizou,
        senteTokin, senteHoncho, senteHigyu, senteKakuou, senteHizyu,
        senteKeigei, senteHiroku, senteHakku, senteTaishi, senteNarihisya,
        senteNariryuou, senteNarishishi, senteNariryuma, senteNarihonou, senteNarikakugyou,
        senteNariougyo, senteNarisyugyo, senteFuhyou, senteNarisuizou;

    /**
     * Images for negative piece codes. Designs 1 and 2 load the same resource as the sente field
     * for every pair except Ousyou, and surfaceDraw turns those images 180 degrees instead.
     */
    public Bitmap goteChunin, goteOugyo, goteSyugyo, goteHisya, goteRyuma,
        goteRyuou, goteShishi, goteHonou, goteHensya, goteKakugyou,
        goteMouko, goteKirin, goteHouou, goteKyousya, goteMouhyou,
        goteDousyou, goteGinsyou, goteKinsyou, goteOusyou, goteSuizou,
        goteTokin, goteHoncho, goteHigyu, goteKakuou, goteHizyu,
        goteKeigei, goteHiroku, goteHakku, goteTaishi, goteNarihisya,
        goteNariryuou, goteNarishishi, goteNariryuma, goteNarihonou, goteNarikakugyou,
        goteNariougyo, goteNarisyugyo, goteFuhyou, goteNarisuizou;

    /**
     * Of the four overlays, surfaceDraw paints yellowMask on squares flagged in yellowMaskPlace
     * and greenMask on squares flagged in greenMaskPlace.
     */
    private Bitmap redMask;
    private Bitmap greenMask;
    private Bitmap blueMask;
    private Bitmap yellowMask;
    /**
     * Image for code 0 and any code pieceNumToBitmap does not list. Its width and height also set
     * the pivot and crop size when piece images are rotated, so piece images need to be at least
     * that large.
     */
    public Bitmap emptybm;
    /**
     * Its width and height set the pivot and crop size when the board image is rotated for a
     * flipped board.
     */
    public Bitmap emptybm2;

    /**
     * Icon backgrounds: turnflag 1 pairs whiteBase1 with blackBase2 and any other value pairs
     * whiteBase2 with blackBase1, so the two backgrounds swap with the side to move.
     */
    private Bitmap whiteBase1;
    private Bitmap blackBase1;
    private Bitmap whiteBase2;
    private Bitmap blackBase2;
    /**
     * Overlays chosen by player code in surfaceDraw: 1 icon_mono, 3 icon_person, 4 to 7 icon_ai, 8
     * icon_bluetooth, 9 icon_online; other codes leave only the background.
     */
    private Bitmap icon_person;
    private Bitmap icon_ai;
    private Bitmap icon_mono;
    private Bitmap icon_bluetooth;
    private Bitmap icon_online;

    /**
     * Pool of five streams, loaded in the constructor and released in onDetachedFromWindow; the
     * sample ids below are only good for this pool.
     */
    private SoundPool soundPool;
    /**
     * Sample ids returned by SoundPool.load; showCanvas passes them to play at full volume on both
     * channels with no loop and normal rate.
     */
    private int soundMiddle_punch1, soundKick1, soundFlying_pan, soundSelect, soundCancel;

    /**
     * Read once from the "sound" preference, default off; while false showCanvas plays nothing,
     * whatever the state code.
     */
    private boolean soundflag;

    /**
     * Single animation record shared by the UI thread, which fills it in showCanvas and
     * surfaceDraw, and the drawing thread, which reads it on every frame.
     */
    private AnimeFrame anim;

    /**
     * Holds the last move (origin, optional intermediate square, destination) and the piece codes
     * before and after it, and turns elapsed milliseconds into a frame number that movepiece
     * converts into an eased position. Frames are spread so that maxFrame frames take maxTime ms;
     * both presets set by showCanvas come to 5 frames per millisecond.
     */
    private class AnimeFrame { // どこの駒がどこから動いたか
        /**
         * Set by startTimer; getFrame measures elapsed time from it.
         */
        private long startTime;
        /**
         * These defaults are replaced by showCanvas before any animation starts, with 2000 frames
         * over 400 ms or 1000 frames over 200 ms.
         */
        public long maxTime=1000;
        public int maxFrame=100;
        /**
         * Origin and destination as 0-based board indices (0 to 11) in the stored orientation;
         * movepiece mirrors them itself when the board is flipped.
         */
        public int formerrank, formerfile;
        public int latterrank, latterfile;
        /**
         * Images of the moving piece before and after the move; they start as emptybm, which is
         * why AnimeFrame has to be created after setchushogiset has loaded it, and surfaceDraw
         * later rebuilds them from the codes below.
         */
        public Bitmap preanimpiecebm=emptybm, postanimpiecebm=emptybm;
        /**
         * Piece codes at the origin in the previous situation and at the destination in the
         * current one; when they differ on a one-step move, movepiece plays the slide-then-flash
         * variant.
         */
        public int preanimpiece=0, postanimpiece=0;
        /**
         * Intermediate square of the move; a middlerank of -2 means the move had no intermediate
         * step.
         */
        public int middlerank, middlefile;
        /**
         * While false, getFrame reports maxFrame, so a terminated or never-started animation shows
         * the piece at rest on its destination.
         */
        private boolean timerFlag=false;
        /**
         * Set by showCanvas when a move should animate; surfaceDraw starts the timer and clears
         * the flag only after the static bitmap is published, so the motion begins over the new
         * position.
         */
        public boolean startFlag = false;
        /**
         * True when the last-move record says no move has been made yet; showCanvas then zeroes
         * both piece codes so nothing animates.
         */
        public boolean firstmoveFlag = false;

        /**
         * Restarts the clock from now and turns on frame counting; called from surfaceDraw once a
         * new move's static bitmap is ready.
         */
        public void startTimer () {
            startTime = System.currentTimeMillis();
            timerFlag = true;
        }
        /**
         * Stops frame counting, so getFrame jumps to maxFrame and any running animation snaps to
         * its end.
         */
        public void terminateTimer () {
            timerFlag = false;
        }

        /**
         * Maps elapsed time linearly onto 0 to maxFrame and clamps at maxFrame once maxTime has
         * passed or the timer is off. With maxFrame 2000 and maxTime 400, 100 ms gives
         * 100*2000/400 = 500, and 450 ms gives 2000.
         */
        public int getFrame () {
            long diff = System.currentTimeMillis() - startTime;
            if (diff > maxTime || false==timerFlag) return maxFrame;
            // Multiplying in long before dividing keeps precision; dividing first would give
            // 100/400 = 0 and stall the frame at 0 for the whole animation.
            return (int) (diff * maxFrame / maxTime);
        }

        /**
         * Paints the moving piece over the static bitmap that run has already copied to the
         * surface, once per frame. Positions follow the curve (1 - cos t)/2, which starts and ends
         * with zero speed; getFrame is called again for each step, so the clock is read several
         * times within one paint.
         */
        public void movepiece(Canvas canvas){
            // With no animated piece and not on the first move, the static bitmap is rebuilt
            // before painting; surfaceDraw also clears pauseRunning at its end.
            if(postanimpiecebm == emptybm && firstmoveFlag==false){
                surfaceDraw();
            }
            // Scales the surface canvas into the 1200-unit design space; run passes mCanvas as the
            // canvas argument, so every drawBitmap below lands in the same coordinates surfaceDraw
            // used.
            mCanvas.scale((float)boardSize/BOARD_SIZE,(float)boardSize/BOARD_SIZE);
            // Works out to 184 + 184 + 916 = 1284, the y surfaceDraw gives rank 0 when the board
            // sits at 184, so a piece with rank r is drawn at 1284 - r*100.
            int bottomRowTop = BOARD_TOP_BUFF + PIECE_TOP_1BUFF + PIECE_TOP_2BUFF; // 最下段のy座標
            int xMovement = 0, yMovement = 0, formerrank = 0, formerfile = 0, latterrank = 0, latterfile = 0, middlerank = 0, middlefile = 0;
            // With boardFlipFlag 1 the stored coordinates are used as they are; otherwise each is
            // mirrored as 11 - value, so rank 0 draws on the top row at 1284 - 1100 = 184 and file
            // 0 at the right edge, x 1100.
            if( boardFlipFlag == 1){
                formerrank=this.formerrank;
                formerfile=this.formerfile;
                latterrank=this.latterrank;
                latterfile=this.latterfile;
                middlerank=this.middlerank;
                middlefile=this.middlefile;
            }
            else{
                formerrank=11-this.formerrank;
                formerfile=11-this.formerfile;
                latterrank=11-this.latterrank;
                latterfile=11-this.latterfile;
                middlerank=11-this.middlerank;
                middlefile=11-this.middlefile;
            }

            // Two-step move; the test reads this.middlerank rather than the mirrored local,
            // because mirroring -2 would give 13 and the test would then always pass on a flipped
            // board.
            if(this.middlerank != -2){
                // Frames 0 to 1000 of the 2000 slide from origin to intermediate square. At frame
                // 1000 cos(1000*2π/2000) = cos π = -1, so the factor (1 - cos)/2 is 1 and the
                // piece sits exactly on the intermediate square; at frame 500 the factor is 0.5,
                // so going from file 2 (x 200) to file 4 (x 400) gives x 300.
                if(getFrame() < 1001) {
                    xMovement += PIECE_LEFT_BUFF + formerfile * PIECE_SIZE; // 描画の基準点とする
                    xMovement += (int) ((PIECE_LEFT_BUFF + middlefile * PIECE_SIZE - xMovement) * (1 - Math.cos(getFrame() * Math.PI * 2 / maxFrame)) / 2);
                    yMovement = bottomRowTop - formerrank * PIECE_SIZE; // 描画の基準点とする
                    yMovement += (int) ((bottomRowTop - middlerank * PIECE_SIZE - yMovement) * (1 - Math.cos(getFrame() * Math.PI * 2 / maxFrame)) / 2);
                } else {
                    xMovement += PIECE_LEFT_BUFF + middlefile * PIECE_SIZE; // 描画の基準点とする
                    xMovement += (int) ((PIECE_LEFT_BUFF + latterfile * PIECE_SIZE - xMovement) * (1 - Math.cos((getFrame() - 1000) * Math.PI * 2 / maxFrame)) / 2);
                    yMovement = bottomRowTop - middlerank * PIECE_SIZE; // 描画の基準点とする
                    yMovement += (int) ((bottomRowTop - latterrank * PIECE_SIZE - yMovement) * (1 - Math.cos((getFrame() - 1000) * Math.PI * 2 / maxFrame)) / 2);
                }
                // The image is scaled to one 100-unit square at the computed point on every frame.
                canvas.drawBitmap(Bitmap.createScaledBitmap(this.postanimpiecebm, PIECE_SIZE, PIECE_SIZE, true), xMovement, yMovement, paint);
            }
            else{
                // One-step move that changed the piece code: the old image slides over, then a
                // white square flashes over the destination while the image swaps to the new one.
                if(this.postanimpiece != this.preanimpiece){
                    // Frames 0 to 1000 slide the old image on the same full-cosine curve as the
                    // two-step case, so with 2000 frames it reaches the destination at frame 1000.
                    if(getFrame() < 1001) {
                        xMovement = PIECE_LEFT_BUFF + formerfile * PIECE_SIZE; // 描画の基準点とする
                        xMovement += (int) ((PIECE_LEFT_BUFF + latterfile * PIECE_SIZE - xMovement) * (1 - Math.cos(getFrame() * Math.PI * 2 / maxFrame)) / 2);
                        yMovement = bottomRowTop - formerrank * PIECE_SIZE; // 描画の基準点とする
                        yMovement += (int) ((bottomRowTop - latterrank * PIECE_SIZE - yMovement) * (1 - Math.cos(getFrame() * Math.PI * 2 / maxFrame)) / 2);
                        canvas.drawBitmap(Bitmap.createScaledBitmap(this.preanimpiecebm, PIECE_SIZE, PIECE_SIZE, true), xMovement, yMovement, paint);
                    } else if (getFrame() < 1501){
                        xMovement = PIECE_LEFT_BUFF + latterfile * PIECE_SIZE; // 描画の基準点とする
                        yMovement = bottomRowTop - latterrank * PIECE_SIZE; // 描画の基準点とする
                        canvas.drawBitmap(Bitmap.createScaledBitmap(this.preanimpiecebm, PIECE_SIZE, PIECE_SIZE, true), xMovement, yMovement, paint);
                        paint.setARGB((int) (getFrame() * 0.5 - 500), 255, 255, 255);
                        canvas.drawRect(xMovement,yMovement,xMovement+PIECE_SIZE,yMovement+PIECE_SIZE, paint);
                        // Clears the ARGB colour from the shared paint so the piece bitmaps drawn
                        // after it are not tinted.
                        paint.reset();
                    } else{
                        xMovement = PIECE_LEFT_BUFF + latterfile * PIECE_SIZE; // 描画の基準点とする
                        yMovement = bottomRowTop - latterrank * PIECE_SIZE; // 描画の基準点とする
                        canvas.drawBitmap(Bitmap.createScaledBitmap(this.postanimpiecebm, PIECE_SIZE, PIECE_SIZE, true), xMovement, yMovement, paint);
                        paint.setARGB((int) (1000 - getFrame() * 0.5), 255, 255, 255);
                        canvas.drawRect(xMovement,yMovement,xMovement+PIECE_SIZE,yMovement+PIECE_SIZE, paint);
                        paint.reset();
                    }

                }else{
                    // Plain move: a half cosine over maxFrame, which showCanvas sets to 1000 here,
                    // so frame 500 is halfway and frame 1000 is on the destination; unlike the
                    // branches above it needs no frame threshold.
                    xMovement = PIECE_LEFT_BUFF + formerfile * PIECE_SIZE; // 描画の基準点とする
                    xMovement += (int) ((PIECE_LEFT_BUFF + latterfile * PIECE_SIZE - xMovement) * (1 - Math.cos(getFrame() * Math.PI / maxFrame)) / 2);
                    yMovement = bottomRowTop - formerrank * PIECE_SIZE; // 描画の基準点とする
                    yMovement += (int) ((bottomRowTop - latterrank * PIECE_SIZE - yMovement) * (1 - Math.cos(getFrame() * Math.PI / maxFrame)) / 2);
                    canvas.drawBitmap(Bitmap.createScaledBitmap(this.postanimpiecebm, PIECE_SIZE, PIECE_SIZE, true), xMovement, yMovement, paint);
                }
            }
        }
    }

    /**
     * Player codes passed to showCanvas; surfaceDraw turns them into icon overlays.
     */
    private int whiteIcon, blackIcon;
    /**
     * Side to move in the latest situation, from getWhichTurn; only whether it equals 1 is used,
     * to pick the icon backgrounds.
     */
    private int turnflag;
    /**
     * Mode from showCanvas: 0 draws missing pieces and icons and recomputes the missing counts, 2
     * draws the board at y 0 instead of 184, and any other value keeps y 184 without the extras.
     */
    private int boardEditFlag;
    /**
     * Copied from the game in showCanvas; 1 keeps the stored orientation and any other value
     * mirrors both axes for drawing, animation and touch.
     */
    private int boardFlipFlag;
    /**
     * Piece codes of the 12 by 12 board indexed [rank][file] from 0; the game's coordinates are
     * these plus 2, as the i+2 and j+2 reads in showCanvas show.
     */
    private int[][] piece = new int[12][12];
    /**
     * A value of 1 in these grids marks a square to highlight; yellow takes precedence over green
     * on the same square.
     */
    private int[][] yellowMaskPlace = new int[12][12];
    private int[][] greenMaskPlace = new int[12][12];
    private int[][] blueMaskPlace = new int[12][12];
    private int[][] redMaskPlace = new int[12][12];
    /**
     * Per piece group, how many pieces of each side are absent from the board, computed in
     * showCanvas; the arrays are public and only recomputed when boardEditFlag is 0.
     */
    public int[] takenWhitePiece = new int[20];
    public int[] takenBlackPiece = new int[20];
    /**
     * Width in pixels that 1200 design units map to; the scale is boardSize/1200, so until this is
     * assigned the constructor's 1 shrinks the drawing to 1/1200.
     */
    public int boardSize;

    /**
     * Loads preferences, every bitmap and every sound up front, then registers for surface
     * callbacks; drawing only begins once the surface exists and surfaceCreated starts the thread.
     */
    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        // The sound flag is read only here, so changing the preference later has no effect on this
        // view; the designs can be changed through setchushogiset.
        dataStore2 = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        soundflag = dataStore2.getBoolean("sound", false);
        // Must come before new AnimeFrame below, because that class's field initialisers read
        // emptybm, which this call loads.
        setchushogiset(dataStore2.getInt("boarddesign", 1),dataStore2.getInt("piecedesign", 1));
        redMask = BitmapFactory.decodeResource(getResources(), R.mipmap.redmask);
        greenMask = BitmapFactory.decodeResource(getResources(), R.mipmap.greenmask);
        blueMask = BitmapFactory.decodeResource(getResources(), R.mipmap.bluemask);
        yellowMask = BitmapFactory.decodeResource(getResources(), R.mipmap.yellowmask);
        whiteBase1 = BitmapFactory.decodeResource(getResources(),R.mipmap.whitebase1);
        whiteBase2 = BitmapFactory.decodeResource(getResources(),R.mipmap.whitebase2);
        blackBase1 = BitmapFactory.decodeResource(getResources(), R.mipmap.blackbase1);
        blackBase2 = BitmapFactory.decodeResource(getResources(), R.mipmap.blackbase2);
        icon_person = BitmapFactory.decodeResource(getResources(),R.mipmap.icon_person);
        icon_ai = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_ai);
        icon_mono = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_mono);
        icon_bluetooth = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_bluetooth);
        icon_online = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_online);
        boardSize = 1; // DEFAULT
        // USAGE_GAME routes the effects as game audio; the pool below allows up to five sounds
        // playing at once.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build();
        soundPool = new SoundPool.Builder()
            .setAudioAttributes(audioAttributes)
            .setMaxStreams(5).build();
        // SoundPool loads samples asynchronously, so a play call made before loading has finished
        // is silent rather than delayed.
        soundMiddle_punch1 = soundPool.load(context, R.raw.middle_punch1, 1);
        soundKick1 = soundPool.load(context, R.raw.kick1, 1);
        soundFlying_pan = soundPool.load(context, R.raw.flying_pan, 1);
        soundSelect = soundPool.load(context, R.raw.select, 1);
        soundCancel = soundPool.load(context, R.raw.cancel, 1);
        // The listener only logs each sample id and its load status; nothing waits on it.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                Log.d("debug", "sampleId=" + sampleId);
                Log.d("debug", "status=" + status);
            }
        });
        mCanvas=null;
        // TRANSLUCENT format, together with setZOrderOnTop and the CLEAR in run, lets whatever
        // lies beneath the view show through the empty parts of each frame.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

        mHolder = getHolder();
        mHolder.addCallback(this);

        this.setFocusable(true);
        // Puts the surface above the window so its transparent parts reveal the content behind it.
        this.setZOrderOnTop(true);
        // Created after setchushogiset so the AnimeFrame field initialisers pick up a loaded
        // emptybm instead of null.
        anim = new AnimeFrame();
        pauseRunning=false;
    }

    private boolean pauseRunning;

    /**
     * Reports the click as handled after letting the base class perform its default click
     * handling.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Positive codes 1 to 39 map to sente images and their negatives to the matching gote images;
     * 0 and any other value give emptybm. Example: 5 gives senteHisya and -5 gives goteHisya,
     * while 40 falls through to emptybm.
     */
    private Bitmap pieceNumToBitmap (int pieceNum) {
        Bitmap temp = emptybm;
        switch(pieceNum){
            case 0: break; // default
            case 1: temp = senteChunin; break;
            case -1: temp = goteChunin; break;
            case 2: temp = senteFuhyou; break;
            case -2: temp = goteFuhyou; break;
            case 3: temp = senteOugyo; break;
            case -3: temp = goteOugyo; break;
            case 4: temp = senteSyugyo; break;
            case -4: temp = goteSyugyo; break;
            case 5: temp = senteHisya; break;
            case -5: temp = goteHisya; break;
            case 6: temp = senteRyuma; break;
            case -6: temp = goteRyuma; break;
            case 7: temp = senteRyuou; break;
            case -7: temp = goteRyuou; break;
            case 8: temp = senteShishi; break;
            case -8: temp = goteShishi; break;
            case 9: temp = senteHonou; break;
            case -9: temp = goteHonou; break;
            case 10: temp = senteHensya; break;
            case -10: temp = goteHensya; break;
            case 11: temp = senteKakugyou; break;
            case -11: temp = goteKakugyou; break;
            case 12: temp = senteMouko; break;
            case -12: temp = goteMouko; break;
            case 13: temp = senteKirin; break;
            case -13: temp = goteKirin; break;
            case 14: temp = senteHouou; break;
            case -14: temp = goteHouou; break;
            case 15: temp = senteKyousya; break;
            case -15: temp = goteKyousya; break;
            case 16: temp = senteMouhyou; break;
            case -16: temp = goteMouhyou; break;
            case 17: temp = senteDousyou; break;
            case -17: temp = goteDousyou; break;
            case 18: temp = senteGinsyou; break;
            case -18: temp = goteGinsyou; break;
            case 19: temp = senteKinsyou; break;
            case -19: temp = goteKinsyou; break;
            case 20: temp = senteOusyou; break;
            case -20: temp = goteOusyou; break;
            case 21: temp = senteSuizou; break;
            case -21: temp = goteSuizou; break;
            case 22: temp = senteTokin; break;
            case -22: temp = goteTokin; break;
            case 23: temp = senteHoncho; break;
            case -23: temp = goteHoncho; break;
            case 24: temp = senteHigyu; break;
            case -24: temp = goteHigyu; break;
            case 25: temp = senteKakuou; break;
            case -25: temp = goteKakuou; break;
            case 26: temp = senteHizyu; break;
            case -26: temp = goteHizyu; break;
            case 27: temp = senteKeigei; break;
            case -27: temp = goteKeigei; break;
            case 28: temp = senteHiroku; break;
            case -28: temp = goteHiroku; break;
            case 29: temp = senteHakku; break;
            case -29: temp = goteHakku; break;
            case 30: temp = senteTaishi; break;
            case -30: temp = goteTaishi; break;
            case 31: temp = senteNarisuizou; break;
            case -31: temp = goteNarisuizou; break;
            case 32: temp = senteNarihisya; break;
            case -32: temp = goteNarihisya; break;
            case 33: temp = senteNariryuou; break;
            case -33: temp = goteNariryuou; break;
            case 34: temp = senteNarishishi; break;
            case -34: temp = goteNarishishi; break;
            case 35: temp = senteNariryuma; break;
            case -35: temp = goteNariryuma; break;
            case 36: temp = senteNarihonou; break;
            case -36: temp = goteNarihonou; break;
            case 37: temp = senteNarikakugyou; break;
            case -37: temp = goteNarikakugyou; break;
            case 38: temp = senteNariougyo; break;
            case -38: temp = goteNariougyo; break;
            case 39: temp = senteNarisyugyo; break;
            case -39: temp = goteNarisyugyo; break;
        }
        return temp;
    }

    /**
     * Converts a touch in view pixels to design units, finds the 100-unit square under it and
     * hands the rank and file, in the game's 2-offset coordinates, to setRankAndFile, returning
     * that call's result.
     */
    public int boardTouched(Chushogi inst, int x, int y) { // タッチ時に呼ばれる
        // The compound assignment multiplies in float and truncates back to int; with boardSize
        // 600 a touch at x 250 becomes 500.
        x *= BOARD_SIZE / (float) boardSize;
        y *= BOARD_SIZE / (float) boardSize;
        int rank = -1;
        // Row i covers y from 184 + (11 - i)*100 to 100 units more, so i 0 is the bottom row, 1284
        // to 1384. Unflipped the rank is i + 2, flipped it is 13 - i; for example y 800 falls in
        // 784 to 884, giving i 5 and rank 7, or 8 when flipped.
        for(int i = 0; i <= 11; i++) {
            if(y >= BOARD_TOP_BUFF + (11 - i) * PIECE_SIZE && y < BOARD_TOP_BUFF + (12 - i) * PIECE_SIZE){
                rank = (inst.boardFlipFlag == 1) ? i + 2 : 11 - i + 2;
            }
        }
        int file = -1;
        // Column i covers x from i*100 to i*100 + 100; x 500 gives i 5 and file 7, or 8 when
        // flipped, so the bottom-left square is file 2 unflipped and 13 flipped.
        for(int i = 0; i <= 11; i++) {
            if(x >= PIECE_LEFT_BUFF + i * PIECE_SIZE && x < PIECE_LEFT_BUFF + (1 + i) * PIECE_SIZE) {
                file = (inst.boardFlipFlag == 1) ? i + 2 : 11 - i + 2;
            }
        }
        // Touches outside the board area are first reported as (-1, -1); the final call then
        // passes whatever the loops found, which stays -1 for any axis that matched no square.
        if(x < 0 || x > BOARD_SIZE || y < BOARD_TOP_BUFF ||y > BOARD_TOP_BUFF+BOARD_SIZE){
            inst.setRankAndFile(-1, -1);
        }
        return inst.setRankAndFile(rank,file);
    }

    /**
     * Reloads both empty images, the board image for the board design (1, 2, or any other value
     * for the third image), and all 78 piece images for the piece design. The caller needs a later
     * showCanvas or surfaceDraw for the new images to appear, since nothing here redraws.
     */
    public void setchushogiset(int boarddesign, int piecedesign){
        emptybm = BitmapFactory.decodeResource(getResources(),R.mipmap.emptybm);
        emptybm2 = BitmapFactory.decodeResource(getResources(),R.mipmap.emptybm2);
        if(boarddesign==1){
            chushogiBoard = BitmapFactory.decodeResource(getResources(), R.mipmap.chushogiboard);
        }
        else if(boarddesign==2){
            chushogiBoard = BitmapFactory.decodeResource(getResources(), R.mipmap.chushogiboard3);
        }
        else {
            chushogiBoard = BitmapFactory.decodeResource(getResources(), R.mipmap.chushogiboard2);
        }
        // Design 1 loads one resource for both sides of each piece except the Ousyou pair, relying
        // on surfaceDraw to turn the gote copies around.
        if(piecedesign==1){
        senteChunin = BitmapFactory.decodeResource(getResources(), R.mipmap.chunin);
        goteChunin = BitmapFactory.decodeResource(getResources(), R.mipmap.chunin);
        senteFuhyou = BitmapFactory.decodeResource(getResources(), R.mipmap.fuhyou);
        goteFuhyou = BitmapFactory.decodeResource(getResources(), R.mipmap.fuhyou);
        senteOugyo = BitmapFactory.decodeResource(getResources(), R.mipmap.ougyo);
        goteOugyo = BitmapFactory.decodeResource(getResources(), R.mipmap.ougyo);
        senteSyugyo = BitmapFactory.decodeResource(getResources(), R.mipmap.syugyo);
        goteSyugyo = BitmapFactory.decodeResource(getResources(), R.mipmap.syugyo);
        senteHisya = BitmapFactory.decodeResource(getResources(), R.mipmap.hisya);
        goteHisya = BitmapFactory.decodeResource(getResources(), R.mipmap.hisya);
        senteRyuma = BitmapFactory.decodeResource(getResources(), R.mipmap.ryuma);
        goteRyuma = BitmapFactory.decodeResource(getResources(), R.mipmap.ryuma);
        senteRyuou = BitmapFactory.decodeResource(getResources(), R.mipmap.ryuou);
        goteRyuou = BitmapFactory.decodeResource(getResources(), R.mipmap.ryuou);
        senteShishi = BitmapFactory.decodeResource(getResources(), R.mipmap.shishi);
        goteShishi = BitmapFactory.decodeResource(getResources(), R.mipmap.shishi);
        senteHonou = BitmapFactory.decodeResource(getResources(), R.mipmap.honou);
        goteHonou = BitmapFactory.decodeResource(getResources(), R.mipmap.honou);
        senteHensya = BitmapFactory.decodeResource(getResources(), R.mipmap.hensya);
        goteHensya = BitmapFactory.decodeResource(getResources(), R.mipmap.hensya);
        senteKakugyou = BitmapFactory.decodeResource(getResources(), R.mipmap.kakugyou);
        goteKakugyou = BitmapFactory.decodeResource(getResources(), R.mipmap.kakugyou);
        senteMouko = BitmapFactory.decodeResource(getResources(), R.mipmap.mouko);
        goteMouko = BitmapFactory.decodeResource(getResources(), R.mipmap.mouko);
        senteKirin = BitmapFactory.decodeResource(getResources(), R.mipmap.kirin);
        goteKirin = BitmapFactory.decodeResource(getResources(), R.mipmap.kirin);
        senteHouou = BitmapFactory.decodeResource(getResources(), R.mipmap.houou);
        goteHouou = BitmapFactory.decodeResource(getResources(), R.mipmap.houou);
        senteKyousya = BitmapFactory.decodeResource(getResources(), R.mipmap.kyousya);
        goteKyousya = BitmapFactory.decodeResource(getResources(), R.mipmap.kyousya);
        senteMouhyou = BitmapFactory.decodeResource(getResources(), R.mipmap.mouhyou);
        goteMouhyou = BitmapFactory.decodeResource(getResources(), R.mipmap.mouhyou);
        senteDousyou = BitmapFactory.decodeResource(getResources(), R.mipmap.dousyou);
        goteDousyou = BitmapFactory.decodeResource(getResources(), R.mipmap.dousyou);
        senteGinsyou = BitmapFactory.decodeResource(getResources(), R.mipmap.ginsyou);
        goteGinsyou = BitmapFactory.decodeResource(getResources(), R.mipmap.ginsyou);
        senteKinsyou = BitmapFactory.decodeResource(getResources(), R.mipmap.kinsyou);
        goteKinsyou = BitmapFactory.decodeResource(getResources(), R.mipmap.kinsyou);
        senteOusyou = BitmapFactory.decodeResource(getResources(), R.mipmap.ousyou);
        goteOusyou = BitmapFactory.decodeResource(getResources(), R.mipmap.gyokusyou);
        senteSuizou = BitmapFactory.decodeResource(getResources(), R.mipmap.suizou);
        goteSuizou = BitmapFactory.decodeResource(getResources(), R.mipmap.suizou);
        senteTokin = BitmapFactory.decodeResource(getResources(), R.mipmap.tokin);
        goteTokin = BitmapFactory.decodeResource(getResources(), R.mipmap.tokin);
        senteHoncho = BitmapFactory.decodeResource(getResources(), R.mipmap.honcho);
        goteHoncho = BitmapFactory.decodeResource(getResources(), R.mipmap.honcho);
        senteHigyu = BitmapFactory.decodeResource(getResources(), R.mipmap.higyu);
        goteHigyu = BitmapFactory.decodeResource(getResources(), R.mipmap.higyu);
        senteKakuou = BitmapFactory.decodeResource(getResources(), R.mipmap.kakuou);
        goteKakuou = BitmapFactory.decodeResource(getResources(), R.mipmap.kakuou);
        senteHizyu = BitmapFactory.decodeResource(getResources(), R.mipmap.hizyu);
        goteHizyu = BitmapFactory.decodeResource(getResources(), R.mipmap.hizyu);
        senteKeigei = BitmapFactory.decodeResource(getResources(), R.mipmap.keigei);
        goteKeigei = BitmapFactory.decodeResource(getResources(), R.mipmap.keigei);
        senteHiroku = BitmapFactory.decodeResource(getResources(), R.mipmap.hiroku);
        goteHiroku = BitmapFactory.decodeResource(getResources(), R.mipmap.hiroku);
        senteHakku = BitmapFactory.decodeResource(getResources(), R.mipmap.hakku);
        goteHakku = BitmapFactory.decodeResource(getResources(), R.mipmap.hakku);
        senteTaishi = BitmapFactory.decodeResource(getResources(), R.mipmap.taishi);
        goteTaishi = BitmapFactory.decodeResource(getResources(), R.mipmap.taishi);
        senteNarisuizou = BitmapFactory.decodeResource(getResources(), R.mipmap.narisuizou);
        goteNarisuizou = BitmapFactory.decodeResource(getResources(), R.mipmap.narisuizou);
        senteNarihisya = BitmapFactory.decodeResource(getResources(), R.mipmap.narihisya);
        goteNarihisya = BitmapFactory.decodeResource(getResources(), R.mipmap.narihisya);
        senteNariryuou = BitmapFactory.decodeResource(getResources(), R.mipmap.nariryuou);
        goteNariryuou = BitmapFactory.decodeResource(getResources(), R.mipmap.nariryuou);
        senteNarishishi = BitmapFactory.decodeResource(getResources(), R.mipmap.narishishi);
        goteNarishishi = BitmapFactory.decodeResource(getResources(), R.mipmap.narishishi);
        senteNariryuma = BitmapFactory.decodeResource(getResources(), R.mipmap.nariryuma);
        goteNariryuma = BitmapFactory.decodeResource(getResources(), R.mipmap.nariryuma);
        senteNarihonou = BitmapFactory.decodeResource(getResources(), R.mipmap.narihonou);
        goteNarihonou = BitmapFactory.decodeResource(getResources(), R.mipmap.narihonou);
        senteNarikakugyou = BitmapFactory.decodeResource(getResources(), R.mipmap.narikakugyou);
        goteNarikakugyou = BitmapFactory.decodeResource(getResources(), R.mipmap.narikakugyou);
        senteNariougyo = BitmapFactory.decodeResource(getResources(), R.mipmap.nariougyo);
        goteNariougyo = BitmapFactory.decodeResource(getResources(), R.mipmap.nariougyo);
        senteNarisyugyo = BitmapFactory.decodeResource(getResources(), R.mipmap.narisyugyo);
        goteNarisyugyo = BitmapFactory.decodeResource(getResources(), R.mipmap.narisyugyo);
        }
        else if(piecedesign==2){
            senteChunin = BitmapFactory.decodeResource(getResources(), R.mipmap.chunin3);
            goteChunin = BitmapFactory.decodeResource(getResources(), R.mipmap.chunin3);
            senteFuhyou = BitmapFactory.decodeResource(getResources(), R.mipmap.fuhyou3);
            goteFuhyou = BitmapFactory.decodeResource(getResources(), R.mipmap.fuhyou3);
            senteOugyo = BitmapFactory.decodeResource(getResources(), R.mipmap.ougyo3);
            goteOugyo = BitmapFactory.decodeResource(getResources(), R.mipmap.ougyo3);
            senteSyugyo = BitmapFactory.decodeResource(getResources(), R.mipmap.syugyo3);
            goteSyugyo = BitmapFactory.decodeResource(getResources(), R.mipmap.syugyo3);
            senteHisya = BitmapFactory.decodeResource(getResources(), R.mipmap.hisya3);
            goteHisya = BitmapFactory.decodeResource(getResources(), R.mipmap.hisya3);
            senteRyuma = BitmapFactory.decodeResource(getResources(), R.mipmap.ryuma3);
            goteRyuma = BitmapFactory.decodeResource(getResources(), R.mipmap.ryuma3);
            senteRyuou = BitmapFactory.decodeResource(getResources(), R.mipmap.ryuou3);
            goteRyuou = BitmapFactory.decodeResource(getResources(), R.mipmap.ryuou3);
            senteShishi = BitmapFactory.decodeResource(getResources(), R.mipmap.shishi3);
            goteShishi = BitmapFactory.decodeResource(getResources(), R.mipmap.shishi3);
            senteHonou = BitmapFactory.decodeResource(getResources(), R.mipmap.honou3);
            goteHonou = BitmapFactory.decodeResource(getResources(), R.mipmap.honou3);
            senteHensya = BitmapFactory.decodeResource(getResources(), R.mipmap.hensya3);
            goteHensya = BitmapFactory.decodeResource(getResources(), R.mipmap.hensya3);
            senteKakugyou = BitmapFactory.decodeResource(getResources(), R.mipmap.kakugyou3);
            goteKakugyou = BitmapFactory.decodeResource(getResources(), R.mipmap.kakugyou3);
            senteMouko = BitmapFactory.decodeResource(getResources(), R.mipmap.mouko3);
            goteMouko = BitmapFactory.decodeResource(getResources(), R.mipmap.mouko3);
            senteKirin = BitmapFactory.decodeResource(getResources(), R.mipmap.kirin3);
            goteKirin = BitmapFactory.decodeResource(getResources(), R.mipmap.kirin3);
            senteHouou = BitmapFactory.decodeResource(getResources(), R.mipmap.houou3);
            goteHouou = BitmapFactory.decodeResource(getResources(), R.mipmap.houou3);
            senteKyousya = BitmapFactory.decodeResource(getResources(), R.mipmap.kyousya3);
            goteKyousya = BitmapFactory.decodeResource(getResources(), R.mipmap.kyousya3);
            senteMouhyou = BitmapFactory.decodeResource(getResources(), R.mipmap.mouhyou3);
            goteMouhyou = BitmapFactory.decodeResource(getResources(), R.mipmap.mouhyou3);
            senteDousyou = BitmapFactory.decodeResource(getResources(), R.mipmap.dousyou3);
            goteDousyou = BitmapFactory.decodeResource(getResources(), R.mipmap.dousyou3);
            senteGinsyou = BitmapFactory.decodeResource(getResources(), R.mipmap.ginsyou3);
            goteGinsyou = BitmapFactory.decodeResource(getResources(), R.mipmap.ginsyou3);
            senteKinsyou = BitmapFactory.decodeResource(getResources(), R.mipmap.kinsyou3);
            goteKinsyou = BitmapFactory.decodeResource(getResources(), R.mipmap.kinsyou3);
            senteOusyou = BitmapFactory.decodeResource(getResources(), R.mipmap.ousyou3);
            goteOusyou = BitmapFactory.decodeResource(getResources(), R.mipmap.gyokusyou3);
            senteSuizou = BitmapFactory.decodeResource(getResources(), R.mipmap.suizou3);
            goteSuizou = BitmapFactory.decodeResource(getResources(), R.mipmap.suizou3);
            senteTokin = BitmapFactory.decodeResource(getResources(), R.mipmap.tokin3);
            goteTokin = BitmapFactory.decodeResource(getResources(), R.mipmap.tokin3);
            senteHoncho = BitmapFactory.decodeResource(getResources(), R.mipmap.honcho3);
            goteHoncho = BitmapFactory.decodeResource(getResources(), R.mipmap.honcho3);
            senteHigyu = BitmapFactory.decodeResource(getResources(), R.mipmap.higyu3);
            goteHigyu = BitmapFactory.decodeResource(getResources(), R.mipmap.higyu3);
            senteKakuou = BitmapFactory.decodeResource(getResources(), R.mipmap.kakuou3);
            goteKakuou = BitmapFactory.decodeResource(getResources(), R.mipmap.kakuou3);
            senteHizyu = BitmapFactory.decodeResource(getResources(), R.mipmap.hizyu3);
            goteHizyu = BitmapFactory.decodeResource(getResources(), R.mipmap.hizyu3);
            senteKeigei = BitmapFactory.decodeResource(getResources(), R.mipmap.keigei3);
            goteKeigei = BitmapFactory.decodeResource(getResources(), R.mipmap.keigei3);
            senteHiroku = BitmapFactory.decodeResource(getResources(), R.mipmap.hiroku3);
            goteHiroku = BitmapFactory.decodeResource(getResources(), R.mipmap.hiroku3);
            senteHakku = BitmapFactory.decodeResource(getResources(), R.mipmap.hakku3);
            goteHakku = BitmapFactory.decodeResource(getResources(), R.mipmap.hakku3);
            senteTaishi = BitmapFactory.decodeResource(getResources(), R.mipmap.taishi3);
            goteTaishi = BitmapFactory.decodeResource(getResources(), R.mipmap.taishi3);
            senteNarisuizou = BitmapFactory.decodeResource(getResources(), R.mipmap.narisuizou3);
            goteNarisuizou = BitmapFactory.decodeResource(getResources(), R.mipmap.narisuizou3);
            senteNarihisya = BitmapFactory.decodeResource(getResources(), R.mipmap.narihisya3);
            goteNarihisya = BitmapFactory.decodeResource(getResources(), R.mipmap.narihisya3);
            senteNariryuou = BitmapFactory.decodeResource(getResources(), R.mipmap.nariryuou3);
            goteNariryuou = BitmapFactory.decodeResource(getResources(), R.mipmap.nariryuou3);
            senteNarishishi = BitmapFactory.decodeResource(getResources(), R.mipmap.narishishi3);
            goteNarishishi = BitmapFactory.decodeResource(getResources(), R.mipmap.narishishi3);
            senteNariryuma = BitmapFactory.decodeResource(getResources(), R.mipmap.nariryuma3);
            goteNariryuma = BitmapFactory.decodeResource(getResources(), R.mipmap.nariryuma3);
            senteNarihonou = BitmapFactory.decodeResource(getResources(), R.mipmap.narihonou3);
            goteNarihonou = BitmapFactory.decodeResource(getResources(), R.mipmap.narihonou3);
            senteNarikakugyou = BitmapFactory.decodeResource(getResources(), R.mipmap.narikakugyou3);
            goteNarikakugyou = BitmapFactory.decodeResource(getResources(), R.mipmap.narikakugyou3);
            senteNariougyo = BitmapFactory.decodeResource(getResources(), R.mipmap.nariougyo3);
            goteNariougyo = BitmapFactory.decodeResource(getResources(), R.mipmap.nariougyo3);
            senteNarisyugyo = BitmapFactory.decodeResource(getResources(), R.mipmap.narisyugyo3);
            goteNarisyugyo = BitmapFactory.decodeResource(getResources(), R.mipmap.narisyugyo3);
        }else if(piecedesign==3){
            senteChunin = BitmapFactory.decodeResource(getResources(), R.mipmap.koma12_3w);
            goteChunin = BitmapFactory.decodeResource(getResources(), R.mipmap.koma12_3b);
            senteFuhyou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma11_3w);
            goteFuhyou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma11_3b);
            senteOugyo = BitmapFactory.decodeResource(getResources(), R.mipmap.koma16_3w);
            goteOugyo = BitmapFactory.decodeResource(getResources(), R.mipmap.koma16_3b);
            senteSyugyo = BitmapFactory.decodeResource(getResources(), R.mipmap.koma17_3w);
            goteSyugyo = BitmapFactory.decodeResource(getResources(), R.mipmap.koma17_3b);
            senteHisya = BitmapFactory.decodeResource(getResources(), R.mipmap.koma14_3w);
            goteHisya = BitmapFactory.decodeResource(getResources(), R.mipmap.koma14_3b);
            senteRyuma = BitmapFactory.decodeResource(getResources(), R.mipmap.koma18_3w);
            goteRyuma = BitmapFactory.decodeResource(getResources(), R.mipmap.koma18_3b);
            senteRyuou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma19_3w);
            goteRyuou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma19_3b);
            senteShishi = BitmapFactory.decodeResource(getResources(), R.mipmap.koma21_3w);
            goteShishi = BitmapFactory.decodeResource(getResources(), R.mipmap.koma21_3b);
            senteHonou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma20_3w);
            goteHonou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma20_3b);
            senteHensya = BitmapFactory.decodeResource(getResources(), R.mipmap.koma7_3w);
            goteHensya = BitmapFactory.decodeResource(getResources(), R.mipmap.koma7_3b);
            senteKakugyou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma13_3w);
            goteKakugyou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma13_3b);
            senteMouko = BitmapFactory.decodeResource(getResources(), R.mipmap.koma8_3w);
            goteMouko = BitmapFactory.decodeResource(getResources(), R.mipmap.koma8_3b);
            senteKirin = BitmapFactory.decodeResource(getResources(), R.mipmap.koma9_3w);
            goteKirin = BitmapFactory.decodeResource(getResources(), R.mipmap.koma9_3b);
            senteHouou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma10_3w);
            goteHouou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma10_3b);
            senteKyousya = BitmapFactory.decodeResource(getResources(), R.mipmap.koma6_3w);
            goteKyousya = BitmapFactory.decodeResource(getResources(), R.mipmap.koma6_3b);
            senteMouhyou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma5_3w);
            goteMouhyou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma5_3b);
            senteDousyou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma4_3w);
            goteDousyou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma4_3b);
            senteGinsyou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma3_3w);
            goteGinsyou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma3_3b);
            senteKinsyou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma2_3w);
            goteKinsyou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma2_3b);
            senteOusyou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma1_3w);
            goteOusyou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma1_3b);
            senteSuizou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma15_3w);
            goteSuizou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma15_3b);
            senteTokin = BitmapFactory.decodeResource(getResources(), R.mipmap.koma39_3w);
            goteTokin = BitmapFactory.decodeResource(getResources(), R.mipmap.koma39_3b);
            senteHoncho = BitmapFactory.decodeResource(getResources(), R.mipmap.koma44_3w);
            goteHoncho = BitmapFactory.decodeResource(getResources(), R.mipmap.koma44_3b);
            senteHigyu = BitmapFactory.decodeResource(getResources(), R.mipmap.koma45_3w);
            goteHigyu = BitmapFactory.decodeResource(getResources(), R.mipmap.koma45_3b);
            senteKakuou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma46_3w);
            goteKakuou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma46_3b);
            senteHizyu = BitmapFactory.decodeResource(getResources(), R.mipmap.koma47_3w);
            goteHizyu = BitmapFactory.decodeResource(getResources(), R.mipmap.koma47_3b);
            senteKeigei = BitmapFactory.decodeResource(getResources(), R.mipmap.koma35_3w);
            goteKeigei = BitmapFactory.decodeResource(getResources(), R.mipmap.koma35_3b);
            senteHiroku = BitmapFactory.decodeResource(getResources(), R.mipmap.koma36_3w);
            goteHiroku = BitmapFactory.decodeResource(getResources(), R.mipmap.koma36_3b);
            senteHakku = BitmapFactory.decodeResource(getResources(), R.mipmap.koma34_3w);
            goteHakku = BitmapFactory.decodeResource(getResources(), R.mipmap.koma34_3b);
            senteTaishi = BitmapFactory.decodeResource(getResources(), R.mipmap.koma43_3w);
            goteTaishi = BitmapFactory.decodeResource(getResources(), R.mipmap.koma43_3b);
            senteNarisuizou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma40_3w);
            goteNarisuizou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma40_3b);
            senteNarihisya = BitmapFactory.decodeResource(getResources(), R.mipmap.koma30_3w);
            goteNarihisya = BitmapFactory.decodeResource(getResources(), R.mipmap.koma30_3b);
            senteNariryuou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma42_3w);
            goteNariryuou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma42_3b);
            senteNarishishi = BitmapFactory.decodeResource(getResources(), R.mipmap.koma37_3w);
            goteNarishishi = BitmapFactory.decodeResource(getResources(), R.mipmap.koma37_3b);
            senteNariryuma = BitmapFactory.decodeResource(getResources(), R.mipmap.koma41_3w);
            goteNariryuma = BitmapFactory.decodeResource(getResources(), R.mipmap.koma41_3b);
            senteNarihonou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma38_3w);
            goteNarihonou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma38_3b);
            senteNarikakugyou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma33_3w);
            goteNarikakugyou = BitmapFactory.decodeResource(getResources(), R.mipmap.koma33_3b);
            senteNariougyo = BitmapFactory.decodeResource(getResources(), R.mipmap.koma32_3w);
            goteNariougyo = BitmapFactory.decodeResource(getResources(), R.mipmap.koma32_3b);
            senteNarisyugyo = BitmapFactory.decodeResource(getResources(), R.mipmap.koma31_3w);
            goteNarisyugyo = BitmapFactory.decodeResource(getResources(), R.mipmap.koma31_3b);
        }
        else {
            senteChunin = BitmapFactory.decodeResource(getResources(), R.mipmap.chunin2w);
            goteChunin = BitmapFactory.decodeResource(getResources(), R.mipmap.chunin2b);
            senteFuhyou = BitmapFactory.decodeResource(getResources(), R.mipmap.fuhyou2w);
            goteFuhyou = BitmapFactory.decodeResource(getResources(), R.mipmap.fuhyou2b);
            senteOugyo = BitmapFactory.decodeResource(getResources(), R.mipmap.ougyo2w);
            goteOugyo = BitmapFactory.decodeResource(getResources(), R.mipmap.ougyo2b);
            senteSyugyo = BitmapFactory.decodeResource(getResources(), R.mipmap.syugyo2w);
            goteSyugyo = BitmapFactory.decodeResource(getResources(), R.mipmap.syugyo2b);
            senteHisya = BitmapFactory.decodeResource(getResources(), R.mipmap.hisya2w);
            goteHisya = BitmapFactory.decodeResource(getResources(), R.mipmap.hisya2b);
            senteRyuma = BitmapFactory.decodeResource(getResources(), R.mipmap.ryuma2w);
            goteRyuma = BitmapFactory.decodeResource(getResources(), R.mipmap.ryuma2b);
            senteRyuou = BitmapFactory.decodeResource(getResources(), R.mipmap.ryuou2w);
            goteRyuou = BitmapFactory.decodeResource(getResources(), R.mipmap.ryuou2b);
            senteShishi = BitmapFactory.decodeResource(getResources(), R.mipmap.shishi2w);
            goteShishi = BitmapFactory.decodeResource(getResources(), R.mipmap.shishi2b);
            senteHonou = BitmapFactory.decodeResource(getResources(), R.mipmap.honou2w);
            goteHonou = BitmapFactory.decodeResource(getResources(), R.mipmap.honou2b);
            senteHensya = BitmapFactory.decodeResource(getResources(), R.mipmap.hensya2w);
            goteHensya = BitmapFactory.decodeResource(getResources(), R.mipmap.hensya2b);
            senteKakugyou = BitmapFactory.decodeResource(getResources(), R.mipmap.kakugyou2w);
            goteKakugyou = BitmapFactory.decodeResource(getResources(), R.mipmap.kakugyou2b);
            senteMouko = BitmapFactory.decodeResource(getResources(), R.mipmap.mouko2w);
            goteMouko = BitmapFactory.decodeResource(getResources(), R.mipmap.mouko2b);
            senteKirin = BitmapFactory.decodeResource(getResources(), R.mipmap.kirin2w);
            goteKirin = BitmapFactory.decodeResource(getResources(), R.mipmap.kirin2b);
            senteHouou = BitmapFactory.decodeResource(getResources(), R.mipmap.houou2w);
            goteHouou = BitmapFactory.decodeResource(getResources(), R.mipmap.houou2b);
            senteKyousya = BitmapFactory.decodeResource(getResources(), R.mipmap.kyousya2w);
            goteKyousya = BitmapFactory.decodeResource(getResources(), R.mipmap.kyousya2b);
            senteMouhyou = BitmapFactory.decodeResource(getResources(), R.mipmap.mouhyou2w);
            goteMouhyou = BitmapFactory.decodeResource(getResources(), R.mipmap.mouhyou2b);
            senteDousyou = BitmapFactory.decodeResource(getResources(), R.mipmap.dousyou2w);
            goteDousyou = BitmapFactory.decodeResource(getResources(), R.mipmap.dousyou2b);
            senteGinsyou = BitmapFactory.decodeResource(getResources(), R.mipmap.ginsyou2w);
            goteGinsyou = BitmapFactory.decodeResource(getResources(), R.mipmap.ginsyou2b);
            senteKinsyou = BitmapFactory.decodeResource(getResources(), R.mipmap.kinsyou2w);
            goteKinsyou = BitmapFactory.decodeResource(getResources(), R.mipmap.kinsyou2b);
            senteOusyou = BitmapFactory.decodeResource(getResources(), R.mipmap.ousyou2w);
            goteOusyou = BitmapFactory.decodeResource(getResources(), R.mipmap.ousyou2b);
            senteSuizou = BitmapFactory.decodeResource(getResources(), R.mipmap.suizou2w);
            goteSuizou = BitmapFactory.decodeResource(getResources(), R.mipmap.suizou2b);
            senteTokin = BitmapFactory.decodeResource(getResources(), R.mipmap.tokin2w);
            goteTokin = BitmapFactory.decodeResource(getResources(), R.mipmap.tokin2b);
            senteHoncho = BitmapFactory.decodeResource(getResources(), R.mipmap.honcho2w);
            goteHoncho = BitmapFactory.decodeResource(getResources(), R.mipmap.honcho2b);
            senteHigyu = BitmapFactory.decodeResource(getResources(), R.mipmap.higyu2w);
            goteHigyu = BitmapFactory.decodeResource(getResources(), R.mipmap.higyu2b);
            senteKakuou = BitmapFactory.decodeResource(getResources(), R.mipmap.kakuou2w);
            goteKakuou = BitmapFactory.decodeResource(getResources(), R.mipmap.kakuou2b);
            senteHizyu = BitmapFactory.decodeResource(getResources(), R.mipmap.hizyu2w);
            goteHizyu = BitmapFactory.decodeResource(getResources(), R.mipmap.hizyu2b);
            senteKeigei = BitmapFactory.decodeResource(getResources(), R.mipmap.keigei2w);
            goteKeigei = BitmapFactory.decodeResource(getResources(), R.mipmap.keigei2b);
            senteHiroku = BitmapFactory.decodeResource(getResources(), R.mipmap.hiroku2w);
            goteHiroku = BitmapFactory.decodeResource(getResources(), R.mipmap.hiroku2b);
            senteHakku = BitmapFactory.decodeResource(getResources(), R.mipmap.hakku2w);
            goteHakku = BitmapFactory.decodeResource(getResources(), R.mipmap.hakku2b);
            senteTaishi = BitmapFactory.decodeResource(getResources(), R.mipmap.taishi2w);
            goteTaishi = BitmapFactory.decodeResource(getResources(), R.mipmap.taishi2b);
            senteNarisuizou = BitmapFactory.decodeResource(getResources(), R.mipmap.narisuizou2w);
            goteNarisuizou = BitmapFactory.decodeResource(getResources(), R.mipmap.narisuizou2b);
            senteNarihisya = BitmapFactory.decodeResource(getResources(), R.mipmap.narihisya2w);
            goteNarihisya = BitmapFactory.decodeResource(getResources(), R.mipmap.narihisya2b);
            senteNariryuou = BitmapFactory.decodeResource(getResources(), R.mipmap.nariryuou2w);
            goteNariryuou = BitmapFactory.decodeResource(getResources(), R.mipmap.nariryuou2b);
            senteNarishishi = BitmapFactory.decodeResource(getResources(), R.mipmap.narishishi2w);
            goteNarishishi = BitmapFactory.decodeResource(getResources(), R.mipmap.narishishi2b);
            senteNariryuma = BitmapFactory.decodeResource(getResources(), R.mipmap.nariryuma2w);
            goteNariryuma = BitmapFactory.decodeResource(getResources(), R.mipmap.nariryuma2b);
            senteNarihonou = BitmapFactory.decodeResource(getResources(), R.mipmap.narihonou2w);
            goteNarihonou = BitmapFactory.decodeResource(getResources(), R.mipmap.narihonou2b);
            senteNarikakugyou = BitmapFactory.decodeResource(getResources(), R.mipmap.narikakugyou2w);
            goteNarikakugyou = BitmapFactory.decodeResource(getResources(), R.mipmap.narikakugyou2b);
            senteNariougyo = BitmapFactory.decodeResource(getResources(), R.mipmap.nariougyo2w);
            goteNariougyo = BitmapFactory.decodeResource(getResources(), R.mipmap.nariougyo2b);
            senteNarisyugyo = BitmapFactory.decodeResource(getResources(), R.mipmap.narisyugyo2w);
            goteNarisyugyo = BitmapFactory.decodeResource(getResources(), R.mipmap.narisyugyo2b);
        }
    }

    /**
     * Refreshes everything from the game's latest situation and redraws the static layer.
     * statecode 0 plays move sounds, 7 plays select or cancel sounds, and neither 7 nor -1 stops
     * the current animation or starts a new one; editFlag becomes boardEditFlag.
     */
    public void showCanvas(Chushogi gameinst, int whiteplayer, int blackplayer, int statecode, int editFlag) {
        //ここでanimの計算
        pauseRunning=true;
        // Ends any running animation so its piece snaps to its destination while the next one is
        // prepared.
        if (statecode != -1 && statecode != 7) {
            anim.terminateTimer();
        }
        // Counts the highlighted squares before they are overwritten, so a statecode 7 call can
        // tell a selection that just vanished from one that never existed.
        int yellowCountBefore = 0;
        for (int i = 0; i <= 11; i++) {
            for (int j = 0; j <= 11; j++) {
                yellowCountBefore+=yellowMaskPlace[i][j];
            }
        }

        // アニメーションの指定
        boardEditFlag = editFlag;
        // Reset so that, if no square matches the recorded destination, the animation has no piece
        // and the counts below add nothing back.
        anim.postanimpiece = 0;
        anim.postanimpiecebm = pieceNumToBitmap(anim.postanimpiece);
        for (int i = 0; i <= 11; i++) {
            for (int j = 0; j <= 11; j++) {
                // Fields 5 and 6 of the last-move record are the destination in 0-based
                // coordinates; that square stays empty in the static grid because movepiece draws
                // the piece there. Fields 1 to 4 give origin and intermediate square, and
                // preanimpiece is read at the origin in the previous situation.
                if (gameinst.getMiddleLastMoveAndElse(gameinst.getNumOfSituations() - 1, 5) == i && gameinst.getMiddleLastMoveAndElse(gameinst.getNumOfSituations() - 1, 6) == j) {
                    piece[i][j] = 0;
                    anim.formerrank = gameinst.getMiddleLastMoveAndElse(gameinst.getNumOfSituations() - 1, 1);
                    anim.formerfile = gameinst.getMiddleLastMoveAndElse(gameinst.getNumOfSituations() - 1, 2);
                    anim.middlerank = gameinst.getMiddleLastMoveAndElse(gameinst.getNumOfSituations() - 1, 3);
                    anim.middlefile = gameinst.getMiddleLastMoveAndElse(gameinst.getNumOfSituations() - 1, 4);
                    anim.latterrank = gameinst.getMiddleLastMoveAndElse(gameinst.getNumOfSituations() - 1, 5);
                    anim.latterfile = gameinst.getMiddleLastMoveAndElse(gameinst.getNumOfSituations() - 1, 6);
                    anim.postanimpiece = gameinst.getPieceOnBoard(gameinst.getNumOfSituations() - 1, i+2, j+2);
                    anim.preanimpiece = gameinst.getPieceOnBoard(gameinst.getNumOfSituations() - 2, anim.formerrank+2, anim.formerfile+2);
                } else {
                    piece[i][j] = gameinst.getPieceOnBoard(gameinst.getNumOfSituations() - 1, i+2, j+2);
                }
                // A pending partial move is shown by emptying one square and placing the given
                // code on another, both given in 2-offset coordinates. Because this runs on every
                // pass, later cells refilled from the game are overridden again, and the last pass
                // leaves the override in place.
                if (gameinst.getMiddleMove(0) != -1) { // 途中の移動を反映
                    piece[gameinst.getMiddleMove(0) - 2][gameinst.getMiddleMove(1) - 2] = 0;
                    piece[gameinst.getMiddleMove(2) - 2][gameinst.getMiddleMove(3) - 2] = gameinst.getMiddleMove(4);
                }
                // Highlight flags come from the game with the same 0-based indices as the grid.
                yellowMaskPlace[i][j] = gameinst.getUserMovableFlag(i, j);
                greenMaskPlace[i][j] = gameinst.getMovedFlag(i, j);
            }
        }

        // take判定
        if (boardEditFlag == 0) {
            for (int i = 0; i < 20; i++) { // reset
                takenWhitePiece[i] = 0;
                takenBlackPiece[i] = 0;
            }
            // Each group counts a base code together with its promoted code (for example 2 with
            // 22, or 5 with 33); group 19 counts 20, 21 and 30 together, and groups 7 and 8 count
            // only 8 and 9.
            for (int i = 0; i <= 11; i++) {
                for (int j = 0; j <= 11; j++) {
                    if (piece[i][j] == 1 || piece[i][j] == 31) {
                        takenWhitePiece[0]++;
                    }
                    if (piece[i][j] == 2 || piece[i][j] == 22) {
                        takenWhitePiece[1]++;
                    }
                    if (piece[i][j] == 3 || piece[i][j] == 23) {
                        takenWhitePiece[2]++;
                    }
                    if (piece[i][j] == 4 || piece[i][j] == 24) {
                        takenWhitePiece[3]++;
                    }
                    if (piece[i][j] == 5 || piece[i][j] == 33) {
                        takenWhitePiece[4]++;
                    }
                    if (piece[i][j] == 6 || piece[i][j] == 25) {
                        takenWhitePiece[5]++;
                    }
                    if (piece[i][j] == 7 || piece[i][j] == 26) {
                        takenWhitePiece[6]++;
                    }
                    if (piece[i][j] == 8) {
                        takenWhitePiece[7]++;
                    }
                    if (piece[i][j] == 9) {
                        takenWhitePiece[8]++;
                    }
                    if (piece[i][j] == 10 || piece[i][j] == 27) {
                        takenWhitePiece[9]++;
                    }
                    if (piece[i][j] == 11 || piece[i][j] == 35) {
                        takenWhitePiece[10]++;
                    }
                    if (piece[i][j] == 12 || piece[i][j] == 28) {
                        takenWhitePiece[11]++;
                    }
                    if (piece[i][j] == 13 || piece[i][j] == 34) {
                        takenWhitePiece[12]++;
                    }
                    if (piece[i][j] == 14 || piece[i][j] == 36) {
                        takenWhitePiece[13]++;
                    }
                    if (piece[i][j] == 15 || piece[i][j] == 29) {
                        takenWhitePiece[14]++;
                    }
                    if (piece[i][j] == 16 || piece[i][j] == 37) {
                        takenWhitePiece[15]++;
                    }
                    if (piece[i][j] == 17 || piece[i][j] == 38) {
                        takenWhitePiece[16]++;
                    }
                    if (piece[i][j] == 18 || piece[i][j] == 39) {
                        takenWhitePiece[17]++;
                    }
                    if (piece[i][j] == 19 || piece[i][j] == 32) {
                        takenWhitePiece[18]++;
                    }
                    if (piece[i][j] == 20 || piece[i][j] == 21 || piece[i][j] == 30) {
                        takenWhitePiece[19]++;
                    }

                    if (piece[i][j] == (-1) || piece[i][j] == (-31)) {
                        takenBlackPiece[0]++;
                    }
                    if ((piece[i][j] == (-2) || piece[i][j] == (-22)) ) {
                        takenBlackPiece[1]++;
                    }
                    if ((piece[i][j] == (-3) || piece[i][j] == (-23)) ) {
                        takenBlackPiece[2]++;
                    }
                    if (piece[i][j] == (-4) || piece[i][j] == (-24)) {
                        takenBlackPiece[3]++;
                    }
                    if (piece[i][j] == (-5) || piece[i][j] == (-33)) {
                        takenBlackPiece[4]++;
                    }
                    if (piece[i][j] == (-6) || piece[i][j] == (-25)) {
                        takenBlackPiece[5]++;
                    }
                    if (piece[i][j] == (-7) || piece[i][j] == (-26)) {
                        takenBlackPiece[6]++;
                    }
                    if (piece[i][j] == (-8)) {
                        takenBlackPiece[7]++;
                    }
                    if (piece[i][j] == (-9)) {
                        takenBlackPiece[8]++;
                    }
                    if (piece[i][j] == (-10) || piece[i][j] == (-27)) {
                        takenBlackPiece[9]++;
                    }
                    if (piece[i][j] == (-11) || piece[i][j] == (-35)) {
                        takenBlackPiece[10]++;
                    }
                    if (piece[i][j] == (-12) || piece[i][j] == (-28)) {
                        takenBlackPiece[11]++;
                    }
                    if (piece[i][j] == (-13) || piece[i][j] == (-34)) {
                        takenBlackPiece[12]++;
                    }
                    if (piece[i][j] == (-14) || piece[i][j] == (-36)) {
                        takenBlackPiece[13]++;
                    }
                    if (piece[i][j] == (-15) || piece[i][j] == (-29)) {
                        takenBlackPiece[14]++;
                    }
                    if (piece[i][j] == (-16) || piece[i][j] == (-37)) {
                        takenBlackPiece[15]++;
                    }
                    if (piece[i][j] == (-17) || piece[i][j] == (-38)) {
                        takenBlackPiece[16]++;
                    }
                    if (piece[i][j] == (-18) || piece[i][j] == (-39)) {
                        takenBlackPiece[17]++;
                    }
                    if (piece[i][j] == (-19) || piece[i][j] == (-32)) {
                        takenBlackPiece[18]++;
                    }
                    if (piece[i][j] == (-20) || piece[i][j] == (-21) || piece[i][j] == (-30)) {
                        takenBlackPiece[19]++;
                    }
                }
            }
            // The animated piece was removed from the grid above, so its code is counted here as
            // well; without this it would also show up as missing during its own move.
            if(anim.postanimpiece == 1 || anim.postanimpiece == 31){
                takenWhitePiece[0]++;
            }
            if(anim.postanimpiece == 2 || anim.postanimpiece == 22){
                takenWhitePiece[1]++;
            }
            if(anim.postanimpiece == 3 || anim.postanimpiece == 23){
                takenWhitePiece[2]++;
            }
            if (anim.postanimpiece == 4 || anim.postanimpiece == 24) {
                takenWhitePiece[3]++;
            }
            if (anim.postanimpiece == 5 || anim.postanimpiece == 33) {
                takenWhitePiece[4]++;
            }
            if (anim.postanimpiece == 6 || anim.postanimpiece == 25) {
                takenWhitePiece[5]++;
            }
            if (anim.postanimpiece == 7 || anim.postanimpiece == 26) {
                takenWhitePiece[6]++;
            }
            if (anim.postanimpiece == 8) {
                takenWhitePiece[7]++;
            }
            if (anim.postanimpiece == 9) {
                takenWhitePiece[8]++;
            }
            if (anim.postanimpiece == 10 || anim.postanimpiece == 27) {
                takenWhitePiece[9]++;
            }
            if (anim.postanimpiece== 11 || anim.postanimpiece == 35) {
                takenWhitePiece[10]++;
            }
            if (anim.postanimpiece== 12 || anim.postanimpiece == 28) {
                takenWhitePiece[11]++;
            }
            if (anim.postanimpiece == 13 || anim.postanimpiece == 34) {
                takenWhitePiece[12]++;
            }
            if (anim.postanimpiece == 14 || anim.postanimpiece == 36) {
                takenWhitePiece[13]++;
            }
            if (anim.postanimpiece == 15 || anim.postanimpiece == 29) {
                takenWhitePiece[14]++;
            }
            if (anim.postanimpiece == 16 || anim.postanimpiece == 37) {
                takenWhitePiece[15]++;
            }
            if (anim.postanimpiece == 17 || anim.postanimpiece == 38) {
                takenWhitePiece[16]++;
            }
            if (anim.postanimpiece == 18 || anim.postanimpiece == 39) {
                takenWhitePiece[17]++;
            }
            if (anim.postanimpiece == 19 || anim.postanimpiece == 32) {
                takenWhitePiece[18]++;
            }
            if (anim.postanimpiece == 20 || anim.postanimpiece == 21 || anim.postanimpiece == 30) {
                takenWhitePiece[19]++;
            }

            if(anim.postanimpiece == (-1) || anim.postanimpiece == (-31)) {
                takenBlackPiece[0]++;
            }
            if((anim.postanimpiece == (-2)|| anim.postanimpiece == (-22))){
                takenBlackPiece[1]++;
            }
            if((anim.postanimpiece == (-3) || anim.postanimpiece == (-23))){
                takenBlackPiece[2]++;
            }
            if(anim.postanimpiece == (-4) || anim.postanimpiece == (-24)){
                takenBlackPiece[3]++;
            }
            if(anim.postanimpiece == (-5) || anim.postanimpiece == (-33)){
                takenBlackPiece[4]++;
            }
            if(anim.postanimpiece == (-6) || anim.postanimpiece == (-25)){
                takenBlackPiece[5]++;
            }
            if(anim.postanimpiece == (-7) || anim.postanimpiece == (-26)){
                takenBlackPiece[6]++;
            }
            if(anim.postanimpiece == (-8)){
                takenBlackPiece[7]++;
            }
            if(anim.postanimpiece == (-9)){
                takenBlackPiece[8]++;
            }
            if(anim.postanimpiece == (-10) || anim.postanimpiece == (-27)) {
                takenBlackPiece[9]++;
            }
            if(anim.postanimpiece == (-11) || anim.postanimpiece == (-35)){
                takenBlackPiece[10]++;
            }
            if(anim.postanimpiece == (-12) || anim.postanimpiece == (-28)){
                takenBlackPiece[11]++;
            }
            if(anim.postanimpiece == (-13) || anim.postanimpiece == (-34)){
                takenBlackPiece[12]++;
            }
            if(anim.postanimpiece == (-14) || anim.postanimpiece == (-36)){
                takenBlackPiece[13]++;
            }
            if(anim.postanimpiece == (-15) || anim.postanimpiece == (-29)){
                takenBlackPiece[14]++;
            }
            if(anim.postanimpiece == (-16) || anim.postanimpiece == (-37)){
                takenBlackPiece[15]++;
            }
            if(anim.postanimpiece == (-17) || anim.postanimpiece == (-38)){
                takenBlackPiece[16]++;
            }
            if(anim.postanimpiece == (-18) || anim.postanimpiece == (-39)){
                takenBlackPiece[17]++;
            }
            if(anim.postanimpiece == (-19) || anim.postanimpiece == (-32)){
                takenBlackPiece[18]++;
            }
            if(anim.postanimpiece == (-20) || anim.postanimpiece == (-21) || anim.postanimpiece == (-30)){
                takenBlackPiece[19]++;
            }

            // Subtracts what is on the board from the full set: 12 for group 1, 1 for groups 7, 8,
            // 12 and 13, and 2 for every other group. With 9 of the 12 group-1 pieces on the
            // board, takenWhitePiece[1] = 3, which surfaceDraw shows as one icon labelled 3.
            takenWhitePiece[0] = 2 - takenWhitePiece[0];
            takenWhitePiece[1] = 12 - takenWhitePiece[1];
            takenWhitePiece[2] = 2 - takenWhitePiece[2];
            takenWhitePiece[3] = 2 - takenWhitePiece[3];
            takenWhitePiece[4] = 2 - takenWhitePiece[4];
            takenWhitePiece[5] = 2 - takenWhitePiece[5];
            takenWhitePiece[6] = 2 - takenWhitePiece[6];
            takenWhitePiece[7] = 1 - takenWhitePiece[7];
            takenWhitePiece[8] = 1 - takenWhitePiece[8];
            takenWhitePiece[9] = 2 - takenWhitePiece[9];
            takenWhitePiece[10] = 2 - takenWhitePiece[10];
            takenWhitePiece[11] = 2 - takenWhitePiece[11];
            takenWhitePiece[12] = 1 - takenWhitePiece[12];
            takenWhitePiece[13] = 1 - takenWhitePiece[13];
            takenWhitePiece[14] = 2 - takenWhitePiece[14];
            takenWhitePiece[15] = 2 - takenWhitePiece[15];
            takenWhitePiece[16] = 2 - takenWhitePiece[16];
            takenWhitePiece[17] = 2 - takenWhitePiece[17];
            takenWhitePiece[18] = 2 - takenWhitePiece[18];
            takenWhitePiece[19] = 2 - takenWhitePiece[19];

            takenBlackPiece[0] = 2 - takenBlackPiece[0];
            takenBlackPiece[1] = 12 - takenBlackPiece[1];
            takenBlackPiece[2] = 2 - takenBlackPiece[2];
            takenBlackPiece[3] = 2 - takenBlackPiece[3];
            takenBlackPiece[4] = 2 - takenBlackPiece[4];
            takenBlackPiece[5] = 2 - takenBlackPiece[5];
            takenBlackPiece[6] = 2 - takenBlackPiece[6];
            takenBlackPiece[7] = 1 - takenBlackPiece[7];
            takenBlackPiece[8] = 1 - takenBlackPiece[8];
            takenBlackPiece[9] = 2 - takenBlackPiece[9];
            takenBlackPiece[10] = 2 - takenBlackPiece[10];
            takenBlackPiece[11] = 2 - takenBlackPiece[11];
            takenBlackPiece[12] = 1 - takenBlackPiece[12];
            takenBlackPiece[13] = 1 - takenBlackPiece[13];
            takenBlackPiece[14] = 2 - takenBlackPiece[14];
            takenBlackPiece[15] = 2 - takenBlackPiece[15];
            takenBlackPiece[16] = 2 - takenBlackPiece[16];
            takenBlackPiece[17] = 2 - takenBlackPiece[17];
            takenBlackPiece[18] = 2 - takenBlackPiece[18];
            takenBlackPiece[19] = 2 - takenBlackPiece[19];
        }

        // Stored for surfaceDraw, which maps these codes to icons.
        whiteIcon = whiteplayer;
        blackIcon = blackplayer;

        // Copied before surfaceDraw runs, because it decides rotation and mirroring for the whole
        // frame.
        boardFlipFlag = gameinst.boardFlipFlag;

        // Read from the last situation (count - 1), the same one whose pieces fill the grid.
        turnflag = gameinst.getWhichTurn(gameinst.getNumOfSituations()-1);

        if(soundflag==true){
            if(statecode==0) {
                // A nonzero isChecked for the situation count plays the flying-pan sound.
                // Otherwise, since && binds tighter than ||, the kick plays when field 8 is
                // neither 0 nor 100, or when field 9 is nonzero and differs from field 7; anything
                // else plays the punch.
                if (gameinst.isChecked(gameinst.getNumOfSituations()) != 0) {
                    soundPool.play(soundFlying_pan,1.0f, 1.0f, 0, 0, 1.0f);
                }
                else if (gameinst.getMiddleLastMoveAndElse(gameinst.getNumOfSituations() - 1, 8) != 0 && gameinst.getMiddleLastMoveAndElse(gameinst.getNumOfSituations() - 1, 8) != 100 || (gameinst.getMiddleLastMoveAndElse(gameinst.getNumOfSituations() - 1, 9) != 0 && gameinst.getMiddleLastMoveAndElse(gameinst.getNumOfSituations() - 1, 9) != gameinst.getMiddleLastMoveAndElse(gameinst.getNumOfSituations() - 1, 7))) {
                    soundPool.play(soundKick1,1.0f, 1.0f, 0, 0, 1.0f);
                }
                else soundPool.play(soundMiddle_punch1,1.0f, 1.0f, 0, 0, 1.0f);
            }
            // Selection feedback: highlights now present play the select sound, and highlights
            // that were present before this call but are gone now play the cancel sound.
            if(statecode==7){
                int yellowCountNow=0;
                for (int i = 0; i <= 11; i++) {
                    for (int j = 0; j <= 11; j++) {
                        yellowCountNow+=yellowMaskPlace[i][j];
                    }
                }
                if(yellowCountNow!=0)soundPool.play(soundSelect,1.0f, 1.0f, 0, 0, 1.0f);
                else if(yellowCountBefore!=0)soundPool.play(soundCancel,1.0f, 1.0f, 0, 0, 1.0f);
            }
        }

        // A move with an intermediate square, or one that changes the piece code, gets 2000 frames
        // over 400 ms; a plain move gets 1000 over 200 ms. Both are 5 frames per ms, and the 1001
        // and 1501 thresholds in movepiece assume the 2000-frame case.
        if(statecode!=7&&statecode!=-1) {
            if(gameinst.getMiddleLastMoveAndElse(gameinst.getNumOfSituations() - 1, 3) != -2) {
                anim.maxFrame = 2000;
                anim.maxTime=400;
            } else {
                if (anim.preanimpiece != anim.postanimpiece) { // 駒が変わる
                    anim.maxFrame = 2000;
                    anim.maxTime=400;
                } else { // 単純移動
                    anim.maxFrame = 1000;
                    anim.maxTime=200;
                }
            }
            // The timer itself is started later by surfaceDraw, after the new static bitmap is in
            // place.
            anim.startFlag = true;
        }

        // Field 7 of zero marks the position before any move; clearing both codes and bitmaps
        // leaves nothing to animate, and firstmoveFlag stops movepiece from rebuilding the bitmap
        // on every frame.
        if(gameinst.getMiddleLastMoveAndElse(gameinst.getNumOfSituations() - 1, 7) == 0){
            // 初手
            anim.firstmoveFlag=true;
            anim.postanimpiecebm=emptybm;
            anim.preanimpiecebm=emptybm;
            anim.postanimpiece=0;
            anim.preanimpiece=0;
        }else{
            anim.firstmoveFlag=false;
        }
        // Renders the static layer, starts any pending animation and lets the drawing thread
        // resume.
        surfaceDraw();
    }

    /**
     * Renders the static layer in design units on a bitmap the size of the view: board,
     * highlights, pieces and, in normal play, the missing pieces and both player icons. It also
     * refreshes the animated piece's bitmaps, publishes the finished frame, starts a pending
     * animation and lets the drawing thread resume.
     */
    protected void surfaceDraw () { // bitmapを作る
        int temp_board_height = getHeight();
        int temp_board_width = getWidth();
        // A view that has not been laid out reports size 0, which createBitmap rejects; 100 by 100
        // is used instead, and run keeps calling this method until the bitmap is taller than
        // SIZE_THRESHOLD.
        if(temp_board_height==0 || temp_board_width==0){
            temp_board_height = SIZE_THRESHOLD;
            temp_board_width  = SIZE_THRESHOLD; // getHeight() may return 0
        }
        nonAnimTempBitmap = Bitmap.createBitmap(temp_board_width, temp_board_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(nonAnimTempBitmap);
        // Style, stroke and size here serve the count text drawn over stacks of three or more
        // missing pieces: black, 60 units high.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(4.0f);
        paint.setTextSize(60);
        paint.setColor(Color.argb(255,0,0,0));
        // From here on, every coordinate is in the 1200-unit design space.
        canvas.scale((float)boardSize/BOARD_SIZE,(float)boardSize/BOARD_SIZE);

        // The board sits below the 184-unit top strip, except in mode 2, where it starts at the
        // top of the view.
        int setheight=BOARD_TOP_BUFF;
        if(boardEditFlag==2){
            setheight=0;
        }

        // Both matrices turn an image 180 degrees about its centre: the first sized by emptybm for
        // pieces, the second by emptybm2 for the board.
        Matrix matrix = new Matrix();
        matrix.setRotate(180, emptybm.getWidth() / 2, emptybm.getHeight() / 2);
        Matrix matrix2 = new Matrix();
        matrix2.setRotate(180, emptybm2.getWidth() / 2, emptybm2.getHeight() / 2);

        // A flipped board uses a rotated copy cropped to emptybm2's width and height, so the board
        // image has to be at least that large.
        Bitmap temp = boardFlipFlag==1 ? chushogiBoard : Bitmap.createBitmap(chushogiBoard, 0, 0,emptybm2.getWidth(),emptybm2.getHeight(), matrix2, true);
        canvas.drawBitmap(Bitmap.createScaledBitmap(
            temp, BOARD_SIZE, BOARD_SIZE, true),
            0, setheight, paint);

        // i is the stored rank and j the stored file; shownRow and shownColumn are where they land
        // on screen after any flip.
        for ( int i = 0; i <= 11; i++ ) {
            for ( int j = 0; j <= 11; j++ ) {
                int shownRow = i, shownColumn = j;
                if(boardFlipFlag != 1) {
                    shownRow = 11 - i;
                    shownColumn = 11 - j;
                }
                // A movable square gets the yellow overlay; a square flagged both yellow and green
                // shows only yellow because of the condition on the next check.
                if (yellowMaskPlace[i][j] ==  1) {
                    canvas.drawBitmap(Bitmap.createScaledBitmap(yellowMask, PIECE_SIZE, PIECE_SIZE, true), PIECE_LEFT_BUFF + shownColumn * PIECE_SIZE, setheight + PIECE_TOP_1BUFF + PIECE_TOP_2BUFF - shownRow * PIECE_SIZE, paint);
                }
                if (greenMaskPlace[i][j] ==  1 && yellowMaskPlace[i][j] !=  1) {
                    canvas.drawBitmap(Bitmap.createScaledBitmap(greenMask, PIECE_SIZE, PIECE_SIZE, true), PIECE_LEFT_BUFF + shownColumn * PIECE_SIZE, setheight + PIECE_TOP_1BUFF + PIECE_TOP_2BUFF - shownRow * PIECE_SIZE, paint);
                }
                // Gote images in every design but 3 are the sente images, so negative codes are
                // turned 180 degrees here to face the other way.
                Bitmap temp2 = pieceNumToBitmap(piece[i][j]);
                if(piece[i][j]<0 && dataStore2.getInt("piecedesign", 1)!=3){
                    temp2=Bitmap.createBitmap(temp2, 0, 0,emptybm.getWidth(),emptybm.getHeight(), matrix, true);
                }
                // On a flipped board every piece turns 180 degrees once more, bringing gote pieces
                // back upright and turning sente pieces over; design 3 is drawn as stored.
                if (boardFlipFlag != 1 && dataStore2.getInt("piecedesign", 1)!=3) {
                    canvas.drawBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(temp2, 0, 0,temp2.getWidth(),temp2.getHeight(), matrix, true), PIECE_SIZE, PIECE_SIZE, true), PIECE_LEFT_BUFF + shownColumn * PIECE_SIZE, setheight + PIECE_TOP_1BUFF + PIECE_TOP_2BUFF - shownRow * PIECE_SIZE, paint);
                } else {
                    canvas.drawBitmap(Bitmap.createScaledBitmap(temp2, PIECE_SIZE, PIECE_SIZE, true), PIECE_LEFT_BUFF + shownColumn * PIECE_SIZE, setheight + PIECE_TOP_1BUFF + PIECE_TOP_2BUFF - shownRow * PIECE_SIZE, paint);
                }
            }
        }

        // Rebuilt on every draw, so a design change through setchushogiset reaches the animation
        // on the next draw as well.
        anim.preanimpiecebm=pieceNumToBitmap(anim.preanimpiece);
        anim.postanimpiecebm=pieceNumToBitmap(anim.postanimpiece);

        // For designs other than 3 the moving piece is turned when its code's sign and
        // boardFlipFlag multiply to a negative value: with flag 1 a negative code turns, and with
        // a negative flag a positive code would.
        if(dataStore2.getInt("piecedesign", 1)!=3){
            if ((anim.postanimpiece * boardFlipFlag) < 0){
                anim.preanimpiecebm = Bitmap.createBitmap(anim.preanimpiecebm, 0, 0, emptybm.getWidth(), emptybm.getHeight(), matrix, true);
                anim.postanimpiecebm = Bitmap.createBitmap(anim.postanimpiecebm, 0, 0, emptybm.getWidth(), emptybm.getHeight(), matrix, true);
            }
        }

        // Missing pieces and player icons are drawn only in normal play.
        if (boardEditFlag == 0) {

            // Sente's missing pieces go in the strip at y w and gote's at y b; unflipped w is 0,
            // above the board, and b is 1384, below it, and a flip swaps them.
            int w = ICON_BOTTOM_BUFF;
            int b = 0;
            if(boardFlipFlag==1){
                b=w;
                w=0;
            }
            // Each group has a fixed cell at x = 184 + 102*column and y at the strip top or 92
            // lower. One missing piece shows full size and two as a small overlapping pair; group
            // 1 alone shows a number above two, and groups 7, 8, 12, 13 and 19 show a single icon
            // whenever the count is nonzero.
            for (int i = 0; i < 20; i++) {
                switch (i) {
                    case 0: // 仲人
                        if (takenWhitePiece[0] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(senteChunin, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 1, w + 0, paint);
                        } else if (takenWhitePiece[0] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(senteChunin, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 1, w + 0, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(senteChunin, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 1 + 12, w + 12, paint);
                        }
                        if (takenBlackPiece[0] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(goteChunin, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 1, b + 0, paint);
                        } else if (takenBlackPiece[0] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(goteChunin, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 1, b + 0, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(goteChunin, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 1 + 12, b + 12, paint);
                        }
                        break;
                    case 1:
                        if (takenWhitePiece[1] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(senteFuhyou, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF, w + 0, paint);
                        } else if (takenWhitePiece[1] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(senteFuhyou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF, w + 0, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(senteFuhyou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 12, w + 12, paint);
                        } else if (takenWhitePiece[1] > 2) {
                            Bitmap temp2 = Bitmap.createScaledBitmap(senteFuhyou, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp2, TAKENPIECE_LEFT_BUFF, w + 0, paint);
                            // The text starts 29 units in for a one-digit count and 12 units in
                            // for two digits, with its baseline 66 units below the strip top.
                            int temp2sub = 29;
                            if (takenWhitePiece[1] > 9) {
                                temp2sub = 12;
                            }
                            canvas.drawText("" + takenWhitePiece[1], temp2sub + TAKENPIECE_LEFT_BUFF, w + 66, paint);
                        }

                        if (takenBlackPiece[1] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(goteFuhyou, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF, b + 0, paint);
                        } else if (takenBlackPiece[1] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(goteFuhyou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF, b + 0, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(goteFuhyou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 12, b + 12, paint);
                        } else if (takenBlackPiece[1] > 2) {
                            Bitmap temp2 = Bitmap.createScaledBitmap(goteFuhyou, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp2, TAKENPIECE_LEFT_BUFF, b + 0, paint);
                            int temp2sub = 29;
                            if (takenBlackPiece[1] > 9) {
                                temp2sub = 12;
                            }
                            canvas.drawText("" + takenBlackPiece[1], temp2sub + TAKENPIECE_LEFT_BUFF, b + 66, paint);
                        }
                        break;
                    case 2:
                        if (takenWhitePiece[2] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(senteOugyo, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 2, w + TAKENPIECE_SIZE, paint);
                        } else if (takenWhitePiece[2] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(senteOugyo, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 2, w + TAKENPIECE_SIZE, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(senteOugyo, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 2 + 12, w + 12 + TAKENPIECE_SIZE, paint);
                        }
                        if (takenBlackPiece[2] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(goteOugyo, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 2, b + TAKENPIECE_SIZE, paint);
                        } else if (takenBlackPiece[2] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(goteOugyo, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 2, b + TAKENPIECE_SIZE, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(goteOugyo, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 2 + 12, b + 12 + TAKENPIECE_SIZE, paint);
                        }
                        break;
                    case 3:
                        if (takenWhitePiece[3] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(senteSyugyo, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 3, w + TAKENPIECE_SIZE, paint);
                        } else if (takenWhitePiece[3] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(senteSyugyo, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 3, w + TAKENPIECE_SIZE, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(senteSyugyo, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 3 + 12, w + 12 + TAKENPIECE_SIZE, paint);
                        }
                        if (takenBlackPiece[3] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(goteSyugyo, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 3, b + TAKENPIECE_SIZE, paint);
                        } else if (takenBlackPiece[3] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(goteSyugyo, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 3, b + TAKENPIECE_SIZE, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(goteSyugyo, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 3 + 12, b + 12 + TAKENPIECE_SIZE, paint);
                        }
                        break;
                    case 4:
                        if (takenWhitePiece[4] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(senteHisya, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 4, w + TAKENPIECE_SIZE, paint);
                        } else if (takenWhitePiece[4] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(senteHisya, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 4, w + TAKENPIECE_SIZE, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(senteHisya, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 4 + 12, w + 12 + TAKENPIECE_SIZE, paint);
                        }
                        if (takenBlackPiece[4] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(goteHisya, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 4, b + TAKENPIECE_SIZE, paint);
                        } else if (takenBlackPiece[4] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(goteHisya, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 4, b + TAKENPIECE_SIZE, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(goteHisya, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 4 + 12, b + 12 + TAKENPIECE_SIZE, paint);
                        }
                        break;
                    case 5:
                        if (takenWhitePiece[5] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(senteRyuma, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 7, w + TAKENPIECE_SIZE, paint);
                        } else if (takenWhitePiece[5] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(senteRyuma, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 7, w + TAKENPIECE_SIZE, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(senteRyuma, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 7 + 12, w + 12 + TAKENPIECE_SIZE, paint);
                        }
                        if (takenBlackPiece[5] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(goteRyuma, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 7, b + TAKENPIECE_SIZE, paint);
                        } else if (takenBlackPiece[5] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(goteRyuma, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 7, b + TAKENPIECE_SIZE, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(goteRyuma, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 7 + 12, b + 12 + TAKENPIECE_SIZE, paint);
                        }
                        break;
                    case 6:
                        if (takenWhitePiece[6] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(senteRyuou, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 6, w + TAKENPIECE_SIZE, paint);
                        } else if (takenWhitePiece[6] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(senteRyuou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 6, w + TAKENPIECE_SIZE, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(senteRyuou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 6 + 12, w + 12 + TAKENPIECE_SIZE, paint);
                        }
                        if (takenBlackPiece[6] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(goteRyuou, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 6, b + TAKENPIECE_SIZE, paint);
                        } else if (takenBlackPiece[6] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(goteRyuou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 6, b + TAKENPIECE_SIZE, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(goteRyuou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 6 + 12, b + 12 + TAKENPIECE_SIZE, paint);
                        }
                        break;
                    case 7:
                        // Any nonzero count draws one icon; counts above one are not distinguished
                        // for this group.
                        if (takenWhitePiece[7] != 0){
                            Bitmap temp3 = Bitmap.createScaledBitmap(senteShishi, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 9, w + TAKENPIECE_SIZE, paint);
                        }
                        if (takenBlackPiece[7] != 0) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(goteShishi, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 9, b + TAKENPIECE_SIZE, paint);
                        }
                        break;
                    case 8:
                        if (takenWhitePiece[8] != 0){
                            Bitmap temp3 = Bitmap.createScaledBitmap(senteHonou, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 8, w + TAKENPIECE_SIZE, paint);
                        }
                        if (takenBlackPiece[8] != 0) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(goteHonou, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 8, b + TAKENPIECE_SIZE, paint);
                        }
                        break;
                    case 9:
                        if (takenWhitePiece[9] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(senteHensya, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 1, w + TAKENPIECE_SIZE, paint);
                        } else if (takenWhitePiece[9] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(senteHensya, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 1, w + TAKENPIECE_SIZE, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(senteHensya, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 1 + 12, w + 12 + TAKENPIECE_SIZE, paint);
                        }
                        if (takenBlackPiece[9] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(goteHensya, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 1, b + TAKENPIECE_SIZE, paint);
                        } else if (takenBlackPiece[9] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(goteHensya, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 1, b + TAKENPIECE_SIZE, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(goteHensya, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 1 + 12, b + 12 + TAKENPIECE_SIZE, paint);
                        }
                        break;
                    case 10:
                        if (takenWhitePiece[10] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(senteKakugyou, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 5, w + TAKENPIECE_SIZE, paint);
                        } else if (takenWhitePiece[10] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(senteKakugyou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 5, w + TAKENPIECE_SIZE, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(senteKakugyou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 5 + 12, w + 12 + TAKENPIECE_SIZE, paint);
                        }
                        if (takenBlackPiece[10] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(goteKakugyou, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 5, b + TAKENPIECE_SIZE, paint);
                        } else if (takenBlackPiece[10] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(goteKakugyou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 5, b + TAKENPIECE_SIZE, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(goteKakugyou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 5 + 12, b + 12 + TAKENPIECE_SIZE, paint);
                        }
                        break;
                    case 11:
                        if (takenWhitePiece[11] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(senteMouko, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 3, w + 0, paint);
                        } else if (takenWhitePiece[11] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(senteMouko, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 3, w + 0, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(senteMouko, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 3 + 12, w + 12, paint);
                        }
                        if (takenBlackPiece[11] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(goteMouko, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 3, b + 0, paint);
                        } else if (takenBlackPiece[11] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(goteMouko, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 3, b + 0, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(goteMouko, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 3 + 12, b + 12, paint);
                        }
                        break;
                    case 12:
                        if (takenWhitePiece[12] != 0) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(senteKirin, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 9, w + 0, paint);
                        }
                        if (takenBlackPiece[12] != 0) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(goteKirin, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 9, b + 0, paint);
                        }
                        break;
                    case 13:
                        if (takenWhitePiece[13] != 0){
                            Bitmap temp3 = Bitmap.createScaledBitmap(senteHouou, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 8, w+0, paint);
                        }
                        if (takenBlackPiece[13] != 0) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(goteHouou, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 8, b+0, paint);
                        }
                        break;
                    case 14:
                        if (takenWhitePiece[14] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(senteKyousya, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF, w + TAKENPIECE_SIZE, paint);
                        } else if (takenWhitePiece[14] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(senteKyousya, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF, w + TAKENPIECE_SIZE, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(senteKyousya, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 12, w + 12 + TAKENPIECE_SIZE, paint);
                        }
                        if (takenBlackPiece[14] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(goteKyousya, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF, b + TAKENPIECE_SIZE, paint);
                        } else if (takenBlackPiece[14] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(goteKyousya, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF, b + TAKENPIECE_SIZE, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(goteKyousya, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 12, b + 12 + TAKENPIECE_SIZE, paint);
                        }
                        break;
                    case 15:
                        if (takenWhitePiece[15] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(senteMouhyou, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 2, w + 0, paint);
                        } else if (takenWhitePiece[15] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(senteMouhyou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 2, w + 0, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(senteMouhyou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 2 + 12, w + 12, paint);
                        }
                        if (takenBlackPiece[15] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(goteMouhyou, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 2, b + 0, paint);
                        } else if (takenBlackPiece[15] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(goteMouhyou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 2, b + 0, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(goteMouhyou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 2 + 12, b + 12, paint);
                        }
                        break;
                    case 16:
                        if (takenWhitePiece[16] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(senteDousyou, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 6, w + 0, paint);
                        } else if (takenWhitePiece[16] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(senteDousyou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 6, w + 0, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(senteDousyou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 6 + 12, w + 12, paint);
                        }
                        if (takenBlackPiece[16] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(goteDousyou, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 6, b + 0, paint);
                        } else if (takenBlackPiece[16] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(goteDousyou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 6, b + 0, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(goteDousyou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 6 + 12, b + 12, paint);
                        }
                        break;
                    case 17:
                        if (takenWhitePiece[17] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(senteGinsyou, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 5, w + 0, paint);
                        } else if (takenWhitePiece[17] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(senteGinsyou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 5, w + 0, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(senteGinsyou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 5 + 12, w + 12, paint);
                        }
                        if (takenBlackPiece[17] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(goteGinsyou, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 5, b + 0, paint);
                        } else if (takenBlackPiece[17] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(goteGinsyou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 5, b + 0, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(goteGinsyou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 5 + 12, b + 12, paint);
                        }
                        break;
                    case 18:
                        if (takenWhitePiece[18] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(senteKinsyou, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 4, w + 0, paint);
                        } else if (takenWhitePiece[18] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(senteKinsyou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 4, w + 0, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(senteKinsyou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 4 + 12, w + 12, paint);
                        }
                        if (takenBlackPiece[18] == 1) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(goteKinsyou, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 4, b + 0, paint);
                        } else if (takenBlackPiece[18] == 2) {
                            Bitmap temp4 = Bitmap.createScaledBitmap(goteKinsyou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true);
                            canvas.drawBitmap(temp4, TAKENPIECE_LEFT_BUFF + 102 * 4, b + 0, paint);
                            canvas.drawBitmap(Bitmap.createScaledBitmap(goteKinsyou, TAKENPIECE_SIZE_S, TAKENPIECE_SIZE_S, true), TAKENPIECE_LEFT_BUFF + 102 * 4 + 12, b + 12, paint);
                        }
                        break;
                    case 19:
                        if (takenWhitePiece[19] != 0){
                            Bitmap temp3 = Bitmap.createScaledBitmap(senteSuizou, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 7, w + 0, paint);
                        }
                        if (takenBlackPiece[19] != 0) {
                            Bitmap temp3 = Bitmap.createScaledBitmap(goteSuizou, TAKENPIECE_SIZE, TAKENPIECE_SIZE, true);
                            canvas.drawBitmap(temp3, TAKENPIECE_LEFT_BUFF + 102 * 7, b + 0, paint);
                        }
                        break;
                    default:
                        break;
                }
            }

            // プレイヤーアイコン
            int wb1 = 0;
            int wb2 = BOARD_SIZE+BOARD_TOP_BUFF;
            if(boardFlipFlag==1) {
                wb1 = BOARD_SIZE+BOARD_TOP_BUFF;
                wb2 = 0;
            }
            Bitmap baseTemp;
            // Turn 1 gives whiteBase1 here and blackBase2 below; any other turn gives whiteBase2
            // and blackBase1, so the two backgrounds always differ.
            if(turnflag==1){
            baseTemp=whiteBase1;
            }else baseTemp=whiteBase2;
            baseTemp = Bitmap.createScaledBitmap(baseTemp, ICON_SIZE, ICON_SIZE, true);
            canvas.drawBitmap(baseTemp, BOARD_LEFT_BUFF, wb1, paint);

            // The overlay is drawn over the background at the same spot; unknown codes, including
            // 2, leave the background alone.
            switch(whiteIcon){
                case 1:
                    baseTemp = Bitmap.createScaledBitmap(icon_mono, ICON_SIZE, ICON_SIZE, true);
                    canvas.drawBitmap(baseTemp,BOARD_LEFT_BUFF,wb1, paint);
                    break;
                case 3:
                    baseTemp = Bitmap.createScaledBitmap(icon_person, ICON_SIZE, ICON_SIZE, true);
                    canvas.drawBitmap(baseTemp,BOARD_LEFT_BUFF,wb1, paint);
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    baseTemp = Bitmap.createScaledBitmap(icon_ai, ICON_SIZE, ICON_SIZE, true);
                    canvas.drawBitmap(baseTemp,BOARD_LEFT_BUFF,wb1, paint);
                    break;
                case 8:
                    baseTemp = Bitmap.createScaledBitmap(icon_bluetooth, ICON_SIZE, ICON_SIZE, true);
                    canvas.drawBitmap(baseTemp,BOARD_LEFT_BUFF,wb1, paint);
                    break;
                case 9:
                    baseTemp = Bitmap.createScaledBitmap(icon_online, ICON_SIZE, ICON_SIZE, true);
                    canvas.drawBitmap(baseTemp,BOARD_LEFT_BUFF,wb1, paint);
                    break;
                default:break;
            }

            if(turnflag==1){
                baseTemp=blackBase2;
            }else baseTemp=blackBase1;
            baseTemp = Bitmap.createScaledBitmap(baseTemp, ICON_SIZE, ICON_SIZE, true);
            canvas.drawBitmap(baseTemp, BOARD_LEFT_BUFF, wb2, paint);

            switch(blackIcon){
                case 1:
                    baseTemp = Bitmap.createScaledBitmap(icon_mono, ICON_SIZE, ICON_SIZE, true);
                    canvas.drawBitmap(baseTemp,BOARD_LEFT_BUFF,wb2, paint);
                    break;
                case 3:
                    baseTemp = Bitmap.createScaledBitmap(icon_person, ICON_SIZE, ICON_SIZE, true);
                    canvas.drawBitmap(baseTemp,BOARD_LEFT_BUFF,wb2, paint);
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    baseTemp = Bitmap.createScaledBitmap(icon_ai, ICON_SIZE, ICON_SIZE, true);
                    canvas.drawBitmap(baseTemp,BOARD_LEFT_BUFF,wb2, paint);
                    break;
                case 8:
                    baseTemp = Bitmap.createScaledBitmap(icon_bluetooth, ICON_SIZE, ICON_SIZE, true);
                    canvas.drawBitmap(baseTemp,BOARD_LEFT_BUFF,wb2, paint);
                    break;
                case 9:
                    baseTemp = Bitmap.createScaledBitmap(icon_online, ICON_SIZE, ICON_SIZE, true);
                    canvas.drawBitmap(baseTemp,BOARD_LEFT_BUFF,wb2, paint);
                    break;
                default:break;
            }
        }
        // Publishes a copy of the finished bitmap; the drawing thread reads only nonAnimBitmap, so
        // it never copies the temp bitmap while this method is still painting it.
        nonAnimBitmap=Bitmap.createBitmap(nonAnimTempBitmap);
        // The clock starts only now, so the first animated frame is drawn over the new position
        // rather than the old one.
        if(anim.startFlag==true){
            anim.startTimer();
            anim.startFlag=false;
        }
        // Lets run paint again; this also runs when movepiece calls this method from the drawing
        // thread.
        pauseRunning=false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The view leaves its screen for good, so its sounds are released.
        soundPool.release();
    }

    /**
     * A new drawing thread is started each time the surface is created; mIsAttached is set first
     * so the thread's loop runs at once.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mIsAttached = true;
        mThread = new Thread(this);
        mThread.start();
    }

    /**
     * Nothing to do here: the off-screen bitmap takes the view's current size on the next
     * surfaceDraw.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Clears the loop flag and holds this callback until run has left its loop, so the thread has
     * posted its last frame before the surface goes away.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mIsAttached = false;
        while(mThread.isAlive()){
        } // wait for finishing thread
    }

    // 描画スレッド
    @Override
    public void run() {
        // Each pass either rebuilds a static bitmap that is not ready, or, unless paused, paints
        // one frame: clear to transparent, copy the static bitmap, overlay the animated piece,
        // post. Passes follow one another with no delay.
        while (mIsAttached) {
            try {
                // A null or tiny bitmap means the view had no size at the last draw; redrawing
                // until it grows handles the first render with no call from showCanvas.
                if(nonAnimBitmap==null || nonAnimBitmap.getHeight() <= SIZE_THRESHOLD) {
                    surfaceDraw();
                    continue;
                }
                // pauseRunning is set while showCanvas rewrites the grids and anim, so a frame is
                // not built from half-updated state.
                if(false==pauseRunning) {
                    mCanvas = getHolder().lockCanvas();
                    // Cleared first because the surface is translucent and the contents of a
                    // locked canvas are not guaranteed to be blank.
                    mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    mCanvas.drawBitmap(nonAnimBitmap, 0, 0, paint);
                    anim.movepiece(mCanvas);
                    getHolder().unlockCanvasAndPost(mCanvas);
                }
            }catch(Exception e){
                Log.v("Chushogi", "オイオイ、BoardViewがエラー吐いてンゼ");
                e.printStackTrace();
            }
        }
    }
}
