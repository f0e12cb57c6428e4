/*
 * Integer codes that identify menu actions; the interface holds only constants, which callers
 * compare or switch on. Every value is distinct. There are gaps between the groups: no value from
 * 5 to 9, from 15 to 19, or 26 and 27.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

/**
 * メニューアクションの番号です。
 */

public interface MenuActions {
	public static final int		MENU_ACTION_0			= 0x00;
	public static final int		MENU_ACTION_1			= 0x01;
	public static final int		MENU_ACTION_2			= 0x02;
	public static final int		MENU_ACTION_3			= 0x03;
	public static final int		MENU_ACTION_4			= 0x04;
	public static final int		MENU_ACTION_10			= 0x0a;
	public static final int		MENU_ACTION_11			= 0x0b;
	public static final int		MENU_ACTION_12			= 0x0c;
	public static final int		MENU_ACTION_13			= 0x0d;
	public static final int		MENU_ACTION_14			= 0x0e;

	public static final int		MENU_ACTION_20			= 0x14;
	public static final int		MENU_ACTION_21			= 0x15;
	public static final int		MENU_ACTION_22			= 0x16;
	public static final int		MENU_ACTION_23			= 0x17;
	public static final int		MENU_ACTION_30			= 0x1e;

	public static final int 	MENU_ACTION_28 			= 0x1c;
	public static final int 	MENU_ACTION_29 			= 0x1d;


	public static final int		MENU_ACTION_25		= 0x19;
	/**
	 * The hex literal gives the value, not the name's suffix: this constant is 0x18, which is 24,
	 * and sits between 0x17 and 0x19.
	 */
	public static final int		MENU_ACTION_18				= 0x18;

	public static final int		MENU_ACTION_31			= 0x1f;
	public static final int		MENU_ACTION_32				= 0x20;
	public static final int		MENU_ACTION_33				= 0x21;
	public static final int		MENU_ACTION_34				= 0x22;
	public static final int		MENU_ACTION_35				= 0x23;
	public static final int		MENU_ACTION_36			= 0x24;
	public static final int		MENU_ACTION_37			= 0x25;
	public static final int		MENU_ACTION_38			= 0x26;
}
