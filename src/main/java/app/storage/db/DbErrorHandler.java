/*
 * Pairs a b_2 client with a database path as SQLCipher's DatabaseErrorHandler; its corruption
 * callback performs no work on the database it receives.
 */
package app.storage.db;

import com.qiyukf.nimlib.g.b.b_2;

import net.sqlcipher.DatabaseErrorHandler;
import net.sqlcipher.database.SQLiteDatabase;

public final class DbErrorHandler implements DatabaseErrorHandler {

    public final b_2 client;
    public final String path;

    public DbErrorHandler(b_2 client, String path) {
        this.client = client;
        this.path = path;
    }

    @Override
    public final void onCorruption(SQLiteDatabase database) {
    }
}
