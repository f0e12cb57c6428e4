/*
 * Collects integer resource values under short alias names in final static nested classes. Each
 * field is a public static non-final int or int[] whose initializer reads a member of a Resources2
 * nested class or of the R class of this package. There are no methods, so values flow one way,
 * from those sources into these fields, when the JVM initializes a nested class on first use. Each
 * nested class initializes on its own. Because no field is final, none is a compile-time constant:
 * callers read the live field, any code can reassign it without touching the source, and no alias
 * can serve as a switch case label. Alias letters often differ from the member they read, so the
 * initializer, never the name, gives the mapping.
 */
package jp.co.welrirel.util;

import app.res2.Resources2;

/**
 * Declares no fields or methods of its own. Every value lives in a nested class and is reached as
 * ConstantAliases.Group.name without any instance. The group letters do not follow resource kinds;
 * for example, IntAliasGroupL reads Resources2.Bool while IntAliasGroupA reads Resources2.Attr, so
 * the initializers are the only guide to which source a group copies.
 */
public final class ConstantAliases {

    /**
     * Copies Resources2.Bool values into 32 aliases, a to z and then A to F, when this class is
     * first initialized. Each Bool member read here is read by one alias only, so no value can be
     * reached through two letters in this group. Which alias holds which member has to be taken
     * from each initializer.
     */
    public final static class IntAliasGroupL {

        /**
         * Up to g, each alias letter matches the Resources2.Bool member it reads. Past that
         * point, a matching name is not a safe guide.
         */
        public static int a = Resources2.Bool.a;

        /**
         * Like every alias in this class, b is a plain int field set once during class
         * initialization. Assigning to it later changes only this field, never the Bool member it
         * was read from, and other readers of b see the new value.
         */
        public static int b = Resources2.Bool.b;

        public static int c = Resources2.Bool.c;

        public static int d = Resources2.Bool.d;

        public static int e = Resources2.Bool.e;

        public static int f = Resources2.Bool.f;

        public static int g = Resources2.Bool.g;

        /**
         * The letters drift here: h reads j, not h. No field in this group reads
         * Resources2.Bool h or i.
         */
        public static int h = Resources2.Bool.j;

        /**
         * i reads k and j reads l, keeping the two-letter lag that h began, so a lookup by letter
         * is off by two through j.
         */
        public static int i = Resources2.Bool.k;

        public static int j = Resources2.Bool.l;

        /**
         * k and l read o and p, ahead of m and n, which m and n pick up
         * below. Reordering these lines does not change any value, because no initializer here
         * depends on another.
         */
        public static int k = Resources2.Bool.o;

        /**
         * A caller that wants the value of Resources2.Bool.p must read l here. The alias named p
         * holds Bool r instead, as the run below shows.
         */
        public static int l = Resources2.Bool.p;

        /**
         * m and n sit between the two shifted runs but read their own letters, so they are the
         * only aliases after g whose name matches their target.
         */
        public static int m = Resources2.Bool.m;

        public static int n = Resources2.Bool.n;

        /**
         * From o through D, each alias reads the member two letters later, for example
         * o reads q.
         */
        public static int o = Resources2.Bool.q;

        public static int p = Resources2.Bool.r;

        public static int q = Resources2.Bool.s;

        public static int r = Resources2.Bool.t;

        public static int s = Resources2.Bool.u;

        public static int t = Resources2.Bool.v;

        public static int u = Resources2.Bool.w;

        public static int v = Resources2.Bool.x;

        public static int w = Resources2.Bool.y;

        public static int x = Resources2.Bool.z;

        /**
         * The two-letter shift crosses from lower to upper case here: x reads z, y reads A and z
         * reads B, following the order a to z and then A to Z.
         */
        public static int y = Resources2.Bool.A;

        public static int z = Resources2.Bool.B;

        public static int A = Resources2.Bool.C;

        public static int B = Resources2.Bool.D;

        public static int C = Resources2.Bool.E;

        public static int D = Resources2.Bool.F;

        /**
         * The Resources2.Bool member G is skipped: E reads H and F reads I.
         */
        public static int E = Resources2.Bool.H;

        /**
         * F ends the group at Bool I, so the highest Bool member read here is I.
         */
        public static int F = Resources2.Bool.I;
    }

    /**
     * Holds two kinds of values side by side: named ids read from R.layout of this package, and
     * lettered aliases copied from Resources2.Menu. Both are plain int fields, so nothing but the
     * initializer tells a layout id here from a Menu value. They share the class but come from
     * unrelated sources.
     */
    public final static class IntAliasGroupJ {

        /* Menu entries (com.alvelio.menu), joined to the resources in res/. */
        public static int COMMON_BUTTON_LAYOUT = jp.co.welrirel.util.R.layout.common_button_layout;
        /**
         * Each named entry reads jp.co.welrirel.util.R.layout directly, so its value follows that
         * class and does not depend on Resources2. No initializer in this block reads another
         * field, so these lines can be reordered without changing any value.
         */
        public static int PAGE_MOVE_MENU_LAYOUT = jp.co.welrirel.util.R.layout.page_move_menu_layout;
        public static int footerBar = jp.co.welrirel.util.R.layout.footer_bar;
        public static int indexView = jp.co.welrirel.util.R.layout.index_view;
        public static int paletteLayout = jp.co.welrirel.util.R.layout.palette_layout;
        public static int scrapAddRange = jp.co.welrirel.util.R.layout.scrap_add_range;
        public static int scrap_thumbnail_list_view = jp.co.welrirel.util.R.layout.scrap_thumbnail_list_view;

        /* Named entries, joined to the resources in res/ (R of this package). */
        public static int EDIT_AREA_LAYOUT = jp.co.welrirel.util.R.layout.edit_area_layout;
        /**
         * The upper-case and camel-case spellings in this block are field names only. Every one of
         * these still reads R.layout, the same resource kind as the block above.
         */
        public static int EDIT_DEL_TEXT_LAYOUT = jp.co.welrirel.util.R.layout.edit_del_text_layout;
        public static int MARGIN_LAYOUT = jp.co.welrirel.util.R.layout.margin_layout;
        public static int MENU_ITEM = jp.co.welrirel.util.R.layout.menu_item;
        public static int insetsMarginLayout = jp.co.welrirel.util.R.layout.insets_margin_layout;
        public static int move_auto_bookmark_dialog = jp.co.welrirel.util.R.layout.move_auto_bookmark_dialog;
        public static int titleBar = jp.co.welrirel.util.R.layout.title_bar;

        /**
         * The group starts at Resources2.Menu d. Members a, b and c are read near the end by
         * P, Q and R.
         */
        public static int a = Resources2.Menu.d;

        public static int b = Resources2.Menu.e;

        public static int c = Resources2.Menu.f;

        /**
         * h and g are swapped: d reads h and e reads g.
         */
        public static int d = Resources2.Menu.h;

        public static int e = Resources2.Menu.g;

        /**
         * f reads j, so no alias in this group reads Menu i. From f to o each alias reads the
         * member four letters on; for example, k reads o and o reads s.
         */
        public static int f = Resources2.Menu.j;

        public static int g = Resources2.Menu.k;

        public static int h = Resources2.Menu.l;

        public static int i = Resources2.Menu.m;

        public static int j = Resources2.Menu.n;

        public static int k = Resources2.Menu.o;

        public static int l = Resources2.Menu.p;

        public static int m = Resources2.Menu.q;

        public static int n = Resources2.Menu.r;

        public static int o = Resources2.Menu.s;

        /**
         * p and q read y and x, in reverse order, and no alias here reads Menu t to w. The
         * lower-case run of targets therefore ends with o reading s.
         */
        public static int p = Resources2.Menu.y;

        public static int q = Resources2.Menu.x;

        /**
         * From here the targets jump around the upper-case members: r reads F, s reads
         * K, t reads I.
         */
        public static int r = Resources2.Menu.F;

        public static int s = Resources2.Menu.K;

        public static int t = Resources2.Menu.I;

        /**
         * u to y read L, N, O, P and Q in order, skipping M, which f0 reads near the end of the
         * group.
         */
        public static int u = Resources2.Menu.L;

        public static int v = Resources2.Menu.N;

        public static int w = Resources2.Menu.O;

        public static int x = Resources2.Menu.P;

        public static int y = Resources2.Menu.Q;

        /**
         * From z to L the targets run in the d0 to r0 range, except that o0 is not
         * read and m0 is read late, by M.
         */
        public static int z = Resources2.Menu.d0;

        public static int A = Resources2.Menu.e0;

        public static int B = Resources2.Menu.f0;

        public static int C = Resources2.Menu.g0;

        public static int D = Resources2.Menu.h0;

        public static int E = Resources2.Menu.i0;

        public static int F = Resources2.Menu.j0;

        public static int G = Resources2.Menu.k0;

        public static int H = Resources2.Menu.l0;

        public static int I = Resources2.Menu.n0;

        public static int J = Resources2.Menu.p0;

        public static int K = Resources2.Menu.q0;

        public static int L = Resources2.Menu.r0;

        /**
         * M reads m0 after L has already reached r0, so anyone scanning the d0 to r0 run in order
         * finds m0 here, out of place.
         */
        public static int M = Resources2.Menu.m0;

        /**
         * From N to the end, the targets are scattered: G, H, a, b, c, T, Z, U, b0, X, W,
         * c0, C, z, A, S, E, Y, M, J.
         */
        public static int N = Resources2.Menu.G;

        public static int O = Resources2.Menu.H;

        /**
         * P, Q and R read a, b and c, the three Menu members the group started after. The alias
         * named a holds Menu d, not Menu a.
         */
        public static int P = Resources2.Menu.a;

        public static int Q = Resources2.Menu.b;

        public static int R = Resources2.Menu.c;

        public static int S = Resources2.Menu.T;

        public static int T = Resources2.Menu.Z;

        /**
         * U reads U, and it is the only lettered alias in this group whose target shares its name.
         * For example, the alias S reads T, and the alias T reads Z.
         */
        public static int U = Resources2.Menu.U;

        public static int V = Resources2.Menu.b0;

        /**
         * X and W are swapped across W and X.
         */
        public static int W = Resources2.Menu.X;

        public static int X = Resources2.Menu.W;

        public static int Y = Resources2.Menu.c0;

        public static int Z = Resources2.Menu.C;

        /**
         * a0 and b0 read z and A, two members the earlier runs passed over. The aliases named z
         * and A hold d0 and e0 instead.
         */
        public static int a0 = Resources2.Menu.z;

        public static int b0 = Resources2.Menu.A;

        public static int c0 = Resources2.Menu.S;

        public static int d0 = Resources2.Menu.E;

        public static int e0 = Resources2.Menu.Y;

        public static int f0 = Resources2.Menu.M;

        /**
         * g0 is the last alias in this group and reads J. Among the Menu members up to its last
         * target, i, t to w, B, D, R and V are read by no alias here.
         */
        public static int g0 = Resources2.Menu.J;
    }

    /**
     * Holds named string ids from R.string of this package, followed by lettered aliases a to H2
     * copied from Resources2.Style. In the lettered part, runs with a steady lag are broken by
     * swaps and jumps, so every lookup has to follow the initializer rather than the letter.
     */
    public final static class IntAliasGroupK {

        /* Menu entries (com.alvelio.menu), joined to the resources in res/. */
        public static int noMatchMessageId = jp.co.welrirel.util.R.string.noMatchMessageId;
        /**
         * scrapRangeMessage here holds an R.string id. IntAliasGroupH has a field of the same name
         * that holds an R.id id; the two are different resource kinds and are not interchangeable.
         */
        public static int scrapRangeMessage = jp.co.welrirel.util.R.string.scrapRangeMessage;
        public static int scrap_thumb_deselect_all_label = jp.co.welrirel.util.R.string.scrap_thumb_deselect_all_label;
        public static int scrap_thumb_return_label = jp.co.welrirel.util.R.string.scrap_thumb_return_label;
        public static int searchingMessageId = jp.co.welrirel.util.R.string.searchingMessageId;

        /* Named entries, joined to the resources in res/ (R of this package). */
        public static int NEXT_PAGE_UNAVAILABLE = jp.co.welrirel.util.R.string.next_page_unavailable;
        /**
         * Like the block above, these fields read R.string of this package and are independent of
         * Resources2.Style. No initializer here reads another field, so their order carries no
         * meaning.
         */
        public static int PREVIOUS_PAGE_UNAVAILABLE = jp.co.welrirel.util.R.string.previous_page_unavailable;
        public static int byte_unit = jp.co.welrirel.util.R.string.byte_unit;
        public static int default_negative_label = jp.co.welrirel.util.R.string.default_negative_label;
        public static int default_positive_label = jp.co.welrirel.util.R.string.default_positive_label;
        public static int move_auto_bookmark_page_message = jp.co.welrirel.util.R.string.move_auto_bookmark_page_message;
        public static int move_auto_bookmark_position_message = jp.co.welrirel.util.R.string.move_auto_bookmark_position_message;
        public static int move_auto_bookmark_title = jp.co.welrirel.util.R.string.move_auto_bookmark_title;
        public static int STOP_BUTTON = jp.co.welrirel.util.R.string.stop_button;
        public static int STOP_BY_CONTENT_CLOSE = jp.co.welrirel.util.R.string.stop_by_content_close;
        public static int STOP_TYPE_BACK_KEY = jp.co.welrirel.util.R.string.stop_type_back_key;

        /**
         * a reads a, but b already reads c. Resources2.Style b is read by o0 and
         * e by p0.
         */
        public static int a = Resources2.Style.a;

        public static int b = Resources2.Style.c;

        public static int c = Resources2.Style.d;

        /**
         * From d to p each alias reads the member three letters later; for example, d reads g and
         * p reads s. Style f, between d and g, is read by no alias in this group.
         */
        public static int d = Resources2.Style.g;

        public static int e = Resources2.Style.h;

        public static int f = Resources2.Style.i;

        public static int g = Resources2.Style.j;

        public static int h = Resources2.Style.k;

        public static int i = Resources2.Style.l;

        public static int j = Resources2.Style.m;

        public static int k = Resources2.Style.n;

        public static int l = Resources2.Style.o;

        public static int m = Resources2.Style.p;

        public static int n = Resources2.Style.q;

        public static int o = Resources2.Style.r;

        public static int p = Resources2.Style.s;

        /**
         * q reads u. Resources2.Style t is read later by d0.
         */
        public static int q = Resources2.Style.u;

        /**
         * v and w are skipped here and read by e0 and f0. y is read by g0.
         */
        public static int r = Resources2.Style.x;

        /**
         * s reads z, the last lower-case single-letter target in this part. t then opens the
         * upper-case run with A.
         */
        public static int s = Resources2.Style.z;

        /**
         * From t to S, each alias reads the upper-case member seven places earlier in
         * the alphabet, for example t reads A and S reads Z.
         */
        public static int t = Resources2.Style.A;

        public static int u = Resources2.Style.B;

        public static int v = Resources2.Style.C;

        public static int w = Resources2.Style.D;

        public static int x = Resources2.Style.E;

        public static int y = Resources2.Style.F;

        public static int z = Resources2.Style.G;

        public static int A = Resources2.Style.H;

        public static int B = Resources2.Style.I;

        public static int C = Resources2.Style.J;

        public static int D = Resources2.Style.K;

        public static int E = Resources2.Style.L;

        public static int F = Resources2.Style.M;

        public static int G = Resources2.Style.N;

        public static int H = Resources2.Style.O;

        public static int I = Resources2.Style.P;

        public static int J = Resources2.Style.Q;

        public static int K = Resources2.Style.R;

        public static int L = Resources2.Style.S;

        public static int M = Resources2.Style.T;

        public static int N = Resources2.Style.U;

        public static int O = Resources2.Style.V;

        public static int P = Resources2.Style.W;

        public static int Q = Resources2.Style.X;

        public static int R = Resources2.Style.Y;

        public static int S = Resources2.Style.Z;

        /**
         * The run breaks here: T, U and V read X1, Y1 and k2 before the list
         * returns to a0.
         */
        public static int T = Resources2.Style.X1;

        public static int U = Resources2.Style.Y1;

        /**
         * V reads k2, a member far later in the sequence, between Y1 and the a0 run. The alias
         * named k2 reads Q3 instead.
         */
        public static int V = Resources2.Style.k2;

        /**
         * From W to c0, the targets are a0 through g0 in order.
         */
        public static int W = Resources2.Style.a0;

        public static int X = Resources2.Style.b0;

        public static int Y = Resources2.Style.c0;

        /**
         * Z reads d0, while the alias named d0 reads t. An alias name that looks like a Style
         * member is no guide to which member the alias holds.
         */
        public static int Z = Resources2.Style.d0;

        public static int a0 = Resources2.Style.e0;

        public static int b0 = Resources2.Style.f0;

        public static int c0 = Resources2.Style.g0;

        public static int d0 = Resources2.Style.t;

        public static int e0 = Resources2.Style.v;

        public static int f0 = Resources2.Style.w;

        public static int g0 = Resources2.Style.y;

        /**
         * h0 and i0 read the member with the same name.
         */
        public static int h0 = Resources2.Style.h0;

        public static int i0 = Resources2.Style.i0;

        /**
         * j0 to n0 read q0, r0, n0, p0 and o0. For instance, the alias l0 reads n0, while Style l0
         * is read by q0.
         */
        public static int j0 = Resources2.Style.q0;

        public static int k0 = Resources2.Style.r0;

        public static int l0 = Resources2.Style.n0;

        public static int m0 = Resources2.Style.p0;

        public static int n0 = Resources2.Style.o0;

        /**
         * This reads Resources2.Style b, which b skips.
         */
        public static int o0 = Resources2.Style.b;

        public static int p0 = Resources2.Style.e;

        /**
         * q0 reads l0 and r0 reads t0. From here to a1 the targets are scattered over the 0, 1, 2
         * and 3 suffixes; for example, s0 reads N1, x0 reads m2 and G0 reads j3.
         */
        public static int q0 = Resources2.Style.l0;

        public static int r0 = Resources2.Style.t0;

        public static int s0 = Resources2.Style.N1;

        public static int t0 = Resources2.Style.s0;

        public static int u0 = Resources2.Style.m0;

        public static int v0 = Resources2.Style.A0;

        public static int w0 = Resources2.Style.O1;

        public static int x0 = Resources2.Style.m2;

        public static int y0 = Resources2.Style.K2;

        public static int z0 = Resources2.Style.Z1;

        public static int A0 = Resources2.Style.O0;

        /**
         * B0 to F0 read j0, k0, x0, y0 and z0. Style j0 and k0 fill the gap that the j0 to n0
         * aliases left when they jumped to q0.
         */
        public static int B0 = Resources2.Style.j0;

        public static int C0 = Resources2.Style.k0;

        public static int D0 = Resources2.Style.x0;

        public static int E0 = Resources2.Style.y0;

        public static int F0 = Resources2.Style.z0;

        public static int G0 = Resources2.Style.j3;

        public static int H0 = Resources2.Style.M0;

        public static int I0 = Resources2.Style.P0;

        public static int J0 = Resources2.Style.S0;

        public static int K0 = Resources2.Style.Y0;

        public static int L0 = Resources2.Style.a1;

        public static int M0 = Resources2.Style.c1;

        /**
         * N0 reads M1 in the middle of a run of 0 and 1 suffix targets. The alias named M1 reads
         * l3.
         */
        public static int N0 = Resources2.Style.M1;

        public static int O0 = Resources2.Style.e1;

        public static int P0 = Resources2.Style.f1;

        public static int Q0 = Resources2.Style.Z0;

        public static int R0 = Resources2.Style.g1;

        public static int S0 = Resources2.Style.h1;

        public static int T0 = Resources2.Style.i1;

        public static int U0 = Resources2.Style.j1;

        public static int V0 = Resources2.Style.m1;

        public static int W0 = Resources2.Style.n1;

        public static int X0 = Resources2.Style.o1;

        public static int Y0 = Resources2.Style.A1;

        public static int Z0 = Resources2.Style.b1;

        public static int a1 = Resources2.Style.C1;

        /**
         * B1 and C1 are swapped across a1 and b1.
         */
        public static int b1 = Resources2.Style.B1;

        public static int c1 = Resources2.Style.D1;

        public static int d1 = Resources2.Style.E1;

        public static int e1 = Resources2.Style.F1;

        public static int f1 = Resources2.Style.G1;

        public static int g1 = Resources2.Style.H1;

        public static int h1 = Resources2.Style.I1;

        public static int i1 = Resources2.Style.J1;

        public static int j1 = Resources2.Style.K1;

        public static int k1 = Resources2.Style.L1;

        /**
         * l1 reads V1 after k1 reads L1, skipping M1 to U1. Some of those are read elsewhere: N0
         * reads M1, s0 reads N1 and G2 reads Q1.
         */
        public static int l1 = Resources2.Style.V1;

        public static int m1 = Resources2.Style.W1;

        public static int n1 = Resources2.Style.a2;

        public static int o1 = Resources2.Style.l2;

        /**
         * p1 to y1 read A2 to J2 in step, after n1 and o1 have taken a2 and l2.
         */
        public static int p1 = Resources2.Style.A2;

        public static int q1 = Resources2.Style.B2;

        public static int r1 = Resources2.Style.C2;

        public static int s1 = Resources2.Style.D2;

        public static int t1 = Resources2.Style.E2;

        public static int u1 = Resources2.Style.F2;

        public static int v1 = Resources2.Style.G2;

        public static int w1 = Resources2.Style.H2;

        public static int x1 = Resources2.Style.I2;

        public static int y1 = Resources2.Style.J2;

        /**
         * From here to H2, the targets are mostly in the 2 and 3 suffix ranges, with several
         * out-of-order runs.
         */
        public static int z1 = Resources2.Style.S2;

        public static int A1 = Resources2.Style.U2;

        public static int B1 = Resources2.Style.V2;

        public static int C1 = Resources2.Style.Y2;

        public static int D1 = Resources2.Style.Z2;

        public static int E1 = Resources2.Style.c3;

        public static int F1 = Resources2.Style.d3;

        public static int G1 = Resources2.Style.b3;

        public static int H1 = Resources2.Style.m3;

        public static int I1 = Resources2.Style.n3;

        /**
         * J1 and K1 read e3 and f3 after H1 and I1 have already reached m3 and n3, and S1 later
         * goes back for a3. The 3 suffix targets in this run are therefore not in order.
         */
        public static int J1 = Resources2.Style.e3;

        public static int K1 = Resources2.Style.f3;

        public static int L1 = Resources2.Style.k3;

        public static int M1 = Resources2.Style.l3;

        public static int N1 = Resources2.Style.o3;

        public static int O1 = Resources2.Style.p3;

        public static int P1 = Resources2.Style.q3;

        public static int Q1 = Resources2.Style.r3;

        public static int R1 = Resources2.Style.s3;

        public static int S1 = Resources2.Style.a3;

        public static int T1 = Resources2.Style.t3;

        public static int U1 = Resources2.Style.u3;

        public static int V1 = Resources2.Style.v3;

        public static int W1 = Resources2.Style.w3;

        public static int X1 = Resources2.Style.x3;

        public static int Y1 = Resources2.Style.y3;

        /**
         * G3 to L3 are read in order, then X2 appears at f2.
         */
        public static int Z1 = Resources2.Style.G3;

        public static int a2 = Resources2.Style.H3;

        public static int b2 = Resources2.Style.I3;

        public static int c2 = Resources2.Style.J3;

        public static int d2 = Resources2.Style.K3;

        public static int e2 = Resources2.Style.L3;

        public static int f2 = Resources2.Style.X2;

        public static int g2 = Resources2.Style.M3;

        /**
         * O3 and N3 are swapped across h2 and i2.
         */
        public static int h2 = Resources2.Style.O3;

        public static int i2 = Resources2.Style.N3;

        public static int j2 = Resources2.Style.P3;

        public static int k2 = Resources2.Style.Q3;

        public static int l2 = Resources2.Style.R3;

        /**
         * m2 reads M2. From here to u2 the targets step back into 2 and 3 suffix members left out
         * above; for example, q2 reads R2 and o2 reads g3.
         */
        public static int m2 = Resources2.Style.M2;

        public static int n2 = Resources2.Style.i3;

        public static int o2 = Resources2.Style.g3;

        public static int p2 = Resources2.Style.h3;

        public static int q2 = Resources2.Style.R2;

        public static int r2 = Resources2.Style.O2;

        public static int s2 = Resources2.Style.Q2;

        public static int t2 = Resources2.Style.P2;

        public static int u2 = Resources2.Style.W2;

        /**
         * v2 reads w0, a 0 suffix member among the 2 and 3 suffix targets around it. The alias
         * named w0 reads O1.
         */
        public static int v2 = Resources2.Style.w0;

        public static int w2 = Resources2.Style.F3;

        public static int x2 = Resources2.Style.E3;

        public static int y2 = Resources2.Style.C3;

        public static int z2 = Resources2.Style.D3;

        public static int A2 = Resources2.Style.B3;

        public static int B2 = Resources2.Style.z3;

        public static int C2 = Resources2.Style.A3;

        public static int D2 = Resources2.Style.n2;

        public static int E2 = Resources2.Style.q2;

        public static int F2 = Resources2.Style.U1;

        public static int G2 = Resources2.Style.Q1;

        /**
         * H2 is the last alias in this group. F2 to H2 read U1, Q1 and R1, members that l1 stepped
         * over when it jumped from L1 to V1.
         */
        public static int H2 = Resources2.Style.R1;
    }

    /**
     * Copies the 11 Resources2.Integer members a to k into aliases of the same letters, in order.
     * Here, unlike most groups in this file, the alias name does match its target.
     */
    public final static class IntAliasGroupI {

        public static int a = Resources2.Integer.a;

        public static int b = Resources2.Integer.b;

        public static int c = Resources2.Integer.c;

        public static int d = Resources2.Integer.d;

        public static int e = Resources2.Integer.e;

        public static int f = Resources2.Integer.f;

        public static int g = Resources2.Integer.g;

        public static int h = Resources2.Integer.h;

        public static int i = Resources2.Integer.i;

        public static int j = Resources2.Integer.j;

        public static int k = Resources2.Integer.k;
    }

    /**
     * Holds named view ids from R.id of this package, followed by lettered aliases a to e4 copied
     * from Resources2.Id. Both halves are plain int fields, so a named id such as nextButton and a
     * lettered alias share only the class, not a source.
     */
    public final static class IntAliasGroupH {

        /* Menu entries (com.alvelio.menu), joined to the resources in res/. */
        public static int MODE_BOOKMARK_BUTTON = jp.co.welrirel.util.R.id.MODE_BOOKMARK_BUTTON;
        /**
         * Each named field here reads R.id of this package directly, so its value is independent
         * of Resources2.Id. The LEFT_ and RIGHT_ names come in two matching sets of eleven
         * suffixes, from CONTAINER to COUNT_TEXT.
         */
        public static int MODE_THUMBNAIL_BUTTON = jp.co.welrirel.util.R.id.MODE_THUMBNAIL_BUTTON;
        public static int MODE_INDEX_BUTTON = jp.co.welrirel.util.R.id.MODE_INDEX_BUTTON;
        public static int MARKER_LAYOUT = jp.co.welrirel.util.R.id.MARKER_LAYOUT;
        public static int PAGE_LAYOUT = jp.co.welrirel.util.R.id.PAGE_LAYOUT;
        public static int THUMBNAIL_HEADER = jp.co.welrirel.util.R.id.THUMBNAIL_HEADER;
        public static int LEFT_CONTAINER = jp.co.welrirel.util.R.id.LEFT_CONTAINER;
        public static int LEFT_THUMBNAIL = jp.co.welrirel.util.R.id.LEFT_THUMBNAIL;
        public static int LEFT_BADGE_FRAME = jp.co.welrirel.util.R.id.LEFT_BADGE_FRAME;
        public static int LEFT_PROGRESS_BAR = jp.co.welrirel.util.R.id.LEFT_PROGRESS_BAR;
        public static int LEFT_SELECTED_MARK = jp.co.welrirel.util.R.id.LEFT_SELECTED_MARK;
        public static int LEFT_ICON_A = jp.co.welrirel.util.R.id.LEFT_ICON_A;
        public static int LEFT_ICON_B = jp.co.welrirel.util.R.id.LEFT_ICON_B;
        public static int LEFT_OVERLAY = jp.co.welrirel.util.R.id.LEFT_OVERLAY;
        public static int LEFT_TITLE_TEXT = jp.co.welrirel.util.R.id.LEFT_TITLE_TEXT;
        public static int LEFT_SUBTITLE_TEXT = jp.co.welrirel.util.R.id.LEFT_SUBTITLE_TEXT;
        public static int LEFT_COUNT_TEXT = jp.co.welrirel.util.R.id.LEFT_COUNT_TEXT;
        public static int RIGHT_CONTAINER = jp.co.welrirel.util.R.id.RIGHT_CONTAINER;
        public static int RIGHT_THUMBNAIL = jp.co.welrirel.util.R.id.RIGHT_THUMBNAIL;
        public static int RIGHT_BADGE_FRAME = jp.co.welrirel.util.R.id.RIGHT_BADGE_FRAME;
        public static int RIGHT_PROGRESS_BAR = jp.co.welrirel.util.R.id.RIGHT_PROGRESS_BAR;
        public static int RIGHT_SELECTED_MARK = jp.co.welrirel.util.R.id.RIGHT_SELECTED_MARK;
        public static int RIGHT_ICON_A = jp.co.welrirel.util.R.id.RIGHT_ICON_A;
        public static int RIGHT_ICON_B = jp.co.welrirel.util.R.id.RIGHT_ICON_B;
        public static int RIGHT_OVERLAY = jp.co.welrirel.util.R.id.RIGHT_OVERLAY;
        public static int RIGHT_TITLE_TEXT = jp.co.welrirel.util.R.id.RIGHT_TITLE_TEXT;
        public static int RIGHT_SUBTITLE_TEXT = jp.co.welrirel.util.R.id.RIGHT_SUBTITLE_TEXT;
        public static int RIGHT_COUNT_TEXT = jp.co.welrirel.util.R.id.RIGHT_COUNT_TEXT;
        public static int footerBarContent = jp.co.welrirel.util.R.id.footerBarContent;
        public static int indexPanel = jp.co.welrirel.util.R.id.indexPanel;
        public static int indexTreeList = jp.co.welrirel.util.R.id.indexTreeList;
        public static int nextButton = jp.co.welrirel.util.R.id.nextButton;
        public static int prevButton = jp.co.welrirel.util.R.id.prevButton;
        public static int startPosButton = jp.co.welrirel.util.R.id.startPosButton;
        public static int searchEditText = jp.co.welrirel.util.R.id.searchEditText;
        public static int touchArea = jp.co.welrirel.util.R.id.touchArea;
        public static int scrapRangeCancel = jp.co.welrirel.util.R.id.scrapRangeCancel;
        public static int scrapRangeEnd = jp.co.welrirel.util.R.id.scrapRangeEnd;
        /**
         * scrapRangeMessage here holds an R.id value. IntAliasGroupK has a field of the same name
         * holding an R.string value, so code that uses both must name the group to tell them
         * apart.
         */
        public static int scrapRangeMessage = jp.co.welrirel.util.R.id.scrapRangeMessage;
        public static int scrapRangeOk = jp.co.welrirel.util.R.id.scrapRangeOk;
        public static int scrapRangeStart = jp.co.welrirel.util.R.id.scrapRangeStart;
        public static int scrap_thumb_change_list = jp.co.welrirel.util.R.id.scrap_thumb_change_list;
        public static int scrap_thumb_copy = jp.co.welrirel.util.R.id.scrap_thumb_copy;
        public static int scrap_thumb_delete = jp.co.welrirel.util.R.id.scrap_thumb_delete;
        public static int scrap_thumb_deselect_all = jp.co.welrirel.util.R.id.scrap_thumb_deselect_all;
        public static int scrap_thumb_left_scroll_area = jp.co.welrirel.util.R.id.scrap_thumb_left_scroll_area;
        public static int scrap_thumb_list = jp.co.welrirel.util.R.id.scrap_thumb_list;
        public static int scrap_thumb_move = jp.co.welrirel.util.R.id.scrap_thumb_move;
        public static int scrap_thumb_return = jp.co.welrirel.util.R.id.scrap_thumb_return;
        public static int scrap_thumb_right_scroll_area = jp.co.welrirel.util.R.id.scrap_thumb_right_scroll_area;
        public static int scrap_thumb_toolbar = jp.co.welrirel.util.R.id.scrap_thumb_toolbar;

        /* Named entries, joined to the resources in res/ (R of this package). */
        public static int DEL_EDIT_TEXT = jp.co.welrirel.util.R.id.del_edit_text;
        /**
         * These named ids also read R.id. ICON_1 to ICON_4 here are view ids, while IntAliasGroupG
         * holds drawable ids with similar names, ICON_1_OFF to ICON_4_ON.
         */
        public static int DEL_EDIT_TEXT_BUTTON = jp.co.welrirel.util.R.id.del_edit_text_button;
        public static int EDIT_TEXT = jp.co.welrirel.util.R.id.edit_text;
        public static int ICON_1 = jp.co.welrirel.util.R.id.icon_1;
        public static int ICON_2 = jp.co.welrirel.util.R.id.icon_2;
        public static int ICON_3 = jp.co.welrirel.util.R.id.icon_3;
        public static int ICON_4 = jp.co.welrirel.util.R.id.icon_4;
        public static int MENU_ITEM_ICON = jp.co.welrirel.util.R.id.menu_item_icon;
        public static int MENU_ITEM_TITLE = jp.co.welrirel.util.R.id.menu_item_title;
        public static int marginBottom = jp.co.welrirel.util.R.id.margin_bottom;
        public static int marginContainer = jp.co.welrirel.util.R.id.margin_container;
        public static int marginLeft = jp.co.welrirel.util.R.id.margin_left;
        public static int marginRight = jp.co.welrirel.util.R.id.margin_right;
        public static int marginTop = jp.co.welrirel.util.R.id.margin_top;
        public static int move_auto_bookmark_check = jp.co.welrirel.util.R.id.move_auto_bookmark_check;
        public static int move_auto_bookmark_message = jp.co.welrirel.util.R.id.move_auto_bookmark_message;
        public static int move_auto_bookmark_move_button = jp.co.welrirel.util.R.id.move_auto_bookmark_move_button;
        public static int move_auto_bookmark_not_move_button = jp.co.welrirel.util.R.id.move_auto_bookmark_not_move_button;
        public static int titleBarBackground = jp.co.welrirel.util.R.id.title_bar_background;
        public static int titleBarContent = jp.co.welrirel.util.R.id.title_bar_content;

        /**
         * a to j read the member of the same letter.
         */
        public static int a = Resources2.Id.a;

        public static int b = Resources2.Id.b;

        public static int c = Resources2.Id.c;

        public static int d = Resources2.Id.d;

        public static int e = Resources2.Id.e;

        public static int f = Resources2.Id.f;

        public static int g = Resources2.Id.g;

        public static int h = Resources2.Id.h;

        public static int i = Resources2.Id.i;

        public static int j = Resources2.Id.j;

        /**
         * The letters diverge here: k and l read s1 and t1, and the single-letter run
         * resumes at m with k.
         */
        public static int k = Resources2.Id.s1;

        public static int l = Resources2.Id.t1;

        /**
         * The aliases named s1 and t1 read p3 and q3. Id s1 and t1 are therefore reachable in this
         * group only through k and l.
         */
        public static int m = Resources2.Id.k;

        public static int n = Resources2.Id.l;

        public static int o = Resources2.Id.m;

        public static int p = Resources2.Id.n;

        public static int q = Resources2.Id.o;

        public static int r = Resources2.Id.p;

        public static int s = Resources2.Id.q;

        public static int t = Resources2.Id.r;

        /**
         * After t reads r, u jumps to C. Id s, u, v, w, y, z, A and B are read only near the end;
         * for example, v2 reads s and Z3 reads B.
         */
        public static int u = Resources2.Id.C;

        public static int v = Resources2.Id.D;

        public static int w = Resources2.Id.E;

        /**
         * x to A read G, I, H and F, a shuffle of the members after E. Id J is left for e4, the
         * last alias.
         */
        public static int x = Resources2.Id.G;

        public static int y = Resources2.Id.I;

        public static int z = Resources2.Id.H;

        public static int A = Resources2.Id.F;

        /**
         * B reads y1 in the middle of the upper-case run. The alias named y1 reads v3.
         */
        public static int B = Resources2.Id.y1;

        public static int C = Resources2.Id.L;

        public static int D = Resources2.Id.M;

        public static int E = Resources2.Id.N;

        public static int F = Resources2.Id.O;

        /**
         * G and H read G0 and H0, while the aliases named G0 and H0 read q1 and x1. The same name
         * points at different members depending on whether it is the alias or the target.
         */
        public static int G = Resources2.Id.G0;

        public static int H = Resources2.Id.H0;

        public static int I = Resources2.Id.P;

        public static int J = Resources2.Id.Q;

        public static int K = Resources2.Id.R;

        public static int L = Resources2.Id.S;

        public static int M = Resources2.Id.T;

        /**
         * N reads b0. From N to V the targets step through the 0 suffix members b0 to l0, skipping
         * c0 and f0, which Y3 and a4 read.
         */
        public static int N = Resources2.Id.b0;

        public static int O = Resources2.Id.d0;

        public static int P = Resources2.Id.e0;

        public static int Q = Resources2.Id.g0;

        public static int R = Resources2.Id.h0;

        public static int S = Resources2.Id.i0;

        public static int T = Resources2.Id.j0;

        public static int U = Resources2.Id.k0;

        public static int V = Resources2.Id.l0;

        /**
         * From here to A0, the targets are mostly in the 0 and 1 suffix ranges, in rough
         * order with gaps.
         */
        public static int W = Resources2.Id.v0;

        public static int X = Resources2.Id.w0;

        public static int Y = Resources2.Id.B0;

        public static int Z = Resources2.Id.C0;

        public static int a0 = Resources2.Id.E0;

        public static int b0 = Resources2.Id.J0;

        public static int c0 = Resources2.Id.K0;

        public static int d0 = Resources2.Id.L0;

        public static int e0 = Resources2.Id.M0;

        public static int f0 = Resources2.Id.N0;

        public static int g0 = Resources2.Id.O0;

        public static int h0 = Resources2.Id.Q0;

        public static int i0 = Resources2.Id.R0;

        public static int j0 = Resources2.Id.T0;

        public static int k0 = Resources2.Id.W0;

        public static int l0 = Resources2.Id.X0;

        public static int m0 = Resources2.Id.Y0;

        public static int n0 = Resources2.Id.Z0;

        public static int o0 = Resources2.Id.a1;

        public static int p0 = Resources2.Id.b1;

        public static int q0 = Resources2.Id.c1;

        public static int r0 = Resources2.Id.d1;

        public static int s0 = Resources2.Id.e1;

        public static int t0 = Resources2.Id.f1;

        public static int u0 = Resources2.Id.g1;

        public static int v0 = Resources2.Id.h1;

        public static int w0 = Resources2.Id.i1;

        public static int x0 = Resources2.Id.j1;

        public static int y0 = Resources2.Id.k1;

        public static int z0 = Resources2.Id.l1;

        public static int A0 = Resources2.Id.m1;

        /**
         * B0 and C0 drop back to U and V, two single-letter members, inside the 1 suffix run. The
         * aliases named U and V read k0 and l0.
         */
        public static int B0 = Resources2.Id.U;

        public static int C0 = Resources2.Id.V;

        public static int D0 = Resources2.Id.n1;

        public static int E0 = Resources2.Id.p1;

        public static int F0 = Resources2.Id.o1;

        public static int G0 = Resources2.Id.q1;

        public static int H0 = Resources2.Id.x1;

        /**
         * I0 and K0 reach ahead to f3 and e3, in reverse order, with J0 reading F0 between them.
         * The 1 suffix run resumes at L0 with r1.
         */
        public static int I0 = Resources2.Id.f3;

        public static int J0 = Resources2.Id.F0;

        public static int K0 = Resources2.Id.e3;

        public static int L0 = Resources2.Id.r1;

        public static int M0 = Resources2.Id.v1;

        public static int N0 = Resources2.Id.w1;

        public static int O0 = Resources2.Id.z1;

        public static int P0 = Resources2.Id.A1;

        public static int Q0 = Resources2.Id.B1;

        public static int R0 = Resources2.Id.D1;

        public static int S0 = Resources2.Id.G1;

        public static int T0 = Resources2.Id.H1;

        public static int U0 = Resources2.Id.I1;

        public static int V0 = Resources2.Id.J1;

        public static int W0 = Resources2.Id.L1;

        /**
         * From here to u2, the targets largely step through the 2, 3 and 4 suffix ranges.
         */
        public static int X0 = Resources2.Id.S2;

        public static int Y0 = Resources2.Id.T2;

        public static int Z0 = Resources2.Id.U2;

        public static int a1 = Resources2.Id.V2;

        public static int b1 = Resources2.Id.W2;

        public static int c1 = Resources2.Id.X2;

        public static int d1 = Resources2.Id.Y2;

        public static int e1 = Resources2.Id.Z2;

        public static int f1 = Resources2.Id.a3;

        public static int g1 = Resources2.Id.c3;

        public static int h1 = Resources2.Id.d3;

        public static int i1 = Resources2.Id.g3;

        public static int j1 = Resources2.Id.h3;

        /**
         * k1 reads C1, a 1 suffix member dropped into the 3 suffix run. The alias named C1 reads
         * z3.
         */
        public static int k1 = Resources2.Id.C1;

        public static int l1 = Resources2.Id.i3;

        public static int m1 = Resources2.Id.j3;

        public static int n1 = Resources2.Id.k3;

        public static int o1 = Resources2.Id.l3;

        public static int p1 = Resources2.Id.m3;

        public static int q1 = Resources2.Id.n3;

        public static int r1 = Resources2.Id.o3;

        public static int s1 = Resources2.Id.p3;

        public static int t1 = Resources2.Id.q3;

        public static int u1 = Resources2.Id.r3;

        public static int v1 = Resources2.Id.s3;

        public static int w1 = Resources2.Id.t3;

        public static int x1 = Resources2.Id.u3;

        public static int y1 = Resources2.Id.v3;

        public static int z1 = Resources2.Id.w3;

        public static int A1 = Resources2.Id.x3;

        public static int B1 = Resources2.Id.y3;

        public static int C1 = Resources2.Id.z3;

        public static int D1 = Resources2.Id.A3;

        public static int E1 = Resources2.Id.B3;

        public static int F1 = Resources2.Id.C3;

        public static int G1 = Resources2.Id.D3;

        public static int H1 = Resources2.Id.E3;

        public static int I1 = Resources2.Id.F3;

        public static int J1 = Resources2.Id.G3;

        public static int K1 = Resources2.Id.H3;

        public static int L1 = Resources2.Id.I3;

        public static int M1 = Resources2.Id.J3;

        public static int N1 = Resources2.Id.K3;

        public static int O1 = Resources2.Id.L3;

        public static int P1 = Resources2.Id.M3;

        public static int Q1 = Resources2.Id.N3;

        /**
         * R1 reads P3 and S1 reads R3, so no alias in this group reads Id O3 or Q3. V1 and W1 then
         * jump to Y3 and Z3.
         */
        public static int R1 = Resources2.Id.P3;

        public static int S1 = Resources2.Id.R3;

        public static int T1 = Resources2.Id.S3;

        public static int U1 = Resources2.Id.T3;

        public static int V1 = Resources2.Id.Y3;

        public static int W1 = Resources2.Id.Z3;

        /**
         * X1 reads h4 after W1 reads Z3. From Y1 to t2 the targets run j4 to E4 in step, and i4 is
         * read later by d4.
         */
        public static int X1 = Resources2.Id.h4;

        public static int Y1 = Resources2.Id.j4;

        public static int Z1 = Resources2.Id.k4;

        public static int a2 = Resources2.Id.l4;

        public static int b2 = Resources2.Id.m4;

        public static int c2 = Resources2.Id.n4;

        public static int d2 = Resources2.Id.o4;

        public static int e2 = Resources2.Id.p4;

        public static int f2 = Resources2.Id.q4;

        public static int g2 = Resources2.Id.r4;

        public static int h2 = Resources2.Id.s4;

        public static int i2 = Resources2.Id.t4;

        public static int j2 = Resources2.Id.u4;

        public static int k2 = Resources2.Id.v4;

        public static int l2 = Resources2.Id.w4;

        public static int m2 = Resources2.Id.x4;

        public static int n2 = Resources2.Id.y4;

        public static int o2 = Resources2.Id.z4;

        public static int p2 = Resources2.Id.A4;

        public static int q2 = Resources2.Id.B4;

        public static int r2 = Resources2.Id.C4;

        public static int s2 = Resources2.Id.D4;

        public static int t2 = Resources2.Id.E4;

        /**
         * From u2 onwards, the order breaks up again. Single letters, 0, 1, 2, 3 and 4
         * suffixes are mixed.
         */
        public static int u2 = Resources2.Id.g4;

        /**
         * v2 reads s. From v2 to L2 most targets are single-letter members left over from the
         * first half; for example, E2 reads u and G2 reads z.
         */
        public static int v2 = Resources2.Id.s;

        public static int w2 = Resources2.Id.S0;

        public static int x2 = Resources2.Id.V3;

        public static int y2 = Resources2.Id.V0;

        public static int z2 = Resources2.Id.U0;

        public static int A2 = Resources2.Id.u1;

        public static int B2 = Resources2.Id.v;

        public static int C2 = Resources2.Id.A;

        public static int D2 = Resources2.Id.y;

        public static int E2 = Resources2.Id.u;

        public static int F2 = Resources2.Id.w;

        public static int G2 = Resources2.Id.z;

        public static int H2 = Resources2.Id.X3;

        public static int I2 = Resources2.Id.A0;

        public static int J2 = Resources2.Id.z0;

        public static int K2 = Resources2.Id.Y;

        public static int L2 = Resources2.Id.Z;

        /**
         * From M2 to J3, the targets are in the 1 and 2 suffix ranges with no regular
         * order.
         */
        public static int M2 = Resources2.Id.P1;

        public static int N2 = Resources2.Id.k2;

        public static int O2 = Resources2.Id.Z1;

        public static int P2 = Resources2.Id.x2;

        public static int Q2 = Resources2.Id.Y1;

        public static int R2 = Resources2.Id.c2;

        public static int S2 = Resources2.Id.b2;

        public static int T2 = Resources2.Id.d2;

        public static int U2 = Resources2.Id.a2;

        public static int V2 = Resources2.Id.e2;

        public static int W2 = Resources2.Id.f2;

        public static int X2 = Resources2.Id.h2;

        public static int Y2 = Resources2.Id.g2;

        public static int Z2 = Resources2.Id.N1;

        public static int a3 = Resources2.Id.r2;

        public static int b3 = Resources2.Id.s2;

        public static int c3 = Resources2.Id.l2;

        public static int d3 = Resources2.Id.v2;

        public static int e3 = Resources2.Id.i2;

        public static int f3 = Resources2.Id.t2;

        public static int g3 = Resources2.Id.n2;

        public static int h3 = Resources2.Id.o2;

        public static int i3 = Resources2.Id.Q1;

        public static int j3 = Resources2.Id.S1;

        public static int k3 = Resources2.Id.T1;

        public static int l3 = Resources2.Id.U1;

        public static int m3 = Resources2.Id.m2;

        public static int n3 = Resources2.Id.w2;

        public static int o3 = Resources2.Id.j2;

        public static int p3 = Resources2.Id.u2;

        public static int q3 = Resources2.Id.p2;

        public static int r3 = Resources2.Id.q2;

        public static int s3 = Resources2.Id.R1;

        public static int t3 = Resources2.Id.V1;

        public static int u3 = Resources2.Id.W1;

        public static int v3 = Resources2.Id.X1;

        public static int w3 = Resources2.Id.H2;

        public static int x3 = Resources2.Id.F2;

        public static int y3 = Resources2.Id.J2;

        public static int z3 = Resources2.Id.L2;

        public static int A3 = Resources2.Id.K2;

        public static int B3 = Resources2.Id.M2;

        public static int C3 = Resources2.Id.A2;

        public static int D3 = Resources2.Id.y2;

        public static int E3 = Resources2.Id.z2;

        public static int F3 = Resources2.Id.Q2;

        public static int G3 = Resources2.Id.O1;

        public static int H3 = Resources2.Id.P2;

        public static int I3 = Resources2.Id.O2;

        public static int J3 = Resources2.Id.N2;

        /**
         * K3 reads u0. L3 to Q3 then read the 4 suffix members a4 to f4 out of order: a4, c4, d4,
         * f4, e4 and b4.
         */
        public static int K3 = Resources2.Id.u0;

        public static int L3 = Resources2.Id.a4;

        public static int M3 = Resources2.Id.c4;

        public static int N3 = Resources2.Id.d4;

        public static int O3 = Resources2.Id.f4;

        public static int P3 = Resources2.Id.e4;

        public static int Q3 = Resources2.Id.b4;

        /**
         * R3 to T3 read M1, y0 and x0, with y0 and x0 in reverse order. The alias named M1 reads
         * J3.
         */
        public static int R3 = Resources2.Id.M1;

        public static int S3 = Resources2.Id.y0;

        public static int T3 = Resources2.Id.x0;

        public static int U3 = Resources2.Id.D2;

        public static int V3 = Resources2.Id.W3;

        /**
         * W3 and X3 read X and W, swapped, while the aliases named X and W read w0 and v0.
         */
        public static int W3 = Resources2.Id.X;

        public static int X3 = Resources2.Id.W;

        public static int Y3 = Resources2.Id.c0;

        public static int Z3 = Resources2.Id.B;

        public static int a4 = Resources2.Id.f0;

        public static int b4 = Resources2.Id.P0;

        public static int c4 = Resources2.Id.K1;

        public static int d4 = Resources2.Id.i4;

        /**
         * e4 is the last alias in this group. It reads J, the single-letter member the early
         * upper-case run passed over.
         */
        public static int e4 = Resources2.Id.J;
    }

    /**
     * Holds one alias, a, copied from Resources2.Xml.a when this class is first initialized.
     */
    public final static class IntAliasGroupN {

        public static int a = Resources2.Xml.a;
    }

    /**
     * The two Resources2.Anim members are crossed: a reads b and b reads a.
     */
    public final static class IntAliasGroupD {

        public static int a = Resources2.Anim.b;

        public static int b = Resources2.Anim.a;
    }

    /**
     * Holds named dimen ids from R.dimen of this package, followed by 43 lettered aliases, a to z
     * and A to Q, copied from Resources2.Dimen. None of these aliases reads the member of its own
     * letter.
     */
    public final static class IntAliasGroupF {

        /* Named entries, joined to the resources in res/ (R of this package). */
        public static int HANDLE_GAP = jp.co.welrirel.util.R.dimen.handle_gap;
        /**
         * HANDLE_GAP and the other named fields read R.dimen of this package, separate from the
         * Resources2.Dimen values below. No initializer here reads another field.
         */
        public static int HANDLE_SIZE = jp.co.welrirel.util.R.dimen.handle_size;
        public static int LINE_WIDTH = jp.co.welrirel.util.R.dimen.line_width;
        public static int TOUCH_PADDING = jp.co.welrirel.util.R.dimen.touch_padding;
        public static int titleLeftButtonHeight = jp.co.welrirel.util.R.dimen.title_left_button_height;
        public static int titleLeftButtonWidth = jp.co.welrirel.util.R.dimen.title_left_button_width;
        public static int titleRightButtonHeight = jp.co.welrirel.util.R.dimen.title_right_button_height;
        public static int titleRightButtonWidth = jp.co.welrirel.util.R.dimen.title_right_button_width;
        public static int titleSpacing = jp.co.welrirel.util.R.dimen.title_spacing;

        /**
         * a to f read O0 to T0 in order. Together with l to s and v, which read F0 to N0, they
         * cover Dimen F0 to T0 with no gap.
         */
        public static int a = Resources2.Dimen.O0;

        public static int b = Resources2.Dimen.P0;

        public static int c = Resources2.Dimen.Q0;

        public static int d = Resources2.Dimen.R0;

        public static int e = Resources2.Dimen.S0;

        public static int f = Resources2.Dimen.T0;

        /**
         * From here to z, the targets alternate between upper-case single letters and the F0
         * to N0 range.
         */
        public static int g = Resources2.Dimen.I;

        public static int h = Resources2.Dimen.L;

        public static int i = Resources2.Dimen.F;

        /**
         * j and k read d0 and c0, in reverse order. With O, which reads p0, they are the only 0
         * suffix targets outside F0 to T0.
         */
        public static int j = Resources2.Dimen.d0;

        public static int k = Resources2.Dimen.c0;

        /**
         * l to s read H0, F0, G0, J0, I0, L0, K0 and M0. The alias l therefore holds Dimen H0, and
         * the pairs o, p and q, r are each swapped.
         */
        public static int l = Resources2.Dimen.H0;

        public static int m = Resources2.Dimen.F0;

        public static int n = Resources2.Dimen.G0;

        public static int o = Resources2.Dimen.J0;

        public static int p = Resources2.Dimen.I0;

        public static int q = Resources2.Dimen.L0;

        public static int r = Resources2.Dimen.K0;

        public static int s = Resources2.Dimen.M0;

        /**
         * t to z read Q, T, N0, P, N, O and M. Only v among them has a 0 suffix target.
         */
        public static int t = Resources2.Dimen.Q;

        public static int u = Resources2.Dimen.T;

        public static int v = Resources2.Dimen.N0;

        public static int w = Resources2.Dimen.P;

        public static int x = Resources2.Dimen.N;

        public static int y = Resources2.Dimen.O;

        public static int z = Resources2.Dimen.M;

        /**
         * From A, the targets are lower-case single letters in no fixed order, plus p0.
         */
        public static int A = Resources2.Dimen.e;

        public static int B = Resources2.Dimen.c;

        public static int C = Resources2.Dimen.g;

        public static int D = Resources2.Dimen.y;

        public static int E = Resources2.Dimen.w;

        public static int F = Resources2.Dimen.C;

        public static int G = Resources2.Dimen.z;

        public static int H = Resources2.Dimen.u;

        public static int I = Resources2.Dimen.v;

        public static int J = Resources2.Dimen.r;

        public static int K = Resources2.Dimen.D;

        public static int L = Resources2.Dimen.t;

        public static int M = Resources2.Dimen.s;

        public static int N = Resources2.Dimen.B;

        public static int O = Resources2.Dimen.p0;

        public static int P = Resources2.Dimen.h;

        /**
         * Q is the last alias in this group and reads Resources2.Dimen a.
         */
        public static int Q = Resources2.Dimen.a;
    }

    /**
     * Copies Resources2.Str members at class initialization. After n, the letters stop
     * matching, and several blocks are reordered.
     */
    public final static class IntAliasGroupG {

        /* Menu entries (com.alvelio.menu), joined to the resources in res/. */
        public static int brightness_auto_off = jp.co.welrirel.util.R.drawable.brightness_auto_off;
        /**
         * The named fields read R.drawable of this package, while the lettered aliases below read
         * Resources2.Str. This group therefore mixes drawable ids with values from an unrelated
         * source.
         */
        public static int brightness_auto_on = jp.co.welrirel.util.R.drawable.brightness_auto_on;
        public static int icon_grid_mode = jp.co.welrirel.util.R.drawable.icon_grid_mode;
        public static int icon_list_mode = jp.co.welrirel.util.R.drawable.icon_list_mode;
        public static int list_divider = jp.co.welrirel.util.R.drawable.list_divider;
        public static int seek_thumb = jp.co.welrirel.util.R.drawable.seek_thumb;
        public static int seek_thumb_disabled = jp.co.welrirel.util.R.drawable.seek_thumb_disabled;

        /* Named entries, joined to the resources in res/ (R of this package). */
        public static int BOTTOM_HANDLE = jp.co.welrirel.util.R.drawable.bottom_handle;
        /**
         * BOTTOM_HANDLE and the rest of this block read R.drawable directly. Their order and their
         * upper or camel case carry no mapping.
         */
        public static int BOTTOM_LEFT_CORNER = jp.co.welrirel.util.R.drawable.bottom_left_corner;
        public static int BOTTOM_RIGHT_CORNER = jp.co.welrirel.util.R.drawable.bottom_right_corner;
        public static int ICON_1_OFF = jp.co.welrirel.util.R.drawable.icon_1_off;
        public static int ICON_1_ON = jp.co.welrirel.util.R.drawable.icon_1_on;
        public static int ICON_2_OFF = jp.co.welrirel.util.R.drawable.icon_2_off;
        public static int ICON_2_ON = jp.co.welrirel.util.R.drawable.icon_2_on;
        public static int ICON_3_OFF = jp.co.welrirel.util.R.drawable.icon_3_off;
        public static int ICON_3_ON = jp.co.welrirel.util.R.drawable.icon_3_on;
        public static int ICON_4_OFF = jp.co.welrirel.util.R.drawable.icon_4_off;
        public static int ICON_4_ON = jp.co.welrirel.util.R.drawable.icon_4_on;
        public static int LEFT_HANDLE = jp.co.welrirel.util.R.drawable.left_handle;
        public static int RIGHT_HANDLE = jp.co.welrirel.util.R.drawable.right_handle;
        public static int TITLE_BACKGROUND = jp.co.welrirel.util.R.drawable.title_background;
        public static int TOP_HANDLE = jp.co.welrirel.util.R.drawable.top_handle;
        public static int TOP_LEFT_CORNER = jp.co.welrirel.util.R.drawable.top_left_corner;
        public static int TOP_RIGHT_CORNER = jp.co.welrirel.util.R.drawable.top_right_corner;
        public static int default_thumbnail = jp.co.welrirel.util.R.drawable.default_thumbnail;
        public static int loupe_frame = jp.co.welrirel.util.R.drawable.loupe_frame;
        public static int popupBackground = jp.co.welrirel.util.R.drawable.popup_background;
        public static int popupBackgroundAbove = jp.co.welrirel.util.R.drawable.popup_background_above;
        public static int popupBackgroundBelow = jp.co.welrirel.util.R.drawable.popup_background_below;
        public static int popupBackgroundLeft = jp.co.welrirel.util.R.drawable.popup_background_left;
        public static int popupBackgroundRight = jp.co.welrirel.util.R.drawable.popup_background_right;
        /**
         * sort_desc and sort_name run from 0 to 7 and sort_type_label from 0 to 5. They are
         * separate fields, not an array, so choosing one by number needs an explicit branch per
         * value, and no field exists past 7 or 5.
         */
        public static int sort_desc_0 = jp.co.welrirel.util.R.drawable.sort_desc_0;
        public static int sort_desc_1 = jp.co.welrirel.util.R.drawable.sort_desc_1;
        public static int sort_desc_2 = jp.co.welrirel.util.R.drawable.sort_desc_2;
        public static int sort_desc_3 = jp.co.welrirel.util.R.drawable.sort_desc_3;
        public static int sort_desc_4 = jp.co.welrirel.util.R.drawable.sort_desc_4;
        public static int sort_desc_5 = jp.co.welrirel.util.R.drawable.sort_desc_5;
        public static int sort_desc_6 = jp.co.welrirel.util.R.drawable.sort_desc_6;
        public static int sort_desc_7 = jp.co.welrirel.util.R.drawable.sort_desc_7;
        public static int sort_name_0 = jp.co.welrirel.util.R.drawable.sort_name_0;
        public static int sort_name_1 = jp.co.welrirel.util.R.drawable.sort_name_1;
        public static int sort_name_2 = jp.co.welrirel.util.R.drawable.sort_name_2;
        public static int sort_name_3 = jp.co.welrirel.util.R.drawable.sort_name_3;
        public static int sort_name_4 = jp.co.welrirel.util.R.drawable.sort_name_4;
        public static int sort_name_5 = jp.co.welrirel.util.R.drawable.sort_name_5;
        public static int sort_name_6 = jp.co.welrirel.util.R.drawable.sort_name_6;
        public static int sort_name_7 = jp.co.welrirel.util.R.drawable.sort_name_7;
        public static int sort_type_label_0 = jp.co.welrirel.util.R.drawable.sort_type_label_0;
        public static int sort_type_label_1 = jp.co.welrirel.util.R.drawable.sort_type_label_1;
        public static int sort_type_label_2 = jp.co.welrirel.util.R.drawable.sort_type_label_2;
        public static int sort_type_label_3 = jp.co.welrirel.util.R.drawable.sort_type_label_3;
        public static int sort_type_label_4 = jp.co.welrirel.util.R.drawable.sort_type_label_4;
        public static int sort_type_label_5 = jp.co.welrirel.util.R.drawable.sort_type_label_5;
        public static int titleIcon = jp.co.welrirel.util.R.drawable.title_icon;
        public static int titleLeftButton = jp.co.welrirel.util.R.drawable.title_left_button;
        public static int titleRightButton = jp.co.welrirel.util.R.drawable.title_right_button;

        /**
         * a to n read the member of the same letter.
         */
        public static int a = Resources2.Str.a;

        public static int b = Resources2.Str.b;

        public static int c = Resources2.Str.c;

        public static int d = Resources2.Str.d;

        public static int e = Resources2.Str.e;

        public static int f = Resources2.Str.f;

        public static int g = Resources2.Str.g;

        public static int h = Resources2.Str.h;

        public static int i = Resources2.Str.i;

        public static int j = Resources2.Str.j;

        public static int k = Resources2.Str.k;

        public static int l = Resources2.Str.l;

        public static int m = Resources2.Str.m;

        public static int n = Resources2.Str.n;

        /**
         * o reads r, so the letters stop matching from here on.
         */
        public static int o = Resources2.Str.r;

        public static int p = Resources2.Str.s;

        public static int q = Resources2.Str.t;

        public static int r = Resources2.Str.u;

        public static int s = Resources2.Str.v;

        public static int t = Resources2.Str.w;

        public static int u = Resources2.Str.x;

        /**
         * v reads z, so no alias in this group reads Str y. Since o reads r, Str o, p and q are
         * not read either.
         */
        public static int v = Resources2.Str.z;

        public static int w = Resources2.Str.A;

        /**
         * C and B are swapped across x and y.
         */
        public static int x = Resources2.Str.C;

        public static int y = Resources2.Str.B;

        /**
         * z to F read D to J in step, after the swapped pair at x and y.
         */
        public static int z = Resources2.Str.D;

        public static int A = Resources2.Str.E;

        public static int B = Resources2.Str.F;

        public static int C = Resources2.Str.G;

        public static int D = Resources2.Str.H;

        public static int E = Resources2.Str.I;

        public static int F = Resources2.Str.J;

        /**
         * G to K read every second member, L, N, P, R and T, and L to P then fill in K, M, O, Q
         * and S. For example, the alias K reads T and the alias L reads K.
         */
        public static int G = Resources2.Str.L;

        public static int H = Resources2.Str.N;

        public static int I = Resources2.Str.P;

        public static int J = Resources2.Str.R;

        public static int K = Resources2.Str.T;

        public static int L = Resources2.Str.K;

        public static int M = Resources2.Str.M;

        public static int N = Resources2.Str.O;

        public static int O = Resources2.Str.Q;

        public static int P = Resources2.Str.S;

        /**
         * Q to Y read U to c0 in step. Z then jumps to j0, leaving Str d0 to i0 unread in this
         * group.
         */
        public static int Q = Resources2.Str.U;

        public static int R = Resources2.Str.V;

        public static int S = Resources2.Str.W;

        public static int T = Resources2.Str.X;

        public static int U = Resources2.Str.Y;

        public static int V = Resources2.Str.Z;

        public static int W = Resources2.Str.a0;

        public static int X = Resources2.Str.b0;

        public static int Y = Resources2.Str.c0;

        public static int Z = Resources2.Str.j0;

        public static int a0 = Resources2.Str.l0;

        public static int b0 = Resources2.Str.m0;

        public static int c0 = Resources2.Str.o0;

        public static int d0 = Resources2.Str.p0;

        /**
         * e0 and f0 read r0 and q0 in reverse order. The same swapped pairing recurs at h0 and i0,
         * k0 and l0, w0 and x0, and C0 and D0.
         */
        public static int e0 = Resources2.Str.r0;

        public static int f0 = Resources2.Str.q0;

        public static int g0 = Resources2.Str.s0;

        public static int h0 = Resources2.Str.u0;

        public static int i0 = Resources2.Str.t0;

        public static int j0 = Resources2.Str.v0;

        public static int k0 = Resources2.Str.x0;

        public static int l0 = Resources2.Str.w0;

        public static int m0 = Resources2.Str.y0;

        public static int n0 = Resources2.Str.z0;

        public static int o0 = Resources2.Str.A0;

        public static int p0 = Resources2.Str.B0;

        public static int q0 = Resources2.Str.C0;

        public static int r0 = Resources2.Str.D0;

        public static int s0 = Resources2.Str.E0;

        public static int t0 = Resources2.Str.F0;

        public static int u0 = Resources2.Str.G0;

        public static int v0 = Resources2.Str.H0;

        public static int w0 = Resources2.Str.J0;

        public static int x0 = Resources2.Str.I0;

        public static int y0 = Resources2.Str.K0;

        public static int z0 = Resources2.Str.L0;

        public static int A0 = Resources2.Str.M0;

        public static int B0 = Resources2.Str.N0;

        public static int C0 = Resources2.Str.P0;

        public static int D0 = Resources2.Str.O0;

        public static int E0 = Resources2.Str.Q0;

        public static int F0 = Resources2.Str.R0;

        public static int G0 = Resources2.Str.S0;

        public static int H0 = Resources2.Str.T0;

        public static int I0 = Resources2.Str.U0;

        public static int J0 = Resources2.Str.V0;

        /**
         * K0 to P0 read A1 to F1, and Q0 to V0 then go back for x1, z1, y1, u1, v1 and w1. The 1
         * suffix members here are therefore read out of order.
         */
        public static int K0 = Resources2.Str.A1;

        public static int L0 = Resources2.Str.B1;

        public static int M0 = Resources2.Str.C1;

        public static int N0 = Resources2.Str.D1;

        public static int O0 = Resources2.Str.E1;

        public static int P0 = Resources2.Str.F1;

        public static int Q0 = Resources2.Str.x1;

        public static int R0 = Resources2.Str.z1;

        public static int S0 = Resources2.Str.y1;

        public static int T0 = Resources2.Str.u1;

        public static int U0 = Resources2.Str.v1;

        public static int V0 = Resources2.Str.w1;

        /**
         * W0 to i1 read G1 to V1, skipping I1, L1 and Q1, before j1 jumps to a2.
         */
        public static int W0 = Resources2.Str.G1;

        public static int X0 = Resources2.Str.H1;

        public static int Y0 = Resources2.Str.J1;

        public static int Z0 = Resources2.Str.K1;

        public static int a1 = Resources2.Str.M1;

        public static int b1 = Resources2.Str.N1;

        public static int c1 = Resources2.Str.O1;

        public static int d1 = Resources2.Str.P1;

        public static int e1 = Resources2.Str.R1;

        public static int f1 = Resources2.Str.S1;

        public static int g1 = Resources2.Str.T1;

        public static int h1 = Resources2.Str.U1;

        public static int i1 = Resources2.Str.V1;

        /**
         * j1 to s1 read a2, b2, e2, g2, h2, i2, n2, q2, r2 and s2, skipping the members in
         * between. t1 and u1 then read u2 and t2, swapped.
         */
        public static int j1 = Resources2.Str.a2;

        public static int k1 = Resources2.Str.b2;

        public static int l1 = Resources2.Str.e2;

        public static int m1 = Resources2.Str.g2;

        public static int n1 = Resources2.Str.h2;

        public static int o1 = Resources2.Str.i2;

        public static int p1 = Resources2.Str.n2;

        public static int q1 = Resources2.Str.q2;

        public static int r1 = Resources2.Str.r2;

        public static int s1 = Resources2.Str.s2;

        public static int t1 = Resources2.Str.u2;

        public static int u1 = Resources2.Str.t2;

        public static int v1 = Resources2.Str.v2;

        public static int w1 = Resources2.Str.w2;

        public static int x1 = Resources2.Str.x2;

        public static int y1 = Resources2.Str.y2;

        public static int z1 = Resources2.Str.z2;

        public static int A1 = Resources2.Str.A2;

        public static int B1 = Resources2.Str.B2;

        public static int C1 = Resources2.Str.C2;

        public static int D1 = Resources2.Str.D2;

        public static int E1 = Resources2.Str.E2;

        public static int F1 = Resources2.Str.F2;

        public static int G1 = Resources2.Str.G2;

        public static int H1 = Resources2.Str.H2;

        public static int I1 = Resources2.Str.I2;

        public static int J1 = Resources2.Str.J2;

        public static int K1 = Resources2.Str.K2;

        public static int L1 = Resources2.Str.L2;

        public static int M1 = Resources2.Str.M2;

        public static int N1 = Resources2.Str.N2;

        public static int O1 = Resources2.Str.O2;

        public static int P1 = Resources2.Str.P2;

        public static int Q1 = Resources2.Str.Q2;

        public static int R1 = Resources2.Str.R2;

        public static int S1 = Resources2.Str.S2;

        public static int T1 = Resources2.Str.T2;

        public static int U1 = Resources2.Str.U2;

        /**
         * V1 reads X2 after U1 reads U2, so no alias here reads Str V2 or W2. The run then
         * continues in step through g3 at e2.
         */
        public static int V1 = Resources2.Str.X2;

        public static int W1 = Resources2.Str.Y2;

        public static int X1 = Resources2.Str.Z2;

        public static int Y1 = Resources2.Str.a3;

        public static int Z1 = Resources2.Str.b3;

        public static int a2 = Resources2.Str.c3;

        public static int b2 = Resources2.Str.d3;

        public static int c2 = Resources2.Str.e3;

        public static int d2 = Resources2.Str.f3;

        public static int e2 = Resources2.Str.g3;

        /**
         * f2 to m2 read G6 to N6, then the list returns to h3 at n2.
         */
        public static int f2 = Resources2.Str.G6;

        public static int g2 = Resources2.Str.H6;

        public static int h2 = Resources2.Str.I6;

        public static int i2 = Resources2.Str.J6;

        public static int j2 = Resources2.Str.K6;

        public static int k2 = Resources2.Str.L6;

        public static int l2 = Resources2.Str.M6;

        public static int m2 = Resources2.Str.N6;

        /**
         * n2 to q2 read h3 to k3, and r2 jumps to o3, from which the run continues in step to B3
         * at E2. Str l3 to n3 are read by no alias in this group.
         */
        public static int n2 = Resources2.Str.h3;

        public static int o2 = Resources2.Str.i3;

        public static int p2 = Resources2.Str.j3;

        public static int q2 = Resources2.Str.k3;

        public static int r2 = Resources2.Str.o3;

        public static int s2 = Resources2.Str.p3;

        public static int t2 = Resources2.Str.q3;

        public static int u2 = Resources2.Str.r3;

        public static int v2 = Resources2.Str.s3;

        public static int w2 = Resources2.Str.t3;

        public static int x2 = Resources2.Str.u3;

        public static int y2 = Resources2.Str.v3;

        public static int z2 = Resources2.Str.w3;

        public static int A2 = Resources2.Str.x3;

        public static int B2 = Resources2.Str.y3;

        public static int C2 = Resources2.Str.z3;

        public static int D2 = Resources2.Str.A3;

        public static int E2 = Resources2.Str.B3;

        /**
         * F2 reads W3 and G2 jumps to g4. Str f4 and Z3 to e4 are read later by x4 to D4, after
         * the 4 and 5 suffix runs.
         */
        public static int F2 = Resources2.Str.W3;

        public static int G2 = Resources2.Str.g4;

        /**
         * G2 to j3 read g4 to J4 in step; for example, S2 reads s4.
         */
        public static int H2 = Resources2.Str.h4;

        public static int I2 = Resources2.Str.i4;

        public static int J2 = Resources2.Str.j4;

        public static int K2 = Resources2.Str.k4;

        public static int L2 = Resources2.Str.l4;

        public static int M2 = Resources2.Str.m4;

        public static int N2 = Resources2.Str.n4;

        public static int O2 = Resources2.Str.o4;

        public static int P2 = Resources2.Str.p4;

        public static int Q2 = Resources2.Str.q4;

        public static int R2 = Resources2.Str.r4;

        public static int S2 = Resources2.Str.s4;

        public static int T2 = Resources2.Str.t4;

        public static int U2 = Resources2.Str.u4;

        public static int V2 = Resources2.Str.v4;

        public static int W2 = Resources2.Str.w4;

        public static int X2 = Resources2.Str.x4;

        public static int Y2 = Resources2.Str.y4;

        public static int Z2 = Resources2.Str.z4;

        public static int a3 = Resources2.Str.A4;

        public static int b3 = Resources2.Str.B4;

        public static int c3 = Resources2.Str.C4;

        public static int d3 = Resources2.Str.D4;

        public static int e3 = Resources2.Str.E4;

        public static int f3 = Resources2.Str.F4;

        public static int g3 = Resources2.Str.G4;

        public static int h3 = Resources2.Str.H4;

        public static int i3 = Resources2.Str.I4;

        public static int j3 = Resources2.Str.J4;

        /**
         * k3 to o3 read T4, W4, X4, V4 and U4 out of order. No alias in this group reads Str K4 to
         * S4.
         */
        public static int k3 = Resources2.Str.T4;

        public static int l3 = Resources2.Str.W4;

        public static int m3 = Resources2.Str.X4;

        public static int n3 = Resources2.Str.V4;

        public static int o3 = Resources2.Str.U4;

        public static int p3 = Resources2.Str.Y4;

        public static int q3 = Resources2.Str.Z4;

        public static int r3 = Resources2.Str.a5;

        public static int s3 = Resources2.Str.b5;

        /**
         * t3 reads e5 after s3 reads b5, so c5 and d5 are skipped. i5 and j5 turn up later at G4
         * and H4.
         */
        public static int t3 = Resources2.Str.e5;

        public static int u3 = Resources2.Str.f5;

        public static int v3 = Resources2.Str.g5;

        public static int w3 = Resources2.Str.h5;

        public static int x3 = Resources2.Str.o5;

        public static int y3 = Resources2.Str.p5;

        /**
         * z3 to C3 interleave s5, q5, t5 and r5. D3 to G3 then go back for k5 to n5.
         */
        public static int z3 = Resources2.Str.s5;

        public static int A3 = Resources2.Str.q5;

        public static int B3 = Resources2.Str.t5;

        public static int C3 = Resources2.Str.r5;

        public static int D3 = Resources2.Str.k5;

        public static int E3 = Resources2.Str.l5;

        public static int F3 = Resources2.Str.m5;

        public static int G3 = Resources2.Str.n5;

        public static int H3 = Resources2.Str.u5;

        public static int I3 = Resources2.Str.w5;

        public static int J3 = Resources2.Str.y5;

        public static int K3 = Resources2.Str.z5;

        /**
         * L3 reads G5 after K3 reads z5. A5, B5 and F5 are left for w4, v4 and I4, and C5 to E5
         * are read by no alias here.
         */
        public static int L3 = Resources2.Str.G5;

        public static int M3 = Resources2.Str.H5;

        public static int N3 = Resources2.Str.I5;

        public static int O3 = Resources2.Str.J5;

        public static int P3 = Resources2.Str.K5;

        public static int Q3 = Resources2.Str.N5;

        public static int R3 = Resources2.Str.P5;

        public static int S3 = Resources2.Str.Q5;

        public static int T3 = Resources2.Str.R5;

        public static int U3 = Resources2.Str.S5;

        public static int V3 = Resources2.Str.T5;

        public static int W3 = Resources2.Str.U5;

        public static int X3 = Resources2.Str.X5;

        /**
         * Y3 jumps to g6 after X3 reads X5. From Y3 to h4 the targets run g6 to p6 in step, and b6
         * and c6 come back at F4 and E4.
         */
        public static int Y3 = Resources2.Str.g6;

        public static int Z3 = Resources2.Str.h6;

        public static int a4 = Resources2.Str.i6;

        public static int b4 = Resources2.Str.j6;

        public static int c4 = Resources2.Str.k6;

        public static int d4 = Resources2.Str.l6;

        public static int e4 = Resources2.Str.m6;

        public static int f4 = Resources2.Str.n6;

        public static int g4 = Resources2.Str.o6;

        public static int h4 = Resources2.Str.p6;

        /**
         * i4 reads O6, then j4 to u4 read Z6, b7, c7, d7, W6, R6, S6, V6, T6, U6, X6 and Y6. k4,
         * l4 and m4 are the only aliases in this group with a 7 suffix target.
         */
        public static int i4 = Resources2.Str.O6;

        public static int j4 = Resources2.Str.Z6;

        public static int k4 = Resources2.Str.b7;

        public static int l4 = Resources2.Str.c7;

        public static int m4 = Resources2.Str.d7;

        public static int n4 = Resources2.Str.W6;

        public static int o4 = Resources2.Str.R6;

        public static int p4 = Resources2.Str.S6;

        public static int q4 = Resources2.Str.V6;

        public static int r4 = Resources2.Str.T6;

        public static int s4 = Resources2.Str.U6;

        public static int t4 = Resources2.Str.X6;

        public static int u4 = Resources2.Str.Y6;

        /**
         * v4 and w4 read B5 and A5, swapped. x4 to D4 then go back to f4, Z3 and a4 to e4.
         */
        public static int v4 = Resources2.Str.B5;

        public static int w4 = Resources2.Str.A5;

        public static int x4 = Resources2.Str.f4;

        public static int y4 = Resources2.Str.Z3;

        public static int z4 = Resources2.Str.a4;

        public static int A4 = Resources2.Str.b4;

        public static int B4 = Resources2.Str.c4;

        public static int C4 = Resources2.Str.d4;

        public static int D4 = Resources2.Str.e4;

        public static int E4 = Resources2.Str.c6;

        public static int F4 = Resources2.Str.b6;

        public static int G4 = Resources2.Str.i5;

        public static int H4 = Resources2.Str.j5;

        /**
         * I4 is the last alias in this group and reads F5, one of the 5 suffix members that L3
         * stepped past when it jumped to G5.
         */
        public static int I4 = Resources2.Str.F5;
    }

    /**
     * Copies Resources2.Drawable2 members at class initialization. Alias letters are assigned in
     * order, but the targets skip around: a is read by n, e by p, k by o, and n
     * by q.
     */
    public final static class IntAliasGroupB {

        /**
         * a reads b, not a.
         */
        public static int a = Resources2.Drawable2.b;

        /**
         * b reads d and c reads f, so no alias in this group reads Drawable2 c.
         */
        public static int b = Resources2.Drawable2.d;

        public static int c = Resources2.Drawable2.f;

        public static int d = Resources2.Drawable2.g;

        public static int e = Resources2.Drawable2.h;

        public static int f = Resources2.Drawable2.i;

        public static int g = Resources2.Drawable2.j;

        public static int h = Resources2.Drawable2.l;

        public static int i = Resources2.Drawable2.m;

        public static int j = Resources2.Drawable2.o;

        public static int k = Resources2.Drawable2.p;

        public static int l = Resources2.Drawable2.q;

        public static int m = Resources2.Drawable2.r;

        public static int n = Resources2.Drawable2.a;

        public static int o = Resources2.Drawable2.k;

        public static int p = Resources2.Drawable2.e;

        /**
         * q is the last alias. With it, each Drawable2 member from a to r except c is read by
         * exactly one alias, 17 in all.
         */
        public static int q = Resources2.Drawable2.n;
    }

    /**
     * Copies Resources2.Layout into aliases a to P3. Counting in the order a to z, A to Z, a0 to
     * Z0, a1 and so on, from T the target runs ahead of the alias by nine places up to r1 (for
     * example, c0 reads l0) and by fourteen places from s1 onwards (for example, O3 reads c4).
     */
    public final static class IntAliasGroupC {

        /**
         * a to S read the member of the same letter.
         */
        public static int a = Resources2.Layout.a;

        public static int b = Resources2.Layout.b;

        public static int c = Resources2.Layout.c;

        public static int d = Resources2.Layout.d;

        public static int e = Resources2.Layout.e;

        public static int f = Resources2.Layout.f;

        public static int g = Resources2.Layout.g;

        public static int h = Resources2.Layout.h;

        public static int i = Resources2.Layout.i;

        public static int j = Resources2.Layout.j;

        public static int k = Resources2.Layout.k;

        public static int l = Resources2.Layout.l;

        public static int m = Resources2.Layout.m;

        public static int n = Resources2.Layout.n;

        public static int o = Resources2.Layout.o;

        public static int p = Resources2.Layout.p;

        public static int q = Resources2.Layout.q;

        public static int r = Resources2.Layout.r;

        public static int s = Resources2.Layout.s;

        public static int t = Resources2.Layout.t;

        public static int u = Resources2.Layout.u;

        public static int v = Resources2.Layout.v;

        public static int w = Resources2.Layout.w;

        public static int x = Resources2.Layout.x;

        public static int y = Resources2.Layout.y;

        public static int z = Resources2.Layout.z;

        public static int A = Resources2.Layout.A;

        public static int B = Resources2.Layout.B;

        public static int C = Resources2.Layout.C;

        public static int D = Resources2.Layout.D;

        public static int E = Resources2.Layout.E;

        public static int F = Resources2.Layout.F;

        public static int G = Resources2.Layout.G;

        public static int H = Resources2.Layout.H;

        public static int I = Resources2.Layout.I;

        public static int J = Resources2.Layout.J;

        public static int K = Resources2.Layout.K;

        public static int L = Resources2.Layout.L;

        public static int M = Resources2.Layout.M;

        public static int N = Resources2.Layout.N;

        public static int O = Resources2.Layout.O;

        public static int P = Resources2.Layout.P;

        public static int Q = Resources2.Layout.Q;

        public static int R = Resources2.Layout.R;

        public static int S = Resources2.Layout.S;

        /**
         * T reads c0. Layout T is read by P3, the last line of this group.
         */
        public static int T = Resources2.Layout.c0;

        /**
         * U to b0 keep the nine-place lead that T started. As a result, Layout U to b0 are read by
         * no alias in this group.
         */
        public static int U = Resources2.Layout.d0;

        public static int V = Resources2.Layout.e0;

        public static int W = Resources2.Layout.f0;

        public static int X = Resources2.Layout.g0;

        public static int Y = Resources2.Layout.h0;

        public static int Z = Resources2.Layout.i0;

        public static int a0 = Resources2.Layout.j0;

        public static int b0 = Resources2.Layout.k0;

        public static int c0 = Resources2.Layout.l0;

        public static int d0 = Resources2.Layout.m0;

        public static int e0 = Resources2.Layout.n0;

        public static int f0 = Resources2.Layout.o0;

        public static int g0 = Resources2.Layout.p0;

        public static int h0 = Resources2.Layout.q0;

        public static int i0 = Resources2.Layout.r0;

        public static int j0 = Resources2.Layout.s0;

        public static int k0 = Resources2.Layout.t0;

        public static int l0 = Resources2.Layout.u0;

        public static int m0 = Resources2.Layout.v0;

        public static int n0 = Resources2.Layout.w0;

        public static int o0 = Resources2.Layout.x0;

        public static int p0 = Resources2.Layout.y0;

        public static int q0 = Resources2.Layout.z0;

        public static int r0 = Resources2.Layout.A0;

        public static int s0 = Resources2.Layout.B0;

        public static int t0 = Resources2.Layout.C0;

        public static int u0 = Resources2.Layout.D0;

        public static int v0 = Resources2.Layout.E0;

        public static int w0 = Resources2.Layout.F0;

        public static int x0 = Resources2.Layout.G0;

        public static int y0 = Resources2.Layout.H0;

        public static int z0 = Resources2.Layout.I0;

        public static int A0 = Resources2.Layout.J0;

        public static int B0 = Resources2.Layout.K0;

        public static int C0 = Resources2.Layout.L0;

        public static int D0 = Resources2.Layout.M0;

        public static int E0 = Resources2.Layout.N0;

        public static int F0 = Resources2.Layout.O0;

        public static int G0 = Resources2.Layout.P0;

        public static int H0 = Resources2.Layout.Q0;

        public static int I0 = Resources2.Layout.R0;

        public static int J0 = Resources2.Layout.S0;

        public static int K0 = Resources2.Layout.T0;

        public static int L0 = Resources2.Layout.U0;

        public static int M0 = Resources2.Layout.V0;

        public static int N0 = Resources2.Layout.W0;

        public static int O0 = Resources2.Layout.X0;

        public static int P0 = Resources2.Layout.Y0;

        public static int Q0 = Resources2.Layout.Z0;

        public static int R0 = Resources2.Layout.a1;

        public static int S0 = Resources2.Layout.b1;

        public static int T0 = Resources2.Layout.c1;

        public static int U0 = Resources2.Layout.d1;

        public static int V0 = Resources2.Layout.e1;

        public static int W0 = Resources2.Layout.f1;

        public static int X0 = Resources2.Layout.g1;

        public static int Y0 = Resources2.Layout.h1;

        public static int Z0 = Resources2.Layout.i1;

        public static int a1 = Resources2.Layout.j1;

        public static int b1 = Resources2.Layout.k1;

        public static int c1 = Resources2.Layout.l1;

        public static int d1 = Resources2.Layout.m1;

        public static int e1 = Resources2.Layout.n1;

        public static int f1 = Resources2.Layout.o1;

        public static int g1 = Resources2.Layout.p1;

        public static int h1 = Resources2.Layout.q1;

        public static int i1 = Resources2.Layout.r1;

        public static int j1 = Resources2.Layout.s1;

        public static int k1 = Resources2.Layout.t1;

        public static int l1 = Resources2.Layout.u1;

        public static int m1 = Resources2.Layout.v1;

        public static int n1 = Resources2.Layout.w1;

        public static int o1 = Resources2.Layout.x1;

        public static int p1 = Resources2.Layout.y1;

        public static int q1 = Resources2.Layout.z1;

        public static int r1 = Resources2.Layout.A1;

        /**
         * s1 reads G1 after r1 reads A1, so Layout B1 to F1 are read by no alias here, and the
         * lead grows from nine places to fourteen.
         */
        public static int s1 = Resources2.Layout.G1;

        public static int t1 = Resources2.Layout.H1;

        public static int u1 = Resources2.Layout.I1;

        public static int v1 = Resources2.Layout.J1;

        public static int w1 = Resources2.Layout.K1;

        public static int x1 = Resources2.Layout.L1;

        public static int y1 = Resources2.Layout.M1;

        public static int z1 = Resources2.Layout.N1;

        public static int A1 = Resources2.Layout.O1;

        public static int B1 = Resources2.Layout.P1;

        public static int C1 = Resources2.Layout.Q1;

        public static int D1 = Resources2.Layout.R1;

        public static int E1 = Resources2.Layout.S1;

        public static int F1 = Resources2.Layout.T1;

        public static int G1 = Resources2.Layout.U1;

        public static int H1 = Resources2.Layout.V1;

        public static int I1 = Resources2.Layout.W1;

        public static int J1 = Resources2.Layout.X1;

        public static int K1 = Resources2.Layout.Y1;

        public static int L1 = Resources2.Layout.Z1;

        public static int M1 = Resources2.Layout.a2;

        public static int N1 = Resources2.Layout.b2;

        public static int O1 = Resources2.Layout.c2;

        public static int P1 = Resources2.Layout.d2;

        public static int Q1 = Resources2.Layout.e2;

        public static int R1 = Resources2.Layout.f2;

        public static int S1 = Resources2.Layout.g2;

        public static int T1 = Resources2.Layout.h2;

        public static int U1 = Resources2.Layout.i2;

        public static int V1 = Resources2.Layout.j2;

        public static int W1 = Resources2.Layout.k2;

        public static int X1 = Resources2.Layout.l2;

        public static int Y1 = Resources2.Layout.m2;

        public static int Z1 = Resources2.Layout.n2;

        public static int a2 = Resources2.Layout.o2;

        public static int b2 = Resources2.Layout.p2;

        public static int c2 = Resources2.Layout.q2;

        public static int d2 = Resources2.Layout.r2;

        public static int e2 = Resources2.Layout.s2;

        public static int f2 = Resources2.Layout.t2;

        public static int g2 = Resources2.Layout.u2;

        public static int h2 = Resources2.Layout.v2;

        public static int i2 = Resources2.Layout.w2;

        public static int j2 = Resources2.Layout.x2;

        public static int k2 = Resources2.Layout.y2;

        public static int l2 = Resources2.Layout.z2;

        public static int m2 = Resources2.Layout.A2;

        public static int n2 = Resources2.Layout.B2;

        public static int o2 = Resources2.Layout.C2;

        public static int p2 = Resources2.Layout.D2;

        public static int q2 = Resources2.Layout.E2;

        public static int r2 = Resources2.Layout.F2;

        public static int s2 = Resources2.Layout.G2;

        public static int t2 = Resources2.Layout.H2;

        public static int u2 = Resources2.Layout.I2;

        public static int v2 = Resources2.Layout.J2;

        public static int w2 = Resources2.Layout.K2;

        public static int x2 = Resources2.Layout.L2;

        public static int y2 = Resources2.Layout.M2;

        public static int z2 = Resources2.Layout.N2;

        public static int A2 = Resources2.Layout.O2;

        public static int B2 = Resources2.Layout.P2;

        public static int C2 = Resources2.Layout.Q2;

        public static int D2 = Resources2.Layout.R2;

        public static int E2 = Resources2.Layout.S2;

        public static int F2 = Resources2.Layout.T2;

        public static int G2 = Resources2.Layout.U2;

        public static int H2 = Resources2.Layout.V2;

        public static int I2 = Resources2.Layout.W2;

        public static int J2 = Resources2.Layout.X2;

        public static int K2 = Resources2.Layout.Y2;

        public static int L2 = Resources2.Layout.Z2;

        public static int M2 = Resources2.Layout.a3;

        public static int N2 = Resources2.Layout.b3;

        public static int O2 = Resources2.Layout.c3;

        public static int P2 = Resources2.Layout.d3;

        public static int Q2 = Resources2.Layout.e3;

        public static int R2 = Resources2.Layout.f3;

        public static int S2 = Resources2.Layout.g3;

        public static int T2 = Resources2.Layout.h3;

        public static int U2 = Resources2.Layout.i3;

        public static int V2 = Resources2.Layout.j3;

        public static int W2 = Resources2.Layout.k3;

        public static int X2 = Resources2.Layout.l3;

        public static int Y2 = Resources2.Layout.m3;

        public static int Z2 = Resources2.Layout.n3;

        public static int a3 = Resources2.Layout.o3;

        public static int b3 = Resources2.Layout.p3;

        public static int c3 = Resources2.Layout.q3;

        public static int d3 = Resources2.Layout.r3;

        public static int e3 = Resources2.Layout.s3;

        public static int f3 = Resources2.Layout.t3;

        public static int g3 = Resources2.Layout.u3;

        public static int h3 = Resources2.Layout.v3;

        public static int i3 = Resources2.Layout.w3;

        public static int j3 = Resources2.Layout.x3;

        public static int k3 = Resources2.Layout.y3;

        public static int l3 = Resources2.Layout.z3;

        public static int m3 = Resources2.Layout.A3;

        public static int n3 = Resources2.Layout.B3;

        public static int o3 = Resources2.Layout.C3;

        public static int p3 = Resources2.Layout.D3;

        public static int q3 = Resources2.Layout.E3;

        public static int r3 = Resources2.Layout.F3;

        public static int s3 = Resources2.Layout.G3;

        public static int t3 = Resources2.Layout.H3;

        public static int u3 = Resources2.Layout.I3;

        public static int v3 = Resources2.Layout.J3;

        public static int w3 = Resources2.Layout.K3;

        public static int x3 = Resources2.Layout.L3;

        public static int y3 = Resources2.Layout.M3;

        public static int z3 = Resources2.Layout.N3;

        public static int A3 = Resources2.Layout.O3;

        public static int B3 = Resources2.Layout.P3;

        public static int C3 = Resources2.Layout.Q3;

        public static int D3 = Resources2.Layout.R3;

        public static int E3 = Resources2.Layout.S3;

        public static int F3 = Resources2.Layout.T3;

        public static int G3 = Resources2.Layout.U3;

        public static int H3 = Resources2.Layout.V3;

        public static int I3 = Resources2.Layout.W3;

        public static int J3 = Resources2.Layout.X3;

        public static int K3 = Resources2.Layout.Y3;

        public static int L3 = Resources2.Layout.Z3;

        public static int M3 = Resources2.Layout.a4;

        public static int N3 = Resources2.Layout.b4;

        /**
         * O3 reads c4, the furthest Layout member read in this group.
         */
        public static int O3 = Resources2.Layout.c4;

        /**
         * This reads Resources2.Layout T, which the sequential run skips at T.
         */
        public static int P3 = Resources2.Layout.T;
    }

    /**
     * Copies twelve Resources2.Color2 values into aliases a to l. a to d keep their letter, and
     * the rest follow no fixed step.
     */
    public final static class IntAliasGroupE {

        public static int a = Resources2.Color2.a;

        public static int b = Resources2.Color2.b;

        public static int c = Resources2.Color2.c;

        public static int d = Resources2.Color2.d;

        /**
         * e reads g, so e and f are not read here.
         */
        public static int e = Resources2.Color2.g;

        /**
         * f reads m, so no alias here reads Color2 h to l, and n and p are skipped as well.
         */
        public static int f = Resources2.Color2.m;

        public static int g = Resources2.Color2.q;

        public static int h = Resources2.Color2.r;

        public static int i = Resources2.Color2.t;

        public static int j = Resources2.Color2.u;

        /**
         * k and l go back for o and s after j has reached u. In alias order, the targets after d
         * are g, m, q, r, t, u, o and s.
         */
        public static int k = Resources2.Color2.o;

        public static int l = Resources2.Color2.s;
    }

    /**
     * Copies Resources2.Attr members at class initialization. a to O and S and
     * T keep their letter. The rest are shifted.
     */
    public final static class IntAliasGroupA {

        /* Menu entries (com.alvelio.menu), joined to the resources in res/. */
        public static int MENU_CLOSE_ANIMATION = jp.co.welrirel.util.R.anim.menu_close_animation;

        /* Named entries, joined to the resources in res/ (R of this package). */
        public static int enterAnim = jp.co.welrirel.util.R.anim.enter_anim;
        /**
         * enterAnim and the other named fields read R.anim of this package, independent of the
         * Resources2.Attr aliases below that share this class.
         */
        public static int exitAnim = jp.co.welrirel.util.R.anim.exit_anim;
        public static int fadeHideAnimation = jp.co.welrirel.util.R.anim.fade_hide_animation;
        public static int fadeInAnimation = jp.co.welrirel.util.R.anim.fade_in_animation;
        public static int fadeInOutAnimation = jp.co.welrirel.util.R.anim.fade_in_out_animation;
        public static int fadeInOutShownAnimation = jp.co.welrirel.util.R.anim.fade_in_out_shown_animation;
        public static int fadeOut = jp.co.welrirel.util.R.anim.fade_out;
        public static int fadeOutAnimation = jp.co.welrirel.util.R.anim.fade_out_animation;
        public static int fadeShowAnimation = jp.co.welrirel.util.R.anim.fade_show_animation;
        public static int slideAnimation = jp.co.welrirel.util.R.anim.slide_animation;
        public static int slideInAltAnimation = jp.co.welrirel.util.R.anim.slide_in_alt_animation;
        public static int slideInAnimation = jp.co.welrirel.util.R.anim.slide_in_animation;
        public static int slideOutAltAnimation = jp.co.welrirel.util.R.anim.slide_out_alt_animation;
        public static int slideOutAnimation = jp.co.welrirel.util.R.anim.slide_out_animation;
        public static int slideShownAnimation = jp.co.welrirel.util.R.anim.slide_shown_animation;

        public static int a = Resources2.Attr.a;

        public static int b = Resources2.Attr.b;

        public static int c = Resources2.Attr.c;

        public static int d = Resources2.Attr.d;

        public static int e = Resources2.Attr.e;

        public static int f = Resources2.Attr.f;

        public static int g = Resources2.Attr.g;

        public static int h = Resources2.Attr.h;

        public static int i = Resources2.Attr.i;

        public static int j = Resources2.Attr.j;

        public static int k = Resources2.Attr.k;

        public static int l = Resources2.Attr.l;

        public static int m = Resources2.Attr.m;

        public static int n = Resources2.Attr.n;

        public static int o = Resources2.Attr.o;

        public static int p = Resources2.Attr.p;

        public static int q = Resources2.Attr.q;

        public static int r = Resources2.Attr.r;

        public static int s = Resources2.Attr.s;

        public static int t = Resources2.Attr.t;

        public static int u = Resources2.Attr.u;

        public static int v = Resources2.Attr.v;

        public static int w = Resources2.Attr.w;

        public static int x = Resources2.Attr.x;

        public static int y = Resources2.Attr.y;

        public static int z = Resources2.Attr.z;

        public static int A = Resources2.Attr.A;

        public static int B = Resources2.Attr.B;

        public static int C = Resources2.Attr.C;

        public static int D = Resources2.Attr.D;

        public static int E = Resources2.Attr.E;

        public static int F = Resources2.Attr.F;

        public static int G = Resources2.Attr.G;

        public static int H = Resources2.Attr.H;

        public static int I = Resources2.Attr.I;

        public static int J = Resources2.Attr.J;

        public static int K = Resources2.Attr.K;

        public static int L = Resources2.Attr.L;

        public static int M = Resources2.Attr.M;

        public static int N = Resources2.Attr.N;

        public static int O = Resources2.Attr.O;

        /**
         * R, P and Q are rotated across P, Q and R.
         */
        public static int P = Resources2.Attr.R;

        public static int Q = Resources2.Attr.P;

        public static int R = Resources2.Attr.Q;

        public static int S = Resources2.Attr.S;

        public static int T = Resources2.Attr.T;

        /**
         * From U, each alias reads two places further along, up to d0. U and V are then read
         * by c0 and d0.
         */
        public static int U = Resources2.Attr.W;

        public static int V = Resources2.Attr.X;

        public static int W = Resources2.Attr.Y;

        public static int X = Resources2.Attr.Z;

        public static int Y = Resources2.Attr.a0;

        public static int Z = Resources2.Attr.b0;

        public static int a0 = Resources2.Attr.c0;

        public static int b0 = Resources2.Attr.d0;

        /**
         * With c0 and d0 reading U and V, every Attr member from U to d0 is read by exactly one
         * alias.
         */
        public static int c0 = Resources2.Attr.U;

        public static int d0 = Resources2.Attr.V;
    }

    /**
     * Copies Resources2.Styleable into aliases a to c4. Thirteen of them, a, e, g, k, P, S, f0,
     * s3, u3, w3, D3, M3 and b4, are int[] and refer to the source arrays; all others are int
     * copies. A field's type must match the Styleable member it reads, so pointing an initializer
     * at a member of the other type fails to compile.
     */
    public final static class IntAliasGroupM {

        /**
         * Writing an element through a, such as a[0], changes the same array that
         * Resources2.Styleable.a referenced when this class was initialized. Reassigning a itself
         * only redirects this field.
         */
        public static int[] a = Resources2.Styleable.a;

        /**
         * b is an int copy. Unlike a, it would not reflect a later change to
         * Resources2.Styleable.b once this class has been initialized.
         */
        public static int b = Resources2.Styleable.b;

        public static int c = Resources2.Styleable.c;

        public static int d = Resources2.Styleable.d;

        /**
         * This shares the array object, as a does. The int fields between array fields here
         * are plain copies taken at class initialization.
         */
        public static int[] e = Resources2.Styleable.e;

        public static int f = Resources2.Styleable.f;

        public static int[] g = Resources2.Styleable.g;

        public static int h = Resources2.Styleable.h;

        public static int i = Resources2.Styleable.i;

        public static int j = Resources2.Styleable.j;

        /**
         * k is another int[] alias. Every alias from a to e0, arrays and ints alike, reads the
         * Styleable member of its own letter.
         */
        public static int[] k = Resources2.Styleable.k;

        public static int l = Resources2.Styleable.l;

        public static int m = Resources2.Styleable.m;

        public static int n = Resources2.Styleable.n;

        public static int o = Resources2.Styleable.o;

        public static int p = Resources2.Styleable.p;

        public static int q = Resources2.Styleable.q;

        public static int r = Resources2.Styleable.r;

        public static int s = Resources2.Styleable.s;

        public static int t = Resources2.Styleable.t;

        public static int u = Resources2.Styleable.u;

        public static int v = Resources2.Styleable.v;

        public static int w = Resources2.Styleable.w;

        public static int x = Resources2.Styleable.x;

        public static int y = Resources2.Styleable.y;

        public static int z = Resources2.Styleable.z;

        public static int A = Resources2.Styleable.A;

        public static int B = Resources2.Styleable.B;

        public static int C = Resources2.Styleable.C;

        public static int D = Resources2.Styleable.D;

        public static int E = Resources2.Styleable.E;

        public static int F = Resources2.Styleable.F;

        public static int G = Resources2.Styleable.G;

        public static int H = Resources2.Styleable.H;

        public static int I = Resources2.Styleable.I;

        public static int J = Resources2.Styleable.J;

        public static int K = Resources2.Styleable.K;

        public static int L = Resources2.Styleable.L;

        public static int M = Resources2.Styleable.M;

        public static int N = Resources2.Styleable.N;

        public static int O = Resources2.Styleable.O;

        /**
         * This is another shared int[] reference, like a.
         */
        public static int[] P = Resources2.Styleable.P;

        public static int Q = Resources2.Styleable.Q;

        public static int R = Resources2.Styleable.R;

        public static int[] S = Resources2.Styleable.S;

        public static int T = Resources2.Styleable.T;

        public static int U = Resources2.Styleable.U;

        public static int V = Resources2.Styleable.V;

        public static int W = Resources2.Styleable.W;

        public static int X = Resources2.Styleable.X;

        public static int Y = Resources2.Styleable.Y;

        public static int Z = Resources2.Styleable.Z;

        public static int a0 = Resources2.Styleable.a0;

        public static int b0 = Resources2.Styleable.b0;

        public static int c0 = Resources2.Styleable.c0;

        public static int d0 = Resources2.Styleable.d0;

        public static int e0 = Resources2.Styleable.e0;

        /**
         * The letters diverge here: f0 reads w0. Styleable f0 to v0 are not read in this
         * run, and l0 and m0 are read at the end by b4 and c4.
         */
        public static int[] f0 = Resources2.Styleable.w0;

        /**
         * From g0 onwards, each alias reads the member seventeen places further along the
         * same sequence, for example g0 reads x0.
         */
        public static int g0 = Resources2.Styleable.x0;

        public static int h0 = Resources2.Styleable.y0;

        public static int i0 = Resources2.Styleable.z0;

        public static int j0 = Resources2.Styleable.A0;

        public static int k0 = Resources2.Styleable.B0;

        public static int l0 = Resources2.Styleable.C0;

        public static int m0 = Resources2.Styleable.D0;

        public static int n0 = Resources2.Styleable.E0;

        public static int o0 = Resources2.Styleable.F0;

        public static int p0 = Resources2.Styleable.G0;

        public static int q0 = Resources2.Styleable.H0;

        public static int r0 = Resources2.Styleable.I0;

        public static int s0 = Resources2.Styleable.J0;

        public static int t0 = Resources2.Styleable.K0;

        public static int u0 = Resources2.Styleable.L0;

        public static int v0 = Resources2.Styleable.M0;

        public static int w0 = Resources2.Styleable.N0;

        public static int x0 = Resources2.Styleable.O0;

        public static int y0 = Resources2.Styleable.P0;

        public static int z0 = Resources2.Styleable.Q0;

        public static int A0 = Resources2.Styleable.R0;

        public static int B0 = Resources2.Styleable.S0;

        public static int C0 = Resources2.Styleable.T0;

        public static int D0 = Resources2.Styleable.U0;

        public static int E0 = Resources2.Styleable.V0;

        public static int F0 = Resources2.Styleable.W0;

        public static int G0 = Resources2.Styleable.X0;

        public static int H0 = Resources2.Styleable.Y0;

        public static int I0 = Resources2.Styleable.Z0;

        public static int J0 = Resources2.Styleable.a1;

        public static int K0 = Resources2.Styleable.b1;

        public static int L0 = Resources2.Styleable.c1;

        public static int M0 = Resources2.Styleable.d1;

        public static int N0 = Resources2.Styleable.e1;

        public static int O0 = Resources2.Styleable.f1;

        public static int P0 = Resources2.Styleable.g1;

        public static int Q0 = Resources2.Styleable.h1;

        public static int R0 = Resources2.Styleable.i1;

        public static int S0 = Resources2.Styleable.j1;

        public static int T0 = Resources2.Styleable.k1;

        public static int U0 = Resources2.Styleable.l1;

        public static int V0 = Resources2.Styleable.m1;

        public static int W0 = Resources2.Styleable.n1;

        public static int X0 = Resources2.Styleable.o1;

        public static int Y0 = Resources2.Styleable.p1;

        public static int Z0 = Resources2.Styleable.q1;

        public static int a1 = Resources2.Styleable.r1;

        public static int b1 = Resources2.Styleable.s1;

        public static int c1 = Resources2.Styleable.t1;

        public static int d1 = Resources2.Styleable.u1;

        public static int e1 = Resources2.Styleable.v1;

        public static int f1 = Resources2.Styleable.w1;

        public static int g1 = Resources2.Styleable.x1;

        public static int h1 = Resources2.Styleable.y1;

        public static int i1 = Resources2.Styleable.z1;

        public static int j1 = Resources2.Styleable.A1;

        public static int k1 = Resources2.Styleable.B1;

        public static int l1 = Resources2.Styleable.C1;

        public static int m1 = Resources2.Styleable.D1;

        public static int n1 = Resources2.Styleable.E1;

        public static int o1 = Resources2.Styleable.F1;

        public static int p1 = Resources2.Styleable.G1;

        public static int q1 = Resources2.Styleable.H1;

        public static int r1 = Resources2.Styleable.I1;

        public static int s1 = Resources2.Styleable.J1;

        public static int t1 = Resources2.Styleable.K1;

        public static int u1 = Resources2.Styleable.L1;

        public static int v1 = Resources2.Styleable.M1;

        public static int w1 = Resources2.Styleable.N1;

        public static int x1 = Resources2.Styleable.O1;

        public static int y1 = Resources2.Styleable.P1;

        public static int z1 = Resources2.Styleable.Q1;

        public static int A1 = Resources2.Styleable.R1;

        public static int B1 = Resources2.Styleable.S1;

        public static int C1 = Resources2.Styleable.T1;

        public static int D1 = Resources2.Styleable.U1;

        public static int E1 = Resources2.Styleable.V1;

        public static int F1 = Resources2.Styleable.W1;

        public static int G1 = Resources2.Styleable.X1;

        public static int H1 = Resources2.Styleable.Y1;

        public static int I1 = Resources2.Styleable.Z1;

        public static int J1 = Resources2.Styleable.a2;

        public static int K1 = Resources2.Styleable.b2;

        public static int L1 = Resources2.Styleable.c2;

        public static int M1 = Resources2.Styleable.d2;

        public static int N1 = Resources2.Styleable.e2;

        public static int O1 = Resources2.Styleable.f2;

        public static int P1 = Resources2.Styleable.g2;

        public static int Q1 = Resources2.Styleable.h2;

        public static int R1 = Resources2.Styleable.i2;

        public static int S1 = Resources2.Styleable.j2;

        public static int T1 = Resources2.Styleable.k2;

        public static int U1 = Resources2.Styleable.l2;

        public static int V1 = Resources2.Styleable.m2;

        public static int W1 = Resources2.Styleable.n2;

        public static int X1 = Resources2.Styleable.o2;

        public static int Y1 = Resources2.Styleable.p2;

        public static int Z1 = Resources2.Styleable.q2;

        public static int a2 = Resources2.Styleable.r2;

        public static int b2 = Resources2.Styleable.s2;

        public static int c2 = Resources2.Styleable.t2;

        public static int d2 = Resources2.Styleable.u2;

        public static int e2 = Resources2.Styleable.v2;

        public static int f2 = Resources2.Styleable.w2;

        public static int g2 = Resources2.Styleable.x2;

        public static int h2 = Resources2.Styleable.y2;

        public static int i2 = Resources2.Styleable.z2;

        public static int j2 = Resources2.Styleable.A2;

        public static int k2 = Resources2.Styleable.B2;

        public static int l2 = Resources2.Styleable.C2;

        public static int m2 = Resources2.Styleable.D2;

        public static int n2 = Resources2.Styleable.E2;

        public static int o2 = Resources2.Styleable.F2;

        public static int p2 = Resources2.Styleable.G2;

        public static int q2 = Resources2.Styleable.H2;

        public static int r2 = Resources2.Styleable.I2;

        public static int s2 = Resources2.Styleable.J2;

        public static int t2 = Resources2.Styleable.K2;

        public static int u2 = Resources2.Styleable.L2;

        public static int v2 = Resources2.Styleable.M2;

        public static int w2 = Resources2.Styleable.N2;

        public static int x2 = Resources2.Styleable.O2;

        public static int y2 = Resources2.Styleable.P2;

        public static int z2 = Resources2.Styleable.Q2;

        public static int A2 = Resources2.Styleable.R2;

        public static int B2 = Resources2.Styleable.S2;

        public static int C2 = Resources2.Styleable.T2;

        public static int D2 = Resources2.Styleable.U2;

        public static int E2 = Resources2.Styleable.V2;

        public static int F2 = Resources2.Styleable.W2;

        public static int G2 = Resources2.Styleable.X2;

        public static int H2 = Resources2.Styleable.Y2;

        public static int I2 = Resources2.Styleable.Z2;

        public static int J2 = Resources2.Styleable.a3;

        public static int K2 = Resources2.Styleable.b3;

        public static int L2 = Resources2.Styleable.c3;

        public static int M2 = Resources2.Styleable.d3;

        public static int N2 = Resources2.Styleable.e3;

        public static int O2 = Resources2.Styleable.f3;

        public static int P2 = Resources2.Styleable.g3;

        public static int Q2 = Resources2.Styleable.h3;

        public static int R2 = Resources2.Styleable.i3;

        public static int S2 = Resources2.Styleable.j3;

        public static int T2 = Resources2.Styleable.k3;

        public static int U2 = Resources2.Styleable.l3;

        public static int V2 = Resources2.Styleable.m3;

        public static int W2 = Resources2.Styleable.n3;

        public static int X2 = Resources2.Styleable.o3;

        public static int Y2 = Resources2.Styleable.p3;

        public static int Z2 = Resources2.Styleable.q3;

        public static int a3 = Resources2.Styleable.r3;

        public static int b3 = Resources2.Styleable.s3;

        public static int c3 = Resources2.Styleable.t3;

        public static int d3 = Resources2.Styleable.u3;

        public static int e3 = Resources2.Styleable.v3;

        public static int f3 = Resources2.Styleable.w3;

        public static int g3 = Resources2.Styleable.x3;

        public static int h3 = Resources2.Styleable.y3;

        public static int i3 = Resources2.Styleable.z3;

        public static int j3 = Resources2.Styleable.A3;

        public static int k3 = Resources2.Styleable.B3;

        public static int l3 = Resources2.Styleable.C3;

        public static int m3 = Resources2.Styleable.D3;

        public static int n3 = Resources2.Styleable.E3;

        public static int o3 = Resources2.Styleable.F3;

        public static int p3 = Resources2.Styleable.G3;

        public static int q3 = Resources2.Styleable.H3;

        public static int r3 = Resources2.Styleable.I3;

        /**
         * s3, u3, w3, D3 and M3 are the int[] aliases in the late run. Each keeps the
         * seventeen-place lead; for example, s3 reads J3 as an array.
         */
        public static int[] s3 = Resources2.Styleable.J3;

        public static int t3 = Resources2.Styleable.K3;

        public static int[] u3 = Resources2.Styleable.L3;

        public static int v3 = Resources2.Styleable.M3;

        public static int[] w3 = Resources2.Styleable.N3;

        public static int x3 = Resources2.Styleable.O3;

        public static int y3 = Resources2.Styleable.P3;

        public static int z3 = Resources2.Styleable.Q3;

        public static int A3 = Resources2.Styleable.R3;

        public static int B3 = Resources2.Styleable.S3;

        public static int C3 = Resources2.Styleable.T3;

        public static int[] D3 = Resources2.Styleable.U3;

        public static int E3 = Resources2.Styleable.V3;

        public static int F3 = Resources2.Styleable.W3;

        public static int G3 = Resources2.Styleable.X3;

        public static int H3 = Resources2.Styleable.Y3;

        public static int I3 = Resources2.Styleable.Z3;

        public static int J3 = Resources2.Styleable.a4;

        public static int K3 = Resources2.Styleable.b4;

        public static int L3 = Resources2.Styleable.c4;

        public static int[] M3 = Resources2.Styleable.d4;

        public static int N3 = Resources2.Styleable.e4;

        public static int O3 = Resources2.Styleable.f4;

        public static int P3 = Resources2.Styleable.g4;

        public static int Q3 = Resources2.Styleable.h4;

        public static int R3 = Resources2.Styleable.i4;

        public static int S3 = Resources2.Styleable.j4;

        public static int T3 = Resources2.Styleable.k4;

        public static int U3 = Resources2.Styleable.l4;

        public static int V3 = Resources2.Styleable.m4;

        public static int W3 = Resources2.Styleable.n4;

        public static int X3 = Resources2.Styleable.o4;

        public static int Y3 = Resources2.Styleable.p4;

        public static int Z3 = Resources2.Styleable.q4;

        public static int a4 = Resources2.Styleable.r4;

        /**
         * This reads Styleable l0 as a shared int[] reference. c4 below reads m0, which lies
         * in the range skipped earlier at f0.
         */
        public static int[] b4 = Resources2.Styleable.l0;

        /**
         * c4 is the last alias. Styleable l0 and m0 are read only here and by b4, and no alias
         * reads Styleable f0 to k0 or n0 to v0.
         */
        public static int c4 = Resources2.Styleable.m0;
    }

    /** Named anim resources of the viewer. */
    public final static class Anim {
        /**
         * The three fields here read R.anim of this package. Inside ConstantAliases the simple
         * name Anim now means this class, so IntAliasGroupD must keep writing Resources2.Anim in
         * full.
         */
        public static int FADE_IN_DURATION = jp.co.welrirel.util.R.anim.fade_in_duration;
        public static int FADE_OUT_DURATION = jp.co.welrirel.util.R.anim.fade_out_duration;
        public static int HIDE_ANIMATION_DURATION = jp.co.welrirel.util.R.anim.hide_animation_duration;
    }

    /** Named array resources of the viewer. */
    public final static class ArrayIds {
        /**
         * font_model_alias reads R.array of this package, the same source as
         * StringArrays.allowedHostPatterns and array.model_limit_string_group, which sit in
         * separate classes.
         */
        public static int font_model_alias = jp.co.welrirel.util.R.array.font_model_alias;
    }

    /** Named bool resources of the viewer. */
    public final static class BoolIds {
        /**
         * SHARE_MENU_ENABLED reads R.bool of this package, not Resources2.Bool, which
         * IntAliasGroupL copies.
         */
        public static int SHARE_MENU_ENABLED = jp.co.welrirel.util.R.bool.share_menu_enabled;
    }

    /** Named drawable resources of the viewer. */
    public final static class Drawable {
        /**
         * These drawable ids read R.drawable, as do the named fields of IntAliasGroupG and
         * DrawableAliases, so drawable ids of this package are spread over three classes.
         */
        public static int ICON_PAUSE = jp.co.welrirel.util.R.drawable.icon_pause;
        public static int ICON_PLAY = jp.co.welrirel.util.R.drawable.icon_play;
        public static int OVERLAY_BACKGROUND = jp.co.welrirel.util.R.drawable.overlay_background;
        public static int THUMB_DISABLED = jp.co.welrirel.util.R.drawable.thumb_disabled;
        public static int THUMB_ENABLED = jp.co.welrirel.util.R.drawable.thumb_enabled;
        public static int volumeThumb = jp.co.welrirel.util.R.drawable.volume_thumb;
        public static int volumeThumbDisabled = jp.co.welrirel.util.R.drawable.volume_thumb_disabled;
    }

    /** Named drawable resources of the viewer. */
    public final static class DrawableAliases {
        /**
         * Left and right backgrounds come in dark and light pairs, while top and bottom have a
         * single field each, plus bottomCenterBackground.
         */
        public static int bottomBackground = jp.co.welrirel.util.R.drawable.bottom_background;
        public static int bottomCenterBackground = jp.co.welrirel.util.R.drawable.bottom_center_background;
        public static int leftBackgroundDark = jp.co.welrirel.util.R.drawable.left_background_dark;
        public static int leftBackgroundLight = jp.co.welrirel.util.R.drawable.left_background_light;
        public static int rightBackgroundDark = jp.co.welrirel.util.R.drawable.right_background_dark;
        public static int rightBackgroundLight = jp.co.welrirel.util.R.drawable.right_background_light;
        public static int topBackground = jp.co.welrirel.util.R.drawable.top_background;
    }

    /** Named id resources of the viewer. */
    public final static class Id {
        /**
         * Inside ConstantAliases the simple name Id now means this class, so IntAliasGroupH must
         * write Resources2.Id in full, as it does; an unqualified Id there would resolve here.
         */
        public static int END_BUTTON = jp.co.welrirel.util.R.id.end_button;
        public static int LOCK_BUTTON = jp.co.welrirel.util.R.id.lock_button;
        public static int PLAY_PAUSE_BUTTON = jp.co.welrirel.util.R.id.play_pause_button;
        public static int SEEK_BAR = jp.co.welrirel.util.R.id.seek_bar;
        public static int TIME_LABEL = jp.co.welrirel.util.R.id.time_label;
        public static int VOLUME_BUTTON = jp.co.welrirel.util.R.id.volume_button;
        public static int volumeSeekBar = jp.co.welrirel.util.R.id.volume_seek_bar;
    }

    /** Named id resources of the viewer. */
    public final static class Ids {
        /**
         * Ids holds one R.id field. Id, Ids, ViewIds and IntAliasGroupH all read the same R.id
         * class, so finding a name means looking in each of them.
         */
        public static int scrap_spread_confirm_checkbox = jp.co.welrirel.util.R.id.scrap_spread_confirm_checkbox;
    }

    /** Named layout resources of the viewer. */
    public final static class Layout {
        /**
         * Inside ConstantAliases the simple name Layout now means this class, so IntAliasGroupC
         * must write Resources2.Layout in full; an unqualified Layout there would resolve here
         * instead.
         */
        public static int LAYOUT_BOOK_MOVIE_CONTROLLER = jp.co.welrirel.util.R.layout.layout_book_movie_controller;
        public static int scrap_spread_confirm_dialog = jp.co.welrirel.util.R.layout.scrap_spread_confirm_dialog;
        public static int volumeAdjustmentPalette = jp.co.welrirel.util.R.layout.volume_adjustment_palette;
    }

    /** Named layout resources of the viewer. */
    public final static class LayoutAliases {
        /**
         * progressLayout reads R.layout, the source also used by Layout, Layouts and the named
         * fields of IntAliasGroupJ.
         */
        public static int progressLayout = jp.co.welrirel.util.R.layout.progress_layout;
    }

    /** Named layout resources of the viewer. */
    public final static class Layouts {
        /* Menu entries (com.alvelio.menu), joined to the resources in res/. */
        public static int brightness_control_layout = jp.co.welrirel.util.R.layout.brightness_control_layout;
        /**
         * colorPalette reads R.layout, while the color ids such as colorGold sit in ViewIds and
         * read R.id.
         */
        public static int colorPalette = jp.co.welrirel.util.R.layout.color_palette;
    }

    /** Named string resources of the viewer. */
    public final static class MessageIds {
        /**
         * VIEW_NOT_FOUND reads R.string. MessageIds, Messages, StringIds and Strings all draw on
         * that same class.
         */
        public static int VIEW_NOT_FOUND = jp.co.welrirel.util.R.string.view_not_found;
    }

    /** Named string resources of the viewer. */
    public final static class Messages {
        /**
         * TEXT_CALL_OFF and TEXT_CALL_ON form a pair read from R.string.
         */
        public static int TEXT_CALL_OFF = jp.co.welrirel.util.R.string.text_call_off;
        public static int TEXT_CALL_ON = jp.co.welrirel.util.R.string.text_call_on;
    }

    /** Named array resources of the viewer. */
    public final static class StringArrays {
        /**
         * allowedHostPatterns holds only the resource id from R.array, not the patterns
         * themselves, which have to be loaded through that id before use.
         */
        public static int allowedHostPatterns = jp.co.welrirel.util.R.array.allowed_host_patterns;
    }

    /** Named string resources of the viewer. */
    public final static class StringIds {
        /**
         * StringIds holds six R.string ids, three of them font_name entries.
         */
        public static int BROWSER_NOT_FOUND = jp.co.welrirel.util.R.string.browser_not_found;
        public static int ROTATION_LOCKED = jp.co.welrirel.util.R.string.rotation_locked;
        public static int ROTATION_UNLOCKED = jp.co.welrirel.util.R.string.rotation_unlocked;
        public static int font_name_device_default = jp.co.welrirel.util.R.string.font_name_device_default;
        public static int font_name_sans_serif = jp.co.welrirel.util.R.string.font_name_sans_serif;
        public static int font_name_serif = jp.co.welrirel.util.R.string.font_name_serif;
    }

    /** Named string resources of the viewer. */
    public final static class Strings {
        /**
         * These two read R.string. The matching dialog layout and checkbox id sit in
         * Layout.scrap_spread_confirm_dialog and Ids.scrap_spread_confirm_checkbox.
         */
        public static int scrap_spread_confirm_positive = jp.co.welrirel.util.R.string.scrap_spread_confirm_positive;
        public static int scrap_spread_confirm_title = jp.co.welrirel.util.R.string.scrap_spread_confirm_title;
    }

    /** Named id resources of the viewer. */
    public final static class ViewIds {
        /* Menu entries (com.alvelio.menu), joined to the resources in res/. */
        public static int brightness_auto_button = jp.co.welrirel.util.R.id.brightness_auto_button;
        /**
         * The brightness fields read R.id, like the color ids below, while
         * brightness_control_layout in Layouts reads R.layout.
         */
        public static int brightness_max_value = jp.co.welrirel.util.R.id.brightness_max_value;
        public static int brightness_min_value = jp.co.welrirel.util.R.id.brightness_min_value;
        public static int brightness_seek_bar = jp.co.welrirel.util.R.id.brightness_seek_bar;
        public static int brightness_set = jp.co.welrirel.util.R.id.brightness_set;
        public static int colorDarkGrey = jp.co.welrirel.util.R.id.color_dark_grey;
        public static int colorDeepSkyBlue = jp.co.welrirel.util.R.id.color_deep_sky_blue;
        public static int colorGold = jp.co.welrirel.util.R.id.color_gold;
        /**
         * colorGroupFirst and colorGroupSecond sit among the color ids and, like them, read R.id.
         */
        public static int colorGroupFirst = jp.co.welrirel.util.R.id.color_group_first;
        public static int colorGroupSecond = jp.co.welrirel.util.R.id.color_group_second;
        public static int colorHotPink = jp.co.welrirel.util.R.id.color_hot_pink;
        public static int colorLightGreen = jp.co.welrirel.util.R.id.color_light_green;
        public static int colorMagenta = jp.co.welrirel.util.R.id.color_magenta;
        public static int colorSkyBlue = jp.co.welrirel.util.R.id.color_sky_blue;
        public static int colorYellowGreen = jp.co.welrirel.util.R.id.color_yellow_green;
    }

    /** Named array resources of the viewer. */
    public final static class array {
        /**
         * The class named array is lower case, unlike the other classes here. It reads R.array,
         * like ArrayIds and StringArrays.
         */
        public static int model_limit_string_group = jp.co.welrirel.util.R.array.model_limit_string_group;
    }

    /** Named dimen resources of the menu. */
    public final static class Dimen {
        /**
         * Inside ConstantAliases the simple name Dimen now means this class, so IntAliasGroupF
         * must keep writing Resources2.Dimen in full.
         */
        public static int BOOKMARK_WIDTH = jp.co.welrirel.util.R.dimen.bookmark_width;
    }
}
