/*
 * One class serving several unrelated roles, selected by the kind each constructor sets, where
 * every method reads owner and payload by casting them to the types it expects. The constructors
 * pair the kinds like this: 0 is an EditText with an emoji helper, 1 a map with a MotionEvent, 3
 * billing client info with a log transport, 4 a billing client with a list, 8 a bit grid with a
 * white-rectangle detector, 9 two parallel lists, and 10 a bounding box with one codeword slot per
 * row. By default, the int constructor gives a lock object guarding a map of start/stop tokens.
 * Calling a method on an instance built for another role fails with a ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.appcompat.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ObjectWrapper implements BillingLogger, ResourceEncoder {

    public final Object payload;
    public Object owner;
    public int kind;

    /**
     * Unwraps the drawable's bitmap into a BitmapResource backed by the BitmapPool in owner and
     * hands it to the ResourceEncoder in payload, returning that encoder's result. The resource
     * must hold a BitmapDrawable.
     */
    public final boolean writeBitmap(Resource resource, File file, Options options) {
        return ((ResourceEncoder) payload).encode(new BitmapResource(((BitmapDrawable) resource.get()).getBitmap(), (BitmapPool) owner), file, options);
    }

    // Falls back to the nearest filled row, up to four rows above or below.
    public final Codeword findTile(int imageRow) {
        Object codewords = payload;
        // The exact row is probed first, and imageRow must map inside the array because only the
        // neighbour probes are bounds-checked.
        Codeword codeword = ((Codeword[]) codewords)[toIndex(imageRow)];
        if (codeword != null) {
            return codeword;
        }
        // At each distance the row above is tried before the row below. With minY 10 and imageRow
        // 15, the probes go to index 5, then 4, 6, 3, 7, 2, 8, 1, 9.
        for (int distance = 1; distance < 5; distance++) {
            int index = toIndex(imageRow) - distance;
            if (index >= 0) {
                Codeword[] before = (Codeword[]) codewords;
                if (before[index] != null) {
                    return before[index];
                }
            }
            int index2 = toIndex(imageRow) + distance;
            Codeword[] after = (Codeword[]) codewords;
            if (index2 < after.length) {
                if (after[index2] != null) {
                    return after[index2];
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Only kind 10 has a custom dump, and every other kind uses the default Object text.
        switch (kind) {
            case 10:
                try (Formatter formatter = new Formatter()) {
                    int i = 0;
                    for (Codeword tile : (Codeword[]) payload) {
                        if (tile == null) {
                            formatter.format("%3d:    |   %n", new Object[]{i});
                        } else {
                            // Each line shows the slot index, then the codeword's row number and
                            // value, for example "  3:  12| 45".
                            formatter.format("%3d: %3d|%3d%n", new Object[]{i, tile.rowNumber, tile.value});
                        }
                        i++;
                    }
                    // Read before try-with-resources closes the formatter, since reading it after
                    // close would throw.
                    return formatter.toString();
                }
            default:
                return super.toString();
        }
    }

    /**
     * Maps an image row to an array slot relative to the box's minY, so row 15 with minY 10 gives
     * 5.
     */
    public final int toIndex(int i) {
        return i - ((BoundingBox) owner).minY;
    }

    /**
     * Accepts x from 0 to width - 1 inclusive and y above 0 up to height - 1, so a point with y
     * exactly 0 is rejected.
     */
    public final boolean isInBounds(ResultPoint point) {
        float x = point.x;
        if (x >= 0) {
            BitGrid grid = (BitGrid) owner;
            if (x <= grid.width - 1 && point.y > 0 && point.y <= grid.height - 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final EncodeStrategy getEncodeStrategy(Options options) {
        return ((ResourceEncoder) payload).getEncodeStrategy(options);
    }

    @Override
    public final boolean encode(Object data, File file, Options options) {
        return writeBitmap((Resource) data, file, options);
    }

    /**
     * Appends to both lists together, so entries at the same index in owner and payload belong
     * together.
     */
    public final void addEntry(String str, int[] iArr) {
        ((List) owner).add(iArr);
        ((List) payload).add(str);
    }

    public final boolean containsKey2(WorkGenerationalId id) {
        boolean containsKey;
        synchronized (owner) {
            containsKey = ((Map) payload).containsKey(id);
        }
        return containsKey;
    }

    /**
     * Returns null for a null connection and leaves an existing emoji wrapper alone, so repeated
     * calls never stack wrappers.
     */
    public final InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
        EmojiEditHelper emojiHelper = (EmojiEditHelper) payload;
        if (inputConnection == null) {
            return null;
        }
        EmojiEditHelper.Impl helperImpl = emojiHelper.helper;
        if (!(inputConnection instanceof EmojiInputConnectionWrapper)) {
            inputConnection = new EmojiInputConnectionWrapper(helperImpl.editText, inputConnection, editorInfo);
        }
        return inputConnection;
    }

    /**
     * Removes and returns the token for id under the lock in owner, or null when none was stored.
     * A null id throws before the lock is taken.
     */
    public final StartStopToken removeWork(WorkGenerationalId id) {
        Intrinsics.checkNotNullParameter(id, "id");
        StartStopToken token;
        synchronized (owner) {
            token = (StartStopToken) ((Map) payload).remove(id);
        }
        return token;
    }

    public final List removeByWorkSpecId(String workSpecId) {
        Intrinsics.checkNotNullParameter(workSpecId, "workSpecId");
        List removed;
        synchronized (owner) {
            Map<WorkGenerationalId, StartStopToken> map = (Map) payload;
            LinkedHashMap<WorkGenerationalId, StartStopToken> matching = new LinkedHashMap<>();
            // Matches are gathered first and removed in a second pass, because removing from the
            // map while iterating its entry set would throw ConcurrentModificationException.
            for (Map.Entry<WorkGenerationalId, StartStopToken> entry : map.entrySet()) {
                if (Intrinsics.areEqual(((WorkGenerationalId) entry.getKey()).workSpecId, workSpecId)) {
                    matching.put(entry.getKey(), entry.getValue());
                }
            }
            for (WorkGenerationalId key : matching.keySet()) {
                ((Map) payload).remove(key);
            }
            // Returns the removed tokens in the map's iteration order, or an empty list when
            // nothing matched.
            removed = CollectionOpsKt.toList(matching.values());
        }
        return removed;
    }

    // Unregisters the pending init callback before switching emoji processing on or off.
    public final void setEmojiEnabled(boolean enabled) {
        EmojiInputWatcher watcher = ((EmojiEditHelper) payload).helper.watcher;
        if (watcher.enabled != enabled) {
            if (watcher.initCallback != null) {
                androidx.emoji2.text.EmojiCompat emojiCompat = androidx.emoji2.text.EmojiCompat.get();
                EmojiInputWatcher.InitCallback callback = watcher.initCallback;
                Checks.checkNotNull(callback, "initCallback cannot be null");
                // The callback list is changed only while holding EmojiCompat's init write lock.
                emojiCompat.mInitLock.writeLock().lock();
                try {
                    emojiCompat.mInitCallbacks.remove(callback);
                } finally {
                    emojiCompat.mInitLock.writeLock().unlock();
                }
            }
            watcher.enabled = enabled;
            if (enabled) {
                // Turning processing on reprocesses the text already in the field, using the
                // current load state.
                EmojiInputWatcher.processTextOnEnable(watcher.editText, androidx.emoji2.text.EmojiCompat.get().getLoadState());
            }
        }
    }

    /**
     * Returns the one token stored for id, creating and storing it on the first request, so later
     * calls with an equal id get the same instance. The check and the insert share one lock, so
     * two threads cannot create two tokens.
     */
    public final StartStopToken getOrCreate(WorkGenerationalId id) {
        StartStopToken token;
        synchronized (owner) {
            Map map = (Map) payload;
            Object obj = map.get(id);
            if (obj == null) {
                obj = new StartStopToken(id);
                map.put(id, obj);
            }
            token = (StartStopToken) obj;
        }
        return token;
    }

    // Bresenham walk along the line, counting changes between black and white.
    public final int countTransitions(ResultPoint from, ResultPoint to) {
        int fromX = (int) from.x;
        int fromY = (int) from.y;
        int toX = (int) to.x;
        // The end row is capped at the grid's last row, so the walk never reads below the grid.
        int toY = Math.min(((BitGrid) owner).height - 1, (int) to.y);
        // For steep lines the axes are swapped so that the loop steps along the longer one, and
        // every read swaps them back.
        boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
        if (steep) {
            int temp = fromX;
            fromX = fromY;
            fromY = temp;
            temp = toX;
            toX = toY;
            toY = temp;
        }
        int dx = Math.abs(toX - fromX);
        int dy = Math.abs(toY - fromY);
        // Example from (0,0) to (4,1): dx is 4, dy is 1 and error starts at -2, first exceeding 0
        // at x=2. The samples are therefore (0,0), (1,0), (2,0) and (3,1), and the end point
        // itself is not sampled.
        int error = -dx / 2;
        int yStep = fromY < toY ? 1 : -1;
        int xStep = fromX < toX ? 1 : -1;
        int transitions = 0;
        // Starts from the first pixel's colour, so that pixel never counts as a transition.
        boolean inBlack = ((BitGrid) owner).get(steep ? fromY : fromX, steep ? fromX : fromY);
        for (int x = fromX, y = fromY; x != toX; x += xStep) {
            boolean isBlack = ((BitGrid) owner).get(steep ? y : x, steep ? x : y);
            if (isBlack != inBlack) {
                transitions++;
                inBlack = isBlack;
            }
            error += dy;
            if (error > 0) {
                // Stops early once y would step past the end row.
                if (y == toY) {
                    return transitions;
                }
                y += yStep;
                error -= dx;
            }
        }
        return transitions;
    }

    /**
     * Ignores null events. Otherwise it builds an entry from the client info in owner and the
     * event, then sends it through the LogTransport in payload. Any Throwable is logged and
     * swallowed, so a logging failure never reaches the caller.
     */
    public final void logBillingEvent(BillingEvent event) {
        if (event != null) {
            try {
                LogEntryBuilder builder = BillingLogEntry.newBuilder();
                BillingClientInfo clientInfo = (BillingClientInfo) owner;
                builder.copyOnWrite();
                BillingLogEntry.setClientInfo((BillingLogEntry) builder.instance, clientInfo);
                builder.copyOnWrite();
                BillingLogEntry.setEvent((BillingLogEntry) builder.instance, event);
                ((LogTransport) payload).log((BillingLogEntry) builder.build());
            } catch (Throwable th) {
                LogUtil.log("BillingLogger", "Unable to log.", th);
            }
        }
    }

    public final void logBillingReport(BillingReport report) {
        if (report != null) {
            try {
                LogEntryBuilder builder = BillingLogEntry.newBuilder();
                BillingClientInfo clientInfo = (BillingClientInfo) owner;
                builder.copyOnWrite();
                BillingLogEntry.setClientInfo((BillingLogEntry) builder.instance, clientInfo);
                builder.copyOnWrite();
                BillingLogEntry.setReport((BillingLogEntry) builder.instance, report);
                ((LogTransport) payload).log((BillingLogEntry) builder.build());
            } catch (Throwable th) {
                LogUtil.log("BillingLogger", "Unable to log.", th);
            }
        }
    }

    /**
     * General constructor for any kind, and the only one that can give the bitmap encoder methods
     * a BitmapPool owner and a ResourceEncoder payload.
     */
    public ObjectWrapper(int kind, Object owner, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    public ObjectWrapper(int i) {
        this.kind = i;
        // Kind 9 gets two empty parallel lists, and any other kind gets a fresh lock object and an
        // empty LinkedHashMap for tokens.
        switch (i) {
            case 9:
                this.owner = new ArrayList();
                this.payload = new ArrayList();
                return;
            default:
                this.owner = new Object();
                this.payload = new LinkedHashMap();
                return;
        }
    }

    public ObjectWrapper(EditText editText) {
        this.kind = 0;
        this.owner = editText;
        this.payload = new EmojiEditHelper(editText);
    }

    public ObjectWrapper(BitGrid grid) throws NotFoundException {
        this.kind = 8;
        this.owner = grid;
        this.payload = new WhiteRectangleDetector(grid);
    }

    public ObjectWrapper(LinkedHashMap map, MotionEvent motionEvent) {
        this.kind = 1;
        Intrinsics.checkNotNullParameter(motionEvent, "motionEvent");
        this.owner = map;
        this.payload = motionEvent;
    }

    public ObjectWrapper(BoundingBox boundingBox) {
        this.kind = 10;
        // One slot per row from minY to maxY inclusive, so minY 10 and maxY 19 give 10 slots.
        this.owner = new BoundingBox(boundingBox);
        this.payload = new Codeword[((boundingBox.maxY - boundingBox.minY) + 1)];
    }

    /**
     * Moves the point one unit away from (fromX, fromY) on each axis, with an equal coordinate
     * moving by +1, so point (3,5) from (4,4) becomes (2,6).
     */
    public static ResultPoint clampPoint(ResultPoint point, float fromX, float fromY) {
        return new ResultPoint(point.x < fromX ? point.x - 1.0f : point.x + 1.0f, point.y < fromY ? point.y - 1.0f : point.y + 1.0f);
    }

    /**
     * Steps 1/(div + 1) of the way from from towards to, so (0,0) to (10,20) with div 4 gives
     * (2,4).
     */
    public static ResultPoint interpolate(ResultPoint from, ResultPoint to, int div) {
        return new ResultPoint(from.x + ((to.x - from.x) / ((float) (div + 1))), from.y + ((to.y - from.y) / ((float) (div + 1))));
    }

    public final void readEmojiAttributes(AttributeSet attributeSet, int defStyleAttr) {
        TypedArray obtainStyledAttributes = ((EditText) owner).getContext().obtainStyledAttributes(attributeSet, R.styleable.AppCompatTextView, defStyleAttr, 0);
        boolean enabled = true;
        try {
            int index = R.styleable.AppCompatTextView_emojiCompatEnabled;
            // Emoji processing stays enabled when the attribute is absent.
            if (obtainStyledAttributes.hasValue(index)) {
                enabled = obtainStyledAttributes.getBoolean(index, true);
            }
        } finally {
            obtainStyledAttributes.recycle();
        }
        setEmojiEnabled(enabled);
    }

    /**
     * Null stays null, number listeners and existing emoji wrappers come back unchanged, and any
     * other listener is wrapped once.
     */
    public final KeyListener wrapKeyListener(KeyListener keyListener) {
        KeyListener wrapped;
        if (!(keyListener instanceof NumberKeyListener)) {
            if (!(keyListener instanceof EmojiKeyListenerWrapper)) {
                if (keyListener == null) {
                    wrapped = null;
                } else if (keyListener instanceof NumberKeyListener) {
                    wrapped = keyListener;
                } else {
                    wrapped = new EmojiKeyListenerWrapper(keyListener);
                }
                return wrapped;
            }
        }
        return keyListener;
    }

    public ObjectWrapper(com.android.billingclient.api.BillingClientImpl billingClient, ArrayList arrayList) {
        this.kind = 4;
        this.owner = arrayList;
        this.payload = billingClient;
    }

    public ObjectWrapper(Context context, BillingClientInfo clientInfo) {
        this.kind = 3;
        this.payload = new LogTransport(context);
        this.owner = clientInfo;
    }

    /**
     * The tag only selects this overload, and the result is kind 1 with the map as owner and no
     * MotionEvent.
     */
    public ObjectWrapper(LinkedHashMap map, ConstructorTag tag) {
        this(1, map, null);
    }
}
