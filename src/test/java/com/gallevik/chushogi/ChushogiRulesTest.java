package com.gallevik.chushogi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/** The rules as the app drives the engine: taps, gameProcedure, positions set up as receiveMessage does. */
@RunWith(RobolectricTestRunner.class)
public class ChushogiRulesTest {

    // Moves seen by white, forward at the top, piece in the middle: x = that square, * = that
    // square and on along the line to the edge. First the codes that move so.
    private static final String[][] MOVES = {
        {"1", "..... ..x.. ..O.. ..x.. ....."}, {"2", "..... ..x.. ..O.. ..... ....."},
        {"3 38", "..... ..x.. *xOx* ..x.. ....."}, {"4 39", "..*.. ..x.. .xOx. ..x.. ..*.."},
        {"5 32", "..*.. ..x.. *xOx* ..x.. ..*.."}, {"6 35", "*...* .xxx. .xOx. .xxx. *...*"},
        {"7 33", "..*.. .xxx. *xOx* .xxx. ..*.."}, {"8 34", "xxxxx xxxxx xxOxx xxxxx xxxxx"},
        {"9 36", "*.*.* .xxx. *xOx* .xxx. *.*.*"}, {"10", "..*.. ..x.. ..O.. ..x.. ..*.."},
        {"11 37", "*...* .x.x. ..O.. .x.x. *...*"}, {"12", "..... .x.x. .xOx. .xxx. ....."},
        {"13", "..x.. .x.x. x.O.x .x.x. ..x.."}, {"14", "x...x ..x.. .xOx. ..x.. x...x"},
        {"15", "..*.. ..x.. ..O.. ..... ....."}, {"16", "..... .xxx. ..O.. .xxx. ....."},
        {"17", "..... .xxx. ..O.. ..x.. ....."}, {"18", "..... .xxx. ..O.. .x.x. ....."},
        {"19 22", "..... .xxx. .xOx. ..x.. ....."}, {"20 30", "..... .xxx. .xOx. .xxx. ....."},
        {"21 31", "..... .xxx. .xOx. .x.x. ....."}, {"23", "*...* .x.x. *xOx* .x.x. *...*"},
        {"24", "*.*.* .xxx. ..O.. .xxx. *.*.*"}, {"25", "*.x.* .xxx. *xOx* .xxx. *.*.*"},
        {"26", "x.*.x .xxx. *xOx* .xxx. *.*.*"}, {"27", "..*.. ..x.. ..O.. .xxx. *.*.*"},
        {"28", "..*.. .xxx. .xOx. .xxx. ..*.."}, {"29", "*.*.* .xxx. ..O.. ..x.. ..*.."},
    };

    @Test
    public void eachPieceMovesByItsRuleOnAnEmptyBoard() {
        Chushogi g = position(1, 0, 1, 20, 11, 8, -20); // kings off the lines of (5,5) and (6,6)
        for (String[] row : MOVES) {
            for (String code : row[0].split(" ")) {
                for (int side : new int[]{1, -1}) {
                    int sq = side == 1 ? 5 : 6; // black mirrored: (6,6) has the same room forward
                    g.setPieceOnBoard(sq, sq, Integer.parseInt(code) * side);
                    g.setMiddleLastMoveAndElse(10, side);
                    assertEquals(code + " side " + side, expected(row[1], sq, side), destinations(g, sq, sq));
                    g.setPieceOnBoard(sq, sq, 0);
                }
            }
        }
    }

    @Test
    public void rangersStopAtPiecesAndJumpersLeap() {
        // Rook: stops before its own pieces, takes the first enemy piece and stops there.
        Chushogi g = position(1, 0, 1, 20, 11, 8, -20, 5, 5, 5, 3, 5, 2, 5, 7, 2, 7, 5, -2, 5, 2, -2);
        assertEquals(set("4,5 5,2 5,3 5,4 5,6 6,5 7,5"), destinations(g, 5, 5));
        // Ringed by its own pawns, a jumper still leaps two squares; lion power leaps too.
        for (int i = 0; i < 9; i++) {
            g.setPieceOnBoard(4 + i / 3, 4 + i % 3, 2);
        }
        Object[][] cases = {{5, ""}, {13, "5,3 7,5"}, {14, "3,3 3,7 7,3 7,7"}, {25, "7,5"}, {26, "7,3 7,7"},
            {8, "3,3 3,4 3,6 3,7 4,3 4,7 5,3 6,3 6,7 7,3 7,4 7,5 7,6 7,7"}};
        for (Object[] c : cases) {
            g.setPieceOnBoard(5, 5, (Integer) c[0]);
            assertEquals("code " + c[0], set((String) c[1]), destinations(g, 5, 5));
        }
    }

    @Test
    public void lionPowerCapturesTwiceCapturesWithoutMovingPassesAndJumps() {
        Chushogi g = position(1, 0, 1, 20, 11, 8, -20, 5, 5, 8, 6, 5, -2, 7, 5, -2, 6, 6, -2, 7, 7, -2);
        // A first step onto the pawn is pending; the second steps (origin included) are shown.
        assertEquals(0, taps(g, "5,5 6,5"));
        assertEquals("7 7 8 7 8", g.getMiddleMove(0) + " " + g.getMiddleMove(1) + " " + g.getMiddleMove(2) + " "
                + g.getMiddleMove(3) + " " + g.getMiddleMove(4));
        assertEquals(set("5,4 5,5 5,6 6,4 6,6 7,4 7,5 7,6"), flagged(g));
        // Piece on (5,5), taps -> record fields 1..10, then the pieces on (5,5) (6,5) (7,5).
        String[][] cases = {
            {"8", "5,5 6,5 7,5", "5 5 6 5 7 5 8 -2 -2 -1 0 0 8"}, // capture twice
            {"8", "5,5 6,5 5,5", "5 5 6 5 5 5 8 -2 0 -1 8 0 -2"}, // capture without moving (igui)
            {"8", "5,5 4,5 5,5", "5 5 4 5 5 5 8 0 0 -1 8 -2 -2"}, // pass: step out and back
            {"8", "5,5 7,5", "5 5 -2 -2 7 5 8 0 -2 -1 0 -2 8"}, // jump over the pawn at once
            {"25", "5,5 6,5 5,5", "5 5 6 5 5 5 25 -2 0 -1 25 0 -2"}, // falcon: igui forward
            {"25", "5,5 6,6", "5 5 -2 -2 6 6 25 0 -2 -1 0 -2 -2"}, // falcon: diagonals only range
            {"26", "5,5 6,6 7,7", "5 5 6 6 7 7 26 -2 -2 -1 0 -2 -2"}}; // eagle: twice on a forward diagonal
        for (String[] c : cases) {
            g.setNumOfSituations(2);
            g.setPieceOnBoard(5, 5, Integer.parseInt(c[0]));
            assertEquals(c[1], 1, taps(g, c[1]));
            assertEquals(-1, g.getMiddleMove(0));
            assertEquals(0, g.gameProcedure(3, 3));
            assertEquals(c[1], c[2], record(g) + " " + at(g, 5, 5) + " " + at(g, 6, 5) + " " + at(g, 7, 5));
        }
    }

    @Test
    public void promotionIsOfferedOnEnteringTheZoneOrCapturingInIt() {
        Chushogi g = position(1, 0, 1, 20, 11, 8, -20, 7, 3, 2, 4, 6, -18, 6, 10, 8, 9, 0, 19, 10, 0, -2);
        // Pawn enters: offered, nothing happens while the dialog is open (101), then it promotes.
        assertEquals(-1, move(g, 7, 3, 8, 3));
        g.setPromotionFlag(101);
        assertEquals(-1, g.gameProcedure(3, 3));
        assertEquals("2 101", g.getNumOfSituations() + " " + g.getPromotionFlag());
        g.setPromotionFlag(100);
        assertEquals(0, answer(g, 22));
        // Black silver enters its zone and stays unpromoted.
        assertEquals(-1, move(g, 4, 6, 3, 6));
        assertEquals(0, answer(g, 18));
        // A lion does not promote; a move inside the zone without capture offers nothing.
        assertEquals(0, move(g, 6, 10, 8, 10) + move(g, 3, 6, 2, 6));
        assertEquals(0, g.getPromotionFlag());
        // A capture starting inside the zone is offered.
        assertEquals(-1, move(g, 9, 0, 10, 0));
        assertEquals(0, answer(g, 32));
        assertEquals("22 8 -18 32", at(g, 8, 3) + " " + at(g, 8, 10) + " " + at(g, 2, 6) + " " + at(g, 10, 0));
    }

    @Test
    public void movesIntoCheckAreNotOffered() {
        // White rook pinned by a black rook; a black lance covers file 4, a black lion rank 1.
        Chushogi g = position(1, 0, 5, 20, 1, 5, 5, 6, 5, -5, 6, 4, -15, 3, 7, -8, 11, 8, -20);
        assertEquals(set("2,5 3,5 4,5 5,5 6,5"), destinations(g, 1, 5));
        assertEquals(set("0,6"), destinations(g, 0, 5));
        assertEquals(0, taps(g, "1,5 1,6"));
        assertEquals(-1, g.gameProcedure(3, 3));
        // With a second royal (crown prince) safe, the king may be left attacked.
        g.setPieceOnBoard(0, 10, 30);
        assertTrue(destinations(g, 1, 5).contains("1,6"));
        assertTrue(destinations(g, 0, 5).contains("0,4"));
    }

    @Test
    public void gameEndsInMateStalemateOrRepetition() {
        // Black gold steps next to the white king, guarded by a rook: white mated (1).
        Chushogi g = position(-1, 0, 0, 20, 2, 1, -19, 5, 1, -5, 11, 11, -20);
        assertEquals(1, move(g, 2, 1, 1, 1));
        assertNotEquals(0, g.isChecked(g.getNumOfSituations()));
        assertEquals(1, g.gameProcedure(3, 3));
        assertEquals(1, g.gameJudge());
        // The same for black (2).
        g = position(1, 0, 0, 20, 9, 10, 19, 5, 10, 5, 11, 11, -20);
        assertEquals(2, move(g, 9, 10, 10, 10));
        // Rooks take every square from the white king without attacking it: stalemate (3).
        g = position(-1, 0, 0, 20, 1, 5, -5, 5, 7, -5, 11, 11, -20);
        assertEquals(3, move(g, 5, 7, 5, 1));
        assertEquals(0, g.isChecked(g.getNumOfSituations()));
        // Kings step out and back; the starting board with white to move stands a third time (4).
        g = position(1, 0, 0, 20, 11, 11, -20);
        int[] steps = {0, 0, 0, 1, 11, 11, 11, 10, 0, 1, 0, 0, 11, 10, 11, 11};
        for (int i = 0; i < 32; i += 4) {
            int j = i % 16;
            assertEquals("move " + i / 4, i == 28 ? 4 : 0, move(g, steps[j], steps[j + 1], steps[j + 2], steps[j + 3]));
        }
    }

    @Test
    public void newMoveFromAnEarlierSituationDropsTheLaterOnes() {
        Chushogi g = game();
        assertEquals(0, move(g, 3, 0, 4, 0) + move(g, 8, 0, 7, 0) + move(g, 3, 1, 4, 1));
        // Walking back keeps the later situations.
        g.setNumOfSituations(2);
        assertEquals(1, g.getWhichTurn(2));
        assertEquals("-2 2", at(g, 8, 0) + " " + at(g, 4, 0));
        g.setNumOfSituations(4);
        assertEquals(2, at(g, 4, 1));
        // A new move from situation 1 drops them.
        g.setNumOfSituations(2);
        assertEquals(0, move(g, 8, 11, 7, 11));
        assertEquals(0, g.getWhichTurn(3));
        g.setNumOfSituations(4);
        assertEquals("3 -2 0 0", g.getNumOfSituations() + " " + at(g, 7, 11) + " " + at(g, 7, 0) + " " + at(g, 4, 1));
        // A peer's position arriving while an earlier one is shown is added after the last.
        g.setNumOfSituations(2);
        g.addNumOfSituations();
        assertEquals("4 1 -1", g.getNumOfSituations() + " " + g.getWhichTurn(2) + " " + g.getWhichTurn(3));
    }

    @Test
    public void onlinePositionIsAppendedWithItsRecordOnce() {
        Chushogi g = position(1, 0, 1, 20, 11, 8, -20, 5, 5, 8, 6, 5, -2, 7, 5, -2);
        g.setRedrawFlag(0);
        int[][] b = board(g, 1);
        b[5][5] = 0;
        b[6][5] = 0;
        b[7][5] = 8;
        assertEquals(0, g.receiveOnlineMessage(b, -1));
        assertEquals("3 2 5 5 6 5 7 5 8 -2 -2 -1", g.getNumOfSituations() + " " + g.getRedrawFlag() + " " + record(g));
        // The same board and side again: ignored.
        g.setRedrawFlag(0);
        assertEquals(0, g.receiveOnlineMessage(board(g, 2), -1));
        assertEquals("3 0", g.getNumOfSituations() + " " + g.getRedrawFlag());
        // The same board with the other side to move (a pass): appended with an empty record.
        assertEquals(0, g.receiveOnlineMessage(board(g, 2), 1));
        assertEquals("4 -2 -2 -2 -2 -2 -2 0 0 0 1", g.getNumOfSituations() + " " + record(g));
    }

    @Test
    public void twoGamesStayApartAndFinalizeTwiceIsSafe() {
        Chushogi a = game();
        Chushogi b = game();
        assertEquals(0, move(a, 3, 0, 4, 0));
        assertEquals(1, tap(b, 3, 5) + tap(b, 4, 5));
        assertEquals("2 1 0", a.getNumOfSituations() + " " + b.getNumOfSituations() + " " + at(b, 4, 0));
        assertEquals(-1, a.gameProcedure(3, 3)); // b's pending touch is not a's
        a.Chushogifinalize();
        a.Chushogifinalize();
        assertEquals(0, b.gameProcedure(3, 3));
        assertEquals("2 2 0", b.getNumOfSituations() + " " + at(b, 4, 5) + " " + at(b, 4, 0));
    }

    @Test
    public void aiPlayersMakeOneLegalMovePerCall() {
        for (int player : new int[]{1, 4, 5, 6}) {
            Chushogi g = game();
            g.setAssetsData(RuntimeEnvironment.getApplication().getAssets(), "AI_character_0", "AI_character_1",
                    "AI_character_2");
            for (int side : new int[]{1, -1}) {
                int n = g.getNumOfSituations();
                int white = side == 1 ? player : 3, black = side == 1 ? 3 : player;
                assertEquals(0, g.gameProcedure(white, black));
                assertEquals(-1, g.gameProcedure(white, black)); // the person's turn now
                assertEquals(n + 1, g.getNumOfSituations());
                int fr = field(g, 1), ff = field(g, 2), tr = field(g, 5), tf = field(g, 6);
                String what = "player " + player + " side " + side + ": " + record(g);
                assertEquals(what, side, Integer.signum(g.getPieceOnBoard(n - 1, fr + 2, ff + 2)));
                g.setNumOfSituations(n); // the move was a legal one of the position before
                int reach = side == 1 ? g.getWhiteMovableFlag(tr, tf) : g.getBlackMovableFlag(tr, tf);
                g.setNumOfSituations(n + 1);
                assertTrue(what, reach == 1 || fr == tr && ff == tf);
                for (int i = 0; i < 144; i++) { // only the from, middle and to squares changed
                    if (g.getPieceOnBoard(n - 1, i / 12 + 2, i % 12 + 2) != at(g, i / 12, i % 12)) {
                        assertEquals(what + " at " + i, 1, g.getMovedFlag(i / 12, i % 12));
                    }
                }
            }
        }
    }

    private static Chushogi game() {
        Chushogi g = new Chushogi();
        g.setProcedureStartFlag(1);
        return g;
    }

    /** A new situation as receiveMessage builds it: empty board, pieces (rank, file, code), side to move. */
    private static Chushogi position(int side, int... pieces) {
        Chushogi g = game();
        g.addNumOfSituations();
        for (int i = 0; i < 144; i++) {
            g.setPieceOnBoard(i / 12, i % 12, 0);
        }
        for (int i = 0; i < pieces.length; i += 3) {
            g.setPieceOnBoard(pieces[i], pieces[i + 1], pieces[i + 2]);
        }
        g.setMiddleLastMoveAndElse(10, side);
        return g;
    }

    /** A touch on a board square, in engine squares as BoardView sends it. */
    private static int tap(Chushogi g, int rank, int file) {
        return g.setRankAndFile(rank + 2, file + 2);
    }

    /** Taps "rank,file ..." in turn; the sum of what the taps return. */
    private static int taps(Chushogi g, String squares) {
        int done = 0;
        for (String sq : squares.split(" ")) {
            done += tap(g, Integer.parseInt(sq.split(",")[0]), Integer.parseInt(sq.split(",")[1]));
        }
        return done;
    }

    private static int move(Chushogi g, int fromRank, int fromFile, int toRank, int toFile) {
        assertEquals(1, tap(g, fromRank, fromFile) + tap(g, toRank, toFile));
        return g.gameProcedure(3, 3);
    }

    /** The promotion dialog's answer to an offer: the promoted or the unpromoted code. */
    private static int answer(Chushogi g, int code) {
        assertEquals(100, g.getPromotionFlag());
        g.setPromotionFlag(code);
        int result = g.gameProcedure(3, 3);
        assertEquals(0, g.getPromotionFlag());
        return result;
    }

    private static int at(Chushogi g, int rank, int file) {
        return g.getPieceOnBoard(g.getNumOfSituations() - 1, rank + 2, file + 2);
    }

    private static int[][] board(Chushogi g, int situation) {
        int[][] b = new int[12][12];
        for (int i = 0; i < 144; i++) {
            b[i / 12][i % 12] = g.getPieceOnBoard(situation, i / 12 + 2, i % 12 + 2);
        }
        return b;
    }

    private static int field(Chushogi g, int field) {
        return g.getMiddleLastMoveAndElse(g.getNumOfSituations() - 1, field);
    }

    /** Fields 1..10 of the shown situation's move record. */
    private static String record(Chushogi g) {
        String s = "" + field(g, 1);
        for (int i = 2; i <= 10; i++) {
            s += " " + field(g, i);
        }
        return s;
    }

    /** Squares flagged after a tap on the piece; then a touch off the board clears the selection. */
    private static Set<String> destinations(Chushogi g, int rank, int file) {
        tap(g, rank, file);
        Set<String> set = flagged(g);
        g.setRankAndFile(-1, -1);
        return set;
    }

    private static Set<String> flagged(Chushogi g) {
        Set<String> set = new TreeSet<>();
        for (int i = 0; i < 144; i++) {
            if (g.getUserMovableFlag(i / 12, i % 12) == 1) {
                set.add(i / 12 + "," + i % 12);
            }
        }
        return set;
    }

    private static Set<String> set(String squares) {
        Set<String> set = new TreeSet<>();
        if (!squares.isEmpty()) {
            set.addAll(Arrays.asList(squares.split(" ")));
        }
        return set;
    }

    private static Set<String> expected(String diagram, int sq, int side) {
        Set<String> set = new TreeSet<>();
        String[] rows = diagram.split(" ");
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                int dr = (2 - i) * side, df = j - 2;
                char c = rows[i].charAt(j);
                for (int r = sq + dr, f = sq + df; (c == 'x' || c == '*') && r >= 0 && r < 12 && f >= 0 && f < 12;
                        r += dr / 2, f += df / 2) {
                    set.add(r + "," + f);
                    if (c == 'x') {
                        break;
                    }
                }
            }
        }
        return set;
    }
}
