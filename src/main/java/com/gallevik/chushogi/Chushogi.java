/*
 * Wraps a native game engine and keeps a few flags on the Java side. The engine holds the board,
 * turn, situation count and move state, and the native methods read and write them. The static
 * block loads the library, the constructor initializes the engine, and `Chushogifinalize` releases
 * it when the caller asks. Incoming boards arrive in one of two ways: `receiveOnlineMessage`
 * flattens a 12x12 array for the engine, and `receiveMessage` parses comma-separated text into
 * board cells and last-move fields.
 */
package com.gallevik.chushogi;

import android.content.res.AssetManager;

import java.util.StringTokenizer;

public class Chushogi {

	public int boardFlipFlag = 1;

    static {
        // This runs when the class is initialized, before any native method can be called, and a
        // load failure throws an error.
        System.loadLibrary("native-lib");
    }

    // get movable masks function int
    public native int getUserMovableFlag(int rank, int file);

    public native int getWhiteMovableFlag(int rank, int file);

    public native int getBlackMovableFlag(int rank, int file);

    public int possibleMoveMaskFlag;

    public int recommendMoveMaskFlag;

    public native int getWhichTurn(int situation);

    public native int getPieceOnBoard(int situation, int rank, int file);

    // set NumOfSituation value
	public native void setNumOfSituations(int num);

    //get NumOfSituation value
	public native int getNumOfSituations();

    public native void addNumOfSituations();

	public native int getTouchmoveFML(int index);

    // pass the asset manager to native code
    public native void setAssetsData(AssetManager assetManager, String str1, String str2, String str3);

    //check the variable procedurestartflag
    public native int getProcedureStartFlag();

    public native void setProcedureStartFlag(int flag);

    //check and set redrawflag
    public native int getRedrawFlag();

    public native void setRedrawFlag(int flag);

    private native void gameProcedureInit(int firstFlag);

    private native void gameProcedureFinalize();

    /**
     * Nothing in this class calls it, so the caller must invoke it to release the engine's state.
     */
    public void Chushogifinalize(){gameProcedureFinalize();}

    //set and check promotionflag
    public native int getPromotionFlag();

    public native void setPromotionFlag(int flag);

    public native int getMovedFlag(int rank, int file);

    public native int setRankAndFile(int rank, int file);

    public native void setPieceOnBoard(int rank, int file, int komaID);

    public native int gameProcedure(int whitePlayer, int blackPlayer);

    public native int gameJudge();

    public native int proceedFromOnline(int[] onlineboard, int whichTurn);

    public int blueToothMessageReceived;

    public native int isChecked(int numOfSituations);

    public native int getMiddleLastMoveAndElse(int situation, int field);

    public native void setMiddleLastMoveAndElse(int field, int value);

    public native int getMiddleMove(int index);

    public Chushogi() {
        // Each new instance initializes the engine again, before the Java-side flags are set.
        gameProcedureInit(1);//初回は1設定
        possibleMoveMaskFlag = 0; //初回はマスク表示無しに設定
        recommendMoveMaskFlag = 0;//初回は推奨手オフ
        blueToothMessageReceived = 0;
    }

    // flattens the 12x12 board and hands it to native code
    public int receiveOnlineMessage(int onlineboard[][], int whichTurn){
        // Cells are stored row by row, so rank i, file j goes to index i*12+j; for example, (2,5)
        // goes to 29.
        int flatBoard[] = new int[144];
        for (int i=0;i<12;i++){
            for (int j=0;j<12;j++){
                flatBoard[i*12+j]=onlineboard[i][j];
            }
        }
        // The engine reads the turn and the flattened board together.
        return proceedFromOnline(flatBoard, whichTurn);
    }

    // parses a comma-separated message: 144 board cells followed by 10 last-move values
	public void receiveMessage(String textFromOther){

        // The text must hold at least 154 integer tokens: 144 cells, then 10 move values. Fewer
        // tokens throw `NoSuchElementException`, and a non-integer token throws
        // `NumberFormatException`. The flag below is set before parsing, so it stays 1 even if
        // parsing throws.
        StringTokenizer stParseText = new StringTokenizer(textFromOther, ",");
        blueToothMessageReceived = 1;
        int board[][] = new int[12][12];
        int lastMove[] = new int[10];
        int xx = 0;
        for (int i = 0; i < 12; i++){
            for (int j = 0; j < 12; j++){
                board[i][j] = Integer.parseInt(stParseText.nextToken());
            }
        }
        for (int i = 0; i < 10; i++){
            lastMove[i] = Integer.parseInt(stParseText.nextToken());
        }
        //ここで駒の処理
        addNumOfSituations();
        //盤上の駒を全て設定してから最後の手を設定する
        for (int i = 0; i < 12; i++){
            for (int j = 0; j < 12; j++){
                // All cells are written after the situation count advances.
                setPieceOnBoard(i, j, board[i][j]);
            }
        }
        while (xx < 10) {
            // Fields are numbered from 1, so `lastMove[0]` goes to field 1 and `lastMove[9]` goes
            // to field 10.
            setMiddleLastMoveAndElse(xx + 1, lastMove[xx]);
            xx++;
        }
    }

}
