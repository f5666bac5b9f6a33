package com.gallevik.chushogi;

import android.content.res.AssetManager;

import java.util.StringTokenizer;

public class Chushogi {

	public int boardFlipFlag = 1;

    static {
        System.loadLibrary("native-lib");
    }

    // get movable masks function int
    public native int getUserMovableFlag(int xx, int yy);

    public native int getWhiteMovableFlag(int xx, int yy);

    public native int getBlackMovableFlag(int xx, int yy);

    public int possibleMoveMaskFlag;

    public int recommendMoveMaskFlag;

    public native int getWhichTurn(int xx);

    public native int getPieceOnBoard(int xx, int yy, int boardFlipFlag);

    // set NumOfSituation value
	public native void setNumOfSituations(int num);

    //get NumOfSituation value
	public native int getNumOfSituations();

    public native void addNumOfSituations();

	public native int getTouchmoveFML(int xx);

    // pass the asset manager to native code
    public native void setAssetsData(AssetManager assetManager, String str1, String str2, String str3);

    //check the variable procedurestartflag
    public native int getProcedureStartFlag();

    public native void setProcedureStartFlag(int xx);

    //check and set redrawflag
    public native int getRedrawFlag();

    public native void setRedrawFlag(int xx);

    private native void gameProcedureInit(int xx);

    private native void gameProcedureFinalize();

    public void Chushogifinalize(){gameProcedureFinalize();}

    //set and check promotionflag
    public native int getPromotionFlag();

    public native void setPromotionFlag(int xx);

    public native int getMovedFlag(int sopArea, int xx);

    public native int setRankAndFile(int xx, int yy);

    public native void setPieceOnBoard(int xx, int yy, int komaID);

    public native int gameProcedure(int uint, int boardFlipFlag);

    public native int gameJudge();

    public native int proceedFromOnline(int[] onlineboard, int whichTurn);

    public int blueToothMessageReceived;

    public native int isChecked(int whichTurn);

    public native int getMiddleLastMoveAndElse(int procNum, int MoveType);

    public native void setMiddleLastMoveAndElse(int MoveType, int moveID);

    public native int getMiddleMove(int xx);

    public Chushogi() {
        gameProcedureInit(1);//初回は1設定
        possibleMoveMaskFlag = 0; //初回はマスク表示無しに設定
        recommendMoveMaskFlag = 0;//初回は推奨手オフ
        blueToothMessageReceived = 0;
    }

    // flattens the 12x12 board and hands it to native code
    public int receiveOnlineMessage(int onlineboard[][], int whichTurn){
        int boardPalsed[] = new int[144];
        for (int i=0;i<12;i++){
            for (int j=0;j<12;j++){
                boardPalsed[i*12+j]=onlineboard[i][j];
            }
        }
        return proceedFromOnline(boardPalsed, whichTurn);
    }

    // parses a comma-separated message: 144 board cells followed by 10 last-move values
	public void receiveMessage(String textFromOther){

        StringTokenizer stParseText = new StringTokenizer(textFromOther,
                ",," +
                        ",," +
                        ",," +
                        ",," +
                        ",," +
                        "");
        blueToothMessageReceived = 1;
        int bancyoku[][] = new int[12][12];
        int mochigoma[] = new int[10];
        int xx = 0;
        for (int i = 0; i < 12; i++){
            for (int j = 0; j < 12; j++){
                bancyoku[i][j] = Integer.parseInt(stParseText.nextToken());
            }
        }
        for (int i = 0; i < 10; i++){
            mochigoma[i] = Integer.parseInt(stParseText.nextToken());
        }
        //ここで駒の処理
        addNumOfSituations();
        //盤上の駒を全て設定してから最後の手を設定する
        for (int i = 0; i < 12; i++){
            for (int j = 0; j < 12; j++){
                setPieceOnBoard(i, j, bancyoku[i][j]);
            }
        }
        while (xx < 10) {
            setMiddleLastMoveAndElse(xx + 1, mochigoma[xx]);
            xx++;
        }
    }

}
