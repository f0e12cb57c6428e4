package jp.co.welrirel.bsfw.cmc.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * テーブルクラスの基底に位置する抽象クラス
 */
public abstract class BaseTable {

    /**
     * generate alter table script
     *
     * @return String array of SQL
     */
    public String[] getAlterTableStatements() {

        // A null definition list returns null rather than an empty array, so callers must check
        // for null before iterating.
        String[] columnDefinitions = getExtraColumnDefinitions();
        if (columnDefinitions == null)
            return null;

        String[] alterSqls = new String[columnDefinitions.length];
        for (int i = 0; i < columnDefinitions.length; ++i)
            alterSqls[i] = new StringBuffer().append("ALTER TABLE ")
                    .append(getTableName()).append(" ADD COLUMN ")
                    .append(columnDefinitions[i]).append(";").toString();

        return alterSqls;
    }

    /**
     * generate column definition
     *
     * @return Definition values array
     */
    public String[] getExtraColumnDefinitions() {
        // Each entry is appended as written after ADD COLUMN, giving for example "ALTER TABLE
        // book_config ADD COLUMN download_date[TEXT];". Subclasses that do not override this
        // method inherit all three statements.
        return new String[]{new String("download_date[TEXT]"),
                new String("file_size[INTEGER]"),
                new String("dl_impossibility_flg[INTEGER]")};
    }

    /**
     * generate index create script
     *
     * @return Index create script
     */
    public String[] getIndexCreateStatements() {
        // Each index definition is {name, column list}. For example, {"abi_idx_contentsid",
        // "contents_id ASC"} becomes "CREATE INDEX IF NOT EXISTS abi_idx_contentsid ON
        // all_bookmark_info (contents_id ASC);".
        String[][] indexDefinitions = getIndexDefinitions();
        if (indexDefinitions == null)
            return null;

        String[] indexSqls = new String[indexDefinitions.length];
        for (int i = 0; i < indexDefinitions.length; ++i)
            indexSqls[i] = new StringBuffer()
                    .append("CREATE INDEX IF NOT EXISTS ")
                    .append(indexDefinitions[i][0]).append(" ON ")
                    .append(getTableName()).append(" (")
                    .append(indexDefinitions[i][1]).append(");").toString();

        return indexSqls;
    }

    /**
     * generate table create script
     *
     * @return Table create script
     */
    public String getCreateTableStatement() {
        StringBuffer sqlCreate = new StringBuffer();
        sqlCreate.append("CREATE TABLE IF NOT EXISTS ");
        sqlCreate.append(getTableName());
        sqlCreate.append(" (");
        // Each column definition is {name, type}. A null list returns "" rather than the partial
        // prefix already built.
        String[][] columnDefinitions = getColumnDefinitions();

        if (columnDefinitions == null)
            return "";

        for (int i = 0; i < columnDefinitions.length; ++i) {
            String[] columnDefinition = columnDefinitions[i];
            sqlCreate.append(columnDefinition[0]);
            sqlCreate.append(" ");
            sqlCreate.append(columnDefinition[1]);
            sqlCreate.append(",");
        }
        // Removes the comma left after the last column. For example, this yields "CREATE TABLE IF
        // NOT EXISTS book_config (key INTEGER PRIMARY KEY,value INTEGER);".
        sqlCreate.delete(sqlCreate.length() - 1, sqlCreate.length());
        sqlCreate.append(");");
        return sqlCreate.toString();
    }

    /**
     * generate delete index script
     *
     * @return Delete index script
     */
    public String[] getDropIndexStatements() {

        // Indexes are dropped by name only. Without IF EXISTS, each statement fails if its index
        // is absent.
        String[][] indexDefinitions = getIndexDefinitions();
        if (indexDefinitions == null)
            return null;

        String[] indexSqls = new String[indexDefinitions.length];
        for (int i = 0; i < indexDefinitions.length; ++i)
            indexSqls[i] = new StringBuffer().append("DROP INDEX ")
                    .append(indexDefinitions[i][0]).append(";").toString();

        return indexSqls;
    }

    /**
     * generate delete table script
     *
     * @return Delete table script
     */
    public String getDropTableStatement() {
        // IF EXISTS lets this statement succeed when the table has not been created.
        return "DROP TABLE if exists " + getTableName();
    }

    /**
     * Column definition
     *
     * @return Column definitions
     */
    public abstract String[][] getColumnDefinitions();

    /**
     * return default value
     *
     * @return default value
     */
    public ContentValues getDefaultValues() {
        // Null means the table has no default values.
        return null;
    }

    /**
     * generate default data
     *
     * @param db database
     * @param defaultValues defaultValues
     */
    public abstract void populateData(SQLiteDatabase db, String defaultValues);

    /**
     * generate index definition
     *
     * @return Index definitions
     */
    public String[][] getIndexDefinitions() {
        // Null means no indexes; getIndexCreateStatements and getDropIndexStatements then return
        // null.
        return null;
    }

    /**
     * @return Table key
     */
    public abstract String getTableKey();

    /**
     * @return Table name
     */
    public abstract String getTableName();

    /**
     * add element
     *
     * @param value add element
     * @return added element
     */
    public ContentValues prepareInsert(final ContentValues value) {
        // The default hook returns the input unchanged. Subclasses fill generated columns here
        // before the insert.
        return value;
    }

    /**
     * return select filter<br>
     * if the value is not null, automatically add it with the query selection
     *
     * @return selection string
     */
    public String getSelectionFilter() {
        return null;
    }

    /**
     * update element
     *
     * @param value value
     * @return updated element
     */
    public ContentValues prepareUpdate(ContentValues value) {
        // The default hook returns the input unchanged. Subclasses add columns here that every
        // update must set.
        return value;
    }
}
