/*
 * Runs the online lobby screen: four game rooms, each with a black seat, a white seat and a time
 * setting, drawn from the per-room arrays in gameRoom. A tap on a room's join button puts the
 * device in the first empty seat (marked "-") or makes it an onlooker, saves that choice and
 * passes the room index to writeToDB. The first player into an empty room then picks a side and a
 * clock in OnlineMatchConfigDialogFragment. firebaseUpdated redraws every room and opens
 * OnlineMatchActivity once the device's room has both seats filled. Leaving through the main-menu
 * button, onPause or onDestroy puts the seat back to "-" with rate 1000 and the clock back to 60
 * sec/move; the user name field is filtered and saved on every edit.
 */
package com.gallevik.chushogi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The activity is its own TextWatcher for the name field; of the three callbacks, only
 * afterTextChanged does any work.
 */
public class OnlineLobbyActivity extends AppCompatActivity implements TextWatcher {

    /**
     * Holds the per-room arrays, indexed 0 to 3, and this device's own state; DeviceRoomNum is -1
     * while the device has no seat.
     */
    private GameRoom gameRoom;
    private EditText editText;
    private DialogFragment onlineMatchConfigDialog;
    /**
     * Is false only while the config dialog is open. Until OK is pressed, onClick ignores taps
     * that would otherwise make the device leave its room.
     */
    private boolean noConfigDialogYet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView, so this order has to stay.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_online_lobby);

        gameRoom = new GameRoom(this);
        gameRoom.db = FirebaseFirestore.getInstance();
        gameRoom.DeviceRoomNum = -1;

        // The name is filled in before the listener is attached, so this initial setText does not
        // run afterTextChanged or save the name again.
        editText = findViewById(R.id.etDiviceUserName);
        editText.setText(gameRoom.DeviceUserName);
        editText.addTextChangedListener(this);

        // One fragment instance is created here and reused each time this activity shows the
        // dialog.
        onlineMatchConfigDialog = new OnlineMatchConfigDialogFragment();
        noConfigDialogYet = true;

        // The lobby listener starts last, once the views and fields it may touch are ready.
        gameRoom.startLobbyListener(this);
    }

    public void onClick(View v) {
        if(v.getId() == R.id.btnMain) {//main menu
            // Already seated: free this device's seat and reset the room's clock before leaving
            // the screen.
            if (gameRoom.DeviceRoomNum != -1) {
                // leave the room and reset its settings
                if (gameRoom.DeviceBlackOrWhite == 1) {//white side
                    gameRoom.whitePlayerName[gameRoom.DeviceRoomNum] = "-";
                    gameRoom.whitePlayerRate[gameRoom.DeviceRoomNum] = 1000;
                } else if (gameRoom.DeviceBlackOrWhite == -1) {//black side
                    gameRoom.blackPlayerName[gameRoom.DeviceRoomNum] = "-";
                    gameRoom.blackPlayerRate[gameRoom.DeviceRoomNum] = 1000;
                }
                gameRoom.maxTime[gameRoom.DeviceRoomNum] = 60;
                gameRoom.perMovePerGame[gameRoom.DeviceRoomNum] = 0;
                gameRoom.writeToDB(gameRoom.DeviceRoomNum);
                gameRoom.DeviceRoomNum = -1;
            }

            gameRoom.detachLobbyListner();

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }else if(gameRoom.DeviceUserName.equals("-")){
        }else if (gameRoom.DeviceRoomNum == -1) {//match config dialog Fragment may start
            // Reached only when the device has no room and its name is not "-"; a name of "-"
            // would look like a free seat, so such taps do nothing. The switch maps the four join
            // buttons to rooms 0 to 3.
            switch (v.getId()) {
                case R.id.btnJoinGR0:
                    gameRoom.DeviceRoomNum = 0;
                    break;
                case R.id.btnJoinGR1:
                    gameRoom.DeviceRoomNum = 1;
                    break;
                case R.id.btnJoinGR2:
                    gameRoom.DeviceRoomNum = 2;
                    break;
                case R.id.btnJoinGR3:
                    gameRoom.DeviceRoomNum = 3;
                    break;
            }
            if (gameRoom.blackPlayerName[gameRoom.DeviceRoomNum].equals("-")) {
                // Black is filled first. A player who takes black in a room whose white seat is
                // also empty is the first one there, so the dialog opens to set the match.
                gameRoom.blackPlayerName[gameRoom.DeviceRoomNum] = gameRoom.DeviceUserName;
                gameRoom.blackPlayerRate[gameRoom.DeviceRoomNum] = gameRoom.DeviceUserRate;
                // Both clocks start full at the room's current limit, for example 60 under the
                // default setting.
                gameRoom.whiteTime = gameRoom.maxTime[gameRoom.DeviceRoomNum];
                gameRoom.blackTime = gameRoom.maxTime[gameRoom.DeviceRoomNum];
                gameRoom.DeviceBlackOrWhite = -1;

                if(gameRoom.whitePlayerName[gameRoom.DeviceRoomNum].equals("-")){// first player in the room configures the match
                    noConfigDialogYet = false;
                    onlineMatchConfigDialog.show(getFragmentManager(), "");
                }
            } else if (gameRoom.whitePlayerName[gameRoom.DeviceRoomNum].equals("-")) {
                // Black is taken but white is free, so the device joins as white (1); -1 means
                // black.
                gameRoom.whitePlayerName[gameRoom.DeviceRoomNum] = gameRoom.DeviceUserName;
                gameRoom.whitePlayerRate[gameRoom.DeviceRoomNum] = gameRoom.DeviceUserRate;
                gameRoom.whiteTime = gameRoom.maxTime[gameRoom.DeviceRoomNum];
                gameRoom.blackTime = gameRoom.maxTime[gameRoom.DeviceRoomNum];
                gameRoom.DeviceBlackOrWhite = 1;
            } else {
                // Both seats are taken, so the device only watches (0) and writes no name into the
                // room.
                gameRoom.DeviceBlackOrWhite = 0;
            }
            // The room number and side are stored under fixed keys in dataStore, so they outlive
            // this activity.
            SharedPreferences.Editor  editor = gameRoom.dataStore.edit();
            editor.putInt("DeviceRoomNum",gameRoom.DeviceRoomNum);
            editor.putInt("DeviceBlackOrWhite",gameRoom.DeviceBlackOrWhite);
            editor.apply();

            gameRoom.writeToDB(gameRoom.DeviceRoomNum);
            // An onlooker never gets a lobby change of its own, so the screen is redrawn at once.
            // Both seats are already filled, so firebaseUpdated goes straight on to
            // OnlineMatchActivity.
            if (gameRoom.DeviceBlackOrWhite == 0){
                firebaseUpdated();
            }
        }else if(noConfigDialogYet){//if onlineMatchConfigDialog is finished

            // Already seated and no dialog is open: any other tap leaves the room, with the same
            // reset as the main-menu path. An onlooker (0) clears no seat but still resets the
            // clock.
            if (gameRoom.DeviceBlackOrWhite == 1) {//white side
                gameRoom.whitePlayerName[gameRoom.DeviceRoomNum] = "-";
                gameRoom.whitePlayerRate[gameRoom.DeviceRoomNum] = 1000;
            } else if (gameRoom.DeviceBlackOrWhite == -1) {//black side
                gameRoom.blackPlayerName[gameRoom.DeviceRoomNum] = "-";
                gameRoom.blackPlayerRate[gameRoom.DeviceRoomNum] = 1000;
            }
            // These defaults are what firebaseUpdated shows as "60sec/move".
            gameRoom.maxTime[gameRoom.DeviceRoomNum] = 60;
            gameRoom.perMovePerGame[gameRoom.DeviceRoomNum] = 0;
            gameRoom.writeToDB(gameRoom.DeviceRoomNum);
            gameRoom.DeviceRoomNum = -1;
        }
    }


    /**
     * Rebuilds every lobby text from gameRoom: the device's rate, then for each room its clock and
     * both players as "name(rate)". An empty seat shows "-(1000)" after a reset.
     */
    public void firebaseUpdated(){//when lobby data in Firestore is updated
        ((TextView) findViewById(R.id.tvUserRateNum)).setText(String.valueOf(gameRoom.DeviceUserRate));
        // update main lobby
        if(gameRoom.perMovePerGame[0]==0){
            ((TextView) findViewById(R.id.tvTimeGR0)).setText(String.valueOf(gameRoom.maxTime[0]) + "sec/move");
        }else if(gameRoom.perMovePerGame[0]==1){
            ((TextView) findViewById(R.id.tvTimeGR0)).setText(String.valueOf(gameRoom.maxTime[0]) + "sec/game");
        }
        ((TextView) findViewById(R.id.tvBlackPlayerGR0)).setText(gameRoom.blackPlayerName[0]+"("+gameRoom.blackPlayerRate[0]+")");
        ((TextView) findViewById(R.id.tvWhitePlayerGR0)).setText(gameRoom.whitePlayerName[0]+"("+gameRoom.whitePlayerRate[0]+")");

        // Rooms 1 to 3 repeat room 0. perMovePerGame 0 gives "sec/move" and 1 gives "sec/game", so
        // maxTime 600 with mode 1 reads "600sec/game"; any other mode leaves the old time text in
        // place.
        if(gameRoom.perMovePerGame[1]==0){
            ((TextView) findViewById(R.id.tvTimeGR1)).setText(String.valueOf(gameRoom.maxTime[1]) + "sec/move");
        }else if(gameRoom.perMovePerGame[1]==1){
            ((TextView) findViewById(R.id.tvTimeGR1)).setText(String.valueOf(gameRoom.maxTime[1]) + "sec/game");
        }
        ((TextView) findViewById(R.id.tvBlackPlayerGR1)).setText(gameRoom.blackPlayerName[1]+"("+gameRoom.blackPlayerRate[1]+")");
        ((TextView) findViewById(R.id.tvWhitePlayerGR1)).setText(gameRoom.whitePlayerName[1]+"("+gameRoom.whitePlayerRate[1]+")");

        if(gameRoom.perMovePerGame[2]==0){
            ((TextView) findViewById(R.id.tvTimeGR2)).setText(String.valueOf(gameRoom.maxTime[2]) + "sec/move");
        }else if(gameRoom.perMovePerGame[2]==1){
            ((TextView) findViewById(R.id.tvTimeGR2)).setText(String.valueOf(gameRoom.maxTime[2]) + "sec/game");
        }
        ((TextView) findViewById(R.id.tvBlackPlayerGR2)).setText(gameRoom.blackPlayerName[2]+"("+gameRoom.blackPlayerRate[2]+")");
        ((TextView) findViewById(R.id.tvWhitePlayerGR2)).setText(gameRoom.whitePlayerName[2]+"("+gameRoom.whitePlayerRate[2]+")");

        if(gameRoom.perMovePerGame[3]==0){
            ((TextView) findViewById(R.id.tvTimeGR3)).setText(String.valueOf(gameRoom.maxTime[3]) + "sec/move");
        }else if(gameRoom.perMovePerGame[3]==1){
            ((TextView) findViewById(R.id.tvTimeGR3)).setText(String.valueOf(gameRoom.maxTime[3]) + "sec/game");
        }
        ((TextView) findViewById(R.id.tvBlackPlayerGR3)).setText(gameRoom.blackPlayerName[3]+"("+gameRoom.blackPlayerRate[3]+")");
        ((TextView) findViewById(R.id.tvWhitePlayerGR3)).setText(gameRoom.whitePlayerName[3]+"("+gameRoom.whitePlayerRate[3]+")");


        // lobbyTimeStamp is yyyyMMddHHmmss in UTC; show it in local time
        Calendar cal = Calendar.getInstance();
        // The fields are set while the calendar is in UTC, so they are read as UTC time. set()
        // does not touch milliseconds, but the output only goes down to minutes.
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Reads fixed positions: chars 0–4 are the year, 4–6 the month, 6–8 the day, then hour,
        // minute and second. The month has 1 subtracted because Calendar counts from 0, so "01"
        // becomes 0.
        cal.set(Integer.parseInt(gameRoom.lobbyTimeStamp.substring(0, 4)), Integer.parseInt(gameRoom.lobbyTimeStamp.substring(4, 6)) - 1, Integer.parseInt(gameRoom.lobbyTimeStamp.substring(6, 8)), Integer.parseInt(gameRoom.lobbyTimeStamp.substring(8, 10)), Integer.parseInt(gameRoom.lobbyTimeStamp.substring(10, 12)), Integer.parseInt(gameRoom.lobbyTimeStamp.substring(12, 14)));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Formats the same instant in the phone's zone; 13:00 UTC appears as 22:00 on a device set
        // to UTC+9.
        sdf.setTimeZone(TimeZone.getDefault());
        String lastJoinTime = sdf.format(cal.getTime());

        ((TextView) findViewById(R.id.tvTimeStamp)).setText("Last Player Join   "+lastJoinTime);
        // Only the device's own room matters. Once both its seats hold names, the match screen
        // opens, whether this device is a player or an onlooker.
        if ((gameRoom.DeviceRoomNum != -1) && (!gameRoom.blackPlayerName[gameRoom.DeviceRoomNum].equals("-")) && (!gameRoom.whitePlayerName[gameRoom.DeviceRoomNum].equals("-"))) {//when both players have joined
            // The lobby listener is detached before the match starts. This activity is not
            // finished here, and because both seats are now filled, the onPause that follows keeps
            // the seat.
            gameRoom.detachLobbyListner();
            Intent intent = new Intent(this, OnlineMatchActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }





    /**
     * beforeTextChanged and onTextChanged are empty because TextWatcher requires them; all
     * handling is in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Gives up the seat only while the room still has an empty seat. A full room is kept, so
        // moving to the match screen does not clear it.
        if ((gameRoom.DeviceRoomNum != -1)&&((gameRoom.whitePlayerName[gameRoom.DeviceRoomNum].equals("-"))||(gameRoom.blackPlayerName[gameRoom.DeviceRoomNum].equals("-")))) {
            // An onlooker (0) clears no seat, but the room's clock is still reset below.
            if (gameRoom.DeviceBlackOrWhite == 1) {
                gameRoom.whitePlayerName[gameRoom.DeviceRoomNum] = "-";
                gameRoom.whitePlayerRate[gameRoom.DeviceRoomNum] = 1000;
            } else if (gameRoom.DeviceBlackOrWhite == -1) {
                gameRoom.blackPlayerName[gameRoom.DeviceRoomNum] = "-";
                gameRoom.blackPlayerRate[gameRoom.DeviceRoomNum] = 1000;
            }
            // Same defaults as the other leave paths, so the next first player starts from 60
            // sec/move.
            gameRoom.maxTime[gameRoom.DeviceRoomNum] = 60;
            gameRoom.perMovePerGame[gameRoom.DeviceRoomNum] = 0;
            gameRoom.writeToDB(gameRoom.DeviceRoomNum);
            gameRoom.DeviceRoomNum = -1;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unlike onPause, this releases the seat even when the room is full, so destroying the
        // lobby always leaves its room.
        if (gameRoom.DeviceRoomNum != -1) {
            if (gameRoom.DeviceBlackOrWhite == 1) {
                gameRoom.whitePlayerName[gameRoom.DeviceRoomNum] = "-";
                gameRoom.whitePlayerRate[gameRoom.DeviceRoomNum] = 1000;
            } else if (gameRoom.DeviceBlackOrWhite == -1) {
                gameRoom.blackPlayerName[gameRoom.DeviceRoomNum] = "-";
                gameRoom.blackPlayerRate[gameRoom.DeviceRoomNum] = 1000;
            }
            gameRoom.maxTime[gameRoom.DeviceRoomNum] = 60;
            gameRoom.perMovePerGame[gameRoom.DeviceRoomNum] = 0;
            gameRoom.writeToDB(gameRoom.DeviceRoomNum);
            gameRoom.DeviceRoomNum = -1;
        }

        // Also runs after the main-menu path has already detached the listener once.
        gameRoom.detachLobbyListner();
    }



    @Override//EditText
    public void afterTextChanged(Editable s) {
        String tvName = s.toString();
        // Names are limited to 16 characters; a 20-character entry keeps its first 16.
        if(tvName.length()>16){
            Toast.makeText(this, getString(R.string.message_too_many_letters), Toast.LENGTH_LONG).show();
            tvName = tvName.substring(0,16);
            // setText runs afterTextChanged again with the shortened text before this call goes
            // on, so the name is saved twice with the same value.
            editText.setText(tvName);
        }

        // Each of the four checks (newline, backslash, single quote, double quote) is done
        // separately and replaces the whole name with "Anonymous", which passes every check when
        // setText runs this method again.
        if(tvName.indexOf("\n") != -1){
            Toast.makeText(this, getString(R.string.message_prohibited_input), Toast.LENGTH_LONG).show();
            editText.setText("Anonymous");
            tvName="Anonymous";
        }
        if(tvName.indexOf("\\") != -1){
            Toast.makeText(this, getString(R.string.message_prohibited_input), Toast.LENGTH_LONG).show();
            editText.setText("Anonymous");
            tvName="Anonymous";
        }
        if(tvName.indexOf("'") != -1){
            Toast.makeText(this, getString(R.string.message_prohibited_input), Toast.LENGTH_LONG).show();
            editText.setText("Anonymous");
            tvName="Anonymous";
        }
        if(tvName.indexOf("\"") != -1){
            Toast.makeText(this, getString(R.string.message_prohibited_input), Toast.LENGTH_LONG).show();
            editText.setText("Anonymous");
            tvName="Anonymous";
        }
        // Every accepted edit updates the in-memory name and saves it under "DeviceUserName", so
        // an empty field saves an empty name.
        gameRoom.DeviceUserName = tvName;
        SharedPreferences.Editor  editor = gameRoom.dataStore.edit();
        editor.putString("DeviceUserName", tvName);
        editor.apply();
    }




    /**
     * The empty body makes the back key do nothing; leaving by the main-menu button instead frees
     * any seat and detaches the listener first.
     */
    @Override
    public void onBackPressed() {
        //disable back key
    }











    /**
     * The class is static so the framework can recreate the fragment without an outer activity
     * instance. It reaches the lobby only through getActivity().
     */
    public static class OnlineMatchConfigDialogFragment extends DialogFragment {
        private AlertDialog.Builder alert;
        private AlertDialog dialog;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The builder and dialog are rebuilt each time the fragment creates its dialog.
            alert = new AlertDialog.Builder(getActivity());

            View layout = getActivity().getLayoutInflater().inflate(R.layout.onlinematchconfig_dialog, null);

            final RadioGroup radioGroup1 = layout.findViewById(R.id.radioGroup1);
            final RadioGroup radioGroup2 = layout.findViewById(R.id.radioGroup2);
            // By default radioButton1 and radioButton3 are checked, so pressing OK at once keeps
            // the device on black with 60 sec/move.
            radioGroup1.check(R.id.radioButton1);radioGroup2.check(R.id.radioButton3);

            alert.setMessage("")
                    .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                        // Runs on OK. It first sets noConfigDialogYet back to true, so later lobby
                        // taps can again make the device leave its room.
                        public void onClick(DialogInterface dialog, int id) {
                            ((OnlineLobbyActivity) getActivity()).noConfigDialogYet=true;
                            // onPause has already given up the seat while the dialog was open.
                            if (((OnlineLobbyActivity) getActivity()).gameRoom.DeviceRoomNum == -1) {
                                return;
                            }
                            // getCheckedRadioButtonId returns -1 when nothing is checked, and in
                            // that case the matching setting is left unchanged.
                            int rgselected1 = radioGroup1.getCheckedRadioButtonId();
                            int rgselected2 = radioGroup2.getCheckedRadioButtonId();
                            if (rgselected1 != -1) {
                                // Only radioButton2 changes anything here. It moves the device
                                // from the black seat to the white one, clears black to "-" with
                                // rate 1000, and sets the side to 1.
                                if(rgselected1 == R.id.radioButton2){
                                    ((OnlineLobbyActivity) getActivity()).gameRoom.blackPlayerName[((OnlineLobbyActivity) getActivity()).gameRoom.DeviceRoomNum] = "-";
                                    ((OnlineLobbyActivity) getActivity()).gameRoom.blackPlayerRate[((OnlineLobbyActivity)getActivity()).gameRoom.DeviceRoomNum] = 1000;
                                    ((OnlineLobbyActivity) getActivity()).gameRoom.whitePlayerName[((OnlineLobbyActivity) getActivity()).gameRoom.DeviceRoomNum] = ((OnlineLobbyActivity) getActivity()).gameRoom.DeviceUserName;
                                    ((OnlineLobbyActivity) getActivity()).gameRoom.whitePlayerRate[((OnlineLobbyActivity)getActivity()).gameRoom.DeviceRoomNum] = ((OnlineLobbyActivity)getActivity()).gameRoom.DeviceUserRate;
                                    ((OnlineLobbyActivity) getActivity()).gameRoom.DeviceBlackOrWhite = 1;
                                }
                            }
                            // Three clock choices exist: radioButton3 gives 60 per move,
                            // radioButton4 gives 120 per move, and radioButton5 gives 600 for the
                            // whole game (mode 1). Both clocks are then reset to the chosen limit.
                            if (rgselected2 != -1) {
                                if(rgselected2 == R.id.radioButton3){
                                    ((OnlineLobbyActivity)getActivity()).gameRoom.maxTime[((OnlineLobbyActivity) getActivity()).gameRoom.DeviceRoomNum] = 60;
                                    ((OnlineLobbyActivity)getActivity()).gameRoom.perMovePerGame[((OnlineLobbyActivity) getActivity()).gameRoom.DeviceRoomNum] = 0;
                                }
                                if(rgselected2 == R.id.radioButton4){
                                    ((OnlineLobbyActivity)getActivity()).gameRoom.maxTime[((OnlineLobbyActivity) getActivity()).gameRoom.DeviceRoomNum] = 120;
                                    ((OnlineLobbyActivity)getActivity()).gameRoom.perMovePerGame[((OnlineLobbyActivity) getActivity()).gameRoom.DeviceRoomNum] = 0;
                                }
                                if(rgselected2 == R.id.radioButton5){
                                    ((OnlineLobbyActivity)getActivity()).gameRoom.maxTime[((OnlineLobbyActivity) getActivity()).gameRoom.DeviceRoomNum] = 600;
                                    ((OnlineLobbyActivity)getActivity()).gameRoom.perMovePerGame[((OnlineLobbyActivity) getActivity()).gameRoom.DeviceRoomNum] = 1;
                                }
                                ((OnlineLobbyActivity) getActivity()).gameRoom.whiteTime = ((OnlineLobbyActivity) getActivity()).gameRoom.maxTime[((OnlineLobbyActivity) getActivity()).gameRoom.DeviceRoomNum];
                                ((OnlineLobbyActivity) getActivity()).gameRoom.blackTime = ((OnlineLobbyActivity) getActivity()).gameRoom.maxTime[((OnlineLobbyActivity) getActivity()).gameRoom.DeviceRoomNum];
                            }
                            // The side is saved again because radioButton2 may have changed it
                            // from -1 to 1. The room is written only after this save.
                            SharedPreferences.Editor  editor = ((OnlineLobbyActivity) getActivity()).gameRoom.dataStore.edit();
                            editor.putInt("DeviceRoomNum",((OnlineLobbyActivity) getActivity()).gameRoom.DeviceRoomNum);
                            editor.putInt("DeviceBlackOrWhite",((OnlineLobbyActivity) getActivity()).gameRoom.DeviceBlackOrWhite);
                            editor.apply();

                            ((OnlineLobbyActivity) getActivity()).gameRoom.writeToDB(((OnlineLobbyActivity) getActivity()).gameRoom.DeviceRoomNum);
                        }
                    });
            alert.setView(layout);
            dialog = alert.create();
            dialog.show();
            // The dialog cannot be cancelled, so it closes only through OK, which is what sets
            // noConfigDialogYet back to true.
            setCancelable(false);

            return dialog;
        }
    }




}
