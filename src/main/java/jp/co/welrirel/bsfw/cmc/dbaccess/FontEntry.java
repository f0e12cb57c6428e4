/*
 * Holds one font choice as an int ID, a display name, a file path and an alias, all set by the
 * constructor and replaceable through setters, with no validation or derived state.
 */
package jp.co.welrirel.bsfw.cmc.dbaccess;

/**
 * フォント情報を保持する (dbaccess)
 */
public class FontEntry {
	private String name;
	private String path;
	private int id;
	private String alias;

	public FontEntry(int id, String name, String path, String alias) {
		this.id = id;
		this.name = name;
		this.path = path;
		this.alias = alias;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public int getId() {
		return id;
	}
	public String getAlias() {
		return alias;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
