/*
 * Runs one networked match on a 12-by-12 board by joining a local Chushogi engine to a GameRoom
 * that reads and writes the shared room, clock and player list in Firestore. A tap goes through
 * BoardView into the engine. A finished move, or a promotion choice made in
 * PromotionDialogFragment, is copied into GR.boardinfo and GR.whichTurn and written out. When it
 * is this device's turn, firebaseUpdated hands the opponent's position back to the engine. The
 * match can end through engine results, room results, clock expiry, resignation or leaving the
 * screen. firebaseUpdated and timerUpdated share matchEndHandled, so the ending dialog, ad and
 * button changes run only once.
 */
package com.gallevik.chushogi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.firestore.FirebaseFirestore;

public class OnlineMatchActivity extends AppCompatActivity{

    /**
     * Engine holding the move history and game rules; it is public because the nested dialog
     * fragments read and drive it through getActivity().
     */
    public Chushogi chushogiOnlineMatch;
    private BoardView boardView;
    /**
     * Room state shared with the other device, including board, turn, result, clocks, player names
     * and ratings, and the local side in DeviceBlackOrWhite: 1 for white, -1 for black and 0 for
     * neither.
     */
    private GameRoom GR;
    /**
     * Player-type codes passed to showCanvas; the touch handler accepts input only when the side
     * to move carries the value 3, which is given only to this device's side.
     */
    private int whitePlayer, blackPlayer;
    private LinearLayout linearLayout;
    private LinearLayout.LayoutParams layoutParams;
    private DialogFragment promotionDialog;
    private DialogFragment matchEndDialog;
    private DialogFragment gameEndByDisconnectDialog;
    private SoundPool soundPool;
    /**
     * Sample ids returned by SoundPool.load, played by MatchEndDialogFragment according to whether
     * the device won, lost or drew.
     */
    private int soundWin, soundLost, soundDraw;
    /**
     * justMovedFlag is set right after this device writes its own move, so the next room update
     * does not feed that same position back into the engine.
     */
    private boolean soundflag, justMovedFlag;
    private SharedPreferences dataStore;
    private InterstitialAd mInterstitialAd;
    /**
     * End code, 0 while play goes on; it comes from gameProcedure after a local move, or is copied
     * from GR.gameresult. MatchEndDialogFragment switches on values 1 to 10.
     */
    private int matchEndReasonFlag;
    /**
     * Set in onPause when the device leaves a running match, so onResume can tell the player the
     * match was lost by disconnection.
     */
    private boolean gameEndByDisconnect;
    /** Set when the end of the match is first handled, so later room and clock updates skip it. */
    private boolean matchEndHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature is requested before setContentView, because window features cannot be
        // changed once content exists.
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen awake during a timed match; the activity is fixed to portrait so the
        // board height formula in onWindowFocusChanged holds.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_online_match);
        linearLayout = findViewById(R.id.linearlayout1);
        boardView = findViewById(R.id.boardview1);
        matchEndDialog = new MatchEndDialogFragment();
        gameEndByDisconnectDialog = new gameEndByDisconnectDialogFragment();
        promotionDialog = new PromotionDialogFragment();
        // The Firestore handle is assigned before the listeners start and the first reads run,
        // because all of them go through GR.db.
        GR = new GameRoom(this);
        GR.db = FirebaseFirestore.getInstance();
        GR.startGameRoomListener(this);
        GR.startTimerListner(this);
        // Initial reads of the room and the lobby for this device's room number fill the board,
        // turn, names and ratings before the first update arrives.
        GR.readFromGRDB(GR.DeviceRoomNum);
        GR.readFromLBDB(GR.DeviceRoomNum);
        gameEndByDisconnect = false;

        // The win, loss and draw cheers share one pool limited to three streams; loading runs
        // asynchronously and the completion listener only logs the id and status.
        final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(3)
                .build();
        soundWin = soundPool.load(this, R.raw.people_stadium_cheer1, 1);//勝ち音
        soundLost = soundPool.load(this, R.raw.people_stadium_cheer2, 1);//負け音
        soundDraw = soundPool.load(this, R.raw.people_performance_cheer2, 1);//引き分け音
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                Log.d("debug", "sampleId="+sampleId);
                Log.d("debug", "status="+status);
            }
        });
        // Sound is off unless the options screen stored true under "sound"; the same preferences
        // also hold the board and piece design codes.
        dataStore = getSharedPreferences("Options", Context.MODE_PRIVATE);
        soundflag = dataStore.getBoolean("sound", false);

        // The ads SDK is initialised and one interstitial is preloaded so it can be shown as soon
        // as the match ends.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        loadAd();

        chushogiOnlineMatch = new Chushogi();
        AssetManager assetmanager = getAssets();
        // The engine loads its asset data through the AssetManager before any move is processed.
        chushogiOnlineMatch.setAssetsData(assetmanager, "AI_character_0", "AI_character_1", "AI_character_2");
        chushogiOnlineMatch.possibleMoveMaskFlag = 0;
        // A procedure-start value of 1 marks the match as running; onPause, the history buttons
        // and the lobby button all test it, and every ending path sets it to 0.
        chushogiOnlineMatch.setProcedureStartFlag(1);
        matchEndReasonFlag = 0;

        // Side setup: the device's own side gets player code 3 so touches count for it, and the
        // board is flipped for black so the local side is drawn at the bottom. An observer gets 9
        // on both sides, so no touch is accepted.
        if (GR.DeviceBlackOrWhite == 1){//device is white
            whitePlayer = 3;
            blackPlayer = 9;
            chushogiOnlineMatch.boardFlipFlag = 1;
        }else if (GR.DeviceBlackOrWhite == -1){//device is black
            whitePlayer = 9;
            blackPlayer = 3;
            chushogiOnlineMatch.boardFlipFlag = -1;
        }else {
            whitePlayer = 9;
            blackPlayer = 9;
            chushogiOnlineMatch.boardFlipFlag = 1;
        }

        boardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int touchmoveFlag, i, j, sum;
                // Only the first touch-down counts; moves and lifts are ignored. The side to move
                // is read from the latest situation, index getNumOfSituations() - 1.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if ((whitePlayer == 3 && chushogiOnlineMatch.getWhichTurn(chushogiOnlineMatch.getNumOfSituations() - 1) == 1)
                            || (blackPlayer == 3 && chushogiOnlineMatch.getWhichTurn(chushogiOnlineMatch.getNumOfSituations() - 1) == -1)) {
                        // boardTouched returns 1 once a tap completes a move; other values mean a
                        // piece was only selected, or the tap was ignored, and nothing is sent.
                        touchmoveFlag = boardView.boardTouched(chushogiOnlineMatch, (int) event.getX(), (int) event.getY());
                        if (touchmoveFlag == 1) {
                            // gameProcedure applies the move and returns an end code; 0 means play
                            // continues.
                            matchEndReasonFlag = chushogiOnlineMatch.gameProcedure(3, 3);
                            // A promotion flag of 100 means the move awaits a promote or stay
                            // choice, so writing to the room is left to the dialog's click
                            // handlers.
                            if (chushogiOnlineMatch.getPromotionFlag() == 100) {//promotion
                                promotionDialog.show(getFragmentManager(), "");
                            } else {//not promotion
                                // The engine board has a two-cell border, so room cell [i][j]
                                // comes from engine cell (i + 2, j + 2); for example, room [0][0]
                                // is engine (2, 2) and room [11][11] is engine (13, 13).
                                for (i = 0; i < 12; i++) {
                                    for (j = 0; j < 12; j++) {
                                        GR.boardinfo[i][j] = chushogiOnlineMatch.getPieceOnBoard(chushogiOnlineMatch.getNumOfSituations() - 1, i + 2, j + 2);
                                    }
                                }
                                GR.whichTurn = chushogiOnlineMatch.getWhichTurn(chushogiOnlineMatch.getNumOfSituations() - 1);
                                GR.writeToDB(GR.DeviceRoomNum);
                                // Marks the room write as this device's own, so firebaseUpdated
                                // skips the echo of it once.
                                justMovedFlag = true;
                            }
                        }
                        // Sums the per-square movable flags: a total of 0 draws with the current
                        // end code, while any movable square draws with override 7.
                        sum = 0;
                        for (i = 0; i <= 11; i++) {
                            for (j = 0; j <= 11; j++) {
                                sum += chushogiOnlineMatch.getUserMovableFlag(i, j);
                            }
                        }
                        if (sum == 0) {
                            drawmainlayout(matchEndReasonFlag);
                        } else {
                            drawmainlayout(7);
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the view's other touch handling
                // still runs.
                return false;
            }
        });
        // First draw uses override -1, the same value used for every plain redraw in this class.
        drawmainlayout(-1);
        ImageButton imagebutton1 = findViewById(R.id.imagebutton1);
        ImageButton imagebutton2 = findViewById(R.id.imagebutton2);
        // Greys the history buttons while the match runs; onClick ignores them until the
        // procedure-start value drops to 0, and the ending code clears the filter with 0.
        imagebutton1.setColorFilter(0xAA808080);
        imagebutton2.setColorFilter(0xAA808080);
        // An observer has no resign action, so the lobby button shows the leave icon from the
        // start.
        if (GR.DeviceBlackOrWhite == 0){//maybe remote observing
            ImageButton imagebutton6 = findViewById(R.id.imagebutton6);
            imagebutton6.setImageResource(android.R.drawable.ic_menu_directions);
        }
    }

    /**
     * Handles a fresh room snapshot after GR has refreshed its fields: it reloads the lobby entry,
     * feeds the opponent's move to the engine when due, and runs the ending once.
     */
    public void firebaseUpdated(){
        GR.readFromLBDB(GR.DeviceRoomNum);
        // The first update after a local move carries that move back; clearing the flag here lets
        // the next update be processed normally.
        if (justMovedFlag){//have just moved myself
            justMovedFlag = false;
        }else if (matchEndReasonFlag == 0 && this.GR.gameresult == 0){
            // Turn values match DeviceBlackOrWhite (1 white, -1 black), so equality means the
            // opponent has just moved and the room board holds the new position.
            if (this.GR.DeviceBlackOrWhite == GR.whichTurn){//I have to move
                // receiveOnlineMessage loads the room board and turn into the engine and returns
                // an end code, which is stored as the room result; drawing with 0 then shows the
                // new position.
                this.GR.gameresult = chushogiOnlineMatch.receiveOnlineMessage(GR.boardinfo, GR.whichTurn);
                drawmainlayout(0);
            }
        }
        // Either a local engine result or a room result ends the match; matchEndHandled stops a
        // second snapshot or clock tick from showing the dialog and ad again.
        if ((matchEndReasonFlag != 0 || GR.gameresult != 0) && !matchEndHandled){//match ended
            matchEndHandled = true;
            // Stopping the procedure turns on the history buttons and stops onPause from counting
            // a later pause as a disconnection.
            chushogiOnlineMatch.setProcedureStartFlag(0);
            // The interstitial is shown only if loadAd has finished; a new one is requested at
            // once so the field is filled for the next use.
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
                loadAd();
            } else {
                Log.v("Chushogi", "The interstitial ad wasn't ready yet.");
            }
            // A local engine result wins over the room result; the room code is used only when the
            // engine produced none, for example after a remote resignation.
            if (matchEndReasonFlag == 0){
                matchEndReasonFlag = GR.gameresult;
            }
            matchEndDialog.show(getFragmentManager(), "");
            ImageButton imagebutton1 = findViewById(R.id.imagebutton1);
            ImageButton imagebutton2 = findViewById(R.id.imagebutton2);
            ImageButton imagebutton6 = findViewById(R.id.imagebutton6);
            // A zero filter removes the grey tint, showing the history buttons are now live, and
            // the lobby button switches to the leave icon.
            imagebutton1.setColorFilter(0);
            imagebutton2.setColorFilter(0);
            imagebutton6.setImageResource(android.R.drawable.ic_menu_directions);
        }
    }

    /**
     * Refreshes the two name, rating and clock labels and ends the match on the first clock at or
     * below zero.
     */
    public void timerUpdated(){
        // With boardFlipFlag 1, white's label is textview2 and black's is textview1; flipped, they
        // swap. Each label reads like "name(1500)\t300", with the clock value printed as stored in
        // GR.
        if (chushogiOnlineMatch.boardFlipFlag == 1){
            ((TextView)findViewById(R.id.textview2)).setText(GR.whitePlayerName[GR.DeviceRoomNum] + "("
                    + Integer.toString(GR.whitePlayerRate[GR.DeviceRoomNum]) + ")\t" + Integer.toString(this.GR.whiteTime));
            ((TextView)findViewById(R.id.textview1)).setText(GR.blackPlayerName[GR.DeviceRoomNum] + "("
                    + Integer.toString(GR.blackPlayerRate[GR.DeviceRoomNum]) + ")\t" + Integer.toString(this.GR.blackTime));
        }else{
            ((TextView)findViewById(R.id.textview1)).setText(GR.whitePlayerName[GR.DeviceRoomNum] + "("
                    + Integer.toString(GR.whitePlayerRate[GR.DeviceRoomNum]) + ")\t" + Integer.toString(this.GR.whiteTime));
            ((TextView)findViewById(R.id.textview2)).setText(GR.blackPlayerName[GR.DeviceRoomNum] + "("
                    + Integer.toString(GR.blackPlayerRate[GR.DeviceRoomNum]) + ")\t" + Integer.toString(this.GR.blackTime));
        }
        // White's clock is checked first, so if both are at or below zero the result is 9, a white
        // timeout; 10 is used only when white still has time.
        if (this.GR.whiteTime <= 0){
            this.GR.gameresult = 9;
        }else if (this.GR.blackTime <= 0){
            this.GR.gameresult = 10;
        }

        // Same one-time ending as firebaseUpdated, except the end code always comes from the room
        // result, because the clock has no engine result.
        if (this.GR.gameresult != 0 && !matchEndHandled){
            matchEndHandled = true;
            chushogiOnlineMatch.setProcedureStartFlag(0);
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
                loadAd();
            } else {
                Log.v("Chushogi", "The interstitial ad wasn't ready yet.");
            }
            matchEndReasonFlag = this.GR.gameresult;
            matchEndDialog.show(getFragmentManager(), "");
            ImageButton imagebutton1 = findViewById(R.id.imagebutton1);
            ImageButton imagebutton2 = findViewById(R.id.imagebutton2);
            ImageButton imagebutton6 = findViewById(R.id.imagebutton6);
            imagebutton1.setColorFilter(0);
            imagebutton2.setColorFilter(0);
            imagebutton6.setImageResource(android.R.drawable.ic_menu_directions);
        }
    }

    @Override
    protected void onPause(){
        // Leaving the screen during a running match counts as a loss by disconnection. The rating
        // is recomputed as a loss (-1), saved, a resignation code is written to the room, and both
        // listeners are detached so no further updates arrive.
        super.onPause();
        if (chushogiOnlineMatch.getProcedureStartFlag() == 1){//match end by disconnect, when matching is in progress
            gameEndByDisconnect = true;
            chushogiOnlineMatch.setProcedureStartFlag(0);
            ImageButton imagebutton1 = findViewById(R.id.imagebutton1);
            ImageButton imagebutton2 = findViewById(R.id.imagebutton2);
            ImageButton imagebutton6 = findViewById(R.id.imagebutton6);
            imagebutton1.setColorFilter(0);
            imagebutton2.setColorFilter(0);
            imagebutton6.setImageResource(android.R.drawable.ic_menu_directions);
            // rateCalc takes the result first, then this player's rating and then the opponent's,
            // so white passes white then black and black passes black then white.
            if (GR.DeviceBlackOrWhite == 1){
                GR.DeviceUserRate = GR.rateCalc(-1, GR.localWhitePlayerRate, GR.localBlackPlayerRate);
            }else if (GR.DeviceBlackOrWhite == -1){
                GR.DeviceUserRate = GR.rateCalc(-1, GR.localBlackPlayerRate, GR.localWhitePlayerRate);
            }
            SharedPreferences.Editor editor = GR.dataStore.edit();
            editor.putInt("DeviceUserRate", GR.DeviceUserRate);
            editor.apply();
            // Code 7 marks white's resignation and 8 black's, matching MatchEndDialogFragment. An
            // observer leaves the room result unchanged.
            if (GR.DeviceBlackOrWhite == 1){//I am white
                GR.gameresult = 7;
            }else if (GR.DeviceBlackOrWhite == -1){//I am black
                GR.gameresult = 8;
            }
            GR.writeToDB(GR.DeviceRoomNum);
            GR.detachGameRoomListner();
            GR.detachTimerListner();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Set only by onPause, so the notice appears when the player comes back after the match
        // was ended by leaving; observers get no notice.
        if (gameEndByDisconnect){
            if (GR.DeviceBlackOrWhite != 0){//playing, not observing
                gameEndByDisconnectDialog.show(getFragmentManager(), "");
            }
        }
    }

    /**
     * Requests one interstitial using the ad unit id from resources; the callback keeps the loaded
     * ad, or null on failure, and the ending code checks for null before showing it.
     */
    private void loadAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        String ad_unit_id = getResources().getString(R.string.ad_unit_id);
        InterstitialAd.load(this,ad_unit_id, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });
    }

    @Override
    public void onBackPressed() {//match can not stop during playing
    }

    public void onClick(View view){
        // The editor is created for every click but is applied only by the design toggle.
        SharedPreferences.Editor editor = dataStore.edit();
        switch (view.getId()){
            case R.id.imagebutton1:
                // Stepping back trims the visible history by one situation, only after the match
                // is over and never below the first situation.
                if (chushogiOnlineMatch.getProcedureStartFlag() == 0){//procedure was terminated
                    if (chushogiOnlineMatch.getNumOfSituations() > 1) {
                        chushogiOnlineMatch.setNumOfSituations(chushogiOnlineMatch.getNumOfSituations() - 1);
                        drawmainlayout(-1);
                    }
                }
                break;
            case R.id.imagebutton2:
                if (chushogiOnlineMatch.getProcedureStartFlag() == 0){//procedure was terminated
                    // Stepping forward is allowed while the turn stored at the next index is
                    // nonzero, which the code takes as a recorded situation beyond the one shown.
                    if (chushogiOnlineMatch.getWhichTurn(chushogiOnlineMatch.getNumOfSituations()) != 0){
                        chushogiOnlineMatch.setNumOfSituations(chushogiOnlineMatch.getNumOfSituations() + 1);
                        drawmainlayout(-1);
                    }
                }
                break;
            case R.id.imagebutton3://change board and piece design
                int boarddesigntemp, piecedesigntemp;
                boarddesigntemp = dataStore.getInt("boarddesign", 1);
                piecedesigntemp = dataStore.getInt("piecedesign", 1);
                // Board and piece designs alternate by sign: the stored default 1 becomes -1 on
                // the first press and returns to 1 on the next.
                boarddesigntemp *= -1;
                piecedesigntemp *= -1;
                editor.putInt("boarddesign", boarddesigntemp);
                editor.putInt("piecedesign", piecedesigntemp);
                editor.apply();
                boardView.setchushogiset(boarddesigntemp, piecedesigntemp);
                drawmainlayout(-1);
                break;
            case R.id.imagebutton4:
                // Flipping only changes how the board is drawn; the timer labels follow the same
                // flag on their next update.
                chushogiOnlineMatch.boardFlipFlag *= -1;
                drawmainlayout(-1);
                break;
            case R.id.imagebutton6://back-to-lobby button
                // While a player's match is running, this button resigns and stays on the screen;
                // the written result comes back through the room and ends the match there.
                // Otherwise, as an observer or after the end, it returns to the lobby and closes
                // this activity.
                if (chushogiOnlineMatch.getProcedureStartFlag() == 1 && GR.DeviceBlackOrWhite != 0){
                    //resign while the match is in progress
                    chushogiOnlineMatch.setProcedureStartFlag(0);
                    if (GR.DeviceBlackOrWhite == 1){//I am white
                        GR.gameresult = 7;
                        GR.writeToDB(GR.DeviceRoomNum);
                    }else if (GR.DeviceBlackOrWhite == -1){
                        GR.gameresult = 8;
                        GR.writeToDB(GR.DeviceRoomNum);
                    }
                }else {
                    Intent intent = new Intent(OnlineMatchActivity.this, OnlineLobbyActivity.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy(){
        // The engine is finalized, the sounds released and the room and clock no longer
        // followed before the activity is torn down.
        chushogiOnlineMatch.Chushogifinalize();
        soundPool.release();
        GR.detachGameRoomListner();
        GR.detachTimerListner();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){//set boardview height
        super.onWindowFocusChanged(hasFocus);
        // boardSize 1 marks the width as not yet measured; the first focus change sets it to the
        // layout width and derives a height at 1568/1200 of it. For example, a width of 1080 gives
        // 1080 / 1200 * 1568 = 1411.2, truncated to 1411.
        if (boardView.boardSize == 1){
            boardView.boardSize = linearLayout.getWidth();
            layoutParams = new LinearLayout.LayoutParams(boardView.boardSize, (int)(boardView.boardSize / 1200.0f * 1568.0f));
        }
        // Later focus changes reuse the parameters built on the first one, so the board keeps its
        // size.
        layoutParams.gravity = Gravity.CENTER;
        boardView.setLayoutParams(layoutParams);
        drawmainlayout(-1);
    }

    /**
     * Repaints the board for both player codes with the given override value, then shows the check
     * message when the engine asks for a full redraw (2) and the current situation is in check.
     */
    private void drawmainlayout(int overRideFlag){
        boardView.showCanvas(chushogiOnlineMatch, whitePlayer, blackPlayer, overRideFlag, 0);
        if (chushogiOnlineMatch.getRedrawFlag() == 2) {
            if (chushogiOnlineMatch.isChecked(chushogiOnlineMatch.getNumOfSituations()) != 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.message_check), Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Lets the mover choose between the promoted and unpromoted form of the piece in
     * getTouchmoveFML(6), whose sign gives the side. The choice's absolute code becomes the
     * promotion flag, and the move is then finished exactly as in the touch handler.
     */
    public static class PromotionDialogFragment extends DialogFragment{
        private AlertDialog.Builder alert;
        private AlertDialog dialog;
        private int promotePiece = 0;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(getString(R.string.message_promotion));
            View view = getActivity().getLayoutInflater().inflate(R.layout.promotion_dialog, null);
            // Both previews are 100-by-100 bitmaps; each canvas is scaled by 480 / screen width,
            // so on a 1080-pixel-wide screen the piece images are drawn at about 0.44 of their
            // size.
            Bitmap promotebmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Bitmap staybmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas promotecanvas = new Canvas(promotebmp);
            Canvas staycanvas = new Canvas(staybmp);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            promotecanvas.scale((float) (480.0 / metrics.widthPixels), (float) (480.0 / metrics.widthPixels));
            staycanvas.scale((float) (480.0 / metrics.widthPixels), (float) (480.0 / metrics.widthPixels));
            // Piece images are borrowed from the activity's BoardView, so the previews match the
            // current board and piece design.
            Bitmap senteChunin = ((OnlineMatchActivity)getActivity()).boardView.senteChunin;
            Bitmap goteChunin = ((OnlineMatchActivity)getActivity()).boardView.goteChunin;
            Bitmap senteFuhyou = ((OnlineMatchActivity)getActivity()).boardView.senteFuhyou;
            Bitmap goteFuhyou = ((OnlineMatchActivity)getActivity()).boardView.goteFuhyou;
            Bitmap senteOugyo = ((OnlineMatchActivity)getActivity()).boardView.senteOugyo;
            Bitmap goteOugyo = ((OnlineMatchActivity)getActivity()).boardView.goteOugyo;
            Bitmap senteSyugyo = ((OnlineMatchActivity)getActivity()).boardView.senteSyugyo;
            Bitmap goteSyugyo = ((OnlineMatchActivity)getActivity()).boardView.goteSyugyo;
            Bitmap senteHisya = ((OnlineMatchActivity)getActivity()).boardView.senteHisya;
            Bitmap goteHisya = ((OnlineMatchActivity)getActivity()).boardView.goteHisya;
            Bitmap senteRyuma = ((OnlineMatchActivity)getActivity()).boardView.senteRyuma;
            Bitmap goteRyuma = ((OnlineMatchActivity)getActivity()).boardView.goteRyuma;
            Bitmap senteRyuou = ((OnlineMatchActivity)getActivity()).boardView.senteRyuou;
            Bitmap goteRyuou = ((OnlineMatchActivity)getActivity()).boardView.goteRyuou;
            Bitmap senteHensya = ((OnlineMatchActivity)getActivity()).boardView.senteHensya;
            Bitmap goteHensya = ((OnlineMatchActivity)getActivity()).boardView.goteHensya;
            Bitmap senteKakugyou = ((OnlineMatchActivity)getActivity()).boardView.senteKakugyou;
            Bitmap goteKakugyou = ((OnlineMatchActivity)getActivity()).boardView.goteKakugyou;
            Bitmap senteMouko = ((OnlineMatchActivity)getActivity()).boardView.senteMouko;
            Bitmap goteMouko = ((OnlineMatchActivity)getActivity()).boardView.goteMouko;
            Bitmap senteKirin = ((OnlineMatchActivity)getActivity()).boardView.senteKirin;

            Bitmap goteKirin = ((OnlineMatchActivity)getActivity()).boardView.goteKirin;
            Bitmap senteHouou = ((OnlineMatchActivity)getActivity()).boardView.senteHouou;
            Bitmap goteHouou = ((OnlineMatchActivity)getActivity()).boardView.goteHouou;
            Bitmap senteKyousya = ((OnlineMatchActivity)getActivity()).boardView.senteKyousya;
            Bitmap goteKyousya = ((OnlineMatchActivity)getActivity()).boardView.goteKyousya;
            Bitmap senteMouhyou = ((OnlineMatchActivity)getActivity()).boardView.senteMouhyou;
            Bitmap goteMouhyou = ((OnlineMatchActivity)getActivity()).boardView.goteMouhyou;
            Bitmap senteDousyou = ((OnlineMatchActivity)getActivity()).boardView.senteDousyou;
            Bitmap goteDousyou = ((OnlineMatchActivity)getActivity()).boardView.goteDousyou;
            Bitmap senteGinsyou = ((OnlineMatchActivity)getActivity()).boardView.senteGinsyou;
            Bitmap goteGinsyou = ((OnlineMatchActivity)getActivity()).boardView.goteGinsyou;
            Bitmap senteKinsyou = ((OnlineMatchActivity)getActivity()).boardView.senteKinsyou;
            Bitmap goteKinsyou = ((OnlineMatchActivity)getActivity()).boardView.goteKinsyou;
            Bitmap senteSuizou = ((OnlineMatchActivity)getActivity()).boardView.senteSuizou;
            Bitmap goteSuizou = ((OnlineMatchActivity)getActivity()).boardView.goteSuizou;
            Bitmap senteTokin = ((OnlineMatchActivity)getActivity()).boardView.senteTokin;
            Bitmap goteTokin = ((OnlineMatchActivity)getActivity()).boardView.goteTokin;
            Bitmap senteHoncho = ((OnlineMatchActivity)getActivity()).boardView.senteHoncho;
            Bitmap goteHoncho = ((OnlineMatchActivity)getActivity()).boardView.goteHoncho;
            Bitmap senteHigyu = ((OnlineMatchActivity)getActivity()).boardView.senteHigyu;
            Bitmap goteHigyu = ((OnlineMatchActivity)getActivity()).boardView.goteHigyu;
            Bitmap senteKakuou = ((OnlineMatchActivity)getActivity()).boardView.senteKakuou;
            Bitmap goteKakuou = ((OnlineMatchActivity)getActivity()).boardView.goteKakuou;
            Bitmap senteHizyu = ((OnlineMatchActivity)getActivity()).boardView.senteHizyu;
            Bitmap goteHizyu = ((OnlineMatchActivity)getActivity()).boardView.goteHizyu;
            Bitmap senteKeigei = ((OnlineMatchActivity)getActivity()).boardView.senteKeigei;
            Bitmap goteKeigei = ((OnlineMatchActivity)getActivity()).boardView.goteKeigei;
            Bitmap senteHiroku = ((OnlineMatchActivity)getActivity()).boardView.senteHiroku;
            Bitmap goteHiroku = ((OnlineMatchActivity)getActivity()).boardView.goteHiroku;
            Bitmap senteHakku = ((OnlineMatchActivity)getActivity()).boardView.senteHakku;
            Bitmap goteHakku = ((OnlineMatchActivity)getActivity()).boardView.goteHakku;
            Bitmap senteTaishi = ((OnlineMatchActivity)getActivity()).boardView.senteTaishi;
            Bitmap goteTaishi = ((OnlineMatchActivity)getActivity()).boardView.goteTaishi;
            Bitmap senteNarisuizou = ((OnlineMatchActivity)getActivity()).boardView.senteNarisuizou;
            Bitmap goteNarisuizou = ((OnlineMatchActivity)getActivity()).boardView.goteNarisuizou;
            Bitmap senteNarihisya = ((OnlineMatchActivity)getActivity()).boardView.senteNarihisya;
            Bitmap goteNarihisya = ((OnlineMatchActivity)getActivity()).boardView.goteNarihisya;
            Bitmap senteNariryuou = ((OnlineMatchActivity)getActivity()).boardView.senteNariryuou;
            Bitmap goteNariryuou = ((OnlineMatchActivity)getActivity()).boardView.goteNariryuou;
            Bitmap senteNarishishi = ((OnlineMatchActivity)getActivity()).boardView.senteNarishishi;
            Bitmap goteNarishishi = ((OnlineMatchActivity)getActivity()).boardView.goteNarishishi;
            Bitmap senteNariryuma = ((OnlineMatchActivity)getActivity()).boardView.senteNariryuma;
            Bitmap goteNariryuma = ((OnlineMatchActivity)getActivity()).boardView.goteNariryuma;
            Bitmap senteNarihonou = ((OnlineMatchActivity)getActivity()).boardView.senteNarihonou;
            Bitmap goteNarihonou = ((OnlineMatchActivity)getActivity()).boardView.goteNarihonou;
            Bitmap senteNarikakugyou = ((OnlineMatchActivity)getActivity()).boardView.senteNarikakugyou;
            Bitmap goteNarikakugyou = ((OnlineMatchActivity)getActivity()).boardView.goteNarikakugyou;
            Bitmap senteNariougyo = ((OnlineMatchActivity)getActivity()).boardView.senteNariougyo;
            Bitmap goteNariougyo = ((OnlineMatchActivity)getActivity()).boardView.goteNariougyo;
            Bitmap senteNarisyugyo = ((OnlineMatchActivity)getActivity()).boardView.senteNarisyugyo;
            Bitmap goteNarisyugyo = ((OnlineMatchActivity)getActivity()).boardView.goteNarisyugyo;

            ImageView pimageview = view.findViewById(R.id.promoteimageview);
            // Maps the moving piece code to its promoted code, keeping the sign for the side; for
            // example, 2 becomes 22 and -2 becomes -22. A code with no branch leaves promotePiece
            // at 0 and the preview blank.
            if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 1) {
                promotecanvas.drawBitmap(senteNarisuizou, 0, 0, null);
                promotePiece = 31;
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -1) {
                promotecanvas.drawBitmap(goteNarisuizou, 0, 0, null);
                promotePiece = -31;
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 2) {
                promotecanvas.drawBitmap(senteTokin, 0, 0, null);
                promotePiece = 22;
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -2) {
                promotecanvas.drawBitmap(goteTokin, 0, 0, null);
                promotePiece = -22;
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 3) {
                promotecanvas.drawBitmap(senteHoncho, 0, 0, null);
                promotePiece = 23;
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -3) {
                promotecanvas.drawBitmap(goteHoncho, 0, 0, null);
                promotePiece = -23;
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 4) {
                promotecanvas.drawBitmap(senteHigyu, 0, 0, null);
                promotePiece = 24;
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -4) {
                promotecanvas.drawBitmap(goteHigyu, 0, 0, null);
                promotePiece = -24;
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 5) {
                promotecanvas.drawBitmap(senteNariryuou, 0, 0, null);
                promotePiece = 33;
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -5) {
                promotecanvas.drawBitmap(goteNariryuou, 0, 0, null);
                promotePiece = -33;
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 6) {
                promotecanvas.drawBitmap(senteKakuou, 0, 0, null);
                promotePiece = 25;
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -6) {
                promotecanvas.drawBitmap(goteKakuou, 0, 0, null);
                promotePiece = -25;
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 7) {
                promotecanvas.drawBitmap(senteHizyu, 0, 0, null);
                promotePiece = 26;
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -7) {
                promotecanvas.drawBitmap(goteHizyu, 0, 0, null);
                promotePiece = -26;
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 10) {
                promotecanvas.drawBitmap(senteKeigei, 0, 0, null);
                promotePiece = 27;
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -10) {
                promotecanvas.drawBitmap(goteKeigei, 0, 0, null);
                promotePiece = -27;
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 11) {
                promotecanvas.drawBitmap(senteNariryuma, 0, 0, null);
                promotePiece = 35;
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -11) {
                promotecanvas.drawBitmap(goteNariryuma, 0, 0, null);
                promotePiece = -35;
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 12) {
                promotecanvas.drawBitmap(senteHiroku, 0, 0, null);
                promotePiece = 28;
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -12) {
                promotecanvas.drawBitmap(goteHiroku, 0, 0, null);
                promotePiece = -28;
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 13) {
                promotecanvas.drawBitmap(senteNarishishi, 0, 0, null);
                promotePiece = 34;
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -13) {
                promotecanvas.drawBitmap(goteNarishishi, 0, 0, null);
                promotePiece = -34;
            }
            else if (((OnlineMatchActivity) getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 14) {
                promotecanvas.drawBitmap(senteNarihonou, 0, 0, null);
                promotePiece = 36;
            }
            else if (((OnlineMatchActivity) getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -14) {
                promotecanvas.drawBitmap(goteNarihonou, 0, 0, null);
                promotePiece = -36;
            }
            else if (((OnlineMatchActivity) getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 15) {
                promotecanvas.drawBitmap(senteHakku, 0, 0, null);
                promotePiece = 29;
            }
            else if (((OnlineMatchActivity) getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -15) {
                promotecanvas.drawBitmap(goteHakku, 0, 0, null);
                promotePiece = -29;
            }
            else if (((OnlineMatchActivity) getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 16) {
                promotecanvas.drawBitmap(senteNarikakugyou, 0, 0, null);
                promotePiece = 37;
            }
            else if (((OnlineMatchActivity) getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -16) {
                promotecanvas.drawBitmap(goteNarikakugyou, 0, 0, null);
                promotePiece = -37;
            }
            else if (((OnlineMatchActivity) getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 17) {
                promotecanvas.drawBitmap(senteNariougyo, 0, 0, null);
                promotePiece = 38;
            }
            else if (((OnlineMatchActivity) getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -17) {
                promotecanvas.drawBitmap(goteNariougyo, 0, 0, null);
                promotePiece = -38;
            }
            else if (((OnlineMatchActivity) getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 18) {
                promotecanvas.drawBitmap(senteNarisyugyo, 0, 0, null);
                promotePiece = 39;
            }
            else if (((OnlineMatchActivity) getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -18) {
                promotecanvas.drawBitmap(goteNarisyugyo, 0, 0, null);
                promotePiece = -39;
            }
            else if (((OnlineMatchActivity) getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 19) {
                promotecanvas.drawBitmap(senteNarihisya, 0, 0, null);
                promotePiece = 32;
            }
            else if (((OnlineMatchActivity) getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -19) {
                promotecanvas.drawBitmap(goteNarihisya, 0, 0, null);
                promotePiece = -32;
            }
            else if (((OnlineMatchActivity) getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 21) {
                promotecanvas.drawBitmap(senteTaishi, 0, 0, null);
                promotePiece = 30;
            }
            else if (((OnlineMatchActivity) getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -21) {
                promotecanvas.drawBitmap(goteTaishi, 0, 0, null);
                promotePiece = -30;
            }
            pimageview.setImageBitmap(promotebmp);
            // Promoting passes the unsigned promoted code, for example 22 for a piece code of 2 or
            // -2. The dialog is dismissed before the move is re-run, and the resulting board and
            // turn are copied and written like an ordinary move.
            pimageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.setPromotionFlag(Math.abs(promotePiece));
                    getDialog().dismiss();
                    ((OnlineMatchActivity)getActivity()).matchEndReasonFlag = ((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.gameProcedure(3, 3);
                    for (int i = 0; i < 12; i++) {
                        for (int j = 0; j < 12; j++) {
                            ((OnlineMatchActivity)getActivity()).GR.boardinfo[i][j] = ((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getPieceOnBoard(((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getNumOfSituations() - 1, i + 2, j + 2);
                        }
                    }
                    ((OnlineMatchActivity)getActivity()).GR.whichTurn = ((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getWhichTurn(((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getNumOfSituations() - 1);
                    ((OnlineMatchActivity)getActivity()).GR.writeToDB(((OnlineMatchActivity)getActivity()).GR.DeviceRoomNum);
                    ((OnlineMatchActivity)getActivity()).drawmainlayout(0);
                }
            });
            ImageView simageview = view.findViewById(R.id.stayimageview);
            // Same piece codes as above, but the preview shows the piece unchanged.
            if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 1) {
                staycanvas.drawBitmap(senteChunin, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -1) {
                staycanvas.drawBitmap(goteChunin, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 2) {
                staycanvas.drawBitmap(senteFuhyou, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -2) {
                staycanvas.drawBitmap(goteFuhyou, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 3) {
                staycanvas.drawBitmap(senteOugyo, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -3) {
                staycanvas.drawBitmap(goteOugyo, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 4) {
                staycanvas.drawBitmap(senteSyugyo, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -4) {
                staycanvas.drawBitmap(goteSyugyo, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 5) {
                staycanvas.drawBitmap(senteHisya, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -5) {
                staycanvas.drawBitmap(goteHisya, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 6) {
                staycanvas.drawBitmap(senteRyuma, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -6) {
                staycanvas.drawBitmap(goteRyuma, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 7) {
                staycanvas.drawBitmap(senteRyuou, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -7) {
                staycanvas.drawBitmap(goteRyuou, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 10) {
                staycanvas.drawBitmap(senteHensya, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -10) {
                staycanvas.drawBitmap(goteHensya, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 11) {
                staycanvas.drawBitmap(senteKakugyou, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -11) {
                staycanvas.drawBitmap(goteKakugyou, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 12) {
                staycanvas.drawBitmap(senteMouko, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -12) {
                staycanvas.drawBitmap(goteMouko, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 13) {
                staycanvas.drawBitmap(senteKirin, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -13) {
                staycanvas.drawBitmap(goteKirin, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 14) {
                staycanvas.drawBitmap(senteHouou, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -14) {
                staycanvas.drawBitmap(goteHouou, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 15) {
                staycanvas.drawBitmap(senteKyousya, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -15) {
                staycanvas.drawBitmap(goteKyousya, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 16) {
                staycanvas.drawBitmap(senteMouhyou, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -16) {
                staycanvas.drawBitmap(goteMouhyou, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 17) {
                staycanvas.drawBitmap(senteDousyou, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -17) {
                staycanvas.drawBitmap(goteDousyou, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 18) {
                staycanvas.drawBitmap(senteGinsyou, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -18) {
                staycanvas.drawBitmap(goteGinsyou, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 19) {
                staycanvas.drawBitmap(senteKinsyou, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -19) {
                staycanvas.drawBitmap(goteKinsyou, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == 21) {
                staycanvas.drawBitmap(senteSuizou, 0, 0, null);
            }
            else if (((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6) == -21) {
                staycanvas.drawBitmap(goteSuizou, 0, 0, null);
            }
            simageview.setImageBitmap(staybmp);
            // Staying passes the piece's own unsigned code, for example 2 for -2, so gameProcedure
            // finishes the move without promotion.
            simageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.setPromotionFlag(Math.abs(((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getTouchmoveFML(6)));
                    getDialog().dismiss();
                    ((OnlineMatchActivity)getActivity()).matchEndReasonFlag = ((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.gameProcedure(3, 3);
                    for (int i = 0; i < 12; i++) {
                        for (int j = 0; j < 12; j++) {
                            ((OnlineMatchActivity)getActivity()).GR.boardinfo[i][j] = ((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getPieceOnBoard(((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getNumOfSituations() - 1, i + 2, j + 2);
                        }
                    }
                    ((OnlineMatchActivity)getActivity()).GR.whichTurn = ((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getWhichTurn(((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.getNumOfSituations() - 1);
                    ((OnlineMatchActivity)getActivity()).GR.writeToDB(((OnlineMatchActivity)getActivity()).GR.DeviceRoomNum);
                    ((OnlineMatchActivity)getActivity()).drawmainlayout(0);
                }
            });
            alert.setView(view);
            dialog = alert.create();
            dialog.show();
            // The dialog cannot be cancelled, so the pending move is always finished by one of the
            // two choices.
            setCancelable(false);
            return dialog;
        }
    }

    /**
     * Shows the reason the match ended, plays the win, loss or draw sound, and stores the device
     * player's new rating. It reads the end code and side from the activity when the dialog is
     * built.
     */
    public static class MatchEndDialogFragment extends DialogFragment{
        private AlertDialog.Builder alert;
        private AlertDialog dialog;
        private StringBuilder strb;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            alert = new AlertDialog.Builder(getActivity());
            strb = new StringBuilder();
            View view = getActivity().getLayoutInflater().inflate(R.layout.matchend_dialog, null);
            ImageView imageview1 = view.findViewById(R.id.geimageview);
            // winflag is 1 for a device win, -1 for a loss and 0 otherwise, derived from the end
            // code and DeviceBlackOrWhite. For example, code 7 (white resigned) with the device as
            // white gives 1 * -1 = -1, a loss; code 9 (white timed out) with the device as black
            // gives -1 * -1 = 1, a win.
            int winflag = 0;

            switch (((OnlineMatchActivity)getActivity()).matchEndReasonFlag){
                // Codes 1, 7 and 9 are white's losses, so winflag is the device side negated;
                // codes 2, 8 and 10 are black's losses, so winflag is the side itself. Codes 3 to
                // 6 leave winflag at 0.
                case 1:
                    imageview1.setImageResource(R.mipmap.ic_launcher);
                    strb.append(getString(R.string.message_black_checkmate));
                    winflag = ((OnlineMatchActivity)getActivity()).GR.DeviceBlackOrWhite * -1;
                    imageview1.setImageResource(R.mipmap.gameend1);
                    break;
                case 2:
                    imageview1.setImageResource(R.mipmap.ic_launcher);
                    strb.append(getString(R.string.message_white_checkmate));
                    winflag = ((OnlineMatchActivity)getActivity()).GR.DeviceBlackOrWhite;
                    imageview1.setImageResource(R.mipmap.gameend2);
                    break;
                case 3:
                    imageview1.setImageResource(R.mipmap.ic_launcher);
                    strb.append(getString(R.string.message_stalemate));
                    imageview1.setImageResource(R.mipmap.gameend3);
                    break;
                case 4:
                    imageview1.setImageResource(R.mipmap.ic_launcher);
                    strb.append(getString(R.string.message_threefold_repetition));
                    imageview1.setImageResource(R.mipmap.gameend4);
                    break;
                case 5:
                    imageview1.setImageResource(R.mipmap.ic_launcher);
                    strb.append(getString(R.string.message_draw_count_zero));
                    imageview1.setImageResource(R.mipmap.gameend5);
                    break;
                case 6:
                    imageview1.setImageResource(R.mipmap.ic_launcher);
                    strb.append("Count down start.");
                    imageview1.setImageResource(R.mipmap.gameend6);
                    break;
                case 7:
                    imageview1.setImageResource(R.mipmap.ic_launcher);
                    strb.append(getString(R.string.message_white_resigned));
                    winflag = ((OnlineMatchActivity)getActivity()).GR.DeviceBlackOrWhite * -1;
                    imageview1.setImageResource(R.mipmap.gameend6);
                    break;
                case 8:
                    imageview1.setImageResource(R.mipmap.ic_launcher);
                    strb.append(getString(R.string.message_black_resigned));
                    winflag = ((OnlineMatchActivity)getActivity()).GR.DeviceBlackOrWhite;
                    imageview1.setImageResource(R.mipmap.gameend5);
                    break;
                case 9:
                    imageview1.setImageResource(R.mipmap.ic_launcher);
                    strb.append(getString(R.string.message_white_timeout));
                    winflag = ((OnlineMatchActivity)getActivity()).GR.DeviceBlackOrWhite * -1;
                    imageview1.setImageResource(R.mipmap.gameend4);
                    break;
                case 10:
                    imageview1.setImageResource(R.mipmap.ic_launcher);
                    strb.append(getString(R.string.message_black_timeout));
                    winflag = ((OnlineMatchActivity)getActivity()).GR.DeviceBlackOrWhite;
                    imageview1.setImageResource(R.mipmap.gameend3);
                    break;
                default:
                    break;
            }

            if (winflag == 1){//win
                if (((OnlineMatchActivity)getActivity()).soundflag) {
                    ((OnlineMatchActivity)getActivity()).soundPool.play(((OnlineMatchActivity)getActivity()).soundWin, 1.0f, 1.0f, 0, 0, 1.0f);
                }
            }else if (winflag == -1){//lost
                if (((OnlineMatchActivity)getActivity()).soundflag) {
                    ((OnlineMatchActivity)getActivity()).soundPool.play(((OnlineMatchActivity)getActivity()).soundLost, 1.0f, 1.0f, 0, 0, 1.0f);
                }
            }else {//draw
                if (((OnlineMatchActivity)getActivity()).soundflag) {
                    ((OnlineMatchActivity)getActivity()).soundPool.play(((OnlineMatchActivity)getActivity()).soundDraw, 1.0f, 1.0f, 0, 0, 1.0f);
                }
            }
            // The rating changes only for a side that played; the stored value is saved under
            // "DeviceUserRate" in GR's preferences either way.
            if (((OnlineMatchActivity)getActivity()).GR.DeviceBlackOrWhite == 1){
                ((OnlineMatchActivity)getActivity()).GR.DeviceUserRate = ((OnlineMatchActivity)getActivity()).GR.rateCalc(winflag, ((OnlineMatchActivity)getActivity()).GR.localWhitePlayerRate, ((OnlineMatchActivity)getActivity()).GR.localBlackPlayerRate);
            }else if (((OnlineMatchActivity)getActivity()).GR.DeviceBlackOrWhite == -1){
                ((OnlineMatchActivity)getActivity()).GR.DeviceUserRate = ((OnlineMatchActivity)getActivity()).GR.rateCalc(winflag, ((OnlineMatchActivity)getActivity()).GR.localBlackPlayerRate, ((OnlineMatchActivity)getActivity()).GR.localWhitePlayerRate);
            }
            SharedPreferences.Editor editor = ((OnlineMatchActivity)getActivity()).GR.dataStore.edit();
            editor.putInt("DeviceUserRate", ((OnlineMatchActivity)getActivity()).GR.DeviceUserRate);
            editor.apply();
            alert.setMessage(strb.toString()).setPositiveButton(getString(R.string.button_close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    ((OnlineMatchActivity)getActivity()).chushogiOnlineMatch.setProcedureStartFlag(0);
                }
            });
            alert.setView(view);
            dialog = alert.create();
            dialog.show();
            return dialog;
        }
    }

    /**
     * One-button notice shown by onResume after onPause ended a running match; closing only
     * dismisses it.
     */
    public static class gameEndByDisconnectDialogFragment extends DialogFragment{
        private AlertDialog.Builder alert;
        private AlertDialog dialog;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            alert = new AlertDialog.Builder(getActivity());
            alert.setTitle("").setMessage(getString(R.string.message_disconnected)).setPositiveButton(getString(R.string.button_close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            dialog = alert.create();
            dialog.show();
            return dialog;
        }
    }
}
