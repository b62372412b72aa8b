// Stand-in for the maker's commons library (cn.wandersnail.commons.util.DbUtils), not served: table
// operations on a SupportSQLiteDatabase, as Room migrations use them.
package cn.wandersnail.commons.util;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class DbUtils {
    private DbUtils() {
    }

    /**
     * Drops the table if it exists.
     */
    public static void deleteTable(@NonNull SupportSQLiteDatabase db, @NonNull String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + quote(tableName));
    }

    /**
     * Renames a table.
     */
    public static void renameTable(@NonNull SupportSQLiteDatabase db, @NonNull String oldName, @NonNull String newName) {
        db.execSQL("ALTER TABLE " + quote(oldName) + " RENAME TO " + quote(newName));
    }

    // Table names can't be bound as SQL parameters, so they are quoted as identifiers.
    private static String quote(String name) {
        return "`" + name.replace("`", "``") + "`";
    }
}
