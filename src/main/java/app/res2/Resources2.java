/*
 * Holds fixed integer values and integer arrays in fourteen nested holder classes, one per kind of
 * value, laid out the way the Android build tools lay out an R class. Every holder has a private
 * constructor and only static fields, so nothing is instantiated and every use is a plain static
 * field read. The int fields of each holder from Attr to Style sit in a band of numbers that no
 * other holder's int fields enter. Within a holder, values climb along the naming order a to z, A
 * to Z, a0 to z0, A0 to Z0, a1 and onward, not along declaration order. Styleable pairs fifteen
 * literal arrays, whose entries reuse numbers from Layout, with small index fields that point into
 * them, plus nine fields read from another package's R.styleable. No method runs here; Java class
 * initialization fills each holder's fields the first time that holder is used.
 */
package app.res2;

/**
 * Outer holder that only groups the fourteen kinds, so a value is reached as
 * Resources2.Kind.field, for example Resources2.Drawable2.a. It is final and its constructor is
 * private, so code outside it can neither subclass it nor create an instance.
 */
public final class Resources2 {

    /**
     * Kept private and empty. With no instance members an instance would carry nothing, and
     * private access stops code outside Resources2 from creating one.
     */
    private Resources2() {}

    /**
     * Fifty-six attribute numbers. Lowercase a to z run from 2130771968 to 2130771993 in steps of
     * one, A to Z continue from 2130771994, and a0 to d0 close the band at 2130772024. The band
     * spans 57 numbers for 56 fields, so exactly one number inside it, between N and O, has no
     * field.
     */
    public static final class Attr {

        /**
         * Same private-constructor pattern as the outer class. Every nested holder repeats it, so
         * none of them can be created from outside Resources2.
         */
        private Attr() {}

        /**
         * Like every field in these holders, declared static but not final. So javac does not copy
         * the value into callers: each use reads the field at run time, and an assignment anywhere
         * changes what every later reader sees. The field also cannot serve as a case label in a
         * switch, which needs a constant expression.
         */
        public static int A = 2130771994;
        public static int B = 2130771995;
        public static int C = 2130771996;
        public static int D = 2130771997;
        public static int E = 2130771998;
        public static int F = 2130771999;
        public static int G = 2130772000;
        public static int H = 2130772001;
        public static int I = 2130772002;
        public static int J = 2130772003;
        public static int K = 2130772004;
        public static int L = 2130772005;
        public static int M = 2130772006;
        public static int N = 2130772007;
        /**
         * O is 2130772009 while N is 2130772007, so the run skips one number here. Code that walks
         * Attr values by adding one to N would land on a number that no field names.
         */
        public static int O = 2130772009;
        public static int P = 2130772010;
        public static int Q = 2130772011;
        public static int R = 2130772012;
        public static int S = 2130772013;
        public static int T = 2130772014;
        public static int U = 2130772015;
        public static int V = 2130772016;
        public static int W = 2130772017;
        public static int X = 2130772018;
        public static int Y = 2130772019;
        public static int Z = 2130772020;
        /**
         * The lowest value in Attr. Declaration order is alphabetical with suffixed names
         * interleaved, which is not value order: a0, declared next, is 2130772021, near the top of
         * the band.
         */
        public static int a = 2130771968;
        /**
         * a0 to d0 take 2130772021 to 2130772024, the four values right after Z, and d0 is the
         * highest value in Attr.
         */
        public static int a0 = 2130772021;
        public static int b = 2130771969;
        public static int b0 = 2130772022;
        public static int c = 2130771970;
        public static int c0 = 2130772023;
        public static int d = 2130771971;
        public static int d0 = 2130772024;
        public static int e = 2130771972;
        public static int f = 2130771973;
        public static int g = 2130771974;
        public static int h = 2130771975;
        public static int i = 2130771976;
        public static int j = 2130771977;
        public static int k = 2130771978;
        public static int l = 2130771979;
        public static int m = 2130771980;
        public static int n = 2130771981;
        public static int o = 2130771982;
        public static int p = 2130771983;
        public static int q = 2130771984;
        public static int r = 2130771985;
        public static int s = 2130771986;
        public static int t = 2130771987;
        public static int u = 2130771988;
        public static int v = 2130771989;
        public static int w = 2130771990;
        public static int x = 2130771991;
        public static int y = 2130771992;
        public static int z = 2130771993;
    }

    /**
     * Eighteen fields a to r with no gap, 2130837504 through 2130837521. Any field therefore
     * equals a plus its letter's position, so r is a plus 17. Nothing else in Resources2 uses
     * numbers from this band.
     */
    public static final class Drawable2 {

        private Drawable2() {}

        /**
         * Base of the run: b to r are this value plus 1 to 17 in letter order, so b is 2130837505
         * and q is 2130837520.
         */
        public static int a = 2130837504;
        public static int b = 2130837505;
        public static int c = 2130837506;
        public static int d = 2130837507;
        public static int e = 2130837508;
        public static int f = 2130837509;
        public static int g = 2130837510;
        public static int h = 2130837511;
        public static int i = 2130837512;
        public static int j = 2130837513;
        public static int k = 2130837514;
        public static int l = 2130837515;
        public static int m = 2130837516;
        public static int n = 2130837517;
        public static int o = 2130837518;
        public static int p = 2130837519;
        public static int q = 2130837520;
        public static int r = 2130837521;
    }

    /**
     * The largest holder: 263 fields from 2130903040 (a) to 2130903364 (c4). That span holds 325
     * numbers, so 62 of them have no field. Every one of the 263 numbers appears exactly once
     * across the fifteen literal arrays in Styleable, so changing a value here without changing
     * the matching array entry leaves the two no longer equal.
     */
    public static final class Layout {

        private Layout() {}

        /**
         * Styleable.k holds this same number at position 13, and Styleable.y is 13, so
         * Styleable.k[Styleable.y] evaluates to 2130903071, the value of A.
         */
        public static int A = 2130903071;
        public static int A0 = 2130903158;
        public static int A1 = 2130903210;
        public static int A2 = 2130903282;
        public static int A3 = 2130903335;
        public static int B = 2130903072;
        public static int B0 = 2130903159;
        public static int B1 = 2130903211;
        public static int B2 = 2130903283;
        public static int B3 = 2130903336;
        public static int C = 2130903073;
        public static int C0 = 2130903160;
        public static int C1 = 2130903212;
        public static int C2 = 2130903285;
        public static int C3 = 2130903338;
        public static int D = 2130903074;
        public static int D0 = 2130903161;
        public static int D1 = 2130903213;
        public static int D2 = 2130903286;
        public static int D3 = 2130903339;
        public static int E = 2130903075;
        public static int E0 = 2130903162;
        public static int E1 = 2130903214;
        public static int E2 = 2130903287;
        public static int E3 = 2130903340;
        public static int F = 2130903076;
        public static int F0 = 2130903163;
        public static int F1 = 2130903215;
        public static int F2 = 2130903288;
        public static int F3 = 2130903341;
        public static int G = 2130903077;
        public static int G0 = 2130903164;
        public static int G1 = 2130903217;
        public static int G2 = 2130903289;
        public static int G3 = 2130903342;
        public static int H = 2130903078;
        public static int H0 = 2130903165;
        public static int H1 = 2130903218;
        public static int H2 = 2130903290;
        public static int H3 = 2130903343;
        public static int I = 2130903079;
        public static int I0 = 2130903166;
        public static int I1 = 2130903219;
        public static int I2 = 2130903291;
        public static int I3 = 2130903344;
        public static int J = 2130903080;
        public static int J0 = 2130903167;
        public static int J1 = 2130903220;
        public static int J2 = 2130903292;
        public static int J3 = 2130903345;
        public static int K = 2130903081;
        public static int K0 = 2130903168;
        public static int K1 = 2130903221;
        public static int K2 = 2130903293;
        public static int K3 = 2130903346;
        public static int L = 2130903082;
        public static int L0 = 2130903169;
        public static int L1 = 2130903222;
        public static int L2 = 2130903294;
        public static int L3 = 2130903347;
        public static int M = 2130903083;
        public static int M0 = 2130903170;
        public static int M1 = 2130903223;
        public static int M2 = 2130903295;
        public static int M3 = 2130903348;
        public static int N = 2130903084;
        public static int N0 = 2130903171;
        public static int N1 = 2130903224;
        public static int N2 = 2130903296;
        public static int N3 = 2130903349;
        public static int O = 2130903085;
        public static int O0 = 2130903172;
        public static int O1 = 2130903225;
        public static int O2 = 2130903297;
        public static int O3 = 2130903350;
        public static int P = 2130903086;
        public static int P0 = 2130903173;
        public static int P1 = 2130903226;
        public static int P2 = 2130903298;
        public static int P3 = 2130903351;
        public static int Q = 2130903087;
        public static int Q0 = 2130903174;
        public static int Q1 = 2130903227;
        public static int Q2 = 2130903299;
        public static int Q3 = 2130903352;
        /**
         * R jumps to 2130903089 from Q's 2130903087, leaving 2130903088 without a field. The value
         * is entry 1 of Styleable.S, reached as Styleable.S[Styleable.U] because U is 1.
         */
        public static int R = 2130903089;
        public static int R0 = 2130903175;
        public static int R1 = 2130903228;
        public static int R2 = 2130903300;
        public static int R3 = 2130903353;
        /**
         * S is 2130903091, skipping 2130903090. This number belongs to Styleable.w0, not to the
         * array named S: it sits at position 12 of w0, so Styleable.w0[Styleable.J0] yields it,
         * since J0 is 12.
         */
        public static int S = 2130903091;
        public static int S0 = 2130903176;
        public static int S1 = 2130903229;
        public static int S2 = 2130903301;
        public static int S3 = 2130903354;
        /**
         * T is 2130903094, two numbers past S, and is the single entry of Styleable.l0. Its index
         * field m0 has no initializer, so Styleable.l0[Styleable.m0] reads position 0 and yields
         * this value.
         */
        public static int T = 2130903094;
        public static int T0 = 2130903177;
        public static int T1 = 2130903230;
        public static int T2 = 2130903302;
        public static int T3 = 2130903355;
        public static int U = 2130903095;
        public static int U0 = 2130903178;
        public static int U1 = 2130903231;
        public static int U2 = 2130903303;
        public static int U3 = 2130903356;
        public static int V = 2130903096;
        public static int V0 = 2130903179;
        public static int V1 = 2130903232;
        public static int V2 = 2130903304;
        public static int V3 = 2130903357;
        public static int W = 2130903097;
        public static int W0 = 2130903180;
        public static int W1 = 2130903234;
        public static int W2 = 2130903305;
        public static int W3 = 2130903358;
        public static int X = 2130903098;
        public static int X0 = 2130903181;
        public static int X1 = 2130903235;
        public static int X2 = 2130903306;
        public static int X3 = 2130903359;
        public static int Y = 2130903099;
        public static int Y0 = 2130903182;
        public static int Y1 = 2130903239;
        public static int Y2 = 2130903307;
        public static int Y3 = 2130903360;
        public static int Z = 2130903100;
        public static int Z0 = 2130903183;
        public static int Z1 = 2130903240;
        public static int Z2 = 2130903308;
        public static int Z3 = 2130903361;
        /**
         * The lowest Layout value and entry 0 of Styleable.w0, reached through Styleable.x0, which
         * defaults to 0. The eight fields a to h run consecutively to 2130903047, then i resumes
         * at 2130903053, so five numbers in between have no field.
         */
        public static int a = 2130903040;
        public static int a0 = 2130903101;
        public static int a1 = 2130903184;
        public static int a2 = 2130903242;
        public static int a3 = 2130903309;
        /**
         * a4 to c4 hold the top three values. c4, 2130903364, is the last entry of Styleable.w0,
         * at the position held by Styleable.I3, which is 167.
         */
        public static int a4 = 2130903362;
        public static int b = 2130903041;
        public static int b0 = 2130903102;
        public static int b1 = 2130903185;
        public static int b2 = 2130903243;
        public static int b3 = 2130903310;
        public static int b4 = 2130903363;
        public static int c = 2130903042;
        /**
         * c0 jumps from b0's 2130903102 to 2130903111, so eight numbers in between have no field.
         * c0 and d0 are consecutive entries of Styleable.w0.
         */
        public static int c0 = 2130903111;
        public static int c1 = 2130903186;
        public static int c2 = 2130903244;
        public static int c3 = 2130903311;
        public static int c4 = 2130903364;
        public static int d = 2130903043;
        public static int d0 = 2130903112;
        public static int d1 = 2130903187;
        public static int d2 = 2130903245;
        public static int d3 = 2130903312;
        public static int e = 2130903044;
        public static int e0 = 2130903127;
        public static int e1 = 2130903188;
        public static int e2 = 2130903246;
        public static int e3 = 2130903313;
        public static int f = 2130903045;
        public static int f0 = 2130903128;
        public static int f1 = 2130903189;
        public static int f2 = 2130903247;
        public static int f3 = 2130903314;
        public static int g = 2130903046;
        public static int g0 = 2130903129;
        public static int g1 = 2130903190;
        public static int g2 = 2130903248;
        public static int g3 = 2130903315;
        public static int h = 2130903047;
        public static int h0 = 2130903130;
        public static int h1 = 2130903191;
        public static int h2 = 2130903249;
        public static int h3 = 2130903316;
        public static int i = 2130903053;
        public static int i0 = 2130903131;
        public static int i1 = 2130903192;
        public static int i2 = 2130903250;
        public static int i3 = 2130903317;
        public static int j = 2130903054;
        public static int j0 = 2130903132;
        public static int j1 = 2130903193;
        public static int j2 = 2130903251;
        public static int j3 = 2130903318;
        public static int k = 2130903055;
        public static int k0 = 2130903133;
        public static int k1 = 2130903194;
        public static int k2 = 2130903252;
        public static int k3 = 2130903319;
        public static int l = 2130903056;
        public static int l0 = 2130903134;
        public static int l1 = 2130903195;
        public static int l2 = 2130903256;
        public static int l3 = 2130903320;
        public static int m = 2130903057;
        public static int m0 = 2130903135;
        public static int m1 = 2130903196;
        public static int m2 = 2130903257;
        public static int m3 = 2130903321;
        public static int n = 2130903058;
        public static int n0 = 2130903136;
        public static int n1 = 2130903197;
        public static int n2 = 2130903258;
        public static int n3 = 2130903322;
        public static int o = 2130903059;
        public static int o0 = 2130903137;
        public static int o1 = 2130903198;
        /**
         * o2 is 2130903270 while n2 is 2130903258, so eleven numbers in between have no field. o2
         * and p2 are the first two entries of Styleable.a, and Q2 matches that array's third
         * entry.
         */
        public static int o2 = 2130903270;
        public static int o3 = 2130903323;
        public static int p = 2130903060;
        public static int p0 = 2130903138;
        public static int p1 = 2130903199;
        public static int p2 = 2130903271;
        public static int p3 = 2130903324;
        public static int q = 2130903061;
        public static int q0 = 2130903148;
        public static int q1 = 2130903200;
        public static int q2 = 2130903272;
        public static int q3 = 2130903325;
        public static int r = 2130903062;
        public static int r0 = 2130903149;
        public static int r1 = 2130903201;
        public static int r2 = 2130903273;
        public static int r3 = 2130903326;
        public static int s = 2130903063;
        public static int s0 = 2130903150;
        public static int s1 = 2130903202;
        public static int s2 = 2130903274;
        public static int s3 = 2130903327;
        public static int t = 2130903064;
        public static int t0 = 2130903151;
        public static int t1 = 2130903203;
        public static int t2 = 2130903275;
        public static int t3 = 2130903328;
        public static int u = 2130903065;
        public static int u0 = 2130903152;
        public static int u1 = 2130903204;
        public static int u2 = 2130903276;
        public static int u3 = 2130903329;
        public static int v = 2130903066;
        public static int v0 = 2130903153;
        public static int v1 = 2130903205;
        public static int v2 = 2130903277;
        public static int v3 = 2130903330;
        public static int w = 2130903067;
        public static int w0 = 2130903154;
        public static int w1 = 2130903206;
        public static int w2 = 2130903278;
        public static int w3 = 2130903331;
        public static int x = 2130903068;
        public static int x0 = 2130903155;
        public static int x1 = 2130903207;
        public static int x2 = 2130903279;
        public static int x3 = 2130903332;
        public static int y = 2130903069;
        public static int y0 = 2130903156;
        public static int y1 = 2130903208;
        public static int y2 = 2130903280;
        public static int y3 = 2130903333;
        public static int z = 2130903070;
        public static int z0 = 2130903157;
        public static int z1 = 2130903209;
        public static int z2 = 2130903281;
        public static int z3 = 2130903334;
    }

    /**
     * Two consecutive numbers, 2130968576 and 2130968577, so b is a plus one.
     */
    public static final class Anim {

        private Anim() {}

        public static int a = 2130968576;
        public static int b = 2130968577;
    }

    /**
     * A single field, and the only value in its band among these holders.
     */
    public static final class Xml {

        private Xml() {}

        public static int a = 2131689472;
    }

    /**
     * Twenty-one fields a to u spread over 2131034114 to 2131034140. That span holds 27 numbers,
     * so six have no field; the gaps fall just before f, m and q.
     */
    public static final class Color2 {

        private Color2() {}

        public static int a = 2131034114;
        public static int b = 2131034115;
        public static int c = 2131034116;
        public static int d = 2131034117;
        public static int e = 2131034118;
        /**
         * f is 2131034120 while e is 2131034118, skipping one number.
         */
        public static int f = 2131034120;
        public static int g = 2131034121;
        public static int h = 2131034122;
        public static int i = 2131034123;
        public static int j = 2131034124;
        public static int k = 2131034125;
        public static int l = 2131034126;
        /**
         * m is 2131034131 while l is 2131034126, so four numbers in between have no field.
         */
        public static int m = 2131034131;
        public static int n = 2131034132;
        public static int o = 2131034133;
        public static int p = 2131034134;
        /**
         * q is 2131034136 while p is 2131034134, skipping one number; q to u then run without a
         * gap to 2131034140.
         */
        public static int q = 2131034136;
        public static int r = 2131034137;
        public static int s = 2131034138;
        public static int t = 2131034139;
        public static int u = 2131034140;
    }

    /**
     * Ninety-eight fields from 2131099650 (a) to 2131099779 (T0). That span holds 130 numbers, so
     * 32 have no field. They fall in five gaps: seven before m, three before F, three before P,
     * fifteen before i0 and four before E0.
     */
    public static final class Dimen {

        private Dimen() {}

        public static int A = 2131099683;
        /**
         * A0 is declared next to A but is 73 above it. Values follow the naming order a to z, A to
         * Z, a0 to z0, A0 onward, not the alphabetical declaration order.
         */
        public static int A0 = 2131099756;
        public static int B = 2131099684;
        public static int B0 = 2131099757;
        public static int C = 2131099685;
        public static int C0 = 2131099758;
        public static int D = 2131099686;
        public static int D0 = 2131099759;
        public static int E = 2131099687;
        /**
         * E0 is 2131099764 while D0 is 2131099759, so four numbers in between have no field. E0 to
         * T0 then run without a gap to the top of Dimen.
         */
        public static int E0 = 2131099764;
        /**
         * F is 2131099691 while E is 2131099687, so three numbers in between have no field.
         */
        public static int F = 2131099691;
        public static int F0 = 2131099765;
        public static int G = 2131099692;
        public static int G0 = 2131099766;
        public static int H = 2131099693;
        public static int H0 = 2131099767;
        public static int I = 2131099694;
        public static int I0 = 2131099768;
        public static int J = 2131099695;
        public static int J0 = 2131099769;
        public static int K = 2131099696;
        public static int K0 = 2131099770;
        public static int L = 2131099697;
        public static int L0 = 2131099771;
        public static int M = 2131099698;
        public static int M0 = 2131099772;
        public static int N = 2131099699;
        public static int N0 = 2131099773;
        public static int O = 2131099700;
        public static int O0 = 2131099774;
        /**
         * P is 2131099704 while O is 2131099700, again leaving three numbers without a field.
         */
        public static int P = 2131099704;
        public static int P0 = 2131099775;
        public static int Q = 2131099705;
        public static int Q0 = 2131099776;
        public static int R = 2131099706;
        public static int R0 = 2131099777;
        public static int S = 2131099707;
        public static int S0 = 2131099778;
        public static int T = 2131099708;
        public static int T0 = 2131099779;
        public static int U = 2131099709;
        public static int V = 2131099710;
        public static int W = 2131099711;
        public static int X = 2131099712;
        public static int Y = 2131099713;
        public static int Z = 2131099714;
        /**
         * Lowest Dimen value. The twelve fields a through l run consecutively to 2131099661 before
         * the first gap.
         */
        public static int a = 2131099650;
        public static int a0 = 2131099715;
        public static int b = 2131099651;
        public static int b0 = 2131099716;
        public static int c = 2131099652;
        public static int c0 = 2131099717;
        public static int d = 2131099653;
        public static int d0 = 2131099718;
        public static int e = 2131099654;
        public static int e0 = 2131099719;
        public static int f = 2131099655;
        public static int f0 = 2131099720;
        public static int g = 2131099656;
        public static int g0 = 2131099721;
        public static int h = 2131099657;
        public static int h0 = 2131099722;
        public static int i = 2131099658;
        /**
         * i0 is 2131099738 while h0 is 2131099722, the widest gap in Dimen: fifteen numbers
         * between them have no field.
         */
        public static int i0 = 2131099738;
        public static int j = 2131099659;
        public static int j0 = 2131099739;
        public static int k = 2131099660;
        public static int k0 = 2131099740;
        public static int l = 2131099661;
        public static int l0 = 2131099741;
        /**
         * m is 2131099669 while l is 2131099661, so seven numbers in between have no field.
         */
        public static int m = 2131099669;
        public static int m0 = 2131099742;
        public static int n = 2131099670;
        public static int n0 = 2131099743;
        public static int o = 2131099671;
        public static int o0 = 2131099744;
        public static int p = 2131099672;
        public static int p0 = 2131099745;
        public static int q = 2131099673;
        public static int q0 = 2131099746;
        public static int r = 2131099674;
        public static int r0 = 2131099747;
        public static int s = 2131099675;
        public static int s0 = 2131099748;
        public static int t = 2131099676;
        public static int t0 = 2131099749;
        public static int u = 2131099677;
        public static int u0 = 2131099750;
        public static int v = 2131099678;
        public static int v0 = 2131099751;
        public static int w = 2131099679;
        public static int w0 = 2131099752;
        public static int x = 2131099680;
        public static int x0 = 2131099753;
        public static int y = 2131099681;
        public static int y0 = 2131099754;
        public static int z = 2131099682;
        public static int z0 = 2131099755;
    }

    public static final class Bool {

        private Bool() {}

        /**
         * A is the last value before the gap and is one past z.
         */
        public static int A = 2131558428;
        /**
         * B is eleven above A, so the ten numbers between them have no field.
         */
        public static int B = 2131558439;
        public static int C = 2131558440;
        public static int D = 2131558441;
        public static int E = 2131558442;
        public static int F = 2131558443;
        public static int G = 2131558444;
        public static int H = 2131558445;
        public static int I = 2131558446;
        public static int a = 2131558402;
        public static int b = 2131558403;
        public static int c = 2131558404;
        public static int d = 2131558405;
        public static int e = 2131558406;
        public static int f = 2131558407;
        public static int g = 2131558408;
        public static int h = 2131558409;
        public static int i = 2131558410;
        public static int j = 2131558411;
        public static int k = 2131558412;
        public static int l = 2131558413;
        public static int m = 2131558414;
        public static int n = 2131558415;
        public static int o = 2131558416;
        public static int p = 2131558417;
        public static int q = 2131558418;
        public static int r = 2131558419;
        public static int s = 2131558420;
        public static int t = 2131558421;
        public static int u = 2131558422;
        public static int v = 2131558423;
        public static int w = 2131558424;
        public static int x = 2131558425;
        public static int y = 2131558426;
        public static int z = 2131558427;
    }

    /**
     * Named Integer, so inside Resources2 and its nested classes the simple name Integer means
     * this holder, not java.lang.Integer: a member class shadows the implicitly imported one. Code
     * placed here that needs the wrapper type or Integer.parseInt must write java.lang.Integer.
     * Its twelve fields run from 2131296256 to 2131296268, with one number, between h and i, that
     * has no field.
     */
    public static final class Integer {

        private Integer() {}

        public static int a = 2131296256;
        public static int b = 2131296257;
        public static int c = 2131296258;
        public static int d = 2131296259;
        public static int e = 2131296260;
        public static int f = 2131296261;
        public static int g = 2131296262;
        public static int h = 2131296263;
        /**
         * i is 2131296265 while h is 2131296263, skipping one number; i to l then run
         * consecutively.
         */
        public static int i = 2131296265;
        public static int j = 2131296266;
        public static int k = 2131296267;
        public static int l = 2131296268;
    }

    /**
     * Seventy fields from 2131361792 (a) to 2131361889 (r0). That span holds 98 numbers, so 28
     * have no field. The widest gap is the fifteen numbers between N at 2131361839 and O at
     * 2131361855.
     */
    public static final class Menu {

        private Menu() {}

        public static int A = 2131361823;
        public static int B = 2131361824;
        public static int C = 2131361825;
        public static int D = 2131361826;
        public static int E = 2131361827;
        public static int F = 2131361828;
        public static int G = 2131361829;
        public static int H = 2131361830;
        public static int I = 2131361831;
        public static int J = 2131361834;
        public static int K = 2131361835;
        public static int L = 2131361836;
        public static int M = 2131361838;
        public static int N = 2131361839;
        /**
         * O is 2131361855, sixteen above N, the widest gap in Menu. O to Q then run consecutively,
         * and single numbers are skipped again before R and before S.
         */
        public static int O = 2131361855;
        public static int P = 2131361856;
        public static int Q = 2131361857;
        public static int R = 2131361859;
        public static int S = 2131361861;
        public static int T = 2131361862;
        public static int U = 2131361863;
        public static int V = 2131361864;
        public static int W = 2131361865;
        public static int X = 2131361866;
        public static int Y = 2131361867;
        public static int Z = 2131361868;
        /**
         * Lowest Menu value. a through o run without a gap to 2131361806.
         */
        public static int a = 2131361792;
        public static int a0 = 2131361869;
        public static int b = 2131361793;
        public static int b0 = 2131361870;
        public static int c = 2131361794;
        public static int c0 = 2131361871;
        public static int d = 2131361795;
        public static int d0 = 2131361872;
        public static int e = 2131361796;
        public static int e0 = 2131361873;
        public static int f = 2131361797;
        public static int f0 = 2131361874;
        public static int g = 2131361798;
        public static int g0 = 2131361875;
        public static int h = 2131361799;
        public static int h0 = 2131361876;
        public static int i = 2131361800;
        public static int i0 = 2131361877;
        public static int j = 2131361801;
        public static int j0 = 2131361878;
        public static int k = 2131361802;
        public static int k0 = 2131361879;
        public static int l = 2131361803;
        public static int l0 = 2131361880;
        public static int m = 2131361804;
        public static int m0 = 2131361881;
        public static int n = 2131361805;
        public static int n0 = 2131361882;
        public static int o = 2131361806;
        public static int o0 = 2131361883;
        /**
         * p is 2131361808 while o is 2131361806, skipping one number.
         */
        public static int p = 2131361808;
        public static int p0 = 2131361884;
        public static int q = 2131361809;
        /**
         * q0 is 2131361888 while p0 is 2131361884, so three numbers in between have no field. r0
         * follows at 2131361889 as the top of Menu.
         */
        public static int q0 = 2131361888;
        /**
         * r is 2131361814, four numbers past q's 2131361809. r to z then run consecutively into A
         * at 2131361823.
         */
        public static int r = 2131361814;
        public static int r0 = 2131361889;
        public static int s = 2131361815;
        public static int t = 2131361816;
        public static int u = 2131361817;
        public static int v = 2131361818;
        public static int w = 2131361819;
        public static int x = 2131361820;
        public static int y = 2131361821;
        public static int z = 2131361822;
    }

    /**
     * 420 fields from 2131165184 (a) to 2131165620 (d7). Values climb by exactly one along the
     * naming order from a through z5. Then five gaps, from just before A5 to just before S5, leave
     * 17 numbers without a field, and S5 to d7 run without a gap again. Only a to d carry a suffix
     * 7.
     */
    public static final class Str {

        private Str() {}

        public static int A = 2131165210;
        public static int A0 = 2131165262;
        public static int A1 = 2131165314;
        public static int A2 = 2131165366;
        public static int A3 = 2131165418;
        public static int A4 = 2131165470;
        /**
         * A5 is 2131165523, one past the number after z5, which has no field.
         */
        public static int A5 = 2131165523;
        public static int A6 = 2131165591;
        public static int B = 2131165211;
        public static int B0 = 2131165263;
        public static int B1 = 2131165315;
        public static int B2 = 2131165367;
        public static int B3 = 2131165419;
        public static int B4 = 2131165471;
        public static int B5 = 2131165524;
        public static int B6 = 2131165592;
        public static int C = 2131165212;
        public static int C0 = 2131165264;
        public static int C1 = 2131165316;
        public static int C2 = 2131165368;
        public static int C3 = 2131165420;
        public static int C4 = 2131165472;
        public static int C5 = 2131165525;
        public static int C6 = 2131165593;
        public static int D = 2131165213;
        public static int D0 = 2131165265;
        public static int D1 = 2131165317;
        public static int D2 = 2131165369;
        public static int D3 = 2131165421;
        public static int D4 = 2131165473;
        public static int D5 = 2131165526;
        public static int D6 = 2131165594;
        public static int E = 2131165214;
        public static int E0 = 2131165266;
        public static int E1 = 2131165318;
        public static int E2 = 2131165370;
        public static int E3 = 2131165422;
        public static int E4 = 2131165474;
        public static int E5 = 2131165527;
        public static int E6 = 2131165595;
        public static int F = 2131165215;
        public static int F0 = 2131165267;
        public static int F1 = 2131165319;
        public static int F2 = 2131165371;
        public static int F3 = 2131165423;
        public static int F4 = 2131165475;
        /**
         * F5 is 2131165529 while E5 is 2131165527, skipping one number.
         */
        public static int F5 = 2131165529;
        public static int F6 = 2131165596;
        public static int G = 2131165216;
        public static int G0 = 2131165268;
        public static int G1 = 2131165320;
        public static int G2 = 2131165372;
        public static int G3 = 2131165424;
        public static int G4 = 2131165476;
        public static int G5 = 2131165530;
        public static int G6 = 2131165597;
        public static int H = 2131165217;
        public static int H0 = 2131165269;
        public static int H1 = 2131165321;
        public static int H2 = 2131165373;
        public static int H3 = 2131165425;
        public static int H4 = 2131165477;
        public static int H5 = 2131165531;
        public static int H6 = 2131165598;
        public static int I = 2131165218;
        public static int I0 = 2131165270;
        public static int I1 = 2131165322;
        public static int I2 = 2131165374;
        public static int I3 = 2131165426;
        public static int I4 = 2131165478;
        public static int I5 = 2131165532;
        public static int I6 = 2131165599;
        public static int J = 2131165219;
        public static int J0 = 2131165271;
        public static int J1 = 2131165323;
        public static int J2 = 2131165375;
        public static int J3 = 2131165427;
        public static int J4 = 2131165479;
        public static int J5 = 2131165533;
        public static int J6 = 2131165600;
        public static int K = 2131165220;
        public static int K0 = 2131165272;
        public static int K1 = 2131165324;
        public static int K2 = 2131165376;
        public static int K3 = 2131165428;
        public static int K4 = 2131165480;
        public static int K5 = 2131165534;
        public static int K6 = 2131165601;
        public static int L = 2131165221;
        public static int L0 = 2131165273;
        public static int L1 = 2131165325;
        public static int L2 = 2131165377;
        public static int L3 = 2131165429;
        public static int L4 = 2131165481;
        /**
         * L5 is 2131165537 while K5 is 2131165534, so two numbers in between have no field.
         */
        public static int L5 = 2131165537;
        public static int L6 = 2131165602;
        public static int M = 2131165222;
        public static int M0 = 2131165274;
        public static int M1 = 2131165326;
        public static int M2 = 2131165378;
        public static int M3 = 2131165430;
        public static int M4 = 2131165482;
        public static int M5 = 2131165538;
        public static int M6 = 2131165603;
        public static int N = 2131165223;
        public static int N0 = 2131165275;
        public static int N1 = 2131165327;
        public static int N2 = 2131165379;
        public static int N3 = 2131165431;
        public static int N4 = 2131165483;
        public static int N5 = 2131165539;
        public static int N6 = 2131165604;
        public static int O = 2131165224;
        public static int O0 = 2131165276;
        public static int O1 = 2131165328;
        public static int O2 = 2131165380;
        public static int O3 = 2131165432;
        public static int O4 = 2131165484;
        public static int O5 = 2131165540;
        public static int O6 = 2131165605;
        public static int P = 2131165225;
        public static int P0 = 2131165277;
        public static int P1 = 2131165329;
        public static int P2 = 2131165381;
        public static int P3 = 2131165433;
        public static int P4 = 2131165485;
        public static int P5 = 2131165541;
        public static int P6 = 2131165606;
        public static int Q = 2131165226;
        public static int Q0 = 2131165278;
        public static int Q1 = 2131165330;
        public static int Q2 = 2131165382;
        public static int Q3 = 2131165434;
        public static int Q4 = 2131165486;
        public static int Q5 = 2131165542;
        public static int Q6 = 2131165607;
        public static int R = 2131165227;
        public static int R0 = 2131165279;
        public static int R1 = 2131165331;
        public static int R2 = 2131165383;
        public static int R3 = 2131165435;
        public static int R4 = 2131165487;
        /**
         * R5 is 2131165555, thirteen above Q5's 2131165542, the widest gap in Str: twelve numbers
         * between them have no field.
         */
        public static int R5 = 2131165555;
        public static int R6 = 2131165608;
        public static int S = 2131165228;
        public static int S0 = 2131165280;
        public static int S1 = 2131165332;
        public static int S2 = 2131165384;
        public static int S3 = 2131165436;
        public static int S4 = 2131165488;
        /**
         * S5 is 2131165557, skipping one number after R5. From here to d7 the values rise by
         * exactly one per field.
         */
        public static int S5 = 2131165557;
        public static int S6 = 2131165609;
        public static int T = 2131165229;
        public static int T0 = 2131165281;
        public static int T1 = 2131165333;
        public static int T2 = 2131165385;
        public static int T3 = 2131165437;
        public static int T4 = 2131165489;
        public static int T5 = 2131165558;
        public static int T6 = 2131165610;
        public static int U = 2131165230;
        public static int U0 = 2131165282;
        public static int U1 = 2131165334;
        public static int U2 = 2131165386;
        public static int U3 = 2131165438;
        public static int U4 = 2131165490;
        public static int U5 = 2131165559;
        public static int U6 = 2131165611;
        public static int V = 2131165231;
        public static int V0 = 2131165283;
        public static int V1 = 2131165335;
        public static int V2 = 2131165387;
        public static int V3 = 2131165439;
        public static int V4 = 2131165491;
        public static int V5 = 2131165560;
        public static int V6 = 2131165612;
        public static int W = 2131165232;
        public static int W0 = 2131165284;
        public static int W1 = 2131165336;
        public static int W2 = 2131165388;
        public static int W3 = 2131165440;
        public static int W4 = 2131165492;
        public static int W5 = 2131165561;
        public static int W6 = 2131165613;
        public static int X = 2131165233;
        public static int X0 = 2131165285;
        public static int X1 = 2131165337;
        public static int X2 = 2131165389;
        public static int X3 = 2131165441;
        public static int X4 = 2131165493;
        public static int X5 = 2131165562;
        public static int X6 = 2131165614;
        public static int Y = 2131165234;
        public static int Y0 = 2131165286;
        public static int Y1 = 2131165338;
        public static int Y2 = 2131165390;
        public static int Y3 = 2131165442;
        public static int Y4 = 2131165494;
        public static int Y5 = 2131165563;
        public static int Y6 = 2131165615;
        public static int Z = 2131165235;
        public static int Z0 = 2131165287;
        public static int Z1 = 2131165339;
        public static int Z2 = 2131165391;
        public static int Z3 = 2131165443;
        public static int Z4 = 2131165495;
        public static int Z5 = 2131165564;
        public static int Z6 = 2131165616;
        /**
         * Lowest Str value. a through z5 run as one unbroken sequence up to 2131165521.
         */
        public static int a = 2131165184;
        public static int a0 = 2131165236;
        public static int a1 = 2131165288;
        public static int a2 = 2131165340;
        public static int a3 = 2131165392;
        public static int a4 = 2131165444;
        public static int a5 = 2131165496;
        public static int a6 = 2131165565;
        /**
         * a7 to d7 close the band at 2131165617 to 2131165620; no other letter reaches suffix 7.
         */
        public static int a7 = 2131165617;
        public static int b = 2131165185;
        public static int b0 = 2131165237;
        public static int b1 = 2131165289;
        public static int b2 = 2131165341;
        public static int b3 = 2131165393;
        public static int b4 = 2131165445;
        public static int b5 = 2131165497;
        public static int b6 = 2131165566;
        public static int b7 = 2131165618;
        public static int c = 2131165186;
        public static int c0 = 2131165238;
        public static int c1 = 2131165290;
        public static int c2 = 2131165342;
        public static int c3 = 2131165394;
        public static int c4 = 2131165446;
        public static int c5 = 2131165498;
        public static int c6 = 2131165567;
        public static int c7 = 2131165619;
        public static int d = 2131165187;
        public static int d0 = 2131165239;
        public static int d1 = 2131165291;
        public static int d2 = 2131165343;
        public static int d3 = 2131165395;
        public static int d4 = 2131165447;
        public static int d5 = 2131165499;
        public static int d6 = 2131165568;
        public static int d7 = 2131165620;
        public static int e = 2131165188;
        public static int e0 = 2131165240;
        public static int e1 = 2131165292;
        public static int e2 = 2131165344;
        public static int e3 = 2131165396;
        public static int e4 = 2131165448;
        public static int e5 = 2131165500;
        public static int e6 = 2131165569;
        public static int f = 2131165189;
        public static int f0 = 2131165241;
        public static int f1 = 2131165293;
        public static int f2 = 2131165345;
        public static int f3 = 2131165397;
        public static int f4 = 2131165449;
        public static int f5 = 2131165501;
        public static int f6 = 2131165570;
        public static int g = 2131165190;
        public static int g0 = 2131165242;
        public static int g1 = 2131165294;
        public static int g2 = 2131165346;
        public static int g3 = 2131165398;
        public static int g4 = 2131165450;
        public static int g5 = 2131165502;
        public static int g6 = 2131165571;
        public static int h = 2131165191;
        public static int h0 = 2131165243;
        public static int h1 = 2131165295;
        public static int h2 = 2131165347;
        public static int h3 = 2131165399;
        public static int h4 = 2131165451;
        public static int h5 = 2131165503;
        public static int h6 = 2131165572;
        public static int i = 2131165192;
        public static int i0 = 2131165244;
        public static int i1 = 2131165296;
        public static int i2 = 2131165348;
        public static int i3 = 2131165400;
        public static int i4 = 2131165452;
        public static int i5 = 2131165504;
        public static int i6 = 2131165573;
        public static int j = 2131165193;
        public static int j0 = 2131165245;
        public static int j1 = 2131165297;
        public static int j2 = 2131165349;
        public static int j3 = 2131165401;
        public static int j4 = 2131165453;
        public static int j5 = 2131165505;
        public static int j6 = 2131165574;
        public static int k = 2131165194;
        public static int k0 = 2131165246;
        public static int k1 = 2131165298;
        public static int k2 = 2131165350;
        public static int k3 = 2131165402;
        public static int k4 = 2131165454;
        public static int k5 = 2131165506;
        public static int k6 = 2131165575;
        public static int l = 2131165195;
        public static int l0 = 2131165247;
        public static int l1 = 2131165299;
        public static int l2 = 2131165351;
        public static int l3 = 2131165403;
        public static int l4 = 2131165455;
        public static int l5 = 2131165507;
        public static int l6 = 2131165576;
        public static int m = 2131165196;
        public static int m0 = 2131165248;
        public static int m1 = 2131165300;
        public static int m2 = 2131165352;
        public static int m3 = 2131165404;
        public static int m4 = 2131165456;
        public static int m5 = 2131165508;
        public static int m6 = 2131165577;
        public static int n = 2131165197;
        public static int n0 = 2131165249;
        public static int n1 = 2131165301;
        public static int n2 = 2131165353;
        public static int n3 = 2131165405;
        public static int n4 = 2131165457;
        public static int n5 = 2131165509;
        public static int n6 = 2131165578;
        public static int o = 2131165198;
        public static int o0 = 2131165250;
        public static int o1 = 2131165302;
        public static int o2 = 2131165354;
        public static int o3 = 2131165406;
        public static int o4 = 2131165458;
        public static int o5 = 2131165510;
        public static int o6 = 2131165579;
        public static int p = 2131165199;
        public static int p0 = 2131165251;
        public static int p1 = 2131165303;
        public static int p2 = 2131165355;
        public static int p3 = 2131165407;
        public static int p4 = 2131165459;
        public static int p5 = 2131165511;
        public static int p6 = 2131165580;
        public static int q = 2131165200;
        public static int q0 = 2131165252;
        public static int q1 = 2131165304;
        public static int q2 = 2131165356;
        public static int q3 = 2131165408;
        public static int q4 = 2131165460;
        public static int q5 = 2131165512;
        public static int q6 = 2131165581;
        public static int r = 2131165201;
        public static int r0 = 2131165253;
        public static int r1 = 2131165305;
        public static int r2 = 2131165357;
        public static int r3 = 2131165409;
        public static int r4 = 2131165461;
        public static int r5 = 2131165513;
        public static int r6 = 2131165582;
        public static int s = 2131165202;
        public static int s0 = 2131165254;
        public static int s1 = 2131165306;
        public static int s2 = 2131165358;
        public static int s3 = 2131165410;
        public static int s4 = 2131165462;
        public static int s5 = 2131165514;
        public static int s6 = 2131165583;
        public static int t = 2131165203;
        public static int t0 = 2131165255;
        public static int t1 = 2131165307;
        public static int t2 = 2131165359;
        public static int t3 = 2131165411;
        public static int t4 = 2131165463;
        public static int t5 = 2131165515;
        public static int t6 = 2131165584;
        public static int u = 2131165204;
        public static int u0 = 2131165256;
        public static int u1 = 2131165308;
        public static int u2 = 2131165360;
        public static int u3 = 2131165412;
        public static int u4 = 2131165464;
        public static int u5 = 2131165516;
        public static int u6 = 2131165585;
        public static int v = 2131165205;
        public static int v0 = 2131165257;
        public static int v1 = 2131165309;
        public static int v2 = 2131165361;
        public static int v3 = 2131165413;
        public static int v4 = 2131165465;
        public static int v5 = 2131165517;
        public static int v6 = 2131165586;
        public static int w = 2131165206;
        public static int w0 = 2131165258;
        public static int w1 = 2131165310;
        public static int w2 = 2131165362;
        public static int w3 = 2131165414;
        public static int w4 = 2131165466;
        public static int w5 = 2131165518;
        public static int w6 = 2131165587;
        public static int x = 2131165207;
        public static int x0 = 2131165259;
        public static int x1 = 2131165311;
        public static int x2 = 2131165363;
        public static int x3 = 2131165415;
        public static int x4 = 2131165467;
        public static int x5 = 2131165519;
        public static int x6 = 2131165588;
        public static int y = 2131165208;
        public static int y0 = 2131165260;
        public static int y1 = 2131165312;
        public static int y2 = 2131165364;
        public static int y3 = 2131165416;
        public static int y4 = 2131165468;
        public static int y5 = 2131165520;
        public static int y6 = 2131165589;
        public static int z = 2131165209;
        public static int z0 = 2131165261;
        public static int z1 = 2131165313;
        public static int z2 = 2131165365;
        public static int z3 = 2131165417;
        public static int z4 = 2131165469;
        public static int z5 = 2131165521;
        public static int z6 = 2131165590;
    }

    /**
     * 291 fields from 2131230720 (a) to 2131231135 (E4). That span holds 416 numbers, so at least
     * 125 have no field. Uppercase A to E and every lowercase letter reach suffix 4, while F to Z
     * stop at 3, which is why E4 rather than Z4 holds the top value.
     */
    public static final class Id {

        private Id() {}

        public static int A = 2131230794;
        public static int A0 = 2131230861;
        public static int A1 = 2131230941;
        public static int A2 = 2131231000;
        public static int A3 = 2131231054;
        public static int A4 = 2131231131;
        public static int B = 2131230795;
        public static int B0 = 2131230869;
        public static int B1 = 2131230944;
        public static int B2 = 2131231001;
        public static int B3 = 2131231055;
        public static int B4 = 2131231132;
        public static int C = 2131230796;
        public static int C0 = 2131230870;
        public static int C1 = 2131230945;
        public static int C2 = 2131231002;
        public static int C3 = 2131231056;
        public static int C4 = 2131231133;
        /**
         * D is 2131230798 while C is 2131230796, skipping one number.
         */
        public static int D = 2131230798;
        public static int D0 = 2131230871;
        public static int D1 = 2131230946;
        public static int D2 = 2131231003;
        public static int D3 = 2131231057;
        public static int D4 = 2131231134;
        public static int E = 2131230799;
        public static int E0 = 2131230872;
        public static int E1 = 2131230947;
        public static int E2 = 2131231004;
        public static int E3 = 2131231058;
        public static int E4 = 2131231135;
        public static int F = 2131230800;
        public static int F0 = 2131230873;
        public static int F1 = 2131230948;
        public static int F2 = 2131231005;
        public static int F3 = 2131231059;
        public static int G = 2131230801;
        public static int G0 = 2131230875;
        public static int G1 = 2131230949;
        public static int G2 = 2131231006;
        public static int G3 = 2131231060;
        public static int H = 2131230802;
        public static int H0 = 2131230876;
        public static int H1 = 2131230951;
        public static int H2 = 2131231007;
        public static int H3 = 2131231061;
        public static int I = 2131230803;
        public static int I0 = 2131230878;
        public static int I1 = 2131230952;
        public static int I2 = 2131231008;
        public static int I3 = 2131231062;
        public static int J = 2131230806;
        public static int J0 = 2131230880;
        public static int J1 = 2131230953;
        public static int J2 = 2131231009;
        public static int J3 = 2131231063;
        public static int K = 2131230807;
        public static int K0 = 2131230882;
        public static int K1 = 2131230956;
        public static int K2 = 2131231010;
        public static int K3 = 2131231064;
        public static int L = 2131230808;
        public static int L0 = 2131230886;
        public static int L1 = 2131230959;
        public static int L2 = 2131231011;
        public static int L3 = 2131231065;
        public static int M = 2131230809;
        public static int M0 = 2131230887;
        public static int M1 = 2131230960;
        public static int M2 = 2131231012;
        public static int M3 = 2131231066;
        public static int N = 2131230810;
        public static int N0 = 2131230888;
        public static int N1 = 2131230961;
        public static int N2 = 2131231013;
        public static int N3 = 2131231067;
        public static int O = 2131230811;
        public static int O0 = 2131230889;
        public static int O1 = 2131230962;
        public static int O2 = 2131231014;
        public static int O3 = 2131231068;
        public static int P = 2131230812;
        public static int P0 = 2131230891;
        public static int P1 = 2131230963;
        public static int P2 = 2131231015;
        public static int P3 = 2131231069;
        public static int Q = 2131230813;
        public static int Q0 = 2131230892;
        public static int Q1 = 2131230964;
        public static int Q2 = 2131231016;
        public static int Q3 = 2131231070;
        public static int R = 2131230814;
        public static int R0 = 2131230895;
        public static int R1 = 2131230965;
        public static int R2 = 2131231017;
        public static int R3 = 2131231071;
        public static int S = 2131230815;
        public static int S0 = 2131230896;
        public static int S1 = 2131230966;
        public static int S2 = 2131231018;
        public static int S3 = 2131231072;
        public static int T = 2131230816;
        public static int T0 = 2131230897;
        public static int T1 = 2131230967;
        public static int T2 = 2131231019;
        public static int T3 = 2131231073;
        public static int U = 2131230817;
        public static int U0 = 2131230898;
        public static int U1 = 2131230968;
        public static int U2 = 2131231020;
        /**
         * U3 is 2131231089, sixteen above T3's 2131231073, so fifteen numbers in between have no
         * field.
         */
        public static int U3 = 2131231089;
        public static int V = 2131230818;
        public static int V0 = 2131230899;
        public static int V1 = 2131230969;
        public static int V2 = 2131231021;
        public static int V3 = 2131231090;
        public static int W = 2131230819;
        public static int W0 = 2131230900;
        public static int W1 = 2131230970;
        public static int W2 = 2131231022;
        public static int W3 = 2131231092;
        public static int X = 2131230820;
        public static int X0 = 2131230903;
        public static int X1 = 2131230971;
        public static int X2 = 2131231023;
        public static int X3 = 2131231093;
        public static int Y = 2131230821;
        public static int Y0 = 2131230905;
        public static int Y1 = 2131230972;
        public static int Y2 = 2131231024;
        public static int Y3 = 2131231094;
        public static int Z = 2131230822;
        public static int Z0 = 2131230906;
        public static int Z1 = 2131230973;
        public static int Z2 = 2131231025;
        public static int Z3 = 2131231095;
        /**
         * Lowest Id value. a to e run consecutively to 2131230724 before the first skipped number.
         */
        public static int a = 2131230720;
        public static int a0 = 2131230823;
        public static int a1 = 2131230907;
        public static int a2 = 2131230974;
        public static int a3 = 2131231026;
        public static int a4 = 2131231096;
        public static int b = 2131230721;
        public static int b0 = 2131230825;
        public static int b1 = 2131230908;
        public static int b2 = 2131230975;
        public static int b3 = 2131231027;
        public static int b4 = 2131231097;
        public static int c = 2131230722;
        public static int c0 = 2131230829;
        public static int c1 = 2131230909;
        public static int c2 = 2131230976;
        public static int c3 = 2131231028;
        public static int c4 = 2131231098;
        public static int d = 2131230723;
        public static int d0 = 2131230830;
        public static int d1 = 2131230910;
        public static int d2 = 2131230977;
        public static int d3 = 2131231029;
        public static int d4 = 2131231099;
        public static int e = 2131230724;
        public static int e0 = 2131230834;
        public static int e1 = 2131230911;
        public static int e2 = 2131230978;
        public static int e3 = 2131231030;
        public static int e4 = 2131231100;
        /**
         * f is 2131230726 while e is 2131230724, skipping one number.
         */
        public static int f = 2131230726;
        public static int f0 = 2131230835;
        public static int f1 = 2131230912;
        public static int f2 = 2131230979;
        public static int f3 = 2131231031;
        public static int f4 = 2131231101;
        public static int g = 2131230727;
        public static int g0 = 2131230836;
        public static int g1 = 2131230913;
        public static int g2 = 2131230980;
        public static int g3 = 2131231032;
        public static int g4 = 2131231104;
        public static int h = 2131230728;
        public static int h0 = 2131230837;
        public static int h1 = 2131230914;
        public static int h2 = 2131230981;
        public static int h3 = 2131231033;
        public static int h4 = 2131231105;
        public static int i = 2131230729;
        public static int i0 = 2131230838;
        public static int i1 = 2131230916;
        public static int i2 = 2131230982;
        public static int i3 = 2131231036;
        public static int i4 = 2131231108;
        public static int j = 2131230730;
        public static int j0 = 2131230839;
        public static int j1 = 2131230917;
        public static int j2 = 2131230983;
        public static int j3 = 2131231037;
        public static int j4 = 2131231109;
        public static int k = 2131230731;
        public static int k0 = 2131230844;
        public static int k1 = 2131230918;
        public static int k2 = 2131230984;
        public static int k3 = 2131231038;
        public static int k4 = 2131231110;
        public static int l = 2131230732;
        public static int l0 = 2131230845;
        public static int l1 = 2131230919;
        public static int l2 = 2131230985;
        public static int l3 = 2131231039;
        public static int l4 = 2131231111;
        public static int m = 2131230733;
        public static int m0 = 2131230846;
        public static int m1 = 2131230920;
        public static int m2 = 2131230986;
        public static int m3 = 2131231040;
        public static int m4 = 2131231112;
        public static int n = 2131230734;
        public static int n0 = 2131230847;
        public static int n1 = 2131230921;
        public static int n2 = 2131230987;
        public static int n3 = 2131231041;
        public static int n4 = 2131231113;
        public static int o = 2131230735;
        public static int o0 = 2131230848;
        public static int o1 = 2131230922;
        public static int o2 = 2131230988;
        public static int o3 = 2131231042;
        public static int o4 = 2131231115;
        public static int p = 2131230736;
        public static int p0 = 2131230849;
        public static int p1 = 2131230923;
        public static int p2 = 2131230989;
        public static int p3 = 2131231043;
        public static int p4 = 2131231120;
        /**
         * q is 2131230783 while p is 2131230736, the widest gap in Id: 46 numbers between them
         * have no field.
         */
        public static int q = 2131230783;
        public static int q0 = 2131230850;
        public static int q1 = 2131230924;
        public static int q2 = 2131230990;
        public static int q3 = 2131231044;
        public static int q4 = 2131231121;
        public static int r = 2131230784;
        public static int r0 = 2131230851;
        public static int r1 = 2131230925;
        public static int r2 = 2131230991;
        public static int r3 = 2131231045;
        public static int r4 = 2131231122;
        public static int s = 2131230786;
        public static int s0 = 2131230852;
        public static int s1 = 2131230926;
        public static int s2 = 2131230992;
        public static int s3 = 2131231046;
        public static int s4 = 2131231123;
        public static int t = 2131230787;
        public static int t0 = 2131230853;
        public static int t1 = 2131230927;
        public static int t2 = 2131230993;
        public static int t3 = 2131231047;
        public static int t4 = 2131231124;
        public static int u = 2131230788;
        public static int u0 = 2131230854;
        public static int u1 = 2131230928;
        public static int u2 = 2131230994;
        public static int u3 = 2131231048;
        public static int u4 = 2131231125;
        public static int v = 2131230789;
        public static int v0 = 2131230856;
        public static int v1 = 2131230930;
        public static int v2 = 2131230995;
        public static int v3 = 2131231049;
        public static int v4 = 2131231126;
        public static int w = 2131230790;
        public static int w0 = 2131230857;
        public static int w1 = 2131230931;
        public static int w2 = 2131230996;
        public static int w3 = 2131231050;
        public static int w4 = 2131231127;
        public static int x = 2131230791;
        public static int x0 = 2131230858;
        public static int x1 = 2131230937;
        public static int x2 = 2131230997;
        public static int x3 = 2131231051;
        public static int x4 = 2131231128;
        public static int y = 2131230792;
        public static int y0 = 2131230859;
        public static int y1 = 2131230938;
        public static int y2 = 2131230998;
        public static int y3 = 2131231052;
        public static int y4 = 2131231129;
        public static int z = 2131230793;
        public static int z0 = 2131230860;
        public static int z1 = 2131230939;
        public static int z2 = 2131230999;
        public static int z3 = 2131231053;
        public static int z4 = 2131231130;
    }

    /**
     * 252 fields from 2131492864 (a) to 2131493123 (R3). That span holds 260 numbers, so eight
     * have no field: one before l0, two before t0, one before X1, one before O2 and three before
     * Q3. Uppercase S to Z stop at suffix 2 while the others reach 3, so R3 holds the top value.
     */
    public static final class Style {

        private Style() {}

        public static int A = 2131492890;
        public static int A0 = 2131492945;
        public static int A1 = 2131492997;
        public static int A2 = 2131493050;
        public static int A3 = 2131493103;
        public static int B = 2131492891;
        public static int B0 = 2131492946;
        public static int B1 = 2131492998;
        public static int B2 = 2131493051;
        public static int B3 = 2131493104;
        public static int C = 2131492892;
        public static int C0 = 2131492947;
        public static int C1 = 2131492999;
        public static int C2 = 2131493052;
        public static int C3 = 2131493105;
        public static int D = 2131492893;
        public static int D0 = 2131492948;
        public static int D1 = 2131493000;
        public static int D2 = 2131493053;
        public static int D3 = 2131493106;
        public static int E = 2131492894;
        public static int E0 = 2131492949;
        public static int E1 = 2131493001;
        public static int E2 = 2131493054;
        public static int E3 = 2131493107;
        public static int F = 2131492895;
        public static int F0 = 2131492950;
        public static int F1 = 2131493002;
        public static int F2 = 2131493055;
        public static int F3 = 2131493108;
        public static int G = 2131492896;
        public static int G0 = 2131492951;
        public static int G1 = 2131493003;
        public static int G2 = 2131493056;
        public static int G3 = 2131493109;
        public static int H = 2131492897;
        public static int H0 = 2131492952;
        public static int H1 = 2131493004;
        public static int H2 = 2131493057;
        public static int H3 = 2131493110;
        public static int I = 2131492898;
        public static int I0 = 2131492953;
        public static int I1 = 2131493005;
        public static int I2 = 2131493058;
        public static int I3 = 2131493111;
        public static int J = 2131492899;
        public static int J0 = 2131492954;
        public static int J1 = 2131493006;
        public static int J2 = 2131493059;
        public static int J3 = 2131493112;
        public static int K = 2131492900;
        public static int K0 = 2131492955;
        public static int K1 = 2131493007;
        public static int K2 = 2131493060;
        public static int K3 = 2131493113;
        public static int L = 2131492901;
        public static int L0 = 2131492956;
        public static int L1 = 2131493008;
        public static int L2 = 2131493061;
        public static int L3 = 2131493114;
        public static int M = 2131492902;
        public static int M0 = 2131492957;
        public static int M1 = 2131493009;
        public static int M2 = 2131493062;
        public static int M3 = 2131493115;
        public static int N = 2131492903;
        public static int N0 = 2131492958;
        public static int N1 = 2131493010;
        public static int N2 = 2131493063;
        public static int N3 = 2131493116;
        public static int O = 2131492904;
        public static int O0 = 2131492959;
        public static int O1 = 2131493011;
        /**
         * O2 is 2131493065 while N2 is 2131493063, skipping one number.
         */
        public static int O2 = 2131493065;
        public static int O3 = 2131493117;
        public static int P = 2131492905;
        public static int P0 = 2131492960;
        public static int P1 = 2131493012;
        public static int P2 = 2131493066;
        public static int P3 = 2131493118;
        public static int Q = 2131492906;
        public static int Q0 = 2131492961;
        public static int Q1 = 2131493013;
        public static int Q2 = 2131493067;
        /**
         * Q3 is 2131493122 while P3 is 2131493118, so three numbers in between have no field. Q3
         * and R3 are the last two values in Style.
         */
        public static int Q3 = 2131493122;
        public static int R = 2131492907;
        public static int R0 = 2131492962;
        public static int R1 = 2131493014;
        public static int R2 = 2131493068;
        public static int R3 = 2131493123;
        public static int S = 2131492908;
        public static int S0 = 2131492963;
        public static int S1 = 2131493015;
        public static int S2 = 2131493069;
        public static int T = 2131492909;
        public static int T0 = 2131492964;
        public static int T1 = 2131493016;
        public static int T2 = 2131493070;
        public static int U = 2131492910;
        public static int U0 = 2131492965;
        public static int U1 = 2131493017;
        public static int U2 = 2131493071;
        public static int V = 2131492911;
        public static int V0 = 2131492966;
        public static int V1 = 2131493018;
        public static int V2 = 2131493072;
        public static int W = 2131492912;
        public static int W0 = 2131492967;
        public static int W1 = 2131493019;
        public static int W2 = 2131493073;
        public static int X = 2131492913;
        public static int X0 = 2131492968;
        /**
         * X1 is 2131493021 while W1 is 2131493019, skipping one number.
         */
        public static int X1 = 2131493021;
        public static int X2 = 2131493074;
        public static int Y = 2131492914;
        public static int Y0 = 2131492969;
        public static int Y1 = 2131493022;
        public static int Y2 = 2131493075;
        public static int Z = 2131492915;
        public static int Z0 = 2131492970;
        public static int Z1 = 2131493023;
        public static int Z2 = 2131493076;
        /**
         * Lowest Style value. a through k0 run without a gap to 2131492926.
         */
        public static int a = 2131492864;
        public static int a0 = 2131492916;
        public static int a1 = 2131492971;
        public static int a2 = 2131493024;
        public static int a3 = 2131493077;
        public static int b = 2131492865;
        public static int b0 = 2131492917;
        public static int b1 = 2131492972;
        public static int b2 = 2131493025;
        public static int b3 = 2131493078;
        public static int c = 2131492866;
        public static int c0 = 2131492918;
        public static int c1 = 2131492973;
        public static int c2 = 2131493026;
        public static int c3 = 2131493079;
        public static int d = 2131492867;
        public static int d0 = 2131492919;
        public static int d1 = 2131492974;
        public static int d2 = 2131493027;
        public static int d3 = 2131493080;
        public static int e = 2131492868;
        public static int e0 = 2131492920;
        public static int e1 = 2131492975;
        public static int e2 = 2131493028;
        public static int e3 = 2131493081;
        public static int f = 2131492869;
        public static int f0 = 2131492921;
        public static int f1 = 2131492976;
        public static int f2 = 2131493029;
        public static int f3 = 2131493082;
        public static int g = 2131492870;
        public static int g0 = 2131492922;
        public static int g1 = 2131492977;
        public static int g2 = 2131493030;
        public static int g3 = 2131493083;
        public static int h = 2131492871;
        public static int h0 = 2131492923;
        public static int h1 = 2131492978;
        public static int h2 = 2131493031;
        public static int h3 = 2131493084;
        public static int i = 2131492872;
        public static int i0 = 2131492924;
        public static int i1 = 2131492979;
        public static int i2 = 2131493032;
        public static int i3 = 2131493085;
        public static int j = 2131492873;
        public static int j0 = 2131492925;
        public static int j1 = 2131492980;
        public static int j2 = 2131493033;
        public static int j3 = 2131493086;
        public static int k = 2131492874;
        public static int k0 = 2131492926;
        public static int k1 = 2131492981;
        public static int k2 = 2131493034;
        public static int k3 = 2131493087;
        public static int l = 2131492875;
        /**
         * l0 is 2131492928 while k0 is 2131492926, skipping one number.
         */
        public static int l0 = 2131492928;
        public static int l1 = 2131492982;
        public static int l2 = 2131493035;
        public static int l3 = 2131493088;
        public static int m = 2131492876;
        public static int m0 = 2131492929;
        public static int m1 = 2131492983;
        public static int m2 = 2131493036;
        public static int m3 = 2131493089;
        public static int n = 2131492877;
        public static int n0 = 2131492930;
        public static int n1 = 2131492984;
        public static int n2 = 2131493037;
        public static int n3 = 2131493090;
        public static int o = 2131492878;
        public static int o0 = 2131492931;
        public static int o1 = 2131492985;
        public static int o2 = 2131493038;
        public static int o3 = 2131493091;
        public static int p = 2131492879;
        public static int p0 = 2131492932;
        public static int p1 = 2131492986;
        public static int p2 = 2131493039;
        public static int p3 = 2131493092;
        public static int q = 2131492880;
        public static int q0 = 2131492933;
        public static int q1 = 2131492987;
        public static int q2 = 2131493040;
        public static int q3 = 2131493093;
        public static int r = 2131492881;
        public static int r0 = 2131492934;
        public static int r1 = 2131492988;
        public static int r2 = 2131493041;
        public static int r3 = 2131493094;
        public static int s = 2131492882;
        public static int s0 = 2131492935;
        public static int s1 = 2131492989;
        public static int s2 = 2131493042;
        public static int s3 = 2131493095;
        public static int t = 2131492883;
        /**
         * t0 is 2131492938 while s0 is 2131492935, so two numbers in between have no field.
         */
        public static int t0 = 2131492938;
        public static int t1 = 2131492990;
        public static int t2 = 2131493043;
        public static int t3 = 2131493096;
        public static int u = 2131492884;
        public static int u0 = 2131492939;
        public static int u1 = 2131492991;
        public static int u2 = 2131493044;
        public static int u3 = 2131493097;
        public static int v = 2131492885;
        public static int v0 = 2131492940;
        public static int v1 = 2131492992;
        public static int v2 = 2131493045;
        public static int v3 = 2131493098;
        public static int w = 2131492886;
        public static int w0 = 2131492941;
        public static int w1 = 2131492993;
        public static int w2 = 2131493046;
        public static int w3 = 2131493099;
        public static int x = 2131492887;
        public static int x0 = 2131492942;
        public static int x1 = 2131492994;
        public static int x2 = 2131493047;
        public static int x3 = 2131493100;
        public static int y = 2131492888;
        public static int y0 = 2131492943;
        public static int y1 = 2131492995;
        public static int y2 = 2131493048;
        public static int y3 = 2131493101;
        public static int z = 2131492889;
        public static int z0 = 2131492944;
        public static int z1 = 2131492996;
        public static int z2 = 2131493049;
        public static int z3 = 2131493102;
    }

    /**
     * Each literal int[] here is followed, in the naming order a to z, A to Z, a0 to z0, A0
     * onward, by one int field per array entry holding that entry's position from 0. g has three
     * entries, so h, i and j hold 0, 1 and 2, and g[j] is 2130903274. Position-0 fields have no
     * initializer and take Java's default of 0. An index fits only its own array: with a shorter
     * array it picks an unrelated entry or throws ArrayIndexOutOfBoundsException, as A3 (159)
     * would against k's 30 entries.
     */
    public static final class Styleable {

        private Styleable() {}

        /* The EditDelText attributes (res/values/attrs_viewer.xml). */
        public static int[] EDIT_TEXT_ATTRS = jp.co.welrirel.util.R.styleable.EditDelText;
        /**
         * These eight ints and EDIT_TEXT_ATTRS are read from another package's R.styleable while
         * Styleable is initialized. EDIT_TEXT_ATTRS is an array and so never a compile-time
         * constant, which means initializing Styleable also initializes that other class, and both
         * fields refer to one array object. By the R.styleable naming scheme, a name such as
         * EditDelText_android_inputType is a position inside EditDelText, so these index
         * EDIT_TEXT_ATTRS, not any literal array below.
         */
        public static int INPUT_TYPE = jp.co.welrirel.util.R.styleable.EditDelText_android_inputType;
        public static int MAX_LINES = jp.co.welrirel.util.R.styleable.EditDelText_android_maxLines;
        public static int MAX_LENGTH = jp.co.welrirel.util.R.styleable.EditDelText_android_maxLength;
        public static int TEXT_APPEARANCE = jp.co.welrirel.util.R.styleable.EditDelText_android_textAppearance;
        public static int TEXT = jp.co.welrirel.util.R.styleable.EditDelText_android_text;
        public static int TEXT_COLOR = jp.co.welrirel.util.R.styleable.EditDelText_android_textColor;
        public static int HINT = jp.co.welrirel.util.R.styleable.EditDelText_android_hint;
        public static int HINT_TEXT_COLOR = jp.co.welrirel.util.R.styleable.EditDelText_android_textColorHint;

        /**
         * A is 15, a position inside k, whose index fields run from l at 0 to O at 29.
         * Styleable.k[Styleable.A] is 2130903058 plus 15, that is 2130903073, the same number as
         * Layout.C.
         */
        public static int A = 15;
        /**
         * A0 is 3, a position inside w0, whose index fields run from x0 at 0 through I3 at 167.
         * w0[3] is 2130903043, equal to Layout.d.
         */
        public static int A0 = 3;
        public static int A1 = 55;
        public static int A2 = 107;
        public static int A3 = 159;
        public static int B = 16;
        public static int B0 = 4;
        public static int B1 = 56;
        public static int B2 = 108;
        public static int B3 = 160;
        public static int C = 17;
        public static int C0 = 5;
        public static int C1 = 57;
        public static int C2 = 109;
        public static int C3 = 161;
        public static int D = 18;
        public static int D0 = 6;
        public static int D1 = 58;
        public static int D2 = 110;
        public static int D3 = 162;
        public static int E = 19;
        public static int E0 = 7;
        public static int E1 = 59;
        public static int E2 = 111;
        public static int E3 = 163;
        public static int F = 20;
        public static int F0 = 8;
        public static int F1 = 60;
        public static int F2 = 112;
        public static int F3 = 164;
        public static int G = 21;
        public static int G0 = 9;
        public static int G1 = 61;
        public static int G2 = 113;
        public static int G3 = 165;
        public static int H = 22;
        public static int H0 = 10;
        public static int H1 = 62;
        public static int H2 = 114;
        public static int H3 = 166;
        public static int I = 23;
        public static int I0 = 11;
        public static int I1 = 63;
        public static int I2 = 115;
        /**
         * 167, the last valid position in w0, which has 168 entries. w0[167] is 2130903364, equal
         * to Layout.c4, and reading w0 at 168 would throw ArrayIndexOutOfBoundsException.
         */
        public static int I3 = 167;
        public static int J = 24;
        public static int J0 = 12;
        public static int J1 = 64;
        public static int J2 = 116;
        public static int K = 25;
        public static int K0 = 13;
        public static int K1 = 65;
        public static int K2 = 117;
        /**
         * No initializer, so 0: the single position of J3. Styleable.J3[Styleable.K3] yields
         * 2130903131, equal to Layout.i0.
         */
        public static int K3;
        public static int L = 26;
        public static int L0 = 14;
        public static int L1 = 66;
        public static int L2 = 118;
        public static int M = 27;
        public static int M0 = 15;
        public static int M1 = 67;
        public static int M2 = 119;
        /**
         * Also defaults to 0 and is the only position in L3, whose one entry matches Layout.s0.
         */
        public static int M3;
        public static int N = 28;
        public static int N0 = 16;
        public static int N1 = 68;
        public static int N2 = 120;
        public static int O = 29;
        public static int O0 = 17;
        public static int O1 = 69;
        public static int O2 = 121;
        /**
         * Defaults to 0 and starts the indices for N3, with P3 to T3 at 1 to 5 for its six
         * entries. N3[T3] is 2130903252, matching Layout.k2.
         */
        public static int O3;
        public static int P0 = 18;
        public static int P1 = 70;
        public static int P2 = 122;
        /**
         * P3 is 1, the second position of N3. W3 and f4 also hold 1 for their own arrays, so the
         * number alone does not say which array a position belongs to.
         */
        public static int P3 = 1;
        /**
         * Defaults to 0 and, with R at 1, indexes the two entries of P, which match Layout.W1 and
         * Layout.X1.
         */
        public static int Q;
        public static int Q0 = 19;
        public static int Q1 = 71;
        public static int Q2 = 123;
        public static int Q3 = 2;
        public static int R = 1;
        public static int R0 = 20;
        public static int R1 = 72;
        public static int R2 = 124;
        public static int R3 = 3;
        public static int S0 = 21;
        public static int S1 = 73;
        public static int S2 = 125;
        public static int S3 = 4;
        /**
         * Defaults to 0. T through e0 give positions 0 to 11 for the twelve entries of S, so
         * Styleable.S[Styleable.e0] is 2130903294, matching Layout.L2.
         */
        public static int T;
        public static int T0 = 22;
        public static int T1 = 74;
        public static int T2 = 126;
        public static int T3 = 5;
        public static int U = 1;
        public static int U0 = 23;
        public static int U1 = 75;
        public static int U2 = 127;
        public static int V = 2;
        public static int V0 = 24;
        public static int V1 = 76;
        public static int V2 = 128;
        /**
         * Defaults to 0. V3 through c4 give positions 0 to 7 for the eight entries of U3, so
         * U3[c4] is 2130903292, matching Layout.J2.
         */
        public static int V3;
        public static int W = 3;
        public static int W0 = 25;
        public static int W1 = 77;
        public static int W2 = 129;
        public static int W3 = 1;
        public static int X = 4;
        public static int X0 = 26;
        public static int X1 = 78;
        public static int X2 = 130;
        public static int X3 = 2;
        public static int Y = 5;
        public static int Y0 = 27;
        public static int Y1 = 79;
        public static int Y2 = 131;
        public static int Y3 = 3;
        public static int Z = 6;
        public static int Z0 = 28;
        public static int Z1 = 80;
        public static int Z2 = 132;
        public static int Z3 = 4;
        /**
         * a0 is 7, a position inside S: S[7] is 2130903239, matching Layout.Y1.
         */
        public static int a0 = 7;
        public static int a1 = 29;
        public static int a2 = 81;
        public static int a3 = 133;
        public static int a4 = 5;
        /**
         * Defaults to 0. b, c and d index the three entries of a, so a[d] is 2130903299, matching
         * Layout.Q2.
         */
        public static int b;
        public static int b0 = 8;
        public static int b1 = 30;
        public static int b2 = 82;
        public static int b3 = 134;
        public static int b4 = 6;
        public static int c = 1;
        public static int c0 = 9;
        public static int c1 = 31;
        public static int c2 = 83;
        public static int c3 = 135;
        public static int c4 = 7;
        public static int d = 2;
        public static int d0 = 10;
        public static int d1 = 32;
        public static int d2 = 84;
        public static int d3 = 136;
        public static int e0 = 11;
        public static int e1 = 33;
        public static int e2 = 85;
        public static int e3 = 137;
        /**
         * Defaults to 0. e4 through r4 give positions 0 to 13 for the fourteen entries of d4, so
         * d4[r4] is 2130903335, matching Layout.A3.
         */
        public static int e4;
        /**
         * Defaults to 0 and is the only position in e, whose single entry matches Layout.p0.
         */
        public static int f;
        public static int f1 = 34;
        public static int f2 = 86;
        public static int f3 = 138;
        public static int f4 = 1;
        /**
         * Defaults to 0. g0 through k0 index the five entries of f0, so f0[h0] is 2130903212,
         * matching Layout.C1.
         */
        public static int g0;
        public static int g1 = 35;
        public static int g2 = 87;
        public static int g3 = 139;
        public static int g4 = 2;
        /**
         * Defaults to 0 and opens the run h, i, j that indexes g's three entries.
         */
        public static int h;
        public static int h0 = 1;
        public static int h1 = 36;
        public static int h2 = 88;
        public static int h3 = 140;
        public static int h4 = 3;
        /**
         * i is 1, the middle position of g. c, m, h0, p0 and y0 also hold 1, each for a different
         * array.
         */
        public static int i = 1;
        public static int i0 = 2;
        public static int i1 = 37;
        public static int i2 = 89;
        public static int i3 = 141;
        public static int i4 = 4;
        public static int j = 2;
        public static int j0 = 3;
        public static int j1 = 38;
        public static int j2 = 90;
        public static int j3 = 142;
        public static int j4 = 5;
        public static int k0 = 4;
        public static int k1 = 39;
        public static int k2 = 91;
        public static int k3 = 143;
        public static int k4 = 6;
        /**
         * Defaults to 0. l through z cover positions 0 to 14 of k, and A through O continue from
         * 15 to 29 without a break.
         */
        public static int l;
        public static int l1 = 40;
        public static int l2 = 92;
        public static int l3 = 144;
        public static int l4 = 7;
        public static int m = 1;
        /**
         * Defaults to 0 and is the only position in l0.
         */
        public static int m0;
        public static int m1 = 41;
        public static int m2 = 93;
        public static int m3 = 145;
        public static int m4 = 8;
        public static int n = 2;
        public static int n1 = 42;
        public static int n2 = 94;
        public static int n3 = 146;
        public static int n4 = 9;
        public static int o = 3;
        /**
         * Defaults to 0. o0 through v0 cover the eight entries of n0, so n0[v0] is 2130903102,
         * matching Layout.b0.
         */
        public static int o0;
        public static int o1 = 43;
        public static int o2 = 95;
        public static int o3 = 147;
        public static int o4 = 10;
        public static int p = 4;
        public static int p0 = 1;
        public static int p1 = 44;
        public static int p2 = 96;
        public static int p3 = 148;
        public static int p4 = 11;
        public static int q = 5;
        public static int q0 = 2;
        public static int q1 = 45;
        public static int q2 = 97;
        public static int q3 = 149;
        public static int q4 = 12;
        public static int r = 6;
        public static int r0 = 3;
        public static int r1 = 46;
        public static int r2 = 98;
        public static int r3 = 150;
        public static int r4 = 13;
        public static int s = 7;
        public static int s0 = 4;
        public static int s1 = 47;
        public static int s2 = 99;
        public static int s3 = 151;
        public static int t = 8;
        public static int t0 = 5;
        public static int t1 = 48;
        public static int t2 = 100;
        public static int t3 = 152;
        public static int u = 9;
        public static int u0 = 6;
        public static int u1 = 49;
        public static int u2 = 101;
        public static int u3 = 153;
        public static int v = 10;
        public static int v0 = 7;
        public static int v1 = 50;
        public static int v2 = 102;
        public static int v3 = 154;
        public static int w = 11;
        public static int w1 = 51;
        public static int w2 = 103;
        public static int w3 = 155;
        public static int x = 12;
        /**
         * Defaults to 0 and starts the run of w0 positions that ends at I3 with 167. w0[x0] is
         * 2130903040, equal to Layout.a.
         */
        public static int x0;
        public static int x1 = 52;
        public static int x2 = 104;
        public static int x3 = 156;
        public static int y = 13;
        public static int y0 = 1;
        public static int y1 = 53;
        public static int y2 = 105;
        public static int y3 = 157;
        /**
         * z at 14 and A at 15 show the index run for k crossing from lowercase to uppercase names
         * with no change in step.
         */
        public static int z = 14;
        public static int z0 = 2;
        public static int z1 = 54;
        public static int z2 = 106;
        public static int z3 = 158;
        /**
         * Entries match Layout.o2, Layout.p2 and Layout.Q2. Every literal array here is in
         * ascending order and holds only numbers that are also Layout values. Arrays are public,
         * non-final and mutable, so a write to an element, or a reassignment of the field, is seen
         * by every later reader.
         */
        public static int[] a = new int[] { 2130903270, 2130903271, 2130903299 };
        /**
         * One entry, matching Layout.p0, read through f at position 0.
         */
        public static int[] e = new int[] { 2130903138 };
        /**
         * Three consecutive numbers matching Layout.q2, Layout.r2 and Layout.s2.
         */
        public static int[] g = new int[] { 2130903272, 2130903273, 2130903274 };
        /**
         * Thirty consecutive numbers, 2130903058 to 2130903087, the Layout values from n through Q
         * in naming order. Entry i is 2130903058 plus i, so k[O], position 29, is 2130903087.
         */
        public static int[] k = new int[] { 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072, 2130903073, 2130903074, 2130903075, 2130903076, 2130903077, 2130903078, 2130903079, 2130903080, 2130903081, 2130903082, 2130903083, 2130903084, 2130903085, 2130903086, 2130903087 };
        /**
         * Two consecutive numbers matching Layout.W1 and Layout.X1, indexed by Q and R.
         */
        public static int[] P = new int[] { 2130903234, 2130903235 };
        /**
         * Twelve scattered entries in ascending order. The first matches Layout.k and the last
         * matches Layout.L2, and none of these numbers appears in any other array here.
         */
        public static int[] S = new int[] { 2130903055, 2130903089, 2130903135, 2130903136, 2130903137, 2130903148, 2130903149, 2130903239, 2130903240, 2130903242, 2130903293, 2130903294 };
        /**
         * Five consecutive numbers matching Layout.B1 through Layout.F1.
         */
        public static int[] f0 = new int[] { 2130903211, 2130903212, 2130903213, 2130903214, 2130903215 };
        /**
         * One entry matching Layout.T.
         */
        public static int[] l0 = new int[] { 2130903094 };
        /**
         * Eight consecutive numbers matching Layout.U through Layout.Z, then Layout.a0 and
         * Layout.b0.
         */
        public static int[] n0 = new int[] { 2130903095, 2130903096, 2130903097, 2130903098, 2130903099, 2130903100, 2130903101, 2130903102 };
        /**
         * 168 ascending entries from 2130903040 to 2130903364: every Layout value that no other
         * array here holds. The entries are not contiguous, so a position cannot be found by
         * subtracting the first value. 2130903091, Layout.S, sits at position 12, reached through
         * J0.
         */
        public static int[] w0 = new int[] { 2130903040, 2130903041, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047, 2130903053, 2130903054, 2130903056, 2130903057, 2130903091, 2130903111, 2130903112, 2130903127, 2130903128, 2130903129, 2130903130, 2130903132, 2130903133, 2130903134, 2130903151, 2130903152, 2130903153, 2130903154, 2130903155, 2130903156, 2130903157, 2130903158, 2130903159, 2130903160, 2130903161, 2130903162, 2130903163, 2130903164, 2130903165, 2130903166, 2130903167, 2130903168, 2130903169, 2130903170, 2130903171, 2130903172, 2130903173, 2130903174, 2130903175, 2130903176, 2130903177, 2130903178, 2130903179, 2130903180, 2130903181, 2130903182, 2130903183, 2130903184, 2130903185, 2130903186, 2130903187, 2130903188, 2130903189, 2130903190, 2130903191, 2130903192, 2130903193, 2130903194, 2130903195, 2130903196, 2130903197, 2130903198, 2130903199, 2130903200, 2130903201, 2130903202, 2130903203, 2130903204, 2130903205, 2130903206, 2130903207, 2130903208, 2130903209, 2130903210, 2130903217, 2130903218, 2130903219, 2130903220, 2130903221, 2130903222, 2130903223, 2130903224, 2130903225, 2130903226, 2130903227, 2130903228, 2130903229, 2130903230, 2130903231, 2130903232, 2130903243, 2130903244, 2130903245, 2130903246, 2130903256, 2130903257, 2130903258, 2130903275, 2130903276, 2130903277, 2130903278, 2130903279, 2130903280, 2130903281, 2130903282, 2130903283, 2130903295, 2130903296, 2130903297, 2130903298, 2130903300, 2130903301, 2130903302, 2130903303, 2130903304, 2130903305, 2130903306, 2130903307, 2130903308, 2130903309, 2130903310, 2130903311, 2130903312, 2130903313, 2130903314, 2130903315, 2130903316, 2130903317, 2130903318, 2130903319, 2130903320, 2130903321, 2130903336, 2130903338, 2130903339, 2130903340, 2130903341, 2130903342, 2130903343, 2130903344, 2130903345, 2130903346, 2130903347, 2130903348, 2130903349, 2130903350, 2130903351, 2130903352, 2130903353, 2130903354, 2130903355, 2130903356, 2130903357, 2130903358, 2130903359, 2130903360, 2130903361, 2130903362, 2130903363, 2130903364 };
        /**
         * One entry matching Layout.i0.
         */
        public static int[] J3 = new int[] { 2130903131 };
        /**
         * One entry matching Layout.s0.
         */
        public static int[] L3 = new int[] { 2130903150 };
        /**
         * Six consecutive numbers matching Layout.f2 through Layout.k2.
         */
        public static int[] N3 = new int[] { 2130903247, 2130903248, 2130903249, 2130903250, 2130903251, 2130903252 };
        /**
         * Eight consecutive numbers matching Layout.C2 through Layout.J2, which follow the number
         * just below C2 that has no Layout field.
         */
        public static int[] U3 = new int[] { 2130903285, 2130903286, 2130903287, 2130903288, 2130903289, 2130903290, 2130903291, 2130903292 };
        /**
         * Fourteen consecutive numbers matching Layout.n3 through Layout.z3 and then Layout.A3.
         */
        public static int[] d4 = new int[] { 2130903322, 2130903323, 2130903324, 2130903325, 2130903326, 2130903327, 2130903328, 2130903329, 2130903330, 2130903331, 2130903332, 2130903333, 2130903334, 2130903335 };
    }
}
