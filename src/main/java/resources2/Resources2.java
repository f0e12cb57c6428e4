/*
 * Holds Android resource IDs as static int fields, with one nested holder class per resource kind,
 * plus seven styleable attribute-ID arrays and their index constants. Every member is static and
 * no class here can be instantiated. The arrays are built once in StyleableIds' static
 * initializer, when that class is first used. Where an array holds both kinds, it lists framework
 * IDs (high byte 0x01) ahead of app IDs (high byte 0x7f).
 */
package resources2;

public final class Resources2 {

	/**
	 * The private constructor stops the outer holder from being instantiated, and each nested
	 * class does the same.
	 */
	private Resources2() {
	}

	/**
	 * Each ID follows the packed 0xPPTTEEEE layout: a package byte of 0x7f, a type byte shared by
	 * every field in the class (here 0x03), and a 16-bit entry number.
	 */
	public static final class AttrIds {
		/**
		 * The fields are public static but not final, so they are not compile-time constants. They
		 * cannot label switch cases, they are read at run time rather than inlined, and they can
		 * be reassigned.
		 */
		public static int attr1 = 0x7f03000a;
		/**
		 * attr2 (0x7f030032) appears in none of the styleable arrays below.
		 */
		public static int attr2 = 0x7f030032;
		public static int attr3 = 0x7f03004c;
		public static int attr4 = 0x7f03004d;
		public static int attr5 = 0x7f03004e;
		public static int attr6 = 0x7f03004f;
		public static int attr7 = 0x7f030050;
		public static int attr8 = 0x7f030051;
		public static int attr9 = 0x7f030052;
		public static int attr10 = 0x7f030054;
		public static int attr11 = 0x7f030055;
		public static int attr12 = 0x7f030056;
		public static int attr13 = 0x7f030063;
		public static int attr14 = 0x7f030066;
		public static int attr15 = 0x7f030067;
		public static int attr16 = 0x7f030068;
		public static int attr17 = 0x7f030069;
		public static int attr18 = 0x7f03006a;
		public static int attr19 = 0x7f03006b;
		public static int attr20 = 0x7f0300e4;
		public static int attr21 = 0x7f030129;

		private AttrIds() {
		}
	}

	/**
	 * Holds twelve contiguous entries, 0x167 to 0x172, all under type byte 0x07.
	 */
	public static final class DimenIds {
		public static int dimen1 = 0x7f070167;
		public static int dimen2 = 0x7f070168;
		public static int dimen3 = 0x7f070169;
		public static int dimen4 = 0x7f07016a;
		public static int dimen5 = 0x7f07016b;
		public static int dimen6 = 0x7f07016c;
		public static int dimen7 = 0x7f07016d;
		public static int dimen8 = 0x7f07016e;
		public static int dimen9 = 0x7f07016f;
		public static int dimen10 = 0x7f070170;
		public static int dimen11 = 0x7f070171;
		public static int dimen12 = 0x7f070172;

		private DimenIds() {
		}
	}

	/**
	 * Holds the entries 0x30, 0x31, 0x38, 0x39, 0x3d and 0x3e under type byte 0x0a, with the
	 * numbers in between unused here.
	 */
	public static final class LayoutIds {
		public static int layout1 = 0x7f0a0030;
		public static int layout2 = 0x7f0a0031;
		public static int layout3 = 0x7f0a0038;
		public static int layout4 = 0x7f0a0039;
		public static int layout5 = 0x7f0a003d;
		public static int layout6 = 0x7f0a003e;

		private LayoutIds() {
		}
	}

	/**
	 * Holds 35 view IDs under type byte 0x08. They are ascending with gaps, and view1 to view35
	 * follow that order.
	 */
	public static final class ViewIds {
		public static int view1 = 0x7f080034;
		public static int view2 = 0x7f080035;
		public static int view3 = 0x7f080036;
		public static int view4 = 0x7f080037;
		public static int view5 = 0x7f080038;
		public static int view6 = 0x7f080041;
		public static int view7 = 0x7f08004d;
		public static int view8 = 0x7f080054;
		public static int view9 = 0x7f08006f;
		public static int view10 = 0x7f08008e;
		public static int view11 = 0x7f080094;
		public static int view12 = 0x7f08009a;
		public static int view13 = 0x7f08009d;
		public static int view14 = 0x7f0800a1;
		public static int view15 = 0x7f0800a4;
		public static int view16 = 0x7f0800aa;
		public static int view17 = 0x7f0800ad;
		public static int view18 = 0x7f0800ae;
		public static int view19 = 0x7f0800d4;
		public static int view20 = 0x7f0800d5;
		public static int view21 = 0x7f0800d6;
		public static int view22 = 0x7f0800d7;
		public static int view23 = 0x7f0800d8;
		public static int view24 = 0x7f0800ea;
		public static int view25 = 0x7f0800eb;
		public static int view26 = 0x7f0800ed;
		public static int view27 = 0x7f08013a;
		public static int view28 = 0x7f08016b;
		public static int view29 = 0x7f08016c;
		public static int view30 = 0x7f08016d;
		public static int view31 = 0x7f08016f;
		public static int view32 = 0x7f080170;
		public static int view33 = 0x7f08017e;
		public static int view34 = 0x7f08017f;
		public static int view35 = 0x7f080182;

		private ViewIds() {
		}
	}

	/**
	 * Holds a single menu ID under type byte 0x0c.
	 */
	public static final class MenuIds {
		public static int menu1 = 0x7f0c00c8;

		private MenuIds() {
		}
	}

	/**
	 * Holds 22 color IDs under type byte 0x06 in two contiguous runs: 0x0e to 0x14 (seven values)
	 * and 0x4b to 0x59 (fifteen values).
	 */
	public static final class ColorIds {
		public static int color1 = 0x7f06000e;
		public static int color2 = 0x7f06000f;
		public static int color3 = 0x7f060010;
		public static int color4 = 0x7f060011;
		public static int color5 = 0x7f060012;
		public static int color6 = 0x7f060013;
		public static int color7 = 0x7f060014;
		public static int color8 = 0x7f06004b;
		public static int color9 = 0x7f06004c;
		public static int color10 = 0x7f06004d;
		public static int color11 = 0x7f06004e;
		public static int color12 = 0x7f06004f;
		public static int color13 = 0x7f060050;
		public static int color14 = 0x7f060051;
		public static int color15 = 0x7f060052;
		public static int color16 = 0x7f060053;
		public static int color17 = 0x7f060054;
		public static int color18 = 0x7f060055;
		public static int color19 = 0x7f060056;
		public static int color20 = 0x7f060057;
		public static int color21 = 0x7f060058;
		public static int color22 = 0x7f060059;

		private ColorIds() {
		}
	}

	/**
	 * Holds one integer-resource ID, type byte 0x09.
	 */
	public static final class IntegerIds {
		public static int integer1 = 0x7f09000d;

		private IntegerIds() {
		}
	}

	/**
	 * Holds two adjacent bool-resource IDs, type byte 0x05.
	 */
	public static final class BoolIds {
		public static int bool1 = 0x7f05000f;
		public static int bool2 = 0x7f050010;

		private BoolIds() {
		}
	}

	/**
	 * Holds eight string IDs under type byte 0x0d, ascending with gaps.
	 */
	public static final class StringIds {
		public static int string1 = 0x7f0d001d;
		public static int string2 = 0x7f0d001e;
		public static int string3 = 0x7f0d0020;
		public static int string4 = 0x7f0d0023;
		public static int string5 = 0x7f0d0025;
		public static int string6 = 0x7f0d002f;
		public static int string7 = 0x7f0d0030;
		public static int string8 = 0x7f0d0031;

		private StringIds() {
		}
	}

	/**
	 * The index constants restart at 0 seven times, in runs of 10, 12, 2, 5, 2, 7 and 7. Taken as
	 * a multiset, those run lengths equal the array lengths 5, 2, 7, 7, 10, 12 and 2 below, so
	 * each run can cover one array from position 0 to its last slot.
	 */
	public static final class StyleableIds {
		public static int styleable1 = 0;
		public static int styleable2 = 1;
		public static int styleable3 = 2;
		public static int styleable4 = 3;
		public static int styleable5 = 4;
		public static int styleable6 = 5;
		public static int styleable7 = 6;
		public static int styleable8 = 7;
		public static int styleable9 = 8;
		public static int styleable10 = 9;
		/**
		 * A new run starts here at 0. The same small ints repeat across runs, so two equal fields
		 * are interchangeable only if they index the same array.
		 */
		public static int styleable11 = 0;
		public static int styleable12 = 1;
		public static int styleable13 = 2;
		public static int styleable14 = 3;
		public static int styleable15 = 4;
		public static int styleable16 = 5;
		public static int styleable17 = 6;
		public static int styleable18 = 7;
		public static int styleable19 = 8;
		public static int styleable20 = 9;
		public static int styleable21 = 10;
		public static int styleable22 = 11;
		public static int styleable23 = 0;
		public static int styleable24 = 1;
		public static int styleable25 = 0;
		public static int styleable26 = 1;
		public static int styleable27 = 2;
		public static int styleable28 = 3;
		public static int styleable29 = 4;
		public static int styleable30 = 0;
		public static int styleable31 = 1;
		public static int styleable32 = 0;
		public static int styleable33 = 1;
		public static int styleable34 = 2;
		public static int styleable35 = 3;
		public static int styleable36 = 4;
		public static int styleable37 = 5;
		public static int styleable38 = 6;
		public static int styleable39 = 0;
		public static int styleable40 = 1;
		public static int styleable41 = 2;
		public static int styleable42 = 3;
		public static int styleable43 = 4;
		public static int styleable44 = 5;
		public static int styleable45 = 6;
		/**
		 * These fields are assigned in the static block below. Every array is in ascending numeric
		 * order, so inserting an ID would shift every position after it and every index constant
		 * that refers to those positions.
		 */
		public static int[] styleableArray1;
		public static int[] styleableArray2;
		public static int[] styleableArray3;
		public static int[] styleableArray4;
		public static int[] styleableArray5;
		public static int[] styleableArray6;
		public static int[] styleableArray7;

		static {
			// Three framework IDs, then attr1 (0x7f03000a) and 0x7f030064, which has no AttrIds
			// field. Its five entries match the only run of five indices, styleable25 to
			// styleable29.
			styleableArray1 = new int[]{
					0x10101a5, 0x101031f, 0x1010647, 0x7f03000a, 0x7f030064
			};
			// Holds exactly two app IDs, attr13 and attr20, in ascending order.
			styleableArray2 = new int[]{
					0x7f030063, 0x7f0300e4
			};
			// One framework ID followed by attr14 to attr19, seven entries in all.
			styleableArray3 = new int[]{
					0x10100b3, 0x7f030066, 0x7f030067, 0x7f030068, 0x7f030069, 0x7f03006a, 0x7f03006b
			};
			// Holds attr4 to attr9 followed by 0x7f030053, seven app IDs, the last with no AttrIds
			// field. Two runs of seven indices exist: styleable32 to styleable38 and styleable39
			// to styleable45.
			styleableArray4 = new int[]{
					0x7f03004d, 0x7f03004e, 0x7f03004f, 0x7f030050, 0x7f030051, 0x7f030052, 0x7f030053
			};
			// Five framework IDs, then attr3, attr10, attr11, attr12 and attr21. Its ten entries
			// match the only run of ten indices, styleable1 to styleable10.
			styleableArray5 = new int[]{
					0x1010532, 0x1010533, 0x101053f, 0x101056f, 0x1010570, 0x7f03004c, 0x7f030054, 0x7f030055,
					0x7f030056, 0x7f030129
			};
			// Holds twelve framework IDs and no app IDs. Twelve is the length of the only run of
			// twelve indices, styleable11 to styleable22.
			styleableArray6 = new int[]{
					0x101019d, 0x101019e, 0x10101a1, 0x10101a2, 0x10101a3, 0x10101a4, 0x1010201, 0x101020b,
					0x1010510, 0x1010511, 0x1010512, 0x1010513
			};
			// Holds two framework IDs. styleableArray2 also has two entries, as do the runs
			// styleable23 to styleable24 and styleable30 to styleable31.
			styleableArray7 = new int[]{
					0x10101a5, 0x1010514
			};
		}

		private StyleableIds() {
		}
	}
}
