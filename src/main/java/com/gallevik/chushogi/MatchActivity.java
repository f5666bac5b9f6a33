/*
 * Runs one match screen around a Chushogi object: BoardView draws it and takes taps, four dialog
 * fragments start, promote, resume and end play, and an optional Bluetooth link, sound effects and
 * interstitial ads sit around it. A runnable on the main-thread Handler polls the match every 80
 * ms. Each tick calls gameProcedure, sends or redraws Bluetooth state, opens the promotion or
 * match-end dialog, and saves the newest position to SharedPreferences whenever a redraw is
 * pending. Taps go through BoardView.boardTouched. Buttons and dialogs mostly change shared state
 * that the next tick or drawmainlayout picks up: the procedure start flag, player codes, flip and
 * redraw flags, or the whole chushogiMatch object. Play stays idle until the start dialog shown at
 * the end of onCreate sets the procedure start flag to 1, and the loop stops when onDestroy or
 * goBackMain removes the runnable.
 */
package com.gallevik.chushogi;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Random;

public class MatchActivity extends AppCompatActivity {
    /**
     * Public so the nested dialog fragments can reach it through getActivity(). The start and
     * match-end dialogs replace it with a new Chushogi, so a reference kept across one of those
     * dialogs may point to the discarded match.
     */
    public Chushogi chushogiMatch;
    /**
     * Draws the match and turns taps into moves; it also supplies the piece bitmaps the promotion
     * dialog draws. onWindowFocusChanged treats a boardSize of 1 as not yet measured.
     */
    private BoardView boardView;
    private LinearLayout linearLayout;
    private LinearLayout.LayoutParams layoutParams;
    private TextView textView;
    /**
     * The "Options" preferences. They hold the sound flag, the board and piece design values, and
     * the saved match (board cells per situation, situation count, both player codes) that the
     * start dialog's continue button reads back.
     */
    private SharedPreferences dataStore;
    private Handler handler;
    private Runnable runnable;
    /**
     * Player codes, passed to gameProcedure and showCanvas. The touch handler accepts taps only
     * for a side whose code is 3, and both start at 3. The start dialog gives the other side 1 or
     * 4 to 6, and the Bluetooth host and guest give the opposite side 8.
     */
    private int whitePlayer, blackPlayer;
    /**
     * Result of the latest gameProcedure call. 0, 6 and -1 keep the match going and any other
     * value ends it; MatchEndDialogFragment reads this field to choose its picture, text and
     * sound.
     */
    private int matchEndReasonFlag;

    /**
     * Each fragment is created once in onCreate and shown again whenever needed, so instance
     * fields such as promotePiece keep their values between showings.
     */
    private DialogFragment promotionDialog, matchEndDialog, restartDialog, matchStartDialog;

    /**
     * Read once in onCreate from the "sound" preference, defaulting to false; only the match-end
     * dialog checks it before playing a sample.
     */
    private boolean soundflag;
    private SoundPool soundPool;
    /**
     * Sample ids returned by SoundPool.load in onCreate and played by the match-end dialog.
     */
    private int soundWin, soundLost, soundDraw;

    /**
     * Built only when the device reports a Bluetooth adapter. Every use is either guarded by
     * bluetoothSupportFlag == 1 or reached through startBluetoothFlag, which is set only when that
     * flag is 1.
     */
    private Bluetooth mBt;
    /**
     * mCandidateServers backs the guest's device picker and is cleared before each search.
     * mServers records each chosen device once, checked with getPosition before adding.
     */
    private ArrayAdapter<String> mCandidateServers;
    private ArrayAdapter<String> mServers;

    /**
     * Set to 1 by the start dialog when Bluetooth play is chosen on a supported device. The next
     * tick calls startBlueTooth, which resets it so the host/guest prompt opens once per choice.
     */
    private int startBluetoothFlag;

    /**
     * 1 when BluetoothAdapter.getDefaultAdapter() returned an adapter, otherwise 0; mBt and both
     * adapters exist only in the 1 case.
     */
    private int bluetoothSupportFlag;

    /**
     * The next loaded interstitial or null. Only loadAd's callbacks set it, asynchronously, so it
     * can stay null through several checks while a load is in flight.
     */
    private InterstitialAd mInterstitialAd;

    private StringBuilder messageBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_match);

        // Fresh match for this screen; the start and match-end dialogs later swap this field for
        // new instances.
        chushogiMatch = new Chushogi();

        matchEndDialog = new MatchEndDialogFragment();
        promotionDialog = new PromotionDialogFragment();
        restartDialog = new restartDialogFragment();
        matchStartDialog = new MatchStartDialogFragment();

        linearLayout = findViewById(R.id.linearlayout1);
        boardView = findViewById(R.id.boardview1);

        textView = findViewById(R.id.textview1);

        AssetManager assetManager = getAssets();
        // Hands the asset manager and three asset names to the match before the first tick can
        // call gameProcedure.
        chushogiMatch.setAssetsData(assetManager, "AI_character_0", "AI_character_1", "AI_character_2");

        // Both sides start at code 3 and the procedure start flag at 0, so no game step runs until
        // a dialog sets the flag to 1. boardFlipFlag 1 is the orientation used whenever black is
        // not the only code-3 side.
        whitePlayer = 3;
        blackPlayer = 3;
        chushogiMatch.possibleMoveMaskFlag = 0;
        chushogiMatch.boardFlipFlag = 1;
        chushogiMatch.setProcedureStartFlag(0);

        // Game-usage attributes, and at most three samples playing at once for the three match-end
        // sounds loaded just below.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(3)
                .build();

        soundWin = soundPool.load(this, R.raw.people_stadium_cheer1, 1);
        soundLost = soundPool.load(this, R.raw.people_stadium_cheer2, 1);
        soundDraw = soundPool.load(this, R.raw.people_performance_cheer2, 1);
        // The listener only logs each sample id and load status; nothing waits for loading to
        // finish.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status){
                Log.d("debug", "sampleId=" + sampleId);
                Log.d("debug", "status=" + status);
            }
        });

        dataStore = getSharedPreferences("Options", MODE_PRIVATE);
        // Sound is off unless the preference was saved as true.
        soundflag = dataStore.getBoolean("sound", false);

        // A null default adapter means no Bluetooth, and the Bluetooth objects are then never
        // built.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            bluetoothSupportFlag = 0;
        } else {
            bluetoothSupportFlag = 1;

            mCandidateServers = new ArrayAdapter<String>(MatchActivity.this, android.R.layout.simple_list_item_1);
            mServers = new ArrayAdapter<String>(MatchActivity.this, android.R.layout.simple_list_item_1);

            // The two adapters are shared with the Bluetooth object, which receives them here.
            mBt = new Bluetooth(this, mCandidateServers, mServers);
        }

        startBluetoothFlag = 0;

        // The no-argument Handler binds to the current looper; onCreate runs on the main thread,
        // so every tick and every dialog it shows run there too.
        handler = new Handler();
        runnable = new Runnable() {

            @Override
            public void run() {
                try {

                    // Advances the match by one step for the current player codes; the result
                    // drives the Bluetooth, dialog and redraw branches that follow.
                    matchEndReasonFlag = chushogiMatch.gameProcedure(whitePlayer, blackPlayer);

                    if (bluetoothSupportFlag == 1) {
                        // A -1 result together with a received Bluetooth message while connected
                        // clears the message flag and redraws, showing the opponent's move.
                        // mBt.isConnected() is reached only inside the bluetoothSupportFlag check,
                        // so mBt is never null here.
                        if (matchEndReasonFlag == -1 && chushogiMatch.blueToothMessageReceived == 1 && mBt.isConnected() == true) {
                            chushogiMatch.blueToothMessageReceived = 0;

                            Log.v("Chushogi", "matchEndReasonFlag=" + matchEndReasonFlag);

                            drawmainlayout(matchEndReasonFlag);

                        } else if (matchEndReasonFlag != -1 && mBt.isConnected() == true) {
                            // Any other result while connected sends the newest situation as one
                            // comma-separated string. It holds 144 board cells, then values 1 to 9
                            // of getMiddleLastMoveAndElse, then value 10 with no trailing comma:
                            // 154 fields and 153 commas.
                            String message = "";
                            String message2;

                            // Rows and columns run 0 to 11 but are read at an offset of 2, so
                            // cells 2 to 13 of the board array go out row by row. For example jj =
                            // 0, ii = 11 reads cell (2, 13). getNumOfSituations() - 1 is the
                            // newest situation's index.
                            for (int jj = 0; jj < 12; jj++) {
                                for (int ii = 0; ii < 12; ii++) {
                                    message2 = "" + chushogiMatch.getPieceOnBoard(chushogiMatch.getNumOfSituations() - 1, jj + 2, ii + 2);
                                    message = message + message2 + ",";
                                }
                            }

                            for (int ii = 0; ii < 9; ii++) {
                                message2 = "" + chushogiMatch.getMiddleLastMoveAndElse(chushogiMatch.getNumOfSituations() - 1, ii + 1);
                                message = message + message2 + ",";
                            }

                            message2 = "" + chushogiMatch.getMiddleLastMoveAndElse(chushogiMatch.getNumOfSituations() - 1, 10);
                            message = message + message2;

                            // Sends on every tick that reaches this branch with a result other
                            // than -1.
                            mBt.sendMessage(message);

                            Log.v("Chushogi", "ブルートゥースに接続済み、かつ、動きあり。");

                        }
                    }

                    // Only while the match goes on is a pending promotion handled. Flag 100 opens
                    // the dialog and is moved to 101 at once, so the next tick 80 ms later does
                    // not open it again while the player chooses.
                    if (matchEndReasonFlag == 0 || matchEndReasonFlag == 6 || matchEndReasonFlag == -1) {
                        if (chushogiMatch.getPromotionFlag() == 100) {
                            promotionDialog.show(getFragmentManager(), "");
                            chushogiMatch.setPromotionFlag(101);
                        }
                    } else {
                        // An ending result drops the start flag to 0. It shows an interstitial if
                        // one is loaded and requests the next one, then opens the match-end
                        // dialog.
                        chushogiMatch.setProcedureStartFlag(0);

                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(MatchActivity.this);
                            // An interstitial object is shown once, so a fresh load is started
                            // straight after showing.
                            loadAd();
                        } else {
                            Log.v("Chushogi", "The interstitial ad wasn't ready yet.");
                        }

                        matchEndDialog.show(getFragmentManager(), "");
                    }

                    // The redraw flag is consumed here. drawmainlayout must run before the flag is
                    // reset to 0, because it checks for flag 2 to decide on the check toast.
                    if (chushogiMatch.getRedrawFlag() != 0) {
                        drawmainlayout(matchEndReasonFlag);
                        chushogiMatch.setRedrawFlag(0);

                        SharedPreferences.Editor editor;
                        editor = dataStore.edit();

                        // Saves only the newest situation, under keys board<n-1>-<row>-<col>. With
                        // 5 situations the keys run from board4-0-0 to board4-11-11, and earlier
                        // situations keep what earlier redraws stored. Row and column are saved
                        // 0-based while the cells are read at offset 2.
                        for (int jj = 0; jj < 12; jj++) {
                            for (int ii = 0; ii < 12; ii++) {
                                editor.putInt("board" + (chushogiMatch.getNumOfSituations() - 1)
                                        + "-" + (jj) + "-" + (ii), chushogiMatch.getPieceOnBoard(chushogiMatch.getNumOfSituations() - 1, jj + 2, ii + 2));
                            }
                        }

                        // The situation count and both player codes let the continue button
                        // rebuild the match and its sides later.
                        editor.putInt("numofsituation", chushogiMatch.getNumOfSituations());
                        editor.putInt("whiteplayer", whitePlayer);
                        editor.putInt("blackplayer", blackPlayer);

                        // apply writes in the background, so the tick does not wait on storage.
                        editor.apply();

                    }

                    // Runs on the tick after the start dialog sets the flag, outside that dialog's
                    // click handler, and opens the host/guest prompt.
                    if (startBluetoothFlag == 1) {
                        startBlueTooth();
                    }

                } catch (Exception e) {
                    Log.v("SmartMakruk", "オイオイ、MatchActivityがエラー吐いてンゼ");
                    e.printStackTrace();
                }
                // The repost follows the try block, so an exception thrown in this tick does not
                // end the 80 ms polling loop. Nothing else in this class posts the runnable after
                // onCreate.
                handler.postDelayed(this, 80);
            }
        };
        // The first tick runs as soon as the main thread is free, and each tick re-posts itself.
        handler.post(runnable);

        boardView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Only ACTION_DOWN is acted on, and returning false leaves the event unconsumed.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                    //ゲーム開始状態の場合
                    if (chushogiMatch.getProcedureStartFlag() == 0) {

                        //盤面作業中の場合
                        if (chushogiMatch.getWhichTurn(chushogiMatch.getNumOfSituations()) != 0) {

                            // With play stopped and getWhichTurn non-zero at the index past the
                            // current count (the same test the forward button uses), a tap asks
                            // before resuming from the situation on screen. Otherwise the tap
                            // restarts the procedure directly and shows a toast.
                            restartDialog.show(getFragmentManager(), "");

                        } else {

                            //マッチ開始待機状態から盤面作業中に自動で遷移する
                            chushogiMatch.setProcedureStartFlag(1);

                            Toast.makeText(getApplicationContext(), getString(R.string.message_restart), Toast.LENGTH_SHORT).show();
                        }

                        //ゲーム中の場合
                    } else {
                        // && binds tighter than ||. A tap is passed on only when white is code 3
                        // and turn value 1 is to move, or black is code 3 and turn value -1 is to
                        // move, so taps during a code-1 or code-8 side's turn are ignored.
                        if (whitePlayer == 3 && chushogiMatch.getWhichTurn(chushogiMatch.getNumOfSituations() - 1) == 1 || blackPlayer == 3 && chushogiMatch.getWhichTurn(chushogiMatch.getNumOfSituations() - 1) == -1) {
                            // Any boardTouched result other than 1 triggers a redraw with sound
                            // type 7.
                            if (boardView.boardTouched(chushogiMatch, (int) motionEvent.getX(), (int) motionEvent.getY()) != 1) {
                                drawmainlayout(7);
                            }
                        }
                    }
                }
                return false;
            }
        });

        // The ad SDK is initialised with an empty completion listener, and the first interstitial
        // request follows at once.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        loadAd();

        // The start dialog opens on every launch; until its OK or continue button runs, the
        // procedure start flag stays 0 and ticks do not advance play.
        matchStartDialog.show(getFragmentManager(), "");

    }

    /**
     * Requests one interstitial for the unit id in the string resources. The callback later stores
     * the ad on success or null on failure. Callers never wait for it, so a new ad can only be
     * shown on a later check.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getResources().getString(R.string.ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * The back key does nothing here; this class leaves the screen through goBackMain, reached
     * from imagebutton6.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Handles the toolbar buttons by view id. Both history buttons first set the procedure start
     * flag to 0, so browsing pauses play until a board tap or the restart dialog resumes it.
     */
    public void onClick(View view) {

        SharedPreferences.Editor editor;
        int boarddesign, piecedesign;

        editor = dataStore.edit();

        switch (view.getId()) {
            case R.id.imagebutton1:
                chushogiMatch.setProcedureStartFlag(0);
                // Steps back one situation but never below 1; with a single situation the tap only
                // pauses.
                if (chushogiMatch.getNumOfSituations() > 1) {
                    chushogiMatch.setNumOfSituations(chushogiMatch.getNumOfSituations() - 1);
                    drawmainlayout(-1);
                }
                break;
            case R.id.imagebutton2:
                chushogiMatch.setProcedureStartFlag(0);
                // Steps forward only while getWhichTurn is non-zero at the index past the current
                // count; where it is 0 the tap only pauses.
                if (chushogiMatch.getWhichTurn(chushogiMatch.getNumOfSituations()) != 0) {
                    chushogiMatch.setNumOfSituations(chushogiMatch.getNumOfSituations() + 1);
                    drawmainlayout(-1);
                }
                break;
            case R.id.imagebutton3:

                // Both design values default to 1 and flip sign on each tap, so the first tap
                // stores -1 and the next stores 1 again. They are saved before BoardView receives
                // them and the board is redrawn.
                boarddesign = dataStore.getInt("boarddesign", 1);
                piecedesign = dataStore.getInt("piecedesign", 1);

                boarddesign = boarddesign * -1;
                piecedesign = piecedesign * -1;

                editor.putInt("boarddesign", boarddesign);
                editor.putInt("piecedesign", piecedesign);

                editor.apply();

                boardView.setchushogiset(boarddesign, piecedesign);
                drawmainlayout(-1);

                break;
            case R.id.imagebutton4:
                // Flips the orientation between 1 and -1, taking effect on the redraw; the start
                // and continue buttons reset it from the player codes.
                chushogiMatch.boardFlipFlag = chushogiMatch.boardFlipFlag * -1;
                drawmainlayout(-1);
                break;
            case R.id.imagebutton5:
                // Reopens the start dialog in mid-game; its buttons replace or reload the match.
                matchStartDialog.show(getFragmentManager(), "");
                break;
            case R.id.imagebutton6:
                goBackMain();
                break;
            default:
                break;
        }

    }

    /**
     * Finalizes the match and removes the runnable before releasing the SoundPool, so no later
     * tick can open the match-end dialog against a released pool. Bluetooth is closed only when it
     * was set up.
     */
    @Override
    protected void onDestroy() {
        chushogiMatch.Chushogifinalize();
        handler.removeCallbacks(runnable);
        soundPool.release();
        if (bluetoothSupportFlag == 1) {
            mBt.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on every focus change, but the board is sized only while boardSize is still 1, from
     * linearLayout's width. Height keeps a 1200:1568 ratio: a layout 1080 px wide gives 1080 /
     * 1200 × 1568 = 1411.2, truncated to 1411 px.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        if (boardView.boardSize == 1) {
            boardView.boardSize = linearLayout.getWidth();
            layoutParams = new LinearLayout.LayoutParams(boardView.boardSize, (int) (boardView.boardSize / 1200.0f * 1568.0f));
        }

        // layoutParams is created only in the branch above, so this step relies on the first call
        // finding boardSize at 1.
        layoutParams.gravity = Gravity.CENTER;
        boardView.setLayoutParams(layoutParams);

        // -1 is the sound type every plain redraw in this class passes.
        drawmainlayout(-1);

    }

    /**
     * Resets the flag first so the next tick does not open a second prompt. Host and guest set up
     * the sides; cancel leaves the player codes as they were before the start dialog's Bluetooth
     * choice.
     */
    private void startBlueTooth() {

        startBluetoothFlag = 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.message_startbluetooth));
        builder.setMessage(getString(R.string.message_selecthostguest));
        builder.setPositiveButton(getString(R.string.button_host), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startBlueToothHost();
            }
        });
        builder.setNegativeButton(getString(R.string.button_guest), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startBlueToothGuest();
            }
        });
        builder.setNeutralButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();

    }

    /**
     * The host takes black: white gets code 8 and the board is flipped to -1, as the start dialog
     * does when black is the only code-3 side. Then the adapter is turned on, made discoverable
     * and set listening.
     */
    private void startBlueToothHost() {

        whitePlayer = 8;
        blackPlayer = 3;
        chushogiMatch.boardFlipFlag = -1;

        mBt.turnOn();
        mBt.startDiscoverable();
        mBt.startServer();

    }

    /**
     * The guest takes white against code 8 on black, and the board flip is left unchanged. Coarse
     * location is requested with code 1000 when not already granted, before the device search
     * starts.
     */
    private void startBlueToothGuest() {

        whitePlayer = 3;
        blackPlayer = 8;

        mBt.turnOn();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1000);
        }
        // Clears earlier results. The list view below uses the same adapter that was handed to the
        // Bluetooth object in onCreate.
        mCandidateServers.clear();


        ListView listView = new ListView(this);
        listView.setAdapter(mCandidateServers);
        listView.setScrollingCacheEnabled(false);

        // The dialog's only button cancels discovery; the picked device is handled by the item
        // listener below.
        AlertDialog dialog =
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.message_selectdevice))
                        .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mBt.cancelDiscovery();
                            }
                        })
                        .setView(listView) // ListViewを設定
                        .create();

        // Picking a device closes the picker, records the entry in mServers once, stops discovery
        // and connects using the chosen entry's string.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // 選択したBluetoothに適合する処理
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                String selectedServer = mCandidateServers.getItem(position);
                if (mServers.getPosition(selectedServer) == -1) {
                    mServers.add(selectedServer);
                }
                mBt.cancelDiscovery();
                mBt.connect(selectedServer);
            }
        });

        // The picker opens before searchServer starts, so entries added to the shared adapter
        // during the search appear in the open list.
        dialog.show();
        mBt.searchServer();

    }

    /**
     * Finalizes the match and removes the runnable before starting MainActivity with a fade;
     * finish then closes this screen.
     */
    private void goBackMain() {

        chushogiMatch.Chushogifinalize();

        handler.removeCallbacks(runnable);

        Intent resultIntent = new Intent(this, MainActivity.class);
        startActivity(resultIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();

    }

    /**
     * Draws the current situation with the given sound type; callers pass -1, 7 or the match
     * result. It then shows a check toast only when the redraw flag is 2 and isChecked is non-zero
     * for the current count. It reads the redraw flag without clearing it.
     */
    private void drawmainlayout(int soundType) {

        boardView.showCanvas(chushogiMatch, whitePlayer, blackPlayer, soundType, 0);

        if (chushogiMatch.getRedrawFlag() == 2) {

            if (chushogiMatch.isChecked(chushogiMatch.getNumOfSituations()) != 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.message_check), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Offers the promoted and unpromoted forms of the moving piece as two tappable images and
     * reports the choice through setPromotionFlag, replacing the 101 the tick left there.
     */
    public static class PromotionDialogFragment extends DialogFragment {

        private AlertDialog dialog;
        private AlertDialog.Builder alert;

        /**
         * Signed promoted code chosen in onCreateDialog; only its absolute value is reported.
         * Because the fragment is reused, it keeps the previous showing's value when no branch
         * matches.
         */
        private int promotePiece = 0;

        public Dialog onCreateDialog(Bundle savedInstanceState) {

            alert = new AlertDialog.Builder(getActivity());

            alert.setTitle(getString(R.string.message_promotion));
            View view = getActivity().getLayoutInflater().inflate(R.layout.promotion_dialog, null);

            // One 100 × 100 bitmap for each choice.
            final Bitmap bitmap1 = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            final Bitmap bitmap2 = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

            final Canvas canvas1 = new Canvas(bitmap1);
            final Canvas canvas2 = new Canvas(bitmap2);

            // The scale is 480 divided by the screen width. On a 1080 px wide screen both canvases
            // draw at 480 / 1080 ≈ 0.44 of the piece bitmaps' size.
            DisplayMetrics metrics = getResources().getDisplayMetrics();

            // scale the piece images relative to the screen width
            canvas1.scale((float) (480.0 / metrics.widthPixels), (float) (480.0 / metrics.widthPixels));
            canvas2.scale((float) (480.0 / metrics.widthPixels), (float) (480.0 / metrics.widthPixels));

            // Piece bitmaps are read straight from the activity's BoardView fields. All 72 are
            // fetched, though only two are drawn on each showing.
            Bitmap senteChunin = ((MatchActivity) getActivity()).boardView.senteChunin;
            Bitmap goteChunin = ((MatchActivity) getActivity()).boardView.goteChunin;
            Bitmap senteFuhyou = ((MatchActivity) getActivity()).boardView.senteFuhyou;
            Bitmap goteFuhyou = ((MatchActivity) getActivity()).boardView.goteFuhyou;
            Bitmap senteOugyo = ((MatchActivity) getActivity()).boardView.senteOugyo;
            Bitmap goteOugyo = ((MatchActivity) getActivity()).boardView.goteOugyo;
            Bitmap senteSyugyo = ((MatchActivity) getActivity()).boardView.senteSyugyo;
            Bitmap goteSyugyo = ((MatchActivity) getActivity()).boardView.goteSyugyo;
            Bitmap senteHisya = ((MatchActivity) getActivity()).boardView.senteHisya;
            Bitmap goteHisya = ((MatchActivity) getActivity()).boardView.goteHisya;
            Bitmap senteRyuma = ((MatchActivity) getActivity()).boardView.senteRyuma;
            Bitmap goteRyuma = ((MatchActivity) getActivity()).boardView.goteRyuma;
            Bitmap senteRyuou = ((MatchActivity) getActivity()).boardView.senteRyuou;
            Bitmap goteRyuou = ((MatchActivity) getActivity()).boardView.goteRyuou;
            Bitmap senteHensya = ((MatchActivity) getActivity()).boardView.senteHensya;
            Bitmap goteHensya = ((MatchActivity) getActivity()).boardView.goteHensya;
            Bitmap senteKakugyou = ((MatchActivity) getActivity()).boardView.senteKakugyou;
            Bitmap goteKakugyou = ((MatchActivity) getActivity()).boardView.goteKakugyou;
            Bitmap senteMouko = ((MatchActivity) getActivity()).boardView.senteMouko;
            Bitmap goteMouko = ((MatchActivity) getActivity()).boardView.goteMouko;
            Bitmap senteKirin = ((MatchActivity) getActivity()).boardView.senteKirin;
            Bitmap goteKirin = ((MatchActivity) getActivity()).boardView.goteKirin;
            Bitmap senteHouou = ((MatchActivity) getActivity()).boardView.senteHouou;
            Bitmap goteHouou = ((MatchActivity) getActivity()).boardView.goteHouou;
            Bitmap senteKyousya = ((MatchActivity) getActivity()).boardView.senteKyousya;
            Bitmap goteKyousya = ((MatchActivity) getActivity()).boardView.goteKyousya;
            Bitmap senteMouhyou = ((MatchActivity) getActivity()).boardView.senteMouhyou;
            Bitmap goteMouhyou = ((MatchActivity) getActivity()).boardView.goteMouhyou;
            Bitmap senteDousyou = ((MatchActivity) getActivity()).boardView.senteDousyou;
            Bitmap goteDousyou = ((MatchActivity) getActivity()).boardView.goteDousyou;
            Bitmap senteGinsyou = ((MatchActivity) getActivity()).boardView.senteGinsyou;
            Bitmap goteGinsyou = ((MatchActivity) getActivity()).boardView.goteGinsyou;
            Bitmap senteKinsyou = ((MatchActivity) getActivity()).boardView.senteKinsyou;
            Bitmap goteKinsyou = ((MatchActivity) getActivity()).boardView.goteKinsyou;
            Bitmap senteSuizou = ((MatchActivity) getActivity()).boardView.senteSuizou;
            Bitmap goteSuizou = ((MatchActivity) getActivity()).boardView.goteSuizou;
            Bitmap senteTokin = ((MatchActivity) getActivity()).boardView.senteTokin;
            Bitmap goteTokin = ((MatchActivity) getActivity()).boardView.goteTokin;
            Bitmap senteHoncho = ((MatchActivity) getActivity()).boardView.senteHoncho;
            Bitmap goteHoncho = ((MatchActivity) getActivity()).boardView.goteHoncho;
            Bitmap senteHigyu = ((MatchActivity) getActivity()).boardView.senteHigyu;
            Bitmap goteHigyu = ((MatchActivity) getActivity()).boardView.goteHigyu;
            Bitmap senteKakuou = ((MatchActivity) getActivity()).boardView.senteKakuou;
            Bitmap goteKakuou = ((MatchActivity) getActivity()).boardView.goteKakuou;
            Bitmap senteHizyu = ((MatchActivity) getActivity()).boardView.senteHizyu;
            Bitmap goteHizyu = ((MatchActivity) getActivity()).boardView.goteHizyu;
            Bitmap senteKeigei = ((MatchActivity) getActivity()).boardView.senteKeigei;
            Bitmap goteKeigei = ((MatchActivity) getActivity()).boardView.goteKeigei;
            Bitmap senteHiroku = ((MatchActivity) getActivity()).boardView.senteHiroku;
            Bitmap goteHiroku = ((MatchActivity) getActivity()).boardView.goteHiroku;
            Bitmap senteHakku = ((MatchActivity) getActivity()).boardView.senteHakku;
            Bitmap goteHakku = ((MatchActivity) getActivity()).boardView.goteHakku;
            Bitmap senteTaishi = ((MatchActivity) getActivity()).boardView.senteTaishi;
            Bitmap goteTaishi = ((MatchActivity) getActivity()).boardView.goteTaishi;
            Bitmap senteNarisuizou = ((MatchActivity) getActivity()).boardView.senteNarisuizou;
            Bitmap goteNarisuizou = ((MatchActivity) getActivity()).boardView.goteNarisuizou;
            Bitmap senteNarihisya = ((MatchActivity) getActivity()).boardView.senteNarihisya;
            Bitmap goteNarihisya = ((MatchActivity) getActivity()).boardView.goteNarihisya;
            Bitmap senteNariryuou = ((MatchActivity) getActivity()).boardView.senteNariryuou;
            Bitmap goteNariryuou = ((MatchActivity) getActivity()).boardView.goteNariryuou;
            Bitmap senteNarishishi = ((MatchActivity) getActivity()).boardView.senteNarishishi;
            Bitmap goteNarishishi = ((MatchActivity) getActivity()).boardView.goteNarishishi;
            Bitmap senteNariryuma = ((MatchActivity) getActivity()).boardView.senteNariryuma;
            Bitmap goteNariryuma = ((MatchActivity) getActivity()).boardView.goteNariryuma;
            Bitmap senteNarihonou = ((MatchActivity) getActivity()).boardView.senteNarihonou;
            Bitmap goteNarihonou = ((MatchActivity) getActivity()).boardView.goteNarihonou;
            Bitmap senteNarikakugyou = ((MatchActivity) getActivity()).boardView.senteNarikakugyou;
            Bitmap goteNarikakugyou = ((MatchActivity) getActivity()).boardView.goteNarikakugyou;
            Bitmap senteNariougyo = ((MatchActivity) getActivity()).boardView.senteNariougyo;
            Bitmap goteNariougyo = ((MatchActivity) getActivity()).boardView.goteNariougyo;
            Bitmap senteNarisyugyo = ((MatchActivity) getActivity()).boardView.senteNarisyugyo;
            Bitmap goteNarisyugyo = ((MatchActivity) getActivity()).boardView.goteNarisyugyo;

            ImageView promoteView = view.findViewById(R.id.promoteimageview);

            // getTouchmoveFML(6) gives the moving piece's code. Its sign picks the sente or gote
            // image and the sign of promotePiece, and its size picks the promoted piece. Example:
            // -2 draws goteTokin and sets promotePiece to -22. Codes of size 8, 9, 20 or above 21
            // match no branch, leaving the canvas blank.
            if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 1) {
                canvas1.drawBitmap(senteNarisuizou, 0, 0, null);
                promotePiece = 31;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -1) {
                canvas1.drawBitmap(goteNarisuizou, 0, 0, null);
                promotePiece = -31;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 2) {
                canvas1.drawBitmap(senteTokin, 0, 0, null);
                promotePiece = 22;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -2) {
                canvas1.drawBitmap(goteTokin, 0, 0, null);
                promotePiece = -22;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 3) {
                canvas1.drawBitmap(senteHoncho, 0, 0, null);
                promotePiece = 23;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -3) {
                canvas1.drawBitmap(goteHoncho, 0, 0, null);
                promotePiece = -23;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 4) {
                canvas1.drawBitmap(senteHigyu, 0, 0, null);
                promotePiece = 24;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -4) {
                canvas1.drawBitmap(goteHigyu, 0, 0, null);
                promotePiece = -24;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 5) {
                canvas1.drawBitmap(senteNariryuou, 0, 0, null);
                promotePiece = 33;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -5) {
                canvas1.drawBitmap(goteNariryuou, 0, 0, null);
                promotePiece = -33;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 6) {
                canvas1.drawBitmap(senteKakuou, 0, 0, null);
                promotePiece = 25;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -6) {
                canvas1.drawBitmap(goteKakuou, 0, 0, null);
                promotePiece = -25;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 7) {
                canvas1.drawBitmap(senteHizyu, 0, 0, null);
                promotePiece = 26;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -7) {
                canvas1.drawBitmap(goteHizyu, 0, 0, null);
                promotePiece = -26;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 10) {
                canvas1.drawBitmap(senteKeigei, 0, 0, null);
                promotePiece = 27;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -10) {
                canvas1.drawBitmap(goteKeigei, 0, 0, null);
                promotePiece = -27;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 11) {
                canvas1.drawBitmap(senteNariryuma, 0, 0, null);
                promotePiece = 35;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -11) {
                canvas1.drawBitmap(goteNariryuma, 0, 0, null);
                promotePiece = -35;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 12) {
                canvas1.drawBitmap(senteHiroku, 0, 0, null);
                promotePiece = 28;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -12) {
                canvas1.drawBitmap(goteHiroku, 0, 0, null);
                promotePiece = -28;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 13) {
                canvas1.drawBitmap(senteNarishishi, 0, 0, null);
                promotePiece = 34;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -13) {
                canvas1.drawBitmap(goteNarishishi, 0, 0, null);
                promotePiece = -34;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 14) {
                canvas1.drawBitmap(senteNarihonou, 0, 0, null);
                promotePiece = 36;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -14) {
                canvas1.drawBitmap(goteNarihonou, 0, 0, null);
                promotePiece = -36;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 15) {
                canvas1.drawBitmap(senteHakku, 0, 0, null);
                promotePiece = 29;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -15) {
                canvas1.drawBitmap(goteHakku, 0, 0, null);
                promotePiece = -29;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 16) {
                canvas1.drawBitmap(senteNarikakugyou, 0, 0, null);
                promotePiece = 37;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -16) {
                canvas1.drawBitmap(goteNarikakugyou, 0, 0, null);
                promotePiece = -37;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 17) {
                canvas1.drawBitmap(senteNariougyo, 0, 0, null);
                promotePiece = 38;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -17) {
                canvas1.drawBitmap(goteNariougyo, 0, 0, null);
                promotePiece = -38;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 18) {
                canvas1.drawBitmap(senteNarisyugyo, 0, 0, null);
                promotePiece = 39;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -18) {
                canvas1.drawBitmap(goteNarisyugyo, 0, 0, null);
                promotePiece = -39;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 19) {
                canvas1.drawBitmap(senteNarihisya, 0, 0, null);
                promotePiece = 32;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -19) {
                canvas1.drawBitmap(goteNarihisya, 0, 0, null);
                promotePiece = -32;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 21) {
                canvas1.drawBitmap(senteTaishi, 0, 0, null);
                promotePiece = 30;
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -21) {
                canvas1.drawBitmap(goteTaishi, 0, 0, null);
                promotePiece = -30;
            }

            // Tapping the promoted image reports |promotePiece|, so -22 is reported as 22, and
            // then closes the dialog.
            promoteView.setImageBitmap(bitmap1);

            promoteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MatchActivity) getActivity()).chushogiMatch.setPromotionFlag(Math.abs(promotePiece));
                    PromotionDialogFragment.this.getDialog().dismiss();
                }
            });

            ImageView stayView = view.findViewById(R.id.stayimageview);

            // The same sign-and-code chain again for the unpromoted image; it only draws and sets
            // no code.
            if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 1) {
                canvas2.drawBitmap(senteChunin, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -1) {
                canvas2.drawBitmap(goteChunin, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 2) {
                canvas2.drawBitmap(senteFuhyou, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -2) {
                canvas2.drawBitmap(goteFuhyou, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 3) {
                canvas2.drawBitmap(senteOugyo, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -3) {
                canvas2.drawBitmap(goteOugyo, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 4) {
                canvas2.drawBitmap(senteSyugyo, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -4) {
                canvas2.drawBitmap(goteSyugyo, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 5) {
                canvas2.drawBitmap(senteHisya, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -5) {
                canvas2.drawBitmap(goteHisya, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 6) {
                canvas2.drawBitmap(senteRyuma, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -6) {
                canvas2.drawBitmap(goteRyuma, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 7) {
                canvas2.drawBitmap(senteRyuou, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -7) {
                canvas2.drawBitmap(goteRyuou, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 10) {
                canvas2.drawBitmap(senteHensya, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -10) {
                canvas2.drawBitmap(goteHensya, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 11) {
                canvas2.drawBitmap(senteKakugyou, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -11) {
                canvas2.drawBitmap(goteKakugyou, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 12) {
                canvas2.drawBitmap(senteMouko, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -12) {
                canvas2.drawBitmap(goteMouko, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 13) {
                canvas2.drawBitmap(senteKirin, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -13) {
                canvas2.drawBitmap(goteKirin, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 14) {
                canvas2.drawBitmap(senteHouou, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -14) {
                canvas2.drawBitmap(goteHouou, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 15) {
                canvas2.drawBitmap(senteKyousya, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -15) {
                canvas2.drawBitmap(goteKyousya, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 16) {
                canvas2.drawBitmap(senteMouhyou, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -16) {
                canvas2.drawBitmap(goteMouhyou, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 17) {
                canvas2.drawBitmap(senteDousyou, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -17) {
                canvas2.drawBitmap(goteDousyou, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 18) {
                canvas2.drawBitmap(senteGinsyou, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -18) {
                canvas2.drawBitmap(goteGinsyou, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 19) {
                canvas2.drawBitmap(senteKinsyou, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -19) {
                canvas2.drawBitmap(goteKinsyou, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == 21) {
                canvas2.drawBitmap(senteSuizou, 0, 0, null);
            } else if (((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6) == -21) {
                canvas2.drawBitmap(goteSuizou, 0, 0, null);
            }

            stayView.setImageBitmap(bitmap2);

            // Staying reports the absolute value of the original code, for example 2 for -2. The
            // match therefore gets 2 when the piece stays and 22 when it promotes.
            stayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MatchActivity) getActivity()).chushogiMatch.setPromotionFlag(Math.abs(((MatchActivity) getActivity()).chushogiMatch.getTouchmoveFML(6)));
                    PromotionDialogFragment.this.getDialog().dismiss();
                }
            });

            alert.setView(view);

            dialog = alert.create();
            dialog.show();
            // Not cancelable, so back and outside taps do nothing and the dialog closes only
            // through one of the two images.
            setCancelable(false);

            return dialog;
        }
    }

    /**
     * Shows the result picture and text picked from matchEndReasonFlag and plays a sound when
     * enabled. Restart swaps in a new Chushogi with the same player codes and starts it at once.
     * Close leaves the finished match on screen with the start flag at 0.
     */
    public static class MatchEndDialogFragment extends DialogFragment {

        private AlertDialog dialog;
        private AlertDialog.Builder alert;

        private StringBuilder strb;

        public Dialog onCreateDialog(Bundle savedInstanceState) {

            alert = new AlertDialog.Builder(getActivity());
            strb = new StringBuilder();

            View view = getActivity().getLayoutInflater().inflate(R.layout.matchend_dialog, null);
            ImageView gameEndView = view.findViewById(R.id.geimageview);

            // Results 1 and 2 depend on which side has code 3, and white is tested first. With
            // both sides at 3, result 1 shows gameend6 and the lost sound. When neither side is 3,
            // the draw picture gameend4 and the draw sound are used. Results outside 1 to 4 leave
            // the message empty.
            switch (((MatchActivity) getActivity()).matchEndReasonFlag) {
                case 1:
                    if (((MatchActivity) getActivity()).whitePlayer == 3) {
                        gameEndView.setImageResource(R.mipmap.gameend6);
                        if (((MatchActivity) getActivity()).soundflag) {
                            ((MatchActivity) getActivity()).soundPool.play(((MatchActivity) getActivity()).soundLost, 1, 1, 0, 0, 1);
                        }
                    } else if (((MatchActivity) getActivity()).blackPlayer == 3) {
                        gameEndView.setImageResource(R.mipmap.gameend5);
                        if (((MatchActivity) getActivity()).soundflag) {
                            ((MatchActivity) getActivity()).soundPool.play(((MatchActivity) getActivity()).soundWin, 1, 1, 0, 0, 1);
                        }
                    } else {
                        gameEndView.setImageResource(R.mipmap.gameend4);
                        if (((MatchActivity) getActivity()).soundflag) {
                            ((MatchActivity) getActivity()).soundPool.play(((MatchActivity) getActivity()).soundDraw, 1, 1, 0, 0, 1);
                        }
                    }
                    strb.append(getString(R.string.message_black_checkmate));
                    break;
                case 2:
                    if (((MatchActivity) getActivity()).whitePlayer == 3) {
                        gameEndView.setImageResource(R.mipmap.gameend5);
                        if (((MatchActivity) getActivity()).soundflag) {
                            ((MatchActivity) getActivity()).soundPool.play(((MatchActivity) getActivity()).soundWin, 1, 1, 0, 0, 1);
                        }
                    } else if (((MatchActivity) getActivity()).blackPlayer == 3) {
                        gameEndView.setImageResource(R.mipmap.gameend6);
                        if (((MatchActivity) getActivity()).soundflag) {
                            ((MatchActivity) getActivity()).soundPool.play(((MatchActivity) getActivity()).soundLost, 1, 1, 0, 0, 1);
                        }
                    } else {
                        gameEndView.setImageResource(R.mipmap.gameend4);
                        if (((MatchActivity) getActivity()).soundflag) {
                            ((MatchActivity) getActivity()).soundPool.play(((MatchActivity) getActivity()).soundDraw, 1, 1, 0, 0, 1);
                        }
                    }
                    strb.append(getString(R.string.message_white_checkmate));
                    break;
                // Results 3 and 4 ignore the player codes and use the draw sound.
                case 3:
                    gameEndView.setImageResource(R.mipmap.gameend3);
                    strb.append(getString(R.string.message_stalemate));
                    if (((MatchActivity) getActivity()).soundflag) {
                        ((MatchActivity) getActivity()).soundPool.play(((MatchActivity) getActivity()).soundDraw, 1, 1, 0, 0, 1);
                    }
                    break;
                case 4:
                    gameEndView.setImageResource(R.mipmap.gameend1);
                    strb.append(getString(R.string.message_threefold_repetition));
                    if (((MatchActivity) getActivity()).soundflag) {
                        ((MatchActivity) getActivity()).soundPool.play(((MatchActivity) getActivity()).soundDraw, 1, 1, 0, 0, 1);
                    }
                    break;
            }

            // Restart finalizes the old match before replacing it; the next tick runs the new one
            // with the unchanged player codes.
            alert.setMessage(strb.toString()).setPositiveButton(getString(R.string.button_restart), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ((MatchActivity) getActivity()).chushogiMatch.Chushogifinalize();
                    ((MatchActivity) getActivity()).chushogiMatch = new Chushogi();
                    ((MatchActivity) getActivity()).chushogiMatch.setProcedureStartFlag(1);
                }
            }).setNegativeButton(getString(R.string.button_close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            alert.setView(view);

            dialog = alert.create();
            dialog.show();
            return dialog;

        }
    }

    /**
     * Asks before resuming play from the situation on screen after browsing history or pausing.
     */
    public static class restartDialogFragment extends DialogFragment {

        private AlertDialog dialog;
        private AlertDialog.Builder alert;

        public Dialog onCreateDialog(Bundle savedInstanceState) {

            alert = new AlertDialog.Builder(getActivity());

            alert.setMessage(getString(R.string.message_overwrite)).setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                // OK sets the redraw flag to 1, so the next tick redraws and saves the situation,
                // and sets the start flag so ticks advance play. It shows an interstitial if one
                // is loaded.
                public void onClick(DialogInterface dialog, int id) {

                    ((MatchActivity) getActivity()).chushogiMatch.setRedrawFlag(1);

                    ((MatchActivity) getActivity()).chushogiMatch.setProcedureStartFlag(1);

                    if (((MatchActivity) getActivity()).mInterstitialAd != null) {
                        ((MatchActivity) getActivity()).mInterstitialAd.show(getActivity());
                        ((MatchActivity) getActivity()).loadAd();
                    } else {
                        Log.v("Chushogi", "The interstitial ad wasn't ready yet.");
                    }
                }
            }).setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            dialog = alert.create();
            dialog.show();
            return dialog;
        }
    }

    /**
     * Lets the player pick an opponent, or continue the match saved in preferences, and starts
     * play either way.
     */
    public static class MatchStartDialogFragment extends DialogFragment {

        private AlertDialog dialog;
        private AlertDialog.Builder alert;

        public Dialog onCreateDialog(Bundle savedInstanceState) {

            alert = new AlertDialog.Builder(getActivity());
            View view = getActivity().getLayoutInflater().inflate(R.layout.matchstart_dialog, null);

            final RadioGroup radioGroup1 = view.findViewById(R.id.radioGroup1);

            // Pre-selects a button from whitePlayer alone. White 3 with black 5 checks
            // radioButton1, and white 4 checks radioButton3; codes with no branch, such as 8,
            // pre-select nothing here.
            if (((MatchActivity) getActivity()).whitePlayer == 3) {
                radioGroup1.check(R.id.radioButton1);
            }
            if (((MatchActivity) getActivity()).whitePlayer == 1) {
                radioGroup1.check(R.id.radioButton2);
            }
            if (((MatchActivity) getActivity()).whitePlayer == 4) {
                radioGroup1.check(R.id.radioButton3);
            }
            if (((MatchActivity) getActivity()).whitePlayer == 5) {
                radioGroup1.check(R.id.radioButton4);
            }
            if (((MatchActivity) getActivity()).whitePlayer == 6) {
                radioGroup1.check(R.id.radioButton5);
            }
            if (((MatchActivity) getActivity()).whitePlayer == 7) {
                radioGroup1.check(R.id.radioButton6);
            }

            alert.setMessage(getString(R.string.message_select_player) + "\n")
                    .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            int random;

                            ((MatchActivity) getActivity()).chushogiMatch.Chushogifinalize();
                            ((MatchActivity) getActivity()).chushogiMatch = new Chushogi();

                            if (((MatchActivity) getActivity()).bluetoothSupportFlag == 1 && ((MatchActivity) getActivity()).mBt.isConnected() == true) {
                                ((MatchActivity) getActivity()).mBt.cancel();
                            }

                            // -1 means no button is checked, and the player codes then stay as
                            // they were.
                            int whichButtonChecked = radioGroup1.getCheckedRadioButtonId();

                            if (whichButtonChecked != -1) {
                                // One random bit picks the human's side against the computer: 0
                                // gives white code 3, 1 gives black code 3. Example: radioButton4
                                // with bit 1 sets white 5 and black 3.
                                random = new Random().nextInt(2);

                                // radioButton1 puts code 3 on both sides, so taps play both sides.
                                if (whichButtonChecked == R.id.radioButton1) {
                                    ((MatchActivity) getActivity()).whitePlayer = 3;
                                    ((MatchActivity) getActivity()).blackPlayer = 3;
                                }
                                if (whichButtonChecked == R.id.radioButton2) {
                                    if (random == 0) {
                                        ((MatchActivity) getActivity()).whitePlayer = 3;
                                        ((MatchActivity) getActivity()).blackPlayer = 1;
                                    } else {
                                        ((MatchActivity) getActivity()).whitePlayer = 1;
                                        ((MatchActivity) getActivity()).blackPlayer = 3;
                                    }
                                }
                                if (whichButtonChecked == R.id.radioButton3) {
                                    if (random == 0) {
                                        ((MatchActivity) getActivity()).whitePlayer = 3;
                                        ((MatchActivity) getActivity()).blackPlayer = 4;
                                    } else {
                                        ((MatchActivity) getActivity()).whitePlayer = 4;
                                        ((MatchActivity) getActivity()).blackPlayer = 3;
                                    }
                                }
                                if (whichButtonChecked == R.id.radioButton4) {
                                    if (random == 0) {
                                        ((MatchActivity) getActivity()).whitePlayer = 3;
                                        ((MatchActivity) getActivity()).blackPlayer = 5;
                                    } else {
                                        ((MatchActivity) getActivity()).whitePlayer = 5;
                                        ((MatchActivity) getActivity()).blackPlayer = 3;
                                    }
                                }
                                if (whichButtonChecked == R.id.radioButton5) {
                                    if (random == 0) {
                                        ((MatchActivity) getActivity()).whitePlayer = 3;
                                        ((MatchActivity) getActivity()).blackPlayer = 6;
                                    } else {
                                        ((MatchActivity) getActivity()).whitePlayer = 6;
                                        ((MatchActivity) getActivity()).blackPlayer = 3;
                                    }
                                }
                                // Without Bluetooth support the choice falls back to code 3 on
                                // both sides with a long toast. Otherwise the flag defers the
                                // host/guest prompt to the next tick.
                                if (whichButtonChecked == R.id.radioButton6) {
                                    if (((MatchActivity) getActivity()).bluetoothSupportFlag == 0) {
                                        Toast.makeText(getActivity(), getString(R.string.message_bluetoothnosupport), Toast.LENGTH_LONG).show();
                                        ((MatchActivity) getActivity()).whitePlayer = 3;
                                        ((MatchActivity) getActivity()).blackPlayer = 3;
                                    } else {
                                        ((MatchActivity) getActivity()).startBluetoothFlag = 1;
                                    }
                                }
                            }

                            ((MatchActivity) getActivity()).chushogiMatch.setProcedureStartFlag(1);

                            // The board is flipped only when black alone is code 3. For a
                            // Bluetooth choice the codes are still the old ones here, and
                            // startBlueTooth's host path sets its own flip later.
                            if (((MatchActivity) getActivity()).blackPlayer == 3 && ((MatchActivity) getActivity()).whitePlayer != 3) {
                                ((MatchActivity) getActivity()).chushogiMatch.boardFlipFlag = -1;
                            } else {
                                ((MatchActivity) getActivity()).chushogiMatch.boardFlipFlag = 1;

                            }
                            ((MatchActivity) getActivity()).drawmainlayout(-1);


                            // Shows an interstitial if one is ready and requests the next; a
                            // missing ad is only logged.
                            if (((MatchActivity) getActivity()).mInterstitialAd != null) {
                                ((MatchActivity) getActivity()).mInterstitialAd.show(getActivity());
                                ((MatchActivity) getActivity()).loadAd();
                            } else {
                                Log.v("Chushogi", "The interstitial ad wasn't ready yet.");
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.button_continue), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Continue rebuilds the saved match into the current object without
                            // creating a new Chushogi. For a saved count n it adds situations 2 to
                            // n, filling situation a + 1 from keys board<a>, which is the index
                            // the tick used when saving. With no saved data the count is 0 and the
                            // loop is skipped.
                            int buttonflag = 1, numofsituation;

                            numofsituation = ((MatchActivity) getActivity()).dataStore.getInt("numofsituation", 0);

                            for (int a = 1; a < numofsituation; a++) {

                                ((MatchActivity) getActivity()).chushogiMatch.addNumOfSituations();

                                ((MatchActivity) getActivity()).chushogiMatch.setNumOfSituations(a + 1);
                                // buttonflag alternates starting at -1 (a = 1 gives -1, a = 2
                                // gives 1, a = 3 gives -1) and is passed to
                                // setMiddleLastMoveAndElse with index 10.
                                buttonflag = buttonflag * (-1);
                                ((MatchActivity) getActivity()).chushogiMatch.setMiddleLastMoveAndElse(10, buttonflag);

                                // setPieceOnBoard receives the 0-based row and column exactly as
                                // saved, without the offset of 2 used when reading the board for
                                // saving.
                                for (int jj = 0; jj < 12; jj++) {
                                    for (int ii = 0; ii < 12; ii++) {
                                        ((MatchActivity) getActivity()).chushogiMatch.setPieceOnBoard(jj, ii, ((MatchActivity) getActivity()).dataStore.getInt("board" + (a) + "-" + (jj) + "-" + (ii), 0));
                                    }
                                }
                            }

                            ((MatchActivity) getActivity()).whitePlayer = ((MatchActivity) getActivity()).dataStore.getInt("whiteplayer", 3);
                            ((MatchActivity) getActivity()).blackPlayer = ((MatchActivity) getActivity()).dataStore.getInt("blackplayer", 3);

                            ((MatchActivity) getActivity()).chushogiMatch.setProcedureStartFlag(1);

                            // After the saved player codes are read back (defaulting to 3), the
                            // flip follows the same rule as the OK button.
                            if (((MatchActivity) getActivity()).blackPlayer == 3 && ((MatchActivity) getActivity()).whitePlayer != 3) {
                                ((MatchActivity) getActivity()).chushogiMatch.boardFlipFlag = -1;
                            } else {
                                ((MatchActivity) getActivity()).chushogiMatch.boardFlipFlag = 1;
                            }

                            ((MatchActivity) getActivity()).drawmainlayout(-1);

                            // As with OK, an interstitial is shown if one is loaded, and a new one
                            // is requested.
                            if (((MatchActivity) getActivity()).mInterstitialAd != null) {
                                ((MatchActivity) getActivity()).mInterstitialAd.show(getActivity());
                                ((MatchActivity) getActivity()).loadAd();
                            } else {
                                Log.v("Chushogi", "The interstitial ad wasn't ready yet.");
                            }
                        }
                    });

            alert.setView(view);

            dialog = alert.create();
            dialog.show();

            return dialog;
        }
    }
}
