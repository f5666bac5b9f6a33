/*
 * Hosts the options screen, where board design, piece design and sound settings are stored in the
 * "Options" SharedPreferences file and a board preview is redrawn after each change. onCreate
 * builds the layout, the sound pool and the sound-button label. Button taps arrive in onClick,
 * which updates the stored values and redraws through drawmainlayout. onWindowFocusChanged sizes
 * the preview once the layout has real dimensions. Leaving happens only through the go-back
 * button, which finalizes the Chushogi object and starts MainActivity.
 */
package com.gallevik.chushogi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class OptionActivity extends AppCompatActivity {

    private BoardView boardView;
    private LinearLayout linearLayout;
    /**
     * Opened in onCreate and shared by every branch of onClick, so reads and writes all go to the
     * same "Options" file.
     */
    private SharedPreferences dataStore2;//本体オプション操作用
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Mirrors the stored "sound" preference, which defaults to false when unset, and is flipped on
     * each tap of the sound button.
     */
    private boolean soundflag;

    //ここで宣言しておくことで他のメソッド内でもchushogiを使用できる
    public Chushogi chushogiOption;

    /*効果音を処理*/
    private SoundPool soundPool;
    /**
     * Sample IDs returned by SoundPool.load, used later by play.
     */
    private int soundYeah;
    private int soundSpray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //タイトルバーをなくし、画面を常にオンにする
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_option);

        chushogiOption = new Chushogi();
        linearLayout = findViewById(R.id.linearlayout2);
        boardView = findViewById(R.id.boardview1);
        // The Chushogi instance is created fresh for this screen and used only to draw the
        // preview.
        chushogiOption.setProcedureStartFlag(0);

        //効果音をsoundPoolで鳴らす
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(2)//2種類だけなので
                .build();
        // Loading is asynchronous, so a play call made before loading completes may produce no
        // sound.
        soundYeah = soundPool.load( this, R.raw.mens_yeah1, 1 );//サウンドをオンにしたときの音
        soundSpray = soundPool.load( this, R.raw.spray1, 1 );//サウンドをオフにしたときの音

        // The listener only logs the sample ID and load status; nothing waits for it.
        soundPool.setOnLoadCompleteListener( new SoundPool.OnLoadCompleteListener(){

            @Override
            public void onLoadComplete( SoundPool soundPool, int sampleId, int status ){
                Log.d( "debug", "sampleId="+sampleId );

                Log.d( "debug", "status="+status );

            }
        } );

        //ここで読み込むことで、他のメソッド内で上書きや変更する場合に便利
        dataStore2 = getSharedPreferences("Options", Context.MODE_PRIVATE);
        soundflag = dataStore2.getBoolean("sound", false);

        // The label names the action a tap will take, so it is the opposite of the current
        // setting.
        Button soundButton = findViewById(R.id.sound);
        //ボタンには現在の設定と逆の操作を表示する
        if( soundflag == true )soundButton.setText( getString( R.string.button_sound_off ) );
            else soundButton.setText( getString( R.string.button_sound_on ) );

    }

    //タッチイベントを作成します。
    public void onClick( View view ){
        //SharedPreferencesを使い内部DBの操作を行います。
        SharedPreferences.Editor editor2 = dataStore2.edit();

        // Starts at 1 so that a design value that steps past its range wraps back to 1.
        int design = 1;
        switch( view.getId() ){
            case R.id.boarddesgin://将棋盤デザイン設定

                // Default 1 is used when nothing has been stored yet.
                int boarddesign = dataStore2.getInt("boarddesign", 1);
                int piecedesign = dataStore2.getInt("piecedesign", 1);

                //1と2を順に切り替える
                if(boarddesign < 0)boarddesign=boarddesign*(-1);
                boarddesign++;
                // Cycles 1 to 2 and back. For example, a stored 2 becomes 3, fails the test, and
                // design stays 1. A negative stored value is made positive first, so -1 becomes 2.
                if(boarddesign  < 3){
                    design = boarddesign ;
                }

                editor2.putInt("boarddesign", design );
                //commitは同期、applyは非同期でDB保存
                editor2.apply();

                // The piece design is passed unchanged, so only the board style of the preview
                // changes.
                boardView.setchushogiset(design, piecedesign);

                drawmainlayout(-1);

                break;

            case R.id.piecedesign://駒アイコンデザイン設定

                boarddesign = dataStore2.getInt("boarddesign", 1);
                piecedesign = dataStore2.getInt("piecedesign", 1);
                //1から3を順に切り替える
                if(piecedesign < 0)piecedesign=piecedesign*(-1);
                piecedesign++;
                // Cycles 1, 2, 3 in turn. For example, a stored 3 becomes 4, fails the test, and
                // the design falls back to 1.
                if(piecedesign < 4){
                    design = piecedesign ;
                }

                editor2.putInt("piecedesign", design );
                editor2.apply();

                boardView.setchushogiset(boarddesign, design);

                drawmainlayout(-1);

                break;

            case R.id.sound://サウンドのトグルスイッチ

                // The spray sound plays at 1.5x speed when sound is turned off, and the other
                // sound plays at normal speed when it is turned on.
                if( soundflag == true ){
                    //効果音を鳴らしておわり音楽を切る

                    soundPool.play( soundSpray, 1.0f, 1.0f, 0, 0, 1.5f );
                    soundflag = false;

                    editor2.putBoolean("sound", soundflag );
                    editor2.apply();

                    Button soundButton = findViewById(R.id.sound);
                    soundButton.setText( getString( R.string.button_sound_on ) );

                }
                else{
                    soundPool.play( soundYeah, 1.0f, 1.0f, 0, 0, 1.0f );
                    soundflag = true;

                    editor2.putBoolean("sound", soundflag );
                    editor2.apply();

                    Button soundButton = findViewById(R.id.sound);
                    soundButton.setText( getString( R.string.button_sound_off ) );
                }

                break;

            case R.id.gobackmain ://設定画面からトップレベルの画面へ戻る

                goBackMain();

                break;

            default:
                // Views without a case return here without writing anything.
                return;
        }

    }

    @Override
    protected void onDestroy(){

        /*終了処理*/
        chushogiOption.Chushogifinalize();
        // Releases the native audio resources; the pool cannot be used after this.
        soundPool.release();

        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);

        /*動的にViewを作るときのサイズ設定*/
        /*
        ここで、レイアウトの縦・横の長さがわかる
        */
        if(boardView.boardSize ==  1){

            // 170 pixels are reserved above and below the board. For a layout 1000 wide and 1500
            // high, 1160 is greater than 1000, so the board size becomes 1000.
            int screenHeight = linearLayout.getHeight() - 170*2;

            if( (screenHeight) > linearLayout.getWidth() ){
                boardView.boardSize= linearLayout.getWidth();

            }else{
                boardView.boardSize = ( linearLayout.getHeight()- 340 );

            }

            /*横幅を基準に650:920の比率で高さを決める*/
            layoutParams = new LinearLayout.LayoutParams(boardView.boardSize,
                    (int) ((boardView.boardSize / 650.0F) *920.0F));

        }

        boardView.setLayoutParams(layoutParams);//layoutを変更するためにセットする
        drawmainlayout(-1);

    }

    private void goBackMain(){

        //終了処理をしてからメインへ戻る
        chushogiOption.Chushogifinalize();

        //新たに MainActivity を起動する
        Intent intent = new Intent(OptionActivity.this, MainActivity.class);
        startActivity(intent);

        // Must be called right after startActivity to replace the default transition with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();

    }

    private void drawmainlayout( int recv_command ){

        // Every caller in this class passes -1 as the command, so each call only redraws the board
        // with the current settings.
        boardView.showCanvas( chushogiOption, 3, 3, recv_command, 2 );
    }

    //Backキーを無効にする
    @Override
    public void onBackPressed(){

        // Back does nothing, so the go-back button is the only way out of this screen.
        return;
    }

}
