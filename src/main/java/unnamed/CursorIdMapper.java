/*
 * Reads the first column of the cursor's next row as a start time and pairs it with the fixed end
 * time in a new TimeRange.
 */
package unnamed;

import android.database.Cursor;

public final class CursorIdMapper implements EventStore.Function {
    public final long endTime;

    public CursorIdMapper(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public final Object apply(Object obj) {
        Cursor cursor = (Cursor) obj;
        cursor.moveToNext();
        long startTime = cursor.getLong(0);
        return new TimeRange(startTime, this.endTime);
    }
}
