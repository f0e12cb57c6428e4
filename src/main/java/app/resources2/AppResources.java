/*
 * Groups fixed integer identifiers by kind in nested holder classes. Callers read them as static
 * fields, for example AppResources.Colors.colorA. Within each holder the values are distinct, and
 * each holder's block of values lies above the block of the holder before it, from Attrs up to
 * Menus. Styleables is different: it pairs int arrays, some of whose entries repeat values from
 * Attrs, with small index fields that count from zero. All fields are public static but not final,
 * so their values can be reassigned at run time and cannot be used as switch case labels.
 */
package app.resources2;

public final class AppResources {
    /**
     * The constructor is private so the outer holder is never instantiated; it only namespaces the
     * nested classes.
     */
    private AppResources() {
    }

    /**
     * attrB through attrL form one unbroken run, attrA sits below them and attrM far above. attrA,
     * attrC to attrI, and attrB with attrJ to attrM reappear as entries of the Styleables arrays,
     * so changing a value here no longer matches the copy held in that array.
     */
    public static final class Attrs {
        private Attrs() {}
        public static int attrA = 2130903050;
        public static int attrB = 2130903116;
        public static int attrC = 2130903117;
        public static int attrD = 2130903118;
        public static int attrE = 2130903119;
        public static int attrF = 2130903120;
        public static int attrG = 2130903121;
        public static int attrH = 2130903122;
        public static int attrI = 2130903123;
        public static int attrJ = 2130903124;
        public static int attrK = 2130903125;
        public static int attrL = 2130903126;
        public static int attrM = 2130903337;
    }

    /**
     * The values come in two consecutive pairs, boolA with boolB and boolC with boolD, with a gap
     * between the pairs.
     */
    public static final class Bools {
        private Bools() {}
        public static int boolA = 2131034112;
        public static int boolB = 2131034113;
        public static int boolC = 2131034127;
        public static int boolD = 2131034128;
    }

    /**
     * colorA through colorG and colorH through colorV each form an unbroken run of consecutive
     * values.
     */
    public static final class Colors {
        private Colors() {}
        public static int colorA = 2131099662;
        public static int colorB = 2131099663;
        public static int colorC = 2131099664;
        public static int colorD = 2131099665;
        public static int colorE = 2131099666;
        public static int colorF = 2131099667;
        public static int colorG = 2131099668;
        public static int colorH = 2131099723;
        public static int colorI = 2131099724;
        public static int colorJ = 2131099725;
        public static int colorK = 2131099726;
        public static int colorL = 2131099727;
        public static int colorM = 2131099728;
        public static int colorN = 2131099729;
        public static int colorO = 2131099730;
        public static int colorP = 2131099731;
        public static int colorQ = 2131099732;
        public static int colorR = 2131099733;
        public static int colorS = 2131099734;
        public static int colorT = 2131099735;
        public static int colorU = 2131099736;
        public static int colorV = 2131099737;
    }

    /**
     * dimenA through dimenL are twelve consecutive values, so each equals dimenA plus its letter
     * offset; for example, dimenD is dimenA plus 3.
     */
    public static final class Dimens {
        private Dimens() {}
        public static int dimenA = 2131165543;
        public static int dimenB = 2131165544;
        public static int dimenC = 2131165545;
        public static int dimenD = 2131165546;
        public static int dimenE = 2131165547;
        public static int dimenF = 2131165548;
        public static int dimenG = 2131165549;
        public static int dimenH = 2131165550;
        public static int dimenI = 2131165551;
        public static int dimenJ = 2131165552;
        public static int dimenK = 2131165553;
        public static int dimenL = 2131165554;
    }

    /**
     * Drawables holds three series: plain letters, capital letters and letters ending in 0, and
     * only the plain series is gap-free.
     */
    public static final class Drawables {
        private Drawables() {}
        public static int drawableCapA = 2131230764;
        public static int drawableCapB = 2131230765;
        public static int drawableCapC = 2131230766;
        public static int drawableCapD = 2131230767;
        public static int drawableCapE = 2131230768;
        public static int drawableCapF = 2131230769;
        public static int drawableCapG = 2131230770;
        /**
         * drawableCapH skips one value past drawableCapG, so from here on a capital entry is not
         * drawableCapA plus its letter offset.
         */
        public static int drawableCapH = 2131230772;
        public static int drawableCapI = 2131230773;
        public static int drawableCapJ = 2131230774;
        public static int drawableCapK = 2131230775;
        public static int drawableCapL = 2131230776;
        public static int drawableCapM = 2131230785;
        public static int drawableCapN = 2131230797;
        public static int drawableCapO = 2131230831;
        public static int drawableCapP = 2131230840;
        public static int drawableCapQ = 2131230868;
        public static int drawableCapR = 2131230874;
        public static int drawableCapS = 2131230877;
        public static int drawableCapT = 2131230881;
        public static int drawableCapU = 2131230884;
        public static int drawableCapV = 2131230893;
        public static int drawableCapW = 2131230894;
        public static int drawableCapX = 2131230933;
        public static int drawableCapY = 2131230934;
        public static int drawableCapZ = 2131230935;

        /**
         * drawableA to drawableZ take 26 consecutive values, and the last one lies directly below
         * drawableCapA. The 0-suffixed entries interleaved with them start right after
         * drawableCapZ and stop at drawableT0.
         */
        public static int drawableA = 2131230738;
        public static int drawableA0 = 2131230936;
        public static int drawableB = 2131230739;
        public static int drawableB0 = 2131230955;
        public static int drawableC = 2131230740;
        public static int drawableC0 = 2131230957;
        public static int drawableD = 2131230741;
        public static int drawableD0 = 2131231074;
        public static int drawableE = 2131230742;
        public static int drawableE0 = 2131231075;
        public static int drawableF = 2131230743;
        public static int drawableF0 = 2131231076;
        public static int drawableG = 2131230744;
        public static int drawableG0 = 2131231077;
        public static int drawableH = 2131230745;
        public static int drawableH0 = 2131231078;
        public static int drawableI = 2131230746;
        public static int drawableI0 = 2131231079;
        public static int drawableJ = 2131230747;
        public static int drawableJ0 = 2131231080;
        public static int drawableK = 2131230748;
        public static int drawableK0 = 2131231081;
        public static int drawableL = 2131230749;
        public static int drawableL0 = 2131231082;
        public static int drawableM = 2131230750;
        public static int drawableM0 = 2131231083;
        public static int drawableN = 2131230751;
        public static int drawableN0 = 2131231084;
        public static int drawableO = 2131230752;
        public static int drawableO0 = 2131231085;
        public static int drawableP = 2131230753;
        public static int drawableP0 = 2131231086;
        public static int drawableQ = 2131230754;
        public static int drawableQ0 = 2131231087;
        public static int drawableR = 2131230755;
        public static int drawableR0 = 2131231088;
        public static int drawableS = 2131230756;
        public static int drawableS0 = 2131231102;
        public static int drawableT = 2131230757;
        public static int drawableT0 = 2131231103;
        public static int drawableU = 2131230758;
        public static int drawableV = 2131230759;
        public static int drawableW = 2131230760;
        public static int drawableX = 2131230761;
        public static int drawableY = 2131230762;
        public static int drawableZ = 2131230763;
    }

    public static final class Ids {
        private Ids(){}
        public static int idA = 2131296269;

    }

    /**
     * Layout values are sparse; only layoutB and layoutC, layoutD and layoutE, and layoutF and
     * layoutG are adjacent pairs.
     */
    public static final class Layouts {
        private Layouts() {}
        public static int layoutA = 2131361811;
        public static int layoutB = 2131361840;
        public static int layoutC = 2131361841;
        public static int layoutD = 2131361848;
        public static int layoutE = 2131361849;
        public static int layoutF = 2131361853;
        public static int layoutG = 2131361854;
    }

    public static final class Strings {
        private Strings() {}
        public static int stringA = 2131493064;

    }

    /**
     * menuA and menuB are consecutive, but the later menu values leave gaps, so no menu value can
     * be found from another by offset.
     */
    public static final class Menus {
        private Menus() {}
        public static int menuA = 2131558429;
        public static int menuB = 2131558430;
        public static int menuC = 2131558432;
        public static int menuD = 2131558435;
        public static int menuE = 2131558437;
        public static int menuF = 2131558447;
        public static int menuG = 2131558448;

    }

    /**
     * Each run of index fields starts at zero. A field with no initializer takes the Java default
     * of 0. The runs have 12, 2, 5, 7 and 10 members, the lengths of styleableZ, styleableCapM,
     * styleableA, styleableG and styleableO, so every index stays within the array of the same
     * length.
     */
    public static final class Styleables {
        private Styleables(){}
    /**
     * It has no initializer, so it is 0, the first index of its run; styleableCapN, styleableB,
     * styleableH and styleableP start their runs the same way.
     */
    public static int styleableCapA;
    public static int styleableCapB = 1;
    public static int styleableCapC = 2;
    public static int styleableCapD = 3;
    public static int styleableCapE = 4;
    public static int styleableCapF = 5;
    public static int styleableCapG = 6;
    public static int styleableCapH = 7;
    public static int styleableCapI = 8;
    public static int styleableCapJ = 9;
    public static int styleableCapK = 10;
    public static int styleableCapL = 11;
    public static int styleableCapN;
    public static int styleableCapO = 1;
    public static int styleableB;
    public static int styleableC = 1;
    public static int styleableD = 2;
    public static int styleableE = 3;
    public static int styleableF = 4;
    public static int styleableH;
    public static int styleableI = 1;
    public static int styleableJ = 2;
    public static int styleableK = 3;
    public static int styleableL = 4;
    public static int styleableM = 5;
    public static int styleableN = 6;
    public static int styleableP;
    public static int styleableQ = 1;
    public static int styleableR = 2;
    public static int styleableS = 3;
    public static int styleableT = 4;
    public static int styleableU = 5;
    public static int styleableV = 6;
    public static int styleableW = 7;
    public static int styleableX = 8;
    public static int styleableY = 9;

    /**
     * Of these five entries only the fourth equals a value in Attrs, attrA.
     */
    public static int[] styleableA = {16843173, 16843551, 16844359, 2130903050, 2130903140};
    /**
     * Its seven entries are attrC through attrI in order, so position 3, for example, holds the
     * value of attrF.
     */
    public static int[] styleableG = {2130903117, 2130903118, 2130903119, 2130903120, 2130903121, 2130903122,
            2130903123};
    /**
     * The last five of its ten entries equal attrB, attrJ, attrK, attrL and attrM, in that order.
     */
    public static int[] styleableO = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903116, 2130903124,
            2130903125, 2130903126, 2130903337};
    /**
     * None of its twelve entries occurs in any other array or field here.
     */
    public static int[] styleableZ = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
            16843275, 16844048, 16844049, 16844050, 16844051};
    /**
     * Its first entry, 16843173, also opens styleableA.
     */
    public static int[] styleableCapM = {16843173, 16844052};
    }

}
