/*
 * Holds integer identifiers in static nested classes, one class per kind: attributes, strings,
 * colors, dimensions, views, booleans, menus, raw data, integers and styleable entries. Each
 * nested class has a private constructor and only static fields, so values are read as
 * AppResources.ColorIds.color3 and nothing is instantiated. The fields are public static but not
 * final, so they are not compile-time constants: they can't serve as switch case labels and any
 * code can reassign them. Within each kind the values rise in numeric order and share one high
 * half, for example 0x7f06 for every color.
 */
package app.res;

/**
 * リソース
 *
 */
public final class AppResources {

    /**
     * Private so the outer class, which only groups the nested classes, can't be created.
     */
    private AppResources() {

    }

    /** AttrIds */
        public static final class AttrIds {

            /**
             * Blocks instantiation. The twelve attribute values all share the high half 0x7f03 and
             * rise in order; attr3 through attr8 are consecutive, from 0x7f03004d to 0x7f030052.
             * Each of the twelve also appears in exactly one styleable array below: attr1 in
             * styleableAttrsA, attr3 through attr8 in styleableAttrsG, and attr2 with attr9
             * through attr12 in styleableAttrsO.
             */
            private AttrIds() {

            }

            /**attr1*/
            public static int attr1     = 0x7f03000a;
            /**attr2*/
            public static int attr2     = 0x7f03004c;
            /**attr3*/
            public static int attr3     = 0x7f03004d;
            /**attr4*/
            public static int attr4     = 0x7f03004e;
            /**attr5*/
            public static int attr5     = 0x7f03004f;
            /**attr6*/
            public static int attr6     = 0x7f030050;
            /**attr7*/
            public static int attr7     = 0x7f030051;
            /**attr8*/
            public static int attr8     = 0x7f030052;
            /**attr9*/
            public static int attr9     = 0x7f030054;
            /**attr10*/
            public static int attr10     = 0x7f030055;
            /**attr11*/
            public static int attr11     = 0x7f030056;
            /**attr12*/
            public static int attr12     = 0x7f030129;
        }

        /** String Ids */
        public static final class StringIds {
            /**
             * Blocks instantiation. The two string values, 0x7f05000f and 0x7f050010, are
             * consecutive, differing by one.
             */
            private StringIds() {

            }

            /**string1*/
            public static int string1 = 0x7f05000f;
            /**string2*/
            public static int string2 = 0x7f050010;
        }

        /** ColorIds */
        public static final class ColorIds {
            /**
             * Blocks instantiation. The 22 color values form two consecutive runs: color1 to
             * color7 cover 0x7f06000e to 0x7f060014, and color8 to color22 cover 0x7f06004b to
             * 0x7f060059, so each name's number follows its value's order.
             */
            private ColorIds() {

            }

            /**color1*/
            public static int color1 = 0x7f06000e;
            /**color2*/
            public static int color2 = 0x7f06000f;
            /**color3*/
            public static int color3 = 0x7f060010;
            /**color4*/
            public static int color4 = 0x7f060011;
            /**color5*/
            public static int color5 = 0x7f060012;
            /**color6*/
            public static int color6 = 0x7f060013;
            /**color7*/
            public static int color7 = 0x7f060014;
            /**color8*/
            public static int color8 = 0x7f06004b;
            /**color9*/
            public static int color9 = 0x7f06004c;
            /**color10*/
            public static int color10 = 0x7f06004d;
            /**color11*/
            public static int color11 = 0x7f06004e;
            /**color12*/
            public static int color12 = 0x7f06004f;
            /**color13*/
            public static int color13 = 0x7f060050;
            /**color14*/
            public static int color14 = 0x7f060051;
            /**color15*/
            public static int color15 = 0x7f060052;
            /**color16*/
            public static int color16 = 0x7f060053;
            /**color17*/
            public static int color17 = 0x7f060054;
            /**color18*/
            public static int color18 = 0x7f060055;
            /**color19*/
            public static int color19 = 0x7f060056;
            /**color20*/
            public static int color20 = 0x7f060057;
            /**color21*/
            public static int color21 = 0x7f060058;
            /**color22*/
            public static int color22 = 0x7f060059;
        }

        /** DimenIds */
        public static final class DimenIds {
            /**
             * Blocks instantiation. The twelve dimension values run without a gap from 0x7f070167
             * to 0x7f070172, one step per name from dimen1 to dimen12.
             */
            private DimenIds() {

            }
            /**dimen1*/
            public static int dimen1 = 0x7f070167;
            /**dimen2*/
            public static int dimen2 = 0x7f070168;
            /**dimen3*/
            public static int dimen3 = 0x7f070169;
            /**dimen4*/
            public static int dimen4 = 0x7f07016a;
            /**dimen5*/
            public static int dimen5 = 0x7f07016b;
            /**dimen6*/
            public static int dimen6 = 0x7f07016c;
            /**dimen7*/
            public static int dimen7 = 0x7f07016d;
            /**dimen8*/
            public static int dimen8 = 0x7f07016e;
            /**dimen9*/
            public static int dimen9 = 0x7f07016f;
            /**dimen10*/
            public static int dimen10 = 0x7f070170;
            /**dimen11*/
            public static int dimen11 = 0x7f070171;
            /**dimen12*/
            public static int dimen12 = 0x7f070172;
        }

        /** ViewIds */
        public static final class ViewIds {
            /**
             * Blocks instantiation. The 28 view values share the high half 0x7f08 and rise with
             * the number in each name; view1 to view5 form a consecutive run from 0x7f080034 to
             * 0x7f080038.
             */
            private ViewIds() {

            }
            /**view1*/
            public static int view1 = 0x7f080034;
            /**view2*/
            public static int view2 = 0x7f080035;
            /**view3*/
            public static int view3 = 0x7f080036;
            /**view4*/
            public static int view4 = 0x7f080037;
            /**view5*/
            public static int view5 = 0x7f080038;
            /**view6*/
            public static int view6 = 0x7f080041;
            /**view7*/
            public static int view7 = 0x7f08004d;
            /**view8*/
            public static int view8 = 0x7f08006f;
            /**view9*/
            public static int view9 = 0x7f080094;
            /**view10*/
            public static int view10 = 0x7f08009a;
            /**view11*/
            public static int view11 = 0x7f08009d;
            /**view12*/
            public static int view12 = 0x7f0800a1;
            /**view13*/
            public static int view13 = 0x7f0800a4;
            /**view14*/
            public static int view14 = 0x7f0800ad;
            /**view15*/
            public static int view15 = 0x7f0800ae;
            /**view16*/
            public static int view16 = 0x7f0800d5;
            /**view17*/
            public static int view17 = 0x7f0800d6;
            /**view18*/
            public static int view18 = 0x7f0800d7;
            /**view19*/
            public static int view19 = 0x7f0800d8;
            /**view20*/
            public static int view20 = 0x7f0800eb;
            /**view21*/
            public static int view21 = 0x7f0800ed;
            /**view22*/
            public static int view22 = 0x7f08016b;
            /**view23*/
            public static int view23 = 0x7f08016c;
            /**view24*/
            public static int view24 = 0x7f08016d;
            /**view25*/
            public static int view25 = 0x7f08016f;
            /**view26*/
            public static int view26 = 0x7f080170;
            /**view28*/
            public static int view28 = 0x7f08017e;
            /**view29*/
            public static int view29 = 0x7f08017f;
        }

        /** BooleanIds */
        public static final class BooleanIds {
            /**
             * Blocks instantiation. The class holds a single value, bool1.
             */
            private BooleanIds() {

            }
            /**bool1*/
            public static int bool1 = 0x7f09000d;
        }

        /** MenuIds */
        public static final class MenuIds {
            /**
             * Blocks instantiation. The six menu values come in three consecutive pairs:
             * 0x7f0a0030 and 0x7f0a0031, 0x7f0a0038 and 0x7f0a0039, 0x7f0a003d and 0x7f0a003e.
             */
            private MenuIds() {

            }
            /**menu1*/
            public static int menu1 = 0x7f0a0030;
            /**menu2*/
            public static int menu2 = 0x7f0a0031;
            /**menu3*/
            public static int menu3 = 0x7f0a0038;
            /**menu4*/
            public static int menu4 = 0x7f0a0039;
            /**menu5*/
            public static int menu5 = 0x7f0a003d;
            /**menu6*/
            public static int menu6 = 0x7f0a003e;
        }

        /** RawIds */
        public static final class RawIds {
            /**
             * Blocks instantiation. The class holds a single value, raw1.
             */
            private RawIds() {

            }
            /**raw1*/
            public static int raw1 = 0x7f0c00c8;
        }

        /** IntegerIds */
        public static final class IntegerIds {
            /**
             * Blocks instantiation. The seven integer values share the high half 0x7f0d and rise
             * in order; integer1 with integer2 and integer6 with integer7 are the only adjacent
             * pairs.
             */
            private IntegerIds() {

            }
            /**integer1*/
            public static int integer1             = 0x7f0d001d;
            /**integer2*/
            public static int integer2             = 0x7f0d001e;
            /**integer3*/
            public static int integer3             = 0x7f0d0020;
            /**integer4*/
            public static int integer4             = 0x7f0d0023;
            /**integer5*/
            public static int integer5             = 0x7f0d0025;
            /**integer6*/
            public static int integer6             = 0x7f0d002f;
            /**integer7*/
            public static int integer7             = 0x7f0d0030;
        }

        /** StyleableIds */
        public static final class StyleableIds {
            /**
             * Blocks instantiation. The 36 index fields restart at 0 four times, giving runs of
             * 12, 2, 5, 7 and 10 entries: styleable1 to 12, 13 to 14, 15 to 19, 20 to 26 and 27 to
             * 36. Those run lengths equal the lengths of the five arrays below taken in the order
             * Z, M, A, G, O, so an index from a run is in range for the array of the same length.
             */
            private StyleableIds() {

            }
            /**styleable1*/
            public static int styleable1             = 0;
            /**styleable2*/
            public static int styleable2             = 1;
            /**styleable3*/
            public static int styleable3             = 2;
            /**styleable4*/
            public static int styleable4             = 3;
            /**styleable5*/
            public static int styleable5             = 4;
            /**styleable6*/
            public static int styleable6             = 5;
            /**styleable7*/
            public static int styleable7             = 6;
            /**styleable8*/
            public static int styleable8             = 7;
            /**styleable9*/
            public static int styleable9             = 8;
            /**styleable10*/
            public static int styleable10             = 9;
            /**styleable11*/
            public static int styleable11             = 10;
            /**styleable12*/
            public static int styleable12             = 11;
            /**styleable13*/
            public static int styleable13             = 0;
            /**styleable14*/
            public static int styleable14             = 1;
            /**styleable15*/
            public static int styleable15             = 0;
            /**styleable16*/
            public static int styleable16             = 1;
            /**styleable17*/
            public static int styleable17             = 2;
            /**styleable18*/
            public static int styleable18             = 3;
            /**styleable19*/
            public static int styleable19             = 4;
            /**styleable20*/
            public static int styleable20             = 0;
            /**styleable21*/
            public static int styleable21             = 1;
            /**styleable22*/
            public static int styleable22             = 2;
            /**styleable23*/
            public static int styleable23             = 3;
            /**styleable24*/
            public static int styleable24             = 4;
            /**styleable25*/
            public static int styleable25             = 5;
            /**styleable26*/
            public static int styleable26             = 6;
            /**styleable27*/
            public static int styleable27             = 0;
            /**styleable28*/
            public static int styleable28             = 1;
            /**styleable29*/
            public static int styleable29             = 2;
            /**styleable30*/
            public static int styleable30             = 3;
            /**styleable31*/
            public static int styleable31             = 4;
            /**styleable32*/
            public static int styleable32             = 5;
            /**styleable33*/
            public static int styleable33             = 6;
            /**styleable34*/
            public static int styleable34             = 7;
            /**styleable35*/
            public static int styleable35             = 8;
            /**styleable36*/
            public static int styleable36             = 9;

            /**
             * Five values in ascending order; 0x010101a5 also heads styleableAttrsM and 0x7f03000a
             * is attr1, so attr1 sits at position 3.
             */
            public static int[] styleableAttrsA = {
                    0x010101a5
                    , 0x0101031f
                    , 0x01010647
                    , 0x7f03000a
                    , 0x7f030064
            };

            /**
             * Seven consecutive values from 0x7f03004d to 0x7f030053; the first six equal attr3
             * through attr8, while the last matches no AttrIds field.
             */
            public static int[] styleableAttrsG = {
                    0x7f03004d
                    , 0x7f03004e
                    , 0x7f03004f
                    , 0x7f030050
                    , 0x7f030051
                    , 0x7f030052
                    , 0x7f030053
            };

            /**
             * Ten values in ascending order, the first five sharing the high half 0x0101 and the
             * last five matching attr2 and attr9 through attr12, so attr2 is at position 5 and
             * attr12 at position 9.
             */
            public static int[] styleableAttrsO = {
                    0x01010532
                    , 0x01010533
                    , 0x0101053f
                    , 0x0101056f
                    , 0x01010570
                    , 0x7f03004c
                    , 0x7f030054
                    , 0x7f030055
                    , 0x7f030056
                    , 0x7f030129
            };

            /**
             * Twelve values, all with the high half 0x0101 and in ascending order; inserting a
             * value anywhere but the end shifts every later position, so the index runs above
             * would no longer line up.
             */
            public static int[] styleableAttrsZ = {
                    0x0101019d
                    , 0x0101019e
                    , 0x010101a1
                    , 0x010101a2
                    , 0x010101a3
                    , 0x010101a4
                    , 0x01010201
                    , 0x0101020b
                    , 0x01010510
                    , 0x01010511
                    , 0x01010512
                    , 0x01010513
            };

            /**
             * Two values in ascending order; the first, 0x010101a5, is also the first of
             * styleableAttrsA.
             */
            public static int[] styleableAttrsM = {
                    0x010101a5
                    , 0x01010514
            };
        }
}
