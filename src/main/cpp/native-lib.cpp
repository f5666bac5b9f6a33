// Chu shogi rules engine behind the native methods of com.gallevik.chushogi.Chushogi:
// rules, game history, touch handling and AI. One game per Chushogi object; the AI characters
// are the engine's, for every game.
#include <jni.h>

#include <algorithm>
#include <cstdint>
#include <cstdlib>
#include <cstring>
#include <mutex>
#include <random>
#include <string>
#include <vector>

namespace {

// ---------------------------------------------------------------------------------------------
// Board: a 16x16 mailbox, the 12x12 board at ranks and files 2..13 (engine square = board + 2),
// surrounded by a border of 2 so that steps and two-square jumps never leave the array.
// White has positive codes and moves towards higher ranks, black negative codes.

const int OFF = 100;  // border marker
const int WIN = 1 << 24, INF = 1 << 29;

inline int sqr(int r, int f) { return r * 16 + f; }
inline int rankOf(int s) { return s >> 4; }
inline int fileOf(int s) { return s & 15; }
inline int sgn(int x) { return (x > 0) - (x < 0); }
inline bool onBoard(int r, int f) { return r >= 2 && r <= 13 && f >= 2 && f <= 13; }
inline bool own(int x, int side) { return x != OFF && x * side > 0; }
inline bool enemy(int x, int side) { return x != OFF && x * side < 0; }

// Directions seen from white: forward, forward-right, right, back-right, back, back-left, left,
// forward-left. Black mirrors the rank component.
const int DR[8] = {1, 1, 0, -1, -1, -1, 0, 1};
const int DF[8] = {0, 1, 1, 1, 0, -1, -1, -1};
// Direction index for (sign of rank delta + 1) * 3 + (sign of file delta + 1).
const int DIRIDX[9] = {5, 4, 3, 6, -1, 2, 7, 0, 1};

// Moves per code in the eight directions above: '1' one step, 'R' ranging, 'J' a jump of exactly
// two, 'L' lion power along that line, 'X' a full lion, '.' nothing.
const char* const MOVES[40] = {
    "........",  // 0
    "1...1...",  // 1 go-between
    "1.......",  // 2 pawn
    "1.R.1.R.",  // 3 side mover
    "R.1.R.1.",  // 4 vertical mover
    "R.R.R.R.",  // 5 rook
    "1R1R1R1R",  // 6 dragon horse
    "R1R1R1R1",  // 7 dragon king
    "XXXXXXXX",  // 8 lion
    "RRRRRRRR",  // 9 free king
    "R...R...",  // 10 reverse chariot
    ".R.R.R.R",  // 11 bishop
    ".1111111",  // 12 blind tiger
    "J1J1J1J1",  // 13 kirin
    "1J1J1J1J",  // 14 phoenix
    "R.......",  // 15 lance
    "11.111.1",  // 16 ferocious leopard
    "11..1..1",  // 17 copper general
    "11.1.1.1",  // 18 silver general
    "111.1.11",  // 19 gold general
    "11111111",  // 20 king
    "1111.111",  // 21 drunk elephant
    "111.1.11",  // 22 tokin
    ".RRR.RRR",  // 23 free boar
    "RR.RRR.R",  // 24 flying ox
    "LRRRRRRR",  // 25 horned falcon
    "RLRRRRRL",  // 26 soaring eagle
    "R..RRR..",  // 27 whale
    "R111R111",  // 28 flying stag
    "RR..R..R",  // 29 white horse
    "11111111",  // 30 crown prince
    "1111.111",  // 31 drunk elephant
    "R.R.R.R.",  // 32 rook
    "R1R1R1R1",  // 33 dragon king
    "XXXXXXXX",  // 34 lion
    "1R1R1R1R",  // 35 dragon horse
    "RRRRRRRR",  // 36 free king
    ".R.R.R.R",  // 37 bishop
    "1.R.1.R.",  // 38 side mover
    "R.1.R.1.",  // 39 vertical mover
};
// Promoted code of codes 0..21 (0: does not promote).
const int PROMO[22] = {0, 31, 22, 23, 24, 33, 25, 26, 0, 0, 27, 35, 28, 34, 36, 29, 37, 38, 39, 32, 0, 30};

// White's half of the starting position, board ranks 0..4; black's is the same turned round.
const int8_t START[5][12] = {
    {15, 16, 17, 18, 19, 20, 21, 19, 18, 17, 16, 15},
    {10, 0, 11, 0, 12, 13, 14, 12, 0, 11, 0, 10},
    {3, 4, 5, 6, 7, 8, 9, 7, 6, 5, 4, 3},
    {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
    {0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0},
};

inline bool isRoyal(int c) { return abs(c) == 20 || abs(c) == 30; }
inline bool isLion(int c) { return abs(c) == 8 || abs(c) == 34; }
inline int promotedCode(int c) { return abs(c) < 22 ? sgn(c) * PROMO[abs(c)] : 0; }

// A move: from, middle (-1 when none) and destination squares. A lion capturing without moving
// or passing has to == from and the middle square it stepped on.
struct Move {
    int from, mid, to, promo, score;
};
typedef std::vector<Move> Moves;

struct Undo {
    int piece, capMid, capTo;
};

void makeMove(int8_t* b, const Move& m, Undo& u) {
    u.piece = b[m.from];
    b[m.from] = 0;
    u.capMid = 0;
    if (m.mid >= 0) {
        u.capMid = b[m.mid];
        b[m.mid] = 0;
    }
    u.capTo = b[m.to];
    b[m.to] = (int8_t)(m.promo ? promotedCode(u.piece) : u.piece);
}

void unmakeMove(int8_t* b, const Move& m, const Undo& u) {
    b[m.to] = (int8_t)u.capTo;
    if (m.mid >= 0) b[m.mid] = (int8_t)u.capMid;
    b[m.from] = (int8_t)u.piece;
}

// Promotion zone: the far four ranks of the mover.
inline bool inZone(int side, int s) { return side > 0 ? rankOf(s) >= 10 : rankOf(s) <= 5; }

bool mayPromote(int c, int from, int to, bool captures) {
    if (abs(c) >= 22 || PROMO[abs(c)] == 0) return false;
    return inZone(sgn(c), from) ? captures : inZone(sgn(c), to);
}

// Pseudo-legal moves of the piece on `from`; with `promos` a promotion is a separate move.
void genPiece(const int8_t* b, int from, bool promos, Moves& out) {
    const int c = b[from], side = sgn(c);
    auto add = [&](int mid, int to) {
        out.push_back({from, mid, to, 0, 0});
        bool captures = (mid >= 0 && b[mid] != 0) || (to != from && b[to] != 0);
        if (promos && mayPromote(c, from, to, captures)) out.push_back({from, mid, to, 1, 0});
    };
    auto tryAdd = [&](int to) {
        if (b[to] != OFF && !own(b[to], side)) add(-1, to);
    };
    bool passDone = false;
    // A first step `m` with lion power: capture there and come back, or step out and back (pass).
    auto lionFirstStep = [&](int m) {
        if (enemy(b[m], side)) {
            add(m, from);
        } else if (b[m] == 0 && !passDone) {
            add(m, from);
            passDone = true;
        }
    };
    if (isLion(c)) {
        for (int dr = -2; dr <= 2; dr++)
            for (int df = -2; df <= 2; df++)
                if (dr || df) tryAdd(from + dr * 16 + df);
        for (int d = 0; d < 8; d++) {
            int m = from + DR[d] * 16 + DF[d];
            lionFirstStep(m);
            if (!enemy(b[m], side)) continue;
            for (int e = 0; e < 8; e++) {  // capture on m, then step on
                int t = m + DR[e] * 16 + DF[e];
                if (t != from && b[t] != OFF && !own(b[t], side)) add(m, t);
            }
        }
        return;
    }
    for (int d = 0; d < 8; d++) {
        const int step = DR[d] * side * 16 + DF[d];
        switch (MOVES[abs(c)][d]) {
            case '1':
                tryAdd(from + step);
                break;
            case 'J':
                tryAdd(from + 2 * step);
                break;
            case 'R':
                for (int t = from + step; b[t] != OFF && !own(b[t], side); t += step) {
                    add(-1, t);
                    if (b[t] != 0) break;
                }
                break;
            case 'L': {
                int m = from + step, t = m + step;
                tryAdd(m);
                tryAdd(t);
                lionFirstStep(m);
                if (enemy(b[m], side) && b[t] != OFF && !own(b[t], side)) add(m, t);
                break;
            }
        }
    }
}

void genSide(const int8_t* b, int side, bool promos, Moves& out) {
    for (int r = 2; r <= 13; r++)
        for (int f = 2; f <= 13; f++)
            if (own(b[sqr(r, f)], side)) genPiece(b, sqr(r, f), promos, out);
}

// Whether the piece on `from` could take a piece on `to`.
bool canReach(const int8_t* b, int from, int to) {
    const int c = b[from];
    const int dr = (rankOf(to) - rankOf(from)) * sgn(c), df = fileOf(to) - fileOf(from);
    const int n = std::max(abs(dr), abs(df));
    if (isLion(c)) return n <= 2;
    if (dr && df && abs(dr) != abs(df)) return false;
    switch (MOVES[abs(c)][DIRIDX[(sgn(dr) + 1) * 3 + sgn(df) + 1]]) {
        case '1':
            return n == 1;
        case 'J':
            return n == 2;
        case 'L':
            return n <= 2;
        case 'R': {
            const int step = (to - from) / n;
            for (int t = from + step; t != to; t += step)
                if (b[t] != 0) return false;
            return true;
        }
    }
    return false;
}

bool attacked(const int8_t* b, int s, int by) {
    for (int r = 2; r <= 13; r++)
        for (int f = 2; f <= 13; f++)
            if (own(b[sqr(r, f)], by) && canReach(b, sqr(r, f), s)) return true;
    return false;
}

// True when `side` has a royal that no enemy piece can take ("not in check").
bool royalSafe(const int8_t* b, int side) {
    for (int r = 2; r <= 13; r++)
        for (int f = 2; f <= 13; f++) {
            int s = sqr(r, f);
            if (own(b[s], side) && isRoyal(b[s]) && !attacked(b, s, -side)) return true;
        }
    return false;
}

bool hasRoyal(const int8_t* b, int side) {
    for (int r = 2; r <= 13; r++)
        for (int f = 2; f <= 13; f++)
            if (own(b[sqr(r, f)], side) && isRoyal(b[sqr(r, f)])) return true;
    return false;
}

bool legalAfter(int8_t* b, const Move& m) {
    const int side = sgn(b[m.from]);
    Undo u;
    makeMove(b, m, u);
    bool ok = royalSafe(b, side);
    unmakeMove(b, m, u);
    return ok;
}

Moves legalMoves(int8_t* b, int side, bool promos) {
    Moves all, legal;
    genSide(b, side, promos, all);
    for (const Move& m : all)
        if (legalAfter(b, m)) legal.push_back(m);
    return legal;
}

bool hasLegalMove(int8_t* b, int side) {
    Moves all;
    genSide(b, side, false, all);
    for (const Move& m : all)
        if (legalAfter(b, m)) return true;
    return false;
}

// ---------------------------------------------------------------------------------------------
// AI: alpha-beta on material over pseudo-legal moves (taking the last royal wins); the root
// only considers legal moves.

struct AIChar {
    int depth;
    int val[40];
};

// The engine's AI characters, for every game: until setAssetsData reads them, depth 1..3 and
// every piece worth 1.
struct Characters {
    AIChar ai[3];
    Characters() {
        for (int i = 0; i < 3; i++) {
            ai[i].depth = i + 1;
            std::fill(ai[i].val, ai[i].val + 40, 1);
            ai[i].val[0] = 0;
        }
    }
} characters;

struct Search {
    int8_t b[256];
    const int* val;
    std::vector<Moves> lists;
    Move best;

    int gain(const Move& m) const {
        int g = 0;
        if (m.mid >= 0) g += val[abs(b[m.mid])];
        if (m.to != m.from) g += val[abs(b[m.to])];
        if (m.promo) g += val[PROMO[abs(b[m.from])]] - val[abs(b[m.from])];
        return g;
    }

    // Score for `side` to move; `mat` is its material balance. Captures and promotions first.
    int run(int side, int depth, int alpha, int beta, int mat, int ply) {
        Moves& list = lists[ply];
        if (ply > 0) {
            list.clear();
            genSide(b, side, true, list);
            for (Move& m : list) m.score = gain(m);
            std::sort(list.begin(), list.end(), [](const Move& x, const Move& y) { return x.score > y.score; });
        }
        int bestScore = -INF;
        for (const Move& m : list) {
            Undo u;
            makeMove(b, m, u);
            int sc;
            if ((isRoyal(u.capMid) || isRoyal(u.capTo)) && !hasRoyal(b, -side))
                sc = WIN + depth;
            else if (depth <= 1)
                sc = mat + m.score;
            else
                sc = -run(-side, depth - 1, -beta, -alpha, -(mat + m.score), ply + 1);
            unmakeMove(b, m, u);
            if (sc > bestScore) {
                bestScore = sc;
                if (ply == 0) best = m;
                if (sc > alpha) alpha = sc;
                if (alpha >= beta) break;
            }
        }
        return list.empty() ? mat : bestScore;
    }
};

// ---------------------------------------------------------------------------------------------
// Game state

struct Situation {
    int8_t b[256];
    int rec[11];  // move record, fields 1..10 (see getMiddleLastMoveAndElse)
};

struct Game {
    std::vector<Situation> hist;
    int shown = 1;  // N: situations 0..N-1 are the game shown
    int procFlag = 0, redrawFlag = 0, promoFlag = 0;
    int sel = -1;                          // selected square
    int midFrom = -1, midSq = -1, midPiece = 0;  // pending first step of a lion-power move
    bool touchReady = false;               // a touch completed touchMove, not played yet
    Move touchMove{};
    int fml[7] = {-2, -2, -2, -2, -2, -2, 0};
    int8_t userMask[256] = {};
    bool sideMaskValid = false;
    int8_t sideMask[2][256] = {};
    std::mt19937 rng{std::random_device{}()};

    Game() {
        Situation s;
        std::memset(s.b, OFF, sizeof s.b);
        for (int r = 0; r < 12; r++)
            for (int f = 0; f < 12; f++)
                s.b[sqr(r + 2, f + 2)] = r < 5 ? START[r][f] : r > 6 ? (int8_t)-START[11 - r][11 - f] : 0;
        noMoveRecord(s.rec, 1);
        hist.push_back(s);
    }
    static void noMoveRecord(int* rec, int side) {
        for (int i = 1; i <= 6; i++) rec[i] = -2;
        rec[0] = rec[7] = rec[8] = rec[9] = 0;
        rec[10] = side;
    }
    Situation& cur() { return hist[shown - 1]; }
    int side() { return cur().rec[10]; }
};

void clearSelection(Game& g) {
    g.sel = g.midFrom = g.midSq = -1;
    g.midPiece = 0;
    std::memset(g.userMask, 0, sizeof g.userMask);
}

// Called whenever the shown situation or its contents change.
void changed(Game& g) {
    clearSelection(g);
    g.touchReady = false;
    g.sideMaskValid = false;
}

// Appends `s` after the shown situation (dropping any later ones) and shows it.
void append(Game& g, const Situation& s) {
    g.hist.resize(g.shown);
    g.hist.push_back(s);
    g.shown = (int)g.hist.size();
    changed(g);
}

void setRecordSquare(int* rec, int field, int s) {
    rec[field] = s < 0 ? -2 : rankOf(s) - 2;
    rec[field + 1] = s < 0 ? -2 : fileOf(s) - 2;
}

void play(Game& g, const Move& m) {
    Situation s = g.cur();
    const int side = s.rec[10];
    setRecordSquare(s.rec, 1, m.from);
    setRecordSquare(s.rec, 3, m.mid);
    setRecordSquare(s.rec, 5, m.to);
    Undo u;
    makeMove(s.b, m, u);
    s.rec[7] = u.piece;
    s.rec[8] = u.capMid;
    s.rec[9] = u.capTo;
    s.rec[10] = -side;
    append(g, s);
    g.redrawFlag = 2;
}

// Result for the shown situation: 0 on, 1/2 white/black mated, 3 stalemate, 4 repetition.
int judge(Game& g) {
    Situation& s = g.cur();
    const int side = s.rec[10];
    if (side != 1 && side != -1) return 0;
    if (!hasLegalMove(s.b, side)) return royalSafe(s.b, side) ? 3 : side == 1 ? 1 : 2;
    int same = 0;
    for (int i = 0; i < g.shown; i++)
        if (g.hist[i].rec[10] == side && std::memcmp(g.hist[i].b, s.b, sizeof s.b) == 0) same++;
    return same >= 3 ? 4 : 0;
}

bool aiMove(Game& g, int player, Move& out) {
    Situation& s = g.cur();
    const int side = s.rec[10];
    Moves root = legalMoves(s.b, side, true);
    if (root.empty()) return false;
    if (player == 1) {
        out = root[std::uniform_int_distribution<size_t>(0, root.size() - 1)(g.rng)];
        return true;
    }
    const AIChar& ch = characters.ai[player - 4];
    Search se;
    std::memcpy(se.b, s.b, sizeof se.b);
    se.val = ch.val;
    se.lists.resize(ch.depth + 1);
    std::shuffle(root.begin(), root.end(), g.rng);  // equal scores: a random one
    for (Move& m : root) m.score = se.gain(m);
    std::stable_sort(root.begin(), root.end(), [](const Move& x, const Move& y) { return x.score > y.score; });
    se.lists[0] = root;
    int mat = 0;
    for (int r = 2; r <= 13; r++)
        for (int f = 2; f <= 13; f++) mat += sgn(s.b[sqr(r, f)]) * side * ch.val[abs(s.b[sqr(r, f)])];
    se.run(side, ch.depth, -INF, INF, mat, 0);
    out = se.best;
    out.score = 0;
    return true;
}

// ---------------------------------------------------------------------------------------------
// Touch handling (engine squares)

// Whether the move is a pseudo-legal move of its piece (a pass may step on any empty square of
// a lion line) and leaves the mover a safe royal.
bool touchLegal(Game& g, const Move& m) {
    int8_t* b = g.cur().b;
    Moves list;
    genPiece(b, m.from, false, list);
    const bool pass = m.to == m.from && b[m.mid] == 0;
    for (const Move& x : list) {
        bool xPass = x.to == x.from && b[x.mid] == 0;
        if (x.to == m.to && (pass ? xPass : x.mid == m.mid)) return legalAfter(b, m);
    }
    return false;
}

// A square one step from `o` along a lion line of piece c.
bool isLionStep(int c, int o, int x) {
    const int dr = rankOf(x) - rankOf(o), df = fileOf(x) - fileOf(o);
    if (std::max(abs(dr), abs(df)) != 1) return false;
    return isLion(c) || MOVES[abs(c)][DIRIDX[(dr * sgn(c) + 1) * 3 + df + 1]] == 'L';
}

// The move completed by a tap on x while a first step is pending.
bool pendingMove(Game& g, int x, Move& m) {
    const int8_t* b = g.cur().b;
    const int o = g.midFrom, mid = g.midSq;
    bool secondStep = isLion(b[o]) ? std::max(abs(rankOf(x) - rankOf(mid)), abs(fileOf(x) - fileOf(mid))) == 1
                                   : x == o || x == 2 * mid - o;
    if (x == mid)
        m = {o, -1, mid, 0, 0};
    else if (!secondStep)
        return false;
    else if (x == o || enemy(b[mid], g.side()))
        m = {o, mid, x, 0, 0};
    else
        m = {o, -1, x, 0, 0};  // over an empty square: a plain step or jump
    return touchLegal(g, m);
}

void selectPiece(Game& g, int s) {
    clearSelection(g);
    g.sel = s;
    int8_t* b = g.cur().b;
    Moves list;
    genPiece(b, s, false, list);
    for (const Move& m : list) {
        if (!legalAfter(b, m)) continue;
        if (m.to != m.from) g.userMask[m.to] = 1;
        if (m.mid >= 0 && b[m.mid] != 0) g.userMask[m.mid] = 1;
    }
}

// Makes x the pending first step from o; false when no move goes on from there.
bool startPending(Game& g, int o, int x) {
    g.midFrom = o;
    g.midSq = x;
    g.midPiece = g.cur().b[o];
    std::memset(g.userMask, 0, sizeof g.userMask);
    bool any = false;
    Move m;
    for (int r = 2; r <= 13; r++)
        for (int f = 2; f <= 13; f++)
            if (sqr(r, f) != x && pendingMove(g, sqr(r, f), m)) g.userMask[sqr(r, f)] = 1, any = true;
    if (!any && !pendingMove(g, x, m)) {
        clearSelection(g);
        return false;
    }
    return true;
}

int complete(Game& g, const Move& m) {
    g.touchMove = m;
    g.touchReady = true;
    int sq[3] = {m.from, m.mid, m.to};
    for (int i = 0; i < 3; i++) {
        g.fml[2 * i] = sq[i] < 0 ? -2 : rankOf(sq[i]) - 2;
        g.fml[2 * i + 1] = sq[i] < 0 ? -2 : fileOf(sq[i]) - 2;
    }
    g.fml[6] = g.cur().b[m.from];
    clearSelection(g);
    return 1;
}

int touch(Game& g, int r, int f) {
    if (g.promoFlag == 100 || g.promoFlag == 101) return 0;  // promotion dialog open
    if (!onBoard(r, f)) {
        clearSelection(g);
        return 0;
    }
    const int8_t* b = g.cur().b;
    const int side = g.side(), x = sqr(r, f);
    int o = g.sel;
    Move m;
    if (g.midSq >= 0) {
        if (pendingMove(g, x, m)) return complete(g, m);
        o = g.midFrom;
    } else if (o >= 0 && x != o) {
        if (isLionStep(b[o], o, x) && !own(b[x], side)) {
            if (startPending(g, o, x)) return 0;
        } else if (touchLegal(g, m = {o, -1, x, 0, 0})) {
            return complete(g, m);
        }
    }
    clearSelection(g);
    if (x != o && own(b[x], side)) selectPiece(g, x);
    return 0;
}

// gameProcedure: plays one move for the side to move when its player has one.
int procedure(Game& g, int whitePlayer, int blackPlayer) {
    if (g.procFlag != 1) return -1;
    int result = judge(g);
    if (result != 0) return result;
    const int side = g.side();
    const int player = side == 1 ? whitePlayer : side == -1 ? blackPlayer : 0;
    Move m;
    if (player == 3) {
        if (!g.touchReady) return -1;
        m = g.touchMove;
        const int8_t* b = g.cur().b;
        const int c = b[m.from];
        bool captures = (m.mid >= 0 && b[m.mid] != 0) || (m.to != m.from && b[m.to] != 0);
        if (mayPromote(c, m.from, m.to, captures)) {
            const int choice = g.promoFlag;
            if (choice < 1 || choice > 39) {
                if (choice != 101) g.promoFlag = 100;  // ask; MatchActivity sets 101 while asking
                return -1;
            }
            m.promo = choice == PROMO[abs(c)];
            g.promoFlag = 0;
        }
    } else if (player == 1 || (player >= 4 && player <= 6)) {
        if (!aiMove(g, player, m)) return -1;
    } else {
        return -1;
    }
    play(g, m);
    return judge(g);
}

// proceedFromOnline: the record of the move from `prev` to `next` made by `mover`.
void diffRecord(const int8_t* prev, const int8_t* next, int mover, int* rec) {
    int from = -1, mid = -1, to = -1;
    for (int r = 2; r <= 13; r++)
        for (int f = 2; f <= 13; f++) {
            const int s = sqr(r, f), p = prev[s], q = next[s];
            if (p == q) continue;
            if (own(p, mover) && q == 0)
                from = s;
            else if (own(q, mover))
                to = s;
            else if (enemy(p, mover) && q == 0)
                mid = s;
        }
    if (from < 0 && to < 0 && mid >= 0)  // capture without moving: find the lion-power piece
        for (int d = 0; d < 8 && from < 0; d++) {
            const int s = mid + DR[d] * 16 + DF[d];
            if (own(next[s], mover) && (isLion(next[s]) || abs(next[s]) == 25 || abs(next[s]) == 26)) from = to = s;
        }
    if (from < 0 || to < 0) return;
    setRecordSquare(rec, 1, from);
    setRecordSquare(rec, 3, mid);
    setRecordSquare(rec, 5, to);
    rec[7] = prev[from];
    rec[8] = mid >= 0 ? prev[mid] : 0;
    rec[9] = to != from ? prev[to] : 0;
}

// ---------------------------------------------------------------------------------------------
// AI characters from the assets: plain text, whitespace-separated integers: the search depth,
// then the values of piece codes 1..39.

void parseCharacter(const std::string& text, AIChar& ch) {
    std::vector<long> v;
    const char* p = text.c_str();
    while (*p) {
        char* end;
        long x = strtol(p, &end, 10);
        if (end == p) {
            p++;
        } else {
            v.push_back(x);
            p = end;
        }
    }
    if (v.size() < 40) return;
    ch.depth = (int)std::min(std::max(v[0], 1L), 6L);
    for (int i = 1; i < 40; i++) ch.val[i] = (int)v[i];
}

// Reads an asset through AssetManager.open(name) and the stream's read(byte[]).
bool readAsset(JNIEnv* env, jobject assets, jmethodID open, jstring name, std::string& out) {
    if (name == nullptr) return false;
    jobject in = env->CallObjectMethod(assets, open, name);
    if (env->ExceptionCheck() || in == nullptr) {
        env->ExceptionClear();
        return false;
    }
    jclass cls = env->GetObjectClass(in);
    jmethodID read = env->GetMethodID(cls, "read", "([B)I");
    jmethodID close = env->GetMethodID(cls, "close", "()V");
    jbyteArray buf = env->NewByteArray(512);
    jbyte tmp[512];
    for (;;) {
        jint n = env->CallIntMethod(in, read, buf);
        if (env->ExceptionCheck()) {
            env->ExceptionClear();
            break;
        }
        if (n < 0) break;
        env->GetByteArrayRegion(buf, 0, n, tmp);
        out.append((const char*)tmp, n);
    }
    env->CallVoidMethod(in, close);
    env->ExceptionClear();
    env->DeleteLocalRef(buf);
    env->DeleteLocalRef(cls);
    env->DeleteLocalRef(in);
    return true;
}

// ---------------------------------------------------------------------------------------------
// One game per Chushogi object, found through a weak global reference to it.

struct Entry {
    jweak ref;
    Game* game;
};
std::vector<Entry> games;
std::mutex gamesLock;

Game* findGame(JNIEnv* env, jobject obj) {
    std::lock_guard<std::mutex> lock(gamesLock);
    for (const Entry& e : games)
        if (env->IsSameObject(e.ref, obj)) return e.game;
    return nullptr;
}

void dropGame(JNIEnv* env, size_t i) {
    delete games[i].game;
    env->DeleteWeakGlobalRef(games[i].ref);
    games.erase(games.begin() + i);
}

// Board square (0..11) to engine square, -1 when off the board.
inline int boardSq(int r, int f) { return r >= 0 && r < 12 && f >= 0 && f < 12 ? sqr(r + 2, f + 2) : -1; }

}  // namespace

#define JNIFN(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_gallevik_chushogi_Chushogi_##name
#define GAME_OR(value)                     \
    Game* g = findGame(env, obj);          \
    if (g == nullptr) return value

JNIFN(void, gameProcedureInit)(JNIEnv* env, jobject obj, jint) {
    std::lock_guard<std::mutex> lock(gamesLock);
    for (size_t i = games.size(); i-- > 0;)  // also forget objects already collected
        if (env->IsSameObject(games[i].ref, obj) || env->IsSameObject(games[i].ref, nullptr)) dropGame(env, i);
    games.push_back({env->NewWeakGlobalRef(obj), new Game()});
}

JNIFN(void, gameProcedureFinalize)(JNIEnv* env, jobject obj) {
    std::lock_guard<std::mutex> lock(gamesLock);
    for (size_t i = games.size(); i-- > 0;)
        if (env->IsSameObject(games[i].ref, obj)) dropGame(env, i);
}

JNIFN(void, setAssetsData)(JNIEnv* env, jobject, jobject assets, jstring s1, jstring s2, jstring s3) {
    if (assets == nullptr) return;
    jclass cls = env->GetObjectClass(assets);
    jmethodID open = env->GetMethodID(cls, "open", "(Ljava/lang/String;)Ljava/io/InputStream;");
    env->DeleteLocalRef(cls);
    if (open == nullptr) {
        env->ExceptionClear();
        return;
    }
    jstring names[3] = {s1, s2, s3};
    for (int i = 0; i < 3; i++) {
        std::string text;
        if (readAsset(env, assets, open, names[i], text)) parseCharacter(text, characters.ai[i]);
    }
}

JNIFN(jint, getProcedureStartFlag)(JNIEnv* env, jobject obj) {
    GAME_OR(0);
    return g->procFlag;
}
JNIFN(void, setProcedureStartFlag)(JNIEnv* env, jobject obj, jint v) {
    GAME_OR();
    g->procFlag = v;
}
JNIFN(jint, getRedrawFlag)(JNIEnv* env, jobject obj) {
    GAME_OR(0);
    return g->redrawFlag;
}
JNIFN(void, setRedrawFlag)(JNIEnv* env, jobject obj, jint v) {
    GAME_OR();
    g->redrawFlag = v;
}
JNIFN(jint, getPromotionFlag)(JNIEnv* env, jobject obj) {
    GAME_OR(0);
    return g->promoFlag;
}
JNIFN(void, setPromotionFlag)(JNIEnv* env, jobject obj, jint v) {
    GAME_OR();
    g->promoFlag = v;
}

JNIFN(jint, getNumOfSituations)(JNIEnv* env, jobject obj) {
    GAME_OR(0);
    return g->shown;
}
JNIFN(void, setNumOfSituations)(JNIEnv* env, jobject obj, jint n) {
    GAME_OR();
    g->shown = std::min(std::max((int)n, 1), (int)g->hist.size());
    changed(*g);
}
JNIFN(void, addNumOfSituations)(JNIEnv* env, jobject obj) {
    GAME_OR();
    g->shown = (int)g->hist.size();  // a copy of the last situation, whichever is shown
    Situation s = g->cur();
    Game::noMoveRecord(s.rec, -s.rec[10]);
    append(*g, s);
}
JNIFN(jint, getWhichTurn)(JNIEnv* env, jobject obj, jint i) {
    GAME_OR(0);
    return i >= 0 && i < (jint)g->hist.size() ? g->hist[i].rec[10] : 0;
}
JNIFN(jint, getPieceOnBoard)(JNIEnv* env, jobject obj, jint i, jint r, jint f) {
    GAME_OR(0);
    if (i < 0 || i >= (jint)g->hist.size() || !onBoard(r, f)) return 0;
    return g->hist[i].b[sqr(r, f)];
}
JNIFN(void, setPieceOnBoard)(JNIEnv* env, jobject obj, jint r, jint f, jint code) {
    GAME_OR();
    if (boardSq(r, f) < 0 || code < -39 || code > 39) return;
    g->cur().b[boardSq(r, f)] = (int8_t)code;
    changed(*g);
}
JNIFN(jint, getMiddleLastMoveAndElse)(JNIEnv* env, jobject obj, jint i, jint field) {
    GAME_OR(0);
    if (i < 0 || i >= (jint)g->hist.size() || field < 1 || field > 10) return 0;
    return g->hist[i].rec[field];
}
JNIFN(void, setMiddleLastMoveAndElse)(JNIEnv* env, jobject obj, jint field, jint v) {
    GAME_OR();
    if (field < 1 || field > 10) return;
    g->cur().rec[field] = v;
    changed(*g);
}

JNIFN(jint, getMovedFlag)(JNIEnv* env, jobject obj, jint r, jint f) {
    GAME_OR(0);
    const int* rec = g->cur().rec;
    for (int i = 1; i <= 5; i += 2)
        if (rec[i] == r && rec[i + 1] == f && boardSq(r, f) >= 0) return 1;
    return 0;
}
JNIFN(jint, getUserMovableFlag)(JNIEnv* env, jobject obj, jint r, jint f) {
    GAME_OR(0);
    return boardSq(r, f) < 0 ? 0 : g->userMask[boardSq(r, f)];
}

// Where a piece of `side` in the shown situation could move (legal destinations).
static jint sideMovable(Game& g, int r, int f, int side) {
    if (!g.sideMaskValid) {
        std::memset(g.sideMask, 0, sizeof g.sideMask);
        for (int i = 0; i < 2; i++)
            for (const Move& m : legalMoves(g.cur().b, i == 0 ? 1 : -1, false))
                if (m.to != m.from) g.sideMask[i][m.to] = 1;
        g.sideMaskValid = true;
    }
    return boardSq(r, f) < 0 ? 0 : g.sideMask[side == 1 ? 0 : 1][boardSq(r, f)];
}
JNIFN(jint, getWhiteMovableFlag)(JNIEnv* env, jobject obj, jint r, jint f) {
    GAME_OR(0);
    return sideMovable(*g, r, f, 1);
}
JNIFN(jint, getBlackMovableFlag)(JNIEnv* env, jobject obj, jint r, jint f) {
    GAME_OR(0);
    return sideMovable(*g, r, f, -1);
}

JNIFN(jint, setRankAndFile)(JNIEnv* env, jobject obj, jint r, jint f) {
    GAME_OR(0);
    return touch(*g, r, f);
}
JNIFN(jint, getMiddleMove)(JNIEnv* env, jobject obj, jint i) {
    GAME_OR(-1);
    if (i < 0 || i > 4) return 0;
    if (g->midSq < 0) return -1;
    const int v[5] = {rankOf(g->midFrom), fileOf(g->midFrom), rankOf(g->midSq), fileOf(g->midSq), g->midPiece};
    return v[i];
}
JNIFN(jint, getTouchmoveFML)(JNIEnv* env, jobject obj, jint i) {
    GAME_OR(0);
    return i >= 0 && i < 7 ? g->fml[i] : 0;
}

JNIFN(jint, gameProcedure)(JNIEnv* env, jobject obj, jint whitePlayer, jint blackPlayer) {
    GAME_OR(-1);
    return procedure(*g, whitePlayer, blackPlayer);
}
JNIFN(jint, gameJudge)(JNIEnv* env, jobject obj) {
    GAME_OR(0);
    return judge(*g);
}
JNIFN(jint, isChecked)(JNIEnv* env, jobject obj, jint n) {
    GAME_OR(0);
    if (n < 1 || n > (jint)g->hist.size()) return 0;
    const Situation& s = g->hist[n - 1];
    return (s.rec[10] == 1 || s.rec[10] == -1) && !royalSafe(s.b, s.rec[10]);
}

JNIFN(jint, proceedFromOnline)(JNIEnv* env, jobject obj, jintArray board, jint whichTurn) {
    GAME_OR(0);
    if (board == nullptr || env->GetArrayLength(board) < 144) return judge(*g);
    jint cells[144];
    env->GetIntArrayRegion(board, 0, 144, cells);
    g->shown = (int)g->hist.size();  // compared with and appended after the last situation
    const Situation& prev = g->cur();
    Situation s = prev;
    for (int i = 0; i < 144; i++) s.b[boardSq(i / 12, i % 12)] = (int8_t)std::min(std::max((int)cells[i], -39), 39);
    if (whichTurn == prev.rec[10] && std::memcmp(s.b, prev.b, sizeof s.b) == 0) return judge(*g);
    Game::noMoveRecord(s.rec, whichTurn);
    diffRecord(prev.b, s.b, -whichTurn, s.rec);
    append(*g, s);
    g->redrawFlag = 2;
    return judge(*g);
}
