/*
 * Keeps the client-side state of an online board game on Firestore: a 12x12 board of signed piece
 * codes, whose turn it is, both clocks, the result, and per-room lobby data for four rooms.
 * writeToDB stores the board as a comma-separated string in the "GameRoom<n>" document and merges
 * that room's "GR<n>…" keys into the shared "Lobby" document. One-shot reads and snapshot
 * listeners copy those fields back into the public fields and then call back into the activity. A
 * one-second timer recomputes the moving side's clock from the last stored timestamp. `db` is not
 * set by the constructor, so it must be assigned before any read, write or listener call.
 */
package com.gallevik.chushogi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.SetOptions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class GameRoom {
    /**
     * Assigned from outside this class; every Firestore call here dereferences it.
     */
    public FirebaseFirestore db;
    /**
     * Handles from addSnapshotListener. The detach methods call remove() on them, so each detach
     * must come after the matching start.
     */
    private ListenerRegistration registrationGR, registrationLB;
    private Timer mTimer;
    /**
     * whichTurn is 1 or -1, and the timer takes time from whiteTime on 1 and from blackTime on -1.
     * gameresult 0 means the game is running; any other value makes the room listener and the
     * timer shut down.
     */
    public int whichTurn , gameresult;
    public int whiteTime, blackTime;
    /**
     * Clock values from the latest room snapshot, kept as the baseline the timer subtracts elapsed
     * seconds from, so repeated ticks do not compound.
     */
    private int exWhiteTime, exBlackTime;
    /**
     * Copies of the current room's rates, taken in readFromLBDB.
     */
    public int localWhitePlayerRate, localBlackPlayerRate;

    /**
     * Sizes every per-room array and bounds the lobby loop, so room numbers must lie in 0..3.
     */
    private final int roomNumMax=4;
    public String[] whitePlayerName =new String[roomNumMax];
    public String[] blackPlayerName =new String[roomNumMax];
    public int[] whitePlayerRate =new int[roomNumMax];
    public int[] blackPlayerRate =new int[roomNumMax];
    public int[] maxTime =new int[roomNumMax]; // 0:個々のTime 1-60:遊戯全体の秒 9999：無制限
    public int[] perMovePerGame =new int[roomNumMax]; //0:個々のTime 1:遊戯全体のTime
    /**
     * Indexed [row][column]. writeToDB writes it row by row and parseBoardInfo reads element
     * [i][j] from position i*12+j.
     */
    public int[][] boardinfo =new int [12][12];   //+1〜+21 or -1～-21 0=blank
    /**
     * Created in startTimerListner to run timer ticks on the main looper.
     */
    private Handler mHandler;
    public int DeviceUserRate;
    public String DeviceUserName;
    public int DeviceBlackOrWhite; //白が1 黒が-1 未登録は0
    /**
     * Defaults to -1 when nothing is stored; the room listener builds its document id from it, so
     * it must be a valid room before that listener starts.
     */
    public int DeviceRoomNum;
    public SharedPreferences dataStore;

    /**
     * UTC "yyyyMMddHHmmss" string. It starts as the construction time and is replaced by each room
     * snapshot's TimeStamp; the timer measures elapsed time from it.
     */
    private String timeStamp;
    /**
     * The newest of the four rooms' lobby timestamps, found by startLobbyListener.
     */
    public String lobbyTimeStamp;

    /**
     * Loads device identity from the "MyTestApp" preferences (rate 1000, name "Anonymous", room -1
     * and side 1 when absent), then sets clocks, rates and the opening layout.
     */
    public GameRoom(AppCompatActivity aActivity){
        dataStore = aActivity.getSharedPreferences("MyTestApp", Context.MODE_PRIVATE);
        DeviceUserRate = dataStore.getInt("DeviceUserRate", 1000);
        DeviceUserName = dataStore.getString("DeviceUserName", "Anonymous");
        DeviceRoomNum = dataStore.getInt("DeviceRoomNum", -1);
        DeviceBlackOrWhite = dataStore.getInt("DeviceBlackOrWhite", 1);

        // Formats in UTC so timestamps from different devices compare on the same clock.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(cal.getTimeZone());
        timeStamp = sdf.format(cal.getTime());
        whichTurn = 1;
        whiteTime = 100;
        blackTime = 100;
        exWhiteTime = 100;
        exBlackTime = 100;
        localWhitePlayerRate = 1000;
        localBlackPlayerRate = 1000;
        boardinfo[1][1]=0;
        boardinfo[1][3]=0;
        boardinfo[1][8]=0;
        boardinfo[1][10]=0;
        boardinfo[10][1]=0;
        boardinfo[10][3]=0;
        boardinfo[10][8]=0;
        boardinfo[10][10]=0;
        for(int i=0;i<=11;i++) {
            boardinfo[4][i] = 0;
            boardinfo[5][i] = 0;
            boardinfo[6][i] = 0;
            boardinfo[7][i] = 0;
        }
        // Rows 3 and 8 are filled across all 12 columns. Each negative code below sits at (11-r,
        // 11-c) of its positive twin, e.g. 21 at [0][6] and -21 at [11][5], or 13 at [1][5] and
        // -13 at [10][6].
        for(int i=0;i<=11;i++) {
            boardinfo[3][i] = 2;
            boardinfo[8][i] = -2;
        }
        boardinfo[4][3] = 1;      //sente
        boardinfo[4][8] = 1;
        boardinfo[7][3] = -1;    //gote
        boardinfo[7][8] = -1;
        boardinfo[0][6] = 21;   //sente kiri
        boardinfo[11][5] = -21; //gote kiriepon
        boardinfo[2][2] = 5;   //sente syu2
        boardinfo[2][9] = 5;
        boardinfo[9][2] = -5;         //gote
        boardinfo[9][9] = -5;
        boardinfo[2][4] = 7;          //sente taike
        boardinfo[2][7] = 7;
        boardinfo[9][4] = -7;        //gote
        boardinfo[9][7] = -7;
        boardinfo[2][5] = 8;        //seo
        boardinfo[9][6] = -8;      //aka
        boardinfo[0][4] = 19;     //noro
        boardinfo[0][7] = 19;
        boardinfo[11][4] = -19;  //mito
        boardinfo[11][7] = -19;
        boardinfo[2][0] = 3;    //sente 60
        boardinfo[2][11] = 3;
        boardinfo[9][0] = -3;     //gote
        boardinfo[9][11] = -3;
        boardinfo[2][1] = 4;   //sen in
        boardinfo[2][10] = 4;
        boardinfo[9][1] = -4;   //gote
        boardinfo[9][10] = -4;
        boardinfo[2][3] = 6;   //sen yakui
        boardinfo[2][8] = 6;
        boardinfo[9][3] = -6;        //gote
        boardinfo[9][8] = -6;
        boardinfo[2][6] = 9;  //chudai
        boardinfo[9][5] = -9;   //gote
        boardinfo[1][0]=10;    //sente hitokage
        boardinfo[1][11]=10;
        boardinfo[10][0] =-10;    //gote
        boardinfo[10][11] =-10;
        boardinfo[1][2]=11;    //sente sitiyusa
        boardinfo[1][9]=11;
        boardinfo[10][2]=-11;   //gote
        boardinfo[10][9]=-11;
        boardinfo[1][4]=12;    //ippoutou
        boardinfo[1][7]=12;
        boardinfo[10][4]=-12;   //gote
        boardinfo[10][7]=-12;
        boardinfo[1][5]=13;    //gasyu
        boardinfo[1][6]=14;
        boardinfo[10][5]=-14;   //gote
        boardinfo[10][6]=-13;
        boardinfo[0][0]=15;    //sente geturin
        boardinfo[0][11]=15;
        boardinfo[11][0]=-15;   //gote
        boardinfo[11][11]=-15;
        boardinfo[0][1]=16;    //sente hiyoku
        boardinfo[0][10]=16;
        boardinfo[11][1]=-16;   //gote
        boardinfo[11][10]=-16;
        boardinfo[0][2]=17;    //sente kirin
        boardinfo[0][9]=17;
        boardinfo[11][2]=-17;   //gote
        boardinfo[11][9]=-17;
        boardinfo[0][3]=18;    //sente syoen
        boardinfo[0][8]=18;
        boardinfo[11][3]=-18;   //gote
        boardinfo[11][8]=-18;
        boardinfo[0][5]=20;    //sente kaku
        boardinfo[11][6]=-20;  //gote
        // A placeholder limit for every room until lobby data overwrites it.
        for(int i=0;i<roomNumMax;i++){
            maxTime[i]=100;
        }
    }

    /**
     * Puts room aRoomNum back into its open state: "-" names, rates of 1000 and a 60-second
     * per-move limit. With notInInitialize 0 it also zeroes the result and every square, which
     * empties the board rather than restoring the opening layout. Any other value, as the
     * listeners pass, keeps the final board and result so they are written out.
     */
    public void roomInitialize(int aRoomNum,int notInInitialize ){

            whitePlayerName[aRoomNum] = "-";
            blackPlayerName[aRoomNum] = "-";
            whitePlayerRate[aRoomNum] = 1000;
            blackPlayerRate[aRoomNum] = 1000;
            maxTime[aRoomNum] = 60;
            perMovePerGame[aRoomNum] = 0;
            whiteTime = 60;
            blackTime = 60;
            whichTurn = 1;
            if(notInInitialize==0){
                whichTurn = 1;
                gameresult = 0;//0=gaming
                for (int i = 0; i < 12; i++) {
                    for (int j = 0; j < 12 ; j++) {
                        boardinfo[i][j] = 0;
                    }
                }
            }
            // writeToDB does nothing when DeviceBlackOrWhite is 0, so a spectator's reset never
            // reaches Firestore.
            writeToDB(aRoomNum);
    }

    /**
     * Asynchronous: the fields change only when the callback runs, not by the time this method
     * returns.
     */
    public void readFromGRDB(final int aRoomNum) {

        DocumentReference docRef = db.collection("GameRooms").document("GameRoom" + aRoomNum);
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        gameresult = task.getResult().getLong("GameResult").intValue();
                        whichTurn = task.getResult().getLong("WhichTurn").intValue();
                        blackTime = task.getResult().getLong("BlackTime").intValue();
                        whiteTime = task.getResult().getLong("WhiteTime").intValue();
                        // The board is only replaced when all 144 values parse; otherwise it keeps
                        // its previous contents.
                        if (!parseBoardInfo(task.getResult().get("BoardInfo"))) {
                            Log.v("MyTestApp", "Invalid BoardInfo");
                        }
                    } else {
                        Log.v("MyTestApp", "No such document");
                    }
                } else {
                    Log.v("MyTestApp", "get failed with ", task.getException());
                }
            }
        });
    }

    /**
     * Reads one room's "GR<n>…" keys from the shared Lobby document, also asynchronously.
     */
    public void readFromLBDB(final int aRoomNum) {

        DocumentReference docRef = db.collection("GameRooms").document("Lobby");
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        blackPlayerName[aRoomNum] = task.getResult().get("GR" + aRoomNum + "BlackPlayerName").toString();
                        whitePlayerName[aRoomNum] = task.getResult().get("GR" + aRoomNum + "WhitePlayerName").toString();
                        blackPlayerRate[aRoomNum] = task.getResult().getLong("GR" + aRoomNum + "BlackPlayerRate").intValue();
                        whitePlayerRate[aRoomNum] = task.getResult().getLong("GR" + aRoomNum + "WhitePlayerRate").intValue();
                        maxTime[aRoomNum] = task.getResult().getLong("GR" + aRoomNum + "MaxTime").intValue(); // 0:個々のTime 1-100:遊戯全体の秒 9999：無制限
                        perMovePerGame[aRoomNum] = task.getResult().getLong("GR" + aRoomNum + "PerMovePerGame").intValue(); //0:個々のTime 1:遊戯全体のTime
                        localWhitePlayerRate = whitePlayerRate[aRoomNum];
                        localBlackPlayerRate = blackPlayerRate[aRoomNum];
                        // The device keeps its side when its name already holds a seat, when a
                        // seat is still "-", or when it is already 0. Only when both seats hold
                        // other names does it become a spectator (0), which disables writeToDB and
                        // rateCalc.
                        if(blackPlayerName[aRoomNum].equals(DeviceUserName)||whitePlayerName[aRoomNum].equals(DeviceUserName)||blackPlayerName[aRoomNum].equals("-")||whitePlayerName[aRoomNum].equals("-")||DeviceBlackOrWhite == 0){
                        }else{
                            DeviceBlackOrWhite=0;
                        }

                    } else {
                        Log.v("MyTestApp", "No such document");
                    }
                } else {
                    Log.v("MyTestApp", "get failed with ", task.getException());
                }
            }
        });
    }

    public void writeToDB(int aRoomNum) {
        // Only a seated device (side 1 or -1) writes.
        if(DeviceBlackOrWhite!= 0) {
            String DocId = "GameRoom" + aRoomNum;
            // Produces 144 numbers row by row with 143 commas and no trailing comma, the layout
            // parseBoardInfo expects.
            String boardInfoText = "";

            for (int i = 0; i < 12; i++) {
                for (int j = 0; j < 12; j++) {
                    boardInfoText = boardInfoText + boardinfo[i][j];
                    if (i != 11 || j != 11) {
                        boardInfoText = boardInfoText + ",";
                    }
                }
            }

            // This local timestamp marks the write; the timeStamp field is only updated when the
            // room snapshot comes back.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            sdf.setTimeZone(cal.getTimeZone());
            String timeStamp = sdf.format(cal.getTime());

            Map<String, Object> data = new HashMap<>();
            data.put("BoardInfo", boardInfoText);
            data.put("WhichTurn", whichTurn);
            // In per-move mode (0) both clocks are refilled to the room limit before every write,
            // so each move starts with the full allowance. In per-game mode the remaining clocks
            // are written as they are.
            if (perMovePerGame[aRoomNum] == 0) {
                whiteTime = maxTime[aRoomNum];
                blackTime = maxTime[aRoomNum];
            }
            data.put("WhiteTime", whiteTime);
            data.put("BlackTime", blackTime);
            data.put("GameResult", gameresult);
            data.put("TimeStamp", timeStamp);

            // set without merge replaces the whole room document with these six fields.
            db.collection("GameRooms").document(DocId)
                    .set(data)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.v("MyTestApp", "Error writing document", e);
                        }
                    });

            // The room write and the lobby write are issued independently with no ordering between
            // them; a failure in either is only logged.
            DocId = "Lobby";
            Map<String, Object> lbdata = new HashMap<>();
            lbdata.put("GR" + aRoomNum + "WhitePlayerName", whitePlayerName[aRoomNum]);
            lbdata.put("GR" + aRoomNum + "BlackPlayerName", blackPlayerName[aRoomNum]);
            lbdata.put("GR" + aRoomNum + "WhitePlayerRate", whitePlayerRate[aRoomNum]);
            lbdata.put("GR" + aRoomNum + "BlackPlayerRate", blackPlayerRate[aRoomNum]);
            lbdata.put("GR" + aRoomNum + "MaxTime", maxTime[aRoomNum]);
            lbdata.put("GR" + aRoomNum + "PerMovePerGame", perMovePerGame[aRoomNum]);
            lbdata.put("GR" + aRoomNum + "TimeStamp", timeStamp);

            // Merging changes only this room's keys and leaves the other rooms' entries in Lobby
            // intact.
            db.collection("GameRooms").document(DocId)
                    .set(lbdata, SetOptions.merge())
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.v("MyTestApp", "Error writing document", e);
                        }
                    });
        }
    }

    /**
     * Listens to the room named by DeviceRoomNum and mirrors each change into the fields before
     * notifying the activity.
     */
    public void startGameRoomListener(final OnlineMatchActivity aActivity){

        final DocumentReference docRef = db.collection("GameRooms").document("GameRoom"+DeviceRoomNum);
        registrationGR = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot,
                                @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    Log.v("MyTestApp", "Listen failed.", e);
                    return;
                }

                if (snapshot != null && snapshot.exists()) {
                    gameresult = snapshot.getLong("GameResult").intValue();
                    whichTurn = snapshot.getLong("WhichTurn").intValue();
                    whiteTime = snapshot.getLong("WhiteTime").intValue();
                    blackTime = snapshot.getLong("BlackTime").intValue();
                    timeStamp = snapshot.get("TimeStamp").toString();
                    // Resets the timer's baseline on each snapshot, so the countdown restarts from
                    // the clocks just stored.
                    exWhiteTime = whiteTime;
                    exBlackTime = blackTime;

                    if (!parseBoardInfo(snapshot.get("BoardInfo"))) {
                        Log.v("MyTestApp", "Invalid BoardInfo");
                    }
                    // Both listeners are removed before roomInitialize writes, so the snapshot
                    // produced by that write does not reach this listener again.
                    if (gameresult != 0){
                        detachGameRoomListner();
                        detachTimerListner();
                        roomInitialize( DeviceRoomNum,1);
                    }else {
                        aActivity.firebaseUpdated();
                    }
                    // Results 7 and 8 still notify the activity after shutdown; other non-zero
                    // results do not notify it here.
                    if(gameresult == 7 || gameresult == 8){
                        aActivity.firebaseUpdated();
                    }

                } else {
                    Log.v("MyTestApp", "Current data: null");
                }
            }
        });
    }

    /**
     * Throws if startGameRoomListener has not run, because registrationGR would still be null.
     */
    public void detachGameRoomListner(){
        registrationGR.remove();
    }

    /**
     * All-or-nothing: values go into a scratch array and are copied into boardinfo only after
     * every entry parses, so bad input never leaves a half-updated board.
     */
    private boolean parseBoardInfo(Object aBoardInfo) {
        if (aBoardInfo == null) {
            return false;
        }
        // A limit of 0 drops trailing empty strings, and entries beyond the first 144 are ignored.
        // For example, [2][5] comes from position 29.
        String[] pieceInfo = aBoardInfo.toString().split(",", 0);
        if (pieceInfo.length < 144) {
            return false;
        }
        int[][] parsed = new int[12][12];
        try {
            for (int i = 0; i < 12; i++) {
                for (int j = 0; j < 12; j++) {
                    parsed[i][j] = Integer.parseInt(pieceInfo[i * 12 + j]);
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        for (int i = 0; i < 12; i++) {
            System.arraycopy(parsed[i], 0, boardinfo[i], 0, 12);
        }
        return true;
    }

    /**
     * java.util.Timer runs on its own thread. Each tick is posted to the main looper so field
     * updates and activity callbacks run on the same thread as the Firestore callbacks.
     */
    public void startTimerListner(final OnlineMatchActivity aActivity) {

        mHandler = new Handler(aActivity.getMainLooper());

        //インスタンス生成
        mTimer = new Timer();

        //スケジュールを設定（1000ミリ秒毎に繰り返し実行）
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                mHandler.post(new Runnable() {
                    public void run() {
                        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        sdf.setTimeZone(cal.getTimeZone());
                        String timeStampNow = sdf.format(cal.getTime());

                        // Both UTC strings are rebuilt into Calendars the same way and rounded to
                        // whole seconds, so their difference is the number of seconds since the
                        // last stored move.
                        Calendar calNow = Calendar.getInstance();
                        calNow.set(Integer.parseInt(timeStampNow.substring(0, 4)), Integer.parseInt(timeStampNow.substring(4, 6)) - 1, Integer.parseInt(timeStampNow.substring(6, 8)),
                                Integer.parseInt(timeStampNow.substring(8, 10)), Integer.parseInt(timeStampNow.substring(10, 12)), Integer.parseInt(timeStampNow.substring(12, 14)));
                        int calRoundNow = (int) Math.round(calNow.getTimeInMillis() / 1000.0);
                        Calendar calBk = Calendar.getInstance();
                        calBk.set(Integer.parseInt(timeStamp.substring(0, 4)), Integer.parseInt(timeStamp.substring(4, 6)) - 1, Integer.parseInt(timeStamp.substring(6, 8)),
                                Integer.parseInt(timeStamp.substring(8, 10)), Integer.parseInt(timeStamp.substring(10, 12)), Integer.parseInt(timeStamp.substring(12, 14)));
                        int calRoundBk = (int) Math.round(calBk.getTimeInMillis() / 1000.0);

                        int elapsedTime = calRoundNow - calRoundBk;
                        // Only the side to move loses time. For example, a baseline of 60 with a
                        // stamp 10 seconds old gives 50. Nothing here clamps the value at 0 or
                        // ends the game on it; only gameresult stops the timer.
                        if(whichTurn==1) {
                            whiteTime = exWhiteTime - elapsedTime;
                        }else if(whichTurn==-1){
                            blackTime = exBlackTime - elapsedTime;
                        }
                        // Same shutdown as the room listener, so whichever of the two sees the
                        // non-zero result first resets the room.
                        if (gameresult != 0){
                            detachGameRoomListner();
                            detachTimerListner();
                            roomInitialize( DeviceRoomNum,1);
                        }else {
                            aActivity.timerUpdated();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * The null check makes a repeated call do nothing.
     */
    public void detachTimerListner(){

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

    }

    /**
     * Mirrors all four rooms from the Lobby document, which must therefore hold every GR0..GR3
     * key, and calls the activity once after the loop.
     */
    public void startLobbyListener(final OnlineLobbyActivity aActivity){

        final DocumentReference docRef = db.collection("GameRooms").document("Lobby");
        registrationLB = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot,
                                @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    Log.v("MyTestApp", "Listen failed.", e);
                    return;
                }

                if (snapshot != null && snapshot.exists()) {

                    String[] timeStampLB=new String[roomNumMax];
                    Calendar calRoom = Calendar.getInstance();
                    Calendar calLatest = Calendar.getInstance();

                    for(int roomNum=0;roomNum<roomNumMax;roomNum++) {

                        blackPlayerName[roomNum] = snapshot.get("GR"+roomNum+"BlackPlayerName").toString();
                        whitePlayerName[roomNum] = snapshot.get("GR"+roomNum+"WhitePlayerName").toString();
                        whitePlayerRate[roomNum] = snapshot.getLong("GR"+roomNum+"WhitePlayerRate").intValue();
                        blackPlayerRate[roomNum] = snapshot.getLong("GR"+roomNum+"BlackPlayerRate").intValue();
                        maxTime[roomNum] = snapshot.getLong("GR"+roomNum+"MaxTime").intValue(); // 0:個々のTime 1-60:遊戯全体の秒 9999：無制限
                        perMovePerGame[roomNum] = snapshot.getLong("GR"+roomNum+"PerMovePerGame").intValue(); //0:個々のTime 1:遊戯全体のTime
                        timeStampLB[roomNum]= snapshot.get("GR"+roomNum+"TimeStamp").toString();
                        // calRoom is reused for each room; it only has to hold the current room's
                        // time for the comparison below.
                        calRoom.set(Integer.parseInt(timeStampLB[roomNum].substring(0, 4)), Integer.parseInt(timeStampLB[roomNum].substring(4, 6)) - 1, Integer.parseInt(timeStampLB[roomNum].substring(6, 8)),
                                Integer.parseInt(timeStampLB[roomNum].substring(8, 10)), Integer.parseInt(timeStampLB[roomNum].substring(10, 12)), Integer.parseInt(timeStampLB[roomNum].substring(12, 14)));

                        if(roomNum==0){
                            lobbyTimeStamp=timeStampLB[roomNum];
                            calLatest.set(Integer.parseInt(timeStampLB[roomNum].substring(0, 4)), Integer.parseInt(timeStampLB[roomNum].substring(4, 6)) - 1, Integer.parseInt(timeStampLB[roomNum].substring(6, 8)),
                                    Integer.parseInt(timeStampLB[roomNum].substring(8, 10)), Integer.parseInt(timeStampLB[roomNum].substring(10, 12)), Integer.parseInt(timeStampLB[roomNum].substring(12, 14)));

                        }else{
                            // Strictly greater keeps the lower-numbered room on a tie, so
                            // lobbyTimeStamp ends up as the newest room stamp.
                            if(calRoom.compareTo(calLatest)>0){
                                lobbyTimeStamp=timeStampLB[roomNum];
                                calLatest.set(Integer.parseInt(timeStampLB[roomNum].substring(0, 4)), Integer.parseInt(timeStampLB[roomNum].substring(4, 6)) - 1, Integer.parseInt(timeStampLB[roomNum].substring(6, 8)),
                                        Integer.parseInt(timeStampLB[roomNum].substring(8, 10)), Integer.parseInt(timeStampLB[roomNum].substring(10, 12)), Integer.parseInt(timeStampLB[roomNum].substring(12, 14)));
                            }
                        }
                    }
                    aActivity.firebaseUpdated();
                } else {
                    Log.v("MyTestApp", "Current data: null");
                }
            }
        });
    }

    public void detachLobbyListner(){
        // Throws if startLobbyListener has not run.
        registrationLB.remove();
    }

    /**
     * Returns the left player's updated rating by the Elo formula with a factor of 32; a spectator
     * gets the rating back unchanged.
     */
    public int rateCalc(int aWinLoseNum,int aLeftPlayerRate,int aRightPlayerRate){

        if(DeviceBlackOrWhite!=0) {
            // Expected score 1/(10^((R-L)/400)+1). For L=1000 and R=1200 this is 1/(10^0.5+1),
            // about 0.240.
            double aWinRate = 1 / ((Math.pow(10, ((double) (aRightPlayerRate - aLeftPlayerRate) / 400)) + 1));
            // maps 1 (win), 0 (draw), -1 (loss) to 1, 0.5, 0
            double resultNum = (aWinLoseNum + 1.0) / 2.0;

            // With those numbers a win gives 1000+32*0.760, rounded to 1024, and a loss gives
            // 1000-32*0.240, rounded to 992.
            aLeftPlayerRate = (int) Math.round(aLeftPlayerRate + 32 * (resultNum - aWinRate));
        }
        return aLeftPlayerRate;
    }
}
