// Stand-in for the library-internal event store that DelegateWrapper.A reads transport contexts
// from. No database behind it: a() gives null, and the cursor helper closes the cursor and gives
// an empty list.
package z1;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class g {

    public SQLiteDatabase a() {
        return null;
    }

    public static Object g(Cursor cursor, Object mapper) {
        cursor.close();
        return new ArrayList<Object>();
    }
}
