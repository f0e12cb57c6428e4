/*
 * Maps resource names to the integer ids that resource lookups take, with one nested holder class
 * per resource type and a styleable class of attribute-id arrays paired with index fields. Within
 * each type, every value is a fixed base plus the entry index in the field name, so neighbouring
 * entries differ by exactly their index gap. No logic runs here: callers read the static fields
 * directly. Each index field is meaningful only together with the array named by its prefix.
 */
package app.resources;

// Resource identifiers; field names carry the entry index within the resource type.
public final class ResourceIds {
    /**
     * Private so the holder is never instantiated; every member is static.
     */
    private ResourceIds() {
    }

    /**
     * Attribute ids with base 2130903040, so entry10 is 2130903040 + 10 = 2130903050; these same
     * values are repeated inside the styleable arrays below.
     */
    public static final class attr {
        /**
         * These fields are public static but not final, so they are not compile-time constants:
         * they cannot serve as switch case labels, and any code can reassign them at run time.
         */
        public static int entry10 = 2130903050;
        public static int entry76 = 2130903116;
        public static int entry77 = 2130903117;
        public static int entry78 = 2130903118;
        public static int entry79 = 2130903119;
        public static int entry80 = 2130903120;
        public static int entry81 = 2130903121;
        public static int entry82 = 2130903122;
        public static int entry83 = 2130903123;
        public static int entry84 = 2130903124;
        public static int entry85 = 2130903125;
        public static int entry86 = 2130903126;
        public static int entry100 = 2130903140;
        public static int entry176 = 2130903216;
        public static int entry197 = 2130903237;
        public static int entry215 = 2130903255;
        public static int entry297 = 2130903337;

        private attr() {
        }
    }

    /**
     * Boolean ids with base 2131034112, so entry0 equals the base itself and entry16 is
     * 2131034128; the base is 131072 above the attr base, while most later types step by 65536.
     */
    public static final class bool {
        public static int entry0 = 2131034112;
        public static int entry1 = 2131034113;
        public static int entry15 = 2131034127;
        public static int entry16 = 2131034128;

        private bool() {
        }
    }

    /**
     * Color ids with base 2131099648; the runs entry14 to entry20 and entry75 to entry89 each
     * climb by one per entry.
     */
    public static final class color {
        public static int entry14 = 2131099662;
        public static int entry15 = 2131099663;
        public static int entry16 = 2131099664;
        public static int entry17 = 2131099665;
        public static int entry18 = 2131099666;
        public static int entry19 = 2131099667;
        public static int entry20 = 2131099668;
        public static int entry75 = 2131099723;
        public static int entry76 = 2131099724;
        public static int entry77 = 2131099725;
        public static int entry78 = 2131099726;
        public static int entry79 = 2131099727;
        public static int entry80 = 2131099728;
        public static int entry81 = 2131099729;
        public static int entry82 = 2131099730;
        public static int entry83 = 2131099731;
        public static int entry84 = 2131099732;
        public static int entry85 = 2131099733;
        public static int entry86 = 2131099734;
        public static int entry87 = 2131099735;
        public static int entry88 = 2131099736;
        public static int entry89 = 2131099737;

        private color() {
        }
    }

    /**
     * Dimension ids with base 2131165184, e.g. entry359 is 2131165184 + 359 = 2131165543.
     */
    public static final class dimen {
        public static int entry359 = 2131165543;
        public static int entry360 = 2131165544;
        public static int entry361 = 2131165545;
        public static int entry362 = 2131165546;
        public static int entry363 = 2131165547;
        public static int entry364 = 2131165548;
        public static int entry365 = 2131165549;
        public static int entry366 = 2131165550;
        public static int entry367 = 2131165551;
        public static int entry368 = 2131165552;
        public static int entry369 = 2131165553;
        public static int entry370 = 2131165554;

        private dimen() {
        }
    }

    /**
     * View ids with base 2131230720. Gaps in the numbering show up as equal gaps in the values,
     * e.g. entry50 = 2131230770 and entry52 = 2131230772 with no entry51.
     */
    public static final class id {
        public static int entry18 = 2131230738;
        public static int entry19 = 2131230739;
        public static int entry20 = 2131230740;
        public static int entry21 = 2131230741;
        public static int entry22 = 2131230742;
        public static int entry23 = 2131230743;
        public static int entry24 = 2131230744;
        public static int entry25 = 2131230745;
        public static int entry26 = 2131230746;
        public static int entry27 = 2131230747;
        public static int entry28 = 2131230748;
        public static int entry29 = 2131230749;
        public static int entry30 = 2131230750;
        public static int entry31 = 2131230751;
        public static int entry32 = 2131230752;
        public static int entry33 = 2131230753;
        public static int entry34 = 2131230754;
        public static int entry35 = 2131230755;
        public static int entry36 = 2131230756;
        public static int entry37 = 2131230757;
        public static int entry38 = 2131230758;
        public static int entry39 = 2131230759;
        public static int entry40 = 2131230760;
        public static int entry41 = 2131230761;
        public static int entry42 = 2131230762;
        public static int entry43 = 2131230763;
        public static int entry44 = 2131230764;
        public static int entry45 = 2131230765;
        public static int entry46 = 2131230766;
        public static int entry47 = 2131230767;
        public static int entry48 = 2131230768;
        public static int entry49 = 2131230769;
        public static int entry50 = 2131230770;
        public static int entry52 = 2131230772;
        public static int entry53 = 2131230773;
        public static int entry54 = 2131230774;
        public static int entry55 = 2131230775;
        public static int entry56 = 2131230776;
        public static int entry65 = 2131230785;
        public static int entry77 = 2131230797;
        public static int entry111 = 2131230831;
        public static int entry120 = 2131230840;
        public static int entry148 = 2131230868;
        public static int entry154 = 2131230874;
        public static int entry157 = 2131230877;
        public static int entry161 = 2131230881;
        public static int entry164 = 2131230884;
        public static int entry173 = 2131230893;
        public static int entry174 = 2131230894;
        public static int entry213 = 2131230933;
        public static int entry214 = 2131230934;
        public static int entry215 = 2131230935;
        public static int entry216 = 2131230936;
        public static int entry235 = 2131230955;
        public static int entry237 = 2131230957;
        public static int entry354 = 2131231074;
        public static int entry355 = 2131231075;
        public static int entry356 = 2131231076;
        public static int entry357 = 2131231077;
        public static int entry358 = 2131231078;
        public static int entry359 = 2131231079;
        public static int entry360 = 2131231080;
        public static int entry361 = 2131231081;
        public static int entry362 = 2131231082;
        public static int entry363 = 2131231083;
        public static int entry364 = 2131231084;
        public static int entry365 = 2131231085;
        public static int entry366 = 2131231086;
        public static int entry367 = 2131231087;
        public static int entry368 = 2131231088;
        public static int entry382 = 2131231102;
        public static int entry383 = 2131231103;

        private id() {
        }
    }

    /**
     * Integer id with base 2131296256, giving 2131296256 + 13 for entry13.
     */
    public static final class integer {
        public static int entry13 = 2131296269;

        private integer() {
        }
    }

    /**
     * Layout ids with base 2131361792, e.g. entry19 = 2131361792 + 19 = 2131361811.
     */
    public static final class layout {
        public static int entry19 = 2131361811;
        public static int entry48 = 2131361840;
        public static int entry49 = 2131361841;
        public static int entry56 = 2131361848;
        public static int entry57 = 2131361849;
        public static int entry61 = 2131361853;
        public static int entry62 = 2131361854;

        private layout() {
        }
    }

    /**
     * Menu id; the base 2131492864 is 131072 above the layout base, and entry200 is 2131492864 +
     * 200.
     */
    public static final class menu {
        public static int entry200 = 2131493064;

        private menu() {
        }
    }

    /**
     * String ids with base 2131558400, e.g. entry47 = 2131558447.
     */
    public static final class string {
        public static int entry29 = 2131558429;
        public static int entry30 = 2131558430;
        public static int entry32 = 2131558432;
        public static int entry35 = 2131558435;
        public static int entry37 = 2131558437;
        public static int entry47 = 2131558447;
        public static int entry48 = 2131558448;

        private string() {
        }
    }

    // Attribute arrays, each followed elsewhere by the indices into it.
    public static final class styleable {
        /**
         * These two fontAttrs indices are declared ahead of the rest but still point at positions
         * 8 and 9 of fontAttrs, which hold 2130903126 and 2130903337, the values of attr.entry86
         * and attr.entry297.
         */
        public static int fontAttrs_entry86 = 8;
        public static int fontAttrs_entry297 = 9;
        /**
         * An index field without an initializer takes Java's default 0. Each of the six arrays has
         * its first index declared this way, so each one names position 0.
         */
        public static int gradientAttrs_android_startColor;
        public static int gradientAttrs_android_endColor = 1;
        public static int gradientAttrs_android_type = 2;
        public static int gradientAttrs_android_centerX = 3;
        public static int gradientAttrs_android_centerY = 4;
        public static int gradientAttrs_android_gradientRadius = 5;
        public static int gradientAttrs_android_tileMode = 6;
        public static int gradientAttrs_android_centerColor = 7;
        public static int gradientAttrs_android_startX = 8;
        public static int gradientAttrs_android_startY = 9;
        public static int gradientAttrs_android_endX = 10;
        public static int gradientAttrs_android_endY = 11;
        /**
         * gradientStopAttrs has only two slots. Its position 0 holds 16843173, the same id that
         * colorStateAttrs holds at position 0 under the same android_color suffix.
         */
        public static int gradientStopAttrs_android_color;
        public static int gradientStopAttrs_android_offset = 1;
        /**
         * toolbarIds holds attr.entry197 and attr.entry215 in that order, so their indices are 0
         * and 1.
         */
        public static int toolbarIds_entry197;
        public static int toolbarIds_entry215 = 1;
        /**
         * Positions 3 and 4 of colorStateAttrs hold 2130903050 and 2130903140, which are
         * attr.entry10 and attr.entry100.
         */
        public static int colorStateAttrs_android_color;
        public static int colorStateAttrs_android_alpha = 1;
        public static int colorStateAttrs_android_lStar = 2;
        public static int colorStateAttrs_entry10 = 3;
        public static int colorStateAttrs_entry100 = 4;
        /**
         * gestureAttrs lists attr.entry77 through attr.entry83 in order, so each index is the
         * entry number minus 77, e.g. entry80 gives 3.
         */
        public static int gestureAttrs_entry77;
        public static int gestureAttrs_entry78 = 1;
        public static int gestureAttrs_entry79 = 2;
        public static int gestureAttrs_entry80 = 3;
        public static int gestureAttrs_entry81 = 4;
        public static int gestureAttrs_entry82 = 5;
        public static int gestureAttrs_entry83 = 6;
        /**
         * Positions 0 to 4 of fontAttrs are the android_-named ids; positions 5 to 9 are
         * attr.entry76, 84, 85, 86 and 297.
         */
        public static int fontAttrs_android_font;
        public static int fontAttrs_android_fontWeight = 1;
        public static int fontAttrs_android_fontStyle = 2;
        public static int fontAttrs_android_ttcIndex = 3;
        public static int fontAttrs_android_fontVariationSettings = 4;
        public static int fontAttrs_entry76 = 5;
        public static int fontAttrs_entry84 = 6;
        public static int fontAttrs_entry85 = 7;
        /**
         * The arrays copy id values instead of referring to the attr fields, so reassigning an
         * attr field leaves them unchanged. Each array is in ascending order, and inserting an id
         * means renumbering every index field after it.
         */
        public static int[] toolbarIds = {2130903237, 2130903255};
        /**
         * Values below the attr base of 2130903040 appear in no holder class here; in every array
         * they sit at the android_-named positions, e.g. the first three slots here.
         */
        public static int[] colorStateAttrs = {16843173, 16843551, 16844359, 2130903050, 2130903140};
        public static int[] gestureAttrs = {2130903117, 2130903118, 2130903119, 2130903120, 2130903121, 2130903122, 2130903123};
        public static int[] fontAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903116, 2130903124, 2130903125,
                2130903126, 2130903337};
        /**
         * Twelve slots, indexed 0 (startColor, by default) through 11 (endY). Every slot is
         * android_-named, and none comes from the attr holder.
         */
        public static int[] gradientAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
                16844048, 16844049, 16844050, 16844051};
        public static int[] gradientStopAttrs = {16843173, 16844052};

        private styleable() {
        }
    }
}
