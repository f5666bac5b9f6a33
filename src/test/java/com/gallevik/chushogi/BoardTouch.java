package com.gallevik.chushogi;

import android.view.MotionEvent;

/** Touches a board square as a finger would, through the board view's touch listener. */
final class BoardTouch {

    private BoardTouch() {
    }

    /** rank and file are board squares (0..11); the game's boardFlipFlag tells how it is drawn. */
    static void tap(BoardView view, Chushogi game, int rank, int file) {
        int column = game.boardFlipFlag == 1 ? file : 11 - file;
        int row = game.boardFlipFlag == 1 ? 11 - rank : rank;
        float scale = view.boardSize / 1200f;
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                (column * 100 + 50) * scale, (184 + row * 100 + 50) * scale, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
    }
}
